// Stand-in for the Adjust SDK's com.adjust.sdk.Adjust (not served here). trackEvent keeps each event
// (read back with getTrackedEvents) and writes it to the log instead of sending it to Adjust.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {
    private static final List<AdjustEvent> trackedEvents = new ArrayList<AdjustEvent>();

    public static synchronized void trackEvent(AdjustEvent event) {
        trackedEvents.add(event);
        Log.i("Adjust", "trackEvent " + event);
    }

    public static synchronized List<AdjustEvent> getTrackedEvents() {
        return new ArrayList<AdjustEvent>(trackedEvents);
    }
}
