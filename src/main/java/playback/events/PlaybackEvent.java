/*
 * Base for the named playback events: it holds the context given at construction plus timing,
 * quality and ad data attached later through setters, and exposes them through PlaybackEventData.
 * Subclasses such as PlayEvent supply only getEventName, while this class reports every event as
 * reportable.
 */
package playback.events;

import data.AdData;
import data.ContextData;
import data.QualityData;
import data.TimingData;
import metrics.BaseEvent;

public class PlaybackEvent extends BaseEvent implements PlaybackEventData {
    protected TimingData timing;
    protected QualityData quality;
    protected AdData adInfo;
    /**
     * Set only by the constructor and may be null, which toDebugString tolerates.
     */
    protected ContextData context;

    public PlaybackEvent(ContextData context) {
        this.context = context;
    }

    // PlaybackEventData

    @Override
    public ContextData getContext() {
        return context;
    }

    public void setAdInfo(AdData adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public String toDebugString() {
        // Each non-null part goes on its own indented line, so an event with only context set
        // prints two lines and one with nothing set prints just the label.
        return "PlaybackEvent: " + (context != null ? "\n  " + context.toDebugString() : "") + (timing != null ? "\n  " + timing.toDebugString() : "") + (quality != null ? "\n  " + quality.toDebugString() : "") + (adInfo != null ? "\n  " + adInfo.toDebugString() : "");
    }

    /**
     * Returns true for every subclass that does not override it.
     */
    @Override
    public boolean isReportable() {
        return true;
    }

    @Override
    public AdData getAdInfo() {
        return adInfo;
    }

    @Override
    public void setQuality(QualityData quality) {
        this.quality = quality;
    }

    @Override
    public void setTiming(TimingData timing) {
        this.timing = timing;
    }

    public QualityData getQuality() {
        return quality;
    }

    @Override
    public TimingData getTiming() {
        return timing;
    }
}
