package com.altevel.qnetdrmtoday;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * A meta data reader
 */
public class MetaDataReader {

    /**
     * Reads the key as an int and returns it in decimal. Returns null when the key is absent, or
     * when there is no meta-data bundle or no package info.
     */
    public static String readMetaData(Context ctx, String key) {
        String data = null;
        try {
            ApplicationInfo ai = ctx.getPackageManager().getApplicationInfo(
                    ctx.getPackageName(), PackageManager.GET_META_DATA);
            Bundle aBundle = ai.metaData;
            if (aBundle != null && aBundle.containsKey(key)) {
                int appInt = aBundle.getInt(key);
                data = String.valueOf(appInt);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return data;
    }

}
