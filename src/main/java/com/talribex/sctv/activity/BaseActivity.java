/*
 * Abstract base screen that builds a common frame with content, popup, top-popup, loading and
 * guide views. It inflates the subclass layout from layoutId into the content view, then calls
 * onCreated and focuses the first target. It also keeps a list of popups and a spinning loading
 * overlay with a timed auto-hide. Permissions are requested one at a time in a chain that ends in
 * a success or failure callback, and speech results are passed back through onSigmaEvent. Its
 * startActivity, startActivities, startActivityForResult and startActivityIfNeeded overrides do
 * nothing while ScreenScaler reports that the app is not in the foreground.
 */
package com.talribex.sctv.activity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.UiModeManager;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.talribex.sctv.view.BaseView;

import java.util.ArrayList;
import java.util.Vector;

import app.api.JsonObject;
import app.api.LayoutIds;
import app.api.ScreenScaler;
import app.api.TvHelper;
import app.api.ViewIds;

public abstract class BaseActivity extends Activity implements ComponentCallbacks2 {
    public static final int EVENT_HDMI_PLUG = 1;
    public static final int EVENT_SPEECH_TO_TEXT = 2;

    /**
     * One static Handler serves all instances and is bound to the looper of the thread that first
     * loads the class. Each instance posts its own Runnable fields, so removeCallbacks only
     * cancels that instance's posts.
     */
    private static Handler _handler = new Handler();

    /**
     * The frame views below are looked up in onCreate and stay null until then.
     */
    protected BaseView _contentView;
    protected BaseView _popupView;
    protected BaseView _popupViewOnTop;
    protected BaseView _loadingView;
    protected View _guideView;
    /**
     * Popups in the order addPopup attached them to _popupView.
     */
    protected Vector<BaseView> _listPopup = new Vector<>();
    long lastCheckTime = 0;
    private ObjectAnimator _loadingRotate;

    /**
     * Request code that onRequestPermissionsResult matches to continue the permission chain.
     */
    public static final int PERMISSION_REQUEST = 1081;
    View.OnClickListener _perCallback;
    View.OnClickListener _perFailCallback;
    /**
     * The permissions being walked through, with _cPermission as the index of the next one to
     * check.
     */
    private String[] _targetPermission;
    private int _cPermission;

    public BaseActivity() {

    }

