/*
 * Retries a failed program-source request by calling ChannelPlayer.sendStreamEvent with every
 * field held by the owning ProgramSourceCallback.
 */
package app.channel;

class ProgramSourceRetry implements Runnable {
    final ProgramSourceCallback outer;

    ProgramSourceRetry(ProgramSourceCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        ChannelPlayer.sendStreamEvent(outer.programId, outer.name, outer.channelId, outer.relate, outer.indexInRow);
    }
}
