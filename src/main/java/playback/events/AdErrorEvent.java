/*
 * Playback event named "aderror"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class AdErrorEvent extends PlaybackEvent {
    public AdErrorEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "aderror";
    }
}
