/*
 * Wraps a parsed JSONObject and turns org.json's checked JSONException into the unchecked
 * ResponseBodyException, so callers can chain getters without try blocks. The constructor fails
 * the same way on text that is not a JSON object.
 */
package com.dratavo.sdk.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object answer of a server. Malformed JSON or a missing key throws the unchecked
 * ResponseBodyException, which the API classes turn into onFailure.
 */
public class ResponseBody {
	public final JSONObject json;

	public static class ResponseBodyException extends RuntimeException {
		public ResponseBodyException(Throwable cause) {
			// Copies the cause's message, so getMessage() on the wrapper gives the parser's text,
			// which the API classes pass to onFailure.
			super(cause.getMessage(), cause);
		}
	}

	public ResponseBody(String body) {
		try {
			json = new JSONObject(body);
		} catch (JSONException e) {
			throw new ResponseBodyException(e);
		}
	}

	/**
	 * Never throws, so optional keys such as "status" can be checked before getInt would fail on
	 * them.
	 */
	public boolean has(String key) {
		return json.has(key);
	}

	public int getInt(String key) {
		try {
			return json.getInt(key);
		} catch (JSONException e) {
			throw new ResponseBodyException(e);
		}
	}

	public String getString(String key) {
		try {
			return json.getString(key);
		} catch (JSONException e) {
			throw new ResponseBodyException(e);
		}
	}

	public JSONObject getJSONObject(String key) {
		try {
			return json.getJSONObject(key);
		} catch (JSONException e) {
			throw new ResponseBodyException(e);
		}
	}

	public JSONArray getJSONArray(String key) {
		try {
			return json.getJSONArray(key);
		} catch (JSONException e) {
			throw new ResponseBodyException(e);
		}
	}

	public JSONObject getJson() {
		return json;
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
