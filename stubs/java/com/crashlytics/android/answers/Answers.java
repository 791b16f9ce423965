// Stand-in for Crashlytics Answers' com.crashlytics.android.answers.Answers (not served here; no Fabric).
// logCustom keeps each event (read back with getLoggedEvents) and writes it to the log instead of sending it.
package com.crashlytics.android.answers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Answers {
    private static final Answers instance = new Answers();
    private final List<CustomEvent> loggedEvents = new ArrayList<CustomEvent>();

    public static Answers getInstance() {
        return instance;
    }

    public synchronized void logCustom(CustomEvent event) {
        loggedEvents.add(event);
        Log.i("Answers", "logCustom " + event);
    }

    public synchronized List<CustomEvent> getLoggedEvents() {
        return new ArrayList<CustomEvent>(loggedEvents);
    }
}
