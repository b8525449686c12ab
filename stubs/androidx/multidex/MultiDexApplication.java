// Stand-in for androidx.multidex MultiDexApplication: a plain Application (the host loads every class from one class path).
package androidx.multidex;

import android.app.Application;

public class MultiDexApplication extends Application {
}
