package com.facebook;

/** Stand-in for the Facebook SDK's AccessToken. No Facebook sign-in succeeds here, so none is made. */
public final class AccessToken {
}
