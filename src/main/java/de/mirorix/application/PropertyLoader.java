/*
 * Wraps resource lookups on MyApplication.getAppResources so that a missing resource is logged
 * instead of thrown.
 */
package de.mirorix.application;

import android.content.Context;
import android.content.res.Resources;

/**
 * Helper getters for app resources; the classes in this package extend this class or use the
 * helper methods.
 */
public class PropertyLoader {

  protected static boolean getBoolean(int resId) {

    try {
      // A missing boolean reads as false, which callers cannot tell apart from a configured false.
      return getResources().getBoolean(resId);
    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }

    return false;
  }

  protected static int getInteger(int resId, int defaultValue) {

    try {
      // defaultValue is returned unchanged only when the lookup throws NotFoundException.
      defaultValue = getResources().getInteger(resId);

    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }

    return defaultValue;
  }

  protected static String getString(int resId) {

    String ret = null;
    try {
      // Stays null when the resource is missing.
      ret = getResources().getString(resId);

    } catch (Resources.NotFoundException e) {
      e.printStackTrace();
    }

    return ret;
  }

  protected static Resources getResources() {
    return MyApplication.getAppResources();
  }

  protected static Context getContext() {
    return MyApplication.getAppContext();
  }
}
