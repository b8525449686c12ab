/*
 * Playback event named "internalheartbeat"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class InternalHeartbeatEvent extends PlaybackEvent {
    public InternalHeartbeatEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "internalheartbeat";
    }
}
