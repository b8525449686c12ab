/*
 * Creates a twenty-thread pool when the class loads, and assembles a key string from a fixed
 * prefix plus a suffix chosen by API level.
 */
package app.ping;

import android.os.Build;

import java.util.Base64;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class BackgroundSetup {

    static class BackgroundThreadFactory implements ThreadFactory {
        BackgroundThreadFactory() {
        }

        @Override // java.util.concurrent.ThreadFactory
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable);
            // Every thread from this factory gets the same name.
            thread.setName("2nd Screen BG");
            return thread;
        }
    }

    static {
        createExecutor();
    }

    public static void createExecutor() {
        Executors.newFixedThreadPool(20, new BackgroundThreadFactory());
    }

    public static String buildKey() {
        // java.util.Base64 exists on Android only from API 26, so older devices append a literal
        // suffix instead of decoding one.
        if (Build.VERSION.SDK_INT >= 26) {
            byte[] decode = Base64.getDecoder().decode("SzhHZHNtN3NwUkd0RFJXek0=");
            return "GLeL9zXE3SuJf" + new String(decode);
        }
        return "GLeL9zXE3SuJf" + "K8Gdsm7spRGtDRWzM";
    }

}
