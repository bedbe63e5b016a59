/*
 * Draws a keyboard in user-chosen colours, key drawable, key transparency, text size and font,
 * which the constructor reads from the prefs_keyboard preferences. onDraw fills the whole view
 * with the background colour, then draws each key's background drawable followed by its label or
 * icon. Every setter stores its value and calls invalidateAllKeys, so the next draw uses it.
 * capsMode, set by CustomSoftKeyboard, tints the shift key and sets the shifted state that
 * upper-cases labels. typeIcon picks the enter key's icon.
 */
package com.belritix.app.keyboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;

import com.belritix.app.R;

import java.util.List;

public class CustomKeyboardView extends KeyboardView {

    Paint paint;
    Paint paintBackground;
    Typeface text_font;
    /**
     * key_color holds a drawable resource id, not a colour; key_alpha is a drawable alpha in the
     * range 0 to 255.
     */
    int bg_color, key_color, text_color, text_size, key_alpha;
    /**
     * typeIcon is an EditorInfo action id for the enter key; capsMode is 0, 1 or 2.
     */
    int typeIcon, capsMode;
    Context context;

    public int getBg() {
        return bg_color;
    }

    public int getTextColor() {
        return text_color;
    }

    public int getKeyAlpha() {
        return key_alpha;
    }

    public int getKeyBg() {
        return key_color;
    }

    public int getTextSize() {
        return text_size;
    }

    /**
     * Maps the typeface back to its index in the constructor's availableTypes; any other typeface,
     * including null, gives 0.
     */
    public int getTextFont() {

        if (text_font == Typeface.SANS_SERIF)
            return 0;

        if (text_font == Typeface.SERIF)
            return 1;

        if (text_font == Typeface.MONOSPACE)
            return 2;

        return 0;
    }

    public void setBackground(int color) {
        this.bg_color = color;
        invalidateAllKeys();
    }

    /**
     * Takes a drawable resource id; if that id cannot be loaded, drawKeyBackground falls back to
     * key_gray.
     */
    public void setKeyColor(int drawableResId) {
        this.key_color = drawableResId;
        invalidateAllKeys();
    }

    public void setKeyAlpha(int alpha) {
        this.key_alpha = alpha;
        invalidateAllKeys();
    }

    public void setTextColor(int color) {
        this.text_color = color;
        invalidateAllKeys();
    }

    public void setTextSize(int size) {
        this.text_size = size;
        invalidateAllKeys();
    }

    public void setTextFont(Typeface typeface) {
        this.text_font = typeface;
        invalidateAllKeys();
    }

    public void setCapsMode(int capsMode) {
        this.capsMode = capsMode;
        // Any non-zero mode marks the keyboard as shifted, which drawKeyContent uses to upper-case
        // labels.
        setShifted(capsMode != 0);
        invalidateAllKeys();
    }

    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        paintBackground = new Paint();
        paint = new Paint();
        // Each value falls back to a resource default when the preference was never stored.
        SharedPreferences sharedPreferences = context.getSharedPreferences("prefs_keyboard", Context.MODE_PRIVATE);

        // Order matters: the stored text_font index selects from this array and getTextFont
        // returns the same index, so only 0, 1 and 2 are valid.
        Typeface[] availableTypes = new Typeface[]{
                Typeface.SANS_SERIF,
                Typeface.SERIF,
                Typeface.MONOSPACE,
        };

        // setShifted is not called here, so the shifted state is only applied once setCapsMode
        // runs.
        capsMode = 1;

