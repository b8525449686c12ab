// Stand-in for ExoPlayer 2.9.6 SpliceCommand: a SCTE-35 splice command. The stand-in keeps the command type,
// the PTS adjustment and the command's raw bytes.
package com.google.android.exoplayer2.metadata.scte35;

import com.google.android.exoplayer2.metadata.Metadata;

public class SpliceCommand implements Metadata.Entry {
    public final int commandType;
    public final long ptsAdjustment;
    public final byte[] commandBytes;

    public SpliceCommand(int commandType, long ptsAdjustment, byte[] commandBytes) {
        this.commandType = commandType;
        this.ptsAdjustment = ptsAdjustment;
        this.commandBytes = commandBytes;
    }

    @Override
    public String toString() {
        return "SCTE-35 splice command type=" + commandType;
    }
}
