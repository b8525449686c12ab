package start;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The start (README): boots the app on a 1920x1080 TV against the API stand-in server and reads
 * commands from standard input: up, down, left, right, ok, back, menu, guide, info, chup, chdown,
 * volup, voldown, search, a digit, "text WORDS", "voice WORDS" (the speech recogniser hears them),
 * "open ACTIVITY key=value ..." (another app's intent with string extras), "wait SECONDS",
 * "shot FILE", "quit". Each step runs with frames drawn; after each it prints the top activity and
 * its texts, the toast shown since the last step and the intents sent to other apps.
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
        KEYS.put("search", KeyEvent.KEYCODE_SEARCH);
    }

    @Test
    public void run() throws Exception {
        AppDriver app = new AppDriver();
        System.out.println("\nAPI stand-in server on port " + app.server.getPort());
        app.launch();
        app.frames(2000);
        System.out.println(app.describe());
        int toasts = ShadowToast.shownToastCount(), sent = app.outside.size();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            line = line.trim();
            if (line.startsWith("shot ")) {
                app.shot(new File(line.substring(5).trim()));
            } else if (line.startsWith("text ")) {
                app.text(line.substring(5));
            } else if (line.startsWith("voice ")) {
                try {
                    app.hear(line.substring(6).trim());
                } catch (NullPointerException e) {
                    System.out.println("no speech recogniser is listening (the voice key first: search)");
                    continue;
                }
            } else if (line.startsWith("open ")) {
                // as another app: an intent for one of the manifest's activities, with string extras
                String[] words = line.substring(5).trim().split(" (?=[\\w.]+=)");
                String name = words[0].contains(".") ? words[0] : "com.velrilio.activity." + words[0];
                android.content.Intent intent = new android.content.Intent().setClassName(RuntimeEnvironment.getApplication(), name);
                for (int i = 1; i < words.length; i++) intent.putExtra(words[i].substring(0, words[i].indexOf('=')), words[i].substring(words[i].indexOf('=') + 1));
                if (RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0) == null) {
                    System.out.println("no such activity in the manifest: " + name);
                    continue;
                }
                app.start(intent, -1);
            } else if (line.startsWith("wait")) {
                String seconds = line.substring(4).trim();
                app.frames(1000L * (seconds.isEmpty() ? 1 : Integer.parseInt(seconds)));
            } else if (line.matches("[0-9]")) {
                app.key(KeyEvent.KEYCODE_0 + line.charAt(0) - '0');
            } else if (KEYS.containsKey(line)) {
                app.key(KEYS.get(line));
            } else if (line.length() > 0) {
                System.out.println("unknown command: " + line);
                continue;
            }
            app.frames(700);
            System.out.println(app.describe());
            if (ShadowToast.shownToastCount() > toasts) System.out.println("toast: " + app.toast());
            toasts = ShadowToast.shownToastCount();
            for (; sent < app.outside.size(); sent++) System.out.println("to another app: " + app.outside.get(sent).toUri(0));
        }
        app.stop();
    }
}
