/*
 * Playback event named "adplaying"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class AdPlayingEvent extends PlaybackEvent {
    public AdPlayingEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "adplaying";
    }
}
