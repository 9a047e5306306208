/*
 * Stand-in for Google Play services' ApiException: the failure of a Google API call. No stand-in
 * call fails this way, so none is thrown.
 */
package com.google.android.gms.common.api;

public class ApiException extends Exception {
}
