/*
 * Event contract for playback data: context, timing and ad data can be read, while quality and
 * timing are assigned after construction.
 */
package playback.events;

import data.AdData;
import data.ContextData;
import data.QualityData;
import data.TimingData;
import metrics.Event;

public interface PlaybackEventData extends Event {

    ContextData getContext();

    TimingData getTiming();

    AdData getAdInfo();

    void setQuality(QualityData quality);

    void setTiming(TimingData timing);
}
