// Stand-in for ExoPlayer 2.9.6 SpliceInfoDecoder: reads a SCTE-35 splice_info_section header and its command
// (kept as a SpliceCommand with the raw command bytes).
package com.google.android.exoplayer2.metadata.scte35;

import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataDecoder;
import com.google.android.exoplayer2.metadata.MetadataInputBuffer;

import java.nio.ByteBuffer;
import java.util.Arrays;

public final class SpliceInfoDecoder implements MetadataDecoder {

    @Override
    public Metadata decode(MetadataInputBuffer inputBuffer) {
        ByteBuffer buffer = inputBuffer.data;
        byte[] data = buffer.array();
        int size = buffer.limit();
        if (size < 14) {
            return null;
        }
        // table_id(8) syntax(1) private(1) reserved(2) section_length(12) protocol_version(8) encrypted(1)
        // algorithm(6) pts_adjustment(33) cw_index(8) tier(12) splice_command_length(12) splice_command_type(8)
        long ptsAdjustment = ((data[4] & 0x01L) << 32) | ((data[5] & 0xFFL) << 24) | ((data[6] & 0xFFL) << 16)
                | ((data[7] & 0xFFL) << 8) | (data[8] & 0xFFL);
        int commandLength = ((data[11] & 0x0F) << 8) | (data[12] & 0xFF);
        int commandType = data[13] & 0xFF;
        int end = commandLength == 0xFFF ? size : Math.min(size, 14 + commandLength);
        return new Metadata(new SpliceCommand(commandType, ptsAdjustment, Arrays.copyOfRange(data, 14, end)));
    }
}
