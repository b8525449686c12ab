// Stand-in for ExoPlayer 2.9.6 FrameworkMediaDrm: an ExoMediaDrm over android.media.MediaDrm.
package com.google.android.exoplayer2.drm;

import android.media.MediaDrm;
import android.media.UnsupportedSchemeException;

import java.util.UUID;

public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {
    private final UUID uuid;
    private final MediaDrm mediaDrm;

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        // Unlike ExoPlayer, which wraps only exceptions, this stub also turns a LinkageError into
        // REASON_INSTANTIATION_ERROR.
        try {
            return new FrameworkMediaDrm(uuid);
        } catch (UnsupportedSchemeException e) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME, e);
        } catch (Exception | LinkageError e) {
            // A device without a working media drm service (e.g. a host without the native drm framework).
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_INSTANTIATION_ERROR, e);
        }
    }

    private FrameworkMediaDrm(UUID uuid) throws UnsupportedSchemeException {
        this.uuid = uuid;
        this.mediaDrm = new MediaDrm(uuid);
    }

    public UUID getUuid() {
        return uuid;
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
