/*
 * Playback event named "rebufferstart"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class RebufferStartEvent extends PlaybackEvent {
    public RebufferStartEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "rebufferstart";
    }
}
