package app;

/**
 * Attribute sets read by custom views. RoundShadowButton declares no attributes of its own.
 */
public class Styleables {
    public static final int[] RoundShadowButton = {};
}
