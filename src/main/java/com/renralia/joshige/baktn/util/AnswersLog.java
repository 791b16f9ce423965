/*
 * Sends custom analytics events through the Answers singleton. Each static method builds one named
 * CustomEvent, attaches its string attributes and logs it at once, with no state kept between
 * calls.
 */
package com.renralia.joshige.baktn.util;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

/**
 * Logging data to Crashlytics Answers.
 */
public class AnswersLog {

    public static void logLocalNotification(String type,String message,String from) {

        CustomEvent event = new CustomEvent("LocalNotification");
        event.putCustomAttribute("type", type);
        event.putCustomAttribute("message", message);
        event.putCustomAttribute("from", from);

        Answers.getInstance().logCustom(event);
    }

    public static void logPushNotification(String message,String type) {

        CustomEvent event = new CustomEvent("PushNotification");
        event.putCustomAttribute("message", message);
        // The type argument is stored under the "from" key, so push events carry only "message"
        // and "from".
        event.putCustomAttribute("from", type);

        Answers.getInstance().logCustom(event);
    }

    public static void logPurchaseRestartIncomplete(String itemId) {
        // A non-empty id logs the id plus "true"; an empty id logs the same event name with only
        // "false", so both outcomes share one event.
        if (!itemId.isEmpty()) {
            CustomEvent event = new CustomEvent("PurchaseRestartIncomplete");
            event.putCustomAttribute("Item ID", itemId);
            event.putCustomAttribute("Restarted incomplete purchase", "true");

            Answers.getInstance().logCustom(event);
        } else {
            CustomEvent event = new CustomEvent("PurchaseRestartIncomplete");
            event.putCustomAttribute("Restarted incomplete purchase", "false");

            Answers.getInstance().logCustom(event);
        }
    }
}
