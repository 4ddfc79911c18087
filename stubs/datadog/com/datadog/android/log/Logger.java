// Stand-in for Datadog's Android SDK (not served by any registry here): only the members the app
// calls. Messages go to logcat when that is enabled; with no Datadog service to reach, nothing is
// uploaded.
package com.datadog.android.log;

import android.util.Log;

public final class Logger {

    private static final String TAG = "Datadog";

    private final boolean logcatLogsEnabled;

    private Logger(Builder builder) {
        this.logcatLogsEnabled = builder.logcatLogsEnabled;
    }

    public void log(int priority, String message, Throwable throwable) {
        if (logcatLogsEnabled) {
            Log.println(priority, TAG, throwable == null ? message
                    : message + "\n" + Log.getStackTraceString(throwable));
        }
    }

    public static final class Builder {
        private boolean logcatLogsEnabled;

        public Builder setNetworkInfoEnabled(boolean enabled) {
            return this;
        }

        public Builder setLogcatLogsEnabled(boolean enabled) {
            logcatLogsEnabled = enabled;
            return this;
        }

        public Builder setDatadogLogsEnabled(boolean enabled) {
            return this;
        }

        public Builder setBundleWithTraceEnabled(boolean enabled) {
            return this;
        }

        public Logger build() {
            return new Logger(this);
        }
    }
}
