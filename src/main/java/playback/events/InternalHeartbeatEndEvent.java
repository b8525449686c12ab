/*
 * Playback event named "internalheartbeatend"; storage, reporting and debug output are all
 * inherited from PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class InternalHeartbeatEndEvent extends PlaybackEvent {
    public InternalHeartbeatEndEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "internalheartbeatend";
    }
}
