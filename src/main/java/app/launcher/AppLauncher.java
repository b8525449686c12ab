/*
 * Keeps one shared launcher that owns an AppListManager, decides which packages it lists and
 * starts apps. The manager calls accept for each candidate package and notifies this object, which
 * then re-reads the manager's list into apps for getApps. Listeners added here are passed on to
 * the manager and trigger a background reload. Launching prefers the package's launch intent, else
 * its first activity by display name.
 */
package app.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ChannelPlayer;

public class AppLauncher implements AppListManager.AppFilter, AppListManager.AppListener
{
    private static AppLauncher instance;
    private AppListManager appLoader;
    private List<AppInfo> apps = new Vector<>();
    private Vector<String> blockedPackages = new Vector<String>();
    private Vector<String> hiddenPackages = new Vector<String>();
    public static AppLauncher getInstance() {
        if(instance==null) {
            instance = new AppLauncher();
        }
        return instance;
    }
    /**
     * Needs ScreenScaler.activity to be set already; registers the package and locale receivers
     * and subscribes itself to list updates.
     */
    private AppLauncher()
    {
        this.appLoader = new AppListManager(ScreenScaler.activity.getApplicationContext(), this);
        this.appLoader.registerReceivers();
        this.appLoader.addListener(this);
    }
    private void reloadApps()
    {
        this.appLoader.reload();
    }
    @Override
    public boolean accept(String pkgName) {
        // The blocklist is filled on the first accept call only; later calls reuse it.
        if(blockedPackages.size()==0) {
            blockedPackages.add("com.altevel.ota");
            blockedPackages.add("com.vtvcab.onTV");
            blockedPackages.add("com.vtvcab.onTV.launcher");
            blockedPackages.add(TvHelper.getAppPackage());
        }
        ChannelPlayer.log("isAccept "+pkgName);
        return !blockedPackages.contains(pkgName)&&!hiddenPackages.contains(pkgName);
    }

    public void addListener(AppListManager.AppListener l)
    {
        this.appLoader.addListener(l);
        // Each added listener also starts a reload; the manager ignores it while a load is still
        // pending.
        this.reloadApps();
    }

    public List<AppInfo> getApps()
    {
        return apps;
    }

    public void startMainActivity(String pkg)
    {
        Intent intent = new Intent();
        intent.setPackage(pkg);
        PackageManager packageManager = ScreenScaler.activity.getPackageManager();
        // An intent with only the package set matches the package's activities; sorting by display
        // name makes the first pick predictable, and nothing starts when the list is empty.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
        Collections.sort(activities, new ResolveInfo.DisplayNameComparator(packageManager));
        if (activities.size() > 0) {
            ActivityInfo app = activities.get(0).activityInfo;

            ComponentName name = new ComponentName(app.applicationInfo.packageName, app.name);
            Intent mainIntent = new Intent(Intent.ACTION_MAIN);
            mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            mainIntent.setComponent(name);
            ScreenScaler.activity.startActivity(mainIntent);
        }
    }
    public void launchApp(AppInfo app) {

        PackageManager pm = ScreenScaler.activity.getPackageManager();
        Intent intent = pm.getLaunchIntentForPackage(app.packageName);
        // A null launch intent falls back to startMainActivity.
        if(intent!=null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ScreenScaler.activity.startActivity(intent);
        } else {
            startMainActivity(app.packageName);
        }
    }
    public void removeListener(AppListManager.AppListener l)
    {
        this.appLoader.removeListener(l);
    }

    @Override
    public void onAppEvent(int event, AppInfo app) {
        // Both callbacks ignore their arguments and re-read the manager's list, so apps points at
        // its current list.
        this.apps = this.appLoader.getApps();
    }

    @Override
    public void onAppLoaded(List<AppInfo> apps) {
        this.apps = this.appLoader.getApps();
        ChannelPlayer.log("onAppLoaded "+this.apps);
    }

    @Override
    public void onAppUnknown(String pkg) {
        ChannelPlayer.log("onAppUnknown "+pkg);
    }
}
