/* Stand-in for ExoPlayer 2's AnalyticsListener with its EventTime (a_2) and Events (b_2): the player (l4.c3_2) reports
 * each playback state change through C (onPlayerStateChanged); the other members are the ones MusicPlayer overrides,
 * which the stand-in never raises. */
package m4;

import d6.a0_2;

import java.io.IOException;
import java.util.List;

import l4.k2_2;
import l4.l1_2;
import l4.n2_2;
import l4.o2_2;
import l4.r3_2;
import l4.r_2;
import l4.t1_2;
import l4.y1_2;

import m5.l_2;
import m5.o_2;

import o4.f_2;
import o4.j_2;

import q5.e_2;

public interface c_2 {
    class a_2 {
    }

    class b_2 {
    }

    void C(a_2 eventTime, boolean playWhenReady, int playbackState);
    void A(a_2 eventTime, String text);
    void B(a_2 eventTime, e_2 data);
    void D(a_2 eventTime, boolean flag, int value);
    void E(a_2 eventTime, f_2 counters);
    void F(a_2 eventTime, int value, long time);
    void G(a_2 eventTime, t1_2 item, int value);
    void H(a_2 eventTime, Exception error);
    void I(a_2 eventTime);
    void J(a_2 eventTime, boolean flag);
    void K(a_2 eventTime, int value, l1_2 info);
    void L(a_2 eventTime);
    void M(a_2 eventTime, List list);
    void N(a_2 eventTime);
    void O(a_2 eventTime, String text);
    void P(a_2 eventTime, int value);
    void Q(a_2 eventTime, k2_2 data);
    void R(a_2 eventTime, boolean flag);
    void S(a_2 eventTime, int value, f_2 counters);
    void T(a_2 eventTime, int value, boolean flag);
    void U(a_2 eventTime, int value, long first, long second);
    void V(a_2 eventTime, l1_2 info);
    void W(a_2 eventTime, long time, int value);
    void Y(a_2 eventTime, f_2 counters);
    void Z(a_2 eventTime, l1_2 info);
    void a(a_2 eventTime, int value);
    void a0(a_2 eventTime, Exception error);
    void b(a_2 eventTime, int value, f_2 counters);
    void b0(a_2 eventTime, int first, int second, int third, float ratio);
    void c0(a_2 eventTime, k2_2 data);
    void d(a_2 eventTime, o2_2.e_2 first, o2_2.e_2 second, int value);
    void d0(a_2 eventTime, d5.a_2 data);
    void e(o2_2 source, b_2 events);
    void e0(a_2 eventTime, int value);
    void f(a_2 eventTime, l_2 load, o_2 media, IOException error, boolean flag);
    void f0(a_2 eventTime, boolean flag);
    void g(a_2 eventTime, Exception error);
    void g0(a_2 eventTime, String text, long first, long second);
    void h(a_2 eventTime, l_2 load, o_2 media);
    void h0(a_2 eventTime, y1_2 data);
    void i(a_2 eventTime, n2_2 data);
    void j(a_2 eventTime, o2_2.b_2 data);
    void j0(a_2 eventTime, a0_2 data);
    void k(a_2 eventTime, r3_2 data);
    void k0(a_2 eventTime, f_2 counters);
    void l(a_2 eventTime, int first, int second);
    void l0(a_2 eventTime, l_2 load, o_2 media);
    void m(a_2 eventTime, o_2 media);
    void m0(a_2 eventTime, int value, long first, long second);
    void n(a_2 eventTime);
    void n0(a_2 eventTime, int value);
    void o(a_2 eventTime, boolean flag);
    void o0(a_2 eventTime, Exception error);
    void p(a_2 eventTime, l_2 load, o_2 media);
    void p0(a_2 eventTime, l1_2 info, j_2 evaluation);
    void q(a_2 eventTime);
    void q0(a_2 eventTime, int value, String text, long time);
    void r0(a_2 eventTime, Object output, long time);
    void s(a_2 eventTime, long time);
    void s0(a_2 eventTime, String text, long first, long second);
    void t(a_2 eventTime, int value);
    void t0(a_2 eventTime, l1_2 info, j_2 evaluation);
    void u(a_2 eventTime, f_2 counters);
    void v(a_2 eventTime, String text, long time);
    void w(a_2 eventTime);
    void x(a_2 eventTime, r_2 data);
    void y(a_2 eventTime, String text, long time);
    void z(a_2 eventTime);
}
