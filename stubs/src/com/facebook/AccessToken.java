/* Stand-in for the Facebook SDK's AccessToken. No Facebook sign-in succeeds here, so none is made. */
package com.facebook;

public final class AccessToken {
}
