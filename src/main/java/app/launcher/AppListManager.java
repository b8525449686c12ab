package app.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;

import app.api.ScreenScaler;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class AppListManager
{
    private final PackageManager packageManager;

    private List<AppInfo> apps;
    private Context context;
    private ArrayList<AppListener> listeners;
    private PackageReceiver packageReceiver;
    private LocaleReceiver localeReceiver;
    private AppLoadTask loadTask;
    private boolean loaded;
    private String ownPackageName;
    private AppFilter filter;

    public AppListManager(Context context, AppFilter filter)
    {
        this(context, filter, null);
    }

    /**
     * Receivers are created here but not registered; registerReceivers must be called before
     * package or locale broadcasts arrive.
     */
    public AppListManager(Context context, AppFilter filter, AppListener listener)
    {
        apps = new ArrayList<AppInfo>();
        listeners = new ArrayList<AppListener>();
        this.context = context;
        this.filter = filter;

        packageManager = context.getPackageManager();

        ownPackageName = context.getPackageName();

        packageReceiver = new PackageReceiver();
        localeReceiver = new LocaleReceiver();

        if (listener != null) {
            addListener(listener);
        }
    }

    /**
     * Find a cached icon for this app, or create one and cache it.
     *
     * @param app The app to load.
     * @return The icon for the application.
     */
    private static Hashtable<String,Drawable> iconCache=new Hashtable<String,Drawable>();
    /**
     * The cache is static and keyed by package name, so all managers share it. Nothing here
     * removes entries, so they last for the life of the process.
     */
    public static final Drawable getCachedIcon(AppInfo app)
    {
        Drawable icon = iconCache.get(app.packageName);

        if (icon != null)
        {
            return icon;
        }
        else
        {
            // Needs ScreenScaler.activity to be set. A null icon is not cached, so it is looked up
            // again on the next call.
            icon = loadIcon(app, ScreenScaler.activity.getPackageManager());

            if (icon != null)
            {
                iconCache.put(app.packageName, icon);
            }

            return icon;
        }
    }

    /**
     * Find an app in the {@link #apps} list based on a String package name.
     * This works in O(n), iterating through the list of apps until the target app is found.
     * @param pkg     String package name to search for
     * @return  AppInfo with the desired package name, or null if not in the list of apps
     */
    private AppInfo findApp(String pkg)
    {
        // Linear scan that returns the first match; every listed entry must have a non-null
        // packageName.
        for (int i=0; i<apps.size(); i++) {
            AppInfo ai = apps.get(i);
            if (ai.packageName.equals(pkg)) {
                return ai;
            }
        }
        return null;
    }

    /**
     * Returns null for a disabled package and for any failure, such as a package that is no longer
     * installed.
     */
    public static AppInfo loadAppInfo(String p, PackageManager packageManager)
    {
        try
        {
            PackageInfo packageInfo = packageManager.getPackageInfo(p, 0);

            if (!packageInfo.applicationInfo.enabled)
                return null;

            AppInfo item = new AppInfo();
            // The label is converted to a plain String.
            item.label = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
            item.packageName = packageInfo.packageName;
            item.packageInfo = packageInfo;
            // True when the FLAG_SYSTEM bit is set.
            item.isSystem = (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0;

            return item;
        } catch (Exception e) {
            return null;
        }
    }

    public static Drawable getAppIcon(AppInfo app) {
        return getCachedIcon(app);
    }

    /**
     * Check whether we should consider this app: it must not be our own package
     * and must pass our {@link AppFilter}.
     *
     * @param pkg     String package name to check
     * @return        true if we should continue with AppInfo entry creation
     */
    private boolean isAllowed(String pkg)
    {
        // A null pkg is not equal to our own name, so it is passed on to the filter.
        return !ownPackageName.equals(pkg) && filter.accept(pkg);
    }

    /**
     * Check if a package has a launcher activity.
     *
     * @param pkg     String package name to check
     * @return        true if we find an activity with the CATEGORY_LAUNCHER or TV launcher intent filter
     */
    private boolean hasLauncherActivity(String pkg)
    {
        // Any failure is logged and treated as having no launcher activity.
        try
        {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Limit by package name
            intent.setPackage(pkg);

            List<ResolveInfo> result = packageManager.queryIntentActivities(intent, 0);
            if (result.size() > 0) return true;
            Intent tvIntent = new Intent(Intent.ACTION_MAIN);
            tvIntent.addCategory("android.intent.category.LEANBACK_LAUNCHER");
            tvIntent.setPackage(pkg);
            return packageManager.queryIntentActivities(tvIntent, 0).size() > 0;
        } catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    protected static Drawable loadIcon(AppInfo item, PackageManager packageManager)
    {
        return item.packageInfo.applicationInfo.loadIcon(packageManager);
    }

    /**
     * Add a listener to the manager. If the listener is already added, this is a no-op.
     */
    public void addListener(AppListener l)
    {
        // Duplicates are found with equals, so the same listener is never called twice per event.
        if (!listeners.contains(l))
        {
            listeners.add(l);
        }
    }

    public List<AppInfo> getApps()
    {
        // This is the live list: broadcasts add to and remove from it in place, and a finished
        // reload replaces it with a new list object.
        return apps;
    }

    /**
     * Reload apps list on a new thread. If we already have a pending load task,
     * the call is ignored.
     */
    public void reload()
    {
        // Only one load runs at a time; loadTask is cleared when the result is delivered.
        if (loadTask!=null) return;

        loadTask = new AppLoadTask();
        loadTask.execute();
    }

    /**
     * Remove a listener from the list, if present.
     */
    public void removeListener(AppListener l)
    {
        listeners.remove(l);
    }

    public void registerReceivers() {
        packageReceiver.register();
        localeReceiver.register();
    }

    /**
     * Listener pattern for callbacks when
     * <ul>
     *     <li>the load task loads apps in the background, or
     *     <li>we receive new data from a {@link BroadcastReceiver},
     *     after the apps list is initially populated.
     * </ul>
     */
    public interface AppListener
    {
        void onAppLoaded(List<AppInfo> apps);

        /**
         * Called when a package broadcast is received: 0 added, 1 removed, 2 changed.
         */
        void onAppEvent(int event, AppInfo app);

        /**
         * Called when a package broadcast concerns a package that is neither listed nor launchable.
         */
        void onAppUnknown(String pkg);
    }

    private class AppLoadTask extends AsyncTask<Void,Void,List<AppInfo>>
    {
        @Override
        protected List<AppInfo> doInBackground(Void... voids)
        {
            // Shared by all three queries, so a package with several matching activities or
            // categories is listed once, and the first query that finds it wins.
            Vector<String> packages = new Vector<String>();
            List<AppInfo> items = new ArrayList<AppInfo>();
            try
            {
                // First pass: activities in the standard launcher category.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> result = packageManager.queryIntentActivities(intent, 0);

                // An empty result gives a null iterator and the loop is skipped.
                Iterator<ResolveInfo> apps = (result.size() != 0) ? result.iterator() : null;
                while ((apps!=null) && apps.hasNext())
                {
                    ResolveInfo app = apps.next();
                    ActivityInfo activityInfo = app.activityInfo;

                    String p = activityInfo.packageName;
                    // Only consider apps that are enabled and pass our filter
                    if (activityInfo.applicationInfo.enabled && isAllowed(p) && !packages.contains(p)) {
                        AppInfo item = loadAppInfo(p, packageManager);
                        if (item != null) items.add(item);
                        packages.add(p);
                    }
                }

                // The Collator is created once when the class loads and uses the default locale at
                // that time.
                Collections.sort(items, labelComparator);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Second pass: TV launcher activities. It has its own try, so a failure here keeps the
            // items already found.
            try
            {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory("android.intent.category.LEANBACK_LAUNCHER");
                List<ResolveInfo> result = packageManager.queryIntentActivities(intent, 0);

                Iterator<ResolveInfo> apps = (result.size() != 0) ? result.iterator() : null;
                while ((apps!=null) && apps.hasNext())
                {
                    ResolveInfo app = apps.next();
                    ActivityInfo activityInfo = app.activityInfo;

                    String p = activityInfo.packageName;
                    // Only consider apps that are enabled and pass our filter
                    if (activityInfo.applicationInfo.enabled && isAllowed(p) && !packages.contains(p)) {
                        AppInfo item = loadAppInfo(p, packageManager);
                        if (item != null) items.add(item);
                        packages.add(p);
                    }
                }

                Collections.sort(items, labelComparator);
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Third pass: TV settings activities, again isolated by its own try.
            try
            {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory("android.intent.category.LEANBACK_SETTINGS");
                List<ResolveInfo> result = packageManager.queryIntentActivities(intent, 0);

                Iterator<ResolveInfo> apps = (result.size() != 0) ? result.iterator() : null;
                while ((apps!=null) && apps.hasNext())
                {
                    ResolveInfo app = apps.next();
                    ActivityInfo activityInfo = app.activityInfo;

                    String p = activityInfo.packageName;
                    // Only consider apps that are enabled and pass our filter
                    if (activityInfo.applicationInfo.enabled && isAllowed(p) && !packages.contains(p)) {
                        AppInfo item = loadAppInfo(p, packageManager);
                        if (item != null) items.add(item);
                        packages.add(p);
                    }
                }

                // Sorting after each pass leaves the whole list ordered by label.
                Collections.sort(items, labelComparator);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return items;
        }

        @Override
        protected void onPostExecute(List<AppInfo> apps)
        {
            // Task worked if our field points to a task, otherwise it was cancelled
            if (loadTask==this) {
                loaded = true;
                AppListManager.this.apps = apps;

                    for(Iterator<AppListener>il = listeners.iterator(); il.hasNext(); ) {
                        AppListener l = il.next();
                        // Every listener receives the same list object that is now stored in the
                        // field.
                        l.onAppLoaded(AppListManager.this.apps);
                    }
                loadTask = null;
            }
        }
    }

    /**
     * Listens for package install/uninstall broadcasts and updates our internal list.
     */
    private class PackageReceiver extends BroadcastReceiver
    {
        public void register()
        {
            IntentFilter filt = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
            filt.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filt.addAction(Intent.ACTION_PACKAGE_CHANGED);
            filt.addDataScheme("package");
            filt.setPriority(999999);
            context.registerReceiver(this, filt);
        }

        @Override
        public void onReceive(Context c, Intent data)
        {
            try {
                Uri uri = data.getData();
                // The package name is the data URI's scheme-specific part, e.g.
                // "package:com.example.app" gives "com.example.app".
                String pkg = uri != null ? uri.getSchemeSpecificPart() : null;
                if (isAllowed(pkg)) {
                    AppInfo oldApp = findApp(pkg);
                    // Old and new present means changed (2), only old means removed (1), only new
                    // means added (0), and neither means unknown.
                    AppInfo newApp = hasLauncherActivity(pkg) ? loadAppInfo(pkg, packageManager) : null;
                    // Package changed
                    if ((oldApp != null) && (newApp != null)) {
                        // Only thing we really care about here is what the label is.
                        oldApp.label = newApp.label;
                        for(Iterator<AppListener>il = listeners.iterator(); il.hasNext(); ) {
                            AppListener l = il.next();
                            l.onAppEvent(2, oldApp);
                        }
                    }
                    // Package removed
                    else if (oldApp != null) {
                        AppListManager.this.apps.remove(oldApp);
                        for(Iterator<AppListener>il = listeners.iterator(); il.hasNext(); ) {
                            AppListener l = il.next();
                            l.onAppEvent(1, oldApp);
                        }
                    }
                    // Package added
                    else if (newApp != null) {
                        // Added apps go to the front unsorted and keep that place until the next
                        // reload.
                        AppListManager.this.apps.add(0, newApp);
                        for(Iterator<AppListener>il = listeners.iterator(); il.hasNext(); ) {
                            AppListener l = il.next();
                            l.onAppEvent(0, newApp);
                        }
                    }
                    else
                    {
                        for(Iterator<AppListener>il = listeners.iterator(); il.hasNext(); ) {
                            AppListener l = il.next();
                            l.onAppUnknown(pkg);
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions are logged so the receiver never throws.
                e.printStackTrace();
            }
        }
    }

    /**
     * Reloads the list when system locale changes.
     */
    private class LocaleReceiver extends BroadcastReceiver
    {
        public void register()
        {
            IntentFilter filt = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
            context.registerReceiver(this, filt);
        }

        @Override
        public void onReceive(Context c, Intent data)
        {
            // Clearing loadTask forces a new load even while one is running, so labels are read
            // again in the new locale and the older result is discarded.
            loadTask = null;
            reload();
        }
    }

    private static final Comparator<AppInfo> labelComparator = new Comparator<AppInfo>()
    {
        Collator col = Collator.getInstance();

        @Override
        public int compare(AppInfo obj, AppInfo obj1)
        {
        return col.compare(obj.label, obj1.label);
        }
    };

    /**
     * Interface for a filter to determine whether a package is included in the
     * list of apps.
     */
    public interface AppFilter
    {
        boolean accept(String pkgName);
    }
}
