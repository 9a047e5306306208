package com.facebook;

/** Stand-in for the Facebook SDK's FacebookException. The stand-in sign-in never fails this way. */
public class FacebookException extends RuntimeException {
}
