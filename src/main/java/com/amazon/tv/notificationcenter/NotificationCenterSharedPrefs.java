/*
 * Static helpers that read and write two long values, a last-read timestamp and a last-exit time,
 * in a SharedPreferences object the caller supplies, plus a way to wipe it. Every method rejects a
 * null preferences object with an IllegalArgumentException from checkArgument.
 */
package com.amazon.tv.notificationcenter;

import android.content.SharedPreferences;

import com.google.common.base.Preconditions;

public final class NotificationCenterSharedPrefs
{
  // Used for accessing shared prefs
  private static final String LAST_READ = "lastRead";

  private static final String LAST_EXIT_TIME_MILLIS = "lastExitTime";

  public static long getLastReadTimestamp(SharedPreferences sharedPrefs)
  {
    Preconditions.checkArgument(sharedPrefs != null);
    // Returns 0 when the key has never been written, so callers get 0 rather than an error before
    // the first save.
    return sharedPrefs.getLong(LAST_READ, 0);
  }

  public static void setLastReadTimestamp(SharedPreferences sharedPrefs, long timestamp)
  {
    Preconditions.checkArgument(sharedPrefs != null);
    sharedPrefs.edit().putLong(LAST_READ, timestamp).apply();
  }

  public static long getLastExitTime(SharedPreferences sharedPrefs)
  {
    Preconditions.checkArgument(sharedPrefs != null);
    return sharedPrefs.getLong(LAST_EXIT_TIME_MILLIS, 0);
  }

  public static void setLastExitTime(SharedPreferences sharedPrefs, long milliseconds) {
    Preconditions.checkArgument(sharedPrefs != null);
    sharedPrefs.edit().putLong(LAST_EXIT_TIME_MILLIS, milliseconds).apply();
  }

  public static void clear(SharedPreferences sharedPrefs)
  {
    Preconditions.checkArgument(sharedPrefs != null);
    // Removes every key in this preferences file, not only the two keys used here.
    sharedPrefs.edit().clear().apply();
  }
}
