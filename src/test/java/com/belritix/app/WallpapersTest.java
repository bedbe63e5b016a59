/*
 * Exercises the Wallpapers section, the wallpaper viewer and the filter editor under Robolectric
 * with native graphics, so bitmaps hold real pixels. Every image URL points at a loopback HTTP
 * server that paints a solid PNG in the colour named by its path, so a view's centre pixel tells
 * which wallpaper or category it shows. Before each test, seed hands category and wallpaper
 * documents to AppTestSupport.seed and resets storage state. The helpers open screens the way a
 * user taps through them, and waitFor polls both simulated and real time, because the server
 * answers on its own threads while anything posted to the main looper runs only when the test
 * idles it.
 */
package com.belritix.app;

import static android.app.WallpaperManager.FLAG_LOCK;
import static android.app.WallpaperManager.FLAG_SYSTEM;
import static com.belritix.app.AppTestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.belritix.app.activity.FilterActivity;
import com.belritix.app.activity.MainActivity;
import com.belritix.app.activity.WallpaperActivity;
import com.belritix.app.dialog.LoginDialog;
import com.belritix.app.dialog.SetWallpaperDialog;
import com.belritix.app.helpers.Constants;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The Wallpapers section, the wallpaper viewer, the filter editor; images come from a loopback server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h800dp")
public class WallpapersTest {

    /**
     * Each is the colour handed to wallpaper() for one of the wallpapers a to f; all six are
     * distinct, so a centre pixel names the wallpaper shown.
     */
    private static final int A = 0xC83C28, B = 0x28C83C, C = 0x3C28C8, D = 0xC8C828, E = 0x28C8C8, F = 0x783C50;
    /**
     * Made on the first url() call and kept for the whole JVM, so later tests reuse the same port;
     * it is never stopped here.
     */
    private static HttpServer server;
    /**
     * Volatile because the handler reads it on the server's threads while tests set it on the test
     * thread.
     */
    private static volatile boolean gone;

