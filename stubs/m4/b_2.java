/* Stand-in for the companion class holding ExoPlayer 2's AnalyticsListener default methods (AnalyticsListener$-CC),
 * which MusicPlayer's listener forwards to: each does nothing, as those defaults do. */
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

public final class b_2 {
    public static void i0(c_2 listener, c_2.a_2 eventTime, String text) {}
    public static void o(c_2 listener, c_2.a_2 eventTime, e_2 data) {}
    public static void P(c_2 listener, c_2.a_2 eventTime, boolean flag, int value) {}
    public static void k0(c_2 listener, c_2.a_2 eventTime, f_2 counters) {}
    public static void D(c_2 listener, c_2.a_2 eventTime, int value, long time) {}
    public static void M(c_2 listener, c_2.a_2 eventTime, t1_2 item, int value) {}
    public static void j(c_2 listener, c_2.a_2 eventTime, Exception error) {}
    public static void w(c_2 listener, c_2.a_2 eventTime) {}
    public static void b0(c_2 listener, c_2.a_2 eventTime, boolean flag) {}
    public static void s(c_2 listener, c_2.a_2 eventTime, int value, l1_2 info) {}
    public static void x(c_2 listener, c_2.a_2 eventTime) {}
    public static void n(c_2 listener, c_2.a_2 eventTime, List list) {}
    public static void a0(c_2 listener, c_2.a_2 eventTime) {}
    public static void d(c_2 listener, c_2.a_2 eventTime, String text) {}
    public static void R(c_2 listener, c_2.a_2 eventTime, int value) {}
    public static void U(c_2 listener, c_2.a_2 eventTime, k2_2 data) {}
    public static void G(c_2 listener, c_2.a_2 eventTime, boolean flag) {}
    public static void p(c_2 listener, c_2.a_2 eventTime, int value, f_2 counters) {}
    public static void u(c_2 listener, c_2.a_2 eventTime, int value, boolean flag) {}
    public static void k(c_2 listener, c_2.a_2 eventTime, int value, long first, long second) {}
    public static void m0(c_2 listener, c_2.a_2 eventTime, l1_2 info) {}
    public static void l0(c_2 listener, c_2.a_2 eventTime, long time, int value) {}
    public static void f(c_2 listener, c_2.a_2 eventTime, f_2 counters) {}
    public static void g(c_2 listener, c_2.a_2 eventTime, l1_2 info) {}
    public static void A(c_2 listener, c_2.a_2 eventTime, int value) {}
    public static void f0(c_2 listener, c_2.a_2 eventTime, Exception error) {}
    public static void q(c_2 listener, c_2.a_2 eventTime, int value, f_2 counters) {}
    public static void o0(c_2 listener, c_2.a_2 eventTime, int first, int second, int third, float ratio) {}
    public static void T(c_2 listener, c_2.a_2 eventTime, k2_2 data) {}
    public static void X(c_2 listener, c_2.a_2 eventTime, o2_2.e_2 first, o2_2.e_2 second, int value) {}
    public static void O(c_2 listener, c_2.a_2 eventTime, d5.a_2 data) {}
    public static void E(c_2 listener, o2_2 source, c_2.b_2 events) {}
    public static void W(c_2 listener, c_2.a_2 eventTime, int value) {}
    public static void J(c_2 listener, c_2.a_2 eventTime, l_2 load, o_2 media, IOException error, boolean flag) {}
    public static void F(c_2 listener, c_2.a_2 eventTime, boolean flag) {}
    public static void B(c_2 listener, c_2.a_2 eventTime, Exception error) {}
    public static void h0(c_2 listener, c_2.a_2 eventTime, String text, long first, long second) {}
    public static void I(c_2 listener, c_2.a_2 eventTime, l_2 load, o_2 media) {}
    public static void N(c_2 listener, c_2.a_2 eventTime, y1_2 data) {}
    public static void Q(c_2 listener, c_2.a_2 eventTime, n2_2 data) {}
    public static void l(c_2 listener, c_2.a_2 eventTime, o2_2.b_2 data) {}
    public static void p0(c_2 listener, c_2.a_2 eventTime, a0_2 data) {}
    public static void e0(c_2 listener, c_2.a_2 eventTime, r3_2 data) {}
    public static void j0(c_2 listener, c_2.a_2 eventTime, f_2 counters) {}
    public static void c0(c_2 listener, c_2.a_2 eventTime, int first, int second) {}
    public static void K(c_2 listener, c_2.a_2 eventTime, l_2 load, o_2 media) {}
    public static void v(c_2 listener, c_2.a_2 eventTime, o_2 media) {}
    public static void m(c_2 listener, c_2.a_2 eventTime, int value, long first, long second) {}
    public static void Z(c_2 listener, c_2.a_2 eventTime) {}
    public static void d0(c_2 listener, c_2.a_2 eventTime, int value) {}
    public static void L(c_2 listener, c_2.a_2 eventTime, boolean flag) {}
    public static void a(c_2 listener, c_2.a_2 eventTime, Exception error) {}
    public static void H(c_2 listener, c_2.a_2 eventTime, l_2 load, o_2 media) {}
    public static void h(c_2 listener, c_2.a_2 eventTime, l1_2 info, j_2 evaluation) {}
    public static void y(c_2 listener, c_2.a_2 eventTime) {}
    public static void r(c_2 listener, c_2.a_2 eventTime, int value, String text, long time) {}
    public static void Y(c_2 listener, c_2.a_2 eventTime, Object output, long time) {}
    public static void i(c_2 listener, c_2.a_2 eventTime, long time) {}
    public static void c(c_2 listener, c_2.a_2 eventTime, String text, long first, long second) {}
    public static void S(c_2 listener, c_2.a_2 eventTime, int value) {}
    public static void n0(c_2 listener, c_2.a_2 eventTime, l1_2 info, j_2 evaluation) {}
    public static void e(c_2 listener, c_2.a_2 eventTime, f_2 counters) {}
    public static void g0(c_2 listener, c_2.a_2 eventTime, String text, long time) {}
    public static void C(c_2 listener, c_2.a_2 eventTime) {}
    public static void t(c_2 listener, c_2.a_2 eventTime, r_2 data) {}
    public static void b(c_2 listener, c_2.a_2 eventTime, String text, long time) {}
    public static void z(c_2 listener, c_2.a_2 eventTime) {}
}
