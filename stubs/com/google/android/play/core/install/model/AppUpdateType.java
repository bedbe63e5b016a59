/* Stand-in for Play Core's AppUpdateType (in-app updates). */
package com.google.android.play.core.install.model;

public interface AppUpdateType {
    int IMMEDIATE = 1;
}
