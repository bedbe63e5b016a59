package com.belritix.app.helpers;

import android.content.Context;
import android.net.Uri;

import b6.k_2;
import b6.t_2;

import c6.n0_2;

import com.belritix.app.R;

import d6.a0_2;

import java.io.IOException;
import java.util.List;

import l4.c3_2;
import l4.k2_2;
import l4.l1_2;
import l4.n2_2;
import l4.o2_2;
import l4.r3_2;
import l4.r_2;
import l4.t1_2;
import l4.y1_2;

import m5.f0_2;
import m5.l_2;
import m5.o_2;

import o4.f_2;
import o4.j_2;

import q5.e_2;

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



        // Only C carries behavior; every other override forwards its arguments unchanged to the
        // matching m4.b_2 helper, passing this handler as the first argument.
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

            @Override
            public void A(m4.c_2.a_2 eventTime, String text) {
                m4.b_2.i0(this, eventTime, text);
            }

            @Override
            public void B(m4.c_2.a_2 eventTime, e_2 data) {
                m4.b_2.o(this, eventTime, data);
            }

            @Override
            public void D(m4.c_2.a_2 eventTime, boolean flag, int value) {
                m4.b_2.P(this, eventTime, flag, value);
            }

            @Override
            public void E(m4.c_2.a_2 eventTime, f_2 counters) {
                m4.b_2.k0(this, eventTime, counters);
            }

            @Override
            public void F(m4.c_2.a_2 eventTime, int value, long time) {
                m4.b_2.D(this, eventTime, value, time);
            }

            @Override
            public void G(m4.c_2.a_2 eventTime, t1_2 item, int value) {
                m4.b_2.M(this, eventTime, item, value);
            }

            @Override
            public void H(m4.c_2.a_2 eventTime, Exception error) {
                m4.b_2.j(this, eventTime, error);
            }

            @Override
            public void I(m4.c_2.a_2 eventTime) {
                m4.b_2.w(this, eventTime);
            }

            @Override
            public void J(m4.c_2.a_2 eventTime, boolean flag) {
                m4.b_2.b0(this, eventTime, flag);
            }

            @Override
            public void K(m4.c_2.a_2 eventTime, int value, l1_2 info) {
                m4.b_2.s(this, eventTime, value, info);
            }

            @Override
            public void L(m4.c_2.a_2 eventTime) {
                m4.b_2.x(this, eventTime);
            }

            @Override
            public void M(m4.c_2.a_2 eventTime, List list) {
                m4.b_2.n(this, eventTime, list);
            }

            @Override
            public void N(m4.c_2.a_2 eventTime) {
                m4.b_2.a0(this, eventTime);
            }

            @Override
            public void O(m4.c_2.a_2 eventTime, String text) {
                m4.b_2.d(this, eventTime, text);
            }

            @Override
            public void P(m4.c_2.a_2 eventTime, int value) {
                m4.b_2.R(this, eventTime, value);
            }

            @Override
            public void Q(m4.c_2.a_2 eventTime, k2_2 data) {
                m4.b_2.U(this, eventTime, data);
            }

            @Override
            public void R(m4.c_2.a_2 eventTime, boolean flag) {
                m4.b_2.G(this, eventTime, flag);
            }

            @Override
            public void S(m4.c_2.a_2 eventTime, int value, f_2 counters) {
                m4.b_2.p(this, eventTime, value, counters);
            }

            @Override
            public void T(m4.c_2.a_2 eventTime, int value, boolean flag) {
                m4.b_2.u(this, eventTime, value, flag);
            }

            @Override
            public void U(m4.c_2.a_2 eventTime, int value, long first, long second) {
                m4.b_2.k(this, eventTime, value, first, second);
            }

            @Override
            public void V(m4.c_2.a_2 eventTime, l1_2 info) {
                m4.b_2.m0(this, eventTime, info);
            }

            @Override
            public void W(m4.c_2.a_2 eventTime, long time, int value) {
                m4.b_2.l0(this, eventTime, time, value);
            }

            @Override
            public void Y(m4.c_2.a_2 eventTime, f_2 counters) {
                m4.b_2.f(this, eventTime, counters);
            }

            @Override
            public void Z(m4.c_2.a_2 eventTime, l1_2 info) {
                m4.b_2.g(this, eventTime, info);
            }

            @Override
            public void a(m4.c_2.a_2 eventTime, int value) {
                m4.b_2.A(this, eventTime, value);
            }

            @Override
            public void a0(m4.c_2.a_2 eventTime, Exception error) {
                m4.b_2.f0(this, eventTime, error);
            }

            @Override
            public void b(m4.c_2.a_2 eventTime, int value, f_2 counters) {
                m4.b_2.q(this, eventTime, value, counters);
            }

            @Override
            public void b0(m4.c_2.a_2 eventTime, int first, int second, int third, float ratio) {
                m4.b_2.o0(this, eventTime, first, second, third, ratio);
            }

            @Override
            public void c0(m4.c_2.a_2 eventTime, k2_2 data) {
                m4.b_2.T(this, eventTime, data);
            }

            @Override
            public void d(m4.c_2.a_2 eventTime, o2_2.e_2 first, o2_2.e_2 second, int value) {
                m4.b_2.X(this, eventTime, first, second, value);
            }

            @Override
            public void d0(m4.c_2.a_2 eventTime, d5.a_2 data) {
                m4.b_2.O(this, eventTime, data);
            }

            @Override
            public void e(o2_2 source, m4.c_2.b_2 events) {
                m4.b_2.E(this, source, events);
            }

            @Override
            public void e0(m4.c_2.a_2 eventTime, int value) {
                m4.b_2.W(this, eventTime, value);
            }

            @Override
            public void f(m4.c_2.a_2 eventTime, l_2 load, o_2 media, IOException error, boolean flag) {
                m4.b_2.J(this, eventTime, load, media, error, flag);
            }

            @Override
            public void f0(m4.c_2.a_2 eventTime, boolean flag) {
                m4.b_2.F(this, eventTime, flag);
            }

            @Override
            public void g(m4.c_2.a_2 eventTime, Exception error) {
                m4.b_2.B(this, eventTime, error);
            }

            @Override
            public void g0(m4.c_2.a_2 eventTime, String text, long first, long second) {
                m4.b_2.h0(this, eventTime, text, first, second);
            }

            @Override
            public void h(m4.c_2.a_2 eventTime, l_2 load, o_2 media) {
                m4.b_2.I(this, eventTime, load, media);
            }

            @Override
            public void h0(m4.c_2.a_2 eventTime, y1_2 data) {
                m4.b_2.N(this, eventTime, data);
            }

            @Override
            public void i(m4.c_2.a_2 eventTime, n2_2 data) {
                m4.b_2.Q(this, eventTime, data);
            }

            @Override
            public void j(m4.c_2.a_2 eventTime, o2_2.b_2 data) {
                m4.b_2.l(this, eventTime, data);
            }

            @Override
            public void j0(m4.c_2.a_2 eventTime, a0_2 data) {
                m4.b_2.p0(this, eventTime, data);
            }

            @Override
            public void k(m4.c_2.a_2 eventTime, r3_2 data) {
                m4.b_2.e0(this, eventTime, data);
            }

            @Override
            public void k0(m4.c_2.a_2 eventTime, f_2 counters) {
                m4.b_2.j0(this, eventTime, counters);
            }

            @Override
            public void l(m4.c_2.a_2 eventTime, int first, int second) {
                m4.b_2.c0(this, eventTime, first, second);
            }

            @Override
            public void l0(m4.c_2.a_2 eventTime, l_2 load, o_2 media) {
                m4.b_2.K(this, eventTime, load, media);
            }

            @Override
            public void m(m4.c_2.a_2 eventTime, o_2 media) {
                m4.b_2.v(this, eventTime, media);
            }

            @Override
            public void m0(m4.c_2.a_2 eventTime, int value, long first, long second) {
                m4.b_2.m(this, eventTime, value, first, second);
            }

            @Override
            public void n(m4.c_2.a_2 eventTime) {
                m4.b_2.Z(this, eventTime);
            }

            @Override
            public void n0(m4.c_2.a_2 eventTime, int value) {
                m4.b_2.d0(this, eventTime, value);
            }

            @Override
            public void o(m4.c_2.a_2 eventTime, boolean flag) {
                m4.b_2.L(this, eventTime, flag);
            }

            @Override
            public void o0(m4.c_2.a_2 eventTime, Exception error) {
                m4.b_2.a(this, eventTime, error);
            }

            @Override
            public void p(m4.c_2.a_2 eventTime, l_2 load, o_2 media) {
                m4.b_2.H(this, eventTime, load, media);
            }

            @Override
            public void p0(m4.c_2.a_2 eventTime, l1_2 info, j_2 evaluation) {
                m4.b_2.h(this, eventTime, info, evaluation);
            }

            @Override
            public void q(m4.c_2.a_2 eventTime) {
                m4.b_2.y(this, eventTime);
            }

            @Override
            public void q0(m4.c_2.a_2 eventTime, int value, String text, long time) {
                m4.b_2.r(this, eventTime, value, text, time);
            }

            @Override
            public void r0(m4.c_2.a_2 eventTime, Object output, long time) {
                m4.b_2.Y(this, eventTime, output, time);
            }

            @Override
            public void s(m4.c_2.a_2 eventTime, long time) {
                m4.b_2.i(this, eventTime, time);
            }

            @Override
            public void s0(m4.c_2.a_2 eventTime, String text, long first, long second) {
                m4.b_2.c(this, eventTime, text, first, second);
            }

            @Override
            public void t(m4.c_2.a_2 eventTime, int value) {
                m4.b_2.S(this, eventTime, value);
            }

            @Override
            public void t0(m4.c_2.a_2 eventTime, l1_2 info, j_2 evaluation) {
                m4.b_2.n0(this, eventTime, info, evaluation);
            }

            @Override
            public void u(m4.c_2.a_2 eventTime, f_2 counters) {
                m4.b_2.e(this, eventTime, counters);
            }

            @Override
            public void v(m4.c_2.a_2 eventTime, String text, long time) {
                m4.b_2.g0(this, eventTime, text, time);
            }

            @Override
            public void w(m4.c_2.a_2 eventTime) {
                m4.b_2.C(this, eventTime);
            }

            @Override
            public void x(m4.c_2.a_2 eventTime, r_2 data) {
                m4.b_2.t(this, eventTime, data);
            }

            @Override
            public void y(m4.c_2.a_2 eventTime, String text, long time) {
                m4.b_2.b(this, eventTime, text, time);
            }

            @Override
            public void z(m4.c_2.a_2 eventTime) {
                m4.b_2.z(this, eventTime);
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
