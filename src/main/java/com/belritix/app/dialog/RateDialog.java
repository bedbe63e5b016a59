/*
 * Asks the user to rate the app and shows an animated rating bar. Rate opens the store page: first
 * through the market scheme, then through the web address if no app handles that. If both fail it
 * shows an error toast. It then stores 5 under the rateDialog preference and closes. Cancel closes
 * the dialog and finishes the activity together with the activities below it that share its
 * affinity.
 */
package com.belritix.app.dialog;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.belritix.app.R;

public class RateDialog extends Dialog implements
        View.OnClickListener {

    public Activity activity;

    public RateDialog(Activity a) {
        super(a);
        this.activity = a;

    }

    private void rateApp() {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            try {
                Intent goToMarket = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                activity.startActivity(goToMarket);
            } catch (Exception e1) {
                Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.rating_error), Toast.LENGTH_SHORT).show();
            }
        }
        // The preference is written on every path, including after the error toast, so a failed
        // launch is recorded the same way as a successful one.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPref.edit();

        editor.putInt("rateDialog", 5);
        editor.apply();
        dismiss();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rate) {
            rateApp();
        } else if (v.getId() == R.id.cancel) {
            dismiss();
            // finishAffinity ends this activity and the activities below it in the task that share
            // its affinity, so cancelling closes those screens too.
            activity.finishAffinity();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_rate);

        if (getWindow() != null) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            lp.windowAnimations = R.style.LoginDialogAnimation;


        }
        findViewById(R.id.cancel).setOnClickListener(this);
        findViewById(R.id.rate).setOnClickListener(this);

        // The rating property makes the animator call setRating(float) on the view, filling the
        // bar from 0 to 5 stars over 1500 ms.
        ObjectAnimator animation = ObjectAnimator.ofFloat(findViewById(R.id.ratingBar), "rating", 0f, 5f);
        animation.setDuration(1500);
        animation.start();
    }
}
