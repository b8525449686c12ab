// Stand-in for ExoPlayer 2.9.6 DefaultTrackSelector: chooses tracks per renderer under its Parameters (video size,
// bitrate and frame-rate limits, forced lowest bitrate, disabled renderers), adapting among several video
// tracks with its TrackSelection.Factory.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Selects per renderer from the first mapped group: video renderers keep tracks within the maximum
 * width, height and bitrate, then take a fixed lowest-bitrate track or an adaptive selection, and
 * every other renderer takes track 0. Of the Parameters, only those limits,
 * exceedVideoConstraintsIfNecessary, forceLowestBitrate and the disabled-renderer flags take
 * effect; languages, frame rate, viewport, tunneling and the rest are stored but ignored, unlike
 * in the library.
 */
public class DefaultTrackSelector extends MappingTrackSelector {

    public static final class Parameters {
        public static final Parameters DEFAULT = new Parameters();

        public final String preferredAudioLanguage;
        public final String preferredTextLanguage;
        public final boolean selectUndeterminedTextLanguage;
        public final int disabledTextTrackSelectionFlags;
        public final int maxVideoWidth;
        public final int maxVideoHeight;
        public final int maxVideoFrameRate;
        public final int maxVideoBitrate;
        public final boolean exceedVideoConstraintsIfNecessary;
        public final int viewportWidth;
        public final int viewportHeight;
        public final boolean viewportOrientationMayChange;
        public final boolean forceLowestBitrate;
        public final boolean forceHighestSupportedBitrate;
        public final boolean allowMixedMimeAdaptiveness;
        public final boolean allowNonSeamlessAdaptiveness;
        public final boolean exceedRendererCapabilitiesIfNecessary;
        public final int tunnelingAudioSessionId;
        private final boolean[] rendererDisabledFlags;

        private Parameters() {
            this(null, null, false, 0, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE,
                    true, Integer.MAX_VALUE, Integer.MAX_VALUE, true, false, false, false, true, true, 0,
                    new boolean[0]);
        }

        Parameters(String preferredAudioLanguage, String preferredTextLanguage, boolean selectUndeterminedTextLanguage,
                   int disabledTextTrackSelectionFlags, int maxVideoWidth, int maxVideoHeight, int maxVideoFrameRate,
                   int maxVideoBitrate, boolean exceedVideoConstraintsIfNecessary, int viewportWidth,
                   int viewportHeight, boolean viewportOrientationMayChange, boolean forceLowestBitrate,
                   boolean forceHighestSupportedBitrate, boolean allowMixedMimeAdaptiveness,
                   boolean allowNonSeamlessAdaptiveness, boolean exceedRendererCapabilitiesIfNecessary,
                   int tunnelingAudioSessionId, boolean[] rendererDisabledFlags) {
            this.preferredAudioLanguage = preferredAudioLanguage;
            this.preferredTextLanguage = preferredTextLanguage;
            this.selectUndeterminedTextLanguage = selectUndeterminedTextLanguage;
            this.disabledTextTrackSelectionFlags = disabledTextTrackSelectionFlags;
            this.maxVideoWidth = maxVideoWidth;
            this.maxVideoHeight = maxVideoHeight;
            this.maxVideoFrameRate = maxVideoFrameRate;
            this.maxVideoBitrate = maxVideoBitrate;
            this.exceedVideoConstraintsIfNecessary = exceedVideoConstraintsIfNecessary;
            this.viewportWidth = viewportWidth;
            this.viewportHeight = viewportHeight;
            this.viewportOrientationMayChange = viewportOrientationMayChange;
            this.forceLowestBitrate = forceLowestBitrate;
            this.forceHighestSupportedBitrate = forceHighestSupportedBitrate;
            this.allowMixedMimeAdaptiveness = allowMixedMimeAdaptiveness;
            this.allowNonSeamlessAdaptiveness = allowNonSeamlessAdaptiveness;
            this.exceedRendererCapabilitiesIfNecessary = exceedRendererCapabilitiesIfNecessary;
            this.tunnelingAudioSessionId = tunnelingAudioSessionId;
            this.rendererDisabledFlags = rendererDisabledFlags;
        }

        public final boolean getRendererDisabled(int rendererIndex) {
            return rendererIndex < rendererDisabledFlags.length && rendererDisabledFlags[rendererIndex];
        }

        public ParametersBuilder buildUpon() {
            return new ParametersBuilder(this);
        }
    }

    public static final class ParametersBuilder {
        private String preferredAudioLanguage;
        private String preferredTextLanguage;
        private boolean selectUndeterminedTextLanguage;
        private int disabledTextTrackSelectionFlags;
        private int maxVideoWidth;
        private int maxVideoHeight;
        private int maxVideoFrameRate;
        private int maxVideoBitrate;
        private boolean exceedVideoConstraintsIfNecessary;
        private int viewportWidth;
        private int viewportHeight;
        private boolean viewportOrientationMayChange;
        private boolean forceLowestBitrate;
        private boolean forceHighestSupportedBitrate;
        private boolean allowMixedMimeAdaptiveness;
        private boolean allowNonSeamlessAdaptiveness;
        private boolean exceedRendererCapabilitiesIfNecessary;
        private int tunnelingAudioSessionId;
        private boolean[] rendererDisabledFlags;

