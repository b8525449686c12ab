/*
 * Playback event named "adfirstquartile"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class AdFirstQuartileEvent extends PlaybackEvent {
    public AdFirstQuartileEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "adfirstquartile";
    }
}
