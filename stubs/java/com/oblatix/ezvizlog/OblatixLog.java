/* Plain stand-in for the Oblatix log SDK (com.oblatix.ezvizlog), not the real one. */
package com.oblatix.ezvizlog;

import android.app.Application;
import android.util.Log;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

/**
 * Keeps each logged event as one JSON line in the app's files/&lt;dbNamePrefix&gt;events.log.
 * Nothing is uploaded, so the log server, uuid and client type are not used.
 */
public final class OblatixLog {
    private static final String TAG = "OblatixLog";
    private static final Gson GSON = new Gson();
    private static volatile boolean enabled = true;
    private static volatile boolean printLog;
    private static volatile File logFile;

    private OblatixLog() {
    }

    public static void onCreate(Application application, String uuid, Options options) {
        logFile = new File(application.getFilesDir(), options.dbNamePrefix + "events.log");
    }

    public static Options.Builder optionsBuilder() {
        return new Options.Builder();
    }

    /** When false, log(event) keeps nothing. */
    public static void enable(boolean enable) {
        enabled = enable;
    }

    public static void setLogServer(String server) {
    }

    /** printLog: each kept line also goes to logcat; uploadLog: there is no upload to report on. */
    public static void log(boolean printLog, boolean uploadLog) {
        OblatixLog.printLog = printLog;
    }

    /** Appends the event as one JSON line; nothing before onCreate or for a null event. */
    public static synchronized void log(CommonEvent event) {
        File file = logFile;
        if (event == null || file == null || !enabled) {
            return;
        }
        String line = GSON.toJson(event);
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            out.write(line + "\n");
        } catch (IOException e) {
            Log.w(TAG, "can't write " + file + ": " + e);
            return;
        }
        if (printLog) {
            Log.d(TAG, line);
        }
    }

    public static final class Options {
        final String dbNamePrefix;

        private Options(String dbNamePrefix) {
            this.dbNamePrefix = dbNamePrefix;
        }

        public static final class Builder {
            private String dbNamePrefix = "";

            /** Prefix of the log file's name, one per process. */
            public Builder dbNamePrefix(String prefix) {
                dbNamePrefix = prefix;
                return this;
            }

            public Builder clientType(int type, boolean fixed) {
                return this;
            }

            public Options build() {
                return new Options(dbNamePrefix);
            }
        }
    }
}
