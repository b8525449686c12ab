package app.channel;

/**
 * Retry action that repeats postById for the owner's channel and callback.
 */
class SetScheduleRetryTask implements Runnable {

    final SetScheduleCallback owner;

    SetScheduleRetryTask(SetScheduleCallback ownerCallback) {
        owner = ownerCallback;
    }

    public void run() {
        ChannelPlayer.postById(owner.channelId, owner.callback);
    }
}
