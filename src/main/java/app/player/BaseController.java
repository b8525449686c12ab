/*
 * Base for on-screen player controllers. show() arms a delayed hideTask that calls handleBack()
 * after closeDelay milliseconds, resetCloseTimer() re-arms it, and release() cancels it.
 * Subclasses override handleBack, show and isVisible, and hold the player and click listener that
 * are set from outside.
 */
package app.player;

import android.os.Handler;
import android.view.View;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.talribex.sctv.tv.popup.PopupManager;

import app.channel.ChannelPlayer;

public class BaseController {
    protected Handler handler = new Handler();
    protected View view;
    protected View.OnClickListener clickListener;
    protected SimpleExoPlayer player = null;
    /**
     * Auto-close delay in milliseconds; 10000 means the controller hides itself ten seconds after
     * the last show or reset.
     */
    public long closeDelay = 10000;
    public BaseController() {

    }
    public boolean isVisible() {
        throw null;
    }
    public void onAttach() {

    }
    public void onHide() {
    
    }
    public boolean handleBack() {
        PopupManager.getInstance().postCheck(2000);
        return false;
    }
    public boolean handleKey(int key) {
        return false;
    }
    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }
    protected Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            handleBack();
        }
    };
    public boolean show() {
        // Removing the callback first leaves at most one pending hide, so repeated show calls
        // restart the countdown instead of stacking several.
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, closeDelay);
        PopupManager.getInstance().dismissCurrent();
        return false;
    }
    /**
     * Stops the auto-close timer; subclasses release their own resources and call this.
     */
    public void release() {
        handler.removeCallbacks(hideTask);
    }
    public void resetCloseTimer() {
        ChannelPlayer.log("updateCloseController");
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, closeDelay);
    }
}
