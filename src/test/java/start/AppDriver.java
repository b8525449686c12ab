package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.speech.SpeechRecognizer;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSpeechRecognizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/**
 * Does the host's part, as Android would: starts the API stand-in server, points the app at it,
 * boots a device (signing certificate, ANDROID_ID, a speech recogniser, a few launchable apps),
 * launches the manifest's launcher activity, starts the activities the app asks for, finishes the
 * ones it finishes (handing results back), answers permission requests as a user pressing Allow,
 * and feeds keys to the activity on top.
 */
public class AppDriver {
    public final ApiServer server;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    private final List<Intent> intents = new ArrayList<>();

    public AppDriver() throws IOException {
        server = new ApiServer(new File("stubs/server/data.json")).start(0);
        System.setProperty("tvapp.server", "http://127.0.0.1:" + server.getPort());
        // an installed app is signed: give the package a signing certificate as a device would
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new android.content.pm.Signature[] {new android.content.pm.Signature("0123456789abcdef")};
        // every device has an ANDROID_ID from its first boot
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // the box's speech recogniser (ShadowSpeechRecognizer answers for it: hear) and a few launchable apps
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        ComponentName recogniser = new ComponentName("org.example.speech", "org.example.speech.RecognitionService");
        pm.addServiceIfNotPresent(recogniser);
        pm.addIntentFilterForService(recogniser, new IntentFilter("android.speech.RecognitionService"));
        for (String[] a : new String[][] {{"karaoke", "Karaoke", "android.intent.category.LEANBACK_LAUNCHER"},
                {"radio", "Radio", "android.intent.category.LEANBACK_LAUNCHER"}, {"weather", "Weather", Intent.CATEGORY_LAUNCHER}}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "org.example." + a[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = a[1];
            info.applicationInfo.enabled = true;
            pm.installPackage(info);
            ComponentName main = new ComponentName(info.packageName, info.packageName + ".Main");
            pm.addActivityIfNotPresent(main);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(a[2]);
            pm.addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * A start is a new process, but the tests share one class loader: when a run stops, drop what it
     * left in the app's statics (cached preferences and tokens, the push socket, a pending token
     * refresh), so the next test's application starts on clean ones, as a new process does.
     */
    private static void freshProcess() {
        try {
            for (String name : new String[] {"prefs", "prefsEditor", "userId", "collectionIds", "lastKey", "lastValue"}) set(app.api.TvHelper.class, name, null);
            for (String name : new String[] {"accessToken", "guestToken", "needVerifyPassCache"}) set(app.api.TvHelper.class, name, "");
            for (String name : new String[] {"valueCache", "tableCache"}) ((java.util.Map<?, ?>) get(app.api.TvHelper.class, name)).clear();
            ((java.util.List<?>) get(app.channel.AuthManager.class, "requestList")).clear();
            Object socket = get(app.channel.SocketManager.class, "instance");
            if (socket != null && get(socket, "socket") != null) ((io.socket.client.Socket) get(socket, "socket")).close();
            set(app.channel.SocketManager.class, "instance", null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object get(Object owner, String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner instanceof Class ? null : owner);
    }

    private static void set(Class<?> owner, String name, Object value) throws ReflectiveOperationException {
        java.lang.reflect.Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the launcher activity from the manifest and lets it settle. */
    public Activity launch() {
        Intent main = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return start(main, -1);
    }

    public Activity start(Intent intent, int requestCode) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause().stop();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            stack.add(controller);
            requestCodes.add(requestCode);
            intents.add(intent);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        settle(300);
        return current();
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the app for ms of real time, the main looper's clock moving along with it. */
    public void settle(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            follow();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
    }

    /** Settles until the activity on top is of the given class, or fails after ms. */
    public Activity waitFor(Class<?> type, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!type.isInstance(current()) && System.currentTimeMillis() < end) settle(100);
        if (!type.isInstance(current())) throw new AssertionError("expected " + type.getSimpleName() + " but " + describe());
        return current();
    }

    private void follow() {
        List<ShadowActivity.IntentForResult> started = new ArrayList<>();
        Activity asker = current();
        if (!stack.isEmpty()) {
            ShadowActivity.IntentForResult next;
            while ((next = shadowOf(current()).getNextStartedActivityForResult()) != null) started.add(next);
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity a = stack.get(i).get();
            if (a.isFinishing() || a.isDestroyed()) {
                ShadowActivity finished = shadowOf(a);
                ActivityController<? extends Activity> controller = stack.remove(i);
                int requestCode = requestCodes.remove(i);
                Intent intent = intents.remove(i);
                if (!a.isDestroyed()) controller.pause().stop().destroy();
                if (i == stack.size() && i > 0 && started.isEmpty()) {
                    ActivityController<? extends Activity> below = stack.get(i - 1);
                    if (requestCode >= 0) {
                        shadowOf(below.get()).receiveResult(intent, finished.getResultCode(), finished.getResultIntent());
                    }
                    below.restart().resume();
                }
            }
        }
        for (ShadowActivity.IntentForResult next : started) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction())) {
                // the user presses Allow: the permissions are granted and the asking activity gets Android's answer
                String[] names = next.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
                shadowOf(asker).receiveResult(next.intent, Activity.RESULT_OK, new Intent()
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
                continue;
            }
            // another app's screen (an install, a launched app, a system settings page) is not ours to run
            if (next.intent.getComponent() != null && next.intent.getComponent().getPackageName()
                    .equals(RuntimeEnvironment.getApplication().getPackageName())) start(next.intent, next.requestCode);
            else outside.add(next.intent);
        }
    }

    public void key(int keyCode) {
        Activity a = current();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        settle(300);
    }

    /** Types text as key events, one character each. */
    public void text(String s) {
        for (KeyEvent e : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(s.toCharArray())) {
            current().dispatchKeyEvent(e);
        }
        settle(300);
    }

    /** The texts shown on the top activity's window, in view order (a web view's page address too). */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        if (current() != null) collect(current().getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) out.add(t.toString().trim());
        }
        // a web page stands as its address: the host's web view loads no pages
        if (v instanceof android.webkit.WebView && shadowOf((android.webkit.WebView) v).getLastLoadedUrl() != null) out.add(shadowOf((android.webkit.WebView) v).getLastLoadedUrl());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    public String describe() {
        return (current() == null ? "no activity" : current().getClass().getSimpleName()) + " " + texts();
    }

    /** Writes a PNG of the top activity's window. */
    public void shot(File file) throws IOException {
        View root = current().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    public void stop() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).get().isDestroyed()) stack.get(i).pause().stop().destroy();
        }
        stack.clear();
        server.stop();
        freshProcess();
    }

    /** Intents the app started for other apps (no component of its own), oldest first. */
    public final List<Intent> outside = new ArrayList<>();

    /**
     * Signs an account of the stand-in server in on this device through the app's own login request
     * and AuthManager.processLogin (what the login screen does with the answer).
     */
    public void signIn(String phone, String password) {
        String[] answer = {null};
        app.channel.ApiRequests.submitFeedback(current(), phone, password, null, (ok, code, info, data) -> {
            app.channel.AuthManager.processLogin(data);
            answer[0] = data.toString();
        });
        for (int i = 0; i < 50 && answer[0] == null; i++) settle(100);
        if (answer[0] == null || !answer[0].contains("\"status\":0")) throw new AssertionError("sign-in of " + phone + ": " + answer[0]);
    }

    /** Settles for ms while drawing the window every step, as a screen does each frame (views that scroll in computeScroll move on). */
    public void frames(long ms) {
        long end = System.currentTimeMillis() + ms;
        do {
            settle(20);
            if (current() == null) continue;
            View root = current().getWindow().getDecorView();
            // a canvas on a bitmap of the window's size: under native graphics a bare canvas clips every child away
            if (frame == null || frame.getWidth() != root.getWidth() || frame.getHeight() != root.getHeight())
                frame = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(frame));
        } while (System.currentTimeMillis() < end);
    }

    private Bitmap frame;

    /** The text of the latest toast, or "" when none was shown. */
    public String toast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast == null) return "";
        if (toast.getView() == null) return String.valueOf(org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        View v = toast.getView();
        while (v instanceof ViewGroup && !(v instanceof TextView)) v = ((ViewGroup) v).getChildAt(0);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    /** The speech recogniser hears words: ready for speech, then the words as its result, as a recognition service answers. */
    public void hear(String words) {
        ShadowSpeechRecognizer recogniser = Shadow.extract(ShadowSpeechRecognizer.getLatestSpeechRecognizer());
        Bundle results = new Bundle();
        results.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<>(List.of(words)));
        recogniser.triggerOnReadyForSpeech(new Bundle());
        recogniser.triggerOnResults(results);
        settle(300);
    }

    /** waitFor, then past the first half second of a new screen, whose keys the screens drop (PopupKeyActivity). */
    public Activity waitForKeys(Class<?> type, long ms) {
        waitFor(type, ms);
        settle(600);
        return current();
    }
}
