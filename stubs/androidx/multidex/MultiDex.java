// Stand-in for androidx.multidex MultiDex.install: nothing to do, the host loads every class from one class path.
package androidx.multidex;

import android.content.Context;

public class MultiDex {

    public static void install(Context context) {
    }
}
