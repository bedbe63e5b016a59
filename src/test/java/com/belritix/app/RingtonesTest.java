/*
 * Robolectric tests that open MainActivity's Ringtones section over a seeded document store and a
 * local HTTP server, then check list order, preview playback, stopping a preview, and setting
 * sounds as defaults or for a contact, including failed downloads and writes. Before each test,
 * serve() starts the server and registers capture streams for the first three MediaStore audio
 * rows. Each test fills `served` before calling openRingtones(), because the seeded ringtone
 * entries point their URLs at the server's port. The server records each requested path in
 * `requested`, and the app's writes to MediaStore rows land in `written`, which the assertions
 * read.
 */
package com.belritix.app;

import static com.belritix.app.AppTestSupport.idle;
import static com.belritix.app.AppTestSupport.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.belritix.app.activity.MainActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/** The Ringtones section's lists, the preview player, and setting a ringtone. */
@RunWith(RobolectricTestRunner.class)
public class RingtonesTest {

    /**
     * The top tab shows these bundled tones first, in this order, ahead of any served ringtone.
     */
    private static final String[] BUNDLED = {"Aurora", "Bells", "Breeze", "Chime", "Dawn", "Echo", "Glow", "Harmony", "Pulse", "Ripple"};

    /**
     * Maps MediaStore audio rows 1 to 3 to the stream that captures what the app writes there;
     * assertSet reads row n for the n-th sound stored.
     */
    private final Map<Uri, ByteArrayOutputStream> written = new HashMap<>();
    /**
     * Maps a request path to the body the server returns; a path with no entry gets a 404.
     */
    private final Map<String, byte[]> served = new HashMap<>();
    /**
     * Synchronized because the server thread appends while the test thread reads.
     */
    private final List<String> requested = Collections.synchronizedList(new ArrayList<>());
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port; ringtone() reads the real one back from
        // getAddress().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path is recorded before the lookup, so requests answered with 404 are also
            // listed.
            requested.add(exchange.getRequestURI().getPath());
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // A length of -1 sends no body, and a positive length sends exactly that many bytes.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The phone's storage is mounted; its MediaStore keeps what is written to the sounds put in it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Rows 1 to 3 cover every test here, since none sets more than three sounds.
        Uri media = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        for (int n = 1; n <= 3; n++) {
            Uri uri = Uri.withAppendedPath(media, "" + n);
            written.put(uri, new ByteArrayOutputStream());
            // When the app opens an output stream on this row, it writes into the captured buffer.
            shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(uri, written.get(uri));
        }
    }

    @After
    public void stopServing() {
        // A delay of 0 stops the server at once and frees the port for the next test.
        server.stop(0);
    }

    @Test
    public void topTabListsTheBundledRingtonesThenTheQueryAndACategoryItsOwn() throws Exception {
        // Four served ringtones with priorities 5, 9, 7 and 1, three of them in Pop, plus three
        // category documents.
        MainActivity main = openRingtones(ringtone("r1", "Morning", "Pop", 5) + ringtone("r2", "Night", "Pop", 9)
                + ringtone("r3", "Anthem", "Classic", 7) + ringtone("r4", "Lullaby", "Pop", 1)
                + "\"ringtone-categories/pop\": {\"id\": \"pop\", \"key\": \"pop\", \"name\": \"Pop\"},"
                + "\"ringtone-categories/classic\": {\"id\": \"classic\", \"key\": \"classic\", \"name\": \"Classic\"},"
                + "\"ringtone-categories/nature\": {\"id\": \"nature\", \"key\": \"nature\", \"name\": \"Nature\"}");
        // Expected top tab: the bundled tones, then the served ones by falling priority, Night
        // (9), Anthem (7), Morning (5), Lullaby (1).
        List<String> top = new ArrayList<>(Arrays.asList(BUNDLED));
        top.addAll(Arrays.asList("Night", "Anthem", "Morning", "Lullaby"));
        assertEquals(top, texts(list(main, R.id.ringtones_view), R.id.title));

        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(1).select();
        idle(1000);
        RecyclerView categories = list(main, R.id.categories_view);
        assertEquals(Arrays.asList("Pop", "Classic", "Nature"), texts(categories, R.id.item_title));   // content_order's three
        categories.findViewHolderForAdapterPosition(position(categories, R.id.item_title, "Pop")).itemView
                .findViewById(R.id.content_layout).performClick();
        idle(1000);
        assertEquals("Pop", main.getSupportActionBar().getTitle().toString());
        // Inside the Pop category only its three ringtones appear, without the bundled tones and
        // in the reverse of their top-tab order.
        assertEquals(Arrays.asList("Lullaby", "Morning", "Night"), texts(list(main, R.id.ringtones_view), R.id.title));
    }

    @Test
    public void bundledAndServedPreviewsPlayForTheirSoundsLengthThenEnd() throws Exception {
        // A 2500 ms WAV whose length the preview timing is checked against.
        served.put("/wave.wav", wav(2500));
        MainActivity main = openRingtones(ringtone("r1", "Wave", "Pop", 5));
        RecyclerView rv = list(main, R.id.ringtones_view);
        // Bytes times 8 gives bits, and at 32 kbit/s, 32 bits play per millisecond; for example,
        // 40000 bytes gives 320000 / 32 = 10000 ms.
        long bundledMs = asset(main, "Aurora").length * 8L / 32; // the bundled tones are 32 kbit/s MP3s
        for (Object[] preview : new Object[][] {{"Aurora", bundledMs}, {"Wave", 2500L}}) {
            int at = play(rv, (String) preview[0]);
            // The preview must still play 150 ms before the sound's end and must have stopped 150
            // ms after it.
            idle((Long) preview[1] - 150);
            assertTrue(preview[0] + " still plays", playing(rv, at));
            idle(300);
            assertFalse(preview[0] + " ended", playing(rv, at));
        }
        assertTrue(requested.contains("/wave.wav"));
    }

    @Test
    public void aPreviewStopsOnASecondTapOnLeavingTheTabAndOnOpeningTheDrawer() throws Exception {
        // No served ringtones, so only the bundled tones are listed.
        MainActivity main = openRingtones("");
        RecyclerView rv = list(main, R.id.ringtones_view);
        int at = play(rv, "Bells");
        // A second tap on the row that is playing stops it.
        tapRow(rv, at);
        idle(50);
        assertFalse("second tap", playing(rv, at));

        TabLayout tabs = main.findViewById(R.id.tab_layout);
        play(rv, "Bells");
        tabs.getTabAt(1).select();
        idle(100);
        assertFalse("left the tab", playing(rv, at));

        // The test waits after returning to the top tab so the list is shown again before Bells is
        // played; Bells keeps the same position `at`.
        tabs.getTabAt(0).select();
        idle(500);
        play(rv, "Bells");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        idle(1000);
        assertFalse("opened the drawer", playing(rv, at));
    }

    @Test
    public void setsABundledAndADownloadedRingtoneAsTheDefaults() throws Exception {
        served.put("/wave.wav", wav(800));
        MainActivity main = openRingtones(ringtone("r1", "Wave", "Pop", 5));
        RecyclerView rv = list(main, R.id.ringtones_view);

        // The first set asks for storage; once it is granted, the ringtone is set.
        chooseSet(rv, "Aurora", R.id.ringtone);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The test grants the permission and then hands the activity the answer itself, with
        // request code 102.
        main.onRequestPermissionsResult(102, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {PackageManager.PERMISSION_GRANTED});
        // Row 1, because this is the first sound stored in the MediaStore.
        assertSet(main, 1, RingtoneManager.TYPE_RINGTONE, "'Aurora' set as ringtone", asset(main, "Aurora"));

        chooseSet(rv, "Bells", R.id.alarm);
        assertSet(main, 2, RingtoneManager.TYPE_ALARM, "'Bells' set as alarm", asset(main, "Bells"));

        chooseSet(rv, "Wave", R.id.notification);
        // The downloaded WAV must be stored byte for byte as it was served.
        assertSet(main, 3, RingtoneManager.TYPE_NOTIFICATION, "'Wave' set as notification sound", wav(800));
        assertTrue(requested.contains("/wave.wav"));
    }

    /** The n-th sound put in the MediaStore holds these bytes and is the default of that type; the user is told. */
    private void assertSet(MainActivity main, int n, int type, String toast, byte[] sound) throws Exception {
        // Waits for the toast, which shows up only once the sound has been stored and set.
        until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), "" + n);
        // The default of this type must point at exactly the n-th row, and that row must hold
        // exactly `sound`.
        assertEquals(uri, RingtoneManager.getActualDefaultRingtoneUri(main, type));
        assertArrayEquals(sound, written.get(uri).toByteArray());
    }

    @Test
    public void setsARingtoneForThePickedContact() throws Exception {
        MainActivity main = openRingtones("");
        // Both permissions are granted up front, so setting goes straight to the contact picker.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS);
        chooseSet(list(main, R.id.ringtones_view), "Chime", R.id.contact);

        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        // Answers the picker with contact 7, as if the user had chosen it.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        idle(100);
        ShadowContentResolver.UpdateStatement update = shadowOf(main.getContentResolver()).getUpdateStatements().get(0);
        assertEquals(contact, update.getUri());
        // The contact's custom ringtone is a URI whose path names a file on disk, so the bytes are
        // read from that file rather than from a MediaStore row.
        File sound = new File(Uri.parse(update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE)).getPath());
        assertArrayEquals(asset(main, "Chime"), Files.readAllBytes(sound.toPath()));
        assertEquals("'Chime' set as ringtone", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void afterAFavouriteIsRemovedATapPlaysTheTappedRow() throws Exception {
        StringBuilder data = new StringBuilder();
        for (String name : new String[] {"Ash", "Birch", "Cedar"}) {
            // Each favourite is served as a 3000 ms WAV named after it in lower case, e.g. Ash at
            // /ash.wav.
            served.put("/" + name.toLowerCase() + ".wav", wav(3000));
            // Favourites are stored under the signed-in user's own path, so the id u1 given at
            // sign-in has to match.
            data.append(ringtone("users/u1/favorite-ringtones/" + name, name, name, "Pop", 1));
        }
        MainActivity main = openRingtones(data.toString());
        // Sign in with Google: the account chooser answers with the account.
        ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.loginLayout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.google_login_btn).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "u1").putExtra("token", "t1").putExtra("name", "Ann"));
        // Waits for the sign-in answer to be handled before opening Favourites.
        idle(3000);
        shadowOf(main).clickMenuItem(R.id.favorites);
        idle(1000);
        RecyclerView rv = list(main, R.id.ringtones_view);
        List<String> shown = texts(rv, R.id.title);
        // Sorted before comparing, since only the set of favourites is fixed here and not their
        // order.
        assertEquals(Arrays.asList("Ash", "Birch", "Cedar"), shown.stream().sorted().collect(Collectors.toList()));

        // Removing the first row's favourite should drop that row and leave the other two in their
        // order.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.favorite).performClick();
        idle(1000);
        assertEquals(shown.subList(1, 3), texts(rv, R.id.title));
        // After the removal the last favourite sits at position 1; its own file must be the latest
        // request, and the row before it must not play.
        int at = play(rv, shown.get(2));
        assertEquals("/" + shown.get(2).toLowerCase() + ".wav", requested.get(requested.size() - 1));
        assertFalse(playing(rv, at - 1));
    }

    private MainActivity openRingtones(String documents) throws Exception {
        // Every ringtone() entry ends with a comma, so the last one is stripped before the braces
        // close the object; an empty string seeds "{}".
        AppTestSupport.seed("{" + documents.replaceAll(",$", "") + "}");
        MainActivity main = AppTestSupport.openMain();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_ringtones, 0);
        idle(1000);
        return main;
    }

    /**
     * Served ringtones live under the ringtones/ path, keyed by their id.
     */
    private String ringtone(String id, String name, String category, int priority) {
        return ringtone("ringtones/" + id, id, name, category, priority);
    }

    private String ringtone(String path, String id, String name, String category, int priority) {
        // The URL uses the name in lower case, so "Wave" is fetched from /wave.wav, which is the
        // key the tests put in `served`.
        return String.format("\"%s\": {\"id\": \"%s\", \"name\": \"%s\", \"category\": \"%s\", \"priority\": %d, \"url\": "
                + "\"http://127.0.0.1:%d/%s.wav\"},", path, id, name, category, priority, server.getAddress().getPort(), name.toLowerCase());
    }

    /** A silent 8 kHz 8-bit mono WAV of that length. */
    private static byte[] wav(int ms) {
        // At 8000 one-byte samples a second, each millisecond takes 8 bytes; 2500 ms gives 20000
        // data bytes.
        int size = 8 * ms;
        // 44 bytes of RIFF/WAVE header come before the samples.
        ByteBuffer b = ByteBuffer.allocate(44 + size).order(ByteOrder.LITTLE_ENDIAN);
        // RIFF size is the file length minus 8 (36 + data), then a 16-byte fmt chunk: PCM (1),
        // mono (1), 8000 Hz, 8000 bytes/s, block align 1, 8 bits.
        b.put("RIFF".getBytes()).putInt(36 + size).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(size);
        return b.array();
    }

    private static byte[] asset(MainActivity main, String name) throws Exception {
        // Reads the bundled MP3 straight from the app's assets, for comparison with what was
        // stored.
        try (InputStream in = main.getAssets().open("ringtones/" + name + ".mp3")) {
            return in.readAllBytes();
        }
    }

    private static RecyclerView list(MainActivity main, int id) {
        RecyclerView rv = main.findViewById(id);
        // Fails early if the expected list isn't on screen.
        assertTrue(rv.isShown());
        return rv;
    }

    /** The text of each row, null for ads, scrolling through the list. */
    private static List<String> rows(RecyclerView rv, int textId) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            // Rows off screen have no view holder, so each position is scrolled to and laid out
            // before it is read.
            rv.scrollToPosition(i);
            idle(20);
            TextView text = rv.findViewHolderForAdapterPosition(i).itemView.findViewById(textId);
            // Rows without that text view, such as ads, become null so that indexes keep matching
            // adapter positions.
            rows.add(text == null ? null : text.getText().toString());
        }
        return rows;
    }

    private static List<String> texts(RecyclerView rv, int textId) {
        List<String> texts = rows(rv, textId);
        texts.removeIf(Objects::isNull);
        return texts;
    }

    private static int position(RecyclerView rv, int textId, String text) {
        // Searches the list with its nulls kept, so the index is an adapter position; the row is
        // then scrolled into view for the caller.
        int at = rows(rv, textId).indexOf(text);
        rv.scrollToPosition(at);
        idle(20);
        return at;
    }

    private static void tapRow(RecyclerView rv, int at) {
        rv.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.content_layout).performClick();
    }

    /** Taps the row and waits for the player to be ready: the strip's first frame ends the row's spinner. */
    private static int play(RecyclerView rv, String title) throws InterruptedException {
        // Frames wait for the clock, as on a phone, so the strip's animation doesn't run the clock ahead of the sound.
        ShadowChoreographer.setPaused(true);
        int at = position(rv, R.id.title, title);
        tapRow(rv, at);
        // The spinner is indeterminate while the sound loads; once the strip's first frame clears
        // that, the player is ready.
        until(() -> !((ProgressBar) rv.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.progress)).isIndeterminate());
        assertTrue(title + " plays", playing(rv, at));
        return at;
    }

    private static boolean playing(RecyclerView rv, int at) {
        ImageView play = rv.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.play);
        // The play button shows the stop drawable only while the row's preview is playing.
        return shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.stop;
    }

    private static void chooseSet(RecyclerView rv, String title, int option) {
        rv.findViewHolderForAdapterPosition(position(rv, R.id.title, title)).itemView.findViewById(R.id.set).performClick();
        idle(100);
        // Picks the option (ringtone, alarm, notification or contact) in the dialog that the set
        // button opens.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        idle(100);
    }

    /** A download cut midway is not kept as the ringtone; asking again downloads it whole. */
    @Test
    public void aDownloadCutMidwayIsFetchedWholeTheNextTime() throws Exception {
        // An array so the handler can read a flag the test flips later.
        boolean[] cut = {true};
        // The more specific /cut.wav context takes this path from the "/" handler, so these
        // requests are not recorded in `requested`.
        server.createContext("/cut.wav", exchange -> {
            // Length 0 sends a chunked body, so the client learns of the cut only when the stream
            // breaks.
            exchange.sendResponseHeaders(200, 0);
            // The first answer is only 3000 of the 6444 bytes of an 800 ms WAV.
            exchange.getResponseBody().write(cut[0] ? Arrays.copyOf(wav(800), 3000) : wav(800));
            exchange.getResponseBody().flush();
            // Throwing before close() breaks the exchange, so the chunked body never ends
            // properly.
            if (cut[0]) throw new java.io.IOException("cut");
            exchange.close();
        });
        MainActivity main = openRingtones(ringtone("r1", "Cut", "Pop", 5));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView rv = list(main, R.id.ringtones_view);
        chooseSet(rv, "Cut", R.id.ringtone);
        until(() -> "Could not set the ringtone".equals(ShadowToast.getTextOfLatestToast()));
        cut[0] = false;
        chooseSet(rv, "Cut", R.id.ringtone);
        // The later whole download must end up in row 1 with all its bytes.
        assertSet(main, 1, RingtoneManager.TYPE_RINGTONE, "'Cut' set as ringtone", wav(800));
    }

    // A ringtone that cannot be stored or downloaded is not set; the user is told.
    @Test
    public void aRingtoneThatCannotBeStoredOrDownloadedIsNotSet() throws Exception {
        served.put("/wave.wav", wav(800));
        // Gone has no entry in `served`, so its download is answered with 404.
        MainActivity main = openRingtones(ringtone("r1", "Wave", "Pop", 5) + ringtone("r2", "Gone", "Pop", 4));
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.WRITE_CONTACTS);
        // The phone's storage is full: the sound cannot be written into its MediaStore row.
        shadowOf(main.getContentResolver()).registerOutputStream(Uri.withAppendedPath(MediaStore.Audio.Media.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY), "1"), new java.io.OutputStream() {
            // Every write to row 1 fails, as it would on a full disk.
            public void write(int b) throws java.io.IOException {
                throw new java.io.IOException("No space left on device");
            }
        });
        RecyclerView rv = list(main, R.id.ringtones_view);
        chooseSet(rv, "Wave", R.id.ringtone);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not set the ringtone", ShadowToast.getTextOfLatestToast());
        // The failed store must leave no default ringtone set.
        org.junit.Assert.assertNull(RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
        // Gone is not served: its download fails, so no contact is asked for.
        ShadowToast.reset();
        while (shadowOf(main).getNextStartedActivityForResult() != null) ;
        chooseSet(rv, "Gone", R.id.contact);
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not set the ringtone", ShadowToast.getTextOfLatestToast());
        // The contact picker is never started, because the download failed first.
        org.junit.Assert.assertNull(shadowOf(main).getNextStartedActivityForResult());
    }
}
