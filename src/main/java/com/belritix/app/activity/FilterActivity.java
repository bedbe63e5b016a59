/*
 * Shows a wallpaper full-screen with a horizontal strip of filter previews, applies the chosen
 * filter, and then lets the user set, save or share the result. Every full-size Glide load reads
 * the same source at screen size: the URL, or the offline resource id when the URL is empty.
 * FilterTask runs the filter and reports back through onBitmapReady. That method writes a non-null
 * result to a JPEG and records its path and content URI, which the set, save and share actions
 * read, so none of them act until bitmapReady is set. The barVisible flag is toggled by tapping
 * the image and also decides whether Back may close the screen.
 */
package com.belritix.app.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zomato.photofilters.SampleFilters;
import com.zomato.photofilters.imageprocessors.Filter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubfilter;
import com.belritix.app.R;
import com.belritix.app.custom.LoadingDialog;
import com.belritix.app.custom.filter.FilterTask;
import com.belritix.app.custom.filter.ITaskCompleted;
import com.belritix.app.custom.filter.ThumbnailCallback;
import com.belritix.app.custom.filter.ThumbnailItem;
import com.belritix.app.custom.filter.ThumbnailsAdapter;
import com.belritix.app.custom.filter.ThumbnailsManager;
import com.belritix.app.dialog.SetWallpaperDialog;
import com.belritix.app.helpers.App;
import com.belritix.app.helpers.Constants;
import com.belritix.app.helpers.Permissions;
import com.belritix.app.start.AdHelper;
import com.belritix.app.tasks.SetWallpaper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.List;

