// Stand-in for microlog4android (com.google.code.microlog4android, not served by any registry):
// LoggerFactory, handing out the shared root logger.
package com.google.code.microlog4android;

public final class LoggerFactory {
    private static final Logger ROOT = new Logger("microlog");

    private LoggerFactory() {
    }

    public static Logger getLogger() {
        return ROOT;
    }
}
