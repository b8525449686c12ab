/*
 * Static playback selection state; reset() returns both indices to -1 and clears the session id.
 */
package app.player;

public class PlaybackState2 extends BaseController {
    public static int selectedIndex = -1;
    public static int selectedTrack = -1;
    public static String sessionId = "";

    public static void reset() {
        selectedIndex = -1;
        selectedTrack = -1;
        sessionId = "";
    }

}
