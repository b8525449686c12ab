// Stand-in for ExoPlayer 2.9.6 Id3Decoder: splits an ID3v2.3/2.4 tag into its frames (each kept as a
// BinaryFrame; the stand-in does not interpret frame contents).
package com.google.android.exoplayer2.metadata.id3;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataDecoder;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Id3Decoder implements MetadataDecoder {
    public static final int ID3_HEADER_LENGTH = 10;

    @Override
    public Metadata decode(MetadataInputBuffer inputBuffer) {
        ByteBuffer buffer = inputBuffer.data;
        return decode(buffer.array(), buffer.limit());
    }

    public Metadata decode(byte[] data, int size) {
        List<BinaryFrame> frames = new ArrayList<>();
        if (size < ID3_HEADER_LENGTH || data[0] != 'I' || data[1] != 'D' || data[2] != '3') {
            return null;
        }
        // ID3v2.2 tags give null in this stub, unlike ExoPlayer, which also decodes major version
        // 2; the header flags in data[5], such as unsynchronization and extended header, are
        // ignored here.
        int majorVersion = data[3];
        if (majorVersion != 3 && majorVersion != 4) {
            return null;
        }
        int tagSize = synchsafe(data, 6);
        int end = Math.min(size, ID3_HEADER_LENGTH + tagSize);
        int position = ID3_HEADER_LENGTH;
        while (position + 10 <= end) {
            String id = new String(data, position, 4, StandardCharsets.ISO_8859_1);
            if (data[position] == 0) {
                break;
            }
            int frameSize = majorVersion == 4 ? synchsafe(data, position + 4)
                    : ((data[position + 4] & 0xFF) << 24) | ((data[position + 5] & 0xFF) << 16)
                    | ((data[position + 6] & 0xFF) << 8) | (data[position + 7] & 0xFF);
            int frameStart = position + 10;
            if (frameSize < 0 || frameStart + frameSize > end) {
                break;
            }
            frames.add(new BinaryFrame(id, Arrays.copyOfRange(data, frameStart, frameStart + frameSize)));
            position = frameStart + frameSize;
        }
        return new Metadata(frames);
    }

    private static int synchsafe(byte[] data, int offset) {
        return ((data[offset] & 0x7F) << 21) | ((data[offset + 1] & 0x7F) << 14)
                | ((data[offset + 2] & 0x7F) << 7) | (data[offset + 3] & 0x7F);
    }
}
