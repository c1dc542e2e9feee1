/*
 * Fetches an access token by posting the app's package name, password and app id as JSON to the
 * CRM token url. It saves the token in preferences, and getToken() reads it back from there. A
 * singleton keeps the context that initialize() sets, which both calls pass on. The callback is
 * invoked directly on OkHttp's thread, not posted to the main thread.
 */
package com.dratavo.sdk.util;

import android.content.Context;

import com.dratavo.sdk.common.PreferenceHandler;
import com.dratavo.sdk.crm.network.DratavoCRMAPI;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the access token that the CRM server's non-European paths expect in the "access_token"
 * header, and keeps it for later requests.
 */
public class DratavoAuthAPI {
	public static final String PREF_KEY_ACCESS_TOKEN = "PREF_KEY_ACCESS_TOKEN";
	public static DratavoAuthAPI instance;

	public Context context;
	public final OkHttpClient httpClient = new OkHttpClient.Builder()
			.connectTimeout(30, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.build();

	public static synchronized DratavoAuthAPI getInstance() {
		if (instance == null) {
			instance = new DratavoAuthAPI();
		}
		return instance;
	}

	public synchronized void initialize(Context context) {
		// Stores the context exactly as given, not its application context.
		this.context = context;
	}

	/**
	 * The last access token received, or "" before the first one.
	 */
	public String getToken() {
		// Reads what requestAuth last saved; a null from preferences becomes "", so this never
		// returns null.
		String token = PreferenceHandler.getStrPreferences(context, PREF_KEY_ACCESS_TOKEN);
		return token == null ? "" : token;
	}

	/**
	 * Asks the token server for a new access token; onSuccess gets the token.
	 */
	public void requestAuth(final ResponseCallback callback) {
		// Fails fast with NullPointerException before any JSON or network work.
		Objects.requireNonNull(callback, "callback is marked non-null but is null");

		JSONObject json = new JSONObject();
		try {
			json.put("id", JUtility.getAppPackageName(context));
			json.put("password", JUtility.getPassword(context));
			json.put("app_id", JUtility.getAppID(context));
		} catch (JSONException e) {
			// A failed put reports through onFailure and returns without sending anything.
			callback.onFailure(e.getMessage());
			return;
		}
		Request request = new Request.Builder()
				.url(DratavoCRMAPI.ServerProtocol.getTokenUrl())
				.post(RequestBody.create(MediaType.parse("application/json"), json.toString()))
				.build();

		// Called synchronously on the caller's thread before enqueue, so it precedes every other
		// callback.
		callback.onDidStart();
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				callback.onFailure(e.getMessage());
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					ResponseBody body = new ResponseBody(response.body().string());
					// A "status" field in the JSON overrides the HTTP code. For example, HTTP 200
					// with {"status":401} goes to onError(401), while a body without "status" uses
					// the HTTP code.
					int status = body.has("status") ? body.getInt("status") : response.code();
					if (status == 200) {
						// The token is saved before onSuccess, so getToken() called inside
						// onSuccess already returns it. A missing body or access_token ends in
						// onFailure.
						String token = body.getJSONObject("body").getString("access_token");
						PreferenceHandler.setStrPreferences(context, PREF_KEY_ACCESS_TOKEN, token);
						callback.onSuccess(token);
					} else {
						callback.onError(status);
					}
				} catch (ResponseBody.ResponseBodyException | JSONException e) {
					// A body that is not a JSON object ends here as onFailure, not onError,
					// whatever the HTTP status was.
					callback.onFailure(e.getMessage());
				}
			}
		});
	}
}
