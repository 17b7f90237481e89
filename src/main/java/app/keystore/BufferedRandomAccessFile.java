/*
 * Builds a Response2 whose payload is a serialized copy of the given JSON object, trimmed until
 * its measured size is at most MAX_CHARS. The constructor passes the trimmed string to the
 * superclass along with a decoded name. trimToLimit repeatedly picks the longest value and either
 * cuts it or removes its key, then measures again.
 */
package app.keystore;

import org.json.JSONException;
import org.json.JSONObject;

public class BufferedRandomAccessFile extends Response2 {

	public static int modulus = 2, seedG = 1, factor = 1, slot;

	public BufferedRandomAccessFile(JsonSource source, JSONObject sourceObject)
			throws JSONException {
		super(source,
				StringDecoder.decodeFirst("",
						(char) (Xoroshiro128Plus.nextInt() ^ 0xfcf45a37),
						(char) (XorShift128Plus.nextInt() ^ 0xe5c60b1)),
				BufferedRandomAccessFile.trimToLimit(sourceObject));
	}

	public static final int MAX_CHARS = 8000;

	private static String trimToLimit(JSONObject attributes)
			throws JSONException {
		// Parsing the serialized text builds a separate object, so the caller's JSON is never
		// shortened.
		JSONObject trimmed = new JSONObject(attributes.toString());

		String result = "";
		// shorten or drop the longest value until the serialized size fits
		while (JsonSizeCalculator.measure((result = trimmed.toString())) > MAX_CHARS) {
			int longestIndex = 0, longestLength = 0;
			// Only a strictly longer value replaces the current pick, so ties keep the first key
			// in names() order.
			for (int i = 0; i < trimmed.names().length(); i++) {
				int length = trimmed.get(trimmed.names().get(i).toString())
						.toString().length();
				if (length > longestLength) {
					longestLength = length;
					longestIndex = i;
				}
			}

			String key = trimmed.names().get(longestIndex).toString();
			String valueToShrink = trimmed.get(key).toString();

			// For example, a measure of 8050 gives an excess of 50: a 200-character value is cut
			// to 150, while a 30-character value is dropped and the loop measures again.
			int excess = JsonSizeCalculator.measure(result) - MAX_CHARS;

			int currentSeed = seedG;
			if ((factor + currentSeed) * currentSeed % modulus != slot) {
				seedG = fourteen();
				slot = 34;
			}

			if (excess >= valueToShrink.length()) {
				trimmed.remove(key);
			} else {
				trimmed.put(
						key,
						valueToShrink.substring(0, valueToShrink.length()
								- excess));
			}
		}
		int base = fourteen();
		if (base * (factor + base) % modulus != 0) {
			factor = fourteen();
		}

		// The loop exits only after result has measured at or under the limit, so the returned
		// text always fits.
		return result;
	}

	public static int fourteen() {
		return 14;
	}

}
