/*
 * Gives the current wall-clock time as epoch milliseconds through one static call.
 */
package app.ping;

public class TimeUtil {

    public static long now() {
        // Wall-clock time, so it can jump if the system clock changes.
        return System.currentTimeMillis();
    }

}
