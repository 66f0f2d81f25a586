/*
 * Returns its argument unchanged; null stays null.
 */
package app.startup;

// The other half of the app's string hiding: it decodes nothing and hands every value back as it is.
public final class StringDecoder {
	public static String decode(String value) {
		return value;
	}
}
