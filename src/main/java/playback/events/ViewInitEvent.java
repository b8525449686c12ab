/*
 * Playback event named "viewinit"; storage, reporting and debug output are inherited from
 * PlaybackEvent.
 */
package playback.events;

import data.ContextData;

public class ViewInitEvent extends PlaybackEvent {
    public ViewInitEvent(ContextData context) {
        super(context);
    }

    @Override
    public String getEventName() {
        return "viewinit";
    }
}
