/*
 * Returns the runtime library's version string, or null when its classes cannot be loaded.
 */
package app.info;

import runtime.RuntimeVersion;

public final class SafeVersionReader {

    //运行时库缺失时返回 null
    public static String readVersion() {
        try {
            return RuntimeVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
