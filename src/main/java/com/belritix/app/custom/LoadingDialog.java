/*
 * A non-cancelable progress dialog using the ProgressDialog style, whose show and dismiss calls
 * are skipped once its activity is finishing.
 */
package com.belritix.app.custom;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AlertDialog;

import com.belritix.app.R;

public class LoadingDialog extends AlertDialog {

    private Activity activity;

    public LoadingDialog(Activity activity) {
        super(activity, R.style.ProgressDialog);
        this.activity = activity;
    }

    public void dismissSafely() {
        // Dismisses only while shown and while the activity is still alive.
        if (!activity.isFinishing() && isShowing()) {
            dismiss();
        }
    }

    public void showSafely() {
        if (!activity.isFinishing()) {
            show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before super.onCreate and setContentView, since window features cannot be
        // requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View progressView = layoutInflater.inflate(R.layout.progress_dialog, null);

        setContentView(progressView);

        // Back presses and outside taps do not close it; only dismiss calls do.
        setCancelable(false);
    }
}
