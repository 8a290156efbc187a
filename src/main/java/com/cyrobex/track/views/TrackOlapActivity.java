package com.cyrobex.track.views;

/**
 * Implemented by every activity of the app, so fragments and dialogs can ask their host whether it
 * is ready, for its entities, and make it log out or free memory.
 */
public interface TrackOlapActivity {
    /** True once the activity has what its fragments need (config, user) to build their views. */
    boolean loaded();

    void logout();

    Object getEntity(int entityType);

    /** False once the activity is going away, so late callbacks leave it alone. */
    boolean isAvailable();

    /** Called when the host was not loaded (e.g. recreated after the process was killed). */
    void handleMemory();

    Object getSystemService(String name);
}