        public ParametersBuilder() {
            this(Parameters.DEFAULT);
        }

        private ParametersBuilder(Parameters initialValues) {
            preferredAudioLanguage = initialValues.preferredAudioLanguage;
            preferredTextLanguage = initialValues.preferredTextLanguage;
            selectUndeterminedTextLanguage = initialValues.selectUndeterminedTextLanguage;
            disabledTextTrackSelectionFlags = initialValues.disabledTextTrackSelectionFlags;
            maxVideoWidth = initialValues.maxVideoWidth;
            maxVideoHeight = initialValues.maxVideoHeight;
            maxVideoFrameRate = initialValues.maxVideoFrameRate;
            maxVideoBitrate = initialValues.maxVideoBitrate;
            exceedVideoConstraintsIfNecessary = initialValues.exceedVideoConstraintsIfNecessary;
            viewportWidth = initialValues.viewportWidth;
            viewportHeight = initialValues.viewportHeight;
            viewportOrientationMayChange = initialValues.viewportOrientationMayChange;
            forceLowestBitrate = initialValues.forceLowestBitrate;
            forceHighestSupportedBitrate = initialValues.forceHighestSupportedBitrate;
            allowMixedMimeAdaptiveness = initialValues.allowMixedMimeAdaptiveness;
            allowNonSeamlessAdaptiveness = initialValues.allowNonSeamlessAdaptiveness;
            exceedRendererCapabilitiesIfNecessary = initialValues.exceedRendererCapabilitiesIfNecessary;
            tunnelingAudioSessionId = initialValues.tunnelingAudioSessionId;
            rendererDisabledFlags = initialValues.rendererDisabledFlags.clone();
        }

        public ParametersBuilder setPreferredAudioLanguage(String preferredAudioLanguage) {
            this.preferredAudioLanguage = preferredAudioLanguage;
            return this;
        }

        public ParametersBuilder setPreferredTextLanguage(String preferredTextLanguage) {
            this.preferredTextLanguage = preferredTextLanguage;
            return this;
        }

        public ParametersBuilder setSelectUndeterminedTextLanguage(boolean selectUndeterminedTextLanguage) {
            this.selectUndeterminedTextLanguage = selectUndeterminedTextLanguage;
            return this;
        }

        public ParametersBuilder setDisabledTextTrackSelectionFlags(int disabledTextTrackSelectionFlags) {
            this.disabledTextTrackSelectionFlags = disabledTextTrackSelectionFlags;
            return this;
        }

        public ParametersBuilder setForceLowestBitrate(boolean forceLowestBitrate) {
            this.forceLowestBitrate = forceLowestBitrate;
            return this;
        }

        public ParametersBuilder setForceHighestSupportedBitrate(boolean forceHighestSupportedBitrate) {
            this.forceHighestSupportedBitrate = forceHighestSupportedBitrate;
            return this;
        }

        public ParametersBuilder setAllowMixedMimeAdaptiveness(boolean allowMixedMimeAdaptiveness) {
            this.allowMixedMimeAdaptiveness = allowMixedMimeAdaptiveness;
            return this;
        }

        public ParametersBuilder setAllowNonSeamlessAdaptiveness(boolean allowNonSeamlessAdaptiveness) {
            this.allowNonSeamlessAdaptiveness = allowNonSeamlessAdaptiveness;
            return this;
        }

        public ParametersBuilder setMaxVideoSize(int maxVideoWidth, int maxVideoHeight) {
            this.maxVideoWidth = maxVideoWidth;
            this.maxVideoHeight = maxVideoHeight;
            return this;
        }

        public ParametersBuilder setMaxVideoFrameRate(int maxVideoFrameRate) {
            this.maxVideoFrameRate = maxVideoFrameRate;
            return this;
        }

        public ParametersBuilder setMaxVideoBitrate(int maxVideoBitrate) {
            this.maxVideoBitrate = maxVideoBitrate;
            return this;
        }

        public ParametersBuilder setExceedVideoConstraintsIfNecessary(boolean exceedVideoConstraintsIfNecessary) {
            this.exceedVideoConstraintsIfNecessary = exceedVideoConstraintsIfNecessary;
            return this;
        }

        public ParametersBuilder setExceedRendererCapabilitiesIfNecessary(boolean exceedRendererCapabilitiesIfNecessary) {
            this.exceedRendererCapabilitiesIfNecessary = exceedRendererCapabilitiesIfNecessary;
            return this;
        }

        public ParametersBuilder setViewportSize(int viewportWidth, int viewportHeight, boolean viewportOrientationMayChange) {
            this.viewportWidth = viewportWidth;
            this.viewportHeight = viewportHeight;
            this.viewportOrientationMayChange = viewportOrientationMayChange;
            return this;
        }

