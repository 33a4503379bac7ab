package unified.vpn.sdk;

import android.util.Log;

import java.util.Locale;

/**
 * Writes the SDK's messages to the Android log under one tag.
 */
class Logger {

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    /**
     * Each call makes a new Logger; nothing is cached per tag.
     */
    static Logger create(String tag) {
        return new Logger(tag);
    }

    // Messages built by concatenation may hold a '%', so only format with arguments.
    void debug(String format, Object... args) {
        Log.d(tag, args.length == 0 ? format : String.format(Locale.ENGLISH, format, args));
    }

    /**
     * Written as given and never formatted, so a '%' needs no escaping.
     */
    void warning(String message) {
        Log.w(tag, message);
    }
}
