/*
 * Reads the signed-in user's details from the app's default shared preferences; the one instance
 * holds no state of its own, so each getter returns the value stored at the moment it is called.
 */
package com.pelnenix.bearing.client.model;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * The signed-in user, as the sign-in service left it in the app's preferences.
 */
public class User {

    private static User instance; //Singleton

    public static User getInstance() {
        if (null == instance) {
            instance = new User();
        }

        return instance;
    }

    public boolean isAdminAtAppLevel() {
        // Without a stored flag the user counts as not an admin.
        return getPreferences().getBoolean("user_admin_at_app_level", false);
    }

    public String getDisplayEmail() {
        return getPreferences().getString("user_display_email", null);
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext());
    }
}
