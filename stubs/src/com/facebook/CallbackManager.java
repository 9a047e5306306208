/*
 * Stand-in for the Facebook SDK's CallbackManager: hands activity results to Facebook sign-in. The
 * stand-in sign-in starts no activity (see LoginManager), so no result is Facebook's: each one is
 * refused (false).
 */
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
