/*
 * Offers the ways a sound Item can be used (ringtone, notification, alarm or contact) and passes
 * the choice to the owning fragment through IOptions.onOptionClick with a RingtoneType code.
 * Choosing an option leaves the dialog open; only cancel and the dismiss view close it. The title
 * shows the item's name once onCreate has found the title view.
 */
package com.belritix.app.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.belritix.app.R;
import com.belritix.app.listeners.IOptions;
import com.belritix.app.object.Item;

public class SetRingtoneDialog extends Dialog implements
        android.view.View.OnClickListener {

    private TextView title;

    /**
     * The codes passed to onOptionClick below; each equals its constant's ordinal.
     */
    public enum RingtoneType {
        RINGTONE(0),
        NOTIFICATION(1),
        ALARM(2),
        CONTACT(3);
        /**
         * Stored apart from the ordinal, so reordering the constants keeps each code.
         */
        private final int ringtoneType;

        RingtoneType(int type) {
            this.ringtoneType = type;
        }

        public int getRingtoneType() {
            return this.ringtoneType;
        }

    }

    private Item item;
    private Fragment fragment;

    public SetRingtoneDialog(Fragment f, Item item) {
        // requireContext throws if the fragment is not attached, so the dialog must be built while
        // it is.
        super(f.requireContext());
        this.fragment = f;
        this.item = item;
    }

    /**
     * Guarded because title stays null until onCreate looks it up.
     */
    private void updateTitle() {
        if (title != null)
            title.setText(item.getName());
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ringtone:
                ((IOptions) fragment).onOptionClick(item, RingtoneType.RINGTONE.getRingtoneType());
                break;
            case R.id.alarm:
                ((IOptions) fragment).onOptionClick(item, RingtoneType.ALARM.getRingtoneType());
                break;
            case R.id.contact:
                ((IOptions) fragment).onOptionClick(item, RingtoneType.CONTACT.getRingtoneType());
                break;
            case R.id.notification:
                ((IOptions) fragment).onOptionClick(item, RingtoneType.NOTIFICATION.getRingtoneType());
                break;
            case R.id.cancel:
            case R.id.dismissView:
                dismiss();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_ringtone_set);
        if (getWindow() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            lp.windowAnimations = R.style.DialogAnimation;
            lp.dimAmount = 0.90f;
        }
        title = findViewById(R.id.title_settings);
        updateTitle();
        findViewById(R.id.ringtone).setOnClickListener(this);
        findViewById(R.id.contact).setOnClickListener(this);
        findViewById(R.id.alarm).setOnClickListener(this);
        findViewById(R.id.notification).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.dismissView).setOnClickListener(this);
    }
}
