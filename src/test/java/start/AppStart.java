package start;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The start (README): boots the app on a 1920x1080 TV against the API stand-in server and reads
 * commands from standard input: up, down, left, right, ok, back, menu, a digit, "text WORDS",
 * "wait SECONDS", "shot FILE", "quit". After each it prints the top activity and its texts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1920dp-h1080dp-land-television-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private static final Map<String, Integer> KEYS = new HashMap<>();

    static {
        KEYS.put("up", KeyEvent.KEYCODE_DPAD_UP);
        KEYS.put("down", KeyEvent.KEYCODE_DPAD_DOWN);
        KEYS.put("left", KeyEvent.KEYCODE_DPAD_LEFT);
        KEYS.put("right", KeyEvent.KEYCODE_DPAD_RIGHT);
        KEYS.put("ok", KeyEvent.KEYCODE_DPAD_CENTER);
        KEYS.put("back", KeyEvent.KEYCODE_BACK);
        KEYS.put("menu", KeyEvent.KEYCODE_MENU);
        KEYS.put("guide", KeyEvent.KEYCODE_GUIDE);
        KEYS.put("info", KeyEvent.KEYCODE_INFO);
        KEYS.put("chup", KeyEvent.KEYCODE_CHANNEL_UP);
        KEYS.put("chdown", KeyEvent.KEYCODE_CHANNEL_DOWN);
        KEYS.put("volup", KeyEvent.KEYCODE_VOLUME_UP);
        KEYS.put("voldown", KeyEvent.KEYCODE_VOLUME_DOWN);
    }

    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        System.out.println("API stand-in server on port " + app.server.getPort());
        app.launch();
        app.settle(2000);
        System.out.println(app.describe());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            line = line.trim();
            if (line.startsWith("shot ")) {
                app.shot(new File(line.substring(5).trim()));
            } else if (line.startsWith("text ")) {
                app.text(line.substring(5));
            } else if (line.startsWith("wait")) {
                String seconds = line.substring(4).trim();
                app.settle(1000L * (seconds.isEmpty() ? 1 : Integer.parseInt(seconds)));
            } else if (line.matches("[0-9]")) {
                app.key(KeyEvent.KEYCODE_0 + line.charAt(0) - '0');
            } else if (KEYS.containsKey(line)) {
                app.key(KEYS.get(line));
            } else if (line.length() > 0) {
                System.out.println("unknown command: " + line);
                continue;
            }
            app.settle(700);
            System.out.println(app.describe());
        }
        app.stop();
    }
}
