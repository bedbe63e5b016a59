/*
 * Shows the remove-ads offer in an untitled dialog with a transparent background and a 0.90 dim. A
 * tap on the remove-ads button goes to the activity, which must implement InAppListener, as
 * onRemoveAdsRequested(0).
 */
package com.belritix.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.belritix.app.R;

public class InAppDialog extends Dialog implements
        View.OnClickListener {

    public Activity activity;

    public InAppDialog(Activity a) {
        super(a);
        this.activity = a;

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.remove_ads:
                ((InAppListener) activity).onRemoveAdsRequested(0);
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since window features cannot be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_inapp);

        if (getWindow() != null) {
            WindowManager.LayoutParams
                    layoutParams = getWindow().getAttributes();
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            if (layoutParams != null) {
                layoutParams.dimAmount = 0.90f;
                // The new dim takes effect only when the changed attributes are written back to
                // the window.
                getWindow().setAttributes(layoutParams);
            }
        }
        findViewById(R.id.remove_ads).setOnClickListener(this);
    }

    public interface InAppListener {
        void onRemoveAdsRequested(int action);
    }
}
