package app.core.init;

/**
 * Stand-in for the ad SDK's start-up (app.core.init.AdInitializer), which cannot be had here.
 * There are no ad networks to start, so it does nothing.
 */
public class AdInitializer {

    public static void initialize() {
    }
}
