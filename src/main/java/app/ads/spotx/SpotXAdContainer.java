/*
 * Wraps a SpotX ad player in a frame layout and starts, resumes or pauses it depending on whether
 * the view is on screen and its activity is in the foreground. Layout passes, scroll changes and
 * activity resumes all lead to one state update that rechecks visibility. Attaching to a window
 * registers the scroll and activity lifecycle listeners, and detaching removes them and pauses the
 * player. Screen size is read once in the constructor; when it is unknown, a coarser area-based
 * visibility test is used instead.
 */
package app.ads.spotx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.brarevio.v4.SpotXAdPlayer;

import adsupport.ActivityUtils;
import adsupport.Logger2;

public class SpotXAdContainer extends FrameLayout implements ViewTreeObserver.OnScrollChangedListener, Application.ActivityLifecycleCallbacks
{
    private SpotXAdPlayer player;
    private Activity hostActivity;
    /**
     * Set by the lifecycle callbacks; while true, the view counts as not visible whatever its
     * position.
     */
    private boolean activityPaused = false;

    /**
     * Stay null when no WindowManager is available, which makes isVisibleToUser fall back to
     * isPartlyVisible.
     */
    private Integer screenWidth = null, screenHeight = null;

    /**
     * The first visible update sends onViewReady and sets this; later visible updates call resume
     * instead.
     */
    private boolean adStarted = false;

    public SpotXAdContainer(Context c, SpotXAdPlayer player)
    {
        super(c);
        this.player = player;

        DisplayMetrics dm = new DisplayMetrics();
        final WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm != null)
        {
            wm.getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
            screenHeight = dm.heightPixels;
        }
        else
        {
            Logger2.warn("", "WARN: Cannot determine screen size. Visibility detection may be affected.");
        }
    }

    private int getStatusBarHeight()
    {
        int height = 0;
        Resources resources = getResources();
        // Looks up the platform status bar dimension by name; if it is not found the height stays
        // 0.
        int resourceId = resources.getIdentifier( "status_bar_height", "dimen", "android" );
        if (resourceId > 0)
            height = resources.getDimensionPixelSize(resourceId);
        return height;
    }

    private boolean isVisibleToUser()
    {
        if (activityPaused)
            return false;

        if (getVisibility() == VISIBLE)
        {
            if (screenWidth == null || screenHeight == null)
            {
                return isPartlyVisible();
            }
            else
                return isCenterOnScreen();
        }
        else
            return false;
    }

    private boolean isPartlyVisible()
    {
        Rect r = new Rect();
        boolean isVisible = false;
        if (getGlobalVisibleRect(r))
        {
            int[] location = new int[] { 0, 0 };
            getLocationOnScreen(location);
            
            Rect globalRect = new Rect(location[0],  location[1], 
            		location[0] + getWidth(), location[1] + getHeight());

            // Is our RECT bigger than half the width/height?
            double areaMin = (getWidth() * getHeight()) * 0.50;

            Rect intersectRect = new Rect();
            // The view is visible when its visible rectangle and its on-screen rectangle overlap
            // by at least half its area: for a 200x100 view that is 10000 pixels.
            if (intersectRect.setIntersect(r, globalRect))
            {
                int areaFound = intersectRect.width() * intersectRect.height();
                isVisible = areaFound >= areaMin;
            }
        }
        return isVisible;
    }

    private boolean isCenterOnScreen()
    {
        // Without the screen size the centre cannot be checked
        if (screenWidth == null || screenHeight == null)
            return false;

        int[] location = new int[] { 0, 0 };
        getLocationOnScreen(location);

        // The top edge may range from half the height above the status bar to half the height
        // above the screen bottom, so the view's centre is on screen: with screenHeight 1920,
        // height 400 and status bar 60, location[1] must lie between -140 and 1720.
        double yCenterLimit = screenHeight - ( getHeight() * 0.50 );
        double yTopLimit = getStatusBarHeight() - ( getHeight() * 0.50 );

        if (location[1] > yCenterLimit || location[1] < yTopLimit)
            return false;

        double xCenterLimit = screenWidth - ( getWidth() * 0.50 );
        // The same centre test horizontally: the left edge must lie between -width/2 and
        // screenWidth - width/2.
        if (location[0] > xCenterLimit || location[0] < 0 - (getWidth() * 0.50))
            return false;

        return true;
    }

    private void updatePlayerState()
    {
        boolean isVisible = isVisibleToUser();
        // Visibility is reported to the player on every update, before the start, resume or pause
        // call.
        SpotXAdPlayer.friend(this).setVisibility(player, isVisible);
        if (isVisible)
        {
            if (!adStarted)
            {
                SpotXAdPlayer.friend(this).onViewReady(player);
                adStarted = true;
            }
            else
                player.resume();
        }
        else
        {
            player.pause();
        }
    }

    @Override protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        updatePlayerState();
    }

    @Override
    public void onScrollChanged()
    {
        updatePlayerState();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(this);

        // Kept in hostActivity so the callbacks can ignore events from other activities of the
        // same application.
        Activity dummyActivityFill = ActivityUtils.findActivity(getContext());
        if (dummyActivityFill != null)
        {
            hostActivity = dummyActivityFill;
            dummyActivityFill.getApplication().registerActivityLifecycleCallbacks(this);
        }
        else
            Logger2.warn("", "WARN: SpotX could not register for Activity lifecycle callbacks. You are responsible for pausing/playing the ad player on lifecycle events.");
    }

    @Override
    protected void onDetachedFromWindow()
    {
        if (hostActivity != null)
        {
            hostActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
            hostActivity = null;
        }
        getViewTreeObserver().removeOnScrollChangedListener(this);
        player.pause();
        super.onDetachedFromWindow();
    }


    @Override public void onActivityCreated(Activity arg0, Bundle arg1) { }

    @Override public void onActivityDestroyed(Activity e)
    {
        // Only unregisters; hostActivity stays set until the view is detached.
        if (hostActivity == e)
            e.getApplication().unregisterActivityLifecycleCallbacks(this);
    }

    @Override public void onActivityPaused(Activity e)
    {
        if (hostActivity == e)
        {
            // The flag keeps later scroll or layout updates from resuming the player while the
            // activity is paused.
            activityPaused = true;
            player.pause();
        }
    }

    @Override public void onActivityResumed(Activity e)
    {
        if (hostActivity == e)
        {
            activityPaused = false;
            // Runs the full visibility check rather than resuming directly, so an ad scrolled off
            // screen stays paused.
            updatePlayerState();
        }
    }

    @Override public void onActivitySaveInstanceState(Activity arg0, Bundle arg1) { }
    @Override public void onActivityStarted(Activity arg0) { }
    @Override public void onActivityStopped(Activity arg0) { }
}
