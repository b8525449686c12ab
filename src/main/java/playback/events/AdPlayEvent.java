/*
 * Playback event named "adplay"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class AdPlayEvent extends PlaybackEvent {
    public AdPlayEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "adplay";
    }
}
