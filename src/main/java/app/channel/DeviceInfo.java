/*
 * Builds and caches a JSON description of the device. It holds the device name, plus id 1 and a
 * tclId when DeviceIdReader returns a non-empty id, otherwise id 0.
 */
package app.channel;

import android.content.ContentResolver;

import app.api.JsonObject;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.device.DeviceIdReader;

public class DeviceInfo {

    private static DeviceInfo instance;

    private JsonObject info = null;

    /**
     * Populating in the constructor needs ScreenScaler.activity to be set, since the content
     * resolver comes from it.
     */
    private DeviceInfo() {
        populate();
    }

    public static DeviceInfo getInstance() {
        if (instance == null)
            instance = new DeviceInfo();
        return instance;
    }

    public JsonObject getInfo() {
        if (info == null)
            populate();
        return info;
    }

    public void populate() {
        info = new JsonObject("{}");
        info.putString("deviceName", TvHelper.getDeviceName());

        new DeviceIdReader();
        ContentResolver cr = ScreenScaler.activity.getContentResolver();
        String tclId = DeviceIdReader.readId(cr);
        boolean hasTclId = false;

        // Null and empty ids are treated alike, and both yield id 0.
        if (tclId != null && tclId.length() > 0) {
            info.putInt("id", 1);
            info.putString("tclId", tclId);
            hasTclId = true;
        }

        if (!hasTclId)
            info.putInt("id", 0);
    }
}
