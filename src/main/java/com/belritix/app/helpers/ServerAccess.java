package com.belritix.app.helpers;

import com.google.gson.Gson;

public class ServerAccess {
    private static final String ENDPOINT = "http://media.example/library/content/wallpapers/wallpapers.json";
    /**
     * Same value as ENDPOINT.
     */
    public static final String  WALLPAPER_CATEGORY  = ENDPOINT;
    /**
     * Public and non-final, so any class can change this base address at runtime.
     */
    public static String server = "http://media.example/library/content/";

    private c2.a_2 requestQueue;
    private Gson gson;



    private final c2.b_2 onPostsError = new c2.b_2() {
    };

    private final c2.c_2<String> onPostsLoaded = new c2.c_2<String>() {
    };

}
