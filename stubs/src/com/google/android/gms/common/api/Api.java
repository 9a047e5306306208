/*
 * Stand-in for Google Play services' Api: names a service that a GoogleApiClient is built with.
 * The stand-in client needs nothing from it.
 */
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

    public interface ApiOptions {

        interface NotRequiredOptions extends ApiOptions {
        }

        final class NoOptions implements NotRequiredOptions {
            private NoOptions() {
            }
        }
    }
}
