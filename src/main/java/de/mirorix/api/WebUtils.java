package de.mirorix.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import de.mirorix.alpregio.ADACWandernTourscanner.R;
import de.mirorix.application.ApiSettings;
import de.mirorix.application.AppProperties;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * Provides web helpers for authentication or HTTP requests that are used in the derived webservice APIs.
 * 
 */
public class WebUtils {
    /**
     * Returns the user agent string. The user agent has the format:
     * [AppName] [AppVersion] ([Device]-[Model]; [SystemVersion]; [Locale])
     *
     * @param context the context
     * @return the user agent
     */
    public static String getUserAgentValue(Context context) {
        // get app name, version and locale
        String appname = context.getString(R.string.app_name);
        String versionName;
        try {
            // The version is taken from the package that contains OAApiV1, which is this app's
            // package.
            ComponentName comp = new ComponentName(context, OAApiV1.class);
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "unknown version";
            e.printStackTrace();
        }

        // get device, model and system info
        String device = Build.DEVICE;
        device = (device == null ? "unknown device" : device);
        String model = Build.MODEL;
        model = (model == null ? "unknown model" : model);
        String osVersionString = "";
        // Only SDK levels 3 to 19 have names; any other level, including newer ones, is reported
        // as "unknown OS".
        int osVersion = Build.VERSION.SDK_INT;
        if (osVersion == 3) {
            osVersionString = "Android 1.5 Cupcake";
        } else if (osVersion == 4) {
            osVersionString = "Android 1.6 Donut";
        } else if (osVersion == 5) {
            osVersionString = "Android 2.0 Eclair";
        } else if (osVersion == 6) {
            osVersionString = "Android 2.0.1 Eclair";
        } else if (osVersion == 7) {
            osVersionString = "Android 2.1 Eclair";
        } else if (osVersion == 8) {
            osVersionString = "Android 2.2 Froyo";
        } else if (osVersion == 9) {
            osVersionString = "Android 2.3.x Gingerbread";
        } else if (osVersion == 10) {
            osVersionString = "Android 2.3.x Gingerbread";
        } else if (osVersion == 11) {
            osVersionString = "Android 3.0.x Honeycomb";
        } else if (osVersion == 12) {
            osVersionString = "Android 3.1.x Honeycomb";
        } else if (osVersion == 13) {
            osVersionString = "Android 3.2 Honeycomb";
        } else if (osVersion == 14) {
            osVersionString = "Android 4.0.x Ice Cream Sandwich";
        } else if (osVersion == 15) {
            osVersionString = "Android 4.0.x Ice Cream Sandwich";
        } else if (osVersion == 16) {
            osVersionString = "Android 4.1 Jelly Bean";
        } else if (osVersion == 17) {
            osVersionString = "Android 4.2 Jelly Bean";
        } else if (osVersion == 18) {
            osVersionString = "Android 4.3 Jelly Bean";
        } else if (osVersion == 19) {
            osVersionString = "Android 4.4 Kit Kat";
        } else {
            osVersionString = "unknown OS";
        }

        String locale = context.getResources().getConfiguration().locale.toString();

        // create user agent string from collected data
        return (appname + " " + versionName + " (" + device + "-" + model + "; " + osVersionString + "; " + locale + ")")
                .replace("ä", "ae").replace("ü", "ue").replace("ö", "oe");
    }

    /**
     * Returns an array of strings with 40 ids each, seperated by ",".
     * <p>
     * This function is needed to request all necessary info defined in the api.
     */
    public static String[] requestifyIdArray(String[] idArray) {
        return requestifyIdCollection(Arrays.asList(idArray));
    }

    /**
     * Returns an array of strings with 40 ids each, seperated by ",".
     * <p>
     * This function is needed to request all necessary info defined in the api.
     */
    public static String[] requestifyIdCollection(Collection<String> idList) {
        // The array size is the id count divided by 40, rounded up: 85 ids give 3 chunks, 80 give
        // 2 and 0 give an empty array.
        String[] listArray = new String[idList.size() % 40 == 0 ? idList.size() / 40 : idList.size() / 40 + 1];
        Iterator<String> iterator = idList.iterator();
        int count = 0;
        int arrayIndex = 0;
        StringBuilder sBuilder = new StringBuilder();
        while (iterator.hasNext()) {
            count++;
            sBuilder.append(iterator.next());
            if (count % 40 == 0) {
                listArray[arrayIndex] = sBuilder.toString();
                arrayIndex++;
                sBuilder = new StringBuilder();
            } else {
                // A comma is appended after every id that does not close a chunk, so a partial
                // last chunk ends with a stray comma.
                sBuilder.append(",");
            }
        }
        // That trailing comma is cut off here, so 85 ids give 40, 40 and then 5 comma-separated
        // ids.
        if (count % 40 != 0 && sBuilder.length() > 0) {
            listArray[arrayIndex] = sBuilder.substring(0, sBuilder.length() - 1);
        }
        return listArray;
    }


    /**
     * The context is not used; the key and language come from the global ApiSettings.
     */
    public static void appendLangAndKey(Context context, Uri.Builder builder) {
        ApiSettings apiSettings = AppProperties.getApiSettings();
        builder.appendQueryParameter("key", apiSettings.getApiKey());
        builder.appendQueryParameter("lang", apiSettings.getLanguage());
    }
}
