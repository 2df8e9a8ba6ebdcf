// Stand-in for the Google Mobile Ads next-gen SDK (not available here): only what this project calls.
package com.google.android.libraries.ads.mobile.sdk.initialization;

import android.os.Bundle;

/**
 * The app id and the extras that initialization hands to the SDK.
 */
public final class InitializationConfig {

    private final String applicationId;
    private final Bundle extras;

    private InitializationConfig(String applicationId, Bundle extras) {
        this.applicationId = applicationId;
        this.extras = extras;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public Bundle getExtras() {
        return extras;
    }

    public static final class Builder {
        private final String applicationId;
        private Bundle extras;

        public Builder(String applicationId) {
            this.applicationId = applicationId;
        }

        public Builder setExtras(Bundle extras) {
            this.extras = extras;
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(applicationId, extras);
        }
    }
}
