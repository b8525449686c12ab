/*
 * Playback event named "error"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class ErrorEvent extends PlaybackEvent {
    public ErrorEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "error";
    }
}
