/*
 * Offers set, download and share for a wallpaper and sends the choice as a code to the activity,
 * which must implement SaveShareActions: 0 sets directly, 1 downloads, 2 shares. On Android N and
 * later, set instead closes this dialog and opens SetFilterDialog to choose the target screen, and
 * that dialog sends codes 3 to 5.
 */
package com.belritix.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belritix.app.R;

public class SetWallpaperDialog extends Dialog implements
        android.view.View.OnClickListener {

    private Activity activity;

    public SetWallpaperDialog(Activity a) {
        super(a);
        this.activity = a;

    }

    /**
     * The host activity implements this and gets the codes from this dialog and from
     * SetFilterDialog.
     */
    public interface SaveShareActions {
        void onSaveShareAction(int action);
    }


    private void showFilterDialog() {

        // Built on the activity rather than on this dialog, so it stays up after this dialog is
        // dismissed.
        Dialog dialog = new SetFilterDialog(activity);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
            }
        });
        dialog.show();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.set:
                dismiss();
                // Below API 24 there is no choice of target screen, so code 0 is sent right away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    showFilterDialog();
                else {
                    ((SaveShareActions) activity).onSaveShareAction(0);
                    dismiss();
                }
                break;
            case R.id.download:
                ((SaveShareActions) activity).onSaveShareAction(1);
                dismiss();
                break;
            case R.id.share:
                ((SaveShareActions) activity).onSaveShareAction(2);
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
        setContentView(R.layout.dialog_save_share);


        WindowManager.LayoutParams lp = getWindow().getAttributes();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        lp.windowAnimations = R.style.DialogAnimation;
        lp.dimAmount = 0.90f;

        findViewById(R.id.set).setOnClickListener(this);
        findViewById(R.id.download).setOnClickListener(this);
        findViewById(R.id.share).setOnClickListener(this);
        findViewById(R.id.dismissView).setOnClickListener(this);
    }
}
