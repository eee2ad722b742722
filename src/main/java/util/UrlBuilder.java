/*
 * Joins the id directly onto the base, with no separator.
 */
package util;

public final class UrlBuilder {

	/**
	 * Appends the id to the base address, e.g. a store page address and a package name.
	 */
	public static String build(String base, String id) {
		return base + id;
	}
}