    /** The loopback server answers /RRGGBB.png with a 60x90 PNG of that colour, or 404 while the images are gone. */
    private static String url(int rgb) throws Exception {
        if (server == null) {
            // Port 0 lets the system pick a free port, and backlog 0 means the system default.
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                if (gone) {
                    // A length of -1 sends the 404 with no body, so the image load fails.
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                BufferedImage image = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
                // For the path "/C83C28.png", substring(1, 7) gives "C83C28", which parses to
                // 0xC83C28.
                int color = Integer.parseInt(exchange.getRequestURI().getPath().substring(1, 7), 16);
                // A solid fill means every pixel, the centre included, is exactly the requested
                // colour, and PNG keeps it without loss.
                for (int x = 0; x < 60; x++) for (int y = 0; y < 90; y++) image.setRGB(x, y, color);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                // The whole image is encoded before the headers go out, so the exact length can be
                // sent.
                exchange.sendResponseHeaders(200, png.size());
                png.writeTo(exchange.getResponseBody());
                exchange.close();
            });
            server.start();
        }
        // %06X zero-pads the colour, so 0x808080 gives "/808080.png" and 0 gives "/000000.png",
        // the name the recycling test strips to get the bare base URL.
        return String.format("http://127.0.0.1:%d/%06X.png", server.getAddress().getPort(), rgb);
    }

    private static String wallpaper(String id, String category, int priority, int rgb) throws Exception {
        // The id fills id and name, and %4$s reuses the image URL as the thumbnail, so grid cells
        // and the viewer show the same colour; priority decides the order in Top and in a
        // category.
        return String.format("\"wallpapers/%s\": {\"id\": \"%1$s\", \"name\": \"%1$s\", \"category\": \"%s\", \"priority\": %d, "
                + "\"url\": \"%s\", \"thumb\": \"%4$s\"}", id, category, priority, url(rgb));
    }

    private static String category(String id, String name) throws Exception {
        return String.format("\"wallpaper-categories/%s\": {\"id\": \"%1$s\", \"key\": \"%1$s\", \"name\": \"%s\", \"thumb\": \"%s\"}",
                id, name, url(0x808080));
    }

    /** Remote Config's defaults put nature, city, space first. Top: b d a c e f; City: d a c e f. */
    @Before
    public void seed() throws Exception {
        AppTestSupport.seed("{" + String.join(",", category("abstract", "Abstract"), category("animals", "Animals"),
                category("city", "City"), category("nature", "Nature"), category("space", "Space"),
                wallpaper("a", "City", 5, A), wallpaper("b", "Nature", 9, B), wallpaper("c", "City", 5, C),
                wallpaper("d", "City", 7, D), wallpaper("e", "City", 3, E), wallpaper("f", "City", 1, F)) + "}");
        // Downloads check the storage state, and viewerDownloadRefusals sets it to removed, so
        // each test starts with storage mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The server is shared across tests, so a test that made the images disappear must not
        // leave them gone for the next one.
        gone = false;
        // Each test gets new app folders, but FileProvider keeps the roots it first read in a static cache.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Each of at most 300 rounds moves simulated time by 50 ms and sleeps 20 ms of real time,
     * roughly 6 s of real waiting and 15 s of simulated; the final assert fails with "timed out"
     * if the condition still does not hold.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Searches depth first, parent before children, and includes the root itself; the cast is
     * unchecked, so the caller's T must match the views carrying that id.
     */
    private static <T extends View> List<T> views(View view, int id) {
        List<T> found = new ArrayList<>();
        if (view.getId() == id) found.add((T) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(views(((ViewGroup) view).getChildAt(i), id));
        return found;
    }

    /** The image views of a list's items, in adapter order (native ad cells have none). */
    private static List<ImageView> cells(RecyclerView list, int id) {
        // Only children the RecyclerView has attached are seen, so rows scrolled off screen are
        // missing; sorting by adapter position undoes the order in which views were recycled.
        List<View> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) items.add(list.getChildAt(i));
        items.sort((a, b) -> list.getChildAdapterPosition(a) - list.getChildAdapterPosition(b));
        List<ImageView> cells = new ArrayList<>();
        for (View item : items) cells.addAll(views(item, id));
        return cells;
    }

    /** The centre colours of the views' bitmaps; 0 where no image has come yet. */
    private static List<Integer> colors(List<ImageView> views) {
        // 0 stands for a view with no bitmap yet; none of the colours the tests compare is 0, so
        // it cannot be taken for a loaded image.
        List<Integer> colors = new ArrayList<>();
        for (ImageView view : views)
            colors.add(view.getDrawable() instanceof BitmapDrawable ? color(((BitmapDrawable) view.getDrawable()).getBitmap()) : 0);
        return colors;
    }

    private static int color(Bitmap b) {
        // The mask drops the alpha byte so results compare directly with 0xRRGGBB constants; a
        // failed decode gives a null bitmap and so 0.
        return b == null ? 0 : b.getPixel(b.getWidth() / 2, b.getHeight() / 2) & 0xFFFFFF;
    }

    private static int color(InputStream image) {
        return color(BitmapFactory.decodeStream(image));
    }

    /** A JPEG's colour, near enough. */
    private static void assertNear(int expected, int actual) {
        // Shifts 0, 8 and 16 check blue, green and red in turn; each channel may differ by up to
        // 8, allowing for the small colour shifts of lossy compression.
        for (int shift = 0; shift <= 16; shift += 8)
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= 8);
    }

    private static RecyclerView list(MainActivity main, int id) throws InterruptedException {
        // Waits until exactly one view with this id sits under the content frame, so the list
        // returned is unambiguous even while the pager or a fragment swap adds or removes copies.
        waitFor(() -> views(main.findViewById(R.id.flcontent), id).size() == 1);
        return (RecyclerView) views(main.findViewById(R.id.flcontent), id).get(0);
    }

    private static List<ImageView> loadedCells(RecyclerView grid, int count) throws InterruptedException {
        // Waits until exactly count image cells are attached and every one has a bitmap, so no
        // cell still shows nothing.
        waitFor(() -> colors(cells(grid, R.id.img)).size() == count && !colors(cells(grid, R.id.img)).contains(0));
        return cells(grid, R.id.img);
    }

    private static MainActivity openWallpapers() {
        MainActivity main = AppTestSupport.openMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_wallpapers, 0);
        idle(500);
        return main;
    }

    /** Opens the Categories tab and taps the named category; returns the titles the tab showed, in order. */
    private static List<String> openCategory(MainActivity main, String name) throws InterruptedException {
        ((TabLayout) views(main.findViewById(R.id.flcontent), R.id.tab_layout).get(0)).getTabAt(1).select();
        RecyclerView categories = list(main, R.id.categories_view);
        // Five titles means all five seeded categories are bound.
        waitFor(() -> views(categories, R.id.item_title).size() == 5);
        List<String> titles = new ArrayList<>();
        for (View title : views(categories, R.id.item_title)) titles.add(((TextView) title).getText().toString());
        // Titles and tap targets are both found in depth-first order, one each a cell, so a
        // title's index is also the index of its cell's tap target.
        views(categories, R.id.content_layout).get(titles.indexOf(name)).performClick();
        idle(500);
        return titles;
    }

    /** Taps the City grid's wallpaper cell at this index and opens the viewer it starts. */
    private static WallpaperActivity openViewer(int index) throws InterruptedException {
        MainActivity main = openWallpapers();
        openCategory(main, "City");
        // The index counts image cells, and native ad cells have none, so index 1 of the City grid
        // (d a c e f) is a.
        loadedCells(list(main, R.id.wallpapers_view), 5).get(index).performClick();
        // Robolectric records the started intent without launching anything, so the viewer is
        // built here from the intent the cell started for a result.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        WallpaperActivity viewer = Robolectric.buildActivity(WallpaperActivity.class, intent).setup().get();
        idle(500);
        return viewer;
    }

    /** Opens the viewer's action buttons, then taps the given ones in turn. */
    private static void act(Activity viewer, int... ids) {
        // The first click opens the action buttons; 600 ms of simulated time passes before each
        // further tap, so what the previous tap started has settled.
        viewer.findViewById(R.id.action).performClick();
        for (int id : ids) {
            idle(600);
            viewer.findViewById(id).performClick();
        }
    }

    /** A finger drag across the pager to the previous page. */
    private static void swipeBack(ViewPager pager) {
        long t = SystemClock.uptimeMillis();
        float w = pager.getWidth(), y = pager.getHeight() / 2f;
        // Eleven events 20 ms apart: down at 10% of the width, moves, and up at 90% (0.1 + 10 ×
        // 0.08); a drag from left to right turns the pager to the previous page, and the rising
        // event times give the pager a velocity.
        for (int i = 0; i <= 10; i++)
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : i == 10
                    ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, w * (0.1f + i * 0.08f), y, 0));
        // Lets the pager's settling scroll finish before the next action.
        idle(1000);
    }

    private static void menu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        idle(100);
    }

    /** The system's answer to the last permission request: storage, under the app's request code. */
    private static void answerPermission(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Constants.REQUEST_EXTERNAL_STORAGE_CODE, request.requestCode);
        // Granting in the shadow application makes later permission checks pass, as they would
        // after a real grant.
        if (granted) shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        // The system dialog is never shown here, so the callback is called directly; 0 and -1 are
        // PERMISSION_GRANTED and PERMISSION_DENIED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{granted ? 0 : -1});
        idle(100);
    }

    private static void assertStorageExplained(Activity activity) {
        assertNotNull("no storage dialog", ShadowAlertDialog.getLatestAlertDialog());
        // startsWith lets further text follow the string resource and still match.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith(activity.getString(R.string.storage_permission_msg)));
    }

    /** Opens the filter editor with the viewer's filter button, on wallpaper a. */
    private static FilterActivity openEditor() throws InterruptedException {
        WallpaperActivity viewer = openViewer(1);
        menu(viewer, R.id.filter);
        FilterActivity editor = Robolectric.buildActivity(FilterActivity.class, shadowOf(viewer).getNextStartedActivity()).setup().get();
        // Waits until the editor's preview has loaded the unfiltered colour of a.
        waitFor(() -> shown(editor) == A);
        return editor;
    }

    private static int shown(FilterActivity editor) {
        return colors(Arrays.asList((ImageView) editor.findViewById(R.id.wallpaper_image))).get(0);
    }

    /** Done: the editor filters the whole image and offers set / download / share. */
    private static Dialog done(FilterActivity editor) throws InterruptedException {
        // The dialog may appear only after the image is filtered, hence the wait until it is both
        // present and showing.
        menu(editor, R.id.done);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SetWallpaperDialog && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void topListCategoriesAndCategoryGrid() throws Exception {
        MainActivity main = openWallpapers();
        assertEquals("Wallpapers", main.getSupportActionBar().getTitle());
        // Top: every wallpaper, priority first, then name; the cells show the served images.
        assertEquals(Arrays.asList(B, D, A, C, E, F), colors(loadedCells(list(main, R.id.wallpapers_view), 6)));

        // Categories: Remote Config's order first, then by name; a category shows its own wallpapers in order.
        assertEquals(Arrays.asList("Nature", "City", "Space", "Abstract", "Animals"), openCategory(main, "City"));
        assertEquals("City", main.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList(D, A, C, E, F), colors(loadedCells(list(main, R.id.wallpapers_view), 5)));
    }

    @Test
    public void viewerSetsDownloadsSharesAndOpensFilter() throws Exception {
        WallpaperActivity viewer = openViewer(4);   // f, the cell after the grid's native ad
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        // The shadow keeps one bitmap for each of the system and lock flags, so each set can be
        // checked on its own.
        ShadowWallpaperManager wallpapers = shadowOf(WallpaperManager.getInstance(viewer));
        act(viewer, R.id.setLayout, R.id.home_screen_layout);
        waitFor(() -> wallpapers.getBitmap(FLAG_SYSTEM) != null);
        assertEquals(F, color(wallpapers.getBitmap(FLAG_SYSTEM)));
        // Setting only the home screen leaves the lock screen untouched.
        assertNull(wallpapers.getBitmap(FLAG_LOCK));
        assertEquals("Done", ShadowToast.getTextOfLatestToast());

        // Moves from f back to e, so the next set uses e's image.
        swipeBack(pager);
        act(viewer, R.id.setLayout, R.id.lockscreenLayout);
        waitFor(() -> wallpapers.getBitmap(FLAG_LOCK) != null);
        assertEquals(E, color(wallpapers.getBitmap(FLAG_LOCK)));
        // A lock-screen set leaves the home screen's earlier image as it was.
        assertEquals(F, color(wallpapers.getBitmap(FLAG_SYSTEM)));

        swipeBack(pager);
        act(viewer, R.id.setLayout, R.id.homeAndLock_layout);
        // Waits on the colour rather than on null, because the home bitmap is already set to f
        // from the first step.
        waitFor(() -> color(wallpapers.getBitmap(FLAG_SYSTEM)) == C);
        assertEquals(C, color(wallpapers.getBitmap(FLAG_LOCK)));

        // Download: storage is asked for first; once granted, the image goes to the gallery's Pictures folder.
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        // The shadow resolver gives its first inserted row id 1, so the app's write to that row
        // lands in this stream and can be decoded below.
        shadowOf(viewer.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), gallery);
        act(viewer, R.id.downloadLayout);
        answerPermission(viewer, true);
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Wallpaper saved"));
        assertEquals("Wallpaper saved \n Pictures/Personalization/c.jpg", ShadowToast.getTextOfLatestToast());
        ContentValues saved = shadowOf(viewer.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("c.jpg", saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("Pictures/Personalization", saved.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
        assertEquals(C, color(new ByteArrayInputStream(gallery.toByteArray())));

        // Clears the intents recorded so far, so the peek below sees only the share chooser.
        shadowOf(viewer).clearNextStartedActivities();
        act(viewer, R.id.shareLayout);
        waitFor(() -> shadowOf(viewer).peekNextStartedActivityForResult() != null);
        // The chooser wraps the send intent in EXTRA_INTENT; the image itself travels as a content
        // URI in EXTRA_STREAM.
        Intent send = shadowOf(viewer).getNextStartedActivityForResult().intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // assertNear lets each channel differ by up to 8 rather than demanding the exact colour.
        assertNear(C, color(viewer.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))));

        menu(viewer, R.id.filter);
        Intent filter = shadowOf(viewer).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
        // The pager sits on c after the two swipes back, so the filter screen gets c's URL and id.
        assertEquals(url(C), filter.getStringExtra("wallpaperUrl"));
        assertEquals("c", filter.getStringExtra("wallpaperId"));
    }

    @Test
    public void viewerDownloadRefusals() throws Exception {
        // Index 0 of the City grid is d.
        WallpaperActivity viewer = openViewer(0);
        act(viewer, R.id.downloadLayout);
        answerPermission(viewer, false);
        assertStorageExplained(viewer);
        // Permission is granted this time, but unmounted storage must still stop the download with
        // the SD card error and no gallery insert.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        act(viewer, R.id.downloadLayout);
        answerPermission(viewer, true);
        assertEquals(viewer.getString(R.string.sdcard_error), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(viewer.getContentResolver()).getInsertStatements().isEmpty());

        // An image that can't be fetched is not reported saved.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The server now answers 404, so the image fetch fails.
        gone = true;
        // Forgets earlier dialogs so the wait below sees only the one this download shows.
        ShadowDialog.reset();
        act(viewer, R.id.downloadLayout);
        // Waits until the download's dialog has been shown and closed again, then checks that the
        // failure gave the error toast and wrote nothing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(viewer.getString(R.string.sdcard_error), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(viewer.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void favouriteAsksSignInThenToggles() throws Exception {
        WallpaperActivity viewer = openViewer(0);
        menu(viewer, R.id.favorite);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        // The login button starts a sign-in activity for a result under request code 9001; the
        // test answers it with an id, a token and a name.
        ShadowDialog.getLatestDialog().findViewById(R.id.google_login_btn).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(viewer).getNextStartedActivityForResult();
        assertEquals(9001, chooser.requestCode);
        shadowOf(viewer).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "g1").putExtra("token", "t1").putExtra("name", "Ann"));
        // The signed-in user is set once the result is handled, which may happen later, hence the
        // wait.
        waitFor(() -> Constants.user != null);
        // The viewer shows d, so its favourite is stored as document "d" under the user's
        // favourite-wallpapers.
        DocumentReference favourite = FirebaseFirestore.getInstance().collection("users").document(Constants.user.getId()).collection("favorite-wallpapers").document("d");
        // The first tap adds the favourite and the second removes it.
        menu(viewer, R.id.favorite);
        assertTrue(favourite.get().getResult().exists());
        menu(viewer, R.id.favorite);
        assertFalse(favourite.get().getResult().exists());
    }

    @Test
    @Config(qualifiers = "w720dp-h800dp")
    public void filterEditorPreviewsSetsAndShares() throws Exception {
        FilterActivity editor = openEditor();
        RecyclerView strip = editor.findViewById(R.id.thumbnails);
        waitFor(() -> cells(strip, R.id.thumbnail).size() == 7);
        List<Integer> thumbs = colors(cells(strip, R.id.thumbnail));
        // The first is the image itself, each other its own filter; the last takes the colour out.
        assertEquals(A, (int) thumbs.get(0));
        // Seven distinct colours show that each filter changes a's colour in its own way.
        assertEquals(7, new HashSet<>(thumbs).size());
        int grey = thumbs.get(6);
        // Equal red, green and blue make the last thumbnail grey.
        assertTrue(Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        // Picking one shows the whole image through that filter.
        cells(strip, R.id.thumbnail).get(6).performClick();
        waitFor(() -> shown(editor) == grey);

        Dialog choices = done(editor);
        // On done the filtered image is written as a JPEG in the app's pictures folder, hence the
        // near comparison.
        assertNear(grey, color(new FileInputStream(new File(editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "filter/saved_image.jpg"))));
        choices.findViewById(R.id.set).performClick();
        // Choosing set opens a second dialog, whose home-and-lock option sets both bitmaps.
        ShadowDialog.getLatestDialog().findViewById(R.id.homeAndLockscreenIconFilter).performClick();
        ShadowWallpaperManager wallpapers = shadowOf(WallpaperManager.getInstance(editor));
        waitFor(() -> wallpapers.getBitmap(FLAG_LOCK) != null);
        assertNear(grey, color(wallpapers.getBitmap(FLAG_LOCK)));
        assertNear(grey, color(wallpapers.getBitmap(FLAG_SYSTEM)));

        // Done is pressed again, because the earlier choice closed the dialog, and the share
        // intent carries the filtered JPEG's URI.
        done(editor).findViewById(R.id.share).performClick();
        Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNear(grey, color(editor.getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))));
    }

    /** The storage grant for "Download" comes back under request code 102, and then the image is saved. */
    @Test
    public void filterDownloadSavesOnceStorageIsGranted() throws Exception {
        FilterActivity editor = openEditor();
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures/Personalization");
        assertFalse(pictures.getParentFile().exists());   // the fresh storage has no Pictures folder yet
        done(editor).findViewById(R.id.download).performClick();
        // A refusal must show the storage explanation and create no folder.
        answerPermission(editor, false);
        assertStorageExplained(editor);
        assertFalse(pictures.exists());

        done(editor).findViewById(R.id.download).performClick();
        answerPermission(editor, true);
        // Once granted, one file is saved, holding a's own colour because no filter was picked.
        assertEquals(1, pictures.list().length);
        assertNear(A, color(new FileInputStream(pictures.listFiles()[0])));
        assertFalse(editor.isFinishing());

        // With storage granted already, the image is saved at once and the editor closes.
        done(editor).findViewById(R.id.download).performClick();
        assertEquals(2, pictures.list().length);
        assertEquals("Wallpaper saved", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    /** An image that can't be written is neither offered nor reported saved. */
    @Test
    public void filterWriteFailuresAreNotTakenForSuccess() throws Exception {
        FilterActivity editor = openEditor();
        File saved = new File(editor.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "filter/saved_image.jpg");
        // A directory at the output path makes writing the file fail.
        assertTrue(saved.mkdirs());
        menu(editor, R.id.done);
        // The failed write must give the SD card error rather than offer the set, download and
        // share choices.
        waitFor(() -> editor.getString(R.string.sdcard_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof SetWallpaperDialog);

        assertTrue(saved.delete());
        File pictures = new File(Environment.getExternalStorageDirectory(), "Pictures/Personalization");
        // A plain file at the folder's path means the folder cannot be made, so the download
        // cannot be written; permission is granted first, so no request comes in between.
        assertTrue(pictures.getParentFile().mkdirs() && pictures.createNewFile());
        shadowOf(editor.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        done(editor).findViewById(R.id.download).performClick();
        assertNotEquals("Wallpaper saved", ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
    }

    /** A first ad slot at the cycle's length wraps into the cycle, as a larger one does. */
    @Test
    public void adSlotsWhenTheStartEqualsTheCycle() {
        // The expected sequence puts ad slots, numbered -1 to -3, at positions 0, 3 and 6, with
        // the five content items 1 to 5 in the gaps.
        assertEquals(Arrays.asList(-1, 1, 2, -2, 3, 4, -3, 5), com.belritix.app.helpers.NativeList.buildCyclicSequence(5, 3, 3));
    }

    // Category cells recycled while their earlier thumbnails still load show their own thumbnails.
    @Test
    public void recycledCategoryCellsShowTheirOwnThumbnails() throws Exception {
        String fast = url(0).replace("000000.png", "");
        // Thumbnails of categories 7 to 14 are fetched through this second server, built by
        // AppTestSupport.slowServer from the fast base and 200.
        HttpServer slow = AppTestSupport.slowServer(fast, 200);
        List<String> docs = new ArrayList<>();
        for (int i = 1; i <= 14; i++) {
            // i × 16 as two hex digits: i = 1 gives "100000" and i = 14 gives "E00000"; the name
            // is this string, so ownThumbnails can parse the title back into the colour the cell
            // should show.
            String rgb = String.format("%02X0000", i * 16);
            docs.add(String.format("\"wallpaper-categories/k%d\": {\"id\": \"k%1$d\", \"key\": \"k%1$d\", \"name\": \"%s\", \"thumb\": \"%s%2$s.png\"}",
                    i, rgb, i < 7 ? fast : "http://127.0.0.1:" + slow.getAddress().getPort() + "/"));
        }
        AppTestSupport.seed("{" + String.join(",", docs) + "}");
        MainActivity main = openWallpapers();
        ((TabLayout) views(main.findViewById(R.id.flcontent), R.id.tab_layout).get(0)).getTabAt(1).select();
        RecyclerView grid = list(main, R.id.categories_view);
        // More than four cells must show their own colour, and none a wrong one, before the
        // scrolling starts.
        waitFor(() -> ownThumbnails(grid) > 4);
        // The user scrolls down to the slowly loading thumbnails and straight back up.
        for (int dy : new int[]{100, -100})
            for (int i = 0; i < 20; i++) {
                // Twenty steps of 100 px down, then twenty back up, recycle cells while their slow
                // thumbnails are still being fetched.
                grid.scrollBy(0, dy);
                idle(10);
            }
        // About 2.5 s of both real and simulated time lets late answers arrive and be delivered to
        // whichever cells now hold those views.
        for (int i = 0; i < 50; i++) {
            idle(50);
            Thread.sleep(50);
        }
        slow.stop(0);
        assertTrue(ownThumbnails(grid) > 4);
    }

    /** How many cells show the colour their title names; -1 if a cell shows another. */
    private static int ownThumbnails(RecyclerView grid) {
        int own = 0;
        for (int i = 0; i < grid.getChildCount(); i++) {
            List<TextView> title = views(grid.getChildAt(i), R.id.item_title);
            // Cells with no title text, such as ad cells or unbound ones, are skipped.
            if (title.isEmpty() || title.get(0).length() == 0) continue;
            int shown = colors(views(grid.getChildAt(i), R.id.item_img)).get(0);
            // A cell whose image has not come yet is neither counted nor failed.
            if (shown == 0) continue;
            // One cell showing another category's colour returns -1, so the caller's "> 4" check
            // fails.
            if (shown != Integer.parseInt(title.get(0).getText().toString(), 16)) return -1;
            own++;
        }
        return own;
    }
}
