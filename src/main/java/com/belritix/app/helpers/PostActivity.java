package com.belritix.app.helpers;

import android.content.Context;

public class PostActivity {

    private Context context;


    /**
     * Both callbacks are empty anonymous subclasses that override nothing.
     */
    private final c2.b_2 onPostsError = new c2.b_2() {
    };

    private final c2.c_2<String> onPostsLoaded = new c2.c_2<String>() {
    };

    public interface ServerResponse {

    }
}
