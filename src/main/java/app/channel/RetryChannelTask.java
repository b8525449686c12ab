/*
 * Retry action that replays retryChannelPlay with the owning PlayCallback's channel id, type and
 * index.
 */
package app.channel;

class RetryChannelTask implements Runnable {

    final PlayCallback owner;

    RetryChannelTask(PlayCallback ownerCallback) {
        owner = ownerCallback;
    }

    public void run() {
        ChannelPlayer.retryChannelPlay(owner.channelId, owner.channelType, owner.index);
    }
}
