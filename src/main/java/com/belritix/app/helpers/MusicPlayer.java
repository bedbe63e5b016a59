/*
 * Plays one sound at a time through a single ExoPlayer, either streamed over HTTP or read from the
 * app's bundled ringtones assets, and reports progress back through IMusicProgress. The
 * constructor sets play-when-ready, so each play call starts sound as soon as its source is
 * prepared. An analytics listener turns player state changes into the duration and stopped
 * callbacks. play picks the source by URL prefix, prepares it and seeks to the start, while stop
 * and release end playback.
 */
package com.belritix.app.helpers;

import android.content.Context;
import android.net.Uri;

import com.belritix.app.R;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.upstream.AssetDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

public class MusicPlayer {


    public interface IMusicProgress {
        void onPlaybackStopped();
        /**
         * Receives the value of player.getDuration() at the moment the ready state is reported.
         */
        void onDurationReady(long duration);
    }

    private Context context;
    private IMusicProgress listener;
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;

    /**
     * The listener is captured by the analytics callback below, so a null listener fails with a
     * NullPointerException at the first state change.
     */
    public MusicPlayer(Context context, IMusicProgress listener) {
        this.context = context;
        this.listener = listener;
        player = new SimpleExoPlayer.Builder(context).build();
        // Only the HTTP branch of play uses this factory; its user agent is built from the app
        // name resource.
        dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, context.getString(R.string.app_name)));
        // With play-when-ready on, preparing a source is enough to start sound once it has
        // buffered.
        player.setPlayWhenReady(true);



        player.addAnalyticsListener(new AnalyticsListener() {
            @Override
            public void onPlayerStateChanged(AnalyticsListener.EventTime eventTime, boolean playWhenReady, int playbackState) {
                // Fires on every transition into READY, including after a seek re-buffers, so the
                // duration callback can arrive more than once per track; the duration is
                // C.TIME_UNSET if the player does not yet know it.
                if (playbackState == Player.STATE_READY) listener.onDurationReady(player.getDuration());
                // IDLE follows stop(true) or a playback error, and ENDED follows the end of the
                // media, so calling stop() also leads to onPlaybackStopped.
                if (playbackState == Player.STATE_IDLE || playbackState == Player.STATE_ENDED) {
                    listener.onPlaybackStopped();
                }
            }
        });
    }

    private void playAsset(String fileName) {
        // fileName is a path relative to the ringtones folder under the app's assets.
        Uri assetUri = Uri.parse("file:///android_asset/ringtones/" + fileName);
        DataSpec dataSpec = new DataSpec(assetUri);
        // The data source is opened here and handed to the factory as its only source; if opening
        // fails, the exception is only printed and preparation still goes ahead.
        final AssetDataSource rawDataSource = new AssetDataSource(context);
        try {
            rawDataSource.open(dataSpec);
        } catch (AssetDataSource.AssetDataSourceException e) {
            e.printStackTrace();
        }

        ProgressiveMediaSource mediaSource =
                new ProgressiveMediaSource.Factory(() -> rawDataSource).
                        createMediaSource(
                                MediaItem.fromUri(rawDataSource.getUri()));

        // Hand the source to the player.
        player.prepare(mediaSource);
    }

    public boolean isPlaying() {
       return player.isPlaying();
    }

    public void stop() {
        // Passing true also clears the media source, so the next play must prepare a source again.
        player.stop(true);
    }

    /**
     * Frees the player for good, once its screen or list is done with it.
     */
    public void release() {
        player.release();
    }

    public void play(String url) {
        // Any URL starting with "http", including "https", is streamed; every other string is
        // taken as an asset file name, and a null url throws a NullPointerException.
        if (url.startsWith("http"))
            player.prepare(new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(Uri.parse(url))));
        else
            playAsset(url);
        // Runs after either branch, so the network and asset paths both end with the same seekTo(0L)
        // call.
        player.seekTo(0L);
    }
}
