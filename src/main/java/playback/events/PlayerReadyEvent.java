/*
 * Playback event named "playerready"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class PlayerReadyEvent extends PlaybackEvent {
    public PlayerReadyEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "playerready";
    }
}
