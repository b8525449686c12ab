/*
 * Playback event named "adthirdquartile"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class AdThirdQuartileEvent extends PlaybackEvent {
    public AdThirdQuartileEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "adthirdquartile";
    }
}
