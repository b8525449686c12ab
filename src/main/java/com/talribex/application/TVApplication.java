/*
 * Application object that keeps a list of the app's activities in creation order and uses it to
 * finish groups of screens by type. The list is fed by lifecycle callbacks registered in onCreate:
 * each new activity first triggers sweeps that close the screens it replaces, then joins the list,
 * and a destroyed one leaves it. The destroy and go-home helpers finish the matching entries and
 * drop them from the list at once, without waiting for their destroy callback. The class also maps
 * integer positions to screen classes, forwards service and device ids from TvHelper, and creates
 * the peer proxy once per process.
 */
package com.talribex.application;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.velrilio.activity.MAccountActivity;
import com.velrilio.activity.MActivateActivity;
import com.velrilio.activity.MAppsActivity;
import com.velrilio.activity.MBlackActivity;
import com.velrilio.activity.MCDNCheckerActivity;
import com.velrilio.activity.MContentListActivity;
import com.velrilio.activity.MDeepCallActivity;
import com.velrilio.activity.MFootballActivity;
import com.velrilio.activity.MHomeActivity;
import com.velrilio.activity.MInstallActivity;
import com.velrilio.activity.MMovieActivity;
import com.velrilio.activity.MNewPaymentActivity;
import com.velrilio.activity.MNotificationActivity;
import com.velrilio.activity.MPaymentActivity;
import com.velrilio.activity.MPlatformWebView;
import com.velrilio.activity.MPlayActivity;
import com.velrilio.activity.MRecommendActivity;
import com.velrilio.activity.MReels;
import com.velrilio.activity.MSettingActivity;
import com.velrilio.activity.MShareLoginActivity;
import com.velrilio.activity.MSplashActivity;
import com.velrilio.activity.MStopActivity;
import com.velrilio.activity.MTVShowMoreVodGrid;
import com.velrilio.activity.MTestPlayerActivity;
import com.velrilio.activity.MVODListActivity;
import com.talribex.sctv.tv.HomeActivity;
import com.talribex.sctv.tv.LoginActivity;
import com.talribex.sctv.tv.PlayerActivity;
import com.talribex.sctv.tv.PopupKeyActivity;
import com.talribex.sctv.tv.VodDetailActivity;
import com.talribex.sctv.tv.VodPlayerActivity;
import com.talribex.sigmapeer.SigmaPeerSDK;
import com.altevel.qnetdrmtoday.SdkQnet;

import java.util.Vector;

import app.api.TvHelper;
import app.channel.ChannelPlayer;
import app.channel.DrmSupport;
import app.player.AppVersion;

