package app.ping;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.lang.reflect.Method;

/**
 * Device-integrity probe started once per process by ScreenScaler.initialize (off the UI thread).
 * verify() returns true when the device looks rooted or tampered with: an su binary on the PATH or
 * in a known folder, a build signed with test-keys, a debuggable or insecure build
 * (ro.debuggable=1, ro.secure=0) or an installed superuser manager. The result is sent with every
 * request and checked against plans that require a given root status.
 */
public class LicenseVerifier {
    private static final String[] SU_DIRS = {
            "/system/bin/", "/system/xbin/", "/sbin/", "/system/sbin/", "/vendor/bin/", "/su/bin/",
            "/system/su/", "/system/bin/failsafe/", "/system/sd/xbin/", "/system/usr/we-need-root/",
            "/data/local/", "/data/local/bin/", "/data/local/xbin/", "/debug_ramdisk/",
    };

    private static final String[] SU_PACKAGES = {
            "com.topjohnwu.magisk", "eu.chainfire.supersu", "com.koushikdutta.superuser",
            "com.noshufou.android.su", "com.thirdparty.superuser", "com.yellowes.su",
            "me.weishu.kernelsu",
    };

    private final Activity activity;

    public LicenseVerifier(Activity activity) {
        this.activity = activity;
    }

    /** True when any probe flags the device. */
    public boolean verify() {
        return hasTestKeys() || hasSuBinary() || isInsecureBuild() || hasSuperuserApp();
    }

    private static boolean hasTestKeys() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    private static boolean hasSuBinary() {
        for (String dir : SU_DIRS) {
            if (new File(dir, "su").exists()) {
                return true;
            }
        }
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(":")) {
                if (dir.length() > 0 && new File(dir, "su").exists()) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isInsecureBuild() {
        return "1".equals(systemProperty("ro.debuggable")) || "0".equals(systemProperty("ro.secure"));
    }

    /** The system property's value, "" when unset or unreadable. */
    private static String systemProperty(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            Object value = get.invoke(null, key);
            return value != null ? value.toString() : "";
        } catch (Exception e) {
            return "";
        }
    }

    private boolean hasSuperuserApp() {
        if (activity == null) {
            return false;
        }
        PackageManager pm = activity.getPackageManager();
        for (String pkg : SU_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                // not installed
            }
        }
        return false;
    }
}
