/*
 * Checks the custom keyboard from three sides. The first is MainActivity's Keyboards section,
 * whose enable, choose and style rows come from seeded "category-keyboard" documents. The second
 * is KeyboardActivity's styling, saved to the "prefs_keyboard" preferences. The third is
 * CustomSoftKeyboard typing into EditText fields: the input method is built as a Robolectric
 * service and bound to a field's input connection with startInput, as the system does on focus,
 * and keys go through onPress, onKey and onRelease. The Sounds shadow collects every
 * playSoundEffect call so that key sounds can be compared in order.
 */
package com.belritix.app;

import static com.belritix.app.AppTestSupport.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.Keyboard;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.*;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.belritix.app.activity.KeyboardActivity;
import com.belritix.app.activity.MainActivity;
import com.belritix.app.keyboard.CustomKeyboardView;
import com.belritix.app.keyboard.CustomSoftKeyboard;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The Keyboards section, the styling screen, and the keyboard typing into a field. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = KeyboardTest.Sounds.class)
public class KeyboardTest {

    /** Records the key sounds played. */
    @Implements(AudioManager.class)
    public static class Sounds extends ShadowAudioManager {
        /**
         * The list is static and shared by all tests, so a test that reads it clears it first.
         */
        static final List<Integer> played = new ArrayList<>();

        @Implementation
        protected void playSoundEffect(int effect) {
            played.add(effect);
        }
    }

    /**
     * The entry keyed enable_keyboard has no name; the section titles it "Enable keyboard" or
     * "Keyboard enabled" depending on whether the keyboard is enabled.
     */
    private static final String FIRST = "\"category-keyboard/k1\": {\"key\": \"enable_keyboard\"}";

    /** The app opened as a user does, then the drawer's Keyboards. */
    private static ActivityController<MainActivity> openKeyboards(String entries) throws Exception {
        AppTestSupport.seed("{" + entries + "}");
        ActivityController<MainActivity> ctl = AppTestSupport.startMain();
        // These are the same steps as AppTestSupport.openMain, except that no ad dialog is
        // dismissed; the drawer item is then triggered directly on the menu.
        ctl.get().findViewById(R.id.start).performClick();
        idle(100);
        ((NavigationView) ctl.get().findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_keyboards, 0);
        idle(500);
        return ctl;
    }

    private static View row(Activity a, int i) {
        // getChildAt indexes the RecyclerView's laid-out children, so i counts rows as shown on
        // screen, not adapter positions.
        return ((RecyclerView) a.findViewById(R.id.categories_view)).getChildAt(i);
    }

