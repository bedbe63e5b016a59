/*
 * Shows a full-window native ad built from an already loaded UnifiedNativeAd, with a skip link.
 * onCreate sets up the window, wires the skip link and then calls populateAd. populateAd needs the
 * content view to be set already, because it looks up the ad views by id. The headline, body and
 * call-to-action text are copied into the layout's views, and those views are registered with the
 * UnifiedNativeAdView before the ad itself is attached.
 */
package com.belritix.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.belritix.app.R;

public class NativeDialog extends Dialog implements
        android.view.View.OnClickListener {

    public Activity activity;
    /**
     * Supplied by the caller; only its headline, body, call to action and media are shown.
     */
    private UnifiedNativeAd unifiedNativeAd;

    public NativeDialog(Activity a, UnifiedNativeAd unifiedNativeAd) {
        super(a);
        this.activity = a;
        this.unifiedNativeAd = unifiedNativeAd;
    }

    private void populateAd() {
        // Populate the UnifiedNativeAdView from the layout with the ad data.
        UnifiedNativeAdView nativeAdView = findViewById(R.id.adRoot);

        // Locate the view that will hold the headline, set its text, and call the
        // UnifiedNativeAdView's setHeadlineView method to register it.
        TextView adTitle = findViewById(R.id.adTitle);
        TextView adBody = findViewById(R.id.adBody);
        TextView adCallToAction = findViewById(R.id.adButton);
        MediaView mediaView = findViewById(R.id.adMedia);

        adTitle.setText(unifiedNativeAd.getHeadline());
        adBody.setText(unifiedNativeAd.getBody());
        adCallToAction.setText(unifiedNativeAd.getCallToAction());

        nativeAdView.setHeadlineView(adTitle);
        nativeAdView.setCallToActionView(adCallToAction);
        nativeAdView.setMediaView(mediaView);
        // Call the UnifiedNativeAdView's setNativeAd method to register the
        // NativeAdObject.
        nativeAdView.setNativeAd(unifiedNativeAd);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Skipping only dismisses; nothing is reported to the activity.
            case R.id.skipText:
                dismiss();
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_native_full);

        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            window.setBackgroundDrawableResource(android.R.color.transparent);
            params.gravity = Gravity.CENTER;
            // Clears the fullscreen flag so the status bar stays visible. setLayout then stretches
            // the window to the full width and height of the screen.
            params.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(params);
            window.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        }

        findViewById(R.id.skipText).setOnClickListener(this);
        populateAd();
    }


}
