// Stand-in for the ad service's request: the ad service is not rebuilt, so it carries nothing.
package com.google.android.gms.ads;

public class AdRequest {

	public AdRequest(Builder builder) {
	}

	/**
	 * Empty here, unlike the library's builder, which has build() and setters such as addKeyword.
	 */
	public static class Builder {
	}
}
