/*
 * Stand-in for Google Play services' com.google.android.gms.common.api.Api: a typed key naming an
 * API that a GoogleApiClient is built with, O being the type of its options.
 */
package com.google.android.gms.common.api;

public final class Api<O> {
}
