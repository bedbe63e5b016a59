/*
 * Tests sign-in and sign-out for two providers, the user document and the ringtone and wallpaper
 * favourites, all through the UI in Robolectric. The provider's account chooser is played by
 * feeding results back with receiveResult, and the request code shows which provider was asked.
 * Firestore is seeded with AppTestSupport.seed from JSON keyed by document path and read back
 * through doc(...). A class-wide loopback HTTP server answers every path with one PNG and records
 * each path, so profile photos and media URLs load locally. Before each test, every provider and
 * Constants.user are cleared, because they live in statics.
 */
package com.belritix.app;

import static com.belritix.app.AppTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belritix.app.activity.MainActivity;
import com.belritix.app.activity.WallpaperActivity;
import com.belritix.app.dialog.LoginDialog;
import com.belritix.app.helpers.Constants;
import com.belritix.app.helpers.CustomTypefaceSpan;
import com.belritix.app.object.User;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.sun.net.httpserver.HttpServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import com.facebook.login.LoginManager;

/** Sign-in and out through the LoginDialog, the user document, favourites and their
 *  lists; the drawer's fonts. The phone's account chooser is played by answer(...), photos and media are
 *  served from a loopback HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * The server is started once for the class, and media(...) builds URLs on its port.
     */
    private static HttpServer server;
    /**
     * A copy-on-write list is used because the server's handler threads add paths while the test
     * thread reads them.
     */
    private static final List<String> served = new CopyOnWriteArrayList<>();

    @BeforeClass
    public static void serve() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // This is a plain 40x40 image. It is not 64dp wide, so a photo with the header's width
        // shows that the app resized it.
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] bytes = png.toByteArray();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every path gets the same image, and the path is recorded so a test can check which file
        // was asked for.
        server.createContext("/", ex -> {
            served.add(ex.getRequestURI().getPath());
            ex.getResponseHeaders().add("Content-Type", "image/png");
            // The body length is known, so the response is sent with a fixed Content-Length.
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @AfterClass
    public static void stop() {
        server.stop(0);
    }

    /** Statics outlive a test: every test starts signed out of all providers. */
    @Before
    public void signedOut() {
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
        GoogleSignIn.getClient(null, null).signOut();
        Constants.user = null;
    }

    @Test
    public void googleSignInShowsProfileCreatesUserAndOpensFavourites() throws Exception {
        // An empty store means any user document found later was created by sign-in.
        AppTestSupport.seed("{}");
        MainActivity main = AppTestSupport.openMain();
        click(openLogin(main), R.id.google_login_btn);
        // 9001 is the request code the Google button starts its sign-in with, as signIn(...) also
        // uses.
        answer(main, 9001, "g1", "Ada Google");
        assertSignedIn(main, "g1", "Ada Google");
    }

    @Test
    public void facebookSignInShowsProfileCreatesUserAndOpensFavourites() throws Exception {
        AppTestSupport.seed("{}");
        MainActivity main = AppTestSupport.openMain();
        click(openLogin(main), R.id.fb_login_btn);
        // 64206 is the Facebook button's request code.
        answer(main, 64206, "f1", "Bo Facebook");
        assertSignedIn(main, "f1", "Bo Facebook");
    }

    @Test
    public void logoutOfOneProviderAndOfAll() throws Exception {
        // g2's document exists: signing in reads it and leaves it as it is.
        AppTestSupport.seed("{\"users/g2\": {\"id\": \"g2\", \"fullname\": \"Stored\", \"role\": \"editor\"}}");
        MainActivity main = AppTestSupport.openMain();
        signIn(main, false, "f2", "Fay Facebook");
        signIn(main, true, "g2", "Gil Google");
        assertEquals("Gil Google", headerName(main));
        // The stored document keeps its own full name, while the header shows the name from the
        // account.
        assertEquals("Stored", Constants.user.getFullname());
        assertEquals("editor", doc("users/g2").toObject(User.class).getRole());

        // Both signed in: the dialog shows both connected; logging out of Google (33) goes on as the Facebook user.
        Dialog login = openLogin(main);
        assertEquals(View.VISIBLE, login.findViewById(R.id.googleConnected).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.facebookConnected).getVisibility());
        assertEquals("Gil Google", ((TextView) login.findViewById(R.id.loginTitle)).getText().toString());
        click(login, R.id.google_login_btn);
        assertNull(GoogleSignIn.getLastSignedInAccount(main));
        assertEquals("Fay Facebook", headerName(main));
        assertTrue(login.isShowing());
        // Only Facebook is left: tapping it logs out of everything (55).
        click(login, R.id.fb_login_btn);
        assertFalse(login.isShowing());
        assertSignedOut(main);

        // Both again; logging out of Facebook (44) goes on as the Google user.
        signIn(main, true, "g2", "Gil Google");
        signIn(main, false, "f2", "Fay Facebook");
        assertEquals("Fay Facebook", headerName(main));
        click(openLogin(main), R.id.fb_login_btn);
        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals("Gil Google", headerName(main));
        // Firebase remains signed in as the Google account's id after logging out of Facebook.
        assertEquals("g2", FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    @Test
    public void cancelledOrFailedSignInLeavesUserSignedOut() throws Exception {
        AppTestSupport.seed("{}");
        MainActivity main = AppTestSupport.openMain();
        click(openLogin(main), R.id.google_login_btn);
        // A null id answers with RESULT_CANCELED and no account fields.
        answer(main, 9001, null, null);
        assertSignedOut(main);
        click(openLogin(main), R.id.fb_login_btn);
        answer(main, 64206, null, null);
        assertSignedOut(main);
        click(openLogin(main), R.id.fb_login_btn);
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // This third case returns OK but carries only an "error" extra instead of account fields.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, new Intent().putExtra("error", "network"));
        idle(100);
        assertSignedOut(main);
        // None of the three attempts created a users document.
        assertFalse(FirebaseFirestore.getInstance().collection("users").get().getResult().iterator().hasNext());
    }

    @Test
    public void drawerTitlesUseThePromptFont() {
        MainActivity main = AppTestSupport.openMain();
        Menu menu = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu();
        // Every drawer menu item is checked, not only the first one.
        for (int i = 0; i < menu.size(); i++) {
            Spanned title = (Spanned) menu.getItem(i).getTitle();
            CustomTypefaceSpan[] spans = title.getSpans(0, title.length(), CustomTypefaceSpan.class);
            assertEquals(1, spans.length);
            // Exactly one span must reach the end of the title, so the whole label uses the font.
            assertEquals(title.length(), title.getSpanEnd(spans[0]));
            TextPaint paint = new TextPaint();
            // Applying the span to a fresh paint shows which typeface it sets. assertSame relies
            // on ResourcesCompat returning the same cached Typeface.
            spans[0].updateDrawState(paint);
            assertSame(ResourcesCompat.getFont(main, R.font.prompt), paint.getTypeface());
        }
    }

    @Test
    public void ringtoneFavouriteTogglesOnAndOffAndShowsInFavouritesList() throws Exception {
        AppTestSupport.seed("{\"ringtones/r1\": {\"id\": \"r1\", \"name\": \"Morning\", \"category\": \"pop\", "
                + "\"priority\": 5, \"url\": \"" + media("r1.mp3") + "\"}}");
        MainActivity main = AppTestSupport.openMain();
        signIn(main, true, "u1", "Uma");
        ringtoneRow(main, "Morning").findViewById(R.id.favorite).performClick();
        // The looper runs so the favourite write completes before the store is read.
        idle(500);
        assertTrue(doc("users/u1/favorite-ringtones/r1").exists());

        favourites(main);
        assertEquals(main.getString(R.string.favorites), main.getSupportActionBar().getTitle());
        RecyclerView list = main.findViewById(R.id.ringtones_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // Off again from the favourites list: the row goes and so does the stored favourite.
        ringtoneRow(main, "Morning").findViewById(R.id.favorite).performClick();
        idle(500);
        assertFalse(doc("users/u1/favorite-ringtones/r1").exists());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void wallpaperFavouriteTogglesOnAndOffAndShowsInFavouritesList() throws Exception {
        AppTestSupport.seed("{\"wallpapers/w1\": {\"id\": \"w1\", \"name\": \"Forest\", \"category\": \"nature\", "
                + "\"priority\": 9, \"url\": \"" + media("w1.png") + "\", \"thumb\": \"" + media("w1t.png") + "\"}}");
        MainActivity main = AppTestSupport.openMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_wallpapers, 0);
        idle(500);
        signIn(main, true, "u2", "Uma");
        ShadowActivity.IntentForResult started = openViewer(main);
        tapViewerFavourite();
        // Closing the viewer hands its result back to the list, and only then is the store
        // checked.
        closeViewer(main, started);
        assertTrue(doc("users/u2/favorite-wallpapers/w1").exists());

        favourites(main);
        assertEquals(main.getString(R.string.favorites), main.getSupportActionBar().getTitle());
        RecyclerView grid = main.findViewById(R.id.wallpapers_view);
        assertEquals(1, grid.getAdapter().getItemCount());
        // Off again in the viewer opened from the favourites list; back in the list, it is gone.
        started = openViewer(main);
        tapViewerFavourite();
        closeViewer(main, started);
        assertFalse(doc("users/u2/favorite-wallpapers/w1").exists());
        grid = main.findViewById(R.id.wallpapers_view);
        assertEquals(0, grid.getAdapter().getItemCount());
        // With no favourites left, the empty-list view is shown.
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_favorites).getVisibility());
    }

    @Test
    public void signInFromTheWallpaperViewerThenFavourite() throws Exception {
        AppTestSupport.seed("{\"wallpapers/w1\": {\"id\": \"w1\", \"name\": \"Forest\", \"priority\": 9, \"url\": \""
                + media("w1.png") + "\"}}");
        MainActivity main = AppTestSupport.openMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_wallpapers, 0);
        idle(500);
        openViewer(main);
        // While signed out, tapping favourite in the viewer opens the LoginDialog instead of
        // storing anything.
        tapViewerFavourite();
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog && login.isShowing());
        click(login, R.id.google_login_btn);
        // The viewer started the sign-in, so the answer goes to the viewer, which is why
        // answer(...) takes any Activity.
        answer(viewer, 9001, "v1", "Vi");
        assertEquals("v1", FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertTrue(doc("users/v1").exists());
        // The second tap, now signed in, stores the favourite.
        tapViewerFavourite();
        assertTrue(doc("users/v1/favorite-wallpapers/w1").exists());
    }

    // --- helpers ---

    private static void signIn(MainActivity main, boolean google, String id, String name) {
        click(openLogin(main), google ? R.id.google_login_btn : R.id.fb_login_btn);
        // The request code must match the provider of the button tapped, otherwise answer(...)
        // fails.
        answer(main, google ? 9001 : 64206, id, name);
    }

    /** Header name and photo, the created user document, and the favourites button opening the list. */
    private static void assertSignedIn(MainActivity main, String id, String name) {
        assertEquals(name, headerName(main));
        // The photo served from this machine, circle-cropped to the header's 64dp (the placeholder is 48dp).
        ImageView profile = header(main).findViewById(R.id.profile);
        // The test polls for up to 100 rounds of 50 ms while the photo downloads, until the bitmap
        // width equals the profile view's layout width.
        for (int i = 0; i < 100 && photoSize(profile) != profile.getLayoutParams().width; i++) idle(50);
        assertEquals(profile.getLayoutParams().width, photoSize(profile));
        // The header photo was fetched from the loopback server under the id's file name.
        assertTrue(served.contains("/" + id + ".png"));

        DocumentSnapshot user = doc("users/" + id);
        assertTrue(user.exists());
        User stored = user.toObject(User.class);
        assertEquals(id, stored.getId());
        assertEquals(name, stored.getFullname());
        // The email and URL come from the extras answer(...) built from the id.
        assertEquals(id + "@mail.test", stored.getEmail());
        assertEquals(media(id + ".png"), stored.getUrl());

        Dialog before = ShadowDialog.getLatestDialog();
        favourites(main);
        // No new dialog appears while signed in: favourites opens the list directly.
        assertSame(before, ShadowDialog.getLatestDialog());
        assertEquals(main.getString(R.string.favorites), main.getSupportActionBar().getTitle());
    }

    private static int photoSize(ImageView view) {
        // Any non-bitmap drawable counts as 0, so the polling loop keeps waiting.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    private static void assertSignedOut(MainActivity main) {
        // When signed out, the header shows the login prompt string instead of a name.
        assertEquals(main.getString(R.string.login), headerName(main));
        assertTrue(FirebaseAuth.getInstance().getCurrentUser() == null && Constants.user == null);
        // The favourites button asks to log in; the dialog's cancel leaves the list as it was.
        CharSequence title = main.getSupportActionBar().getTitle();
        favourites(main);
        Dialog login = ShadowDialog.getLatestDialog();
        assertTrue(login instanceof LoginDialog && login.isShowing());
        click(login, R.id.button_cancel);
        assertFalse(login.isShowing());
        assertEquals(title, main.getSupportActionBar().getTitle());
    }

    private static void favourites(MainActivity main) {
        // The looper runs for 1100 ms before the toolbar tap, as openLogin does before its tap.
        idle(1100);
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.favorites, 0);
        idle(500);
    }

    private static Dialog openLogin(MainActivity main) {
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        idle(1100);
        header(main).findViewById(R.id.loginLayout).performClick();
        idle(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoginDialog && dialog.isShowing());
        return dialog;
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        idle(100);
    }

    /** The phone's account chooser answers the sign-in the app started (a null id cancels it). */
    private static void answer(Activity main, int requestCode, String id, String name) {
        // This is the next activity started for a result from the given activity. Checking its
        // request code catches an answer sent to the wrong provider.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        Intent data = new Intent();
        if (id != null) {
            data.putExtra("id", id).putExtra("token", "token-" + id).putExtra("name", name)
                    .putExtra("email", id + "@mail.test").putExtra("photo", media(id + ".png"));
        }
        // The activity's result handler runs as if the chooser had returned. The idle lets the
        // sign-in and the Firestore write finish.
        shadowOf(main).receiveResult(started.intent, id == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        idle(500);
    }


    /** Taps the first wallpaper of the grid on screen: the viewer opens. */
    private static ShadowActivity.IntentForResult openViewer(MainActivity main) {
        RecyclerView grid = main.findViewById(R.id.wallpapers_view);
        View cell = null;
        // Only laid-out children exist, and the first one that has an image view is tapped.
        for (int i = 0; cell == null && i < grid.getChildCount(); i++) cell = grid.getChildAt(i).findViewById(R.id.img);
        cell.performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The viewer is built from the started intent and kept in the static field for
        // tapViewerFavourite and closeViewer.
        viewer = Robolectric.buildActivity(WallpaperActivity.class, started.intent).setup().get();
        idle(500);
        return started;
    }

    private static void tapViewerFavourite() {
        ((Toolbar) viewer.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.favorite, 0);
        idle(500);
    }

    /**
     * This field is set by openViewer, which must run before tapViewerFavourite or closeViewer.
     */
    private static WallpaperActivity viewer;

    /** The viewer's back button; its result goes back to the list that opened it. */
    private static void closeViewer(MainActivity main, ShadowActivity.IntentForResult started) {
        // Home acts as the viewer's back button and must finish it with a result.
        shadowOf(viewer).clickMenuItem(android.R.id.home);
        idle(500);
        assertTrue(viewer.isFinishing());
        // Robolectric does not pass a finished activity's result back to the activity that started
        // it, so the test hands it over by hand.
        shadowOf(main).receiveResult(started.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        idle(500);
    }

    /** The row of the ringtone list on screen that shows this title (scrolled to). */
    private static View ringtoneRow(MainActivity main, String title) {
        RecyclerView list = main.findViewById(R.id.ringtones_view);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to each position makes the view holder at that position bound, so its
            // title can be read.
            list.scrollToPosition(i);
            idle(10);
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A null holder means the position is not laid out, and that position is skipped.
            TextView text = holder == null ? null : holder.itemView.findViewById(R.id.title);
            if (text != null && title.contentEquals(text.getText())) return holder.itemView;
        }
        // The test fails with the missing title when no row shows it.
        throw new AssertionError("no row " + title);
    }

    private static String media(String name) {
        // This builds a URL on the loopback server, which answers every such path with the PNG.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
    }

    private static View header(MainActivity main) {
        return ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0);
    }

    private static String headerName(MainActivity main) {
        return ((TextView) header(main).findViewById(R.id.login)).getText().toString();
    }

    private static DocumentSnapshot doc(String path) {
        int slash = path.indexOf('/');
        // The path is split at its first slash. For example, "users/u1/favorite-ringtones/r1"
        // gives the collection users and the document path "u1/favorite-ringtones/r1". getResult
        // is read without waiting, so the get task must already be complete.
        return FirebaseFirestore.getInstance().collection(path.substring(0, slash)).document(path.substring(slash + 1)).get().getResult();
    }
}
