// Stand-in for ExoPlayer 2.9.6 EventMessageDecoder: decodes an emsg sample (version 0 layout).
package com.google.android.exoplayer2.metadata.emsg;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataDecoder;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class EventMessageDecoder implements MetadataDecoder {

    @Override
    public Metadata decode(MetadataInputBuffer inputBuffer) {
        ByteBuffer buffer = inputBuffer.data;
        return new Metadata(decode(buffer.array(), buffer.limit()));
    }

    public EventMessage decode(byte[] data, int size) {
        int[] position = {0};
        String schemeIdUri = readNullTerminated(data, size, position);
        String value = readNullTerminated(data, size, position);
        long timescale = readUnsignedInt(data, position);
        readUnsignedInt(data, position); // presentation time delta
        long durationMs = timescale == 0 ? 0 : readUnsignedInt(data, position) * 1000 / timescale;
        long id = readUnsignedInt(data, position);
        byte[] messageData = Arrays.copyOfRange(data, position[0], size);
        return new EventMessage(schemeIdUri, value, durationMs, id, messageData);
    }

    private static String readNullTerminated(byte[] data, int size, int[] position) {
        int start = position[0];
        int end = start;
        while (end < size && data[end] != 0) {
            end++;
        }
        position[0] = Math.min(size, end + 1);
        return new String(data, start, end - start, StandardCharsets.UTF_8);
    }

    private static long readUnsignedInt(byte[] data, int[] position) {
        int p = position[0];
        position[0] = p + 4;
        return ((data[p] & 0xFFL) << 24) | ((data[p + 1] & 0xFFL) << 16) | ((data[p + 2] & 0xFFL) << 8)
                | (data[p + 3] & 0xFFL);
    }
}
