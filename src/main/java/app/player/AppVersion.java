/*
 * Holds the app's version name, build name and debug flag in static fields shared across the
 * process; setVersionName logs before it replaces the name.
 */
package app.player;

import app.channel.ChannelPlayer;

public class AppVersion {
    public static String versionName = "";
    public static String buildName = "";
    public static boolean isDebug = false;

    public static String getVersionName() {
        return versionName;
    }

    public static String getBuildName() {
        return buildName;
    }

    public static void setVersionName(String name) {
        ChannelPlayer.log("setVersionApp: " + versionName);
        versionName = name;
    }
}
