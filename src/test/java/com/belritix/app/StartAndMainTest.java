package com.belritix.app;

import static com.belritix.app.AppTestSupport.idle;
import static com.belritix.app.AppTestSupport.openMain;
import static com.belritix.app.AppTestSupport.seed;
import static com.belritix.app.AppTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belritix.app.activity.KeyboardActivity;
import com.belritix.app.activity.MainActivity;
import com.belritix.app.dialog.InAppDialog;
import com.belritix.app.dialog.LoginDialog;
import com.belritix.app.dialog.NativeDialog;
import com.belritix.app.dialog.RateDialog;
import com.belritix.app.dialog.SettingsDialog;
import com.belritix.app.dialog.SupportDialog;
import com.belritix.app.start.AdHelper;
import com.belritix.app.start.StartActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Start, main screen, ads, update check and the category order from Remote Config. */
@RunWith(RobolectricTestRunner.class)
public class StartAndMainTest {

    /**
     * Every expected native-ad text embeds this id through ad(), so changing it changes the
     * expected ad rows and dialog texts too.
     */
    private static final String UNIT = "ca-app-pub-3940256099942544/2247696110";
    /**
     * AD1 to AD3 are the first three native ads as the content list and NativeDialog show them,
     * with body text; CATEGORY_AD2 is the second ad as a category row shows it, without the body.
     */
    private static final String AD1 = ad(1, true), AD2 = ad(2, true), AD3 = ad(3, true), CATEGORY_AD2 = ad(2, false);
    /**
     * The Top tab lists the bundled ringtones in this order before any document; topRingtones()
     * builds on it.
     */
    private static final String[] BUNDLED = {"Aurora", "Bells", "Breeze", "Chime", "Dawn", "Echo", "Glow", "Harmony", "Pulse", "Ripple"};

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Read from resources so that every timing below follows the configured splash length.
     */
    private final int splashTime = app.getResources().getInteger(R.integer.splashDuration);

    /** Each test starts as a new process would: the ad helper and the splash's ad flag anew, and these documents. */
    @Before
    public void freshProcess() throws Exception {
        // AdHelper keeps its instance in a static field that outlives a test in the same JVM;
        // without clearing it, ads loaded in one test would be there in the next.
        Field helper = AdHelper.class.getDeclaredField("mInstance");
        helper.setAccessible(true);
        helper.set(null, null);
        // These static flags also survive between tests; each test needs them as a fresh process
        // has them, with the app-open ad allowed.
        AdHelper.isInterstitialFired = false;
        AdHelper.isInterstitialDisplayed = false;
        StartActivity.showAppOpen = true;
        // Animations move the clock only as the test lets time pass, so the splash's times hold.
        ShadowChoreographer.setPaused(true);
        // The keys are "collection/id". Ringtones r1 and r2 carry priorities 5 and 3, so Morning
        // comes before Evening. The category names here are the rows the Categories tests expect.
        seed("{" + String.join(",", doc("wallpaper-categories", "abstract", "Abstract", ""),
                doc("wallpaper-categories", "animals", "Animals", ""), doc("wallpaper-categories", "city", "City", ""),
                doc("wallpaper-categories", "nature", "Nature", ""), doc("wallpaper-categories", "space", "Space", ""),
                doc("ringtone-categories", "pop", "Pop", ""), doc("ringtone-categories", "classic", "Classic", ""),
                doc("ringtone-categories", "nature", "Nature", ""), doc("ringtone-categories", "ambient", "Ambient", ""),
                doc("category-keyboard", "k1", "Enable", ""), doc("category-keyboard", "k2", "Choose", ""),
                doc("category-keyboard", "k3", "Style", ""), doc("ringtones", "r1", "Morning", ", \"priority\": 5"),
                doc("ringtones", "r2", "Evening", ", \"priority\": 3")) + "}");
    }

    /** A native ad's texts as the stand-in makes them from the unit id: headline, body (where shown), call to action. */
    private static String ad(int n, boolean body) {
        // For example, ad(2, false) gives "Ad 2 <UNIT> | Open ad 2", and ad(2, true) puts " |
        // Sample ad 2 of <UNIT>" before the last part; " | " is the separator texts() joins with.
        return "Ad " + n + " " + UNIT + (body ? " | Sample ad " + n + " of " + UNIT : "") + " | Open ad " + n;
    }

