package app.drm;

import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.FrameworkMediaDrm;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

import java.util.UUID;

/**
 * The media drm of the "multidrm" scheme: the platform MediaDrm of the scheme (Widevine or PlayReady), handed
 * to DefaultDrmSessionManager. newInstance throws UnsupportedDrmException when the device lacks the scheme.
 */
public final class SigmaMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {
    private final FrameworkMediaDrm mediaDrm;

    private SigmaMediaDrm(FrameworkMediaDrm mediaDrm) {
        this.mediaDrm = mediaDrm;
    }

    public static SigmaMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        return new SigmaMediaDrm(FrameworkMediaDrm.newInstance(uuid));
    }

    @Override
    public String getPropertyString(String propertyName) {
        return mediaDrm.getPropertyString(propertyName);
    }

    @Override
    public void release() {
        mediaDrm.release();
    }
}
