// Stand-in for ExoPlayer 2.9.6 BasePlayer: the Player methods that are defined by other Player methods.
package com.google.android.exoplayer2;

public abstract class BasePlayer implements Player {

    @Override
    public final void seekToDefaultPosition() {
        seekTo(getCurrentWindowIndex(), C.TIME_UNSET);
    }

    @Override
    public final void seekTo(long positionMs) {
        seekTo(getCurrentWindowIndex(), positionMs);
    }

    @Override
    public final void stop() {
        stop(false);
    }

    @Override
    public final int getBufferedPercentage() {
        long position = getBufferedPosition();
        long duration = getDuration();
        if (position == C.TIME_UNSET || duration == C.TIME_UNSET) {
            return 0;
        }
        return duration == 0 ? 100 : (int) Math.max(0, Math.min(100, position * 100 / duration));
    }

    @Override
    public final boolean isCurrentWindowDynamic() {
        Timeline timeline = getCurrentTimeline();
        return !timeline.isEmpty() && timeline.getWindow(getCurrentWindowIndex(), new Timeline.Window()).isDynamic;
    }

    @Override
    public final boolean isCurrentWindowSeekable() {
        Timeline timeline = getCurrentTimeline();
        return !timeline.isEmpty() && timeline.getWindow(getCurrentWindowIndex(), new Timeline.Window()).isSeekable;
    }
}
