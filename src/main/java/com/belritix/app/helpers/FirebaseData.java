/*
 * Wraps one shared Firestore client to read wallpapers, ringtones, their categories, keyboard and
 * lockscreen categories and pinlock templates, and to keep each signed-in user's profile and
 * favourites. Every read is asynchronous: a public method builds a query and a private static
 * parser turns the result into typed objects and hands an array to the matching response
 * interface. Profile and favourite calls share state through Constants.user, which
 * handleUserDocument fills after loadUser runs. The favourite methods return silently until that
 * has happened. Category parsers can also move up to three categories to the front using
 * Constants.contentOrders.
 */
package com.belritix.app.helpers;

import android.content.Context;
import android.util.Log;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.belritix.app.object.Category;
import com.belritix.app.object.CategoryKeyboard;
import com.belritix.app.object.CategoryLockscreen;
import com.belritix.app.object.CategoryRingtone;
import com.belritix.app.object.CategoryWallpaper;
import com.belritix.app.object.Item;
import com.belritix.app.object.PinlockTemplates;
import com.belritix.app.object.Ringtone;
import com.belritix.app.object.User;
import com.belritix.app.object.Wallpaper;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lazily created singleton; callers obtain it through getInstance and never construct it directly.
 */
public class FirebaseData {

    /**
     * The one Firestore client that every query and write in this class goes through.
     */
    private FirebaseFirestore firestore;

    /**
     * Base collection names; the wallpaper and ringtone queries add "s" or "-categories" to them,
     * so "wallpapers" and "wallpaper-categories" both come from WALLPAPER.
     */
    private String WALLPAPER = "wallpaper";
    private String RINGTONE = "ringtone";

    /**
     * Volatile, so a thread reading it outside the lock in getInstance sees a fully constructed
     * object.
     */
    private static volatile FirebaseData mInstance;

    /**
     * Throws if an instance already exists, so a second object can never appear alongside the one
     * from getInstance.
     */
    private FirebaseData() {
        if (mInstance != null) {
            throw new RuntimeException("Use getInstance() method to get the single instance of this class.");
        }
        this.firestore = FirebaseFirestore.getInstance();
        // The settings object is built with no options changed and applied once, before any query
        // is issued.
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .build();
        firestore.setFirestoreSettings(settings);
    }

    public interface FirebaseCategoryRingtoneColors {
    }

    /**
     * Lists wallpapers whose category field equals the argument, highest priority first and then
     * by name; the result reaches the callback only on success.
     */
    public void getWallpapersByCategory(final FirebaseWallpaperResponse response, String category) {
        firestore.collection(WALLPAPER + "s")
                .whereEqualTo("category", category)
                .orderBy("priority", Query.Direction.DESCENDING)
                .orderBy("name", Query.Direction.ASCENDING)
                .get().addOnCompleteListener(task -> parseWallpapersByCategory(response, task));
    }

    /**
     * Reads users/{uid}; handleUserDocument then creates or loads the profile and stores it in
     * Constants.user, which the favourite methods depend on.
     */
    public void loadUser(final Context mContext, FirebaseUser mUser) {
        firestore.collection("users")
                .document(mUser.getUid())
                .get()
                .addOnCompleteListener(task -> handleUserDocument(mUser, task));
    }

    /**
     * Adds or removes a ringtone in users/{userId}/favorite-ringtones/{itemId}, depending on
     * whether that document already exists.
     */
    public void toggleFavoriteRingtone(final Ringtone item) {
        // Nothing happens until a profile has been loaded and the item has an id, because both are
        // path segments of the document.
        if (Constants.user == null || item.getId() == null) return;

        DocumentReference docRef = firestore
                .collection("users")
                .document(Constants.user.getId())
                .collection("favorite-ringtones")
                .document(item.getId());

        // Existence is checked first, so a single call flips the state: present means delete,
        // absent means write the whole item.
        docRef.get().addOnCompleteListener(task -> handleRingtoneFavoriteCheck(docRef, item, task));
    }

    /**
     * Same toggle as toggleFavoriteRingtone, but under favorite-wallpapers.
     */
    public void toggleFavoriteWallpaper(final Wallpaper item) {
        if (Constants.user == null || item.getId() == null) return;

        DocumentReference docRef = firestore
                .collection("users")
                .document(Constants.user.getId())
                .collection("favorite-wallpapers")
                .document(item.getId());

        docRef.get().addOnCompleteListener(task -> handleWallpaperFavoriteCheck(docRef, item, task));
    }

