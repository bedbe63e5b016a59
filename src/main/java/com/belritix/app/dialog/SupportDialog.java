/*
 * Collects a support request made of a subject, a reply address, a message and a terms checkbox,
 * and mails it through GMailSender. Submit checks the fields in a fixed order and marks only the
 * first failing one. Once all pass, the mail goes out on a new thread and the result comes back
 * through runOnUiThread as a toast. The dialog is not cancelable, so the back key reaches dismiss
 * through its own key listener, and onCreate also loosens the StrictMode policy of the UI thread.
 */
package com.belritix.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.belritix.app.R;
import com.belritix.app.helpers.GMailSender;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SupportDialog extends Dialog implements View.OnClickListener
{
    public Activity activity;

    private EditText subject;
    private EditText email;
    private EditText message;
    private CheckBox checkBoxTerms;
    /**
     * Message and sender text from the latest check; both are re-read from the fields on each
     * submit.
     */
    private String messageMail = "";
    private String senderMail = "";

    public SupportDialog(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    private boolean isEmailValid(){
        senderMail = email.getText().toString();

        Pattern VALID_EMAIL_ADDRESS_REGEX = Pattern.compile("^[_A-Za-z0-9-]+" + "(\\.[_A-Za-z0-9-]+)*@" + "[A-Za-z0-9-]+" + "(\\.[A-Za-z0-9-]+)*" + "(\\.[A-Za-z]{2,})$");
        Matcher matcher = VALID_EMAIL_ADDRESS_REGEX.matcher(senderMail);

        return matcher.matches();
    }

    /**
     * Opens the terms_link string in a viewer app; any exception, such as no app able to handle
     * it, is dropped, so the tap then does nothing.
     */
    private void openTermsLink(View view) {
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.terms_link)));
            activity.startActivity(browserIntent);
        } catch (Exception e) { }
    }
    
    /**
     * Requires more than 20 characters, so a 20-character message fails and a 21-character one
     * passes; spaces count too.
     */
    private boolean isMessageLongEnough(){
        messageMail = message.getText().toString();
        return (messageMail.length() > 20);
    }

    /**
     * Lets the UI thread use the network; the mail below is sent on a worker thread. It changes
     * the policy for that whole thread, not just this dialog.
     */
    private void allowNetworkOnMainThread(){
        //network on mainThread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
    }

    /**
     * Cancel closes the dialog. Submit validates a non-empty subject, then the address, then the
     * message length, then the checkbox, and stops at the first failure.
     */
    @Override
    public void onClick(View view)
    {
        int id = view.getId();
        if(id == R.id.button_cancel){
            dismiss();
        }else if(id == R.id.button_submit){
            String subjectMail = subject.getText().toString();
            messageMail = message.getText().toString();
            senderMail = email.getText().toString();

            // Only an exactly empty subject is rejected; a subject of spaces passes this check.
            if(subjectMail.equals("")){
                subject.setError(activity.getString(R.string.subjectError));
            }else if(!isEmailValid()){
                email.setError(activity.getString(R.string.mailError));
            }else if(!isMessageLongEnough()){
                message.setError(activity.getString(R.string.messageError));
            }else if(!checkBoxTerms.isChecked()){
                checkBoxTerms.setError("");
            }else{
                // Sent on a worker thread so a slow network doesn't hold the UI thread; the result
                // is shown on the UI thread, and submit stays off until then.
                view.setEnabled(false);
                new Thread(() -> {
                    try {
                        GMailSender sender = new GMailSender("sender@mail.example", "YOUR_MAIL_PASSWORD");
                        // The body carries the message and the typed address on separate lines;
                        // the address arguments are fixed, not the typed one.
                        sender.sendMail(subjectMail, "Message: " + messageMail + "\nSender: " + senderMail, "sender@mail.example", "support@mail.example");
                        // Toasts and dismiss touch views, so they are posted back to the UI thread
                        // from this worker thread.
                        activity.runOnUiThread(() -> {
                            Toast.makeText(getContext(), activity.getString(R.string.done), Toast.LENGTH_SHORT).show();
                            dismiss();
                        });
                    } catch (Exception e) {
                        // A failed send is shown and the form stays open, so it can be sent again.
                        Log.e("SendMail", e.getMessage(), e);
                        activity.runOnUiThread(() -> {
                            Toast.makeText(getContext(), activity.getString(R.string.sendError), Toast.LENGTH_SHORT).show();
                            view.setEnabled(true);
                        });
                    }
                }).start();
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_support);

        allowNetworkOnMainThread();

        if(getWindow() != null){
            WindowManager.LayoutParams wlp = getWindow().getAttributes();
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;

            if (wlp != null) {
                // Three quarters of the display width, multiplied before dividing: 1080 px gives
                // 1080 * 3 / 4 = 810 px.
                wlp.width = width * 3 / 4;
                wlp.gravity = Gravity.CENTER;
                // A dim amount of 1.0 darkens the activity behind fully.
                wlp.dimAmount = 1.0f;
                getWindow().setAttributes(wlp);
            }
        }

        subject = findViewById(R.id.et_subject);
        email = findViewById(R.id.et_email);
        message = findViewById(R.id.et_message);
        checkBoxTerms = findViewById(R.id.check_terms);

        // With the dialog not cancelable, outside taps do nothing and back is handled only by
        // handleBackKey.
        this.setCancelable(false);
        findViewById(R.id.termsLink).setOnClickListener(this::openTermsLink);
        setOnKeyListener(this::handleBackKey);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        findViewById(R.id.button_submit).setOnClickListener(this);
    }

    /**
     * Consumes back and closes the dialog; other keys return false so their normal handling goes
     * on.
     */
    private boolean handleBackKey(DialogInterface dialogInterface, int keycode, KeyEvent keyEvent)
    {
        if(keycode == KeyEvent.KEYCODE_BACK){
            dismiss();
            return true;
        }
        return false;
    }
}
