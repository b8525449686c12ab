package app.channel;

/**
 * Retry action that repeats requestChannelList for the owner's channel and callback.
 */
class SetScheduleRetryTask implements Runnable {

    final SetScheduleCallback owner;

    SetScheduleRetryTask(SetScheduleCallback ownerCallback) {
        owner = ownerCallback;
    }

    public void run() {
        ChannelPlayer.requestChannelList(owner.channelId, owner.callback);
    }
}
