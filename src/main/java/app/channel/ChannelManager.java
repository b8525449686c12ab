package app.channel;

/**
 * The name some callers use for ChannelPlayer; every static member of ChannelPlayer is reached
 * through it. isDebug switches AppConfig's hosts to the staging servers; no build turns it on.
 */
public class ChannelManager extends ChannelPlayer {
    public static boolean isDebug = false;
}
