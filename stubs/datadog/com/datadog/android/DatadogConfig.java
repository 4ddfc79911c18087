// Stand-in for Datadog's Android SDK (not served by any registry here): only the members the app
// calls. Holds the client token, environment name and endpoint region given to Datadog.initialize.
package com.datadog.android;

public final class DatadogConfig {

    final String clientToken;
    final String envName;
    final boolean euEndpoints;

    private DatadogConfig(Builder builder) {
        this.clientToken = builder.clientToken;
        this.envName = builder.envName;
        this.euEndpoints = builder.euEndpoints;
    }

    public static final class Builder {
        private final String clientToken;
        private final String envName;
        private boolean euEndpoints;

        public Builder(String clientToken, String envName) {
            this.clientToken = clientToken;
            this.envName = envName;
        }

        public Builder useEUEndpoints() {
            euEndpoints = true;
            return this;
        }

        public DatadogConfig build() {
            return new DatadogConfig(this);
        }
    }
}