    /**
     * The popup is first detached from wherever it sits, so showing it again moves it to the end
     * of the view and the list instead of adding it twice. A foreign parent must be a BaseView for
     * the cast to work.
     */
    public void addPopup(BaseView popup) {
        _popupView.removeView(popup);
        _listPopup.remove(popup);
        if (popup.getParent() != null) {
            ((BaseView) popup.getParent()).removeView(popup);
        }
        _popupView.addView(popup, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        _listPopup.add(popup);
    }

    /**
     * Stores the current wall-clock time in lastCheckTime on every call.
     */
    public void checkTime(int index) {
        long time = System.currentTimeMillis();
        if (lastCheckTime == 0)
            lastCheckTime = time;
        else {
            lastCheckTime = time;
        }
    }

    public Vector<BaseView> getListPopup() {
        return _listPopup;
    }

    /**
     * The spin is cancelled now and again 300 ms later through _removeRotate. The overlay is then
     * hidden and any pending 15-second or custom auto-hide is dropped.
     */
    public void hideLoading() {
        _handler.removeCallbacks(_removeRotate);
        _handler.postDelayed(_removeRotate, 300);
        if (_loadingRotate != null) {
            _loadingRotate.cancel();
            _loadingRotate = null;
        }
        _loadingView.setVisibility(View.GONE);
        _handler.removeCallbacks(_hideRunnable);
    }

    private Runnable _removeRotate = new Runnable() {
        @Override
        public void run() {
            if (_loadingRotate != null) {
                _loadingRotate.cancel();
                _loadingRotate = null;
            }
        }
    };

    /**
     * Children added straight to _popupViewOnTop count as showing even though they are not in
     * _listPopup.
     */
    public boolean isShowingPopup() {
        return _listPopup.size() > 0 || _popupView.getChildCount() > 0 || _popupViewOnTop.getChildCount() > 0;
    }

    protected boolean isTV() {
        UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * Layout resource that onCreate inflates into the content view.
     */
    public abstract int layoutId();

    /**
     * Sets the spinner's absolute Y position in pixels, not an offset from where it is now.
     */
    public void moveLoadingDown(int move) {
        _loadingView.findViewById(ViewIds.LOADING_ICON).setY(move);
    }

    /**
     * Called once the frame views are found and widths are clamped, and before the first target
     * gets the focus.
     */
    protected abstract void onCreated();

    private final int REQ_CODE_SPEECH_INPUT = 11234;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the speech request is handled. A cancelled result or an empty result list sends
        // nothing, and otherwise only the first string is passed on as EVENT_SPEECH_TO_TEXT.
        switch (requestCode) {
            case REQ_CODE_SPEECH_INPUT: {
                if (resultCode == RESULT_OK && null != data) {

                    ArrayList<String> result = data
                            .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                    if (result != null && result.size() > 0) {
                        onSigmaEvent(EVENT_SPEECH_TO_TEXT, result.get(0));
                    }
                }
                break;
            }

        }
    }

    public void onCommand(JsonObject obj) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On a device that is not a TV, the navigation bar is hidden and the window goes
        // fullscreen.
        if (!isTV()) {
            // Hide both the navigation bar and the status bar.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // ScreenScaler must be set up before scaleSize is used for the width clamp below.
        ScreenScaler.initialize(this);

        // The shared frame layout is set first, so ViewIds.CONTENT_VIEW exists when the subclass
        // layout is inflated into it.
        setContentView(LayoutIds.layoutId);

        TvHelper.inflateView(this, layoutId(), (BaseView) findViewById(ViewIds.CONTENT_VIEW));
        _contentView = (BaseView) findViewById(ViewIds.CONTENT_VIEW);
        _popupView = (BaseView) findViewById(ViewIds.POPUP_VIEW);
        _popupViewOnTop = (BaseView) findViewById(ViewIds.POPUP_VIEW_ON_TOP);
        _loadingView = (BaseView) findViewById(ViewIds.LOADING_VIEW);
        _guideView = findViewById(ViewIds.GUIDE_VIEW);

        // On screens wider than the scaled 1920, the content, popup, loading and top-popup
        // containers are narrowed to that width, and the guide view keeps its size.
        if (ScreenScaler.screenWidth > ScreenScaler.scaleSize(1920)) {
            BaseView.ViewLayoutParams params = (BaseView.ViewLayoutParams) _contentView.getLayoutParams();
            params.width = ScreenScaler.scaleSize(1920);
            _contentView.setLayoutParams(params);

            params = (BaseView.ViewLayoutParams) _popupView.getLayoutParams();
            params.width = ScreenScaler.scaleSize(1920);
            _popupView.setLayoutParams(params);

            params = (BaseView.ViewLayoutParams) _loadingView.getLayoutParams();
            params.width = ScreenScaler.scaleSize(1920);
            _loadingView.setLayoutParams(params);

            params = (BaseView.ViewLayoutParams) _popupViewOnTop.getLayoutParams();
            params.width = ScreenScaler.scaleSize(1920);
            _popupViewOnTop.setLayoutParams(params);
        }

        onCreated();
        // A screen that focused none of its views itself starts with the focus on its first one.
        _contentView.focusFirstTarget();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case PERMISSION_REQUEST: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Each request carries one permission, so only the first result is checked.
                    // Because the index was already advanced, the chain resumes with the next
                    // permission.
                    requestPermission();
                } else {
                    // Permission denied: notify the failure callback.
                    if (_perFailCallback != null)
                        _perFailCallback.onClick(null);
                    // The chain stops on the first denial, and the success callback stays stored
                    // until the next public requestPermission call replaces it.
                    _perFailCallback = null;
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set up again on every resume, so scaling reflects the current display.
        ScreenScaler.initialize(this);
    }

    public boolean onSigmaEvent(int event) {
        // Sends the event with an empty message.
        return onSigmaEvent(event, "");
    }

    /**
     * Returns false in this class.
     */
    public boolean onSigmaEvent(int event, String message) {
        return false;
    }

    @Override
    public void onTrimMemory(int level) {
    }

    /**
     * Vietnamese is set as the language and preference for recognition. The result comes back
     * through onActivityResult, and if no recognizer can be started, the exception is swallowed
     * and nothing happens.
     */
    public void promptSpeechInput(String hint) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "vi");
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE, "vi");
        intent.putExtra(RecognizerIntent.EXTRA_ONLY_RETURN_LANGUAGE_PREFERENCE, "vi");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, hint);
        try {
            startActivityForResult(intent, REQ_CODE_SPEECH_INPUT);
        } catch (Exception e) {
        }
    }

    /**
     * Only touches _popupView and the list; popups on _popupViewOnTop are not removed here.
     */
    public void removePopup(BaseView popup) {
        _popupView.removeView(popup);
        _listPopup.remove(popup);
    }

    /**
     * Callbacks are stored before the length check, so an empty array replaces them and then
     * returns without calling either one.
     */
    public void requestPermission(String[] target, View.OnClickListener callback, View.OnClickListener failCallback) {
        _perCallback = callback;
        _perFailCallback = failCallback;

        _targetPermission = target;
        if (target.length == 0) return;
        _cPermission = 0;
        requestPermission();
    }

    /**
     * Permissions that are already granted are skipped by recursion, and the first missing one is
     * requested before the chain waits for its result. For example, with [A granted, B missing, C
     * granted], A is skipped and B is requested with the index now 2. Once B is granted, C is
     * skipped, the index reaches 3 and the success callback fires once.
     */
    private void requestPermission() {

        if (_cPermission >= _targetPermission.length) {
            if (_perCallback != null)
                _perCallback.onClick(null);
            _perCallback = null;
            return;
        }

        if (ContextCompat.checkSelfPermission(this, _targetPermission[_cPermission])
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted: request it, the result arrives in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, new String[]{_targetPermission[_cPermission]}, PERMISSION_REQUEST);
            _cPermission++;
        } else {
            // Permission has already been granted
            _cPermission++;
            requestPermission();
        }
    }

    public void setBackgroundLoading(int color) {
        _loadingView.setBackgroundColor(color);
    }

    public void showLoading() {
        showLoading(true);
    }

    /**
     * With no explicit duration, the overlay hides itself after 15000 ms unless hideLoading or
     * another showLoading comes first.
     */
    public void showLoading(boolean blockingInteract) {
        _loadingView.setVisibility(View.VISIBLE);
        _handler.removeCallbacks(_hideRunnable);
        _handler.postDelayed(_hideRunnable, 15000);
        // The tag is 1 for a non-blocking overlay and 0 for a blocking one, so showLoading()
        // stores 0.
        _loadingView.setTag(Integer.valueOf(!blockingInteract ? 1 : 0));

        startLoadingRotate();
    }

    // The loading icon spins until hideLoading cancels the animator.
    private void startLoadingRotate() {
        // Repeated shows reuse the running animator instead of stacking new ones.
        if (_loadingRotate != null) return;
        // One full turn per 1000 ms, repeated until the animator is cancelled.
        _loadingRotate = ObjectAnimator.ofFloat(findViewById(ViewIds.LOADING_ICON), View.ROTATION, 0f, 360f);
        _loadingRotate.setDuration(1000);
        _loadingRotate.setRepeatCount(ObjectAnimator.INFINITE);
        _loadingRotate.start();
    }

    private Runnable _hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

    public void showLoading(boolean blockingInteract, int duration) {
        _loadingView.setVisibility(View.VISIBLE);
        _handler.removeCallbacks(_hideRunnable);
        // A duration of 0 or less sets no auto-hide, so the overlay stays until hideLoading.
        if (duration > 0)
            _handler.postDelayed(_hideRunnable, duration);
        _loadingView.setTag(Integer.valueOf(!blockingInteract ? 1 : 0));

        startLoadingRotate();
    }

    @Override
    public void startActivities(Intent[] intents) {
        // In the background the start request is dropped silently; the startActivityIfNeeded
        // versions return false in that case.
        if (ScreenScaler.isAppForeground(this))
            super.startActivities(intents);
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        if (ScreenScaler.isAppForeground(this))
            super.startActivities(intents, options);
    }

    @Override
    public void startActivity(Intent intent) {
        if (ScreenScaler.isAppForeground(this))
            super.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        if (ScreenScaler.isAppForeground(this))
            super.startActivity(intent, options);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        if (ScreenScaler.isAppForeground(this))
            super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (ScreenScaler.isAppForeground(this))
            super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode) {
        if (ScreenScaler.isAppForeground(this))
            return super.startActivityIfNeeded(intent, requestCode);
        return false;
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        if (ScreenScaler.isAppForeground(this))
            return super.startActivityIfNeeded(intent, requestCode, options);
        return false;
    }

}