    /**
     * Reads every favourite ringtone of the current user in the order Firestore returns them;
     * returns with no callback if no user is loaded.
     */
    public void getFavoriteRingtones(final FirebaseFavoritesResponse response) {
        if (Constants.user == null) return;
        firestore
                .collection("users")
                .document(Constants.user.getId())
                .collection("favorite-ringtones")
                .get().addOnCompleteListener(task -> parseFavoriteRingtones(response, task));
    }

    /**
     * Favourite wallpapers come back newest first by their dateAdded field; with no user loaded,
     * the callback is never called.
     */
    public void getFavoriteWallpapers(FirebaseFavoritesResponse response) {
        if (Constants.user == null) return;
        firestore
                .collection("users")
                .document(Constants.user.getId())
                .collection("favorite-wallpapers")
                .orderBy("dateAdded", Query.Direction.DESCENDING)
                .get().addOnCompleteListener(task -> parseFavoriteWallpapers(response, task));
    }

    public void getKeyboardCategories(final FirebaseCategoryKeyboardResponse response) {
        firestore.collection("category-keyboard")
                .get().addOnCompleteListener(task -> parseKeyboardCategories(response, task));
    }

    public void getLockscreenCategories(final FirebaseCategoryLockscreenResponse response) {
        firestore.collection("category-lockscreen")
                .get().addOnCompleteListener(task -> parseLockscreenCategories(response, task));
    }

    /**
     * Reads the templates subcollection of one fixed lockscreen-category document, in ascending
     * pin_priority order.
     */
    public void getPinlockTemplates(final FirebasePinlockTemplatesResponse response) {
        firestore.collection("/category-lockscreen/MwdB2zCxTUhSyRnWfN80/templates")
                .orderBy("pin_priority", Query.Direction.ASCENDING)
                .get().addOnCompleteListener(task -> parsePinlockTemplates(response, task));
    }

    /**
     * Ringtone categories are sorted by name; parseRingtoneCategories may then move configured
     * ones to the front.
     */
    public void getRingtoneCategories(FirebaseCategoryRingtoneResponse response) {
        firestore.collection(RINGTONE + "-categories")
                .orderBy("name")
                .get().addOnCompleteListener(task -> parseRingtoneCategories(response, task));
    }

    public void getRingtonesByCategory(FirebaseRingtoneResponse response, String category) {
        firestore.collection(RINGTONE + "s")
                .whereEqualTo("category", category)
                .orderBy("name")
                .get().addOnCompleteListener(task -> parseRingtonesByCategory(response, task));
    }

    /**
     * Up to 50 ringtones, highest priority first.
     */
    public void getTopRingtones(FirebaseRingtoneResponse response) {
        firestore.collection(RINGTONE + "s")
                .limit(50)
                .orderBy("priority", Query.Direction.DESCENDING)
                .get().addOnCompleteListener(task -> parseTopRingtones(response, task));
    }


    /**
     * Up to 100 wallpapers, highest priority first, with equal priorities ordered by name.
     */
    public void getTopWallpapers(FirebaseWallpaperResponse response) {
        firestore.collection(WALLPAPER + "s")
                .limit(100)
                .orderBy("priority", Query.Direction.DESCENDING)
                .orderBy("name", Query.Direction.ASCENDING)
                .get().addOnCompleteListener(task -> parseTopWallpapers(response, task));
    }

    public void getWallpaperCategories(final FirebaseCategoryWallpaperResponse response) {
        firestore.collection(WALLPAPER + "-categories")
                .orderBy("name")
                .get().addOnCompleteListener(task -> parseWallpaperCategories(response, task));
    }

    /**
     * set replaces the whole users/{id} document with the fields of the User object.
     */
    private void saveUser(User user) {
        firestore.collection("users").document(user.getId()).set(user);
    }

