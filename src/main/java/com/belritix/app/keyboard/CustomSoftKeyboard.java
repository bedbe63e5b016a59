/*
 * Input method that turns key presses on CustomKeyboardView into text for the focused editor.
 * onCreateInputView builds the view and three keyboards (letters, symbols, shifted symbols) and
 * sets the starting caps mode from the field's action. onKey plays a sound, gives haptic feedback
 * and handles the key. It then clears a one-shot shift, and in fields whose action is none, send
 * or done it re-arms the shift after a full stop and space or after enter. capsMode is passed to
 * the view through setCapsMode: releaseAutoCaps clears mode 1 after the next key but leaves mode
 * 2.
 */
package com.belritix.app.keyboard;

import android.content.SharedPreferences;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.media.AudioManager;
import android.os.Build;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.app.AppCompatDelegate;

import com.belritix.app.R;

public class CustomSoftKeyboard extends InputMethodService
        implements KeyboardView.OnKeyboardActionListener, SharedPreferences.OnSharedPreferenceChangeListener {

    Keyboard keyboard, keyboardSymbols, keyboardSymbolsShifted;
    CustomKeyboardView keyboardView;
    Vibrator vibrator;
    /**
     * Action of the field seen when the view was created; onKey reads its own copy from the
     * current editor on every key.
     */
    public int options;
    public int actionId;
    public int capsMode = 1;
    /**
     * Code of the last key onKey handled, except shift; it is used to detect a full stop followed
     * by a space.
     */
    int lastCharacter;

    @Override
    public View onCreateInputView() {
        super.onCreateInputView();

        keyboardView = (CustomKeyboardView) getLayoutInflater().inflate(R.layout.keyboard, null);
        // setMinimumHeight takes pixels, so the height is 500 whatever the screen density.
        keyboardView.setMinimumHeight(500);
        keyboard = new Keyboard(this, R.xml.qwerty);
        keyboardSymbols = new Keyboard(this, R.xml.symbols);
        keyboardSymbolsShifted = new Keyboard(this, R.xml.symbols_shift);

        keyboardView.setKeyboard(keyboard);
        keyboardView.setOnKeyboardActionListener(this);
        keyboardView.setPadding(5, 5, 5, 5);

        options = getCurrentInputEditorInfo().imeOptions;
        actionId = options & EditorInfo.IME_MASK_ACTION;

        // Fields with action none, send or done start shifted; go, next, search and other actions
        // start in lower case.
        if (actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE)
            capsMode = 1;
        else
            capsMode = 0;

        keyboardView.setCapsMode(capsMode);

        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        return keyboardView;
    }

    /**
     * Done and enter share the return sound, and any code not listed gets the standard click.
     */
    private void playKeySound(int primary) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        switch (primary) {
            case Keyboard.KEYCODE_DELETE:
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_DELETE);
                break;
            case Keyboard.KEYCODE_DONE:
            case '\n':
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_RETURN);
                break;
            case ' ':
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_SPACEBAR);
                break;
            default:
                audioManager.playSoundEffect(AudioManager.FX_KEYPRESS_STANDARD);
                break;
        }
    }

    /**
     * Clears only mode 1 on the letters keyboard and the view; mode 2 is left as it is.
     */
    private void releaseAutoCaps() {
        if (capsMode == 1) {
            keyboard.setShifted(false);
            capsMode = 0;
            keyboardView.setCapsMode(0);
        }
    }


    @Override
    public void onKey(int primaryCode, int[] keyCodes) {

        InputConnection inputConnection = getCurrentInputConnection();
        playKeySound(primaryCode);

        // Haptic feedback on key press
        if (keyboardView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1)
            keyboardView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

        // Re-read on every key so the enter and auto-caps rules follow the field being edited now.
        int options = getCurrentInputEditorInfo().imeOptions;
        int actionId = options & EditorInfo.IME_MASK_ACTION;

        switch (primaryCode) {
            case Keyboard.KEYCODE_MODE_CHANGE:
                if (keyboardView.getKeyboard() == keyboard)
                    keyboardView.setKeyboard(keyboardSymbols);
                else
                    keyboardView.setKeyboard(keyboard);

                // releaseAutoCaps below resets this 1 to 0, so after a switch the new keyboard
                // starts unshifted.
                capsMode = 1;
                keyboardView.setCapsMode(0);
                break;
            case Keyboard.KEYCODE_DELETE:
                // A selection is removed as a whole, otherwise one character before the cursor is
                // deleted; any exception is printed and the key does nothing more.
                try {
                    // check if there is a selection and replace it
                    if (TextUtils.isEmpty(inputConnection.getSelectedText(0)))
                        inputConnection.deleteSurroundingText(1, 0);
                    else
                        inputConnection.commitText("", 1);

                    inputConnection.endBatchEdit();

                } catch (Exception e) {
                    System.out.println("Error " + e.getMessage());
                }
                break;
            case '\n':

                // NEXT, SEARCH and GO run the editor action; other actions send a raw enter key
                // press, down then up, as a soft keyboard's key that keeps the touch mode.
                if (actionId == EditorInfo.IME_ACTION_NEXT || actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_GO) {
                    sendDefaultEditorAction(true);
                } else {
                    sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
                }

                break;
            case Keyboard.KEYCODE_SHIFT:

                // On the letters keyboard shift cycles the mode 0, 1, 2, 0.
                capsMode++;

                if (capsMode > 2)
                    capsMode = 0;

                Keyboard currentKeyboard = keyboardView.getKeyboard();
                if (currentKeyboard == keyboard) {

                    keyboard.setShifted(capsMode != 0);
                    keyboardView.setCapsMode(capsMode);
                } else {

                    // Symbol keyboards have no caps lock: shift flips between the two symbol
                    // pages, whatever a key typed since has left in capsMode.
                    capsMode = currentKeyboard == keyboardSymbols ? 1 : 0;

                    if (capsMode == 1)
                        keyboardView.setKeyboard(keyboardSymbolsShifted);
                    else
                        keyboardView.setKeyboard(keyboardSymbols);

                    keyboardView.setCapsMode(0);
                }

                // Returns before releaseAutoCaps, which would clear the shift that was just set,
                // and before lastCharacter is updated.
                return;
            default:

                // The code is cast to a single char; for example, code 97 with mode 1 commits "A".
                char code = (char) primaryCode;

                // Letters are upper-cased while the keyboard shows shift or caps lock, whatever the
                // field's action.
                if (Character.isLetter(code) && (capsMode == 1 || capsMode == 2))
                    code = Character.toUpperCase(code);

                inputConnection.commitText(String.valueOf(code), 1);
        }

        // Any handled key other than shift ends a one-shot shift.
        releaseAutoCaps();

        if (actionId == EditorInfo.IME_ACTION_NONE || actionId == EditorInfo.IME_ACTION_SEND || actionId == EditorInfo.IME_ACTION_DONE) {

            // Typing "end." and then a space, or pressing enter, shifts the next key.
            if ((lastCharacter == '.' && primaryCode == ' ') || primaryCode == '\n') {
                capsMode = 1;
                keyboardView.setCapsMode(1);
            }
        }

        lastCharacter = primaryCode;
    }

    /**
     * Preview popups are turned on only for ordinary keys; space leaves the current setting and
     * redraws every key.
     */
    @Override
    public void onPress(int primaryCode) {
        // Clear background of all keys when press SPACE BAR

        // Preview Popup function will enable with some key
        switch (primaryCode) {
            case Keyboard.KEYCODE_DELETE:         // Disable Key Popup when press any below key
            case '\n':
                if (keyboardView != null) {
                    keyboardView.setPreviewEnabled(false);
                }
                break;

            case ' ':
                if (keyboardView != null) {
                    keyboardView.invalidateAllKeys();
                }
                break;

            case Keyboard.KEYCODE_MODE_CHANGE:
            case Keyboard.KEYCODE_SHIFT:

                if (keyboardView != null) {
                    keyboardView.setPreviewEnabled(false);
                }
                break;

            default:
                // Enable Key Popup ONLY for normal key
                if (keyboardView != null) {
                    keyboardView.setPreviewEnabled(true);
                }
        }
    }

    /**
     * Leaves the preview off after delete, enter, space, mode change and shift, and on after any
     * other key.
     */
    @Override
    public void onRelease(int primaryCode) {

        // Preview Popup function will enable with some key
        if (primaryCode == Keyboard.KEYCODE_DELETE || primaryCode == '\n' || primaryCode == ' ' || primaryCode == Keyboard.KEYCODE_MODE_CHANGE || primaryCode == Keyboard.KEYCODE_SHIFT) {
            if (keyboardView != null) {
                keyboardView.setPreviewEnabled(false);
            }
        } else {// Enable Key Popup ONLY for normal key
            if (keyboardView != null) {
                keyboardView.setPreviewEnabled(true);
            }
        }
    }

    /**
     * Nothing happens on a preference change; the view reads its stored style only in its
     * constructor.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String s) {

    }


    /**
     * keyboardView is null until onCreateInputView has run, so fields started before then get no
     * icon update here.
     */
    @Override
    public void onStartInput(EditorInfo info, boolean restarting) {
        // The enter icon follows the action of the field now starting.
        if (keyboardView != null)
            keyboardView.setEnterTypeIcon(info.imeOptions & EditorInfo.IME_MASK_ACTION);

        super.onStartInput(info, restarting);
    }

    @Override
    public void onViewClicked(boolean focusChanged) {
        super.onViewClicked(focusChanged);
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        return super.onTrackballEvent(event);
    }

    /**
     * Key text and swipe gestures add no input.
     */
    @Override
    public void onText(CharSequence text) {

    }

    @Override
    public void swipeLeft() {

    }

    @Override
    public void swipeRight() {

    }

    @Override
    public void swipeDown() {

    }

    @Override
    public void swipeUp() {

    }
}