    private static String doc(String collection, String id, String name, String more) {
        // The id is also used as the key. "more" goes into the object unchanged, so it must start
        // with a comma: doc("ringtones", "r1", "Morning", ", \"priority\": 5") gives
        // "ringtones/r1": {"id": "r1", "key": "r1", "name": "Morning", "priority": 5}.
        return String.format("\"%s/%s\": {\"id\": \"%s\", \"key\": \"%s\", \"name\": \"%s\"%s}", collection, id, id, id, name, more);
    }

    // The splash (and the app-open ad) in the theme from settings; the first launch waits out the splash time,
    // a later one shows the app-open ad and opens MainActivity when the ad is dismissed.
    @Test
    public void splashInThemeThenMainAfterItsTimeOrAfterTheAppOpenAd() {
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With no theme chosen in the settings, the splash background is dark.
        assertTrue(brightness(first) < 0.5);
        // The first launch clears firstTime at once, so the next launch counts as a later one and
        // gets the app-open ad.
        assertFalse(first.getSharedPreferences("first_time", Context.MODE_PRIVATE).getBoolean("firstTime", true));
        // Nothing starts at splashTime - 100, and MainActivity has started by splashTime + 100, so
        // the hand-over happens at the splash time.
        idle(splashTime - 100);
        assertNull(shadowOf(first).getNextStartedActivity());
        idle(200);
        assertStartsMain(first);
        // A first launch shows no app-open ad, so nothing is logged under the ad tag.
        assertTrue(adLog().isEmpty());

        // A later launch, in a new process, with the light theme chosen in the settings.
        StartActivity.showAppOpen = true;
        prefs().edit().putBoolean("theme", true).commit();
        StartActivity later = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(brightness(later) > 0.5);
        idle(100);
        // Within 100 ms, well before the splash time, the app-open ad loads, shows and is
        // dismissed, and that dismissal is what starts MainActivity.
        assertEquals(Arrays.asList("Loaded", "Opened", "Closed"), adLog());
        assertStartsMain(later);
        // Once the ad has started MainActivity, the splash timer must not start it a second time.
        idle(splashTime);
        assertNull(shadowOf(later).getNextStartedActivity());
    }

    // The update check answers (no update), so the splash shows the app's name after its time; the
    // Categories tabs of both sections put content_order's three first, the rest in the query's order.
    @Test
    public void updateCheckEndsSplashAndCategoriesFollowContentOrder() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView title = main.findViewById(R.id.splashLayout).findViewById(R.id.title);
        idle(splashTime - 100);
        // The title stays empty until the update check has answered after the splash time.
        assertEquals("", title.getText().toString());
        // By splashTime + 700 the update check has answered with no update, and the app's name
        // shows.
        idle(800);
        assertEquals("Personalization", title.getText().toString());
        main.findViewById(R.id.start).performClick();
        // The start button opens the native ad dialog; it is closed here so the tabs can be used.
        closeDialog();

