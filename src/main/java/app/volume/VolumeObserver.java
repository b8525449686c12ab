/*
 * Reports the media stream volume to a VolumeListener, as the VolumeNormalizer's value for the
 * current and maximum stream levels. register() reads a baseline, reports it at once and
 * subscribes to Settings.System with descendants included. onChange therefore also fires for
 * settings unrelated to volume, and the comparison with lastVolume filters those out so the
 * listener hears only real changes. onChange is delivered through the Handler given to the
 * constructor.
 */
package app.volume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

public final class VolumeObserver extends ContentObserver {

    private final Context context;
    private final AudioManager audioManager;
    private final VolumeNormalizer normalizer;
    private final VolumeListener listener;

    /**
     * The last reported normalized volume; register() sets it before any onChange can compare
     * against it.
     */
    private float lastVolume;

    public VolumeObserver(Handler handler, Context context, VolumeNormalizer normalizer, VolumeListener listener) {
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.normalizer = normalizer;
        this.listener = listener;
    }

    private boolean isVolumeChanged(float volume) {
        // Exact float comparison: any difference in the normalized value counts as a change.
        return volume != this.lastVolume;
    }

    //读取本机媒体音量值（经 normalizer 转换）
    private float readVolume() {
        //获取当前音量
        int current = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        //获取最大音量
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        return normalizer.normalize(current, max);
    }

    private void notifyListener() {
        listener.onVolumeChanged(lastVolume);
    }

    //执行音量监测
    public void register() {
        //读取本机音量值并赋值给本地值
        lastVolume = readVolume();
        //更新值
        notifyListener();
        //监听音量
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    //取消音量监听
    public void unregister() {
        // lastVolume is not reset here, so a later register() reads the volume and reports it
        // again.
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        //读取本机音量值
        final float volume = readVolume();
        //new值是否和旧值相同（旧值初始化的值为现有值）
        if (isVolumeChanged(volume)) {
            //修改旧值为现在的值
            lastVolume = volume;
            //更新值
            notifyListener();
        }
    }
}