public class TVApplication extends MultiDexApplication implements BaseApplication {
    /**
     * Oldest activity first; entries are added only in onActivityCreated and removed by the
     * helpers below or by onActivityDestroyed.
     */
    private Vector<Activity> _listActivity = new Vector<>();
    /**
     * Plain flag, written through setFromOutApp and read through isFromOutApp.
     */
    private boolean _fromOutAppCommand = false;
    /**
     * Set by initPeer after the proxy is created, so later calls skip creating a second one.
     */
    private boolean _peerGenerated = false;
    private boolean TINY_CREATED = false;

    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // MultiDex.install needs the base context attached by the super call, and it must run
        // before classes in the secondary dex files are loaded.
        MultiDex.install(this);
    }

    public void checkAllActivity() {
        ChannelPlayer.log ("abcdef activities Count " + _listActivity.size());
    }
    
    public void destroyAllActivity(){
        // Walks from the newest entry down; player screens release their player and close through
        // doFinish(false), and every other screen just finishes.
        for (int i=_listActivity.size()-1; i>=0; i--) {
            if (_listActivity.get(i) instanceof PlayerActivity){
                ((PlayerActivity)_listActivity.get(i)).releasePlayer();
                ((PlayerActivity)_listActivity.get(i)).doFinish(false);
            } else {
                _listActivity.get(i).finish();
            }
        }
        // The list is emptied right away; each later onActivityDestroyed then removes an entry
        // that is already gone, which changes nothing.
        _listActivity.clear();
    }
    
    public void destroyAllMovieActivity(){
        // Counting down means removing index i never shifts the lower indexes that are still to be
        // visited.
        for (int i=_listActivity.size()-1; i>=0; i--) {
            if (_listActivity.get(i) instanceof VodDetailActivity){
                _listActivity.get(i).finish();
                _listActivity.remove(i);
            }
        }
    }

    public void destroyAllPlayActivity(){
        ChannelPlayer.log ("doFinish: "+_listActivity.size());
        // Player screens release their player before the plain finish() call and are dropped from
        // the list at once.
        for (int i=_listActivity.size()-1; i>=0; i--) {
            if (_listActivity.get(i) instanceof PlayerActivity){

                ((PlayerActivity)_listActivity.get(i)).releasePlayer();
                ((PlayerActivity)_listActivity.get(i)).finish();
                _listActivity.remove(i);
            }
        }
    }

    /**
     * The activity passed in is kept, and only other PlayerActivity entries are closed. All of
     * them are finished in the first pass and taken out of the list in a second pass.
     */
    public void destroyAllPlayActivityButThis(Activity activity){
        for (int i=_listActivity.size()-1; i>=0; i--) {
            if (_listActivity.get(i) instanceof PlayerActivity && _listActivity.get(i)!=activity){
                ((PlayerActivity)_listActivity.get(i)).releasePlayer();
                ((PlayerActivity)_listActivity.get(i)).doFinish(false);
            }
        }
        for (int i=_listActivity.size()-1; i>=0; i--) {
            if (_listActivity.get(i) instanceof PlayerActivity && _listActivity.get(i)!=activity){
                _listActivity.remove(i);
            }
        }
    }

    /**
     * Same sweep as destroyAllPlayActivity, but for VodPlayerActivity entries.
     */
    public void destroyAllReelActivity(){
        ChannelPlayer.log ("doFinish: "+_listActivity.size());
        for (int i=_listActivity.size()-1; i>=0; i--) {
            if (_listActivity.get(i) instanceof VodPlayerActivity){

                ((VodPlayerActivity)_listActivity.get(i)).releasePlayer();
                ((VodPlayerActivity)_listActivity.get(i)).finish();
                _listActivity.remove(i);
            }
        }
    }

    /**
     * Positions 2 to 25 each map to one screen class, and any other value falls through to
     * MAccountActivity. For example, 9 gives MPlayActivity, while 0, 1, 26 and negative numbers
     * all give MAccountActivity.
     */
    @Override
    public Class<?> getActivityClass(int position) {
        ChannelPlayer.log ("getActivityClass "+position);
        switch (position) {
            case 2: return MActivateActivity.class;
            case 3: return MAppsActivity.class;
            case 4: return MContentListActivity.class;
            case 5: return MHomeActivity.class;
            case 6: return MMovieActivity.class;
            case 7: return MPaymentActivity.class;
            case 8: return MPlatformWebView.class;
            case 9: return MPlayActivity.class;
            case 10: return MSettingActivity.class;
            case 11: return MSplashActivity.class;
            case 12: return MStopActivity.class;
            case 13: return MBlackActivity.class;
            case 14: return MInstallActivity.class;
            case 15: return MDeepCallActivity.class;
            case 16: return MFootballActivity.class;
            case 17: return MNewPaymentActivity.class;
            case 18: return MCDNCheckerActivity.class;
            case 19: return MRecommendActivity.class;
            case 20: return MVODListActivity.class;
            case 21: return MTVShowMoreVodGrid.class;
            case 22: return MNotificationActivity.class;
            case 23: return MShareLoginActivity.class;
            case 24: return MTestPlayerActivity.class;
            case 25: return MReels.class;
            default: return MAccountActivity.class;
        }
    }

    @Override
    public String getSpId() {
        return  TvHelper.getSpid();
    }

    @Override
    public String getDtId() {
        return TvHelper.getDeviceTypeId();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Guest mode is switched off at every process start, before any activity is created.
        TvHelper.setGuestMode(false);
        try {
            // If the package lookup fails, the stack trace is printed and AppVersion is left
            // without a new name.
            AppVersion.setVersionName(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // DRM support is cached once with the application context, so no activity context is held.
        DrmSupport.cacheSupport(getApplicationContext());
        SdkQnet.getInstance().setContext(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ChannelPlayer.log ("doFinish onActivityCreated " + activity.getLocalClassName() + _listActivity.size());
                // Every open PopupKeyActivity is told that a new screen is starting, before the
                // new one joins the list.
                for (int i=0; i<_listActivity.size(); i++){
                    if (_listActivity.get(i) instanceof PopupKeyActivity){
                        ((PopupKeyActivity)_listActivity.get(i)).onStartNewActivity();
                    }
                }

                // Opening a HomeActivity finishes and drops every VodDetailActivity.
                if (activity instanceof HomeActivity){
                    destroyAllMovieActivity();
                }
                // A LoginActivity without the quickLogin extra (false when absent) closes all
                // player screens, while a quick login leaves them open.
                if (activity instanceof LoginActivity && !activity.getIntent().getBooleanExtra("quickLogin", false)){
                    destroyAllPlayActivity();
                }
                // The new activity is added after the sweeps above, so they only touch older
                // screens.
                _listActivity.add(activity);

                // Any non-login screen finishes every earlier LoginActivity, but a new
                // LoginActivity leaves older login screens in place.
                if (!(activity instanceof LoginActivity)) {
                    for (int i=_listActivity.size()-1; i>=0; i--){
                        if (_listActivity.get(i) instanceof LoginActivity){
                            _listActivity.get(i).finish();
                            _listActivity.remove(i);
                        }
                    }
                }

            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // remove(Object) does nothing when a helper already dropped this activity.
                _listActivity.remove(activity);
            }
        });
    }

    public void goToHomeActivity(){
        for (int i=_listActivity.size()-1; i>=0; i--) {
            // Every HomeActivity entry survives, including more than one if several exist, and all
            // other screens are finished and dropped.
            if (!(_listActivity.get(i) instanceof HomeActivity)){
                _listActivity.get(i).finish();
                _listActivity.remove(i);
            }
        }
    }

    public boolean isFromOutApp(){
        return _fromOutAppCommand;
    }

    public void setFromOutApp(boolean is){
        _fromOutAppCommand = is;
    }

    public void initPeer() {
        if (!_peerGenerated) {
            SigmaPeerSDK.createProxy(getApplicationContext());
            // The limit passed is 30 * 1024 * 1024 = 31,457,280.
            SigmaPeerSDK.setMaxBufferSize(30 * 1024 * 1024);
            _peerGenerated = true;
        }
    }

    public boolean peerGenerated() {
        return _peerGenerated;
    }
}
