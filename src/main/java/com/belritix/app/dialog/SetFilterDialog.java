/*
 * Lets the user pick where a wallpaper goes: home screen, lock screen or both. The choice is sent
 * to the activity as code 3, 4 or 5 through SetWallpaperDialog.SaveShareActions, which the
 * activity must implement. SetWallpaperDialog opens this dialog on Android N and later, and these
 * codes follow its own codes 0 to 2.
 */
package com.belritix.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belritix.app.R;

public class SetFilterDialog extends Dialog implements
        android.view.View.OnClickListener {

    private Activity activity;


    public SetFilterDialog(Activity a) {
        super(a);
        this.activity = a;

    }

    @Override
    public void onClick(View v) {

        // Each choice reports its code to the activity before closing; the dismiss view closes
        // without reporting anything.
        switch (v.getId()) {
            case R.id.homeScreenIconFilter:
                ((SetWallpaperDialog.SaveShareActions) activity).onSaveShareAction(3);
                dismiss();
                break;
            case R.id.lockScreenIconFilter:
                ((SetWallpaperDialog.SaveShareActions) activity).onSaveShareAction(4);
                dismiss();
                break;
            case R.id.homeAndLockscreenIconFilter:
                ((SetWallpaperDialog.SaveShareActions) activity).onSaveShareAction(5);
                dismiss();
                break;

            case R.id.dismissView:
                dismiss();
                break;

        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_set_filter);

        // Transparent background, the shared dialog animation style and a 0.90 dim behind the
        // sheet.
        if (getWindow() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            lp.windowAnimations = R.style.DialogAnimation;
            lp.dimAmount = 0.90f;
        }
        findViewById(R.id.homeScreenIconFilter).setOnClickListener(this);
        findViewById(R.id.lockScreenIconFilter).setOnClickListener(this);
        findViewById(R.id.homeAndLockscreenIconFilter).setOnClickListener(this);
        findViewById(R.id.dismissView).setOnClickListener(this);
    }
}
