// Stand-in for ExoPlayer 2.9.6 DefaultDrmSessionManager: holds the scheme, media drm, license callback and
// optional key request parameters for DRM sessions (none is opened: the stand-in player decodes no media).
package com.google.android.exoplayer2.drm;

import java.util.HashMap;
import java.util.UUID;

public class DefaultDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {
    public static final String PLAYREADY_CUSTOM_DATA_KEY = "PRCustomData";

    private final UUID uuid;
    private final ExoMediaDrm<T> mediaDrm;
    private final MediaDrmCallback callback;
    private final HashMap<String, String> optionalKeyRequestParameters;
    private final boolean multiSession;

    public DefaultDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
                                    HashMap<String, String> optionalKeyRequestParameters) {
        this(uuid, mediaDrm, callback, optionalKeyRequestParameters, false);
    }

    public DefaultDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
                                    HashMap<String, String> optionalKeyRequestParameters, boolean multiSession) {
        // The only check here is for null, whereas ExoPlayer's constructor also rejects
        // C.COMMON_PSSH_UUID and sets an event listener on mediaDrm.
        if (uuid == null || mediaDrm == null) {
            throw new NullPointerException();
        }
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
        this.multiSession = multiSession;
    }

    public final String getPropertyString(String key) {
        return mediaDrm.getPropertyString(key);
    }
}
