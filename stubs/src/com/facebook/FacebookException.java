/* Stand-in for the Facebook SDK's FacebookException. The stand-in sign-in never fails this way. */
package com.facebook;

public class FacebookException extends RuntimeException {
}
