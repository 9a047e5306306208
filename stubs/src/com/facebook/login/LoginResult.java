/* Stand-in for the Facebook SDK's LoginResult. No Facebook sign-in succeeds here, so none is made. */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    public AccessToken getAccessToken() {
        return null;
    }
}
