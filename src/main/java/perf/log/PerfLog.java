package perf.log;

import android.util.Log;

/**
 * Performance logger; only warnings are written to the log.
 */
class PerfLog {
  private static PerfLog sInstance;
  /**
   * Created lazily under the class lock, so concurrent first calls share one instance.
   */
  public static synchronized PerfLog getInstance() {
    if (sInstance == null) {
      sInstance = new PerfLog();
    }
    return sInstance;
  }

  private PerfLog() {}

  void debug(String s) {
  }

  void info(String s) {
  }

  void warn(String s) {
    Log.w("FirebasePerformance", s);
  }

  void verbose(String s) {
  }

}
