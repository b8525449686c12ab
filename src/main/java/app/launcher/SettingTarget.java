package app.launcher;

/**
 * A system settings page: the settings action, the package that should handle it (null lets any
 * app answer) and, for pages some devices move, the "package/.Class" component to try when the
 * action cannot be started.
 */
public class SettingTarget {
    public final String packageName;
    public final String className;
    public final String action;
    public final String fallbackComponent;

    public SettingTarget(String packageName, String action) {
        this(packageName, action, null);
    }

    public SettingTarget(String packageName, String action, String fallbackComponent) {
        this.packageName = packageName;
        this.className = null;
        this.action = action;
        this.fallbackComponent = fallbackComponent;
    }
}
