/*
 * Shows a list of ringtones (the top list, one category or the favorites) and sets a chosen one as
 * the phone's ringtone, notification or alarm sound, or prepares it for a contact. Which list
 * loads depends on isTopContent and the shared Constants.SELECTED_CATEGORY. onRingtonesLoaded
 * builds the adapter and then requests favorites, which onFavoritesLoaded uses to mark entries; on
 * the favorites screen onFavoritesLoaded builds the adapter itself. Choosing an option runs
 * onOptionsClick and then onOptionClick, which either copies a bundled asset or starts
 * DownloadAudio, and onDownloadFinished hands the downloaded path to setRingtone. The chosen item
 * and type, and for contacts the ringtone name and URI, are kept in fields between these steps.
 */
package com.belritix.app.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.belritix.app.R;
import com.belritix.app.adapter.RingtonesAdapter;
import com.belritix.app.dialog.SetRingtoneDialog;
import com.belritix.app.helpers.App;
import com.belritix.app.helpers.Constants;
import com.belritix.app.helpers.DownloadAudio;
import com.belritix.app.helpers.FirebaseData;
import com.belritix.app.listeners.IDownload;
import com.belritix.app.listeners.IOptions;
import com.belritix.app.object.CategoryWallpaper;
import com.belritix.app.object.Item;
import com.belritix.app.object.Ringtone;
import com.belritix.app.start.AdHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class RingtonesFragment extends Fragment implements RingtonesAdapter.OptionsClickListener, View.OnClickListener, FirebaseData.FirebaseRingtoneResponse, IDownload, IOptions, AdHelper.AdsListener, FirebaseData.FirebaseFavoritesResponse {

    private FirebaseAnalytics firebaseAnalytics;

    private View loading;
    private View emptyFav;

    private RecyclerView ringtonesView;
    private RingtonesAdapter ringtonesAdapter;

    /**
     * Set once by the constructor: true for the top list, which merges bundled asset ringtones
     * with online ones; false for a category or the favorites, chosen by
     * Constants.SELECTED_CATEGORY.
     */
    private boolean isTopContent;
    /**
     * Keeps onAdsLoaded from handing ads to the adapter more than once.
     */
    private boolean nativeAdsLoaded = false;

    private ProgressDialog mProgressDialog;

    /**
     * The item and option type from the last onOptionClick, kept so downloadSelectedRingtone can
     * run later without arguments; type stays -1 until an option is chosen.
     */
    private Item item = null;
    private int type = -1;

    /**
     * Filled by setRingtone's contact branch and read by setContactRingtone and
     * showRingtoneSetToast once the contact has been picked.
     */
    private String ringtoneName;
    private Uri ringtoneUri;
    private SetRingtoneDialog setRingtoneDialog;

    public RingtonesFragment(boolean topList) {
        this.isTopContent = topList;
    }

    // Appends the second array to the first one; if one of them is missing, the other one is returned
    private Ringtone[] mergeRingtones(Ringtone[] first, Ringtone[] second) {
        // Example: ten bundled ringtones and five online ones give a 15-entry array with the
        // bundled ones first; when both arrays are null the result is null.
        List<Ringtone> mergedList = new ArrayList<>();
        if (first != null) {
            Collections.addAll(mergedList, first);
            if (second != null) {
                Collections.addAll(mergedList, second);
                return mergedList.toArray(new Ringtone[0]);
            }
        } else {
            return second;
        }
        return first;
    }

    /**
     * A content URI asks the ContentResolver; any other URI is matched by the extension at the end
     * of its string, so a file URI ending in .mp3 yields audio/mpeg and one with no extension
     * yields null.
     */
    private String getMimeType(Uri uri) {
        String mimeType = null;
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT)) {
            mimeType = requireActivity().getContentResolver().getType(uri);
        } else {
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
        }
        return mimeType;
    }

    /**
     * Returns null when the asset folder is empty or unreadable, which mergeRingtones then treats
     * as having no bundled ringtones.
     */
    private Ringtone[] loadTopRingtones() {
        String assetFiles[] = listAssetRingtones();
        if (assetFiles == null) {
            return null;
        }

        Ringtone topRingtones[] = new Ringtone[assetFiles.length];
        String colors[] = getResources().getStringArray(R.array.top_ringtone_colors);

        // Fills indices 0 to 9 only, so the ringtones asset folder and the top_ringtone_colors
        // array each need at least ten entries.
        for (int i = 0; i < 10; i++) {
            topRingtones[i] = new Ringtone(String.valueOf(i), assetFiles[i].replace(".mp3", ""), "offline", assetFiles[i], colors[i], getString(R.string.top));
        }
        return topRingtones;
    }

    private String[] listAssetRingtones() {
        try {
            // list returns bare file names inside the ringtones asset folder, which
            // copyAssetRingtone later prefixes with ringtones/ to open them.
            String assetFiles[] = requireActivity().getAssets().list("ringtones");
            if (assetFiles != null && assetFiles.length > 0) {
                return assetFiles;
            }
        } catch (IOException e) {}
        return null;
    }

    private void logSelectionEvent(String selectedRingtoneId, String action) {
        // Logs nothing until the adapter and list exist; action is one of getSelectionMethod's
        // labels, such as rt_alarm for type 2.
        if (ringtonesAdapter != null && ringtonesView != null) {
            Bundle bundle = new Bundle();
            bundle.putString("method", action);
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, selectedRingtoneId);
            firebaseAnalytics.logEvent("action_selected", bundle);
        }
    }

    // Shows the dialog with the options for setting the selected ringtone
    private void showSetRingtoneDialog(Item selectedItem) {
        // The dialog is kept in a field so onOptionClick can dismiss it when an option is chosen.
        setRingtoneDialog = new SetRingtoneDialog(this, selectedItem);
        setRingtoneDialog.setOnDismissListener(dialog -> onDialogDismissed(dialog));
        setRingtoneDialog.show();
    }

    // Passes the ids of the favorite ringtones belonging to the shown list to the adapter
    private void filterAdapterItems(Item[] items) {
        List<String> favoriteIds = new ArrayList<>();
        for (Item item : items) {
            // Example: with favorites in categories A and B and category A shown, only A's ids
            // reach the adapter; on the top list every favorite id is passed.
            if (isTopContent) {
                favoriteIds.add(item.getId());
            } else if (item.getCategory() != null && item.getCategory().equals(Constants.SELECTED_CATEGORY.getName())) {
                favoriteIds.add(item.getId());
            }
        }
        ringtonesAdapter.updateFavorites(favoriteIds);
    }

    /**
     * The type is 0 for ringtone, 1 for notification, 2 for alarm and 3 for contact, matching
     * getSelectionMethod. Nothing happens unless isAdded() holds and storage permission is granted.
     */
    private void setRingtone(String path, int type) {
        if (isAdded() && App.requestWriteStoragePermission(requireActivity())) {
            // Check the contacts permission
            if (type == SetRingtoneDialog.RingtoneType.CONTACT.getRingtoneType() && ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(requireActivity(), new String[] { Manifest.permission.WRITE_CONTACTS }, Constants.REQUEST_WRITE_CONTACTS_CODE);
                return;
            }

            File ringtoneFile = new File(path);
            // replace drops every ".mp3" in the name, so "song.mp3" gives "song"; this local
            // shadows the field, which only the contact branch sets.
            String ringtoneName = ringtoneFile.getName().replace(".mp3", "");
            // Types 0 to 2 are written through MediaStore and made the system default; type 3 goes
            // to the contact picker; any other type only dismisses the progress dialog.
            if (type >= 0 && type <= 2) {
                // Save file via MediaStore API
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.TITLE, ringtoneName);
                values.put(MediaStore.MediaColumns.DISPLAY_NAME, ringtoneName);
                values.put(MediaStore.MediaColumns.MIME_TYPE, getMimeType(Uri.fromFile(ringtoneFile)));
                values.put(MediaStore.MediaColumns.SIZE, ringtoneFile.length());
                values.put(MediaStore.Audio.Media.ARTIST, requireActivity().getString(R.string.app_name));
                // All four flags are set, so the same MediaStore row works whichever of the three
                // defaults it is used for.
                values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                values.put(MediaStore.Audio.Media.IS_ALARM, true);
                values.put(MediaStore.Audio.Media.IS_MUSIC, true);

                Uri uri = null;
                // On Android Q and later, the row is inserted as pending, the bytes are copied
                // into it, and then IS_PENDING is cleared so other apps can see it. If the copy
                // fails, the row stays pending and uri is set back to null, so the error is shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        values.put(MediaStore.Audio.Media.IS_PENDING, 1);
                        // Targets the primary external volume's audio collection; the inserted row
                        // gets a new content URI that the bytes are then written to.
                        Uri savedSongsUri = MediaStore.Audio.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
                        uri = requireActivity().getContentResolver().insert(savedSongsUri, values);
                        if (uri != null) {
                            try (OutputStream outputStream = requireActivity().getContentResolver().openOutputStream(uri);
                                 FileInputStream fileInputStream = new FileInputStream(ringtoneFile)) {

                                // Copies in 4 KB chunks until read returns -1 at the end of the
                                // file.
                                byte[] buffer = new byte[4096];
                                int read;
                                while ((read = fileInputStream.read(buffer)) != -1) {
                                    outputStream.write(buffer, 0, read);
                                }

                                outputStream.flush();
                                outputStream.close();
                                fileInputStream.close();

                                // Clearing first makes the update change only IS_PENDING and leave
                                // the other columns as inserted.
                                values.clear();
                                values.put(MediaStore.Audio.Media.IS_PENDING, 0);
                                requireActivity().getContentResolver().update(uri, values, null, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                uri = null;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Before Q the row points at the existing file through DATA, and any row
                        // already holding that path is deleted first, so choosing the same
                        // ringtone again replaces its entry instead of adding a second one.
                        values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
                        Uri savedSongsUri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
                        requireActivity().getContentResolver().delete(savedSongsUri, MediaStore.MediaColumns.DATA + "=?", new String[] { ringtoneFile.getAbsolutePath() });
                        uri = requireActivity().getContentResolver().insert(savedSongsUri, values);
                        values.clear();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Set the new file as ringtone / notification / alarm
                if (uri != null) {
                    Toast toast = null;

                    // The type parameter is reused for the RingtoneManager constant; any value
                    // other than 0 or 1 reaching here is 2, so it maps to TYPE_ALARM.
                    if (type == 0) {
                        type = RingtoneManager.TYPE_RINGTONE;
                        toast = Toast.makeText(requireActivity(), "'" + ringtoneName + "' " + requireActivity().getString(R.string.successfully_set_ringtone), Toast.LENGTH_SHORT);
                    } else if (type == 1) {
                        type = RingtoneManager.TYPE_NOTIFICATION;
                        toast = Toast.makeText(requireActivity(), "'" + ringtoneName + "' " + requireActivity().getString(R.string.successfully_set_notification), Toast.LENGTH_SHORT);
                    } else {
                        type = RingtoneManager.TYPE_ALARM;
                        toast = Toast.makeText(requireActivity(), "'" + ringtoneName + "' " + requireActivity().getString(R.string.successfully_set_alarm), Toast.LENGTH_SHORT);
                    }

                    // uri is the MediaStore content URI returned by the insert, not the file path.
                    RingtoneManager.setActualDefaultRingtoneUri(getActivity(), type, uri);
                    toast.show();
                } else {
                    Toast.makeText(requireActivity(), requireActivity().getString(R.string.error_setting_ringtone), Toast.LENGTH_SHORT).show();
                }
            } else if (type == 3) {
                // Prepare ringtone to be set later to a contact
                this.ringtoneName = ringtoneName;
                // A file URI is stored here, and setContactRingtone later writes its string form
                // into the contact's CUSTOM_RINGTONE column.
                this.ringtoneUri = Uri.fromFile(ringtoneFile);
                // The name is kept so showRingtoneSetToast can report it after the contact is
                // picked under CONTACT_CHOOSER_ACTIVITY_CODE.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                // Started from the activity, so the result reaches MainActivity, which handles that code.
                requireActivity().startActivityForResult(intent, Constants.CONTACT_CHOOSER_ACTIVITY_CODE);
            }
            // Runs after both branches, so for the contact option the progress dialog closes as
            // the picker opens, before any contact is chosen.
            dismissProgressDialog();
        }
    }

    /**
     * mProgressDialog is created in onCreate, so this must not run before it.
     */
    private void showProgressDialog() {
        // An indeterminate spinner, since no download progress is reported to it; cancelable lets
        // the user close it with back.
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(true);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.show();
    }

    /**
     * Called from onPause, onStop and onClick; the null check covers the time before the data
     * arrives and the adapter is built.
     */
    private void clearAdapterSelection() {
        // Reset audio player
        if (ringtonesAdapter != null) {
            ringtonesAdapter.releasePlayer();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view exists, because showProgressDialog and
        // dismissProgressDialog use this field without a null check.
        mProgressDialog = new ProgressDialog(requireActivity(), R.style.ProgressDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_ringtones, container, false);

        loading = rootView.findViewById(R.id.loading);

        // Display ringtones only if there is internet connected
        if (App.isNetworkConnected(requireActivity())) {
            // When ADS_REMOVED is false, loadNativeAds asks AdHelper for ads, and onAdsLoaded
            // later hands them to the adapter.
            if (Constants.ADS_REMOVED == false) {
                loadNativeAds();
            }
            // Load top, category or favorite ringtones from Firebase
            FirebaseData dataInstance = FirebaseData.getInstance();
            if (isTopContent) {
                dataInstance.getTopRingtones(this);
                // The top list clears the shared category, so a category chosen earlier no longer
                // applies to anything that reads it afterwards.
                Constants.SELECTED_CATEGORY = null;
            } else if (Constants.SELECTED_CATEGORY != null) {
                dataInstance.getRingtonesByCategory(this, Constants.SELECTED_CATEGORY.getName());
            } else {
                // No category and not the top list means the favorites screen, where
                // onFavoritesLoaded builds the adapter itself.
                dataInstance.getFavoriteRingtones(this);
            }

            ringtonesView = rootView.findViewById(R.id.ringtones_view);
            ringtonesView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity(), RecyclerView.VERTICAL, false);
            ringtonesView.setLayoutManager(layoutManager);

            emptyFav = rootView.findViewById(R.id.empty_favorites);
        } else {
            rootView.findViewById(R.id.no_internet).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.ringtones_view).setVisibility(View.INVISIBLE);
            loading.setVisibility(View.INVISIBLE);
        }

        firebaseAnalytics = FirebaseAnalytics.getInstance(requireContext());
        return rootView;
    }

    @Override
    public void onPause() {
        // Both onPause and onStop release the player, so playback stops as soon as the fragment
        // leaves the foreground.
        clearAdapterSelection();
        super.onPause();
    }

    @Override
    public void onStop() {
        clearAdapterSelection();
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Letting the list's adapter go releases its player; a new view loads a new adapter.
        if (ringtonesView != null) ringtonesView.setAdapter(null);
        super.onDestroyView();
    }

    @Override
    public void onFavoritesLoaded(Item[] items) {
        if (isAdded()) {
            // Constants.SELECTED_CATEGORY is shared with the wallpaper screens, so results that
            // arrive while a wallpaper category is selected are dropped.
            if (!(Constants.SELECTED_CATEGORY instanceof CategoryWallpaper)) {
                // A null category on a non-top screen is the favorites screen, where these
                // favorites are the list itself; otherwise they only mark entries in an adapter
                // that already exists.
                if ((Constants.SELECTED_CATEGORY == null) && !isTopContent) {
                    if (items != null && items.length > 0) {
                        // Arrays.copyOf keeps the runtime type of items, so this cast succeeds
                        // only if items was created as a Ringtone array.
                        ringtonesAdapter = new RingtonesAdapter(this, ringtonesView, (Ringtone[]) Arrays.copyOf(items, items.length), false);
                        ringtonesAdapter.setHasStableIds(true);
                        ringtonesAdapter.markAllFavorites();
                        ringtonesView.setAdapter(ringtonesAdapter);
                    } else {
                        // The favorites screen with no favorites; a null items array also lands
                        // here.
                        emptyFav.setVisibility(View.VISIBLE);
                    }
                } else if (ringtonesAdapter != null) {
                    filterAdapterItems(items);
                }
                loading.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onRingtonesLoaded(Ringtone[] ringtones) {
        if (!(Constants.SELECTED_CATEGORY instanceof CategoryWallpaper) && isAdded()) {
            // Combine loaded ringtones with offline ringtones if top ringtones enabled
            Ringtone[] finalList = isTopContent ? mergeRingtones(loadTopRingtones(), ringtones) : ringtones;
            ringtonesAdapter = new RingtonesAdapter(this, ringtonesView, finalList, isTopContent);
            ringtonesAdapter.setHasStableIds(true);
            ringtonesView.setAdapter(ringtonesAdapter);
            loading.setVisibility(View.INVISIBLE);

            // Load favorite ringtones to update adapter
            FirebaseData.getInstance().getFavoriteRingtones(this);
        }
    }

    @Override
    public void onAdsLoaded() {
        if (isAdded()) {
            // Ads that arrive before the adapter exists are not applied here, and the flag stays
            // false.
            if (ringtonesAdapter != null && ringtonesView != null && !nativeAdsLoaded) {
                ringtonesAdapter.loadNativeAds();
                nativeAdsLoaded = true;
            }
        }
    }

    @Override
    public void onOptionsClick(Item item) {
        showSetRingtoneDialog(item);
    }

    @Override
    public void onOptionClick(Item item, int type) {
        // setRingtoneDialog is assigned in showSetRingtoneDialog, which onOptionsClick always
        // calls first.
        setRingtoneDialog.dismiss();
        showProgressDialog();
        // Stored for downloadSelectedRingtone, which reads these fields instead of taking
        // arguments.
        this.item = item;
        this.type = type;

        // An "offline" category marks a bundled ringtone, whose getUrl value is passed to
        // copyAssetRingtone as an asset file name.
        if ((item.getCategory() != null) && item.getCategory().equals("offline")) {
            // Set offline ringtone, copied from the assets to a real file first
            setRingtone(copyAssetRingtone(item.getUrl()), type);
        } else if (App.requestWriteStoragePermission(requireActivity())) {
            downloadSelectedRingtone();
        }
    }

    @Override
    public void onClick(View view) {
        clearAdapterSelection();
    }

    @Override
    public void onDownloadFinished(String filePath, int type) {
        // Called with the downloaded file path ("" when the download failed) and the option type
        // that was chosen.
        if (filePath.isEmpty()) {
            Toast.makeText(requireActivity(), getString(R.string.error_setting_ringtone), Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        setRingtone(filePath, type);
    }

    public void downloadSelectedRingtone() {
        // Needs mounted external storage and an item from onOptionClick; otherwise only the sdcard
        // error toast is shown.
        if (App.isExternalStorageMounted() && item != null) {
            // A bundled ringtone (storage was just granted) is copied from the assets, not downloaded.
            if ("offline".equals(item.getCategory())) {
                setRingtone(copyAssetRingtone(item.getUrl()), type);
                return;
            }
            // DownloadAudio gets this fragment as its callback plus the name and type, and the
            // downloaded path and type then arrive in onDownloadFinished.
            new DownloadAudio(this, item.getName(), type).execute(item.getUrl());
            // Only downloads are logged; the bundled branch above returns before reaching this
            // call.
            logSelectionEvent(item.getId(), getSelectionMethod(type));
        } else {
            Toast.makeText(requireActivity(), getString(R.string.sdcard_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Gives the picked contact the prepared ringtone, then shows the toast.
     */
    public void setContactRingtone(Uri contactUri) {
        // ringtoneUri must have been set by setRingtone's contact branch first; contactUri is the
        // URI of the picked contact.
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, ringtoneUri.toString());
        requireActivity().getContentResolver().update(contactUri, values, null, null);
        showRingtoneSetToast();
    }

    /**
     * Bundled ringtones are assets; they are copied to DownloadAudio's folder so they have a file path.
     */
    private String copyAssetRingtone(String assetName) {
        // The copy goes to ringtones/<assetName> under the app's private files folder and
        // overwrites any earlier copy with the same name.
        File file = new File(new File(requireActivity().getFilesDir(), "ringtones"), assetName);
        file.getParentFile().mkdirs();
        try (InputStream in = requireActivity().getAssets().open("ringtones/" + assetName);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (IOException e) {
            // The path is returned even if opening or copying failed.
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    public void showRingtoneSetToast() {
        // The ringtone message is used for contacts too; the name is cleared afterwards because
        // the contact step is finished.
        Toast.makeText(requireContext(), "'" + ringtoneName + "' " + requireActivity().getString(R.string.successfully_set_ringtone), Toast.LENGTH_SHORT).show();
        ringtoneName = null;
    }

    private void loadNativeAds() {
        // This fragment is passed as the AdsListener, so the ads come back through onAdsLoaded.
        AdHelper.getInstance(requireActivity()).loadContentNativeAds(this, getString(R.string.nativeAds_adMob), getResources().getInteger(R.integer.nativeNo));
    }

    private void dismissProgressDialog() {
        mProgressDialog.dismiss();
    }

    /**
     * Maps the option type to the analytics label used by logSelectionEvent; any unknown type
     * gives "other".
     */
    private String getSelectionMethod(int type) {
        switch (type) {
            case 0:
                return "rt_ringtone";
            case 1:
                return "rt_notification";
            case 2:
                return "rt_alarm";
            case 3:
                return "rt_contact";
            default:
                return "other";
        }
    }

    /**
     * An empty dismiss handler; setRingtoneDialog keeps pointing at the dismissed dialog until the
     * next showSetRingtoneDialog replaces it.
     */
    private static void onDialogDismissed(DialogInterface dialogInterface) {}
}
