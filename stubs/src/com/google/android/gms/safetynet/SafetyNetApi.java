package com.google.android.gms.safetynet;

/** Stand-in for Google Play services' SafetyNetApi: holds the reCAPTCHA answer type. */
public interface SafetyNetApi {

    class RecaptchaTokenResponse {
        private final String tokenResult;

        RecaptchaTokenResponse(String tokenResult) {
            this.tokenResult = tokenResult;
        }

        public String getTokenResult() {
            return tokenResult;
        }
    }
}
