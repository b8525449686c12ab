/*
 * Playback event named "rebufferend"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class RebufferEndEvent extends PlaybackEvent {
    public RebufferEndEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "rebufferend";
    }
}
