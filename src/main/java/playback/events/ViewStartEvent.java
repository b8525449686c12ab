/*
 * Playback event named "viewstart"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class ViewStartEvent extends PlaybackEvent {
    public ViewStartEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "viewstart";
    }
}
