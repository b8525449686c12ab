package app.device;

import android.content.ContentResolver;
import android.provider.Settings;

/**
 * Reads the vendor device id that TCL sets publish in the global settings. Other devices have
 * none, and null is returned.
 */
public class DeviceIdReader {
    public static String readId(ContentResolver resolver) {
        try {
            return Settings.Global.getString(resolver, "tclId");
        } catch (Exception e) {
            return null;
        }
    }
}
