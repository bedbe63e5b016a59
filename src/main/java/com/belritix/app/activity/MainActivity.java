/*
 * Runs the app's main screen: a splash overlay with an in-app update check, a navigation drawer
 * that switches among ringtones, wallpapers, keyboards and lock screens, and category and
 * favorites lists that Back returns from. The fields type, content, position, category, back and
 * isInCategory are shared state: the navigation, item-click and Back handlers set them, and
 * showContentFragment and updateToolbarTitle read them to build the shown fragment and its title.
 * Sign-in, Play Billing for ad removal, permission results and activity results are routed back
 * into the same state. onCreate must run first, since it sets preferences, the toolbar, the drawer
 * and the analytics instance that the other methods use.
 */
package com.belritix.app.activity;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import androidx.core.content.res.ResourcesCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseUser;
import com.belritix.app.R;
import com.belritix.app.dialog.InAppDialog;
import com.belritix.app.dialog.LoginDialog;
import com.belritix.app.dialog.NativeDialog;
import com.belritix.app.dialog.RateDialog;
import com.belritix.app.dialog.SettingsDialog;
import com.belritix.app.dialog.SupportDialog;
import com.belritix.app.fragment.ContentFragment;
import com.belritix.app.fragment.ContentKeyboardsFragment;
import com.belritix.app.fragment.ContentLockscreensFragment;
import com.belritix.app.fragment.LockscreenFragment;
import com.belritix.app.fragment.RingtonesFragment;
import com.belritix.app.fragment.WallpapersFragment;
import com.belritix.app.helpers.App;
import com.belritix.app.helpers.Constants;
import com.belritix.app.helpers.CustomTypefaceSpan;
import com.belritix.app.helpers.FirebaseData;
import com.belritix.app.helpers.FirebaseLogin;
import com.belritix.app.helpers.Permissions;
import com.belritix.app.listeners.IItemClick;
import com.belritix.app.listeners.ILogin;
import com.belritix.app.listeners.IUpdateUI;
import com.belritix.app.object.Category;
import com.belritix.app.start.AdHelper;

import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.bumptech.glide.request.RequestOptions;

/**
 * Acts as the listener for item clicks, login results, purchases, ads and interstitials. So
 * dialogs, fragments and the billing client report back here rather than holding their own copies
 * of the navigation state.
 */
public class MainActivity extends BaseActivity implements IItemClick, InAppDialog.InAppListener, ILogin, IUpdateUI, View.OnClickListener, AdHelper.AdsListener, PurchasesUpdatedListener, AdHelper.InterstitialListener {

    ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Default shared preferences, set first in onCreate; holds "adsRemoved", "theme" and the
     * "rateDialog" show counter.
     */
    SharedPreferences preferences;
    /**
     * Kept so that a second Back with the drawer open can dismiss the settings dialog before the
     * activity closes.
     */
    SettingsDialog settingsDialog;

    private final int REQUEST_APP_UPDATE = 99;
    private final int KEYBOARD_ENABLE = 5444;

    /**
     * True when the last move was back to a parent screen; showContentFragment then plays the
     * reverse slide animation.
     */
    boolean back = false;
    /**
     * Once true, the rate dialog is not offered again by this activity instance. handleUpdateInfo
     * also sets it, so no rating prompt competes with an immediate update flow.
     */
    boolean rated = false;
    boolean nativeLoaded = false;

    private boolean isLightTheme;

    private DrawerLayout drawer;
    private Toolbar toolbar;
    private NavigationView navigationView;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Guards setNavigationBackMode so the toolbar back-arrow listener is registered only once
     * while in back mode.
     */
    private boolean mToolBarNavigationListenerIsRegistered = false;
    /**
     * Set by onSaveInstanceState and cleared in onResume and onRestoreInstanceState;
     * showContentFragment skips fragment transactions while it is true.
     */
    private boolean isOnSaveInstanceStateCalled = false;
    /**
     * Set when the immediate update flow returns without RESULT_OK; onNativeAdDismissed then sends
     * the user to the store and finishes.
     */
    private boolean updateRequired;
    private boolean isInCategory;

    /**
     * Current screen. Values 0 to 3 are the top-level kinds picked from the drawer;
     * updateToolbarTitle treats 4 and 5 as category lists and 6 as lock-screen settings, and
     * onBackPressed maps these deeper values back to a top-level one.
     */
    private int type;
    /**
     * Top-level kind (0 ringtones, 1 wallpapers, 2 keyboards, 3 lock screens). Unlike type, it
     * stays put while drilling into a category, so analytics suffixes and the settings dialog
     * still see the parent kind.
     */
    private int content = 0;
    private int category = 0;
    /**
     * Index passed to the content fragment as the "category" argument: a category, -1 for
     * favorites, or 0 to 2 for the lock-screen settings pages.
     */
    private int position = 0;

    private BillingClient billingClient;
    /**
     * Only one product is queried, so productsList normally has a single entry.
     */
    private List<String> additionalSkuList = Arrays.asList("remove_ads");
    /**
     * Null until the SKU query succeeds; onRemoveAdsRequested shows a waiting toast while it is
     * still null.
     */
    private List<SkuDetails> productsList;

