// Stand-in for ExoPlayer 2.9.6 MappingTrackSelector: maps each offered track group to the renderer of its track
// type, then lets the subclass choose within each renderer's groups.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps each group, by its first format's MIME type, to the first renderer of that track type,
 * ignoring renderer format support, which the library uses to choose among renderers; groups with
 * no match go to the unmapped array.
 */
public abstract class MappingTrackSelector extends TrackSelector {

    public static final class MappedTrackInfo {
        private final int[] rendererTrackTypes;
        private final TrackGroupArray[] rendererTrackGroups;
        private final TrackGroupArray unmappedTrackGroups;

        MappedTrackInfo(int[] rendererTrackTypes, TrackGroupArray[] rendererTrackGroups,
                        TrackGroupArray unmappedTrackGroups) {
            this.rendererTrackTypes = rendererTrackTypes;
            this.rendererTrackGroups = rendererTrackGroups;
            this.unmappedTrackGroups = unmappedTrackGroups;
        }

        public int getRendererCount() {
            return rendererTrackGroups.length;
        }

        public int getRendererType(int rendererIndex) {
            return rendererTrackTypes[rendererIndex];
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return rendererTrackGroups[rendererIndex];
        }

        public TrackGroupArray getUnmappedTrackGroups() {
            return unmappedTrackGroups;
        }
    }

    private MappedTrackInfo currentMappedTrackInfo;

    public final MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    @Override
    public final TrackSelectionArray selectTracks(Renderer[] renderers, TrackGroupArray trackGroups) {
        int[] types = new int[renderers.length];
        List<List<TrackGroup>> mapped = new ArrayList<>();
        for (int i = 0; i < renderers.length; i++) {
            types[i] = renderers[i].getTrackType();
            mapped.add(new ArrayList<TrackGroup>());
        }
        List<TrackGroup> unmapped = new ArrayList<>();
        for (int g = 0; g < trackGroups.length; g++) {
            TrackGroup group = trackGroups.get(g);
            int type = group.length == 0 ? C.TRACK_TYPE_UNKNOWN : trackTypeOf(group.getFormat(0));
            boolean placed = false;
            for (int i = 0; i < renderers.length && !placed; i++) {
                if (types[i] == type) {
                    mapped.get(i).add(group);
                    placed = true;
                }
            }
            if (!placed) {
                unmapped.add(group);
            }
        }
        TrackGroupArray[] rendererGroups = new TrackGroupArray[renderers.length];
        for (int i = 0; i < renderers.length; i++) {
            rendererGroups[i] = new TrackGroupArray(mapped.get(i).toArray(new TrackGroup[0]));
        }
        MappedTrackInfo info = new MappedTrackInfo(types, rendererGroups,
                new TrackGroupArray(unmapped.toArray(new TrackGroup[0])));
        currentMappedTrackInfo = info;
        return new TrackSelectionArray(selectTracks(info));
    }

    protected abstract TrackSelection[] selectTracks(MappedTrackInfo mappedTrackInfo);

    private static int trackTypeOf(Format format) {
        String mimeType = format.sampleMimeType;
        if (mimeType == null) {
            return C.TRACK_TYPE_UNKNOWN;
        } else if (mimeType.startsWith("video/")) {
            return C.TRACK_TYPE_VIDEO;
        } else if (mimeType.startsWith("audio/")) {
            return C.TRACK_TYPE_AUDIO;
        } else if (mimeType.startsWith("text/") || mimeType.startsWith("application/x-subrip")) {
            return C.TRACK_TYPE_TEXT;
        } else if (mimeType.equals("application/id3") || mimeType.equals("application/x-emsg")
                || mimeType.equals("application/x-scte35")) {
            return C.TRACK_TYPE_METADATA;
        }
        return C.TRACK_TYPE_UNKNOWN;
    }
}
