package com.belritix.app.helpers;

import android.content.Context;
import android.net.Uri;

import b6.k_2;
import b6.t_2;

import c6.n0_2;

import com.belritix.app.R;

import l4.c3_2;
import l4.t1_2;

import m5.f0_2;

/**
 * Wraps a single player created per instance; the listener receives every stop and duration
 * callback from it.
 */
public class MusicPlayer {


    /**
     * Callbacks are raised from the player event handler registered in the constructor, once per
     * matching state change.
     */
    public interface IMusicProgress {
        void onPlaybackStopped();
        /**
         * Receives the value of player.D() at the moment the ready state is reported.
         */
        void onDurationReady(long duration);
    }

    private Context context;
    private IMusicProgress listener;
    private c3_2 player;
    private k_2.a_2 dataSourceFactory;

    /**
     * The player, the network source factory and the event handler are all set up here, so every
     * other method assumes they exist.
     */
    public MusicPlayer(Context context, IMusicProgress listener) {
        this.context = context;
        this.listener = listener;
        player = new c3_2.a_2(context).a();
        // The factory is only used by play() for URLs beginning with "http"; asset files go
        // through playAsset() instead.
        dataSourceFactory = new t_2(context,
                n0_2.f0(context, context.getString(R.string.app_name)));
        player.G(true);



        player.B(new m4.c_2() {
            @Override
            public void C(m4.c_2.a_2 eventTime, boolean playWhenReady, int playbackState) {
                // 3: ready
                if (playbackState == 3) listener.onDurationReady(player.D());
                // 1: idle, 4: ended
                if (playbackState == 1 || playbackState == 4) {
                    // Fires for both idle and ended, so a listener may be told of a stop more than
                    // once in one playback cycle.
                    listener.onPlaybackStopped();
                }
            }
        });
    }

    /**
     * Widens the raw source to k_2 so the lambda in playAsset() matches the factory type f0_2.b_2
     * expects.
     */
    private static k_2 asDataSource(b6.c_2 dataSource) {
        return dataSource;
    }

    private void playAsset(String fileName) {
        Uri assetUri = Uri.parse("file:///android_asset/ringtones/" + fileName);
        b6.o_2 dataSpec = new b6.o_2(assetUri);
        final b6.c_2 rawDataSource = new b6.c_2(context);
        try {
            // Opened before the media source is built, because the item is created from
            // rawDataSource.getUri() just below.
            rawDataSource.l(dataSpec);
        } catch (b6.c_2.a_2 e) {
            // A failed open is only printed; execution continues and a source is still handed to
            // the player.
            e.printStackTrace();
        }

        // Every request from the factory returns this same rawDataSource instance rather than a
        // new one.
        f0_2 mediaSource =
                new f0_2.b_2(() -> asDataSource(rawDataSource)).
                        b(
                                t1_2.d(rawDataSource.getUri()));

        // Hand the source to the player.
        player.F(mediaSource);
    }

    public boolean isPlaying() {
       return player.z();
    }

    public void resume() {
        player.H(true);
    }

    /**
     * Frees the player for good, once its screen or list is done with it.
     */
    public void release() {
        player.release();
    }

    /**
     * url must not be null; anything not starting with "http" (which also matches "https") is
     * taken as an asset file name.
     */
    public void play(String url) {
        if (url.startsWith("http"))
            player.F(new f0_2.b_2(dataSourceFactory)
                    .b(t1_2.d(Uri.parse(url))));
        else
            playAsset(url);
        // Runs after either branch, so the network and asset paths both end with the same A(0L)
        // call.
        player.A(0L);
    }
}