    private static String title(Activity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.item_title)).getText().toString();
    }

    private static String tap(View v) {
        ShadowToast.reset();
        v.performClick();
        idle(100);
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Each colour list is a RecyclerView; clicking an item's "layout" view selects that swatch.
     */
    private static void swatch(Activity a, int list, int i) {
        ((RecyclerView) a.findViewById(list)).getChildAt(i).findViewById(R.id.layout).performClick();
    }

    @Test
    public void keyboardsSectionEnablesPicksAndStylesTheKeyboard() throws Exception {
        ActivityController<MainActivity> ctl = openKeyboards(FIRST + ",\"category-keyboard/k2\": {\"key\": \"pick\", \"name\": \"Pick\"},"
                + "\"category-keyboard/k3\": {\"key\": \"style\", \"name\": \"Style it\"}");
        MainActivity main = ctl.get();
        assertEquals("Keyboards", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals("Enable keyboard", title(main, 0));
        assertEquals("Style it", title(main, 2));

        // Not enabled: the first entry opens the phone's input method settings, where the user enables it.
        assertEquals("Enable the keyboard", tap(row(main, 0).findViewById(R.id.content_layout)));
        // The settings screen was started for a result. receiveResult answers it only after the
        // shadow InputMethodManager lists this app's keyboard as enabled.
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.getAction());
        // Names this package and CustomSoftKeyboard, the way the system lists the app's keyboard
        // once the user has enabled it.
        InputMethodInfo ours = new InputMethodInfo(main.getPackageName(), CustomSoftKeyboard.class.getName(), "K", null);
        shadowOf((InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(Collections.singletonList(ours));
        ShadowToast.reset();
        shadowOf(main).receiveResult(settings, Activity.RESULT_OK, null);
        // Returning with the keyboard enabled leads straight to asking the user to choose it.
        assertEquals("Choose the keyboard", ShadowToast.getTextOfLatestToast());
        // Pause and resume make the section rebuild its rows, so row 0 takes its enabled title.
        ctl.pause().resume();
        idle(100);
        assertEquals("Keyboard enabled", title(main, 0));

        // The second entry asks to pick it until it is the phone's keyboard.
        assertEquals("Choose the keyboard", tap(row(main, 1).findViewById(R.id.content_layout)));
        // Once this keyboard is the default input method, the second row has nothing left to ask
        // and shows no toast.
        Settings.Secure.putString(main.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ours.getId());
        assertNull(tap(row(main, 1).findViewById(R.id.content_layout)));

        // The third opens the styling screen; the style is saved on leaving it and the keyboard shows it.
        tap(row(main, 2).findViewById(R.id.content_layout));
        Intent styling = shadowOf(main).getNextStartedActivity();
        assertEquals(KeyboardActivity.class.getName(), styling.getComponent().getClassName());
        ActivityController<KeyboardActivity> kc = Robolectric.buildActivity(KeyboardActivity.class, styling).setup();
        KeyboardActivity ka = kc.get();
        idle(100);
        // These are the colour values behind swatches 2 and 1 clicked below. They are read from
        // the resources so the keyboard view can be compared against them.
        int bg = ka.getResources().getIntArray(R.array.bg_colors)[2];
        int text = ka.getResources().getIntArray(R.array.text_colors)[1];
        swatch(ka, R.id.bgColors, 2);
        swatch(ka, R.id.keyColors, 2);
        swatch(ka, R.id.textColors, 1);
        // size3 and font2 are expected to appear on the keyboard view as text size 70 and font
        // index 1.
        ka.findViewById(R.id.size3).performClick();
        ka.findViewById(R.id.font2).performClick();
        ((SeekBar) ka.findViewById(R.id.keyAlphaSlide)).setProgress(55);
        // The choices are written when the styling screen pauses, so the preferences are read only
        // after this.
        kc.pause();
        SharedPreferences saved = ka.getSharedPreferences("prefs_keyboard", 0);
        assertEquals(R.drawable.key_black, saved.getInt("key_button", 0));
        // Slider progress 55 is stored as 200 under key_alpha, so the stored value is not the raw
        // progress.
        assertEquals(200, saved.getInt("key_alpha", 0));
        // A fresh input method, built after the save, draws with the stored style, which the
        // view's getters report.
        CustomKeyboardView keys = startKeyboard(new EditText(main), EditorInfo.IME_ACTION_DONE);
        assertEquals(List.of(bg, text, 70, 1), List.of(keys.getBg(), keys.getTextColor(), keys.getTextSize(), keys.getTextFont()));
    }

    @Test
    public void oneKeyboardEntryFailsNothing() throws Exception {
        ActivityController<MainActivity> ctl = openKeyboards(FIRST);
        ctl.pause().resume();
        idle(100);
        // With a single entry, the loading view ends up INVISIBLE after a resume, meaning the load
        // completed.
        assertEquals(View.INVISIBLE, ctl.get().findViewById(R.id.loading).getVisibility());
    }

    /**
     * Holds the service from the last startKeyboard call; press sends keys to it, so startKeyboard
     * must run first.
     */
    private CustomSoftKeyboard ime;

    /** The input method bound to this single-line field, as the phone does when the field gets focus. */
    private CustomKeyboardView startKeyboard(EditText field, int action) {
        // Single-line mode and the action put that IME action into the EditorInfo the field fills,
        // and the action decides what enter does.
        field.setSingleLine();
        field.setImeOptions(action);
        ime = Robolectric.buildService(CustomSoftKeyboard.class).create().get();
        // startInput receives the field's own connection, so text the keyboard commits lands in
        // this field.
        EditorInfo info = new EditorInfo();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(field.onCreateInputConnection(info), info);
        return (CustomKeyboardView) ime.onCreateInputView();
    }

    /** Presses keys of the keyboard on screen: S shift, M symbols/letters, D delete, others their character. */
    private void press(CustomKeyboardView view, String keys) {
        for (char c : keys.toCharArray()) {
            // 'S', 'M' and 'D' map to Keyboard's shift, mode-change and delete codes. Any other
            // character is its own code, so '\n' is 10 and ' ' is 32.
            int code = c == 'S' ? Keyboard.KEYCODE_SHIFT : c == 'M' ? Keyboard.KEYCODE_MODE_CHANGE : c == 'D' ? Keyboard.KEYCODE_DELETE : c;
            // This fails if the layout on screen has no such key, so a test cannot type a
            // character the current keyboard lacks.
            assertTrue("no key " + c, view.getKeyboard().getKeys().stream().anyMatch(k -> k.codes[0] == code));
            ime.onPress(code);
            ime.onKey(code, new int[]{code});
            ime.onRelease(code);
        }
    }

    @Test
    public void keyboardTypesWithShiftSymbolsAndKeySounds() {
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        CustomKeyboardView view = startKeyboard(field, EditorInfo.IME_ACTION_DONE);
        Keyboard letters = view.getKeyboard();
        Sounds.played.clear();
        // Capitalised at the start and after ". "; shift twice locks caps until shift again.
        press(view, "hi. yesSSokSaxD");
        // Trace: "h" is capitalised at the start, giving "Hi. ", and "y" after ". " gives "Yes".
        // SS locks caps so "ok" becomes "OK"; S unlocks, "ax" is typed and D deletes the x.
        assertEquals("Hi. YesOKa", field.getText().toString());
        // M moves to the symbols layout; the S after "1$" switches to a third layout that is
        // neither letters nor symbols.
        press(view, "M");
        Keyboard symbols = view.getKeyboard();
        press(view, "1$S");
        assertTrue(view.getKeyboard() != symbols && view.getKeyboard() != letters);
        // S, then M, lands back on the very same letters Keyboard object. The space is typed, and
        // enter adds no newline in this done field.
        press(view, "SM \n");
        assertSame(letters, view.getKeyboard());
        assertEquals("Hi. YesOKa1$ ", field.getText().toString());
        List<Integer> sounds = new ArrayList<>();
        // One sound is expected per key in the order pressed across both press calls. Space,
        // delete and enter have their own effects; every other key, including shift and mode
        // change, plays the standard one.
        for (char c : "hi. yesSSokSaxDM1$SSM \n".toCharArray()) {
            sounds.add(c == ' ' ? AudioManager.FX_KEYPRESS_SPACEBAR : c == 'D' ? AudioManager.FX_KEYPRESS_DELETE
                    : c == '\n' ? AudioManager.FX_KEYPRESS_RETURN : AudioManager.FX_KEYPRESS_STANDARD);
        }
        assertEquals(sounds, Sounds.played);

        // A "next" field: letters as typed, and enter moves on through the field's editor action.
        EditText next = new EditText(RuntimeEnvironment.getApplication());
        int[] action = {0};
        next.setOnEditorActionListener((v, id, e) -> (action[0] = id) > 0);
        press(startKeyboard(next, EditorInfo.IME_ACTION_NEXT), "go\n");
        assertEquals("go", next.getText().toString());
        // Enter in a next field fires the editor action with IME_ACTION_NEXT, and no newline is
        // typed.
        assertEquals(EditorInfo.IME_ACTION_NEXT, action[0]);
    }

    // Shift capitalises in a "next" field too; enter in a "done" field is a whole key press (down, up);
    // the shift key's grey drawn in caps mode stays off the other keys, which share its drawable.
    @Test
    public void shiftInEveryFieldEnterPressedAndReleasedShiftTintOwnKey() {
        EditText next = new EditText(RuntimeEnvironment.getApplication());
        press(startKeyboard(next, EditorInfo.IME_ACTION_NEXT), "Sgo");
        assertEquals("Go", next.getText().toString());

        // The field's connection, as the phone hands it to the keyboard, with the key events it is sent.
        List<Integer> enter = new ArrayList<>();
        EditorInfo info = new EditorInfo();
        info.imeOptions = EditorInfo.IME_ACTION_DONE;
        ime = Robolectric.buildService(CustomSoftKeyboard.class).create().get();
        ((InputMethod) ime.onCreateInputMethodInterface()).startInput(new InputConnectionWrapper(
                new EditText(RuntimeEnvironment.getApplication()).onCreateInputConnection(new EditorInfo()), false) {
            @Override
            public boolean sendKeyEvent(KeyEvent e) {
                // Records each key event's action before forwarding it, so the list shows exactly
                // what the keyboard sent for enter.
                return enter.add(e.getAction()) && super.sendKeyEvent(e);
            }
        }, info);
        CustomKeyboardView view = (CustomKeyboardView) ime.onCreateInputView();
        press(view, "\n");
        // In a done field, enter arrives as a key-down followed by a key-up, not as committed
        // text.
        assertEquals(List.of(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP), enter);

        // Draws the view once in caps mode. Afterwards, the key_gray drawable fetched again from
        // the resources must carry no colour filter.
        view.onDraw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertNull(view.getResources().getDrawable(R.drawable.key_gray).getColorFilter());
    }
}
