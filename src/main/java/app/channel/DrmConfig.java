/*
 * Holds one shared set of DRM settings read from a JSON object. getInstance creates the single
 * object on first use, and each call to load overwrites every field from the object's keys.
 */
package app.channel;

import app.api.JsonObject;

import java.util.Vector;

public class DrmConfig {
    private static DrmConfig instance;
    private boolean drmChannel = false;
    private boolean drmMovie = false;
    private String drmUrl = "";
    private String drmUuid = "";
    private String issuer = "";
    private String audience = "";
    private Vector<String> drmFields = new Vector<String>();
    private String jwtHeader = "";

    public static DrmConfig getInstance() {
        if (instance == null) {
            instance = new DrmConfig();
        }
        return instance;
    }

    public void load(JsonObject jsonObject) {
        // Only the value 1 turns a flag on; 0, 2 or any other integer leaves it false.
        this.drmChannel = jsonObject.getInt("drmChannel") == 1;
        this.drmMovie = jsonObject.getInt("drmMovie") == 1;
        this.drmUrl = jsonObject.getString("drmURL");
        this.drmUuid = jsonObject.getString("drmUUID");
        this.issuer = jsonObject.getString("iss");
        this.audience = jsonObject.getString("aud");
        // Cleared first so that a later load without drmFields leaves the list empty instead of
        // keeping the previous load's entries.
        drmFields.clear();
        if (jsonObject.has("drmFields")) {
            JsonObject fields = jsonObject.getJsonObject("drmFields");
            for (int i = 0; i < fields.length(); i ++ ) {
                drmFields.add(fields.getStringAt(i));
            }
        }
        this.jwtHeader = jsonObject.getString("jwtHeader");
    }
}
