package app.channel;

/**
 * Retry action that repeats fetchById for the owner's channel and callback.
 */
class RemoveScheduleRetryTask implements Runnable {

    final RemoveScheduleCallback owner;

    RemoveScheduleRetryTask(RemoveScheduleCallback ownerCallback) {
        owner = ownerCallback;
    }

    public void run() {
        ChannelPlayer.fetchById(owner.channelId, owner.callback);
    }
}
