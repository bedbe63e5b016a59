/*
 * Drives the drawer's Settings, Support, Rate and Share entries in Robolectric and checks what
 * each one does: theme and language switching, a support mail with form checks, store and share
 * intents, and the rating dialog shown on back. Each test opens the main screen through
 * AppTestSupport and taps a drawer item through drawer(...). It then runs the main looper with
 * idle(...) or until(...) before asserting, because the app posts its dialogs and sends its mail
 * later. The two mail tests point the app at a one-shot loopback SMTP server through system
 * properties and read back the lines it received.
 */
package com.belritix.app;

import static com.belritix.app.AppTestSupport.idle;
import static com.belritix.app.AppTestSupport.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.LocaleList;
import android.widget.*;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;

import com.belritix.app.activity.MainActivity;
import com.belritix.app.dialog.*;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.*;
import java.net.*;
import java.util.Locale;

/** The Settings dialog (theme, language), rate, support mail and share, from the drawer. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Taps a drawer item; the dialog it shows, if any. */
    private static Dialog drawer(MainActivity main, int item) {
        // Clearing the recorded dialogs makes getLatestDialog return null when the tapped item
        // shows no dialog, instead of one left over from an earlier tap.
        ShadowDialog.reset();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // The item's action and any dialog it opens run later on the looper, so the looper runs
        // before the latest dialog is read.
        idle(300);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void themeToggleRecreatesTheScreenInTheOtherTheme() throws Exception {
        ActivityController<MainActivity> ctl = AppTestSupport.startMain();
        // Dark is the starting theme while no "theme" preference is stored.
        assertEquals(R.style.DarkTheme, ctl.get().getThemeResId());
        drawer(ctl.get(), R.id.nav_settings).findViewById(R.id.theme_button).performClick();
        idle(300);
        // The toggle stores true under "theme", and the screen then reports LightTheme.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(ctl.get()).getBoolean("theme", false));
        assertEquals(R.style.LightTheme, ctl.get().getThemeResId());
    }

    /** The phone's languages, English then Spanish; the app's own choice is not among its settings. */
    private static void phoneLanguages() {
        // The qualifiers set the resources' configuration and the default LocaleList sets the
        // phone's language list, so both are set. The tests call this again before each start, so
        // every new screen sees the same list.
        RuntimeEnvironment.setQualifiers("en-rUS");
        LocaleList.setDefault(new LocaleList(Locale.US, new Locale("es")));
    }

    private static String language(MainActivity main) {
        // The first locale of the resources' configuration is the language the screen actually
        // renders in, which is not the same thing as the stored preference.
        return main.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    @Test
    public void chosenLanguageHoldsAfterRecreationAndRestart() throws Exception {
        phoneLanguages();
        MainActivity main = AppTestSupport.openMain();
        Dialog settings = drawer(main, R.id.nav_settings);
        idle(1000);   // opening neither closes the dialog nor restarts the screen
        assertTrue(settings.isShowing());
        assertFalse(main.isFinishing());
        Spinner spinner = settings.findViewById(R.id.languages);
        // English comes first because it is the phone's first language.
        assertEquals("English", spinner.getSelectedItem());
        // Position 1 is Spanish, the phone's second language.
        spinner.setSelection(1);
        idle(300);
        assertEquals("es", PreferenceManager.getDefaultSharedPreferences(main).getString("language", null));
        // Choosing a language stores its code and finishes the screen, so the restart reads the
        // new choice.
        assertTrue(main.isFinishing());

        phoneLanguages();
        // The intent the finishing screen started is built into a new activity, to show that the
        // recreated screen comes up in Spanish.
        Intent again = shadowOf(main).getNextStartedActivity();
        MainActivity spanish = Robolectric.buildActivity(MainActivity.class, again).setup().get();
        assertEquals("es", language(spanish));
        // A Spanish action-bar title shows that Spanish resources were loaded, not only that the
        // locale was set.
        assertEquals("Tonos de llamada", spanish.getSupportActionBar().getTitle());
        phoneLanguages();
        // A fresh start without the restart intent must still use Spanish, which can only come
        // from the stored preference.
        MainActivity restarted = AppTestSupport.openMain();
        assertEquals("es", language(restarted));
        Spinner shown = drawer(restarted, R.id.nav_settings).findViewById(R.id.languages);
        // The spinner preselects the stored language, not the phone's first one.
        assertEquals("Español", shown.getSelectedItem());
    }

    /** A loopback SMTP server for one mail; what it was sent. */
    private static StringBuffer smtpServer() throws Exception {
        // Port 0 lets the system pick a free port. The server accepts one connection and then
        // closes, so each call serves exactly one mail.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        // The app reads these properties for its SMTP host and port, which sends the support mail
        // here instead of to its usual server.
        System.setProperty("support.smtp.host", "127.0.0.1");
        System.setProperty("support.smtp.port", String.valueOf(server.getLocalPort()));
        // A StringBuffer is used because the server thread appends to it while the test thread
        // reads it.
        StringBuffer got = new StringBuffer();
        new Thread(() -> {
            // Try-with-resources closes both the listening socket and the accepted one when the
            // session ends or fails.
            try (server; Socket s = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                Writer out = new OutputStreamWriter(s.getOutputStream());
                // SMTP opens with a 220 greeting from the server before the client sends anything.
                out.write("220 test\r\n");
                out.flush();
                boolean data = false;
                String reply = "", l;
                // Each client line is recorded. The session ends on QUIT or when the client closes
                // the connection.
                while ((l = in.readLine()) != null && !l.equals("QUIT")) {
                    got.append(l).append('\n');
                    // Inside DATA, body lines get no reply until the lone "." that ends the body.
                    if (data && !l.equals(".")) continue;
                    reply = data ? "250 OK" : l.startsWith("EHLO") ? "250-test\r\n250-AUTH PLAIN LOGIN\r\n250 OK"
                            : l.equals("AUTH LOGIN") ? "334 VXNlcm5hbWU6" : reply.equals("334 VXNlcm5hbWU6") ? "334 UGFzc3dvcmQ6"
                            : l.startsWith("AUTH") || reply.startsWith("334") ? "235 OK" : l.equals("DATA") ? "354 go" : "250 OK";
                    // Body mode starts only on the line after DATA. The "." line resets it because
                    // "." is not "DATA".
                    data = l.equals("DATA");
                    out.write(reply + "\r\n");
                    out.flush();
                }
            } catch (IOException e) {
                // An I/O failure is written into the same buffer, so a test's contains(...) check
                // fails and prints it.
                got.append(e);
            }
        }).start();
        // The method returns at once, and the server thread fills the buffer while the app sends.
        return got;
    }

    private static void submit(Dialog d, String subject, String email, String message) {
        ((EditText) d.findViewById(R.id.et_subject)).setText(subject);
        ((EditText) d.findViewById(R.id.et_email)).setText(email);
        ((EditText) d.findViewById(R.id.et_message)).setText(message);
        d.findViewById(R.id.button_submit).performClick();
        // The short idle lets the tap's validation errors be set before they are read.
        idle(100);
    }

    private static String error(Dialog d, int field) {
        CharSequence e = ((TextView) d.findViewById(field)).getError();
        // A null return means the field shows no error. The checkbox case expects "", which means
        // an error was set on it but without text.
        return e == null ? null : e.toString();
    }

    @Test
    public void supportMailChecksTheFormAndArrivesAtTheServer() throws Exception {
        StringBuffer mail = smtpServer();
        Dialog support = drawer(AppTestSupport.openMain(), R.id.nav_support);
        assertTrue(support instanceof SupportDialog);
        String text = "The keyboard is great";
        // Each of these submits breaks one field and leaves the others valid, so each one flags a
        // single error.
        submit(support, "", "user@example.com", text);
        assertEquals("Enter a subject", error(support, R.id.et_subject));
        submit(support, "Keys", "user@example", text);
        assertEquals("Enter a valid email", error(support, R.id.et_email));
        // This message is 20 characters and is rejected, while the 21-character text passes, so
        // the minimum length lies between the two.
        submit(support, "Keys", "user@example.com", "Twenty characters...");
        assertEquals("Enter a message", error(support, R.id.et_message));
        submit(support, "Keys", "user@example.com", text);
        assertEquals("", error(support, R.id.check_terms));
        // With the terms unchecked nothing is sent, and the client has not even connected, because
        // the buffer records every line the client sends.
        assertEquals("", mail.toString());

        ((CheckBox) support.findViewById(R.id.check_terms)).setChecked(true);
        submit(support, "Keys", "user@example.com", text);
        // Sending happens off the UI thread, so the test polls until the dialog closes.
        until(() -> !support.isShowing());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertFalse(support.isShowing());
        String got = mail.toString();
        // The check covers the envelope recipient and the body layout, with subject, message and
        // sender each on their own line.
        assertTrue(got, got.contains("RCPT TO:<support@mail.example>") && got.contains("\nSubject: Keys\n")
                && got.contains("\nMessage: " + text + "\nSender: user@example.com\n"));
    }

    @Test
    public void rateShareAndTheRateDialogOnLeaving() throws Exception {
        MainActivity main = AppTestSupport.openMain();
        // This is the store page the rate entry and the rate dialog are expected to open.
        Uri store = Uri.parse("market://details?id=" + main.getPackageName());
        drawer(main, R.id.nav_rate);
        assertEquals(store, shadowOf(main).getNextStartedActivity().getData());
        drawer(main, R.id.nav_share);
        // Share starts a chooser, and the actual send intent travels inside it under EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + main.getPackageName(), share.getStringExtra(Intent.EXTRA_TEXT));

        // Back with the drawer open asks for a rating; rating opens the store, and then back leaves.
        for (int i = 0; i < 2; i++) {
            // On the first pass, back shows the RateDialog, whose rate button opens the store and
            // stores 5 under "rateDialog". The second pass runs on a newly opened screen, where
            // back shows no dialog and finishes it.
            ShadowDialog.reset();
            ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
            main.onBackPressed();
            idle(300);
            if (i == 0) {
                assertTrue(ShadowDialog.getLatestDialog() instanceof RateDialog);
                ShadowDialog.getLatestDialog().findViewById(R.id.rate).performClick();
                assertEquals(store, shadowOf(main).getNextStartedActivity().getData());
                assertEquals(5, PreferenceManager.getDefaultSharedPreferences(main).getInt("rateDialog", 0));
                main = AppTestSupport.openMain();
            }
        }
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(main.isFinishing());
    }

    /** Two English locales on the phone give one English entry, and the dialog opens. */
    @Test
    public void twoRegionalVariantsOfALanguageGiveOneEntry() throws Exception {
        RuntimeEnvironment.setQualifiers("en-rUS");
        // US and UK English are two regional variants of one language.
        LocaleList.setDefault(new LocaleList(Locale.US, Locale.UK, new Locale("es")));
        Spinner spinner = drawer(AppTestSupport.openMain(), R.id.nav_settings).findViewById(R.id.languages);
        // The two English variants collapse into one entry, giving two entries with Spanish
        // second.
        assertEquals(2, spinner.getCount());
        assertEquals("Español", spinner.getItemAtPosition(1));
    }

    /** A hyphened domain is valid; the tap is back before the mail is sent; a failed send is told and the form kept. */
    @Test
    public void supportMailOffTheUiThreadAndAFailedSendKeepsTheForm() throws Exception {
        StringBuffer mail = smtpServer();
        MainActivity main = AppTestSupport.openMain();
        Dialog support = drawer(main, R.id.nav_support);
        String text = "The keyboard is great";
        // The hyphen in the domain is accepted, since the email field shows no error.
        submit(support, "Keys", "ann@my-site.example", text);
        assertNull(error(support, R.id.et_email));
        assertEquals("", error(support, R.id.check_terms));
        ((CheckBox) support.findViewById(R.id.check_terms)).setChecked(true);
        // The test clicks directly, without submit's idle, so a dialog still showing right after
        // the tap shows that the send does not block it.
        support.findViewById(R.id.button_submit).performClick();
        assertTrue(support.isShowing());
        until(() -> !support.isShowing());
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertTrue(mail.toString().contains("\nSender: ann@my-site.example\n"));

        // Binding and then closing a socket leaves a port with nothing listening, so the next send
        // fails to connect. The first server has already used up its single connection.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("support.smtp.port", String.valueOf(closed.getLocalPort()));
        closed.close();
        Dialog again = drawer(main, R.id.nav_support);
        ((CheckBox) again.findViewById(R.id.check_terms)).setChecked(true);
        submit(again, "Keys", "ann@my-site.example", text);
        // The failure is reported only by this toast, so the test polls for it.
        until(() -> "The message could not be sent".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(again.isShowing());
        assertEquals(text, ((EditText) again.findViewById(R.id.et_message)).getText().toString());
        // The form keeps its text, and the button is enabled again so the user can retry.
        assertTrue(again.findViewById(R.id.button_submit).isEnabled());
    }
}
