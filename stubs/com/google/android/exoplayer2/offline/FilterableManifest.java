// Stand-in for ExoPlayer 2.9.6 FilterableManifest: a manifest that can be narrowed to some of its streams.
package com.google.android.exoplayer2.offline;

import java.util.List;

public interface FilterableManifest<T> {
    T copy(List<StreamKey> streamKeys);
}