        bg_color = sharedPreferences.getInt("bg_color", getResources().getColor(R.color.keyboard_bg));
        key_color = sharedPreferences.getInt("key_button", R.drawable.key_gray);
        key_alpha = sharedPreferences.getInt("key_alpha", getResources().getInteger(R.integer.key_alpha));
        text_color = sharedPreferences.getInt("text_color", getResources().getColor(R.color.keyboard_text));
        text_size = sharedPreferences.getInt("text_size", getResources().getInteger(R.integer.text_size));
        text_font = availableTypes[sharedPreferences.getInt("text_font", getResources().getInteger(R.integer.text_font))];
    }

    private void drawBackground(Canvas canvas) {
        paintBackground.setColor(bg_color);
        canvas.drawRect(new RectF(0, 0, getWidth(), getHeight()), paintBackground);
    }

    /**
     * Draws the key_color drawable sized to the key, with its state, tint and alpha chosen by the
     * key code.
     */
    private void drawKeyBackground(Canvas canvas, Keyboard.Key key) {

        // keys with code -100 get no background
        if (key.codes == null || key.codes[0] == -100)
            return;

        Drawable keyDrawable;
        try {
            keyDrawable = getResources().getDrawable(key_color);
        } catch (Resources.NotFoundException e) {
            // If key_color no longer names a drawable, it is reset to key_gray for this draw and
            // all later ones.
            key_color = R.drawable.key_gray;
            keyDrawable = getResources().getDrawable(key_color);
        }
        // Its own state, so the shift key's colour filter does not reach the other keys drawn from the resource.
        keyDrawable = keyDrawable.mutate();

        int[] currentState = key.getCurrentDrawableState();

        // Keys with code 0 keep the drawable's existing state instead of taking the key's pressed
        // state.
        if (key.codes[0] != 0)
            keyDrawable.setState(currentState);

        keyDrawable.setBounds(key.x, key.y, key.x + key.width, key.y + key.height);

        // set Key Button Transparency & Text Color
        if (key.codes[0] == ' ' || key.codes[0] == '\n' || key.codes[0] == Keyboard.KEYCODE_MODE_CHANGE || key.codes[0] == Keyboard.KEYCODE_SHIFT || key.codes[0] == Keyboard.KEYCODE_DELETE) {

            // Shift key tint by mode: 1 overlays gray, 2 fills the key with the text colour, and 0
            // leaves it untinted.
            if (key.codes[0] == Keyboard.KEYCODE_SHIFT) {

                if (capsMode == 1)
                    keyDrawable.setColorFilter(Color.GRAY, PorterDuff.Mode.OVERLAY);
                else if (capsMode == 2)
                    keyDrawable.setColorFilter(text_color, PorterDuff.Mode.SRC_IN);

            }

            // Space, enter, mode change, shift and delete draw 50 less opaque than other keys,
            // with a floor of 0: key_alpha 200 gives 150 and 40 gives 0.
            if (key_alpha > 50)
                keyDrawable.setAlpha(key_alpha - 50);
            else
                keyDrawable.setAlpha(0);

        } else
            keyDrawable.setAlpha(key_alpha);


        keyDrawable.draw(canvas);
    }

    /**
     * Draws a centred label, or the key's icon when the key has no label.
     */
    private void drawKeyContent(Canvas canvas, Keyboard.Key key) {
        Rect bounds = new Rect();
        Paint paintText = new Paint();
        paintText.setTextAlign(Paint.Align.CENTER);
        paintText.setAntiAlias(true);
        paintText.setColor(text_color);

        if (key.label != null) {
            // With text_size 60, a multi-character label on a single-code key gets 30 when the key
            // is under 100 wide, otherwise 50; other labels get 40 under 70 wide, otherwise 60.
            if (key.label.toString().length() > 1 && key.codes.length < 2) {
                if (key.width < 100)
                    paintText.setTextSize(text_size - 30);
                else
                    paintText.setTextSize(text_size - 10);
            } else {
                if (key.width < 70)
                    paintText.setTextSize(text_size - 20);
                else
                    paintText.setTextSize(text_size);
            }

            paintText.setTypeface(text_font);
            paintText.getTextBounds(key.label.toString(), 0, key.label.toString().length(), bounds);

            String labelText = key.label.toString();

            // Follows the shifted state set through setCapsMode; the space key's label stays as
            // written.
            if (isShifted() && (key.codes[0] != ' '))
                labelText = labelText.toUpperCase();

            // The paint centres text horizontally on x; adding a third of the text size to the
            // vertical centre lowers the baseline so the glyphs sit roughly in the middle.
            canvas.drawText(labelText, key.x + key.width / 2, (float) key.y + key.height / 2 + paintText.getTextSize() / 3, paintText);

        } else {

            if (key.icon != null) {
                // Action none or send shows the return icon, go or next shows next, and search
                // shows search; any other action keeps the key's current icon.
                if (key.codes[0] == '\n') {
                    if (typeIcon == EditorInfo.IME_ACTION_NONE || typeIcon == EditorInfo.IME_ACTION_SEND)
                        key.icon = getResources().getDrawable(R.drawable.key_return);
                    else if (typeIcon == EditorInfo.IME_ACTION_GO || typeIcon == EditorInfo.IME_ACTION_NEXT)
                        key.icon = getResources().getDrawable(R.drawable.key_next);
                    else if (typeIcon == EditorInfo.IME_ACTION_SEARCH)
                        key.icon = getResources().getDrawable(R.drawable.key_search);
                }


                // Centres the icon at its intrinsic size: a 48-wide icon in a 120-wide key at x 0
                // spans 36 to 84.
                key.icon.setBounds(key.x + (key.width - key.icon.getIntrinsicWidth()) / 2, key.y + (key.height - key.icon.getIntrinsicHeight()) / 2,
                        key.x + (key.width - key.icon.getIntrinsicWidth()) / 2 + key.icon.getIntrinsicWidth(), key.y + (key.height - key.icon.getIntrinsicHeight()) / 2 + key.icon.getIntrinsicHeight());

                // In mode 2 the shift icon takes the background colour instead, because its key is
                // then filled with the text colour.
                key.icon.setColorFilter(text_color, PorterDuff.Mode.SRC_IN);

                if (key.codes[0] == Keyboard.KEYCODE_SHIFT && capsMode == 2)
                    key.icon.setColorFilter(bg_color, PorterDuff.Mode.SRC_IN);

                key.icon.draw(canvas);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The background and keys below are painted over whatever super.onDraw drew.
        super.onDraw(canvas);

        // Draw Keyboard Background
        drawBackground(canvas);

        List<Keyboard.Key> keys = getKeyboard().getKeys();
        if (keys != null) {
            for (Keyboard.Key key : keys) {
                // Draw Key Background
                drawKeyBackground(canvas, key);
                // Draw Key Content
                drawKeyContent(canvas, key);
            }
        }
    }

    /**
     * type is an EditorInfo action id; the enter icon changes on the next draw.
     */
    public void setEnterTypeIcon(int type) {
        typeIcon = type;
        invalidateAllKeys();
    }
}
