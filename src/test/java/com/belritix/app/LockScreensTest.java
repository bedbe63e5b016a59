/*
 * Exercises the lock screens the way a user reaches them. Each test seeds Firestore with three
 * "category-lockscreen" entries, plus PIN templates where needed, then opens the app through its
 * splash, picks a lock type in the drawer's Lock screens section and sets it up. The Services
 * shadow plays the system's service handling: starting LockScreenService creates it and lists it
 * as running, and stopping it destroys it. Screen-off broadcasts then show whether
 * LockScreenReceiver opens the right lock activity. Locks draw into WindowManager windows, so
 * their views are found through ShadowWindowManagerImpl and touched with synthetic MotionEvents;
 * loopback HTTP servers supply the template images.
 */
package com.belritix.app;

import static com.belritix.app.AppTestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.*;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.belritix.app.activity.*;
import com.belritix.app.helpers.App;
import com.belritix.app.receiver.LockScreenReceiver;
import com.belritix.app.service.LockScreenService;
import com.google.android.material.navigation.NavigationView;
import com.ncorti.slidetoact.SlideToActView;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.*;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

/** The Lock screens section, its settings screens, and the slide, pattern and PIN locks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@Config(shadows = {LockScreensTest.Services.class})
public class LockScreensTest {

    // The section lists these three rows in this order: 0 is Slide, 1 is Pattern and 2 is PIN,
    // matching openLock's type argument. The JSON is left unclosed so that template documents can
    // be appended before the closing brace.
    private static final String LOCKS = "{\"category-lockscreen/a\": {\"key\": \"k\", \"name\": \"Slide\"},"
            + "\"category-lockscreen/b\": {\"key\": \"k\", \"name\": \"Pattern\"},"
            + "\"category-lockscreen/c\": {\"key\": \"k\", \"name\": \"PIN\"}";

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    // Set only by serve and stopped in tearDown when a test started it.
    private HttpServer server;

    /** The phone's service manager for LockScreenService: started, it is listed and created; stopped, unlisted and
     * destroyed (the calls reach it on the main thread, as from the system). */
    @Implements(className = "android.app.ContextImpl")
    public static class Services extends ShadowContextImpl {
        /**
         * Holds the running service, or null. It is static so that the shadow's methods and the
         * test share it, and setUp clears it so one test's service does not carry into the next.
         */
        static ServiceController<LockScreenService> lock;

        @Implementation
        protected ComponentName startService(Intent intent) {
            // Only the first start builds a service; a repeated start while one is held builds
            // nothing new.
            if (lock == null && isLock(intent)) run(lock = Robolectric.buildService(LockScreenService.class, intent), true);
            return super.startService(intent);
        }

        @Implementation
        protected boolean stopService(Intent intent) {
            // Stopping when no lock service is held, or stopping a different service, only falls
            // through to the default behaviour.
            if (lock != null && isLock(intent)) {
                run(lock, false);
                lock = null;
            }
            return super.stopService(intent);
        }

        private static boolean isLock(Intent intent) {
            // Only intents that name LockScreenService as their component count.
            return LockScreenService.class.getName().equals(intent.getComponent().getClassName());
        }

        private static void run(ServiceController<LockScreenService> service, boolean start) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(RuntimeEnvironment.getApplication(), LockScreenService.class);
            // Updates the ActivityManager's running-service list, which is what lets lockRunning
            // report the service as on or off.
            shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
                    .setServices(start ? Collections.singletonList(info) : Collections.emptyList());
            // The work is posted rather than run inline, so create and onStartCommand run on a
            // later turn of the main looper, after startService returns. The receiver is
            // registered only once the test idles.
            new Handler(Looper.getMainLooper()).post(start ? () -> service.create().startCommand(0, 1) : service::destroy);
        }
    }

    @Before
    public void setUp() {
        Services.lock = null;
        // the phone plays every sound, for half a second
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    /** A loopback server answering /RRGGBB.png with a PNG of that colour; returns its base URL. */
    private String serve() throws IOException {
        // Port 0 picks a free port; the real one is read back for the returned URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            BufferedImage image = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
            // The six hex digits after the leading slash become the single pixel's RGB, so
            // "/00ff00.png" serves one pure green pixel; anything after those digits is ignored.
            image.setRGB(0, 0, Integer.parseInt(exchange.getRequestURI().getPath().substring(1, 7), 16));
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        server.start();
        // The trailing slash lets callers append a file name, as template does with "%06x.png".
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    // ---- the user's way ----

    /** The app from its start (splash, start tapped), the drawer's Lock screens, then the type's row. */
    private MainActivity openLock(int type, String title, String templates) throws Exception {
        AppTestSupport.seed(LOCKS + templates + "}");
        main = AppTestSupport.startMain();
        main.get().findViewById(R.id.start).performClick();
        idle(100);
        // The start tap may open an ad dialog, which is dismissed so the drawer can be reached.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        ((NavigationView) main.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_locks, 0);
        // A second of main-thread time lets the section load its rows from the seeded data.
        idle(1000);
        RecyclerView list = main.get().findViewById(R.id.categories_view);
        // Compares the rows' texts joined in order, each followed by ";", as texts builds them.
        assertEquals("Slide;Pattern;PIN;", texts(list));
        list.getChildAt(type).findViewById(R.id.content_layout).performClick();
        idle(1000);
        assertEquals(title, main.get().getSupportActionBar().getTitle());
        // Every test starts with the chosen lock disabled.
        assertFalse(enable().isChecked());
        return main.get();
    }

    /** With storage, phone and overlays allowed, the Enable row opens the lock's set-up. */
    private <T extends Activity> T setUpLock(Class<T> type) {
        // With both runtime permissions and overlays already granted, the Enable row skips the
        // permission steps and goes straight to the set-up.
        // enablingAsksForStorageAndPhoneThenForOverlaysBeforeTheLockSetUp walks through those
        // steps instead.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        click(R.id.enable_layout_rounded);
        return next(type);
    }

    private void click(int id) {
        main.get().findViewById(id).performClick();
        idle(100);
    }

    private CheckBox enable() {
        return main.get().findViewById(R.id.checkbox_enable_lock);
    }

    /** The next of the app's own activities started (the system's screens passed over), run. */
    private <T extends Activity> T next(Class<T> type) {
        // The activity was only recorded as started, so it is built here from that intent and
        // brought up to resumed.
        Intent intent = appActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle(100);
        return activity;
    }

    private Intent appActivity() {
        Intent intent;
        // Skips started intents that have no component, such as settings screens named only by an
        // action; null means no app activity is waiting.
        do intent = shadowOf(app).getNextStartedActivity(); while (intent != null && intent.getComponent() == null);
        return intent;
    }

    /** The lock set, the user back on the Lock screens section (it resumes). */
    private void lockSet(Activity setup) {
        // A finished set-up shows this toast, closes itself and leaves the lock service running.
        assertEquals("Lock screen set", ShadowToast.getTextOfLatestToast());
        assertTrue(setup.isFinishing());
        assertTrue(lockRunning());
        // The section refreshes its checkbox when it resumes.
        main.pause().resume();
        idle(100);
        assertTrue(enable().isChecked());
    }

    private boolean lockRunning() {
        return App.isServiceRunning(LockScreenService.class, app);
    }

    private void screenOff() {
        // Delivered through the app's broadcasts, so only receivers registered at this moment, by
        // a running LockScreenService, hear it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
    }

    /** LockScreenReceiver hears the screen going off and on. */
    private boolean screenHeard() {
        // Both actions must reach a LockScreenReceiver among the registered receivers; once the
        // service is destroyed, neither does.
        return Stream.of(Intent.ACTION_SCREEN_OFF, Intent.ACTION_SCREEN_ON).allMatch(action -> shadowOf(app)
                .getReceiversForIntent(new Intent(action)).stream().anyMatch(r -> r instanceof LockScreenReceiver));
    }

    /** A view of the lock's own window (the locks add their layout to the WindowManager). */
    private static <V extends View> V window(Activity activity, int id) {
        // Searches every root view the activity's WindowManager holds and returns the first match.
        // When no window holds the id, it throws an AssertionError, which
        // locksLeftBeforeUnlockingTakeTheirWindowAlong relies on.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews())
            if (view.findViewById(id) != null) return (V) view.findViewById(id);
        throw new AssertionError("no window shows the view");
    }

    private static String text(Activity lock, int id) {
        return ((TextView) window(lock, id)).getText().toString();
    }

    /** A finger down on the view at the first point, moved through the others, lifted at the last. */
    private static void drag(View view, float... xy) {
        // The given coordinates are relative to the view, so its position in the window is added;
        // that way, events dispatched from the root land on the view.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < xy.length; i += 2) {
            // The first pair is the down, the last pair the up, and every pair in between a move;
            // a two-point call is therefore a plain tap.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // All events share one down time, and each step's event time is down plus 10 ms per
            // array index: 0, 20, 40 and so on.
            MotionEvent event = MotionEvent.obtain(down, down + i * 10, action, at[0] + xy[i], at[1] + xy[i + 1], 0);
            view.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        idle(50);
    }

    private static void slide(SlideToActView slider) {
        float y = slider.getHeight() / 2F, w = slider.getWidth();
        // Drags from x = 10 to the full width in quarter steps. The last point is repeated so that
        // the final move already reaches the end before the up.
        drag(slider, 10, y, w / 4, y, w / 2, y, w * 3 / 4, y, w, y, w, y);
        // Two seconds of main-thread time let whatever the completed slide starts run to its end.
        idle(2000);
    }

    /** Draws through the dots (ids 0..8, row by row) of the lock's pattern view. */
    private static void draw(Activity lock, int... dots) {
        View grid = window(lock, R.id.pattern_lock_view);
        // The dots form a 3-by-3 grid in a centred square whose side is the view's shorter edge,
        // so each cell is a third of that edge.
        float cell = Math.min(grid.getWidth(), grid.getHeight()) / 3F;
        // Holds one extra pair because the last dot is repeated, putting the up on it while every
        // dot is visited by the down or a move. Trace: dots 0, 3, 6, 7 give five points, with the
        // down on dot 0 and the up on dot 7.
        float[] xy = new float[dots.length * 2 + 2];
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            // Dot d sits at the centre of column d % 3 and row d / 3; dot 7, for example, is
            // column 1, row 2.
            xy[2 * i] = (grid.getWidth() - 3 * cell) / 2 + (dot % 3 + 0.5F) * cell;
            xy[2 * i + 1] = (grid.getHeight() - 3 * cell) / 2 + (dot / 3 + 0.5F) * cell;
        }
        drag(grid, xy);
    }

    /** Taps the keys; '<' is the delete key. */
    private static void pin(Activity lock, String keys) {
        // Each digit finds its key through the id name "imageNo" plus the digit, and the key gets
        // a tap at (5, 5) inside it.
        for (char key : keys.toCharArray())
            drag(window(lock, key == '<' ? R.id.delete_btn
                    : lock.getResources().getIdentifier("imageNo" + key, "id", lock.getPackageName())), 5, 5, 5, 5);
        idle(100);
    }

    private static String texts(View view) {
        // Walks the tree depth-first: a TextView's own text comes first, then its children's, each
        // ending in ";".
        String text = view instanceof TextView ? ((TextView) view).getText() + ";" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            text += texts(((ViewGroup) view).getChildAt(i));
        return text;
    }

    private static boolean checked(RecyclerView sounds, int row) {
        ImageView mark = sounds.getChildAt(row).findViewById(R.id.setLockscreenSound);
        // A row counts as checked when its mark's drawable was created from R.drawable.check.
        return shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.check;
    }

    private static int pixel(View image) {
        Object drawable = ((ImageView) image).getDrawable();
        // Reads the image's top-left pixel. It is 0 while no bitmap has loaded, so waitFor keeps
        // waiting.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0) : 0;
    }

    /** Glide works on its own threads: the main clock runs, and real time passes, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 200 rounds of 50 ms main-looper time plus 20 ms of real sleep, about 4 s of
        // real time in all.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    // ---- the tests ----

    @Test
    public void slideLockEnabledRunsTheServiceThatRelocksOnScreenOffUntilDisabled() throws Exception {
        openLock(0, "Slide lock", "");
        LockSlideActivity setup = setUpLock(LockSlideActivity.class);
        // Sliding the set-up screen's own slider is what completes the slide lock's set-up.
        slide(window(setup, R.id.slider));
        lockSet(setup);
        assertTrue(screenHeard());
        // The customise-slider row is enabled only while this lock is on; disabling it below turns
        // the row off again.
        assertTrue(main.get().findViewById(R.id.customiseslider_layout_rounded).isEnabled());

        // slider style: sliding the third preset saves its colours
        click(R.id.customiseslider_layout_rounded);
        LockSlideStyleActivity style = next(LockSlideStyleActivity.class);
        slide(style.findViewById(R.id.slider3));
        assertEquals("Slider changed", ShadowToast.getTextOfLatestToast());
        assertTrue(style.isFinishing());
        // lock sound: the key_ sounds, the first checked; tapping Bell chooses it
        click(R.id.locksound_layout_rounded);
        RecyclerView sounds = next(LockSoundActivity.class).findViewById(R.id.rvLockscreenSounds);
        assertEquals("Alert;Bell;Click;", texts(sounds));
        assertTrue(checked(sounds, 0));
        sounds.getChildAt(1).performClick();
        idle(100);
        assertEquals("Lock sound changed", ShadowToast.getTextOfLatestToast());
        // The choice is saved as the raw resource id under soundChosen in pref_lock.
        assertEquals(R.raw.key_bell, app.getSharedPreferences("pref_lock", 0).getInt("soundChosen", 0));
        assertFalse(checked(sounds, 0));
        assertTrue(checked(sounds, 1));

        // the screen goes off: the slide lock shows in that style; back leaves it, a slide unlocks
        screenOff();
        // The screen-off broadcast reaches the receiver that the running service registered, and
        // it starts LockSlideActivity.
        LockSlideActivity lock = next(LockSlideActivity.class);
        SlideToActView slider = window(lock, R.id.slider);
        // Preset 3's outer colour, saved a moment ago, appears on the lock's slider.
        assertEquals(0xFF43A047, slider.getOuterColor());
        lock.onBackPressed();
        // Back does not finish the lock, so only a slide leaves it.
        assertFalse(lock.isFinishing());
        slide(slider);
        assertTrue(lock.isFinishing());

        // disabled: the service is gone and the screen going off shows nothing
        click(R.id.enable_layout_rounded);
        assertEquals("Lock screen disabled", ShadowToast.getTextOfLatestToast());
        assertFalse(enable().isChecked());
        assertFalse(main.get().findViewById(R.id.customiseslider_layout_rounded).isEnabled());
        assertFalse(lockRunning());
        assertFalse(screenHeard());
        screenOff();
        // Nothing is started, because no receiver is left to react.
        assertNull(appActivity());
    }

    @Test
    public void patternLockIsSetByDrawingItTwiceAndUnlocksOnlyWithIt() throws Exception {
        openLock(1, "Pattern lock", "");
        LockPatternActivity setup = setUpLock(LockPatternActivity.class);
        // Dots 0, 3, 6, 7 run down the left column and then one step right along the bottom row.
        draw(setup, 0, 3, 6, 7);
        assertEquals("Draw the pattern again", text(setup, R.id.tv_pattern_screen));
        // Half a second passes between drawings, as it would for a user.
        idle(500);
        draw(setup, 0, 1, 2);
        assertEquals("The patterns don't match", text(setup, R.id.tv_pattern_screen));
        // A mismatch saves nothing, so the service is not started.
        assertFalse(lockRunning());
        // a mismatch starts over: the pattern is drawn twice again
        draw(setup, 0, 3, 6, 7);
        idle(500);
        draw(setup, 0, 3, 6, 7);
        assertEquals("Pattern saved", text(setup, R.id.tv_pattern_screen));
        // The set-up closes after a short pause, which idle lets pass before lockSet checks.
        idle(500);
        lockSet(setup);

        screenOff();
        LockPatternActivity lock = next(LockPatternActivity.class);
        assertEquals("Draw your pattern", text(lock, R.id.tv_pattern_screen));
        draw(lock, 0, 1, 2);
        // A wrong pattern shows a message and keeps the lock up.
        assertEquals("Incorrect, try again", text(lock, R.id.tv_pattern_screen));
        // A drawing that only begins the saved pattern, 0, 3, 6 without 7, does not unlock.
        draw(lock, 0, 3, 6);
        assertFalse(lock.isFinishing());
        draw(lock, 0, 3, 6, 7);
        assertTrue(lock.isFinishing());

        // the Slide lock's screen shows its type as not enabled while the pattern lock runs
        main.get().onBackPressed();
        idle(1000);
        ((RecyclerView) main.get().findViewById(R.id.categories_view)).getChildAt(0).performClick();
        idle(1000);
        assertEquals("Slide lock", main.get().getSupportActionBar().getTitle());
        assertFalse(enable().isChecked());
    }

    @Test
    public void pinLockIsSetByEnteringItTwiceShowsTheChosenTemplateAndUnlocksOnlyWithIt() throws Exception {
        String url = serve();
        // Template t2 has pin_priority 2 and is green; t1 has priority 1 and is blue. The grid
        // orders by priority, so row 0 is t1 (blue) and row 1 is t2 (green).
        openLock(2, "PIN lock", template("t2", "2", url, 0x00ff00) + template("t1", "1", url, 0x0000ff));
        LockPinActivity setup = setUpLock(LockPinActivity.class);
        pin(setup, "1234");
        assertEquals("Enter the PIN again", text(setup, R.id.tv_enterPasscode));
        pin(setup, "1235");
        // A second entry that differs gives a toast and starts the set-up over.
        assertEquals("Wrong PIN", ShadowToast.getTextOfLatestToast());
        assertFalse(lockRunning());
        // After starting over, the PIN is entered twice in one go: 1235 and 1235 again.
        pin(setup, "12351235");
        lockSet(setup);

        // the templates, in pin_priority order; tapping the second one downloads its images
        click(R.id.changeTemplate_layout_rounded);
        LockPinStyleActivity style = next(LockPinStyleActivity.class);
        RecyclerView grid = style.findViewById(R.id.rvPinlockStyleRv);
        // Thumbnails load on Glide's threads. The expected pixel is the URL's colour with full
        // alpha, so 0x00ff00 becomes 0xFF00FF00.
        waitFor(() -> pixel(grid.getChildAt(1).findViewById(R.id.img)) == 0xFF00FF00);
        waitFor(() -> pixel(grid.getChildAt(0).findViewById(R.id.img)) == 0xFF0000FF);
        grid.getChildAt(1).performClick();
        assertEquals("Template changed", ShadowToast.getTextOfLatestToast());
        // Finishing comes after the toast, so both the main clock and real time run until it
        // happens.
        waitFor(style::isFinishing);

        // the PIN lock shows the template's images and unlocks only with the PIN
        screenOff();
        LockPinActivity lock = next(LockPinActivity.class);
        // The key images follow template's order: "pin" is rgb + 1, shown on imageNo1, and
        // "pin_delete" is rgb + 5, shown on imageDelete.
        assertEquals(0xFF00FF01, pixel(window(lock, R.id.imageNo1)));
        assertEquals(0xFF00FF05, pixel(window(lock, R.id.imageDelete)));
        pin(lock, "1234");
        assertEquals("Incorrect, try again", text(lock, R.id.tv_enterPasscode));
        assertFalse(lock.isFinishing());
        // The keys 1, 2, 9 are tapped, delete removes the 9, then 3 and 5 follow, so the entered
        // PIN is 1235.
        pin(lock, "129<35");
        assertTrue(lock.isFinishing());
    }

    /** A PIN template document: its thumbnail is the colour rgb, its key images rgb + 1..5. */
    private static String template(String id, String priority, String url, int rgb) {
        // The document sits under the templates collection of one fixed lockscreen document. Its
        // url field is the thumbnail, with "%06x" writing six hex digits, so 0x00ff00 becomes
        // 00ff00.
        StringBuilder doc = new StringBuilder(",\"category-lockscreen/MwdB2zCxTUhSyRnWfN80/templates/" + id
                + "\": {\"pin_priority\": \"" + priority + "\", \"url\": \"" + String.format("%s%06x.png\"", url, rgb));
        String[] names = {"pin", "pin_empty", "pin_full", "pin_select", "pin_delete"};
        // For rgb 0x00ff00, the five key images are 00ff01.png through 00ff05.png, in the order of
        // names.
        for (int i = 0; i < names.length; i++) doc.append(String.format(", \"%s\": \"%s%06x.png\"", names[i], url, rgb + i + 1));
        return doc.append("}").toString();
    }

    @Test
    public void enablingAsksForStorageAndPhoneThenForOverlaysBeforeTheLockSetUp() throws Exception {
        MainActivity activity = openLock(0, "Slide lock", "");
        click(R.id.enable_layout_rounded);
        // denied, but the system may ask again: a dialog offers to ask again
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // With the rationale flags set, a denial counts as one the system may ask about again,
        // which leads to the ask-again dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE, true);
        // Both permissions go out in one request, storage first.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE},
                answer(activity, PackageManager.PERMISSION_DENIED));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The app needs this permission to go on.", shadowOf(dialog).getMessage().toString());
        // The dialog's positive button asks again; the next answer grants that second request.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        // granted: the overlay settings open; back without allowing: they open again; allowed: the set-up opens
        answer(activity, PackageManager.PERMISSION_GRANTED);
        Intent overlay = systemScreen(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // The overlay screen opens for this app's package URI.
        assertEquals("package:com.belritix.app", overlay.getDataString());
        shadowOf(activity).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        idle(100);
        overlay = systemScreen(activity, Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
        // While overlays are not allowed, no app activity has started.
        assertNull(appActivity());
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(overlay, Activity.RESULT_CANCELED, null);
        idle(100);
        // Once canDrawOverlays is true, the same cancelled result leads to the set-up, so it is
        // the permission that counts, not the result code.
        next(LockSlideActivity.class);
    }

    /** The system screen with this action that the activity started for a result. */
    private static Intent systemScreen(Activity activity, String action) {
        ShadowActivity.IntentForResult started;
        // Passes over other activities started for a result until the action matches; it fails
        // when none is left.
        do started = shadowOf(activity).getNextStartedActivityForResult();
        while (started != null && !action.equals(started.intent.getAction()));
        assertNotNull(started);
        return started.intent;
    }

    /** The system's permission screen answers the activity's request, each permission with this result. */
    private String[] answer(Activity activity, int result) {
        // requestPermissions starts an activity for a result with this action. The answer carries
        // the names, and one result per name, in the extras used below.
        String pm = "android.content.pm.";
        Intent asked = systemScreen(activity, pm + "action.REQUEST_PERMISSIONS");
        String[] names = asked.getStringArrayExtra(pm + "extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[names.length];
        Arrays.fill(results, result);
        // Granted answers are also applied to the app, so later permission checks see them.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(names);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(pm + "extra.REQUEST_PERMISSIONS_NAMES", names).putExtra(pm + "extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle(100);
        return names;
    }

    @Test
    public void patternAndPinLocksStopTheirClockWhenClosed() {
        // onDestroy removes the one-second runnable, so a closed lock no longer writes the time
        Intent fromLockscreen = new Intent().putExtra("fromLockscreen", true);
        ActivityController<?>[] locks = {Robolectric.buildActivity(LockPatternActivity.class, fromLockscreen).setup(),
                Robolectric.buildActivity(LockPinActivity.class, fromLockscreen).setup()};
        int[] clocks = {R.id.time, R.id.tv_time};
        for (int i = 0; i < 2; i++) {
            TextView clock = window((Activity) locks[i].get(), clocks[i]);
            idle(1000);
            // One second of main-thread time is enough for the clock to have been written.
            assertFalse(clock.getText().toString().isEmpty());
            locks[i].pause().stop().destroy();
            // The clock is emptied after destroy; it stays empty through three more seconds only
            // if nothing writes it any more.
            clock.setText("");
            idle(3000);
            assertEquals("", clock.getText().toString());
        }
    }

    @Test
    public void locksLeftBeforeUnlockingTakeTheirWindowAlong() {
        // back during set-up closes the lock, and its overlay window goes with it
        ActivityController<?>[] locks = {Robolectric.buildActivity(LockSlideActivity.class).setup(),
                Robolectric.buildActivity(LockPatternActivity.class).setup(), Robolectric.buildActivity(LockPinActivity.class).setup()};
        int[] views = {R.id.slider, R.id.pattern_lock_view, R.id.imageNo1};
        for (int i = 0; i < 3; i++) {
            Activity lock = (Activity) locks[i].get();
            // Confirms the lock's window is up before back is pressed.
            window(lock, views[i]);
            lock.onBackPressed();
            assertTrue(lock.isFinishing());
            locks[i].pause().stop().destroy();
            idle(100);
            // Copies views[i] into an effectively final variable so the lambda can use it.
            int view = views[i];
            // After destroy, no window of the activity holds the view, so window throws.
            assertThrows(AssertionError.class, () -> window(lock, view));
        }
    }

    // An answered call and an outgoing one each end with the call's flags cleared, so a later missed call
    // (rang, then idle) shows the lock again, once.
    @Test
    public void missedCallAfterAnsweredAndOutgoingCallsRelocks() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        ShadowSettings.setCanDrawOverlays(true);
        // Lists LockScreenService as running without creating it; no screen broadcasts are
        // involved in this test.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, LockScreenService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(info));
        // The flag is set only for the call sequence and cleared after it, since it is static and
        // would otherwise carry into other tests.
        LockScreenReceiver.shouldRestartLockScreen = true;
        // The sequence is an answered incoming call (ringing, offhook, idle), then an outgoing
        // call (offhook, idle), then a missed call (ringing, idle).
        for (String state : new String[]{TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_OFFHOOK,
                TelephonyManager.EXTRA_STATE_IDLE, TelephonyManager.EXTRA_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_IDLE,
                TelephonyManager.EXTRA_STATE_RINGING, TelephonyManager.EXTRA_STATE_IDLE}) {
            // as the phone delivers each change to the receiver the manifest names, a new one each time
            new LockScreenReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state));
        }
        LockScreenReceiver.shouldRestartLockScreen = false;
        // Exactly one lock starts, the slide lock, so the second appActivity call returns null.
        assertEquals(LockSlideActivity.class.getName(), appActivity().getComponent().getClassName());
        assertNull(appActivity());
    }

    // With only phone state missing, a grant opens the set-up and no dialog; a lasting denial shows
    // the settings dialog and asks no more.
    @Test
    public void oneMissingPermissionGrantedOpensTheSetUpDeniedForGoodShowsSettings() throws Exception {
        MainActivity activity = openLock(0, "Slide lock", "");
        // Only storage is granted, so the request holds phone state alone.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowSettings.setCanDrawOverlays(true);
        click(R.id.enable_layout_rounded);
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE}, answer(activity, PackageManager.PERMISSION_GRANTED));
        next(LockSlideActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Resumes the section, then drains the earlier started-for-result intents so that the next
        // checks see only new ones.
        main.pause().resume();
        while (shadowOf(activity).getNextStartedActivityForResult() != null) ;
        // Phone state is taken back, so the Enable row asks for it again.
        shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        click(R.id.enable_layout_rounded);
        answer(activity, PackageManager.PERMISSION_DENIED);
        // Without the rationale flag, a denial starts nothing more and shows the settings dialog
        // instead.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(activity.getString(R.string.permission_storage_ringtone_settings),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    // On a slow network the template's five images come after the screen has closed, and are saved.
    @Test
    public void aTemplateChosenOnASlowNetworkIsSavedAfterItsScreenCloses() throws Exception {
        String fast = serve();
        // Each request to the slow server waits 300 ms, then fetches the same path from the fast
        // one.
        HttpServer slow = AppTestSupport.slowServer(fast, 300);
        AppTestSupport.seed(LOCKS + template("t1", "1", "http://127.0.0.1:" + slow.getAddress().getPort() + "/", 0x336699) + "}");
        ActivityController<LockPinStyleActivity> style = Robolectric.buildActivity(LockPinStyleActivity.class).setup();
        RecyclerView grid = style.get().findViewById(R.id.rvPinlockStyleRv);
        // The grid fills from the seeded data in background work, so both clocks run until the
        // single template shows.
        waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).performClick();
        // 2.1 s of main-thread time lets the screen finish after the tap.
        idle(2100);
        assertTrue(style.get().isFinishing());
        // The screen is destroyed before the downloads end, so the saving has to carry on without
        // it.
        style.pause().stop().destroy();
        // The five images are saved as picture0.jpg through picture4.jpg in the app's private
        // "lockscreen" directory.
        File dir = app.getDir("lockscreen", Context.MODE_PRIVATE);
        for (int i = 0; i < 5; i++) {
            File picture = new File(dir, "picture" + i + ".jpg");
            waitFor(picture::exists);
        }
        slow.stop(0);
    }
}
