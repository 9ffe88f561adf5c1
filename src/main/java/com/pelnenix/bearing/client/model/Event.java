package com.pelnenix.bearing.client.model;

import android.preference.PreferenceManager;

import com.pelnenix.bearing.client.ApplicationDelegate;

/**
 * The event that the user has selected.
 */
public class Event {

    /**
     * @return the selected event's oid, or null when none is selected
     */
    public static String getSelectedEventOid() {
        // Needs the context that ApplicationDelegate sets in its onCreate.
        return PreferenceManager.getDefaultSharedPreferences(ApplicationDelegate.getContext())
                .getString("selected_event_oid", null);
    }
}
