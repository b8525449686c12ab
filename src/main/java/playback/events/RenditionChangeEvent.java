/*
 * Playback event named "renditionchange"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class RenditionChangeEvent extends PlaybackEvent {
    public RenditionChangeEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "renditionchange";
    }
}