public class FilterActivity extends BaseActivity implements ThumbnailCallback, ITaskCompleted,
		SetWallpaperDialog.SaveShareActions, AdHelper.InterstitialListener {

	static {
		// Loaded once, when the class is first initialised, so the native image code is present
		// before any filter or thumbnail is processed.
		System.loadLibrary("NativeImageProcessor");
	}

	ImageView wallpaperImg;
	Toolbar toolbar;
	LoadingDialog dialog;

	int screenWidth;
	int screenHeight;

	/**
	 * Set to true once the thumbnail adapter has been attached in loadThumbnails.
	 */
	boolean filterThumbInited = false;

	//Filter
	Filter mFilter = null;

	private RecyclerView filtersView;
	/**
	 * Index of the last chosen thumbnail. It starts at 0, the unfiltered original, so selecting
	 * position 0 before any other position is ignored by onFilterSelected.
	 */
	int currentFilter;
	/**
	 * True while the toolbar and filter strip are shown; both Back and the interstitial-closed
	 * callback finish the activity only in this state.
	 */
	boolean barVisible = true;

	/**
	 * Becomes true only after a filtered image has been written to file; every set, save and share
	 * action checks it first.
	 */
	boolean bitmapReady = false;
	/**
	 * Blocks new selections while a filter is running; it is cleared in onBitmapReady.
	 */
	boolean filterInProcess = false;
	/**
	 * Both this path and savedFileUri point to the same JPEG written by saveBitmapToFile; the URI
	 * is a FileProvider content URI, used for sharing and for reading the image back when setting
	 * the wallpaper.
	 */
	String savedFilePath;
	Uri savedFileUri;

	String wallpaperUrl;
	String wallpaperThumbUrl;
	/**
	 * Used as the Glide source whenever wallpaperUrl is empty; it defaults to 0 when the intent
	 * lacks the extra.
	 */
	int wallpaperOfflineId;
	String wallpaperId;

	boolean isLightTheme;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Lets the layout extend under the system bars; adjustToolbarTopMargin and
		// adjustFiltersBottomMargin then move the toolbar and filter strip clear of them.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		isLightTheme = sharedPrefs.getBoolean("theme", false);
		// The theme has to be applied before setContentView so that the inflated views use it.
		if (isLightTheme) {
			setTheme(R.style.LightTheme);
		} else {
			setTheme(R.style.DarkTheme);
		}

		setContentView(R.layout.activity_filter);

		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		androidx.appcompat.app.ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowTitleEnabled(false);
			ab.setHomeAsUpIndicator(R.drawable.left);
		}

		Intent intent = getIntent();
		if (intent != null) {
			wallpaperUrl = intent.getStringExtra("wallpaperUrl");
			wallpaperOfflineId = intent.getIntExtra("wallpaperOfflineId", 0);
			wallpaperThumbUrl = intent.getStringExtra("wallpaperThumbUrl");
			wallpaperId = intent.getStringExtra("wallpaperId");
		}

		final View filters = findViewById(R.id.filters);

		wallpaperImg = findViewById(R.id.wallpaper_image);

		wallpaperImg.setOnClickListener((view) -> toggleBars(filters, view));

		// The screen size in pixels is the target size for every full-image Glide load, so
		// previews and the final filter both work at screen resolution rather than at the source's
		// own size.
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;

		Glide.with(this)
				.asBitmap()
				.load(!wallpaperUrl.equals("") ? wallpaperUrl : wallpaperOfflineId)
				.into(new CustomTarget<Bitmap>(screenWidth, screenHeight) {
					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
						wallpaperImg.setImageBitmap(resource);
					}

					@Override
					public void onLoadCleared(@Nullable Drawable placeholder) {

					}
				});

		adjustToolbarTopMargin();
		adjustFiltersBottomMargin();

		// This dialog is handed to SetWallpaper when a wallpaper is applied.
		dialog = new LoadingDialog(this);

		initFiltersView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Drops the thumbnail list's views and drawing cache when the screen closes, since each
		// filtered thumbnail holds a bitmap.
		filtersView.destroyDrawingCache();
		filtersView.removeAllViews();

		System.gc();
	}

	/**
	 * Sets up a horizontal list whose adapter is attached later, once the posted thumbnail load
	 * has finished.
	 */
	private void initFiltersView() {
		filtersView = findViewById(R.id.thumbnails);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		layoutManager.scrollToPosition(0);

		filtersView.setLayoutManager(layoutManager);
		filtersView.setHasFixedSize(true);

		loadThumbnailsDelayed();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.filter_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				// Back first tries to show an interstitial. If one shows, closing is left to
				// onInterstitialClosed. With the bars hidden, neither path finishes the activity.
				if (!AdHelper.getInstance(this).tryShowInterstitial("Back")) {
					if (barVisible) {
						finish();
					}
				}
				break;
			case R.id.done:
				// Runs the selected filter on a fresh full-size copy; the result arrives in
				// onBitmapReady.
				applyFullFilter();
				break;
		}

		return super.onOptionsItemSelected(item);
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// An empty results array means the request was interrupted, and the storage explanation is
		// shown then as well.
		if (grantResults.length == 0) {
			Permissions.showStorageDialog(this,
					getString(R.string.storage_permission_msg)
							+ "\n\n" +
							getString(R.string.storage_permission_que));
		} else if (requestCode == Constants.REQUEST_EXTERNAL_STORAGE_CODE) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

				// The returned path is discarded here, so unlike save action 1 there is no toast
				// and no finish after a grant.
				saveWallpaper();

			} else {
				Permissions.showStorageDialog(this,
						getString(R.string.storage_permission_msg)
								+ "\n\n" +
								getString(R.string.storage_permission_que));
			}
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The helper comes from getInstance, so the listener is set again on every resume to route
		// interstitial callbacks to this activity.
		AdHelper.getInstance(this).setInterstitialListener(this);
	}

	/**
	 * Either fades out the toolbar, its shadow and the filter strip and enters immersive mode, or
	 * restores all three. The done item is made unclickable while its toolbar is transparent.
	 */
	private void toggleBars(View filters, View view) {
		if (barVisible) {

			toolbar.animate().alpha(0f).start();
			toolbar.findViewById(R.id.done).setClickable(false);

			findViewById(R.id.toolbarShadow).animate().alpha(0f).start();

			// INVISIBLE keeps the strip's layout space, so the image does not shift when the bars
			// hide.
			filters.setVisibility(View.INVISIBLE);
			filters.animate().alpha(0f).start();

			App.setImmersiveMode(getWindow().getDecorView());

		} else {

			toolbar.animate().alpha(1f).start();
			toolbar.findViewById(R.id.done).setClickable(true);

			findViewById(R.id.toolbarShadow).animate().alpha(1f).start();

			filters.setVisibility(View.VISIBLE);
			filters.animate().alpha(1f).start();

			App.setSystemUiFlags(getWindow().getDecorView(), isLightTheme);

		}

		barVisible = !barVisible;

	}


	/**
	 * Reloads the full source at screen size and runs FilterTask with the image view and false.
	 * The position and filter are recorded before the load completes, so a repeat tap on the same
	 * position is ignored.
	 */
	@Override
	public void onFilterSelected(Filter filter, int pos) {
		//if current position is not the same and we are not in the progress of filtering
		if (pos != currentFilter && !filterInProcess) {

			showLoading();

			currentFilter = pos;
			mFilter = filter;
			filterInProcess = true;

			Glide.with(this)
					.asBitmap()
					.load(!wallpaperUrl.equals("") ? wallpaperUrl : wallpaperOfflineId)
					.into(new CustomTarget<Bitmap>(screenWidth, screenHeight) {
						@Override
						public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
							new FilterTask(FilterActivity.this, wallpaperImg, filter, false)
									.execute(resource);
						}

						@Override
						public void onLoadCleared(@Nullable Drawable placeholder) {

						}
					});
		}
	}

	/**
	 * Passes no view and true to FilterTask, using whatever filter was last selected in mFilter.
	 */
	private void applyFullFilter() {

		Glide.with(this)
				.asBitmap()
				.load(!wallpaperUrl.equals("") ? wallpaperUrl : wallpaperOfflineId)
				.into(new CustomTarget<Bitmap>(screenWidth, screenHeight) {
					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
						new FilterTask(FilterActivity.this, null, mFilter, true)
								.execute(resource);
					}

					@Override
					public void onLoadCleared(@Nullable Drawable placeholder) {

					}
				});

	}

	/**
	 * Clears the in-progress flag even for a null bitmap, so selection is enabled again. Only a
	 * non-null result is written to file and offered in the dialog.
	 */
	@Override
	public void onBitmapReady(final Bitmap thumbImage) {

		hideLoading();

		filterInProcess = false;

		if (thumbImage != null) {

			// saveBitmapToFile returns null on an IOException; then nothing can be set, saved or
			// shared, and the user is told so.
			File file = saveBitmapToFile(thumbImage);
			if (file == null) {
				Toast.makeText(this, getString(R.string.sdcard_error), Toast.LENGTH_SHORT).show();
				return;
			}

			// The authority is the package name plus ".provider" and has to match the FileProvider
			// declared for the app.
			savedFileUri = FileProvider.getUriForFile(this, getPackageName() + ".provider", file);
			savedFilePath = file.getPath();
			bitmapReady = true;

			showSaveShareDialog();
		}
	}

	@Override
	public void onInterstitialClosed(String placement) {
		if (barVisible) {
			finish();
		}
	}

	/**
	 * Looks up a platform dimension by name and returns 0 when the platform has no such resource,
	 * which leaves the margin at 0.
	 */
	public int getSystemDimen(String dimenName) {
		int result = 0;
		int resourceId = getResources().getIdentifier(dimenName, "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	private void adjustToolbarTopMargin() {

		RelativeLayout.LayoutParams toolbarParams = (RelativeLayout.LayoutParams) toolbar.getLayoutParams();
		toolbarParams.topMargin = getSystemDimen("status_bar_height");
		toolbar.setLayoutParams(toolbarParams);

	}

	private void adjustFiltersBottomMargin() {

		if (hasNavigationBar()) {

			RelativeLayout.LayoutParams filtersParams = (RelativeLayout.LayoutParams) findViewById(R.id.filters).getLayoutParams();
			filtersParams.bottomMargin = getSystemDimen("navigation_bar_height");
			findViewById(R.id.filters).setLayoutParams(filtersParams);

		}

	}

	/**
	 * Always writes the same file name, so each applied filter overwrites the previous result, as
	 * a quality-90 JPEG. If the folder cannot be created, opening the stream throws
	 * FileNotFoundException, which is an IOException, and null is returned.
	 */
	public File saveBitmapToFile(Bitmap bitmap) {
		try {
			File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "filter");
			if (!file.exists()) {
				file.mkdir();
			}
			file = new File(file, "saved_image.jpg");
			FileOutputStream fos = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Nothing is shown once the activity is finishing, so a result that arrives after the user
	 * leaves shows no dialog.
	 */
	public void showSaveShareDialog() {
		Dialog dialog = new SetWallpaperDialog(this);
		dialog.setOnDismissListener(FilterActivity::onSaveDialogDismissed);
		if (!isFinishing()) {
			dialog.show();
		}
	}

	@Override
	public void onSaveShareAction(int actionType) {

		switch (actionType) {
			case 0:
				if (bitmapReady) {
					setWallpaper(3);
					trackAction("wp_filter_set");
				}
				break;
			case 1:
				// The save runs here only when the permission call returns true; otherwise it is
				// left to onRequestPermissionsResult.
				if (bitmapReady && App.requestWriteStoragePermission(this)) {
					// Success means a non-null path; only then does the user get a toast, the
					// action get logged and the activity finish.
					if (saveWallpaper() != null) {
						Toast.makeText(this, getString(R.string.wallpaper_saved), Toast.LENGTH_SHORT).show();
						trackAction("wp_filter_download");
						finish();
					}
				}
				break;
			case 2:
				if (bitmapReady) {
					shareImage();
					trackAction("wp_filter_share");
				}
				break;
			case 3:

				if (bitmapReady) {
					flag = 0;
					setWallpaper(flag);
					trackAction("wp_filter_home");
				}
				break;
			case 4:
				if (bitmapReady) {
					flag = 1;
					setWallpaper(flag);
					trackAction("wp_filter_lock");
				}
				break;
			case 5:
				if (bitmapReady) {

					flag = 2;
					setWallpaper(flag);
					trackAction("wp_filter_home_lock");
				}
				break;
		}
	}

	// Logs the chosen action for the current wallpaper to analytics
	private void trackAction(String method) {
		Bundle bundle = new Bundle();
		bundle.putString("method", method);
		bundle.putString("item_id", wallpaperId);
		FirebaseAnalytics.getInstance(this).logEvent("action_selected", bundle);
	}

	/**
	 * Holds the flag last passed by actions 3 to 5; action 0 passes 3 directly and does not change
	 * it.
	 */
	int flag = 0;

	/**
	 * Reads the saved JPEG back through its content URI, decodes it, and hands it to a
	 * SetWallpaper task along with the shared loading dialog.
	 */
	private void setWallpaper(int flag) {

		// Lifts the StrictMode limits on this thread, so the file read and decode below are not
		// flagged on the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);

		InputStream stream = null;
		try {
			stream = getContentResolver().openInputStream(savedFileUri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		Bitmap bitmap = BitmapFactory.decodeStream(stream);
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		SetWallpaper setWallpaper = new SetWallpaper(flag, this, dialog, bitmap);
		setWallpaper.execute();
	}

	/**
	 * Shares the JPEG through a chooser; the read-URI flag lets the receiving app open the content
	 * URI. The message text ends with a store link built from the package name.
	 */
	private void shareImage() {
		startActivity(ShareCompat.IntentBuilder.from(this)
				.setType("image/jpeg")
				.setSubject(getString(R.string.app_name))
				.setText(getString(R.string.share_message) + "https://play.google.com/store/apps/details?id=" + getPackageName())
				.setStream(savedFileUri)
				.setChooserTitle(R.string.app_name)
				.createChooserIntent()
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
	}

	/**
	 * Reads the platform's boolean resource and returns false when that resource does not exist.
	 */
	public boolean hasNavigationBar() {
		int id = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
		return id > 0 && getResources().getBoolean(id);
	}

	private String saveWallpaper() {

		// Stays null when external storage is not mounted, so the caller treats that case as a
		// failed save.
		String path = null;

		showLoading();

		if (isExternalStorageMounted()) {

			File wallpaperDir = getWallpaperDir(FilterActivity.this);
			// From Android Q on the copy goes to the Pictures folder under a separately timed name
			// instead; the path returned is the copy's, and stays null when the copy failed.
			File wallpaperFile = new File(wallpaperDir, System.currentTimeMillis() + ".jpg");

			try {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					String imgName = System.currentTimeMillis() + ".jpg";

					path = saveToPictures(savedFilePath, imgName);
				} else {
					copyFile(new File(savedFilePath), wallpaperFile);
					// copyFile returns silently when the source is missing, so this existence
					// check decides whether a path is returned.
					if (wallpaperFile.exists()) path = wallpaperFile.getPath();
				}

			} catch (IOException e) {
				e.printStackTrace();

			} finally {
				MediaScannerConnection.scanFile(getApplicationContext(),
						new String[]
								{wallpaperFile.getPath()},
						null, FilterActivity::logScanResult);
			}
		}

		hideLoading();

		return path;
	}

	/**
	 * Scan callback that only logs the scanned path.
	 */
	private static void logScanResult(String path, Uri uri) {
		Log.i("TEST", "Scanned " + path);
	}

	public boolean isExternalStorageMounted() {

		/* Get the external storage state */
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}


	/**
	 * On Q and later, uses an app-specific external folder; before Q, uses a folder under the
	 * external storage root. The mkdirs result is not checked.
	 */
	private File getWallpaperDir(Context context) {

		File wpDir;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			wpDir = new File(context.getExternalFilesDir("personalization-app/wallpapers").getAbsolutePath());
		} else {
			if (Environment.getExternalStorageState() == null) {
				wpDir = new File(Environment.getDataDirectory() + "personalization-app/wallpapers");
			} else {
				wpDir = new File(Environment.getExternalStorageDirectory(), "personalization-app/wallpapers");
			}

		}

		if (!wpDir.exists()) {
			wpDir.mkdirs();
		}
		return wpDir;
	}

	/**
	 * try-with-resources closes both channels even when the copy throws. transferFrom copies
	 * size() bytes starting at position 0 into a newly created or truncated destination. A missing
	 * source returns before the destination is created.
	 */
	private void copyFile(File src, File dst) throws IOException {

		if (!src.exists()) return;

		try (FileChannel inChannel = new FileInputStream(src).getChannel();
			 FileChannel outChannel = new FileOutputStream(dst).getChannel()) {
			if (inChannel != null) {
				outChannel.transferFrom(inChannel, 0, inChannel.size());
			}
		}
	}

	/**
	 * Copies into Pictures/<app name> under external storage and then broadcasts a scan request
	 * for the copy. It returns null when the source is missing or any exception occurs.
	 */
	private String saveToPictures(String path, String imageName) {

		File src = new File(path);

		if (!src.exists()) return null;

		try {
			File sd = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/" + getResources().getString(R.string.app_name));

			sd.mkdirs();

			File dst = new File(sd, imageName);
			try (FileChannel inChannel = new FileInputStream(src).getChannel();
				 FileChannel outChannel = new FileOutputStream(dst).getChannel()) {
				if (inChannel != null) {
					outChannel.transferFrom(inChannel, 0, inChannel.size());
				}
			}

			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent.setData(Uri.fromFile(dst));
			sendBroadcast(intent);
			return dst.getPath();


		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Loads a 200x200 center-cropped copy of the source. All seven items share that one bitmap;
	 * each filtered item has its filter set before it is added.
	 */
	private void loadThumbnails(Context context) {

		Glide.with(this)
				.asBitmap()
				.load(!wallpaperThumbUrl.equals("") ? wallpaperThumbUrl : wallpaperOfflineId)
				.centerCrop()
				.into(new CustomTarget<Bitmap>(200, 200) {


					@Override
					public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {

						ThumbnailItem originalThumb = new ThumbnailItem();
						ThumbnailItem starLitThumb = new ThumbnailItem();
						ThumbnailItem blueMessThumb = new ThumbnailItem();
						ThumbnailItem aweStruckVibeThumb = new ThumbnailItem();
						ThumbnailItem limeStutterThumb = new ThumbnailItem();
						ThumbnailItem nightWhisperThumb = new ThumbnailItem();
						ThumbnailItem blackWhiteThumb = new ThumbnailItem();

						originalThumb.image = resource;
						starLitThumb.image = resource;
						blueMessThumb.image = resource;
						aweStruckVibeThumb.image = resource;
						limeStutterThumb.image = resource;
						nightWhisperThumb.image = resource;
						blackWhiteThumb.image = resource;

						// Clearing the manager first means a repeat load does not append a second
						// set of thumbnails.
						ThumbnailsManager.reset();

						// The order of additions sets the adapter positions: the original, with no
						// filter, comes first at position 0, which matches the initial
						// currentFilter.
						ThumbnailsManager.addThumbnail(originalThumb);

						starLitThumb.filter = SampleFilters.getStarLitFilter();
						ThumbnailsManager.addThumbnail(starLitThumb);

						blueMessThumb.filter = SampleFilters.getBlueMessFilter();
						ThumbnailsManager.addThumbnail(blueMessThumb);

						aweStruckVibeThumb.filter = SampleFilters.getAweStruckVibeFilter();
						ThumbnailsManager.addThumbnail(aweStruckVibeThumb);

						limeStutterThumb.filter = SampleFilters.getLimeStutterFilter();
						ThumbnailsManager.addThumbnail(limeStutterThumb);

						nightWhisperThumb.filter = SampleFilters.getNightWhisperFilter();
						ThumbnailsManager.addThumbnail(nightWhisperThumb);

						Filter bwFilter = new Filter();
						// A saturation level of 0 removes all colour, giving the black-and-white
						// preview.
						bwFilter.addSubFilter(new SaturationSubfilter(0.0F));
						blackWhiteThumb.filter = bwFilter;
						ThumbnailsManager.addThumbnail(blackWhiteThumb);


						List<ThumbnailItem> thumbs = ThumbnailsManager.applyFilters(context);

						ThumbnailsAdapter adapter = new ThumbnailsAdapter(thumbs, FilterActivity.this);
						filtersView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
						filterThumbInited = true;
					}

					@Override
					public void onLoadCleared(@Nullable Drawable placeholder) {

					}
				});

	}

	private void loadThumbnailsDelayed() {

		// The application context is captured for applyFilters, and posting to the main-thread
		// Handler defers the thumbnail load until after onCreate has returned.
		final Context context = this.getApplication();
		new Handler().post(() -> loadThumbnails(context));

	}

	/**
	 * Dismiss listener for the save/share dialog; it does nothing.
	 */
	private static void onSaveDialogDismissed(DialogInterface dialog) {
	}

}
