/*
 * Holds the base content address and the wallpaper list address, plus a request queue, a Gson
 * instance and Volley callbacks whose bodies do nothing.
 */
package com.belritix.app.helpers;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

public class ServerAccess {
    private static final String ENDPOINT = "http://media.example/library/content/wallpapers/wallpapers.json";
    /**
     * The same string as ENDPOINT, exposed publicly under a category name.
     */
    public static final String  WALLPAPER_CATEGORY  = ENDPOINT;
    /**
     * Public and not final, so other code can change this base address at run time.
     */
    public static String server = "http://media.example/library/content/";

    private RequestQueue requestQueue;
    private Gson gson;



    private final Response.ErrorListener onPostsError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };

    private final Response.Listener<String> onPostsLoaded = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
        }
    };

}
