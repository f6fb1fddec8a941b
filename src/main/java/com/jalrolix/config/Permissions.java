/*
 * Builds custom permission names from the application id, so the names change whenever
 * APPLICATION_ID does.
 */
package com.jalrolix.config;

/**
 Custom permission names.
 */
public final class Permissions {

  /**
   Contains constant names of permissions.
   */
  public static final class PermissionNames {

    /**
     * Each name is the id plus a suffix, for example com.jalrolix.dms.lite.permission.BROADCAST.
     */
    public static final String
        BROADCAST_PERMISSION = BuildConfig.APPLICATION_ID + ".permission.BROADCAST",
        ACTIVITY_PERMISSION = BuildConfig.APPLICATION_ID + ".permission.ACTIVITY",
        SERVICE_PERMISSION = BuildConfig.APPLICATION_ID + ".permission.SERVICE",
        MAPS_RECEIVE_PERMISSION = BuildConfig.APPLICATION_ID + ".permission.MAPS_RECEIVE";
  }
}
