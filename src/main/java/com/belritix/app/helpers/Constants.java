/*
 * Holds request codes, category and screen identifiers, and mutable static state shared across the
 * app: the user and content order set in App.onCreate, the selected category, player flags and the
 * ads flag.
 */
package com.belritix.app.helpers;

import com.belritix.app.object.Category;
import com.belritix.app.object.ContentOrder;
import com.belritix.app.object.User;

public class Constants {

    /**
     * Each request code differs, so a result callback can tell which request it answers.
     */
    public static final int CONTACT_CHOOSER_ACTIVITY_CODE = 200;
    public static final int REQUEST_WRITE_CONTACTS_CODE = 101;
    public static final int REQUEST_EXTERNAL_STORAGE_CODE = 102;
    public static final int REQUEST_WRITE_SETTINGS_CODE = 103;
    public static final int REQUEST_CODE_MULTIPLE_PERMISSIONS = 104;

    public static User user;

    public static final int RINGTONE_CATEGORY = 0;
    public static final int WALLPAPER_CATEGORY = 1;
    public static final int KEYBOARDS_CATEGORY = 2;
    public static final int LOCKS_CATEGORY = 3;
    public static final int RINGTONE_LIST = 4;

    public static final int WALLPAPER_GRID = 5;
    public static final int LOCKS_SETTINGS = 6;

    public static float ASPECT;

    public static ContentOrder[] contentOrders;
    public static Category SELECTED_CATEGORY;
    public static int SELECTED_CATEGORY_INDEX;

    public static boolean ACTIVE_PLAYER = false, STOP_PLAYER = false;

    public static boolean ADS_REMOVED;
}
