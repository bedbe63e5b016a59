/*
 * Declares Volley error and string-response callback fields and an empty ServerResponse interface;
 * nothing in the class sends a request or hands these callbacks to one.
 */
package com.belritix.app.helpers;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public class PostActivity {

    private Context context;


    /**
     * Both callbacks are empty anonymous classes whose methods do nothing.
     */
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

    public interface ServerResponse {

    }
}
