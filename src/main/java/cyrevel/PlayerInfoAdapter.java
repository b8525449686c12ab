/*
 * Exposes an ExoPlayerLoader's statistics through the p_2 interface; the loader creates one for
 * itself and passes it to its analytics object in sendInit. Each method reads one loader getter
 * inside a try and returns a fallback (0, false or an empty string) if it throws, except isLive,
 * which has no try.
 */
package cyrevel;

import k1.p_2;

final class PlayerInfoAdapter implements p_2 {

    private final String name = "AkamaiExoPlayerLoader";
    private ExoPlayerLoader loader = null;

    public PlayerInfoAdapter(ExoPlayerLoader loader) {

        this.loader = loader;
    }

    @Override
    public long a() {

        long bytes = 0;

        try {

            bytes = loader.getLoadedBytes();
        } catch (Exception e) {
        }

        return bytes;
    }

    @Override
    public String b() {

        String resolution = "";

        try {

            resolution = loader.getVideoResolution();
        } catch (Exception e) {
        }

        return resolution;
    }

    @Override
    public int c() {

        int droppedFrames = 0;

        try {

            droppedFrames = loader.getDroppedFrames();
        } catch (Exception e) {
        }

        return droppedFrames;
    }

    @Override
    public String d() {

        String resolution = "";

        try {

            resolution = loader.getSurfaceResolution();
        } catch (Exception e) {
        }

        return resolution;
    }

    @Override
    public boolean e() {

        boolean isPlaying = false;

        try {

            isPlaying = loader.isPlaying();
        } catch (Exception e) {
        }

        return isPlaying;
    }

    /**
     * Any negative duration becomes -1, e.g. -5.0 gives -1; 0 passes through unchanged.
     */
    @Override
    public float f() {

        float duration = 0;

        try {

            duration = loader.getDuration();

            if (duration < 0) {
                duration = -1;
            }
        } catch (Exception e) {
        }

        return duration;
    }

    @Override
    public String g() {

        String contentUrl = "";

        try {

            contentUrl = loader.getContentUrl();
        } catch (Exception e) {
        }

        return contentUrl;
    }

    @Override
    public float h() {

        float frameRate = 0;

        try {

            frameRate = loader.getFrameRate();
        } catch (Exception e) {
        }

        return frameRate;
    }

    /**
     * Zero or negative positions become 0, e.g. -200 gives 0.
     */
    @Override
    public float i() {

        float ph = 0;

        try {

            ph = loader.getPlayheadPosition();

            if (ph <= 0) {
                ph = 0;
            }

        } catch (Exception e) {
        }

        return ph;
    }

    /**
     * A duration equal to this float constant yields true without asking the player; otherwise the
     * result is whether the current window is dynamic. Exceptions here reach the caller.
     */
    @Override
    public boolean isLive() {
        // an unset duration marks a live stream

        boolean islive = false;

        if (-9.223372E18F == loader.getDuration()) {
            islive = true;
        } else {

            islive = loader.isLiveStream();
        }

        return islive;
    }

}