        public ParametersBuilder setTunnelingAudioSessionId(int tunnelingAudioSessionId) {
            this.tunnelingAudioSessionId = tunnelingAudioSessionId;
            return this;
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            if (rendererIndex >= rendererDisabledFlags.length) {
                boolean[] grown = new boolean[rendererIndex + 1];
                System.arraycopy(rendererDisabledFlags, 0, grown, 0, rendererDisabledFlags.length);
                rendererDisabledFlags = grown;
            }
            rendererDisabledFlags[rendererIndex] = disabled;
            return this;
        }

        public Parameters build() {
            return new Parameters(preferredAudioLanguage, preferredTextLanguage, selectUndeterminedTextLanguage,
                    disabledTextTrackSelectionFlags, maxVideoWidth, maxVideoHeight, maxVideoFrameRate,
                    maxVideoBitrate, exceedVideoConstraintsIfNecessary, viewportWidth, viewportHeight,
                    viewportOrientationMayChange, forceLowestBitrate, forceHighestSupportedBitrate,
                    allowMixedMimeAdaptiveness, allowNonSeamlessAdaptiveness, exceedRendererCapabilitiesIfNecessary,
                    tunnelingAudioSessionId, rendererDisabledFlags.clone());
        }
    }

    private final TrackSelection.Factory adaptiveTrackSelectionFactory;
    private volatile Parameters parameters;

    public DefaultTrackSelector() {
        this(new AdaptiveTrackSelection.Factory());
    }

    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
        this.adaptiveTrackSelectionFactory = adaptiveTrackSelectionFactory;
        this.parameters = Parameters.DEFAULT;
    }

    public void setParameters(Parameters parameters) {
        // Parameters does not override equals here, so any newly built instance counts as a change
        // and invalidates the selection even when its values are equal; the library compares the
        // values.
        if (!this.parameters.equals(parameters)) {
            this.parameters = parameters;
            invalidate();
        }
    }

    public void setParameters(ParametersBuilder parametersBuilder) {
        setParameters(parametersBuilder.build());
    }

    public Parameters getParameters() {
        return parameters;
    }

    public ParametersBuilder buildUponParameters() {
        return getParameters().buildUpon();
    }

    @Override
    protected TrackSelection[] selectTracks(MappedTrackInfo mappedTrackInfo) {
        Parameters params = parameters;
        TrackSelection[] selections = new TrackSelection[mappedTrackInfo.getRendererCount()];
        for (int i = 0; i < selections.length; i++) {
            TrackGroupArray groups = mappedTrackInfo.getTrackGroups(i);
            if (params.getRendererDisabled(i) || groups.length == 0) {
                continue;
            }
            // Other groups mapped to the same renderer are never considered; the library scores
            // tracks across all of them.
            TrackGroup group = groups.get(0);
            if (mappedTrackInfo.getRendererType(i) == C.TRACK_TYPE_VIDEO) {
                int[] tracks = videoTracksWithinConstraints(group, params);
                if (tracks.length == 0) {
                    continue;
                }
                if (params.forceLowestBitrate || tracks.length == 1) {
                    selections[i] = new FixedTrackSelection(group, lowestBitrate(group, tracks));
                } else {
                    selections[i] = adaptiveTrackSelectionFactory.createTrackSelection(group, getBandwidthMeter(), tracks);
                }
            } else {
                // Audio and text tracks are taken without regard to language or flags; the library
                // selects a text track only when it is flagged default or forced or matches a
                // language preference.
                selections[i] = new FixedTrackSelection(group, 0);
            }
        }
        return selections;
    }

    private static int[] videoTracksWithinConstraints(TrackGroup group, Parameters params) {
        List<Integer> within = new ArrayList<>();
        for (int t = 0; t < group.length; t++) {
            Format format = group.getFormat(t);
            // Frame rate and viewport size are not checked here, although the library also filters
            // video tracks by them.
            boolean fits = (format.width == Format.NO_VALUE || format.width <= params.maxVideoWidth)
                    && (format.height == Format.NO_VALUE || format.height <= params.maxVideoHeight)
                    && (format.bitrate == Format.NO_VALUE || format.bitrate <= params.maxVideoBitrate);
            if (fits) {
                within.add(t);
            }
        }
        if (within.isEmpty() && params.exceedVideoConstraintsIfNecessary && group.length > 0) {
            return new int[] {lowestBitrate(group, allTracks(group))};
        }
        int[] tracks = new int[within.size()];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = within.get(i);
        }
        return tracks;
    }

    private static int[] allTracks(TrackGroup group) {
        int[] tracks = new int[group.length];
        for (int i = 0; i < tracks.length; i++) {
            tracks[i] = i;
        }
        return tracks;
    }

    private static int lowestBitrate(TrackGroup group, int[] tracks) {
        int lowest = tracks[0];
        for (int track : tracks) {
            if (group.getFormat(track).bitrate < group.getFormat(lowest).bitrate) {
                lowest = track;
            }
        }
        return lowest;
    }
}
