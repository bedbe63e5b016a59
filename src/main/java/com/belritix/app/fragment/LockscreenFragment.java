/*
 * Settings screen for one lock type, chosen by the "category" argument (0, 1 or 2), which hides
 * the rows that don't apply and shows whether the lock is active for that type. Enabling, from the
 * checkbox or the pattern and password rows, goes through toggleLock: storage and phone-state
 * permissions first, then overlay permission, and only then the activity for the lock type is
 * started. The permission-result and activity-result callbacks resume that chain. Disabling stops
 * LockScreenService and refreshes the UI. A native ad from the shared category ad list is shown at
 * the top.
 */
package com.belritix.app.fragment;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.belritix.app.R;
import com.belritix.app.activity.LockPatternActivity;
import com.belritix.app.activity.LockPinActivity;
import com.belritix.app.activity.LockPinStyleActivity;
import com.belritix.app.activity.LockSlideActivity;
import com.belritix.app.activity.LockSlideStyleActivity;
import com.belritix.app.activity.LockSoundActivity;
import com.belritix.app.helpers.App;
import com.belritix.app.helpers.Constants;
import com.belritix.app.service.LockScreenService;
import com.belritix.app.start.AdHelper;

import java.util.ArrayList;
import java.util.List;

public class LockscreenFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request code answered in onActivityResult.
     */
    private static final int LOCK_SCREEN_GET_PERMISSION = 555;
    private LinearLayout enableLockLayout;
    private RelativeLayout nativeAdContainer;
    private LinearLayout changePatternLayout, changePasswordLayout, customiseSliderLayout,
            lockSoundLayout, changeTemplateLayout;
    private CheckBox enableLock;
    /**
     * lock_type selects the visible rows and the lock activity, and stays 0 without arguments.
     * nativeIndex is which cached native ad the next addNativeAd shows. It persists across view
     * recreation, so each new view shows the next ad.
     */
    private int lock_type, nativeIndex = 0;

    private View changePatternTextView;
    private View changePasswordTextView;
    private View customiseSliderTextView;
    private View lockScreenSoundsTextView;
    private View changeTemplateTextView;

    public LockscreenFragment() {
        // Required empty public constructor
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result under this code, whatever resultCode says, retries enabling. toggleLock(true)
        // checks every permission again before a lock activity starts.
        if (requestCode == LOCK_SCREEN_GET_PERMISSION) {
            toggleLock(true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            lock_type = bundle.getInt("category", 0);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_lock_settings, container, false);

        enableLockLayout = view.findViewById(R.id.enable_layout_rounded);
        customiseSliderLayout = view.findViewById(R.id.customiseslider_layout_rounded);
        lockSoundLayout = view.findViewById(R.id.locksound_layout_rounded);
        changePatternLayout = view.findViewById(R.id.changePatten_layout_rounded);
        changePasswordLayout = view.findViewById(R.id.changePassword_layout_rounded);
        changeTemplateLayout = view.findViewById(R.id.changeTemplate_layout_rounded);
        enableLock = view.findViewById(R.id.checkbox_enable_lock);
        changePatternTextView = view.findViewById(R.id.tv_changePattern);
        changePasswordTextView = view.findViewById(R.id.tv_changePassword);
        customiseSliderTextView= view.findViewById(R.id.tv_customise_slider);
        lockScreenSoundsTextView = view.findViewById(R.id.tv_lock_sound);
        changeTemplateTextView = view.findViewById(R.id.tv_changeTemplate);

        // The checkbox gets its listener only in updateLockUi, so that programmatic setChecked
        // calls don't re-enter toggleLock.
        changePatternLayout.setOnClickListener(this);
        changePasswordLayout.setOnClickListener(this);
        customiseSliderLayout.setOnClickListener(this);
        lockSoundLayout.setOnClickListener(this);
        changeTemplateLayout.setOnClickListener(this);
        enableLockLayout.setOnClickListener(this);

        nativeAdContainer = view.findViewById(R.id.nativeAdContainer);
        addNativeAd();

        // Type 0 keeps enable, slider and sound; type 1 keeps enable, pattern and sound; type 2
        // keeps enable, password, template and sound. Any other value hides nothing.
        if (lock_type == 0) {
            changePatternLayout.setVisibility(View.GONE);
            changePasswordLayout.setVisibility(View.GONE);
            changeTemplateLayout.setVisibility(View.GONE);
        } else if (lock_type == 1) {
            customiseSliderLayout.setVisibility(View.GONE);
            changePasswordLayout.setVisibility(View.GONE);
            changeTemplateLayout.setVisibility(View.GONE);
        } else if (lock_type == 2) {
            changePatternLayout.setVisibility(View.GONE);
            customiseSliderLayout.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // requestStoragePermissions asks under this code. Results come in the same order
        // as the requested permissions. When both are requested, storage is at index 0 and phone
        // state at index 1.
        if (requestCode == Constants.REQUEST_CODE_MULTIPLE_PERMISSIONS) {
            // Each flag means that permission was denied and the system will not show its
            // rationale again, which is the case the settings dialog handles.
            boolean externalStorage = false;
            boolean phoneState = false;

            // Two results mean both permissions were missing and were requested together.
            if (grantResults.length > 1) {
                // With both granted, overlay permission comes next. The lock is enabled here only
                // if App.requestOverlayPermission reports it is already available.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    if (App.requestOverlayPermission(this)) {
                        toggleLock(true);
                    }
                } else {
                    // Example: storage denied with "don't ask again" gives no rationale, so
                    // externalStorage becomes true, count is 1, and the settings dialog is shown.
                    // Two plain denials give count 0 and the allow dialog, whose button asks
                    // again.
                    if (grantResults[0] != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permissions[0])) externalStorage = true;
                    if (grantResults[1] != PackageManager.PERMISSION_GRANTED && !shouldShowRequestPermissionRationale(permissions[1])) phoneState = true;

                    int count = 0;
                    if (externalStorage) count++;
                    if (phoneState) count++;

                    if (count > 0) {
                        showPermissionDialog(R.string.goToSettings, R.string.permission_storage_ringtone_settings);
                    } else {
                        showPermissionDialog(R.string.allow, R.string.allow_permission);
                    }
                }
            } else if (grantResults.length == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (App.requestOverlayPermission(this)) {
                        toggleLock(true);
                    }
                } else if (shouldShowRequestPermissionRationale(permissions[0])) {
                    showPermissionDialog(R.string.allow, R.string.allow_permission);
                } else {
                    showPermissionDialog(R.string.goToSettings, R.string.permission_storage_ringtone_settings);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the checkbox and rows with the service state each time the screen returns, for
        // example after a lock activity closes.
        updateLockUi();
    }

    @Override
    public void onClick(View v) {
        // Both rows re-run the enable flow, which opens the setup activity for the current
        // lock_type.
        switch (v.getId()) {
            case R.id.changePassword_layout_rounded:
            case R.id.changePatten_layout_rounded:
                toggleLock(true);
                break;
            case R.id.changeTemplate_layout_rounded:
                startActivity(new Intent(getContext(), LockPinStyleActivity.class));
                break;
            case R.id.customiseslider_layout_rounded:
                startActivity(new Intent(getContext(), LockSlideStyleActivity.class));
                break;
            case R.id.enable_layout_rounded:
                // Flipping the box fires onCheckedChanged, so the row click enables or disables
                // through toggleLock.
                enableLock.setChecked(!enableLock.isChecked());
                break;
            case R.id.locksound_layout_rounded:
                startActivity(new Intent(getContext(), LockSoundActivity.class));
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        toggleLock(isChecked);
    }

    private void updateLockUi() {
        float alpha = 0.5f;
        // The lock counts as on only when LockScreenService is running and the stored active
        // lockscreen type equals this fragment's lock_type. Otherwise the box is unchecked and the
        // labels are dimmed to 0.5 alpha.
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("pref_lock", Context.MODE_PRIVATE);
        int active_lockscreen = sharedPreferences.getInt("active_lockcreen", 0);
        // Detached so the setChecked calls below don't trigger toggleLock; it is re-attached at
        // the end.
        enableLock.setOnCheckedChangeListener(null);
        if (App.isServiceRunning(LockScreenService.class, requireActivity()) && active_lockscreen == lock_type) {
            enableLock.setChecked(true);
            alpha = 1.0f;
        } else enableLock.setChecked(false);

        // Rows accept clicks only while the lock is shown as enabled.
        changePatternLayout.setEnabled(enableLock.isChecked());
        changePasswordLayout.setEnabled(enableLock.isChecked());
        customiseSliderLayout.setEnabled(enableLock.isChecked());
        lockSoundLayout.setEnabled(enableLock.isChecked());
        changeTemplateLayout.setEnabled(enableLock.isChecked());

        changePatternTextView.setAlpha(alpha);
        changePasswordTextView.setAlpha(alpha);
        customiseSliderTextView.setAlpha(alpha);
        lockScreenSoundsTextView.setAlpha(alpha);
        changeTemplateTextView.setAlpha(alpha);

        enableLock.setOnCheckedChangeListener(this);
    }

    /**
     * Returns true only when both permissions are already granted. Otherwise it requests just the
     * missing ones under REQUEST_CODE_MULTIPLE_PERMISSIONS and returns false; the permission result
     * callback continues the flow.
     */
    private boolean requestStoragePermissions() {
        List<String> permissions = new ArrayList<>();
        int externalStorage = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int callState = ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_PHONE_STATE);

        // Only missing permissions are listed, storage before phone state, which fixes the index
        // order onRequestPermissionsResult relies on.
        if (externalStorage != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        if (callState != PackageManager.PERMISSION_GRANTED)
            permissions.add(Manifest.permission.READ_PHONE_STATE);
        if (!permissions.isEmpty()) {
            requestPermissions(permissions.toArray(new String[0]), Constants.REQUEST_CODE_MULTIPLE_PERMISSIONS);
            return false;
        }

        return true;
    }

    private void toggleLock(boolean start) {
        if (start) {
            // Returns early while a request is pending; onRequestPermissionsResult picks the flow
            // up again.
            if (!requestStoragePermissions()) return;
            // Stops here until overlay permission is available; onActivityResult retries.
            if (!App.requestOverlayPermission(this)) return;
        }
        applyLockState(start);
    }

    private void applyLockState(boolean start) {
        if (start) {
            // Starting opens the setup activity for the type. The service is not started here, and
            // any other type starts nothing.
            if (lock_type == 0) {
                startActivity(new Intent(getContext(), LockSlideActivity.class));
            } else if (lock_type == 1) {
                startActivity(new Intent(getContext(), LockPatternActivity.class));
            } else if (lock_type == 2) {
                startActivity(new Intent(getContext(), LockPinActivity.class));
            }
        } else {
            // Disabling needs no permissions: it stops the service, shows a toast, and
            // updateLockUi re-reads the service state.
            Intent stopLockIntent = new Intent(getContext(), LockScreenService.class);
            requireActivity().stopService(stopLockIntent);
            Toast.makeText(getContext(), getString(R.string.lockscreen_disabled), Toast.LENGTH_SHORT).show();
            updateLockUi();
        }
    }

    private void onPermissionDialogPositive(int allowButton, DialogInterface dialog, int which) {
        // Only the allow variant requests the missing permissions again, and their result returns
        // to onRequestPermissionsResult.
        if (allowButton == R.string.allow)
            requestStoragePermissions();
    }

    private static void onPermissionDialogNegative(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void addNativeAd() {
        // The layout is added invisible before ads are checked, so with no ads the container holds
        // only an invisible view.
        View adLayout = View.inflate(getContext(), R.layout.native_settings, null);
        adLayout.setVisibility(View.INVISIBLE);

        nativeAdContainer.addView(adLayout);

        int noNativeAds;
        if (AdHelper.getInstance(requireActivity()).getCategoryNativeAds() != null) {
            noNativeAds = AdHelper.getInstance(requireActivity()).getCategoryNativeAds().size();
        } else {
            noNativeAds = 0;
        }

        // A null ad list counts as empty, and the method returns before any ad view is bound.
        if (noNativeAds == 0) {
            return;
        } else {
            // Wraps around, for example with 3 cached ads an index of 3 becomes 0.
            if (nativeIndex >= noNativeAds) {
                nativeIndex = 0;
            }
        }

        ImageView imageIcon = adLayout.findViewById(R.id.adIcon);
        TextView action = adLayout.findViewById(R.id.adButton);
        TextView title = adLayout.findViewById(R.id.adTitle);
        UnifiedNativeAdView adView = adLayout.findViewById(R.id.adHolder);
        MediaView mediaView = adLayout.findViewById(R.id.adMedia);

        // The icon view is registered first because the icon drawable is set through
        // adView.getIconView().
        adView.setIconView(imageIcon);

        UnifiedNativeAd nativeAd = AdHelper.getInstance(requireActivity()).getCategoryNativeAds().get(nativeIndex);
        title.setText(nativeAd.getHeadline());
        action.setText(nativeAd.getCallToAction());
        if (nativeAd.getIcon() != null)
            ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());

        adView.setHeadlineView(title);
        adView.setCallToActionView(action);
        adView.setMediaView(mediaView);
        // The ad is bound after all its asset views are registered on the UnifiedNativeAdView, so
        // clicks and impressions map to those views.
        adView.setNativeAd(nativeAd);

        if (adLayout.getVisibility() == View.INVISIBLE)
            adLayout.setVisibility(View.VISIBLE);

        // Advances so that the next view of this fragment shows the following ad.
        nativeIndex++;
    }

    // Helper method to show an AlertDialog for permission requests
    private void showPermissionDialog(int allowButton, int allowPermission) {
        // allowButton labels the positive button and decides its action in
        // onPermissionDialogPositive; allowPermission is the message. Cancel just dismisses.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(requireActivity());
        alertDialogBuilder.setMessage(allowPermission);
        alertDialogBuilder.setPositiveButton(allowButton,
                (dialog, which) -> onPermissionDialogPositive(allowButton, dialog, which));
        alertDialogBuilder.setNegativeButton(R.string.cancel,
                LockscreenFragment::onPermissionDialogNegative);
        alertDialogBuilder.create().show();
    }
}
