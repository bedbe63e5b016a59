/*
 * Shows a swipeable pager of wallpapers and lets the user download, set, share, filter or favorite
 * the page in view. The list comes from FirebaseData: the top list, one category, or, when the
 * favorites category is selected, the user's favorites. Wallpapers and favorites arrive through
 * separate callbacks in either order, and whichever lands second refreshes the heart icon. Four
 * flags gate taps while panels animate: controlsOn and actionsOn track what is visible, and
 * controlsReady and actionsReady are cleared on each transition and set again by 500 ms Handler
 * posts or by Glide callbacks.
 */
package com.belritix.app.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.belritix.app.R;
import com.belritix.app.adapter.WallpaperAdapter;
import com.belritix.app.custom.LoadingDialog;
import com.belritix.app.dialog.LoginDialog;
import com.belritix.app.helpers.App;
import com.belritix.app.helpers.Constants;
import com.belritix.app.helpers.DownloadFile;
import com.belritix.app.helpers.FirebaseData;
import com.belritix.app.helpers.FirebaseLogin;
import com.belritix.app.helpers.Permissions;
import com.belritix.app.listeners.IDownload;
import com.belritix.app.listeners.IItemClick;
import com.belritix.app.listeners.ILogin;
import com.belritix.app.listeners.IReady;
import com.belritix.app.listeners.IUpdateUI;
import com.belritix.app.object.Item;
import com.belritix.app.object.Wallpaper;
import com.belritix.app.start.AdHelper;
import com.belritix.app.tasks.SetWallpaper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class WallpaperActivity extends BaseActivity implements View.OnClickListener, IItemClick, FirebaseData.FirebaseWallpaperResponse, FirebaseData.FirebaseFavoritesResponse, IUpdateUI, IReady, ILogin, IDownload, AdHelper.InterstitialListener {

    // Configuration
    boolean isLightTheme;   // Light or dark theme
    /**
     * Read from the "top" intent extra, which defaults to true when absent; it chooses between the
     * top-list and category loads in onCreate.
     */
    boolean isTopContent;   // Last uploaded or category wallpapers

    // Menu
    Toolbar toolbar;

    // Wallpapers
    int position;   // Selected wallpaper position
    /**
     * Null until a wallpaper or favorites callback builds it, so every action that reads the
     * current page checks it first.
     */
    WallpaperAdapter wallpaperAdapter;
    ViewPager viewPager;

    // Share feature
    final int SHARE_RESULT = 2345;

    // Settings
    View settings;
    /**
     * Toggled by onItemClick; while false the toolbar is transparent and unclickable, and the Up
     * button is ignored.
     */
    boolean controlsOn = true;  // Controls on or off (like panels on photos)
    /**
     * Cleared by collapseActionButtons, hideSetLayoutOptions and the download, set and share
     * handlers, and set again by the 500 ms post or a bitmap callback, so taps during an animation
     * are dropped.
     */
    boolean controlsReady = true;   // Controls are ready after an action
    boolean actionsOn = false;  // Primary action (open) is on
    boolean actionsReady = true;    // Actions are ready

    // Dialog
    LoadingDialog dialog;

    // Favorites
    List<String> favoriteIds;
    /**
     * Both loaded flags exist because the two lists load asynchronously; the later callback sees
     * the other flag set and updates the heart icon.
     */
    boolean wallpapersLoaded = false;   // Check for the existence of the current item in the favorites
    boolean favoritesLoaded = false;
    /**
     * Set only when a favorite is removed here; it is reported to the caller with result code 888
     * when going back from the favorites list.
     */
    boolean favoritesChanged = false;

    // Firebase
    FirebaseAuth firebaseAuth; // Auth
    FirebaseAnalytics firebaseAnalytics;    // Analytics
    /**
     * Assigned from this activity's own private preferences, a separate store from the default
     * preferences read for the theme.
     */
    SharedPreferences sharedPref;   // Preferences

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // FLAG_LAYOUT_NO_LIMITS lets the window draw under the status and navigation bars, which
        // is why the toolbar and settings panel get bar-sized margins below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        // Lock orientation
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Theme (light or dark)
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The theme must be chosen before setContentView inflates the layout; this local reads the
        // app-wide default preferences, while the field of the same name is set later from
        // getPreferences.
        isLightTheme = sharedPref.getBoolean("theme", false);
        if (isLightTheme) {
            setTheme(R.style.LightTheme);
        } else {
            setTheme(R.style.DarkTheme);
        }

        // Set layout
        setContentView(R.layout.activity_wallpaper);

        // Toolbar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setHomeAsUpIndicator(R.drawable.left);
        }

        // Get data from intent
        Intent intent = getIntent();
        if (intent != null) {
            // When the intent is null, isTopContent stays false and position stays 0, so the
            // category branch below is tried.
            isTopContent = intent.getBooleanExtra("top", true);
            position = intent.getIntExtra("position", 0);
        }

        viewPager = findViewById(R.id.view_pager);

        // Load wallpapers
        if (isTopContent) {
            // Last added wallpapers
            FirebaseData.getInstance().getTopWallpapers(this);
            // Index 0 marks the list as top content; a negative index is treated elsewhere as the
            // favorites list, which this branch leaves out.
            Constants.SELECTED_CATEGORY_INDEX = 0;   // Set the category index to top
        } else if (Constants.SELECTED_CATEGORY != null && Constants.SELECTED_CATEGORY_INDEX >= 0){
            // Category wallpapers
            FirebaseData.getInstance().getWallpapersByCategory(this, Constants.SELECTED_CATEGORY.getName());
        }

        // Load favorites
        FirebaseData.getInstance().getFavoriteWallpapers(this);

        // Update the favorite icon when swipe a pager
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

            @Override
            public void onPageScrollStateChanged(int state) {}

            @Override
            public void onPageSelected(int position) {
                // Uses the newly selected page index, not the position field, so the heart matches
                // each page as the user swipes.
                updateFavoriteIcon(position);   // Change the icon (if the item saved to favorites)
            }
        });


        // Settings layout
        settings = findViewById(R.id.settings);

        // Margins for the status and navigation bars
        applyStatusBarMargin();
        // Must run after settings is found, since the bottom margin is applied to that view.
        applyNavigationBarMargin();

        // Set click listeners
        findViewById(R.id.action).setOnClickListener(this);
        findViewById(R.id.downloadLayout).setOnClickListener(this);
        findViewById(R.id.setLayout).setOnClickListener(this);
        findViewById(R.id.shareLayout).setOnClickListener(this);
        findViewById(R.id.hideSettingsArea).setOnClickListener(this);
        // The action panel starts collapsed, so its buttons and the tap-to-close area stay
        // unclickable until showActionButtons enables them.
        findViewById(R.id.hideSettingsArea).setClickable(false);
        findViewById(R.id.setLayout).setClickable(false);
        findViewById(R.id.downloadLayout).setClickable(false);
        findViewById(R.id.shareLayout).setClickable(false);

        // Progress dialog
        dialog = new LoadingDialog(this);

        // Shared preferences
        sharedPref = getPreferences(Context.MODE_PRIVATE);

        // Firebase
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);    // Analytics
        // The analytics instance must exist before any click handler calls logWallpaperAction.
        firebaseAuth = FirebaseAuth.getInstance();  // Auth
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Ad
        if (!Constants.ADS_REMOVED) {
            // Preloads an interstitial on each resume unless ads were removed; the listener is
            // still registered below, so a shown interstitial finishes the activity through
            // onInterstitialClosed.
            AdHelper.getInstance(this).initAdActions(AdHelper.ACTION_AD_ONLY);
        }
        // Listen for interstitial events
        AdHelper.getInstance(this).setInterstitialListener(this);
    }

    // Set wallpaper as home, lock or both
    public void setWallpaper(final int value) {
        // Closing the options also clears controlsReady, so further taps are ignored until the
        // bitmap arrives and onResourceReady sets it true again.
        hideSetLayoutOptions();

        // Set the wallpaper
        if (wallpaperAdapter != null) {

            // Reads the page in view now, not the starting position; when the URL is null the
            // wallpaper id is handed to Glide instead, the case the filter code treats as a local
            // file.
            String wallpaperUrl = wallpaperAdapter.getWallpaper(viewPager.getCurrentItem()).getUrl();    // Full-quality wallpaper url

            // Get the full wallpaper image bitmap
            Glide.with(getBaseContext())
                    .asBitmap()
                    .load((wallpaperUrl == null ? wallpaperAdapter.getWallpaper(viewPager.getCurrentItem()).getId() : wallpaperUrl))    // wallpaperId if wallpaperUrl is null
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Set the wallpaper
                            new SetWallpaper(value, WallpaperActivity.this, dialog, resource).execute();
                            // Controls are re-enabled as soon as the bitmap is handed to
                            // SetWallpaper, without waiting for that task to finish.
                            controlsReady = true;   // Enable controls
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder) {}
                    });
        }
    }

    @Override
    public void onItemClick(int contentType, int position) {

        // Hiding also makes the action, favorite and filter buttons unclickable so invisible
        // controls cannot fire; showing restores them and the system bar flags for the current
        // theme.
        if (controlsOn) {
            // Hide controls
            toolbar.animate().alpha(0f).start();
            findViewById(R.id.toolbarShadow).animate().alpha(0f).start();
            settings.animate().alpha(0f).start();
            findViewById(R.id.action).setClickable(false);
            App.setImmersiveMode(getWindow().getDecorView());
            toolbar.findViewById(R.id.favorite).setClickable(false);
            toolbar.findViewById(R.id.filter).setClickable(false);
        } else {
            // Show controls
            toolbar.animate().alpha(1f).start();
            findViewById(R.id.toolbarShadow).animate().alpha(1f).start();
            settings.animate().alpha(1f).start();
            findViewById(R.id.action).setClickable(true);
            App.setSystemUiFlags(getWindow().getDecorView(), isLightTheme);
            toolbar.findViewById(R.id.favorite).setClickable(true);
            toolbar.findViewById(R.id.filter).setClickable(true);
        }

        // Switch the controlsOn value
        controlsOn = !controlsOn;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning from the write-settings screen asks for storage permission again.
        if (requestCode == Constants.REQUEST_WRITE_SETTINGS_CODE) {
            App.requestWriteStoragePermission(this);
        }

        // Login
        if (requestCode == FirebaseLogin.RC_SIGN_IN) {
            // Google sign in
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in failed or was cancelled; the
                // exception is printed and no login proceeds.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    FirebaseLogin.getInstance(this).signInWithGoogle(account);
                }
            } catch (ApiException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 64206) {
            // Facebook sign in
            FirebaseLogin.getInstance(this).onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 111) {
            // Linking Google account
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    FirebaseLogin.getInstance(this).linkGoogleAccount(account);
                }
            } catch (ApiException e) {
                e.printStackTrace();
            }
        } else if (requestCode == 222) {
            // Linking Facebook account
            FirebaseLogin.getInstance(this).linkFacebookAccount();
        }
    }

    @Override
    public void onClick(View v) {
        // Each action button first checks readiness; for example, tapping Share within 500 ms of
        // opening the panel finds controlsReady false and returns without doing anything.
        switch (v.getId()) {
            case R.id.action:
                // Clicked on open
                showActionButtons();    // Show share / download / set buttons
                // Both flags drop to false and are restored 500 ms later, so the panel cannot be
                // closed or used while its layout change is still animating.
                actionsReady = false;
                controlsReady = false;
                scheduleActionsReady();
                scheduleControlsReady();
                logWallpaperAction("wp_open");
                break;
            case R.id.downloadLayout:
                // Clicked on download
                if (!controlsReady) {
                    return;
                }
                // Cleared before the permission check so a second tap cannot start a second
                // download.
                controlsReady = false;

                // Hide the action buttons (no more actionsOn)
                collapseActionButtons();

                // Download file
                if (App.requestWriteStoragePermission(this)) {
                    // Runs only when the permission call returns true; otherwise
                    // onRequestPermissionsResult can start the download once the user grants
                    // access.
                    downloadWallpaper();
                    logWallpaperAction("wp_download");
                }
                break;
            case R.id.setLayout:
                // Unlike download, set and share also require the adapter and pager, since both
                // read the current wallpaper.
                if (!controlsReady || wallpaperAdapter == null || viewPager == null) {
                    return;
                }
                controlsReady = false;

                // Hide the action buttons
                collapseActionButtons();

                // Set wallpaper
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Android 7+ (Home or lock)
                    findViewById(R.id.action).setVisibility(View.INVISIBLE);
                    // collapseActionButtons just made the action button visible, so it is hidden
                    // again here while the three set options cover the same area.
                    findViewById(R.id.action).setClickable(false);
                    showSetLayoutOptions();
                    scheduleControlsReady();
                    // Listeners are reattached on each opening, replacing the previous ones on the
                    // same views.
                    findViewById(R.id.home_screen_layout).setOnClickListener(view -> setAsHomeScreen(view));
                    findViewById(R.id.lockscreenLayout).setOnClickListener(view -> setAsLockScreen(view));
                    findViewById(R.id.homeAndLock_layout).setOnClickListener(view -> setAsHomeAndLock(view));
                } else {
                    // Android 6 and below
                    setWallpaper(3);
                    // Older versions get no home or lock choice; value 3 is passed straight to
                    // setWallpaper.
                    logWallpaperAction("wp_set");
                }
                break;
            case R.id.shareLayout:
                if (!controlsReady || wallpaperAdapter == null || viewPager == null) {
                    return;
                }
                controlsReady = false;

                // Hide the action buttons
                collapseActionButtons();

                // Load wallpaper as bitmap and open share panel after loaded
                String url = wallpaperAdapter.getWallpaper(viewPager.getCurrentItem()).getUrl();
                Glide.with(this)
                        .asBitmap()
                        .load(url)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                // Controls become ready again once the bitmap is in hand, even if
                                // the file write below fails.
                                controlsReady = true;
                                // saveBitmapToFile returns null when the image can't be written.
                                File shareFile = saveBitmapToFile(bitmap);
                                if (shareFile == null) {
                                    Toast.makeText(WallpaperActivity.this, getString(R.string.share_error), Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                // The image goes out as a FileProvider content URI whose authority
                                // is the package name plus ".provider";
                                // FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read it.
                                Intent shareIntent = ShareCompat.IntentBuilder.from(WallpaperActivity.this)
                                        .setType("image/png")
                                        .setSubject(getString(R.string.app_name))
                                        .setText(getString(R.string.share_message) + "https://play.google.com/store/apps/details?id=" + getPackageName())
                                        .setStream(FileProvider.getUriForFile(WallpaperActivity.this, getPackageName() + ".provider", shareFile))
                                        .setChooserTitle(R.string.app_name)
                                        .createChooserIntent()
                                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                // An intent for sharing the image
                                startActivityForResult(shareIntent, SHARE_RESULT);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {}
                        });
                // The share event is logged right away, before the bitmap has loaded or the
                // chooser has opened.
                logWallpaperAction("wp_share");
                break;
            case R.id.hideSettingsArea:
                // Closes whichever panel is open: the action panel once actionsReady is true,
                // otherwise the set options; a tap inside the 500 ms window matches neither branch
                // and is ignored.
                if (actionsOn && actionsReady) {
                    collapseActionButtons();
                } else if (controlsOn && controlsReady) {
                    hideSetLayoutOptions();
                }
                break;
        }
    }

    // Action button clicks
    private void setAsHomeScreen(View v) {
        // Home, lock and both map to values 0, 1 and 2 for SetWallpaper; older Android uses 3 in
        // onClick.
        setWallpaper(0);
        logWallpaperAction("wp_set_home");
    }
    private void setAsLockScreen(View v) {
        setWallpaper(1);
        logWallpaperAction("wp_set_lock");
    }
    private void setAsHomeAndLock(View v) {
        setWallpaper(2);
        logWallpaperAction("wp_set_home_lock");
    }

    /**
     * Logs one action_selected event whose METHOD is the action name and ITEM_ID is the id of the
     * page in view; nothing is logged before the adapter exists.
     */
    private void logWallpaperAction(String method) {
        if (wallpaperAdapter != null && viewPager != null) {
            Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.METHOD, method);
            params.putString(FirebaseAnalytics.Param.ITEM_ID, wallpaperAdapter.getWallpaper(viewPager.getCurrentItem()).getId());
            firebaseAnalytics.logEvent("action_selected", params);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Each case falls through to super, whose return value is the method's result.
        switch (id) {
            case android.R.id.home:
                // Close the activity
                if (controlsOn) {
                    // A negative category index means the pager shows favorites, so the caller
                    // gets result 888 with whether any favorite was removed.
                    if (Constants.SELECTED_CATEGORY_INDEX < 0) {
                        // If the current wallpaper list is favorites, notify the calling activity to update the list
                        Intent intent = new Intent();
                        intent.putExtra("isFavorite", favoritesChanged);
                        setResult(888, intent);
                    }
                    // tryShowInterstitial returns false when no ad is shown, and the activity
                    // finishes at once; when one is shown, onInterstitialClosed finishes it
                    // instead.
                    if (!AdHelper.getInstance(this).tryShowInterstitial("Back")) {
                        finish();   // Close activity if interstitial is not shown
                    }
                }
                break;
            case R.id.filter:
                if (wallpaperAdapter != null && viewPager != null) {

                    // Go to filter activity
                    Intent intent = new Intent(this, FilterActivity.class);

                    // Add wallpaper data to intent
                    Wallpaper wallpaper = (Wallpaper) wallpaperAdapter.getWallpaper(viewPager.getCurrentItem());
                    // A wallpaper without a URL sends empty strings for both URL extras; the id is
                    // always sent so FilterActivity can still identify it.
                    if (wallpaper.getUrl() == null) {
                        // If wallpaper is a local file
                        intent.putExtra("wallpaperUrl", "");
                        intent.putExtra("wallpaperThumbUrl", "");

                    } else {
                        intent.putExtra("wallpaperUrl", wallpaper.getUrl());
                        intent.putExtra("wallpaperThumbUrl", wallpaper.getThumb());
                    }
                    intent.putExtra("wallpaperId", wallpaper.getId());
                    startActivity(intent);
                    logWallpaperAction("wp_filter");
                }
                break;
            case R.id.favorite:
                // Add / remove wallpaper from favorites
                if (FirebaseLogin.getInstance(this).isSignedOut()) {
                    // Signed-out users get the login dialog instead of a toggle; the login result
                    // later arrives through onLoginResult.
                    LoginDialog loginDialog = new LoginDialog(WallpaperActivity.this, null);
                    loginDialog.show();
                } else {
                    toggleFavorite(item);
                    logWallpaperAction("wp_favorite");
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onInterstitialClosed(String action) {
        // Every interstitial close ends this screen, since the only shown caller is the Up button.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result is checked; a denial, or an empty result from a cancelled
        // request, shows the storage explanation dialog instead of downloading.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission is granted (download)
            downloadWallpaper();
        } else {
            // Permission is denied
            String message = getString(R.string.storage_permission_msg) + "\n\n" + getString(R.string.storage_permission_que);
            Permissions.showStorageDialog(this, message);
        }
    }

    public boolean isExternalStorageMounted() {
        // Compares the external storage state with MEDIA_MOUNTED, so read-only or removed storage
        // counts as not mounted.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private void downloadWallpaper() {
        // Download the current wallpaper
        if (wallpaperAdapter != null && viewPager != null) {
            if (isExternalStorageMounted()) {
                Item wallpaper = wallpaperAdapter.getWallpaper(viewPager.getCurrentItem());
                // DownloadFile receives the wallpaper name and fetches its URL; the saved path
                // comes back through onDownloadFinished.
                new DownloadFile(this, wallpaper.getName()).execute(wallpaper.getUrl());
            } else {
                Toast.makeText(this, getString(R.string.sdcard_error), Toast.LENGTH_SHORT).show();
            }
        }
    }
    @Override
    public void onDownloadFinished(String path, int type) {
        // A null path skips the toast, so a failed download shows no message here.
        if (path != null) {
            Toast.makeText(this, getString(R.string.wallpaper_saved) + " \n " + path, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onWallpapersLoaded(Wallpaper[] data) {
        // Null data leaves wallpapersLoaded false, so a later favorites callback will not try to
        // update the icon.
        if (data != null) {
            setupAdapter(data);
            wallpapersLoaded = true;
            if (favoritesLoaded) {
                // Uses the starting position field, because the pager has only just been placed on
                // that page.
                updateFavoriteIcon(position);
            }
        }
    }

    @Override
    public void onFavoritesLoaded(Item[] items) {

        // Show the favorites as the wallpaper list when the favorites category is selected
        if (Constants.SELECTED_CATEGORY_INDEX == -1 && items != null) {
            // For the favorites category the favorites list replaces the pager adapter, and
            // wallpapersLoaded is set here since no wallpaper load was started.
            wallpaperAdapter = new WallpaperAdapter(WallpaperActivity.this, (Wallpaper[]) Arrays.copyOf(items, items.length));
            viewPager.setAdapter(wallpaperAdapter);
            viewPager.setOffscreenPageLimit(3);
            viewPager.setCurrentItem(position);
            wallpapersLoaded = true;
        }

        // Set the favoriteIds list
        favoriteIds = new ArrayList<>();
        if (items != null) {
            for (Item item : items) {
                favoriteIds.add(item.getId());
            }
            favoritesLoaded = true;
            if (wallpapersLoaded) {
                updateFavoriteIcon(position);
            }
        }
    }

    @Override
    public void onUserUpdate(FirebaseUser currentUser) {
        // Runs after a login changes the user; favorites are reloaded only once Constants.user is
        // set, which refreshes favoriteIds and the heart icon.
        if (Constants.user != null) {
            FirebaseData.getInstance().getFavoriteWallpapers(this);    // Load user's favorites
        }
    }

    @Override
    public void onLoginResult(int result) {
        // A result of -1 is ignored; any other value is passed on to FirebaseLogin to carry out.
        if (result == -1) {
            return;
        }
        FirebaseLogin.getInstance(this).performAction(result);
    }

    // Toolbar menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Menu layout
        getMenuInflater().inflate(R.menu.wallpaper_menu, menu);
        // The menu is inflated into the toolbar acting as the support action bar, so the favorite
        // item can be missing when a load callback arrives first.
        return true;
    }

    // Utils
    private void toggleFavorite(MenuItem item) {
        // The added date is stamped with the current time in milliseconds as a string before the
        // remote toggle, so an added favorite carries when it was added.
        if (wallpaperAdapter != null) {
            Wallpaper wallpaper = (Wallpaper) wallpaperAdapter.getWallpaper(viewPager.getCurrentItem());
            wallpaper.setDateAdded(String.valueOf(new Date().getTime()));
            FirebaseData.getInstance().toggleFavoriteWallpaper(wallpaper);  // Add to / remove from user favorites
            // The local list mirrors the remote toggle: an absent id is added and the heart
            // filled, a present id is removed and the heart emptied; when favoriteIds is still
            // null the remote toggle still runs but the icon is left alone.
            if (favoriteIds != null) {
                if (!favoriteIds.contains(wallpaper.getId())) {
                    item.setIcon(ContextCompat.getDrawable(this, R.drawable.heart));
                    favoriteIds.add(wallpaper.getId());
                } else {
                    item.setIcon(ContextCompat.getDrawable(this, R.drawable.heart_empty));
                    favoriteIds.remove(wallpaper.getId());
                    favoritesChanged = true;    // Notify the calling activity to update the favorites
                }
            }
        }
    }
    private void applyStatusBarMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
        // The toolbar sits below the status bar because the window draws under it; a missing
        // dimension gives a margin of 0.
        params.topMargin = getSystemDimension("status_bar_height");
        toolbar.setLayoutParams(params);
    }
    private void applyNavigationBarMargin() {
        // Only devices whose framework reports a navigation bar get the bottom margin; elsewhere
        // the settings panel keeps its layout margin.
        if (hasNavigationBar()) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) settings.getLayoutParams();
            params.bottomMargin = getSystemDimension("navigation_bar_height");
            settings.setLayoutParams(params);
        }
    }
    public boolean hasNavigationBar() {
        int id = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        // getIdentifier returns 0 when the framework resource is absent, which is read here as no
        // navigation bar.
        return id > 0 && getResources().getBoolean(id);
    }
    public int getSystemDimension(String resource) {
        // Looks up a framework dimension by name; for example "status_bar_height" gives its pixel
        // size, and an unknown name gives 0.
        int id = getResources().getIdentifier(resource, "dimen", "android");
        if (id > 0) {
            return getResources().getDimensionPixelSize(id);
        }
        return 0;
    }

    private void collapseActionButtons() {
        // Hide the action buttons (no more actionsOn)
        ((ViewGroup) findViewById(R.id.shareLayout)).getLayoutTransition().disableTransitionType(LayoutTransition.CHANGING);
        ((ViewGroup) findViewById(R.id.downloadLayout)).getLayoutTransition().disableTransitionType(LayoutTransition.CHANGING);
        // Disabling CHANGING makes the buttons jump back without animating, and the labels vanish
        // at once instead of fading.
        findViewById(R.id.setText).setAlpha(0);
        findViewById(R.id.downloadText).setAlpha(0);
        findViewById(R.id.shareText).setAlpha(0);

        // Move the share and download layouts back to the bottom right corner
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(findViewById(R.id.shareLayout).getLayoutParams());
        // The new params copy only the width and height from the old ones, so the ABOVE rule from
        // showActionButtons is dropped and the buttons return to the bottom-right corner.
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        findViewById(R.id.shareLayout).setLayoutParams(params2);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(findViewById(R.id.downloadLayout).getLayoutParams());
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        findViewById(R.id.downloadLayout).setLayoutParams(params3);

        findViewById(R.id.dim).setAlpha(0);
        findViewById(R.id.dim).setClickable(false);
        findViewById(R.id.action).setVisibility(View.VISIBLE);
        findViewById(R.id.action).setClickable(true);
        findViewById(R.id.hideSettingsArea).setClickable(false);
        findViewById(R.id.setLayout).setClickable(false);
        findViewById(R.id.downloadLayout).setClickable(false);
        findViewById(R.id.shareLayout).setClickable(false);

        // No more actionsOn
        actionsOn = false;
        // Nothing here sets controlsReady true again; that waits for a scheduled post or a bitmap
        // callback.
        controlsReady = false;  // The controls must be enabled after the actionsOn is closed
    }
    private void scheduleControlsReady() {
        // A Handler built with no arguments posts to the current thread's looper, the main thread
        // here, so the flag changes on the UI thread.
        new Handler().postDelayed(() -> onControlsReady(), 500);
    }
    private void onControlsReady() {
        controlsReady = true;
    }
    private void updateFavoriteIcon(int position) {
        // Update the heart icon
        if (favoriteIds != null && wallpaperAdapter != null) {
            // Chooses the filled or empty heart by checking whether the id of the wallpaper at
            // this index is in favoriteIds; both lists must be present first.
            int resId = (favoriteIds.contains(wallpaperAdapter.getWallpaper(position).getId()) ? R.drawable.heart : R.drawable.heart_empty);
            if (toolbar.getMenu().findItem(R.id.favorite) != null) {
                toolbar.getMenu().findItem(R.id.favorite).setIcon(ContextCompat.getDrawable(WallpaperActivity.this, resId));
            }
        }
    }
    private void setupAdapter(Wallpaper[] data) {
        wallpaperAdapter = new WallpaperAdapter(WallpaperActivity.this, data);
        viewPager.setAdapter(wallpaperAdapter);
        // ViewPager clamps an index past the end to the last page; the offscreen limit of 3 keeps
        // three pages on each side of the current one loaded.
        viewPager.setCurrentItem(position);
        viewPager.setOffscreenPageLimit(3);
    }

    private void showActionButtons() {
        // Transitions
        ((ViewGroup) findViewById(R.id.shareLayout)).getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        ((ViewGroup) findViewById(R.id.downloadLayout)).getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        // Re-position the download and share layouts
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(findViewById(R.id.downloadLayout).getLayoutParams());
        // Stacks the buttons with set at the bottom, download above set and share above download;
        // CHANGING was enabled above so this move animates.
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.setLayout);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        findViewById(R.id.downloadLayout).setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(findViewById(R.id.shareLayout).getLayoutParams());
        layoutParams2.addRule(RelativeLayout.ABOVE, R.id.downloadLayout);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams2.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        findViewById(R.id.shareLayout).setLayoutParams(layoutParams2);

        findViewById(R.id.setText).animate().alpha(1f).start();
        findViewById(R.id.downloadText).animate().alpha(1f).start();
        findViewById(R.id.shareText).animate().alpha(1f).start();
        findViewById(R.id.dim).animate().alpha(1f).start();
        // The dim overlay becomes clickable so it takes taps meant for the wallpaper while the
        // panel is open.
        findViewById(R.id.dim).setClickable(true);
        findViewById(R.id.action).setVisibility(View.INVISIBLE);
        findViewById(R.id.hideSettingsArea).setClickable(true);
        findViewById(R.id.setLayout).setClickable(true);
        findViewById(R.id.downloadLayout).setClickable(true);
        findViewById(R.id.shareLayout).setClickable(true);

        // The actionsOn are displayed
        actionsOn = true;
    }
    private void scheduleActionsReady() {
        // Same 500 ms delay as scheduleControlsReady, so both flags come back together after the
        // panel opens.
        new Handler().postDelayed(() -> onActionsReady(), 500);
    }
    private void onActionsReady() {
        actionsReady = true;
    }
    public File saveBitmapToFile(Bitmap bitmapImage) {
        try {
            // Files go in an app-named folder under the app's external pictures directory; mkdir
            // creates one level only.
            File directory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), getString(R.string.app_name));
            if(!directory.exists()){
                directory.mkdir();
            }
            // A millisecond timestamp in the name gives each share its own file, so earlier shares
            // are not overwritten.
            directory = new File(directory, "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream fOut = new FileOutputStream(directory);
            // PNG is lossless, so the quality value of 90 has no effect on the output.
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 90, fOut);
            fOut.close();
            return directory;
        } catch (IOException e) {
            // On IOException the method returns null, which the share callback reports with a
            // toast.
            e.printStackTrace();
        }
        return null;
    }

    // Android 7+ features
    private void showSetLayoutOptions() {
        findViewById(R.id.home_screen_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.lockscreenLayout).setVisibility(View.VISIBLE);
        findViewById(R.id.homeAndLock_layout).setVisibility(View.VISIBLE);

        // Transitions
        ((ViewGroup) findViewById(R.id.home_screen_layout)).getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
        ((ViewGroup) findViewById(R.id.lockscreenLayout)).getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);

        // Re-position the set layouts
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(findViewById(R.id.lockscreenLayout).getLayoutParams());
        // Mirrors showActionButtons: home and lock at the bottom, lock screen above it, home
        // screen above lock screen.
        layoutParams.addRule(RelativeLayout.ABOVE, R.id.homeAndLock_layout);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        findViewById(R.id.lockscreenLayout).setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(findViewById(R.id.home_screen_layout).getLayoutParams());
        layoutParams2.addRule(RelativeLayout.ABOVE, R.id.lockscreenLayout);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams2.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        findViewById(R.id.home_screen_layout).setLayoutParams(layoutParams2);

        findViewById(R.id.homeAndLockText).animate().alpha(1f).start();
        findViewById(R.id.lockscreenText).animate().alpha(1f).start();
        findViewById(R.id.homeScreenText).animate().alpha(1f).start();
        findViewById(R.id.dim).animate().alpha(1f).start();
        // The dim overlay takes taps over the wallpaper while the set options are open.
        findViewById(R.id.dim).setClickable(true);
        findViewById(R.id.action).setVisibility(View.INVISIBLE);
        findViewById(R.id.action).setClickable(false);
        findViewById(R.id.hideSettingsArea).setClickable(true);
        findViewById(R.id.homeAndLock_layout).setClickable(true);
        findViewById(R.id.lockscreenLayout).setClickable(true);
        findViewById(R.id.home_screen_layout).setClickable(true);
    }
    /**
     * Hides the options and undoes the stacking without animation, then restores the main action
     * button.
     */
    private void hideSetLayoutOptions() {
        findViewById(R.id.home_screen_layout).setVisibility(View.INVISIBLE);
        findViewById(R.id.lockscreenLayout).setVisibility(View.INVISIBLE);
        findViewById(R.id.homeAndLock_layout).setVisibility(View.INVISIBLE);
        ((ViewGroup) findViewById(R.id.home_screen_layout)).getLayoutTransition().disableTransitionType(LayoutTransition.CHANGING);
        ((ViewGroup) findViewById(R.id.lockscreenLayout)).getLayoutTransition().disableTransitionType(LayoutTransition.CHANGING);
        findViewById(R.id.homeAndLockText).setAlpha(0);
        findViewById(R.id.lockscreenText).setAlpha(0);
        findViewById(R.id.homeScreenText).setAlpha(0);

        // Move the home and lock screen layouts back to the bottom right corner
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(findViewById(R.id.home_screen_layout).getLayoutParams());
        // As in collapseActionButtons, the new params keep only width and height, so the ABOVE
        // rules are dropped.
        params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        findViewById(R.id.home_screen_layout).setLayoutParams(params2);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(findViewById(R.id.lockscreenLayout).getLayoutParams());
        params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        findViewById(R.id.lockscreenLayout).setLayoutParams(params3);

        findViewById(R.id.dim).setAlpha(0);
        findViewById(R.id.dim).setClickable(false);
        findViewById(R.id.action).setVisibility(View.VISIBLE);
        findViewById(R.id.action).setClickable(true);
        findViewById(R.id.hideSettingsArea).setClickable(false);
        findViewById(R.id.homeAndLock_layout).setClickable(false);
        findViewById(R.id.lockscreenLayout).setClickable(false);
        findViewById(R.id.home_screen_layout).setClickable(false);

        // setWallpaper relies on this to block taps until its bitmap arrives.
        controlsReady = false;
    }

    @Override
    public void onReady() {
        // After a 500 ms delay the placeholder image fades to half opacity over 500 ms; the
        // progress view hides when the fade starts and the image turns to the primary color when
        // it ends.
        findViewById(R.id.image).animate().alpha(0.5F).setStartDelay(500).setDuration(500).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                findViewById(R.id.progress).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                ((ImageView) findViewById(R.id.image)).setImageResource(R.color.colorPrimary);
            }
        });
    }
}
