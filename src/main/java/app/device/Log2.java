/*
 * Offers info, debug, warn and error logging calls, with and without a tag, but every method body
 * is empty, so all messages are discarded.
 */
package app.device;

public class Log2 {


    public Log2() {
    }

    public static void info(String msg) {
    }

    public static void infoWithTag(String tag, String msg) {
    }


    public static void debug(String msg) {
    }

    public static void debugWithTag(String tag, String msg) {
    }

    public static void warn(String msg) {
    }

    public static void warnWithTag(String tag, String msg) {
    }

    public static void error(String tag, String msg) {
    }
}