        // The native ad takes the fifth row; the four ringtone categories fill the rows before it,
        // so it ends the list.
        assertEquals(Arrays.asList("Pop", "Classic", "Nature", "Ambient", CATEGORY_AD2), rows(tab(main, 1)));
        drawer(main, R.id.nav_wallpapers);
        // Wallpapers: Nature, City and Space come first as the Remote Config order sets them, then
        // the rest; the ad is the fifth row, before Animals.
        assertEquals(Arrays.asList("Nature", "City", "Space", "Abstract", CATEGORY_AD2, "Animals"), rows(tab(main, 1)));
    }

    // The drawer's items and header; each section sets the toolbar title, checks its item and shows the
    // favourites button only for ringtones and wallpapers; favourites and the header ask a signed-out user to log in.
    @Test
    public void drawerSectionsSetTitleAndFavourites() {
        MainActivity main = openMain();
        NavigationView nav = main.findViewById(R.id.nav_view);
        List<String> items = new ArrayList<>();
        // The menu titles are collected in menu order, including items that are hidden.
        for (int i = 0; i < nav.getMenu().size(); i++) items.add(nav.getMenu().getItem(i).getTitle().toString());
        assertEquals(Arrays.asList("Remove ads", "Ringtones", "Wallpapers", "Keyboards", "Lock screens", "Share", "Settings",
                "Rate", "Support"), items);
        // A signed-out user's header offers "Log in".
        assertEquals("Log in", ((TextView) nav.findViewById(R.id.login)).getText().toString());
        assertSection(main, "Ringtones", true);
        drawer(main, R.id.nav_wallpapers);
        assertSection(main, "Wallpapers", true);
        assertTrue(nav.getMenu().findItem(R.id.nav_wallpapers).isChecked());
        drawer(main, R.id.nav_keyboards);
        assertSection(main, "Keyboards", false);
        drawer(main, R.id.nav_locks);
        assertSection(main, "Lock screens", false);
        drawer(main, R.id.nav_ringtones);
        // Favourites needs a signed-in user, so a signed-out tap opens LoginDialog instead.
        main.findViewById(R.id.favorites).performClick();
        idle(100);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        closeDialog();
        nav.findViewById(R.id.loginLayout).performClick();
        idle(100);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
    }

    // The drawer's other items: share, rate, settings, support and remove ads.
    @Test
    public void drawerActionsOpenTheirScreens() {
        MainActivity main = openMain();
        String store = "details?id=com.belritix.app";
        drawer(main, R.id.nav_share);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT; the store link is in that intent's
        // text.
        assertTrue(chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).endsWith(store));
        drawer(main, R.id.nav_rate);
        assertEquals("market://" + store, shadowOf(main).getNextStartedActivity().getDataString());
        // dialogs[i] is the dialog that items[i] opens, so both arrays must keep the same order
        // and length.
        Class<?>[] dialogs = {SettingsDialog.class, SupportDialog.class, InAppDialog.class};
        int[] items = {R.id.nav_settings, R.id.nav_support, R.id.nav_remove_ads};
        for (int i = 0; i < items.length; i++) {
            drawer(main, items[i]);
            // This compares the exact class; a subclass of the expected dialog would fail.
            assertEquals(dialogs[i], ShadowDialog.getLatestDialog().getClass());
            // Each dialog is closed before the next tap, so getLatestDialog() refers to the one
            // that tap opened.
            closeDialog();
        }
    }

    // Back leaves a category for its section (Categories tab), then opens the drawer, then asks for a
    // rating (counted), then leaves the app.
    @Test
    public void backLeavesCategoryThenOpensDrawerThenRatesThenCloses() {
        MainActivity main = openMain();
        drawer(main, R.id.nav_wallpapers);
        // Row 1 of the wallpaper categories is City, from the order Nature, City, Space.
        tapRow(tab(main, 1), 1);
        assertSection(main, "City", false);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        // The toolbar's up arrow is an ImageButton child without an id of its own; every
        // ImageButton child is clicked to reach it.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof android.widget.ImageButton) toolbar.getChildAt(i).performClick();
        idle(1000);
        assertSection(main, "Wallpapers", true);
        // Leaving a category returns to the Categories tab (index 1), not to Top.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.tabsPager)).getCurrentItem());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        // The drawer slides as the window is drawn; without drawing frames, isDrawerOpen would
        // still be false here.
        frames(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        // The next Back, with the drawer open, asks for a rating rather than leaving, and counts
        // that in "rateDialog".
        assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
        assertEquals(1, prefs().getInt("rateDialog", 0));
        assertFalse(main.isFinishing());
        closeDialog();
        // With the rating dialog closed, Back finishes the activity.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    // The splash's start button shows a native ad in NativeDialog first; the content lists carry native
    // ads at the places NativeList computes (the 5th row, then every 7th).
    @Test
    public void nativeAdsInSplashDialogAndContentList() {
        MainActivity main = startMain().get();
        main.findViewById(R.id.start).performClick();
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof NativeDialog && dialog.isShowing());
        // The dialog shows its Skip text first, then the ad's texts in view order.
        assertEquals("Skip | " + AD1, texts(dialog.findViewById(R.id.adRoot)));
        // Tapping start removes the splash layout from the activity.
        assertNull(main.findViewById(R.id.splashLayout));
        dialog.findViewById(R.id.skipText).performClick();
        assertFalse(dialog.isShowing());

        List<String> expected = topRingtones();
        // The ads take the 5th row and every 7th after it: index 4, then 4 + 7 = 11. The inserts
        // must run in this order, because index 11 already counts the ad at 4.
        expected.add(4, AD2);
        expected.add(11, AD3);
        assertEquals(expected, rows(tab(main, 0)));
    }

    // Leaving a screen shows the "Back" interstitial on every second turn (actionFire); the screen closes
    // when the ad is dismissed; on the other turns it closes at once.
    @Test
    public void backInterstitialOnTheTurnsActionFireSets() {
        MainActivity main = openMain();
        drawer(main, R.id.nav_keyboards);
        // false means the screen stayed open for an interstitial; here that happens only on the
        // second of three turns.
        assertEquals(Arrays.asList(true, false, true), leaveKeyboardScreen(main, 3));
    }

    // Ads removed: no app-open ad, no native ad in the splash or the lists, no interstitial, no Remove ads item.
    @Test
    public void adsRemovedLoadsNoAds() {
        prefs().edit().putBoolean("adsRemoved", true).commit();
        // Marking a later launch, which would otherwise show the app-open ad, shows that
        // adsRemoved stops it and the splash timer runs instead.
        app.getSharedPreferences("first_time", Context.MODE_PRIVATE).edit().putBoolean("firstTime", false).commit();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle(splashTime - 100);
        assertNull(shadowOf(start).getNextStartedActivity());
        idle(200);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, assertStartsMain(start)).setup().get();
        // This lets the splash time pass and the update check answer before the start button is
        // tapped.
        idle(splashTime + 1000);
        main.findViewById(R.id.start).performClick();
        idle(100);
        // With ads removed, the start button closes the splash without any NativeDialog.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(main.findViewById(R.id.splashLayout));
        assertFalse(main.<NavigationView>findViewById(R.id.nav_view).getMenu()
                .findItem(R.id.nav_remove_ads).isVisible());
        assertEquals(topRingtones(), rows(tab(main, 0)));
        // With ads removed, there is no CATEGORY_AD2 row after the four categories.
        assertEquals(Arrays.asList("Pop", "Classic", "Nature", "Ambient"), rows(tab(main, 1)));
        drawer(main, R.id.nav_keyboards);
        // Every turn closes at once: no interstitial on any turn.
        assertEquals(Arrays.asList(true, true), leaveKeyboardScreen(main, 2));
        assertTrue(adLog().isEmpty());
    }

    /** Opens the keyboard styling screen from the Keyboards list and leaves it by the toolbar's up button, the given
     *  number of times, past the ads' 10 s pause; for each turn, whether the screen closed at once (no interstitial).
     *  Each screen must close. */
    private static List<Boolean> leaveKeyboardScreen(MainActivity main, int turns) {
        List<Boolean> closedAtOnce = new ArrayList<>();
        for (int i = 0; i < turns; i++) {
            // Row 2 of the Keyboards list opens KeyboardActivity; the intent is checked before the
            // screen is built from it.
            tapRow(main.findViewById(R.id.categories_view), 2);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(KeyboardActivity.class.getName(), intent.getComponent().getClassName());
            KeyboardActivity screen = Robolectric.buildActivity(KeyboardActivity.class, intent).setup().get();
            shadowOf(screen).clickMenuItem(android.R.id.home);
            // This is read before time passes: a screen held open by an interstitial only finishes
            // once the ad is dismissed.
            closedAtOnce.add(screen.isFinishing());
            // Ten seconds covers the pause between ads, so the next turn may show one again; by
            // then even a screen held by an ad must have finished.
            idle(10_000);
            assertTrue(screen.isFinishing());
        }
        return closedAtOnce;
    }

    /** The Top tab's ringtones: the ten bundled ones (marked Top), then the documents by priority. */
    private static List<String> topRingtones() {
        // " | Top" matches the separator texts() puts between a row's name and its marker.
        List<String> rows = Arrays.stream(BUNDLED).map(name -> name + " | Top").collect(Collectors.toList());
        rows.addAll(Arrays.asList("Morning", "Evening"));
        return rows;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    private static List<String> adLog() {
        // The app-open ad's steps are read back from the log tag, one message per step, in order.
        return ShadowLog.getLogsForTag("INTERSTITIAL_START_AM").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    private static Intent assertStartsMain(Activity start) {
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // StartActivity finishes itself when it hands over, so Back cannot return to the splash.
        assertTrue(start.isFinishing());
        return next;
    }

    private static double brightness(Activity activity) {
        // The content view's first child carries the theme background as a plain colour; any other
        // drawable makes this cast fail.
        int c = ((ColorDrawable) activity.<ViewGroup>findViewById(android.R.id.content).getChildAt(0).getBackground()).getColor();
        // Dividing by 765 (3 × 255) gives 0 for black and 1 for white.
        return (Color.red(c) + Color.green(c) + Color.blue(c)) / 765.0;
    }

    /** Lets a second of frames be drawn, so the drawer's slide settles (it moves as the window is drawn). */
    private static void frames(Activity activity) {
        // Only the drawing pass matters here, so a 1x1 bitmap is enough.
        Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms come to about a second of drawing.
        for (int i = 0; i < 60; i++) {
            activity.getWindow().getDecorView().draw(canvas);
            idle(16);
        }
    }

    private static void closeDialog() {
        idle(100);
        // If no dialog was shown there is nothing to dismiss, so this is skipped.
        if (ShadowDialog.getLatestDialog() != null) ShadowDialog.getLatestDialog().dismiss();
        idle(100);
    }

    /** Taps a drawer item as the user does. */
    private static void drawer(MainActivity main, int item) {
        // This runs the item's handler as a tap would; the second that follows lets the drawer
        // close and the section's fragment replace the last one.
        main.<NavigationView>findViewById(R.id.nav_view).getMenu().performIdentifierAction(item, 0);
        idle(1000);
    }

    private static void assertSection(MainActivity main, String title, boolean favourites) {
        assertEquals(title, main.getSupportActionBar().getTitle().toString());
        View button = main.findViewById(R.id.favorites);
        // Sections without the button may have no such view, so null counts as not shown;
        // isShown() also needs every ancestor to be visible.
        assertEquals(favourites, button != null && button.isShown());
    }

    /** Selects a tab of the section (0 Top, 1 Categories) and returns its list (Top: the ringtones' list). */
    private static RecyclerView tab(MainActivity main, int index) {
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        tabs.getTabAt(index).view.performClick();
        idle(1000);
        // The search is limited to the pager, so only this section's lists match; index 0 returns
        // the ringtone list, any other index the category list.
        return main.findViewById(R.id.tabsPager).findViewById(index == 0 ? R.id.ringtones_view : R.id.categories_view);
    }

    private static void tapRow(RecyclerView list, int position) {
        // The row must be laid out first, or findViewHolderForAdapterPosition returns null and the
        // next line throws.
        list.scrollToPosition(position);
        idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.content_layout).performClick();
        idle(1000);
    }

    /** The texts of each row of the list as it is bound, one string a row. */
    private static List<String> rows(RecyclerView list) {
        // Each position is bound into a fresh holder, so the result covers the whole adapter, not
        // just the rows on screen, and recycling cannot mix rows.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(texts(holder.itemView));
        }
        return rows;
    }

    private static String texts(View view) {
        // Hidden text views count as empty, and empty texts are dropped, so a hidden ad body does
        // not appear in the row.
        if (view instanceof TextView) return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        List<String> texts = new ArrayList<>();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            if (!text.isEmpty()) texts.add(text);
        }
        // Nested groups join the same way, so a row reads like "Pop" or "Ad 1 <UNIT> | Open ad 1".
        return String.join(" | ", texts);
    }

    /** The splash dialog is made with its activity; its start button shows after the splash time and closes it. */
    @Test
    public void splashDialogShowsItsStartButtonAfterTheSplashTime() {
        com.belritix.app.dialog.SplashDialog splash = new com.belritix.app.dialog.SplashDialog(openMain());
        splash.show();
        View start = splash.findViewById(R.id.start);
        // INVISIBLE rather than GONE, so the button's place in the layout is kept until it
        // appears.
        assertEquals(View.INVISIBLE, start.getVisibility());
        idle(splashTime);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertFalse(splash.isShowing());
    }

    // An app-open failure (AdHelper's callback, called as it calls it) starts MainActivity once, whether it
    // comes while the splash timer runs or after the timer has moved on. A native batch reloaded whose first answer
    // is a failure (the stand-in fails a request with no unit id, asked in the same moment) replaces the last batch.
    @Test
    public void appOpenFailureStartsMainOnceAndReloadedNativeAdsReplaceTheLastBatch() {
        StartActivity early = Robolectric.buildActivity(StartActivity.class).setup().get();
        // A failure while the splash timer runs starts MainActivity at once, and the timer must
        // not start it again when it ends.
        early.onAppOpenFailed();
        assertStartsMain(early);
        idle(splashTime + 100);
        assertNull(shadowOf(early).getNextStartedActivity());
        // Clearing first_time makes the next launch a first launch again, so it waits out the
        // splash timer.
        app.getSharedPreferences("first_time", Context.MODE_PRIVATE).edit().clear().commit();
        StartActivity late = Robolectric.buildActivity(StartActivity.class).setup().get();
        idle(splashTime + 100);
        assertStartsMain(late);
        // A failure after the timer has already started MainActivity must not start it again.
        late.onAppOpenFailed();
        assertNull(shadowOf(late).getNextStartedActivity());

        AdHelper ads = AdHelper.getInstance(late);
        AdHelper.AdsListener none = () -> {};
        // The first batches hold 3 category ads and 2 content ads.
        ads.loadCategoryNativeAds(none, UNIT, 3);
        ads.loadContentNativeAds(none, UNIT, 2);
        idle(100);
        // Each reload sends a failing request and a full one in the same moment.
        ads.loadCategoryNativeAds(none, "", 1);
        ads.loadCategoryNativeAds(none, UNIT, 3);
        ads.loadContentNativeAds(none, "", 1);
        ads.loadContentNativeAds(none, UNIT, 3);
        idle(100);
        // 3 and 3, not 6 or 5: a reload replaces the last batch rather than adding to it, even
        // when its first answer is a failure.
        assertEquals(Arrays.asList(3, 3), Arrays.asList(ads.getCategoryNativeAds().size(), ads.getContentNativeAds().size()));
    }

    // Categories that come while a category list has no view yet (its activity not
    // yet started), and a new view of the same fragment, fill the list.
    @Test
    public void categoryListsFillWhenTheirViewComesLate() throws Exception {
        // This seed replaces the default documents; each check below looks for one name in its
        // list.
        seed("{" + String.join(",", doc("ringtone-categories", "r", "Rcat", ""), doc("wallpaper-categories", "w", "Wcat", ""),
                doc("category-keyboard", "k1", "K1", ""), doc("category-keyboard", "k2", "K2", ""),
                doc("category-lockscreen", "l", "Lcat", "")) + "}");
        androidx.fragment.app.Fragment[] lists = {new com.belritix.app.fragment.CategoryRingtoneFragment(),
                new com.belritix.app.fragment.CategoryWallpaperFragment(), new com.belritix.app.fragment.ContentKeyboardsFragment(),
                new com.belritix.app.fragment.ContentLockscreensFragment()};
        String[] names = {"Rcat", "Wcat", "K2", "Lcat"};
        for (int i = 0; i < lists.length; i++) {
            // The activity is only created, so the fragment is added and its categories can arrive
            // before the activity has started.
            org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
            idle(100);
            androidx.fragment.app.FragmentManager fm = main.get().getSupportFragmentManager();
            fm.beginTransaction().replace(R.id.flcontent, lists[i]).commitNow();
            idle(100);
            main.start().resume().visible();
            idle(1000);
            // The name is used as the message so a failure shows which list was empty.
            assertTrue(names[i], rows(main.get().findViewById(R.id.categories_view)).contains(names[i]));
            // Detaching and attaching destroys the fragment's view and makes a new one, which must
            // fill from data the fragment already holds.
            fm.beginTransaction().detach(lists[i]).commitNow();
            fm.beginTransaction().attach(lists[i]).commitNow();
            idle(1000);
            assertTrue(names[i], rows(main.get().findViewById(R.id.categories_view)).contains(names[i]));
        }
    }
}
