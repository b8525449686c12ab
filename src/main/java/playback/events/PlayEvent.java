/*
 * Playback event named "play"; storage, reporting and debug output come from PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class PlayEvent extends PlaybackEvent {
    public PlayEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "play";
    }
}
