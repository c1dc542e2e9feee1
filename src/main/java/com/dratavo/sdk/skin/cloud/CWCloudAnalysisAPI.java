/*
 * Uploads one capture file to the cloud analysis server as a multipart POST and reports the
 * outcome to a listener on the main thread. A process-wide singleton holds the application
 * context, app id, server choice and masking flag. initialize() sets the context that request()
 * passes to JUtility.getUserToken, so it belongs before the first request. Each public
 * skinCloudAnalysis method only picks an algorithm id and delegates to request(). request() checks
 * the file, builds the form and enqueues the call on a shared OkHttp client, whose callback posts
 * the result back through a main-looper Handler.
 */
package com.dratavo.sdk.skin.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dratavo.sdk.skin.cloud.CWAnalysisCloudAPIJSONSet.CNDPAlgorithmID;
import com.dratavo.sdk.skin.cloud.CWAnalysisCloudAPIJSONSet.RequestParameters;
import com.dratavo.sdk.util.JUtility;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The handset SDK's client of the CNDP cloud analysis: uploads one capture file (.cpg) with the
 * analysis to run on it and hands the server's JSON answer to a CWCloudAnalysisListener, on the
 * main thread. The counselor's login token goes along as access_token.
 */
public class CWCloudAnalysisAPI {
    /**
     * Appended directly to the chosen server's url, which already carries the port, to form the
     * full analysis address.
     */
    public static final String ANALYSIS_PATH = "/analysis/skinCloudAnalysis";

    /** The analysis servers; the European one takes the algorithms by name. */
    public enum ServerType {
        PRODUCTION_EUR("http://v2-analysis.vendor.example:3440");

        public final String url;

        ServerType(String url) {
            this.url = url;
        }
    }

    /**
     * Created lazily by getInstance() and never reset, so every caller shares the context, app id,
     * server and masking set on it.
     */
    private static CWCloudAnalysisAPI instance;

    private Context context;
    private int appID;
    /**
     * The only server type, used unless setServer() is called.
     */
    private ServerType server = ServerType.PRODUCTION_EUR;
    private boolean masking;
    /**
     * Uploads get 60 s for each read and each write, while connecting gets 30 s.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    public static synchronized CWCloudAnalysisAPI getInstance() {
        if (instance == null) {
            instance = new CWCloudAnalysisAPI();
        }
        return instance;
    }

    public void initialize(Context context, int appID) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to an activity.
        this.context = context.getApplicationContext();
        this.appID = appID;
    }

    public void setServer(ServerType server) {
        this.server = server;
    }

    /** Whether the server masks the analysed image to the skin before it analyses it. */
    public void setMasking(boolean masking) {
        // Sent with every later request as the text "true" or "false", and false until set.
        this.masking = masking;
    }

    /**
     * These wrappers differ only in the algorithm id they pass; param and listener go through
     * unchanged.
     */
    public void skinCloudAnalysisSebum(RequestCloudAnalysisParam param, CWCloudAnalysisListener listener) {
        request(CNDPAlgorithmID.ALGORITHM_ID_SKIN_SEBUM_EU, param, listener);
    }

    public void skinCloudAnalysisWrinkles(RequestCloudAnalysisParam param, CWCloudAnalysisListener listener) {
        request(CNDPAlgorithmID.ALGORITHM_ID_SKIN_WRINKLES_EU, param, listener);
    }

    public void skinCloudAnalysisPores(RequestCloudAnalysisParam param, CWCloudAnalysisListener listener) {
        request(CNDPAlgorithmID.ALGORITHM_ID_SKIN_PORES_EU, param, listener);
    }

    public void skinCloudAnalysisSpots(RequestCloudAnalysisParam param, CWCloudAnalysisListener listener) {
        request(CNDPAlgorithmID.ALGORITHM_ID_SKIN_SPOTS_EU, param, listener);
    }

    public void skinCloudAnalysisImpurity(RequestCloudAnalysisParam param, CWCloudAnalysisListener listener) {
        request(CNDPAlgorithmID.ALGORITHM_ID_SKIN_IMPURITY_EU, param, listener);
    }

    public void skinCloudAnalysisSensitivityREDNESS(RequestCloudAnalysisParam param, CWCloudAnalysisListener listener) {
        request(CNDPAlgorithmID.ALGORITHM_ID_SKIN_SENSITIVITY_REDNESS_EU, param, listener);
    }

    private void request(String algorithm, RequestCloudAnalysisParam param, final CWCloudAnalysisListener listener) {
        // Every listener call goes through this Handler, so even answers from OkHttp's callback
        // thread reach the listener on the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        // Posted rather than called, and queued on the same Handler before any error or result
        // post, so onCloudAnalysisPreRequest always reaches the listener first.
        main.post(listener::onCloudAnalysisPreRequest);
        File cpg = new File(param.inputCPGPath);
        // A missing path or a directory fails here with -1 before any network work. A null
        // inputCPGPath instead makes new File throw NullPointerException on the caller's thread.
        if (!cpg.isFile()) {
            main.post(() -> listener.onCloudAnalysisResponseError(-1));
            return;
        }
        // A null token is still sent, as an empty access_token field.
        String token = JUtility.getUserToken(context);
        // Numeric fields are sent as decimal text, so unset ones go as 0 or 0.0. For example,
        // latitude 37.5 becomes "37.5" and a never-set humidity becomes "0.0".
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(RequestParameters.JSON_IMAGE, cpg.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), cpg))
                .addFormDataPart(RequestParameters.JSON_ALGORITHM_ID, algorithm)
                .addFormDataPart(RequestParameters.JSON_ACCESS_TOKEN, token == null ? "" : token)
                .addFormDataPart(RequestParameters.JSON_BATCH_ID, String.valueOf(param.batch_id))
                .addFormDataPart(RequestParameters.JSON_CUSTOMER_ID, String.valueOf(param.customer_id))
                .addFormDataPart(RequestParameters.JSON_LATITUDE, String.valueOf(param.latitude))
                .addFormDataPart(RequestParameters.JSON_LONGITUDE, String.valueOf(param.longitude))
                .addFormDataPart(RequestParameters.JSON_TEMPERATURE, String.valueOf(param.temperature))
                .addFormDataPart(RequestParameters.JSON_HUMIDITY, String.valueOf(param.humidity))
                .addFormDataPart(RequestParameters.JSON_UV_INDEX, String.valueOf(param.uv_index))
                .addFormDataPart(RequestParameters.JSON_SKIN_COLOR_GROUP, String.valueOf(param.skin_color_group))
                .addFormDataPart("app_id", String.valueOf(appID))
                .addFormDataPart("masking", String.valueOf(masking))
                .build();
        Request request = new Request.Builder().url(server.url + ANALYSIS_PATH).post(body).build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A transport failure such as a timeout or unreachable host reports -1, the same
                // code as an unreadable capture file.
                main.post(() -> listener.onCloudAnalysisResponseError(-1));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Status and body are both read on OkHttp's thread, and only the resulting values
                // are posted to the main thread.
                final int code = response.code();
                final String text = response.body().string();
                main.post(() -> {
                    // Only exactly 200 counts as success. Any other status, including other 2xx
                    // codes, is passed to onCloudAnalysisResponseError as is, so it never collides
                    // with the -1 used for local and transport failures.
                    if (code == 200) {
                        listener.onCloudAnalysisResponseValue(text);
                    } else {
                        listener.onCloudAnalysisResponseError(code);
                    }
                });
            }
        });
    }
}
