/* Stand-in for AdMob's AdError (play-services-ads 19): the error's message. */
package f6;

public class a_2 {

    private final String message;

    public a_2(String message) {
        this.message = message;
    }

    /** getMessage() */
    public String c() {
        return message;
    }
}
