/*
 * Derives a scale factor from the device's real screen height against a 1080-pixel reference, then
 * divides sizes by it and caches the results. initialize stores the activity and measures the
 * screen once, while scale is still -1. It also starts a background thread whose license check
 * sets the flag that isVerified reads. Until measureScreen runs, scaleSize divides by 1 and caches
 * nothing. The class also reports whether the app's process is in the foreground and can end the
 * process.
 */
package app.api;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Point;
import android.os.Process;
import android.view.Display;
import android.view.WindowManager;

import app.ping.LicenseVerifier;
import com.talribex.sctv.activity.BaseActivity;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ScreenScaler {
        public static int screenWidth;
        public static int screenHeight;

        private static boolean enabled = false;

        public static void setEnabled(boolean e) {
                enabled = e;
        }

        public static BaseActivity activity = null;
        /** Second name of activity, set together with it. */
        public static BaseActivity currentActivity = null;

        // default to full-scale
        static float scale = -1;

        /**
         * Maps an input size to its scaled result. It is filled only after the scale is measured,
         * so unscaled results are never kept.
         */
        public static Map<Integer, Integer> scaleCache = new ConcurrentHashMap<>();

        /**
         * Returns the display height as given; the orientation argument does not change the
         * result.
         */
        private static int selectHeight(
                int displayWidth,
                int displayHeight,
                int orientation
        ) {
                return displayHeight;
        }

        private static int selectWidth(
                int displayWidth,
                int displayHeight,
                int orientation
        ) {
                return displayWidth;
        }

        // check if this app is in foreground
        public static boolean isAppForeground(Context context) {
                if (context == null) {
                        return false;
                }

                ActivityManager am = (ActivityManager) context
                        .getSystemService(Context.ACTIVITY_SERVICE);

                List<ActivityManager.RunningAppProcessInfo> runningProcesses = am
                        .getRunningAppProcesses();
                if (runningProcesses == null) {
                        return false;
                }

                final String packageName = context.getPackageName();

                for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
                        if (processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                continue;
                        }

                        // A process counts only if it is foreground and its name matches the
                        // package name exactly.
                        if (processInfo.processName.equals(packageName)) {
                                return true;
                        }
                }
                return false;
        }

        private static boolean verified = false;

        public static boolean isVerified() {
                return verified;
        }

        public static int scaleSize(
                int size
        ) {
                if (scaleCache.containsKey(size)) {
                        return scaleCache.get(size);
                }

                float current = scale;
                float dscale = current == -1 ? 1f : current;
                // Example: a 2160-pixel-high screen gives scale 0.5, so size 10 becomes 20. A
                // 720-pixel screen gives scale 1.5, so size 10 becomes 6 after truncation.
                int result = (int) (size / dscale);
                // A positive size never scales to 0. On the 720-pixel screen, size 1 gives 0, so 1
                // is returned instead and nothing is cached.
                if (result < 1 && size >= 1) {
                        return 1;
                } else {
                        if (current != -1) {
                                scaleCache.put(size, result);
                        }
                        return result;
                }
        }

        public static int scale(int size) {
                return scaleSize(size);
        }

        public static void initialize(BaseActivity _activity) {
                activity = _activity;
                currentActivity = _activity;

                // Later calls only swap the activity references, so the screen is measured and the
                // license check is started once per process.
                if (scale == -1) {
                        measureScreen(_activity);
                        new Thread(new Runnable() {
                                @Override
                                public void run() {
                                        // Runs off the calling thread, so verified stays false
                                        // until verify returns true.
                                        verified = new LicenseVerifier(activity).verify();
                                }
                        }).start();
                }
        }

        // Helper used to perform the scale measurement
        public static void measureScreen(
                final Context context
        ) {
                int orientation = context.getResources().getConfiguration().orientation;

                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point screenSize = new Point();
                // getRealSize reports the full physical display, including areas such as system
                // bars, so the scale is based on the whole screen.
                display.getRealSize(screenSize);

                int displayWidth = screenSize.x;
                int displayHeight = screenSize.y;
                screenWidth = selectWidth(displayWidth, displayHeight, orientation);
                screenHeight = selectHeight(displayWidth, displayHeight, orientation);

                int compare = 1080;
                // 1080 is the reference height. A 1080-pixel screen yields scale 1 and leaves
                // sizes unchanged.
                scale = (float) compare / (float) screenHeight;
        }

        public static void exitApp() {
                Process.killProcess(Process.myPid());
                System.exit(1);
        }
}
