/*
 * Singleton overlay that shows and changes the music stream volume through AudioManager. showPopup
 * reads the current and maximum volume and draws them; handleVolumeKey steps the volume by one or
 * toggles mute. Every show and volume key restarts a 3-second hide timer on ChannelPlayer's
 * handler. handleKey returns false, so the popup consumes no keys through that path.
 */
package com.talribex.sctv.tv.popup;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.TextView;

import app.api.ScreenScaler;
import app.api.TvHelper;
import app.channel.ChannelPlayer;
import app.focus.FocusableView;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ViewIds;

import com.talribex.sctv.tv.PopupView;
import com.talribex.sctv.view.BaseView;
import com.talribex.tv.custom.view.CircleProgressBar;

@TargetApi(23)
public class VolumePopup extends PopupView {
    private static VolumePopup instance;
    /**
     * Cached copy of the stream volume, read again on each show and after a mute toggle.
     */
    private int volume;
    private int maxVolume;
    /**
     * Set in initViews; showPopup and the key handlers need it before they touch the stream.
     */
    private AudioManager audioManager;

    /**
     * One shared Runnable, so removeCallbacks can cancel the pending hide before a new one is
     * posted.
     */
    private Runnable hideTask = new Runnable() {
        @Override
        public void run() {
            hidePopup();
        }
    };

    public VolumePopup(Context context) {
        super(context);
    }

    @Override
    public BaseView createContent() {
        return (BaseView) TvHelper.inflateView(getContext(), LayoutIds.volumePopup, null);

    }

    @Override
    public void initViews() {
        setBackgroundColor(Color.TRANSPARENT);
        audioManager = (AudioManager) ScreenScaler.activity.getSystemService(Context.AUDIO_SERVICE);

    }

    // hides the popup 3 seconds after the last volume key
    private void scheduleHide(){
        // Without this removal, earlier posts would hide the popup 3 s after the first key, not
        // the last.
        ChannelPlayer.getHandler().removeCallbacks(hideTask);
        ChannelPlayer.getHandler().postDelayed(hideTask,3000);
    }


    @Override
    public void showPopup() {
        super.showPopup();
        scheduleHide();
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        ((CircleProgressBar)findViewById(ViewIds.volumeProgress)).setMax(maxVolume);
        updateUi();
    }

    @Override
    public boolean handleKey(int keyCode) {
        return false;
    }

    public void handleVolumeKey(int keyCode) {
        // Keys other than volume keys change nothing and leave the hide timer running.
        if(FocusableView.isVolumeKey(keyCode)){
            switch (keyCode){
                case KeyEvent.KEYCODE_VOLUME_UP:
                    volumeUp();
                    break;

                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    volumeDown();
                    break;
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                case KeyEvent.KEYCODE_MUTE:
                    toggleMute();
                    break;
            }
            scheduleHide();
        }
    }

    private void toggleMute(){
        // Flips the mute state, then reads the volume again so the cached value matches the
        // stream.
        audioManager.setStreamMute(AudioManager.STREAM_MUSIC,!audioManager.isStreamMute(AudioManager.STREAM_MUSIC));
        volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        updateUi();
    }

    private void volumeDown(){
        // At 0 the volume stays put and the UI is still redrawn. Flags 0 means the system shows no
        // volume UI of its own.
        if(volume - 1 >= 0){
            volume--;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume,0);
        }

        updateUi();

    }

    private void volumeUp(){
        // At maxVolume a press changes nothing; with max 15 and volume 14, one press gives 15 and
        // the next leaves 15.
        if(volume + 1 <= maxVolume){
            volume++;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,volume,0);
        }
        updateUi();
    }


    public static VolumePopup getInstance(){
        if(instance == null)
            instance = new VolumePopup(ScreenScaler.activity);
        return instance;
    }


    /**
     * Shows the current level with its neighbours: at volume 15 of 15 the next field is blank and
     * the previous one reads 14; at 0 the previous field is blank.
     */
    public void updateUi(){
        ((TextView)findViewById(ViewIds.volumeText)).setText(volume + "");
        ((TextView)findViewById(ViewIds.nextVolumeText)).setText((volume < maxVolume) ? (volume + 1) + "" : "");
        ((TextView)findViewById(ViewIds.previousVolumeText)).setText((volume > 0) ? (volume - 1) + "" : "");
        findViewById(ViewIds.volumeIcon).setBackgroundResource(audioManager.isStreamMute(AudioManager.STREAM_MUSIC) ? DrawableIds.volumeMuted : DrawableIds.volumeNormal);
        ((CircleProgressBar)findViewById(ViewIds.volumeProgress)).setProgress(volume);
    }
}