    /**
     * Builds the ringtone category array, optionally pinning the categories whose ids appear in
     * the first three entries of Constants.contentOrders[1] to positions 0, 1 and 2.
     */
    private static void parseRingtoneCategories(FirebaseCategoryRingtoneResponse response, Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            List<Category> categories = new ArrayList<>();
            boolean reorder = false;
            // Reordering applies only when an order entry for ringtones exists and is active;
            // otherwise documents are kept in name order.
            if (Constants.contentOrders != null && Constants.contentOrders[1] != null && Constants.contentOrders[1].isActive()) {
                // set placeholder for 3 elements
                categories.add(null);
                categories.add(null);
                categories.add(null);
                // apply reorder
                reorder = true;
            }

            // Example: order ids ["a","b","c"] and documents x, b, a give [null,null,null], then x
            // is appended, b fills slot 1 and a fills slot 0, so the result is [a, b, null, x].
            if (task.getResult() != null)
                for (QueryDocumentSnapshot document : task.getResult()) {
                    Category category = document.toObject(CategoryRingtone.class);
                    if (reorder) {
                        // While reordering, a category is kept only if it has an id and the order
                        // array is present; slots that no document fills stay null in the
                        // delivered array.
                        if (category.getId() != null && Constants.contentOrders[1].getOrder() != null) {
                            if (category.getId().equals(Constants.contentOrders[1].getOrder()[0]))
                                categories.set(0, category);
                            else if (category.getId().equals(Constants.contentOrders[1].getOrder()[1]))
                                categories.set(1, category);
                            else if (category.getId().equals(Constants.contentOrders[1].getOrder()[2]))
                                categories.set(2, category);
                            else categories.add(category);
                        }
                    } else categories.add(category);
                }
            // Delivered as a CategoryRingtone array even though the list is typed as Category.
            response.onRingtoneCategoriesLoaded(categories.toArray(new CategoryRingtone[0]));
        } else {
            // On failure the error is only logged and the callback is never invoked, so callers
            // receive nothing.
            Log.d("Firebase", "Error getting documents: ", task.getException());
        }
    }

    /**
     * Converts each favourite document back into a Ringtone, the same class that
     * toggleFavoriteRingtone wrote.
     */
    private static void parseFavoriteRingtones(FirebaseFavoritesResponse response, Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            List<Item> result = new ArrayList<>();
            if (task.getResult() != null)
                for (QueryDocumentSnapshot document : task.getResult()) {
                    Ringtone ringtone = document.toObject(Ringtone.class);
                    result.add(ringtone);
                }
            response.onFavoritesLoaded(result.toArray(new Ringtone[0]));
        } else {
            Log.d("Firebase", "Error getting documents: ", task.getException());
        }
    }

    /**
     * Same as parseFavoriteRingtones, but for Wallpaper documents; the order from the dateAdded
     * sort is preserved.
     */
    private static void parseFavoriteWallpapers(FirebaseFavoritesResponse response, Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            List<Item> result = new ArrayList<>();
            if (task.getResult() != null)
                for (QueryDocumentSnapshot document : task.getResult()) {
                    Wallpaper wallpaper = document.toObject(Wallpaper.class);
                    result.add(wallpaper);
                }
            response.onFavoritesLoaded(result.toArray(new Wallpaper[0]));
        } else {
            Log.d("Firebase", "Error getting documents: ", task.getException());
        }
    }

    /**
     * Maps each document to a Wallpaper in query order; on failure it only logs.
     */
    private static void parseTopWallpapers(FirebaseWallpaperResponse response, Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            List<Wallpaper> wallpapers = new ArrayList<>();
            if (task.getResult() != null)
                for (QueryDocumentSnapshot document : task.getResult()) {
                    Wallpaper wallpaper = document.toObject(Wallpaper.class);
                    wallpapers.add(wallpaper);
                }
            response.onWallpapersLoaded(wallpapers.toArray(new Wallpaper[0]));
        } else {
            Log.d("Firebase", "Error getting documents: ", task.getException());
        }
    }

    /**
     * Maps each document to a Ringtone in priority order; on failure it only logs.
     */
    private static void parseTopRingtones(FirebaseRingtoneResponse response, Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            List<Ringtone> ringtones = new ArrayList<>();
            if (task.getResult() != null)
                for (QueryDocumentSnapshot document : task.getResult()) {
                    Ringtone ringtone = document.toObject(Ringtone.class);
                    ringtones.add(ringtone);
                }
            response.onRingtonesLoaded(ringtones.toArray(new Ringtone[0]));
        } else {
            Log.d("Firebase", "Error getting documents: ", task.getException());
        }
    }

    /**
     * Same pinning logic as parseRingtoneCategories, driven by Constants.contentOrders[0] and
     * producing CategoryWallpaper objects.
     */
    private static void parseWallpaperCategories(FirebaseCategoryWallpaperResponse response, Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            List<Category> categories = new ArrayList<>();
            boolean reorder = false;
            // Index 0 of contentOrders holds the wallpaper ordering; index 1 holds the ringtone
            // ordering.
            if (Constants.contentOrders != null && Constants.contentOrders[0] != null && Constants.contentOrders[0].isActive()) {
                // set placeholder for 3 elements
                categories.add(null);
                categories.add(null);
                categories.add(null);
                // apply reorder
                reorder = true;
            }

            if (task.getResult() != null)
                for (QueryDocumentSnapshot document : task.getResult()) {
                    Category category = document.toObject(CategoryWallpaper.class);
                    if (reorder) {
                        if (category.getId() != null && Constants.contentOrders[0].getOrder() != null) {
                            if (category.getId().equals(Constants.contentOrders[0].getOrder()[0]))
                                categories.set(0, category);
                            else if (category.getId().equals(Constants.contentOrders[0].getOrder()[1]))
                                categories.set(1, category);
                            else if (category.getId().equals(Constants.contentOrders[0].getOrder()[2]))
                                categories.set(2, category);
                            else categories.add(category);
                        }
                    } else categories.add(category);
                }
            response.onWallpaperCategoriesLoaded(categories.toArray(new CategoryWallpaper[0]));
        } else {
            Log.d("Firebase", "Error getting documents: ", task.getException());
        }
    }

    /**
     * Keyboard, lockscreen and pinlock parsers have no failure branch, so an error is neither
     * logged nor reported.
     */
    private static void parseKeyboardCategories(FirebaseCategoryKeyboardResponse response, Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            List<CategoryKeyboard> items = new ArrayList<>();
            if (task.getResult() != null)
                for (QueryDocumentSnapshot document : task.getResult()) {
                    CategoryKeyboard category = document.toObject(CategoryKeyboard.class);
                    items.add(category);
                }
            response.onKeyboardCategoriesLoaded(items.toArray(new CategoryKeyboard[0]));
        }
    }

    private static void parseLockscreenCategories(FirebaseCategoryLockscreenResponse response, Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            List<CategoryLockscreen> items = new ArrayList<>();
            if (task.getResult() != null)
                for (QueryDocumentSnapshot document : task.getResult()) {
                    CategoryLockscreen category = document.toObject(CategoryLockscreen.class);
                    items.add(category);
                }
            response.onLockscreenCategoriesLoaded(items.toArray(new CategoryLockscreen[0]));
        }
    }

    private static void parsePinlockTemplates(FirebasePinlockTemplatesResponse response, Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            List<PinlockTemplates> items = new ArrayList<>();
            if (task.getResult() != null)
                for (QueryDocumentSnapshot document : task.getResult()) {
                    PinlockTemplates pinlockTemplate = document.toObject(PinlockTemplates.class);
                    items.add(pinlockTemplate);
                }
            response.onPinlockTemplatesLoaded(items.toArray(new PinlockTemplates[0]));
        }
    }

    /**
     * Maps the category query result to Wallpaper objects; an empty result still calls back with
     * an empty array.
     */
    private static void parseWallpapersByCategory(FirebaseWallpaperResponse response, Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            List<Wallpaper> wallpapers = new ArrayList<>();
            if (task.getResult() != null)
                for (QueryDocumentSnapshot document : task.getResult()) {
                    Wallpaper wallpaper = document.toObject(Wallpaper.class);
                    wallpapers.add(wallpaper);
                }
            response.onWallpapersLoaded(wallpapers.toArray(new Wallpaper[0]));
        } else {
            Log.d("Firebase", "Error getting documents: ", task.getException());
        }
    }

    /**
     * Maps the category query result to Ringtone objects, keeping name order.
     */
    private static void parseRingtonesByCategory(FirebaseRingtoneResponse response, Task<QuerySnapshot> task) {
        if (task.isSuccessful()) {
            List<Ringtone> ringtones = new ArrayList<>();
            if (task.getResult() != null)
                for (QueryDocumentSnapshot document : task.getResult()) {
                    Ringtone ringtone = document.toObject(Ringtone.class);
                    ringtones.add(ringtone);
                }
            response.onRingtonesLoaded(ringtones.toArray(new Ringtone[0]));
        } else {
            Log.d("Firebase", "Error getting documents: ", task.getException());
        }
    }

    /**
     * Decides between a first sign-in and a returning user: a missing document creates a profile,
     * and an existing one is deserialized into Constants.user.
     */
    private void handleUserDocument(FirebaseUser user, Task<DocumentSnapshot> task) {
        if (task.isSuccessful()) {
            DocumentSnapshot document = task.getResult();
            // A null snapshot leaves Constants.user unchanged.
            if (document != null) {
                if (!document.exists()) {
                    // The new profile is seeded from the auth account; the photo URL is copied
                    // only when the account has one.
                    User mUser = new User(user.getUid());
                    mUser.setEmail(user.getEmail());
                    if (user.getPhotoUrl() != null)
                        mUser.setUrl(user.getPhotoUrl().toString());
                    mUser.setFullname(user.getDisplayName());
                    // The creation time is stored as the text from Date.toString, not as a
                    // Firestore timestamp.
                    mUser.setCreated(Calendar.getInstance().getTime().toString());

                    // Constants.user is set before saving, so favourite calls work right away
                    // without waiting for the write.
                    Constants.user = mUser;
                    saveUser(Constants.user);
                } else {
                    Constants.user = document.toObject(User.class);
                }
            }
        } else {
            Log.d("TEST", "get failed with ", task.getException());
        }
    }

    /**
     * Runs after the existence check in toggleFavoriteRingtone; if the read fails or has no
     * result, nothing is changed.
     */
    private static void handleRingtoneFavoriteCheck(DocumentReference docRef, final Ringtone item, Task<DocumentSnapshot> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            DocumentSnapshot document = task.getResult();
            if (document.exists())
                docRef.delete();
            else
                docRef.set(item);
        }
    }

    /**
     * Wallpaper counterpart of handleRingtoneFavoriteCheck: an existing document is deleted,
     * otherwise the item is written.
     */
    private static void handleWallpaperFavoriteCheck(DocumentReference docRef, final Wallpaper item, Task<DocumentSnapshot> task) {
        if (task.isSuccessful() && task.getResult() != null) {
            DocumentSnapshot document = task.getResult();
            if (document.exists())
                docRef.delete();
            else
                docRef.set(item);
        }
    }

    /**
     * Double-checked locking: the unsynchronized check avoids the lock once the instance exists,
     * and the second check inside the lock stops two threads from both constructing.
     */
    public static FirebaseData getInstance() {
        if (mInstance == null) {
            synchronized (FirebaseData.class) {
                if (mInstance == null) {
                    mInstance = new FirebaseData();
                }
            }
        }
        return mInstance;
    }

    /**
     * Callback for ringtone lists from the category and top queries.
     */
    public interface FirebaseRingtoneResponse {
        void onRingtonesLoaded(Ringtone[] ringtone);
    }

    public interface FirebaseWallpaperResponse {
        void onWallpapersLoaded(Wallpaper[] wallpapers);
    }

    /**
     * Receives either Ringtone or Wallpaper items, depending on which favourites method was
     * called.
     */
    public interface FirebaseFavoritesResponse {
        void onFavoritesLoaded(Item[] favorites);
    }

    /**
     * The arrays passed to the two category callbacks may contain null slots when pinning is
     * active.
     */
    public interface FirebaseCategoryWallpaperResponse {
        void onWallpaperCategoriesLoaded(Category[] wallpaperCategory);
    }

    public interface FirebaseCategoryRingtoneResponse {
        void onRingtoneCategoriesLoaded(Category[] ringtoneCategory);
    }

    public interface FirebaseCategoryKeyboardResponse {
        void onKeyboardCategoriesLoaded(CategoryKeyboard[] categoryKeyboard);
    }

    public interface FirebaseCategoryLockscreenResponse {
        void onLockscreenCategoriesLoaded(CategoryLockscreen[] categoryLockscreen);
    }

    public interface FirebasePinlockTemplatesResponse {
        void onPinlockTemplatesLoaded(PinlockTemplates[] pinlockTemplates);
    }
}
