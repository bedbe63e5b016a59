/*
 * Shows a full-window, non-cancelable splash with the logo spinning about its vertical axis. After
 * the delay set by the splashDuration integer resource, the start button appears and the spin is
 * cancelled; tapping the button dismisses the dialog.
 */
package com.belritix.app.dialog;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.belritix.app.R;

public class SplashDialog extends Dialog implements View.OnClickListener
{

    /**
     * Set by the constructor; onCreate reads resources through it.
     */
    public Activity activity;

    public SplashDialog(Activity activity)
    {
        super(activity);
        this.activity = activity;
    }

    /**
     * Called from the delayed handler; cancel stops the logo at its current angle rather than
     * finishing the turn.
     */
    private void showStartButton(ObjectAnimator o)
    {
        findViewById(R.id.start).setVisibility(View.VISIBLE);
        o.cancel();
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_splash);
        Window window = this.getWindow();

        // Not cancelable, so back and outside taps don't close it; the start button is what
        // dismisses it.
        this.setCancelable(false);

        if(window != null)
        {
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setBackgroundDrawableResource(android.R.color.transparent);
            lp.gravity = Gravity.CENTER;

            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;   //clear fullscreen flag

            window.setAttributes(lp);
            // MATCH_PARENT in both directions makes the dialog window cover the whole screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        //animation
        findViewById(R.id.start).setOnClickListener(this);
        View logo = findViewById(R.id.splash_image);
        // One full turn every 3600 ms, repeated until showStartButton cancels it; the interpolator
        // slows each turn at its start and end.
        ObjectAnimator o = ObjectAnimator.ofFloat(logo, "rotationY", 0f, 360f);
        o.setDuration(3600);
        o.setRepeatCount(ValueAnimator.INFINITE);
        o.setInterpolator(new AccelerateDecelerateInterpolator());
        o.start();

        // Delay in milliseconds. Handler() binds to the looper of the thread running onCreate,
        // which is the UI thread, so the button is shown on that thread.
        int handlerTime = activity.getResources().getInteger(R.integer.splashDuration);

        //show start button after set milliseconds
        new Handler().postDelayed(() -> showStartButton(o), handlerTime);
    }

    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if(id == R.id.start){
            dismiss();
        }
    }
}
