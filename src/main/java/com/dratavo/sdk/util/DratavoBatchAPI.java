package com.dratavo.sdk.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dratavo.sdk.crm.network.DratavoCRMAPI;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

/**
 * Asks the analysis server for a new batch id, under which the analyses of one session of a
 * customer are stored. The counselor's login token goes along in X-DRATAVO-CONSULTANT-TOKEN.
 * The callback is answered on the main thread: onSuccess with the batch id (an Integer), onError
 * with the server's status, onFailure with the message of a transport or parse failure.
 */
public class DratavoBatchAPI {
	public static final String TOKEN_HEADER = "X-DRATAVO-CONSULTANT-TOKEN";
	/** The analysis servers of the European service. */
	public static final String BATCH_URL_EUROPE = "http://v2-analysis.vendor.example";

	/**
	 * initialize() sets context and serverType. Before it runs, onRequestBatchID hands a null
	 * context to JUtility.getUserToken.
	 */
	public static DratavoBatchAPI instance;

	public Context context;
	public int accountID;
	public ServerType serverType = ServerType.EUROPE;
	public final OkHttpClient httpClient = new OkHttpClient.Builder()
			.connectTimeout(30, TimeUnit.SECONDS)
			.readTimeout(30, TimeUnit.SECONDS)
			.build();

	public static synchronized DratavoBatchAPI getInstance() {
		if (instance == null) {
			instance = new DratavoBatchAPI();
		}
		return instance;
	}

	public synchronized void initialize(Context context, int accountID, ServerType serverType) {
		this.context = context;
		this.accountID = accountID;
		this.serverType = serverType;
	}

	/** The batch-id address on the given port of the server type's analysis host. */
	public String getBatchUrl(int port) {
		// Every server type except EUROPE uses the CRM production host. For example, EUROPE with
		// port 3440 gives BATCH_URL_EUROPE + ":3440" + BATCH_TAIL.
		String host = serverType == ServerType.EUROPE ? BATCH_URL_EUROPE : DratavoCRMAPI.ServerProtocol.CRM_API_URL_PRO;
		return host + ":" + port + DratavoCRMAPI.ServerProtocol.BATCH_TAIL;
	}

	/** Requests a new batch id for the customer (its CRM id) from the analysis server on the port. */
	public void onRequestBatchID(final ResponseCallback callback, int customerId, int port) {
		String token = JUtility.getUserToken(context);
		// A GET, the default of Request.Builder, with the customer id as the only query parameter.
		Request request = new Request.Builder()
				.url(getBatchUrl(port) + "?customer_id=" + customerId)
				.addHeader(TOKEN_HEADER, token == null ? "" : token)
				.build();

		// onDidStart runs on the caller's thread; every later callback is posted to the main
		// thread.
		callback.onDidStart();
		final Handler main = new Handler(Looper.getMainLooper());
		httpClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, final IOException e) {
				main.post(() -> callback.onFailure(e.getMessage()));
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// Read on the OkHttp thread before parsing; string() also closes the response.
				String text = response.body().string();
				final int code = response.code();
				try {
					ResponseBody body = new ResponseBody(text);
					// Success needs both the HTTP code and the body status to be 200. HTTP 200
					// with status 403 gives onError(403), and HTTP 500 with status 200 gives
					// onError(200).
					final int status = body.has("status") ? body.getInt("status") : code;
					if (code == 200 && status == 200) {
						final int batchId = body.getJSONObject("body").getInt("batch_id");
						main.post(() -> callback.onSuccess(batchId));
					} else {
						main.post(() -> callback.onError(status));
					}
				} catch (ResponseBody.ResponseBodyException | JSONException e) {
					main.post(() -> callback.onFailure(e.getMessage()));
				}
			}
		});
	}
}
