/* Stand-in for AdMob's NativeAdOptions and its Builder (play-services-ads 19): the plain native ads have
   no options. */
package j6;

public class c_2 {

    public static class a_2 {

        /** build() */
        public c_2 a() {
            return new c_2();
        }
    }
}
