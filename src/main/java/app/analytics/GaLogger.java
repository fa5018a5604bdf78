package app.analytics;

import app.device.Log2;

/**
 * Helper class that logs Google Analytics event fields.
 */
public class GaLogger {

    /**
     * Log a simple event with category and action.
     *
     * @param category The event category
     * @param action   The action performed
     */
    public static void logEvent(String category, String action) {
        // Category and action go out as two separate lines under the same tag, so they can only be
        // paired by their order in the log.
        Log2.infoWithTag("GA_Event", "GA Category: " + category);
        Log2.infoWithTag("GA_Event", "GA Action: " + action);
    }

    /**
     * Log an event with category, action, value, and label.
     *
     * @param source   Not used for logging
     * @param category The event category
     * @param action   The action performed
     * @param value    A numeric value associated with the event
     * @param label    A label for additional context
     */
    public static void logEventWithValue(String source, String category, String action, long value, String label) {
        // The source argument is accepted but never written; value is printed as a plain decimal
        // long.
        Log2.infoWithTag("GA_Event", "GA Category: " + category);
        Log2.infoWithTag("GA_Event", "GA Action: " + action);
        Log2.infoWithTag("GA_Event", "GA Value: " + value);
        Log2.infoWithTag("GA_Event", "GA Label: " + label);
    }
}
