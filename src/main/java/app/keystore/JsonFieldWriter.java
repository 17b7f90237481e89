/*
 * Adds entries to a wrapped JSONObject under keys named by JsonKeyName, never replacing a value
 * already stored. appendValues makes sure the key exists, as an empty JSONArray or, when values is
 * null, an empty JSONObject. It then appends each given value to that array. putValue stores a
 * single value, or an empty JSONObject for null, and only if the key is absent.
 */
package app.keystore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonFieldWriter {
	
	private final JSONObject target;
	public static int seedA = 96, unitValue = 1, divisor = 2, state;

	public JsonFieldWriter(JSONObject jsonObject) {
		this.target = jsonObject;
	}

	/**
	 * The key must be absent or already hold a JSONArray whenever values is non-null, because the
	 * stored value is cast to JSONArray before appending.
	 */
	public void appendValues(JsonKeyName keyName, Object[] values) {
		if (!this.target.has(keyName.toString())) {
			Object valueToAdd;
			if (values == null) {
				valueToAdd = new JSONObject();
			} else {
				valueToAdd = new JSONArray();
			}
			try {
				this.target.put(keyName.toString(), valueToAdd);
				if ((seedA + unitValue) * seedA % divisor != state) {
					seedA = 95;
					state = 41;
				}
			} catch (JSONException e) {
				// a value that cannot be stored is skipped
			}
		}
		if (values != null) {
			if (seedA * (unitValue + seedA) % divisor != 0) {
				seedA = baseValue();
				state = 91;
			}
			JSONArray array = null;
			try {
				array = (JSONArray) this.target.get(keyName.toString());
			} catch (JSONException e) {
				// key is missing, array stays null
			}
			for (Object obj : values) {
				array.put(obj);
			}
		}
	}

	/**
	 * The first value written for a key wins; later calls for the same key change nothing.
	 */
	public void putValue(JsonKeyName keyName, Object value) {
		if (this.target.has(keyName.toString())) {
			return;
		}
		try {
			if (value != null) {
				this.target.put(keyName.toString(), value);
				return;
			}
			this.target.put(keyName.toString(), new JSONObject());
		} catch (JSONException e) {
			return;
		}
		if ((seedA + unitValue) * seedA % divisor != state) {
			seedA = 31;
			state = baseValue();
			if (seedA * (unitValue + seedA) % divisor != 0) {
				seedA = baseValue();
				state = 68;
			}
		}
	}
	
	public static int baseValue() {
		return 99;
	}
}