    private void setMenuItemFont(MenuItem mi) {
        // Wraps the whole title in a span with the bundled font, because a menu item title cannot
        // take a typeface directly.
        Typeface customFont = ResourcesCompat.getFont(this, R.font.prompt);
        SpannableString s = new SpannableString(mi.getTitle());
        s.setSpan(new CustomTypefaceSpan("", customFont), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        mi.setTitle(s);
    }

    private void checkForAppUpdate() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);
        // Cleared before the async query, so a stale flag from an earlier check cannot force a
        // store redirect.
        updateRequired = false;

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> handleUpdateInfo(appUpdateManager, appUpdateInfo));
    }

    private boolean showRateDialogIfNeeded() {
        // Shows nothing if the activity is going away, a prompt was already shown this session, or
        // the drawer layout is hidden.
        if (!isDestroyed() && !isFinishing() && !rated && findViewById(R.id.drawer_layout).getVisibility() != View.INVISIBLE) {
            int numShow = preferences.getInt("rateDialog", 0);
            // The counter caps the prompt at five showings in total: counts 0 to 4 show it and
            // store 1 to 5, and a stored 5 stops it for good.
            if (numShow < 5 && !isFinishing()) {
                RateDialog rd = new RateDialog(MainActivity.this);
                rd.show();
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("rateDialog", numShow + 1);
                editor.apply();
                rated = true;
                // Returning true lets onBackPressed consume the Back press instead of closing the
                // activity.
                return true;
            }
        }
        return false;
    }

    private void showKeyboardPicker() {
        // The hint is only shown when this app's keyboard is not the default; the system picker
        // opens either way.
        if (!App.isDefaultInputMethodEnabled(MainActivity.this)) {
            Toast.makeText(MainActivity.this, getString(R.string.keyboard_choose), Toast.LENGTH_SHORT).show();
        }
        InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imeManager.showInputMethodPicker();
    }

    private void setFavoritesVisible(boolean visible) {
        // Requires the options menu to be inflated already, since it looks up the favorites item
        // on the toolbar menu.
        toolbar.getMenu().findItem(R.id.favorites).setVisible(visible);
    }

    /**
     * Switches the toolbar between a back arrow, which calls onBackPressed, and the drawer's home
     * icon. Category and settings screens turn back mode on, and onBackPressed turns it off on
     * return to a top-level screen.
     */
    private void setNavigationBackMode(boolean back) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(back);
            actionBar.setHomeButtonEnabled(back);
        }

        if (back) {
            actionBarDrawerToggle.setDrawerIndicatorEnabled(false);
            // needed to change burger to back button
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            if (!mToolBarNavigationListenerIsRegistered) {
                actionBarDrawerToggle.setToolbarNavigationClickListener((v) -> onToolbarNavigationClick(v));
                mToolBarNavigationListenerIsRegistered = true;
            }
        } else {
            // revert navigationIcon to burger (roll back changes)
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            actionBarDrawerToggle.setDrawerIndicatorEnabled(true);
            actionBarDrawerToggle.setToolbarNavigationClickListener(null);
            mToolBarNavigationListenerIsRegistered = false;
            // Restores the custom home icon, because re-enabling the drawer indicator would
            // otherwise show the toggle's default icon.
            toolbar.setNavigationIcon(R.drawable.home);
        }
    }

    private void onToolbarNavigationClick(View view) {
        onBackPressed();
    }

    /**
     * Opens the system input-method settings with KEYBOARD_ENABLE when this keyboard is not
     * enabled. onActivityResult then opens the picker once the user has enabled it. Returns true
     * only when it is already enabled.
     */
    private boolean ensureKeyboardEnabled() {
        if (!App.isInputMethodEnabled(this)) {
            Toast.makeText(this, getString(R.string.keyboard_enable), Toast.LENGTH_SHORT).show();
            startActivityForResult(new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS), KEYBOARD_ENABLE);
            return false;
        }
        return true;
    }

    /**
     * Despite the name, the splash stays in place here: after splashDuration milliseconds it only
     * swaps in the logo and fades the title in. The splash is removed later, from onClick.
     */
    private void scheduleSplashHide() {
        int mDuration = getResources().getInteger(R.integer.splashDuration);

        TextView tv = findViewById(R.id.title);
        // Handler() with no argument binds to the calling thread's looper, here the main thread,
        // so the view work runs on the UI thread.
        new Handler().postDelayed(() -> {
            animateSplashTitle(tv);
        }, mDuration);
    }

    private void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
        // A failed or empty response leaves any earlier list in place rather than clearing it.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
            productsList = skuDetailsList;
        }
    }

    /**
     * An immediate update available and allowed starts the update flow, and its result comes back
     * to onActivityResult under REQUEST_APP_UPDATE. Every other outcome, including a failed
     * launch, goes straight on to the splash animation.
     */
    private void handleUpdateInfo(AppUpdateManager appUpdateManager, AppUpdateInfo appUpdateInfo) {
        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
            rated = true;
            try {
                appUpdateManager.startUpdateFlowForResult(
                        appUpdateInfo, AppUpdateType.IMMEDIATE, this, REQUEST_APP_UPDATE);
            } catch (IntentSender.SendIntentException e) {
                e.printStackTrace();
                scheduleSplashHide();
            }
        } else {
            scheduleSplashHide();
        }
    }

    /**
     * The ad-free flag is only written to preferences here. onCreate reads it into
     * Constants.ADS_REMOVED at the next start, so ads stay active for the rest of this session.
     */
    private void onAdsRemovalAcknowledged(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("adsRemoved", true);
            editor.apply();
        }
    }

    private void animateSplashTitle(TextView tv) {
        ImageView iv = findViewById(R.id.splash_image);
        iv.setImageResource(R.drawable.logo);
        tv.setText(R.string.app_name);

        // Starts at 0.1 rather than 0 and fades to full opacity over 500 ms.
        tv.setAlpha(0.1f);
        tv.animate().alpha(1.0f).setDuration(500);
    }

    private void removeSplashLayout(DialogInterface dialog) {
        ViewGroup mainHolder = findViewById(R.id.mainHolder);
        View splashLayout = findViewById(R.id.splashLayout);
        mainHolder.removeView(splashLayout);
    }

    /**
     * If the user declined the required update, closing the native-ad dialog sends them to the
     * store and closes the app.
     */
    private void onNativeAdDismissed(DialogInterface dialog) {
        if (updateRequired) {
            openPlayStoreRating();
            finish();
        }
    }

    private boolean onNavigationItemSelected(MenuItem item) {
        // Cleared for every drawer choice, so a new top-level screen never opens in category mode.
        isInCategory = false;

        switch (item.getItemId()) {
            case R.id.nav_wallpapers:
                toolbar.getMenu().findItem(R.id.favorites).setVisible(true);
                // Favorites is shown for ringtones and wallpapers and hidden for keyboards and
                // lock screens; switchContentType does nothing when the picked kind is already
                // current.
                switchContentType(1);
                drawer.closeDrawers();
                break;
            case R.id.nav_ringtones:
                toolbar.getMenu().findItem(R.id.favorites).setVisible(true);
                switchContentType(0);
                drawer.closeDrawers();
                break;
            case R.id.nav_keyboards:
                switchContentType(2);
                toolbar.getMenu().findItem(R.id.favorites).setVisible(false);
                drawer.closeDrawers();
                break;
            case R.id.nav_locks:
                switchContentType(3);
                toolbar.getMenu().findItem(R.id.favorites).setVisible(false);
                drawer.closeDrawers();
                break;
            case R.id.nav_remove_ads:
                // The drawer stays open behind this dialog, unlike the other entries.
                InAppDialog inAppDialog = new InAppDialog(this);
                inAppDialog.show();
                break;
            case R.id.nav_share:
                shareApp();
                drawer.closeDrawers();
                logActionEvent("main_share");
                break;
            case R.id.nav_settings:
                // Built with the current content kind so the dialog can show settings for that
                // kind.
                settingsDialog = new SettingsDialog(this, content);
                if (!isFinishing()) {
                    settingsDialog.show();
                }
                drawer.closeDrawers();
                logActionEvent("main_settings");
                break;
            case R.id.nav_rate:
                openPlayStoreRating();
                drawer.closeDrawers();
                logActionEvent("main_rate");
                break;
            case R.id.nav_support:
                SupportDialog supportDialog = new SupportDialog(this);
                supportDialog.show();
                drawer.closeDrawers();
                logActionEvent("main_support");
                break;
            default:
                break;
        }

        // Returning true marks the tapped item as selected in the NavigationView.
        return true;
    }

    private void onLoginClicked(View v, View loginLayout) {
        // The header's login area is disabled for one second, so a double tap cannot open two
        // login dialogs.
        v.findViewById(R.id.loginLayout).setEnabled(false);
        new Handler().postDelayed(() -> enableLoginLayout(v), 1000);
        if (!isFinishing()) {
            // The current Firebase user, which may be null, is passed to the dialog.
            LoginDialog loginDialog = new LoginDialog(MainActivity.this, FirebaseLogin.getInstance(MainActivity.this).getCurrentUser());
            loginDialog.show();
        }
    }

    private static void enableLoginLayout(View v) {
        v.findViewById(R.id.loginLayout).setEnabled(true);
    }

    private void checkNavigationItem() {
        // Menu index is type + 1 because the drawer items for types 0 to 3 start at index 1; for
        // example, type 2 checks item 2 + 1 = 3. Only valid while type is 0 to 3.
        navigationView.getMenu().getItem(type + 1).setChecked(true);
    }

    /**
     * Builds the analytics key from the content suffix and the selected category name; for
     * example, content 0 with category -1 gives "rt_favorites". For a non-negative category it
     * reads Constants.SELECTED_CATEGORY, which must be set by then.
     */
    private String getCategoryKey() {
        if (category < 0) {
            return getContentSuffix() + "_favorites";
        }
        return getContentSuffix() + "_" + Constants.SELECTED_CATEGORY.getName();
    }

    // The Top tab's list is a child of ContentFragment, so the children are searched as well.
    private List<Fragment> shownFragments() {
        // Only one level of children is added, so fragments nested deeper than a child of a
        // top-level fragment are not returned.
        List<Fragment> fragments = new ArrayList<>(getSupportFragmentManager().getFragments());
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            fragments.addAll(f.getChildFragmentManager().getFragments());
        }
        return fragments;
    }

    /**
     * Maps type to a new fragment instance; types 0 and 1 are passed to ContentFragment as 0 and
     * 1. Wallpapers and any value not listed fall through to the wallpaper ContentFragment.
     */
    private Fragment createContentFragment() {
        switch (type) {
            case Constants.RINGTONE_CATEGORY:
                return new ContentFragment(0, isInCategory);
            case Constants.KEYBOARDS_CATEGORY:
                return new ContentKeyboardsFragment();
            case Constants.LOCKS_CATEGORY:
                return new ContentLockscreensFragment();
            case Constants.RINGTONE_LIST:
                return new RingtonesFragment(false);
            case Constants.WALLPAPER_GRID:
                return new WallpapersFragment(false);
            case Constants.LOCKS_SETTINGS:
                return new LockscreenFragment();
        }

        return new ContentFragment(1, isInCategory);
    }

    private void showContentFragment() {
        // Committing a fragment transaction after onSaveInstanceState throws
        // IllegalStateException, so the screen change is dropped instead.
        if (isOnSaveInstanceStateCalled) {
            return;
        }

        updateToolbarTitle();

        Fragment fragment = createContentFragment();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction().disallowAddToBackStack();

        Bundle args = new Bundle();
        // The fragment reads the selected position from the "category" argument, whatever the
        // content kind.
        args.putInt("category", position);
        fragment.setArguments(args);

        // A negative position (favorites) gets no animation. Going back uses the reverse slide,
        // except on the keyboards screen, which holds still. Going forward slides in, except for
        // the ringtone list.
        if (position >= 0) {
            if (this.back) {
                if (this.type != Constants.KEYBOARDS_CATEGORY) {
                    ft.setCustomAnimations(R.anim.slide_from_left, R.anim.slide_to_right);
                } else {
                    ft.setCustomAnimations(R.anim.hold, 0);
                }
            } else {
                if (this.type != Constants.RINGTONE_LIST) {
                    ft.setCustomAnimations(R.anim.slide_from_right, R.anim.slide_to_left);
                }
            }
        }
        // replace with the back stack disabled means Back never pops fragments; onBackPressed
        // rebuilds the parent screen itself.
        ft.replace(R.id.flcontent, fragment, null);
        ft.commit();
    }

    private void logActionEvent(String logValue) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, logValue);
        firebaseAnalytics.logEvent("action_selected", bundle);
    }

    private void logContentSelected(String state) {
        Bundle bundle = new Bundle();
        // Joins the caller's state with the kind suffix; for example, "main" with content 3 logs
        // "main_ls".
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, state + "_" + getContentSuffix());
        firebaseAnalytics.logEvent("content_selected", bundle);
    }

    private void logCategorySelected() {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, getCategoryKey());
        firebaseAnalytics.logEvent("category_selected", bundle);
    }

    /**
     * Maps content to a short tag for analytics keys. Any value outside 0 to 3 also yields "wp".
     */
    private String getContentSuffix() {
        switch (content) {
            case 0:
                return "rt";
            case 2:
                return "kb";
            case 1:
                return "wp";
            case 3:
                return "ls";
        }

        return "wp";
    }

    private void openPlayStoreRating() {
        try {
            // Tries the store app's market URI first and falls back to the web page when no
            // activity handles it. A toast is shown only if both fail.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), getString(R.string.rating_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Does nothing when the chosen kind is already shown. Otherwise it resets the position and the
     * global selected index to 0, so the new kind opens at its first category.
     */
    private void switchContentType(int type) {
        if (type != this.type) {
            back = false;
            this.type = type;
            content = type;

            position = 0;
            Constants.SELECTED_CATEGORY_INDEX = 0;

            // Must follow the updates to type and position, since showContentFragment and
            // updateToolbarTitle read them.
            showContentFragment();

            checkNavigationItem();
            logContentSelected("main");
        }
    }

    /**
     * Applies the bundled font to every top-level drawer item and to each item of any non-empty
     * submenu.
     */
    private void applyMenuFonts() {
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem mi = menu.getItem(i);
            SubMenu subMenu = mi.getSubMenu();
            if (subMenu != null && subMenu.size() > 0) {
                for (int j = 0; j < subMenu.size(); j++) {
                    setMenuItemFont(subMenu.getItem(j));
                }
            }
            setMenuItemFont(mi);
        }
    }

    /**
     * Titles follow type: 0, 2 and 3 use fixed strings and any other unlisted value reads
     * "wallpapers". For 4 and 5 a negative position reads "favorites"; otherwise the category key
     * is looked up as a string resource, with the raw name as fallback. For 6, positions 0 to 2
     * name the lock-screen kind. Where none of these applies, the title is left empty.
     */
    private void updateToolbarTitle() {
        String newTitle = "";
        switch (type) {
            case 0:
                newTitle = getString(R.string.ringtones);
                break;
            case 2:
                newTitle = getString(R.string.keyboards);
                break;
            case 3:
                newTitle = getString(R.string.lock_screens);
                break;
            default:
                newTitle = getString(R.string.wallpapers);
                break;
            case 5:
            case 4:
                if (position < 0) {
                    newTitle = getString(R.string.favorites);
                } else {
                    Category selectedCategory = Constants.SELECTED_CATEGORY;
                    // A category name must be longer than one character, and the key must be
                    // non-null, before it replaces the empty default.
                    if (selectedCategory != null && selectedCategory.getName() != null && Constants.SELECTED_CATEGORY.getName().length() > 1) {
                        String key = Constants.SELECTED_CATEGORY.getKey();
                        if (key != null) {
                            int id = getResources().getIdentifier(key, "string", getPackageName());
                            // getIdentifier returns 0 when no string resource has that key, and
                            // the stored category name is shown instead.
                            newTitle = id != 0 ? getString(id) : Constants.SELECTED_CATEGORY.getName();
                        }
                    }
                }
                break;
            case 6:
                if (position == 0) {
                    newTitle = getString(R.string.slide_lockscreen);
                } else if (position == 1) {
                    newTitle = getString(R.string.pattern_lockscreen);
                } else if (position == 2) {
                    newTitle = getString(R.string.password_lockscreen);
                }
                break;
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(newTitle);
        }
    }

    /**
     * Wires the drawer: applies fonts, routes item taps to onNavigationItemSelected, and installs
     * a toggle whose opening sets a flag so any playing ringtone stops. It also hooks the header's
     * login area to onLoginClicked.
     */
    private void setupDrawer() {
        applyMenuFonts();
        navigationView.setNavigationItemSelectedListener(item -> onNavigationItemSelected(item));
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawer, toolbar, 0, 0) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (Constants.ACTIVE_PLAYER) {
                    Constants.STOP_PLAYER = true;
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // the default implementation animates the burger icon,
                // so this implementation disables that.
            }
        };
        // syncState runs before the custom icon is set; calling it later would replace home2 with
        // the toggle's own indicator.
        actionBarDrawerToggle.syncState();
        toolbar.setNavigationIcon(R.drawable.home2);
        drawer.addDrawerListener(actionBarDrawerToggle);

        View headerView = navigationView.getHeaderView(0);
        headerView.findViewById(R.id.loginLayout).setOnClickListener((v) -> {
            onLoginClicked(headerView, v);
        });
    }

    /**
     * Pending purchases are enabled, and purchase updates arrive in onPurchasesUpdated because
     * this activity is the listener. A disconnect is not retried, so productsList stays null if
     * setup never succeeds.
     */
    private void setupBilling() {
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The billing client is ready.
                    queryProducts();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void shareApp() {
        Intent i = new Intent(Intent.ACTION_SEND);
        // Share intent sent through a chooser titled with the app name; any failure to start it
        // becomes a toast.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        try {
            startActivity(Intent.createChooser(i, getString(R.string.app_name)));
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), getString(R.string.share_error), Toast.LENGTH_SHORT).show();
        }
    }

    private void openKeyboardActivity() {
        Intent intent = new Intent(MainActivity.this, KeyboardActivity.class);
        startActivity(intent);
    }

    /**
     * Fills the drawer header with the user's name and round-cropped photo, or with the login
     * prompt and default icon when there is no user. Both branches rebuild the content fragment;
     * signing out also clears Constants.user.
     */
    private void updateLoginUi(FirebaseUser currentUser) {
        if (currentUser != null) {
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.login)).setText(currentUser.getDisplayName());
            Glide.with(getApplicationContext()).load(currentUser.getPhotoUrl()).apply(new RequestOptions().circleCrop()).into((ImageView) navigationView.getHeaderView(0).findViewById(R.id.profile));
            showContentFragment();
        } else {
            ((TextView) navigationView.getHeaderView(0).findViewById(R.id.login)).setText(getString(R.string.login));
            ((ImageView) navigationView.getHeaderView(0).findViewById(R.id.profile)).setImageResource(R.drawable.ic_contact_red);

            showContentFragment();
            Constants.user = null;
        }
    }

    /**
     * Queries details for the one-time ("inapp") product list; the result lands in
     * onSkuDetailsResponse on the listener's callback.
     */
    private void queryProducts() {
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(additionalSkuList).setType("inapp");
        billingClient.querySkuDetailsAsync(params.build(), (billingResult, skuDetailsList) -> onSkuDetailsResponse(billingResult, skuDetailsList));
    }

    @Override
    public void onItemClick(int contentType, int position) {
        // type is taken from the click even for keyboard actions, which never replace the fragment
        // themselves.
        back = false;
        type = contentType;

        // For keyboards, position 0 enables the keyboard, position 1 opens the system picker, and
        // any other position opens KeyboardActivity.
        if (contentType == Constants.KEYBOARDS_CATEGORY) {
            if (position == 0) {
                ensureKeyboardEnabled();
            } else if (position == 1) {
                showKeyboardPicker();
            } else {
                openKeyboardActivity();
            }
        } else if (contentType == Constants.RINGTONE_LIST || contentType == Constants.WALLPAPER_GRID) {
            // category and position share the same value, so -1 means favorites both for the
            // analytics key and for the fragment argument.
            this.category = position;
            this.position = position;
            setNavigationBackMode(true);
            setFavoritesVisible(false);
            showContentFragment();
            logCategorySelected();
            // Set after the fragment is built, so it affects ContentFragments created later, such
            // as the parent screen rebuilt on Back. A favorites click (-1) leaves it unchanged.
            if (position != -1) {
                isInCategory = true;
            }
        } else if (contentType == Constants.LOCKS_SETTINGS) {
            this.position = position;
            setNavigationBackMode(true);
            setFavoritesVisible(false);
            showContentFragment();
        }
    }

    /**
     * Only PURCHASED and not yet acknowledged purchases are acknowledged, and only a successful
     * acknowledgement records the ad-free flag. Pending purchases get a toast and are left for a
     * later update.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                // Acknowledge the purchase if it hasn't already been acknowledged.
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, billingResult -> onAdsRemovalAcknowledged(billingResult));
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            Toast.makeText(this, "Purchase Pending", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // When an interstitial shows, the activity stays open and onInterstitialClosed finishes it
        // once the ad closes.
        if (!AdHelper.getInstance(this).tryShowInterstitial("Back")) {
            finish();
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public void onRemoveAdsRequested(int position) {
        // position indexes the SKU list returned by the query; since one SKU is requested, index 0
        // is the one normally present.
        if (productsList != null) {
            BillingFlowParams billingFlowParams = BillingFlowParams
                    .newBuilder()
                    .setSkuDetails(productsList.get(position))
                    .build();

            billingClient.launchBillingFlow(
                    this,
                    billingFlowParams
            );
        } else {
            Toast.makeText(this, "Waiting for service...", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Routes results by request code. Google sign-in results are turned into a Firebase
        // sign-in, 111 links a Google account, and 64206 and 222 go to FirebaseLogin. The
        // keyboard, update, contact-picker and write-settings codes are handled locally below.
        if (requestCode == FirebaseLogin.RC_SIGN_IN) {
            com.google.android.gms.tasks.Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(com.google.android.gms.common.api.ApiException.class);
                if (account != null) {
                    FirebaseLogin.getInstance(this).signInWithGoogle(account);
                }
            } catch (com.google.android.gms.common.api.ApiException e) {
                Log.w("GoogleActivity", "Google sign in failed", e);
                updateLoginUi(null);
            }
        } else if (requestCode == 64206) {
            FirebaseLogin.getInstance(this).onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 111) {
            com.google.android.gms.tasks.Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(com.google.android.gms.common.api.ApiException.class);
                if (account != null) {
                    FirebaseLogin.getInstance(this).linkGoogleAccount(account);
                }
            } catch (com.google.android.gms.common.api.ApiException e) {
                Log.w("GoogleActivity", "Google sign in failed", e);
                updateLoginUi(null);
            }
        } else if (requestCode == 222) {
            FirebaseLogin.getInstance(this).linkFacebookAccount();
        } else if (requestCode == KEYBOARD_ENABLE) {
            if (App.isInputMethodEnabled(this)) {
                showKeyboardPicker();
            }
        } else if (requestCode == REQUEST_APP_UPDATE) {
            // A declined or failed immediate update still lets the splash continue, but marks the
            // update as required so dismissing the native ad sends the user to the store.
            if (resultCode != RESULT_OK) {
                updateRequired = true;
                scheduleSplashHide();
            }
        } else if (requestCode == Constants.CONTACT_CHOOSER_ACTIVITY_CODE) {
            if (resultCode == RESULT_OK) {
                // The picked contact URI goes to every ringtone fragment currently shown,
                // including those nested in ContentFragment.
                List<Fragment> fragments = shownFragments();
                for (Fragment f : fragments) {
                    if (f instanceof RingtonesFragment) {
                        ((RingtonesFragment) f).setContactRingtone(data.getData());
                    }
                }
            }
        } else if (requestCode == Constants.REQUEST_WRITE_SETTINGS_CODE) {
            // After returning from the write-settings screen, storage permission is requested
            // next; the outcome returns to onRequestPermissionsResult.
            App.requestWriteStoragePermission(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Any Back press asks the active player to stop before navigating.
        if (Constants.ACTIVE_PLAYER) {
            Constants.STOP_PLAYER = true;
        }

        // On top-level screens the first Back opens the drawer. With the drawer open, Back
        // dismisses settings, may show the rate prompt instead of leaving, and otherwise closes
        // the activity.
        if (type <= 3) {
            if (!drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.openDrawer(GravityCompat.START);
            } else {
                if (settingsDialog != null) {
                    settingsDialog.dismiss();
                    settingsDialog = null;
                }

                if (showRateDialogIfNeeded()) {
                    return;
                }

                super.onBackPressed();
            }
        } else {
            // List screens return to their parent by subtracting 4, and lock settings by
            // subtracting 3; for example, wallpaper favorites at 5 go back to wallpapers at 1.
            // Other deeper types are left unchanged here.
            if (type == Constants.RINGTONE_LIST || type == Constants.WALLPAPER_GRID) {
                type = type - 4;
                back = true;
            } else if (type == Constants.LOCKS_SETTINGS) {
                type = type - 3;
                back = true;
            }

            if (type <= 3) {
                setNavigationBackMode(false);
            }

            // Favorites is visible only on the ringtone (0) and wallpaper (1) screens.
            setFavoritesVisible(type > 1 ? false : true);
            showContentFragment();
        }
    }

    @Override
    public void onClick(View v) {
        // The splash's start button. If native ads loaded, it shows the first one in a dialog; the
        // splash is removed when the dialog shows, and dismissing it runs the update check.
        // Without ads, the splash is removed at once.
        if (v.getId() == R.id.start) {
            if (nativeLoaded && AdHelper.getInstance(this).getCategoryNativeAds() != null) {
                Dialog dialog = new NativeDialog(MainActivity.this, (com.google.android.gms.ads.formats.UnifiedNativeAd) AdHelper.getInstance(this).getCategoryNativeAds().get(0));
                dialog.setOnDismissListener((dialogInterface) -> onNativeAdDismissed(dialogInterface));
                dialog.setOnShowListener((dialogInterface) -> removeSplashLayout(dialogInterface));
                dialog.show();
            } else {
                ViewGroup mainHolder = findViewById(R.id.mainHolder);
                View splashLayout = findViewById(R.id.splashLayout);
                mainHolder.removeView(splashLayout);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null stops the fragment manager from restoring saved fragments;
        // showContentFragment builds the current one afresh, while savedInstanceState is still
        // used below to skip the splash.
        super.onCreate(null);
        preferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(this);
        // Read before any ad work so that both the ads SDK and the ad helper are skipped for
        // ad-free users.
        Constants.ADS_REMOVED = preferences.getBoolean("adsRemoved", false);
        if (!Constants.ADS_REMOVED) {
            MobileAds.initialize(this, getString(R.string.app_id));
        }

        isLightTheme = preferences.getBoolean("theme", false);
        // The theme must be set before setContentView so the inflated views take its attributes.
        if (isLightTheme) {
            setTheme(R.style.LightTheme);
        } else {
            setTheme(R.style.DarkTheme);
        }

        AppEventsLogger.activateApp(getApplication());
        setContentView(R.layout.activity_main);
        toolbar = findViewById(R.id.toolbar);

        // A fresh start keeps the splash, which swallows clicks and runs the update check. A
        // re-creation removes the splash at once and applies the status bar style for the dark
        // theme.
        if (savedInstanceState == null) {
            findViewById(R.id.splashLayout).setOnClickListener((v) -> onSplashClicked(v));
            checkForAppUpdate();
        } else {
            if (findViewById(R.id.splashLayout) != null) {
                ViewGroup mainHolder = findViewById(R.id.mainHolder);
                View splashLayout = findViewById(R.id.splashLayout);
                mainHolder.removeView(splashLayout);
            }

            if (!isLightTheme) {
                App.toggleLightStatusBar(getWindow().getDecorView());
            }
        }

        if (!Constants.ADS_REMOVED) {
            AdHelper.getInstance(MainActivity.this).initAdActions(AdHelper.ACTION_AD_ONLY);
        }

        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.left);
        }

        // The launching intent may choose the starting kind; without the extra it opens ringtones
        // (0). content and type start equal.
        content = type = getIntent().getIntExtra("content", 0);
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        drawer = findViewById(R.id.drawer_layout);
        drawer.setScrimColor(Color.TRANSPARENT);
        navigationView = findViewById(R.id.nav_view);
        navigationView.getMenu().getItem(type + 1).setChecked(true);
        if (Constants.ADS_REMOVED) {
            navigationView.getMenu().findItem(R.id.nav_remove_ads).setVisible(false);
        }
        // Tints only the rate item's icon with the cancel color.
        navigationView.getMenu().findItem(R.id.nav_rate).getIcon().setColorFilter(getResources().getColor(R.color.cancel), PorterDuff.Mode.SRC_IN);

        setupDrawer();

        // Runs after setupDrawer because it reads the toolbar and drawer state; updateLoginUi just
        // below builds the fragment again.
        showContentFragment();

        if (!Constants.ADS_REMOVED) {
            loadNativeAds();
        }

        FirebaseUser user = FirebaseLogin.getInstance(this).getCurrentUser();
        updateLoginUi(user);

        // Only a signed-in user's data is loaded; results come back through onUserUpdate.
        if (user != null) {
            FirebaseData.getInstance().loadUser(this, user);
        }

        logContentSelected("home");
        setupBilling();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        // The favorites action starts visible only for ringtones (0) and wallpapers (1).
        menu.findItem(R.id.favorites).setVisible(type <= 1 ? true : false);
        return true;
    }

    private static void enableMenuItem(MenuItem item) {
        item.setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (Constants.ACTIVE_PLAYER) {
            Constants.STOP_PLAYER = true;
        }

        int id = item.getItemId();
        switch (id) {
            case R.id.favorites:
                // Disabled for one second to swallow repeated taps.
                item.setEnabled(false);
                new Handler().postDelayed(() -> enableMenuItem(item), 1000);
                // Signed-out users get the login dialog. Signed-in users get the favorites list:
                // type 4 unless on wallpapers, which use 5, with position -1 and the selected
                // category cleared, so the title reads "favorites".
                if (FirebaseLogin.getInstance(this).isSignedOut()) {
                    LoginDialog loginDialog = new LoginDialog(MainActivity.this, null);
                    loginDialog.show();
                } else {
                    if (type != 1) {
                        type = 4;
                    } else {
                        type = 5;
                    }
                    Constants.SELECTED_CATEGORY = null;
                    Constants.SELECTED_CATEGORY_INDEX = -1;
                    onItemClick(type, -1);
                }
                break;
            case android.R.id.home:
                // The home button toggles the drawer open or closed.
                if (!drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.openDrawer(GravityCompat.START);
                } else {
                    drawer.closeDrawer(GravityCompat.START);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For the combined request with two results, a dialog appears only when both are denied.
        // If either permission will no longer show a rationale, the dialog points to settings;
        // otherwise it asks again. With one result, the rationale check alone picks the dialog.
        if (grantResults.length > 0 && requestCode == Constants.REQUEST_CODE_MULTIPLE_PERMISSIONS) {
            if (grantResults.length > 1) {
                if (grantResults[0] == PackageManager.PERMISSION_DENIED && grantResults[1] == PackageManager.PERMISSION_DENIED) {
                    int neverShowed = 0;
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                        neverShowed++;
                    }
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {
                        neverShowed++;
                    }

                    if (neverShowed > 0) {
                        Permissions.showAllowDialog(this, R.string.goToSettings, R.string.permission_storage_ringtone_settings);
                    } else {
                        Permissions.showAllowDialog(this, R.string.allow, R.string.allow_permission);
                    }
                }
            } else {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
                    Permissions.showAllowDialog(this, R.string.allow, R.string.allow_permission);
                } else {
                    Permissions.showAllowDialog(this, R.string.goToSettings, R.string.permission_storage_ringtone_settings);
                }
            }
        } else if (requestCode == Constants.REQUEST_EXTERNAL_STORAGE_CODE) {
            // Once storage access is granted, each shown ringtone fragment retries the download it
            // was waiting on.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                List<Fragment> fragments = shownFragments();
                for (Fragment f : fragments) {
                    if (f instanceof RingtonesFragment) {
                        ((RingtonesFragment) f).downloadSelectedRingtone();
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fragment transactions are allowed again once the activity is resumed.
        isOnSaveInstanceStateCalled = false;
        // Re-registered on every resume so the shared ad helper reports interstitial closes to
        // this instance.
        AdHelper.getInstance(this).setInterstitialListener(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        isOnSaveInstanceStateCalled = true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The keyboards screen is rebuilt each time the window regains focus, for example after
        // the system input method picker or settings screen closes.
        if (type == Constants.KEYBOARDS_CATEGORY && hasFocus) {
            showContentFragment();
        }
    }

    @Override
    public void onLoginResult(int resultCode) {
        // A result of -1 is ignored outside the ringtone and wallpaper screens; every other result
        // is passed on to FirebaseLogin.
        if (type > 1 && resultCode == -1) {
            return;
        }

        FirebaseLogin.getInstance(this).performAction(resultCode);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // An OK code with a null list falls through to the error toast, like any code other than a
        // user cancel.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            Toast.makeText(this, "You canceled order", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "Error ordering", Toast.LENGTH_SHORT).show();
        }
    }

    private void loadNativeAds() {
        // The ad unit and the number of ads come from resources; completion is reported through
        // onAdsLoaded, which enables the native-ad dialog in onClick.
        AdHelper.getInstance(MainActivity.this).loadCategoryNativeAds(MainActivity.this, getString(R.string.nativeAds_adMob), getResources().getInteger(R.integer.nativeNo));
    }

    @Override
    public void onAdsLoaded() {
        nativeLoaded = true;
    }

    @Override
    public void onInterstitialClosed(String id) {
        // The interstitial here is only started from onSupportNavigateUp, so closing it finishes
        // the activity.
        finish();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The base implementation is not called, so saved view state is not restored here; only
        // the flag is reset.
        isOnSaveInstanceStateCalled = false;
    }

    @Override
    public void onUserUpdate(FirebaseUser user) {
        // Called when user data changes; the drawer header and the content fragment are refreshed
        // to match.
        updateLoginUi(user);
    }

    private static void onSplashClicked(View v) {
        // swallows clicks so they don't reach the views below the splash
    }
}
