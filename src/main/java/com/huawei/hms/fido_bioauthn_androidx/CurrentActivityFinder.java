/*
 * Finds the foreground Activity by reflecting into the platform's ActivityThread. It reads the
 * current thread's private mActivities map and returns the activity of the first record whose
 * private paused flag is false. It returns null when the map is null or no record is unpaused. It
 * also returns null when any listed reflective exception is thrown, after logging the message
 * rather than rethrowing.
 */
package com.huawei.hms.fido_bioauthn_androidx;

import android.app.Activity;

import com.huawei.hms.support.log.HMSLog;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Map;

/**
 * get current activity helper class
 *
 */
public final class CurrentActivityFinder {
	public static Activity getCurrentActivity() {
		try {
			Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
			Object activityThread = activityThreadClass
					.getMethod("currentActivityThread").invoke(null);
			final Field activitiesField = activityThreadClass
					.getDeclaredField("mActivities");
			// Private fields have to be made accessible before they can be read, and each
			// setAccessible call runs inside doPrivileged.
			AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					activitiesField.setAccessible(true);
					return null;
				}
			});
			Map activities = ((Map) activitiesField.get(activityThread));
			if (activities == null)
				return null;
			// If more than one record is unpaused, the map's iteration order decides which
			// activity is returned.
			for (Object activityRecord : activities.values()) {
				Class activityRecordClass = activityRecord.getClass();
				final Field pausedField = activityRecordClass
						.getDeclaredField("paused");
				AccessController.doPrivileged(new PrivilegedAction() {
					public Object run() {
						pausedField.setAccessible(true);
						return null;
					}
				});
				if (!pausedField.getBoolean(activityRecord)) {
					final Field activityField = activityRecordClass
							.getDeclaredField("activity");
					AccessController.doPrivileged(new PrivilegedAction() {
						public Object run() {
							activityField.setAccessible(true);
							return null;
						}
					});
					Activity activity = (Activity) activityField
							.get(activityRecord);
					return activity;
				}
			}
		} catch (ClassNotFoundException | NoSuchMethodException
				| SecurityException | NoSuchFieldException
				| IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {

			HMSLog.e("com.huawei.hms.support.api.fido.bioauthn.UpdateTools",
					"fido kit service upgrade failed. " + e.getMessage());
		}
		// This is reached both when no unpaused record exists and after a caught reflective
		// failure.
		return null;
	}

}
