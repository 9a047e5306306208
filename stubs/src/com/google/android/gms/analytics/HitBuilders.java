/*
 * Stand-in for Google Play services' HitBuilders: builds the parameter map of an analytics hit
 * ("&t" hit type, "&ec" category, "&ea" action, and any set(key, value)). HitBuilder is public
 * here because the app declares variables of that type.
 */
package com.google.android.gms.analytics;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    public static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> params = new HashMap<>();

        protected HitBuilder() {
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public final T set(@NonNull String paramName, String paramValue) {
            params.put(paramName, paramValue);
            return (T) this;
        }

        @NonNull
        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            set("&t", "event");
        }

        @NonNull
        public EventBuilder setCategory(@NonNull String category) {
            return set("&ec", category);
        }

        @NonNull
        public EventBuilder setAction(@NonNull String action) {
            return set("&ea", action);
        }
    }
}
