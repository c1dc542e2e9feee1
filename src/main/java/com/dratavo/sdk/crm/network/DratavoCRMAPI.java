/*
 * Runs the SDK's CRM calls. Request methods turn counselor and customer data into OkHttp form
 * bodies and pass them to post methods. Each post method picks a route, HTTP method and token
 * header from the static serverType, sends the call asynchronously, and turns the reply into
 * ResponseCallback onSuccess, onError or onFailure. initialize must run first: it stores the
 * shared static context and serverType and sets up config, authAPI, loginAPI and cache, which the
 * other methods read. EUROPE and CHINA_TENCENT use the _v2 routes, called v2 below; every other
 * server type uses the legacy routes. Reply codes for an expired login or token go to
 * loginAndRetry or requestAuthAndRetry with the original route and body.
 */
package com.dratavo.sdk.crm.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dratavo.sdk.crm.ICRMConfiguration;
import com.dratavo.sdk.crm.network.model.CounselorAccount;
import com.dratavo.sdk.crm.network.model.CounselorInfo;
import com.dratavo.sdk.crm.network.model.CustomerInfo;
import com.dratavo.sdk.crm.network.model.UserAccount;
import com.dratavo.sdk.crm.network.model.UserList;
import com.dratavo.sdk.crm.network.request.RequestB2BCustomerInfo;
import com.dratavo.sdk.crm.network.request.RequestB2CCustomerInfo;
import com.dratavo.sdk.crm.network.request.RequestCounselorInfo;
import com.dratavo.sdk.login.network.DratavoLoginAPI;
import com.dratavo.sdk.util.DratavoAuthAPI;
import com.dratavo.util.CompanyInfo;
import com.dratavo.sdk.util.JUtility;
import com.dratavo.util.JobPosition;
import com.dratavo.sdk.util.LicenseID;
import com.dratavo.sdk.util.ResponseBody;
import com.dratavo.sdk.util.ResponseCallback;
import com.dratavo.sdk.util.ServerType;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * Used as one shared object through getInstance. Almost all of its state is public and mutable.
 * The static fields are shared by every instance, by the nested ServerProtocol class and by the
 * static retry helpers.
 */
public class DratavoCRMAPI {
    /**
     * Application context stored by initialize and null until then. It is static, so
     * ServerProtocol.getTokenUrl, loginAndRetry and the v2 branches that read the stored user
     * token all read this same value.
     */
    public static Context context;
    /**
     * Holds only the most recently created call. Every post method overwrites it, so an earlier
     * request that is still in flight can no longer be reached through this field.
     */
    public Call currentCall;

    /**
     * Carries a customer id from requestB2BUpdateCustomer, requestB2BGetCustomer and
     * requestB2BDeleteCustomer to the matching post method, which appends it to the v2 route. Each
     * of those request methods replaces the whole map with a new one that holds only customer_id.
     */
    public Map<String,String> customerParams = new HashMap<>();
    /**
     * Built again on every initialize call from the configured package name. postGetCounselor
     * passes it into CounselorInfo when it parses a counselor record.
     */
    public AppCache cache;
    /***
     * This class defines configurations to be used for every sdk's module.
     */
    public ICRMConfiguration config;
    /**
     * Created once by initialize. It supplies the access_token header value for the legacy routes
     * and receives the token refresh request from requestAuthAndRetry.
     */
    public DratavoAuthAPI authAPI;
    /**
     * Created once by initialize and used only by loginAndRetry, which logs in again before a
     * failed request is retried.
     */
    public DratavoLoginAPI loginAPI;
    /**
     * Decides routes, HTTP methods, token headers and reply parsing for every call. It is static
     * and is written by initialize through an instance reference, so all instances and
     * ServerProtocol see the same value.
     */
    public static ServerType serverType;

    public static final String POST = "POST";
    /**
     * GET and DELETE are passed to Request.Builder.method for the v2 calls that send no body.
     */
    public static final String GET = "GET";
    public static final String PUT = "PUT";
    public static final String DELETE = "DELETE";

    /**
     * Holds the hosts, ports and every route the post methods use. The route constants are static
     * final and call CRMAPIURL() once, so they match the serverType in force when this class is
     * first used.
     */
    public static class ServerProtocol {
        public static final String CRM_API_URL_CNINA_PROXY = "http://analysis.cn.vendor.example";
        public static final String CRM_API_URL_DEV = "http://test.vendor.example";
        public static final String CRM_API_URL_PRO = "http://analysis.vendor.example";

        public static final String CRM_API_URL_CHINA_TENCENT = "http://203.0.113.10";
        public static final String CRM_API_URL_PORT_CHINA_TENCENT = ":8080";

        public static final String CRM_API_URL_EUROPE = "https://v2-app.vendor.example";


        public static final String CRM_API_URL_PORT_CHINA_PROXY = ":3023";
        public static final String CRM_API_URL_PORT_DEV = ":3023";
        public static final String CRM_API_URL_PORT_PRO = ":3023";

        /**
         * Chooses one of two fixed token URLs from the server type that JUtility stored for
         * context, not from the serverType field. Any stored value other than CHINA_PROXY gets the
         * second URL. It needs context to be set, so initialize must have run.
         */
        public static String getTokenUrl() {
            if(JUtility.getCRMServerType(context)==ServerType.CHINA_PROXY.getValue()) {
                return "http://analysis.cn.vendor.example:3333/auth/getToken";
            } else {
                return "http://analysis.vendor.example:3333/auth/getToken";
            }
        }

        /**
         * Maps serverType's number to a base URL by joining a host constant and a port constant.
         * For example, value 4 gives the CHINA_TENCENT host followed by its port constant, and
         * value 3 gives the Europe host with no port. Any value not listed, such as 1, falls to
         * the default host and port. serverType must be non-null here or the switch cannot read
         * its value.
         */
        public static String CRMAPIURL() {
            switch (serverType.getValue()) {
                case 0: //DEV
                    return CRM_API_URL_DEV+CRM_API_URL_PORT_DEV;
                case 2:  //CHINA PROXY
                    return CRM_API_URL_CNINA_PROXY+CRM_API_URL_PORT_CHINA_PROXY;
                case 3:  //EUROPE
                    // This is the one branch with no explicit port, so the default port of its
                    // https scheme is used.
                    return CRM_API_URL_EUROPE;
                case 4:  //CHINA TENCENT
                    return CRM_API_URL_CHINA_TENCENT+CRM_API_URL_PORT_CHINA_TENCENT;
                default:
                    return CRM_API_URL_PRO+CRM_API_URL_PORT_PRO;
            }
        }

        public static final String BATCH_PORT = ":3021";
        public static final String BATCH_TAIL = "/analysis/requestBatchID";

        public static final String TOKEN_PORT = ":3333";
        public static final String TOKEN_TAIL = "/auth/getToken";

        /**
         * These initialisers run when ServerProtocol is first initialised, calling CRMAPIURL()
         * once per constant. initialize must therefore set serverType before any code first reads
         * a route. Changing serverType later leaves these strings as they were.
         */
        public static final String BM_ADD_INFO_PATH_v2 = CRMAPIURL()+ "/api/consultants";
        public static final String BM_ADD_INFO_PATH = CRMAPIURL()+ "/counselor/registerCounselorInfo";
        public static final String BM_UPDATE_INFO_PATH_v2 = CRMAPIURL() + "/api/consultants/update";
        public static final String BM_UPDATE_INFO_PATH = CRMAPIURL() + "/counselor/updateCounselorInfo";
        public static final String BM_GET_INFO_PATH_v2 = CRMAPIURL() + "/api/consultants/me";
        public static final String BM_GET_INFO_PATH = CRMAPIURL() + "/counselor/getCounselorInfo";
        public static final String BM_DELETE_INFO_PATH = CRMAPIURL() + "/counselor/deleteCounselorInfo";
        /**
         * The v2 customer list route and the v2 customer add route are the same path. postUserList
         * reaches it with GET and postB2BRegisterCustomer with POST.
         */
        public static final String BM_GET_INFO_LIST_PATH_v2 = CRMAPIURL() + "/api/crm/customers";
        public static final String BM_GET_INFO_LIST_PATH = CRMAPIURL() + "/counselor/getCustomerListInfo";

        public static final String BM_USER_ADD_INFO_PATH_v2 = CRMAPIURL() + "/api/crm/customers";
        public static final String BM_USER_ADD_INFO_PATH = CRMAPIURL() + "/customer/registerCustomerInfoforCounselor";
        /**
         * These three v2 routes for a single customer end with a slash so the post methods can
         * append the id from customerParams. For example, customer 57 gives the route followed by
         * 57.
         */
        public static final String BM_USER_UPDATE_INFO_PATH_v2 = CRMAPIURL() + "/api/crm/customers/";
        public static final String BM_USER_UPDATE_INFO_PATH = CRMAPIURL() + "/customer/updateCustomerInfoforCounselor";
        public static final String BM_USER_GET_INFO_PATH_v2 = CRMAPIURL() + "/api/crm/customers/";
        public static final String BM_USER_GET_INFO_PATH = CRMAPIURL() + "/customer/getCustomerInfoforCounselor";
        public static final String BM_USER_DELETE_INFO_PATH_v2 = CRMAPIURL() + "/api/crm/customers/";
        public static final String BM_USER_DELETE_INFO_PATH = CRMAPIURL() + "/customer/deleteCustomerInfoforCounselor";

        /**
         * Only the B2C update and get routes have v2 forms. postB2CRegisterCustomer and
         * postB2CDeleteCustomer always use the legacy paths.
         */
        public static final String USER_ADD_INFO_PATH = CRMAPIURL()  + "/customer/registerCustomerInfo";
        public static final String USER_UPDATE_INFO_PATH_v2 = CRMAPIURL()  + "/api/customers/update";
        public static final String USER_UPDATE_INFO_PATH = CRMAPIURL() + "/customer/updateCustomerInfo";
        public static final String USER_GET_INFO_PATH_v2 = CRMAPIURL()  + "/api/customers/me";
        public static final String USER_GET_INFO_PATH = CRMAPIURL() + "/customer/getCustomerInfo";

        public static final String USER_DELETE_INFO_PATH = CRMAPIURL() + "/customer/deleteCustomerInfo";
    }

    /**
     * Public and static, so callers can skip getInstance and read or replace the shared object
     * directly.
     */
    public static DratavoCRMAPI instance;

    /**
     * Creates the shared object on first use. It is synchronized on the class, so two threads
     * calling at the same moment cannot each build one. It does not call initialize.
     */
    public static synchronized DratavoCRMAPI getInstance() {
        if (instance == null) {
            instance = new DratavoCRMAPI();
        }
        return instance;
    }

    /**
     * Must run before any request. It sets the static context and serverType, saves the server
     * type through JUtility, then sets up config, authAPI, cache and loginAPI in that order.
     * config, authAPI and loginAPI are created only while still null, so later calls keep the
     * first objects.
     */
    public synchronized void initialize(Context context, final int appID, ServerType serverType) {
        DratavoCRMAPI.context = context;
        // Assigns the static field through this, so the new value is also what ServerProtocol and
        // every other instance read.
        this.serverType = serverType;

        // Saves the choice so code that holds only a Context, such as ServerProtocol.getTokenUrl,
        // can read it back.
        JUtility.setCRMServer(context, serverType);

        // Each step inside a try prints and swallows its exception, so a failed configuration,
        // auth or login step does not stop the steps that follow it.
        try {
            // Initialize configuration object.
            if (config == null) {
                config = ICRMConfiguration.Factory.createConfiguration(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Initialize Auth API
            if (authAPI == null) {
                authAPI = DratavoAuthAPI.getInstance();
                authAPI.initialize(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This step is not inside a try and is not skipped when cache already exists. It needs
        // config to be non-null and replaces the cache on every initialize call.
        cache = new AppCache(context, config.getPackageName());

        try {
            // Initialize LoginAPI
            if (loginAPI == null) {
                loginAPI = DratavoLoginAPI.getInstance();
                // Login setup takes the app id and user type from config, not from the arguments,
                // and gets the same serverType.
                loginAPI.initialize(context, config.getAppID(), config.getUserType(), serverType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //okhttp3 일반통신연결
    public final OkHttpClient httpClient;
    // NONE: request and response bodies carry customers' names, phones, emails and addresses
    public final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(
            HttpLoggingInterceptor.Level.NONE);

    /**
     * Builds the single HTTP client that carries every request in this class. The interceptor is
     * set up first because the builder attaches that same object.
     */
    public DratavoCRMAPI() {
        // Keep access tokens out of the HTTP log.
        loggingInterceptor.redactHeader("access_token");
        loggingInterceptor.redactHeader("X-DRATAVO-CONSULTANT-TOKEN");
        loggingInterceptor.redactHeader("X-DRATAVO-TOKEN");

        // Each call gets 30 second connect, read and write limits. ConnectionPool with zero idle
        // connections keeps no finished connection for reuse, and only HTTP/1.1 is offered.
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(0, 5L, TimeUnit.MINUTES))
                .protocols(Arrays.asList(Protocol.HTTP_1_1))
                // Logging
                .addInterceptor(loggingInterceptor);

        // Built once per instance. The field is final, so timeouts and interceptors cannot change
        // after construction.
        httpClient = okHttpBuilder.build();
    }

    /**********************************************************************************************/
    /*                                  Counselor DB server protocol                              */
    /**********************************************************************************************/

    // Requests a new access token for the request sent to routeURL.
    public static void requestAuthAndRetry(DratavoCRMAPI crmapi, final ResponseCallback callback, final String routeURL, final RequestBody requestBody) {
        // Hands the original callback, route and body to an AuthRetryCallback and starts the auth
        // request. Nothing is sent on the original route from here. authAPI must already be set by
        // initialize.
        crmapi.authAPI.requestAuth(new AuthRetryCallback(crmapi, callback, routeURL, requestBody));
    }

    // Logs in again with the stored credentials for the request sent to routeURL.
    public static void loginAndRetry(DratavoCRMAPI crmapi, final ResponseCallback callback, final String routeURL, final RequestBody requestBody) {
        // Chooses SNS login or normal login from the flag JUtility stored for context. Both
        // branches read the stored email and password, and the SNS branch passes the stored
        // password as its second argument.
        if (JUtility.isLoginSNS(context)) {
            String id = JUtility.getLoginEmail(context);
            String loginInfo = JUtility.getLoginPassword(context);
            // The retry callback gets the caller's callback, the route and the body, so the retry
            // can address the request that failed.
            crmapi.loginAPI.requestLoginSNS(new SnsLoginRetryCallback(crmapi, callback, routeURL, requestBody), id, loginInfo);
        } else {
            String id = JUtility.getLoginEmail(context);
            String password = JUtility.getLoginPassword(context);
            crmapi.loginAPI.requestLogin(new LoginRetryCallback(crmapi, callback, routeURL, requestBody), id, password);
        }
    }


    /**********************************************************************************************/
    /*                                      Customer 관련 api                                     */
    /**********************************************************************************************/
    // Post B2C customer information.
    public final void postB2CRegisterCustomer(final ResponseCallback callback, final RequestBody requestBody) {
        // requestB2CRegisterCustomer calls this only on legacy servers. The method itself has no
        // v2 branch: it always uses this route, a POST and the access_token header.
        String url = ServerProtocol.USER_ADD_INFO_PATH;
        Request req = new Request.Builder().url(url)
                .post(requestBody)
                .addHeader("access_token", authAPI.getToken())
                .build();

        // currentCall is overwritten before enqueue. enqueue returns at once, and the callback
        // below runs later on an OkHttp worker thread, not on the caller's thread.
        currentCall = httpClient.newCall(req);
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                // Network and timeout errors become onFailure with the exception message. No retry
                // is attempted for them.
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {

                // The body is read into a string once, and string() also closes it. This happens
                // before the code is checked, so error replies are consumed too.
                String responseBody = response.body().string();
                final int code = response.code();

                try {
                    switch (code) {
                        case 200:
                            // ResponseBody here is the SDK's com.dratavo.sdk.util.ResponseBody
                            // parser, not OkHttp's class. Its constructor and getters throw
                            // ResponseBodyException, which is caught at the end of this method.
                            ResponseBody body = new ResponseBody(responseBody);
                            int status = 0;
                            // On v2 servers an HTTP 200 counts as success without reading any
                            // field. Legacy servers report their own status in the body, so an
                            // HTTP 200 with status 4010 still ends in loginAndRetry.
                            if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT){
                                status = 200;
                            }else{
                                status = body.getInt("status");
                            }
                            // Status table used by the post methods: 200 is success, 4010 logs in
                            // again, 40014, 41001 and 42001 refresh the token, and any other
                            // status goes to onError unchanged.
                            switch (status) {
                                case 200: {
                                    UserAccount userAccount = new UserAccount(body);
                                    // Success reports only the new customer's id, which
                                    // UserAccount reads from the reply.
                                    callback.onSuccess(userAccount.getCustomer_id());
                                    break;
                                }
                                case 4010:
                                    // DratavoCRMAPI.this is required here because a plain this
                                    // would be the anonymous Callback.
                                    loginAndRetry(DratavoCRMAPI.this, callback, url, requestBody);
                                    break;
                                case 40014:
                                case 41001:
                                case 42001:
                                    requestAuthAndRetry(DratavoCRMAPI.this, callback, url, requestBody);
                                    break;

                                default:
                                    callback.onError(status);
                            }
                            break;

                        case 400:
                            ResponseBody responseBody400 = new ResponseBody(responseBody);
                            // Starts from the HTTP code, so a 400 reply without result_code
                            // reports 400. For example, result_code 4010 leads to a login retry,
                            // and result_code 50 is passed to onError as 50.
                            int result_code = code;
                            if (responseBody400.has("result_code")) {
                                result_code = responseBody400.getInt("result_code");
                            }
                            // On a 400 only 4010 is retried. The token codes 40014, 41001 and
                            // 42001 are checked only for HTTP 200 replies.
                            switch (result_code) {
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, url, requestBody);
                                    break;
                                default:
                                    callback.onError(result_code);
                            }
                            break;
                        default:
                            // Any other HTTP code, such as 401 or 500, goes straight to onError.
                            // The body text has already been read but is not parsed.
                            callback.onError(code);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    // A reply the parser cannot read ends in onFailure, the same path that network
                    // errors take.
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    // Post B2B customer information.
    public final void postB2BRegisterCustomer(final ResponseCallback callback, final RequestBody requestBody) {
        // Legacy servers get the access_token header with the value from authAPI. v2 servers get
        // X-DRATAVO-CONSULTANT-TOKEN with the user token JUtility stored for context, and also the
        // v2 route.
        String url = ServerProtocol.BM_USER_ADD_INFO_PATH;
        String tokenKey = "access_token";
        String tokenVal = authAPI.getToken();
        if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            url = ServerProtocol.BM_USER_ADD_INFO_PATH_v2;
            tokenKey = "X-DRATAVO-CONSULTANT-TOKEN";
            tokenVal = JUtility.getUserToken(context);
        }

        Request req = new Request.Builder().url(url)
                .post(requestBody)
                .addHeader(tokenKey, tokenVal)
                .build();

        // Copied into a final local so the anonymous callback can pass the chosen route to the
        // retry helpers.
        final String finalUrl = url;
        currentCall = httpClient.newCall(req);

        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {

                // Logs the OkHttp Response summary (protocol, code, message and URL), not the
                // body.
                Log.d("RegisterCustomer", "onResponse:  "+ response);
                String responseBody = response.body().string();
                final int code = response.code();

                try {
                    switch (code) {
                        case 200:
                            ResponseBody body = new ResponseBody(responseBody);
                            int status = 0;
                            if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT){
                                status = 200;
                            }else{
                                status = body.getInt("status");
                            }
                            switch (status) {
                                case 200: {
                                    UserAccount userAccount = new UserAccount(body);
                                    callback.onSuccess(userAccount.getCustomer_id());
                                    break;
                                }
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                case 40014:
                                case 41001:
                                case 42001:
                                    requestAuthAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;

                                default:
                                    callback.onError(status);
                            }
                            break;
                        case 400:
                            ResponseBody responseBody400 = new ResponseBody(responseBody);
                            int result_code = code;
                            if (responseBody400.has("result_code")) {
                                result_code = responseBody400.getInt("result_code");
                            }
                            switch (result_code) {
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                default:
                                    callback.onError(result_code);
                            }
                            break;
                        // Only the B2B register and update methods handle 403. The callback gets
                        // text made from the code and the HTTP reason phrase, for example Code:
                        // 403 and, on the next line, the message. If building that text throws,
                        // the bare code is sent instead.
                        case 403:
                            try{
                                String methodMessage = "Code: "+code;
                                methodMessage = methodMessage + "\n"+" Message: "+response.message();
                                callback.onError(methodMessage);
                            }catch (Exception e){
                                callback.onError(code);
                            }
                            break;
                        default:
                            callback.onError(code);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }


    // Post B2C update customer information.
    public final void postB2CUpdateCustomer(final ResponseCallback callback, final RequestBody requestBody) {
        // On v2 the update is a PUT to the customers/update route with the stored user token in
        // X-DRATAVO-TOKEN. On legacy servers it is a POST with access_token. Each branch sets
        // currentCall itself.
        String url = ServerProtocol.USER_UPDATE_INFO_PATH;
        Request req;
        if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            url = ServerProtocol.USER_UPDATE_INFO_PATH_v2;
            req = new Request.Builder().url(url)
                    .put(requestBody)
                    .addHeader("X-DRATAVO-TOKEN", JUtility.getUserToken(context))
                    .build();
            currentCall = httpClient.newCall(req);
        } else {
            req = new Request.Builder().url(url)
                    .post(requestBody)
                    .addHeader("access_token", authAPI.getToken())
                    .build();
            currentCall = httpClient.newCall(req);
        }

        final String finalUrl = url;
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException{
                // Objects.requireNonNull makes a missing body throw NullPointerException at this
                // point. The other post methods call string() on the body directly.
                String responseBody = Objects.requireNonNull(response.body()).string();
                final int code = response.code();

                try {
                    switch (code) {
                        case 200:
                            ResponseBody body = new ResponseBody(responseBody);
                            int status = 0;
                            if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT){
                                status = 200;
                            }else{
                                status = body.getInt("status");
                            }
                            switch (status) {
                                case 200: {
                                    // An update reports the status number itself, which is 200
                                    // whenever this case is reached.
                                    callback.onSuccess(status);
                                    break;
                                }
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                case 40014:
                                case 41001:
                                case 42001:
                                    requestAuthAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;

                                default:
                                    callback.onError(status);
                            }
                            break;
                        case 400:
                            ResponseBody responseBody400 = new ResponseBody(responseBody);
                            int result_code = code;
                            if (responseBody400.has("result_code")) {
                                result_code = responseBody400.getInt("result_code");
                            }
                            switch (result_code) {
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                default:
                                    callback.onError(result_code);
                            }
                            break;
                        default:
                            callback.onError(code);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    // Post B2B update customer information.
    public final void postB2BUpdateCustomer(final ResponseCallback callback, final RequestBody requestBody) {
        String url = ServerProtocol.BM_USER_UPDATE_INFO_PATH;
        Request req;
        if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT){
            // Builds the v2 route from the id that requestB2BUpdateCustomer left in
            // customerParams. If the map has no customer_id, string joining appends the text null.
            url = ServerProtocol.BM_USER_UPDATE_INFO_PATH_v2 + customerParams.get("customer_id");
            req = new Request.Builder().url(url)
                    .put(requestBody)
                    .addHeader("X-DRATAVO-CONSULTANT-TOKEN", JUtility.getUserToken(context))
                    .build();
            // v2 sends the form as a PUT with the consultant token. The legacy branch below sends
            // it as a POST with access_token.
            currentCall = httpClient.newCall(req);
        } else {
            url = ServerProtocol.BM_USER_UPDATE_INFO_PATH;
            req = new Request.Builder().url(url)
                    .post(requestBody)
                    .addHeader("access_token", authAPI.getToken())
                    .build();
            currentCall = httpClient.newCall(req);
        }

        // The retry helpers receive the route that already includes the id, so a retry addresses
        // the same customer.
        final String finalUrl = url;
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException{
                // Logs only the response summary line, as the B2B register call does.
                Log.d("UpdateCustomer", "onResponse:  "+ response);
                String responseBody = response.body().string();
                final int code = response.code();

                try {
                    switch (code) {
                        case 200:
                            ResponseBody body = new ResponseBody(responseBody);
                            int status = 0;
                            if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT){
                                status = 200;
                            }else{
                                status = body.getInt("status");
                            }
                            switch (status) {
                                case 200: {
                                    // Like the other update and delete calls, success passes the
                                    // number 200 rather than a parsed object.
                                    callback.onSuccess(status);
                                    break;
                                }
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                case 40014:
                                case 41001:
                                case 42001:
                                    requestAuthAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;

                                default:
                                    callback.onError(status);
                            }
                            break;
                        case 400:
                            ResponseBody responseBody400 = new ResponseBody(responseBody);
                            int result_code = code;
                            if (responseBody400.has("result_code")) {
                                result_code = responseBody400.getInt("result_code");
                            }
                            switch (result_code) {
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                default:
                                    callback.onError(result_code);
                            }
                            break;
                        // Same 403 handling as postB2BRegisterCustomer: a code and message text,
                        // or the bare code if building the text throws.
                        case 403:
                            try{
                                String methodMessage = "Code: "+code;
                                methodMessage = methodMessage + "\n"+" Message: "+response.message();
                                callback.onError(methodMessage);
                            }catch (Exception e){
                                callback.onError(code);
                            }
                            break;
                        default:
                            callback.onError(code);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**********************************************************************************************/
    /*                                     Customer 관련 api 요청                                 */
    /**********************************************************************************************/

    // Call this method to register the B2C customer's informations.
    public void requestB2CRegisterCustomer(final ResponseCallback callback, RequestB2CCustomerInfo config) {
        // On v2 servers nothing is sent. The callback gets the user id JUtility stored for context
        // at once, and the passed object is not changed.
        if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT){
            callback.onSuccess(JUtility.getUserId(context));
        } else {
            // Sets register_date and program_code_id on the caller's object before reading it
            // back. The parameter named config hides the field, so this.config is needed for the
            // app id.
            config.setRegister_date(JUtility.getDate());
            config.setProgram_code_id(this.config.getAppID());

            // Request the body when the registration is needed.
            RequestBody requestBody = new FormBody.Builder()
                    .add("loginserver_id", String.valueOf(config.getLoginserver_id()))
                    .add("customer_name", config.getCustomer_name())
                    .add("surname", config.getSurname())
                    .add("phone", config.getPhone())
                    .add("email", config.getEmail())
                    .add("gender", String.valueOf(config.getGender()))
                    .add("age", String.valueOf(config.getAge()))
                    .add("birth", config.getBirth())
                    .add("register_date", config.getRegister_date())
                    .add("skin_color_group_id", String.valueOf(config.getSkin_color_group_id()))
                    .add("ethnicity_id", String.valueOf(config.getEthnicity_id()))
                    .add("address", config.getAddress())
                    .add("city", config.getCity())
                    .add("state", config.getState())
                    .add("notes", config.getNotes())
                    .add("program_code_id", String.valueOf(config.getProgram_code_id()))
                    .add("license_version_id", String.valueOf(config.getLicense_version_id()))
                    .build();

            postB2CRegisterCustomer(callback, requestBody);
        }
    }

    // Post B2B CUSTOMER information.
    public void requestB2BRegisterCustomer(final ResponseCallback callback, RequestB2BCustomerInfo config) {


        // Both branches send the date and app id set here. These calls change the caller's
        // RequestB2BCustomerInfo.
        config.setRegister_date(JUtility.getDate());
        config.setProgram_code_id(this.config.getAppID());

        RequestBody body ;

        // The v2 form uses new field names: note for notes, consultant_id for counselor_id and
        // app_id for program_code_id, and it sends no license_version_id. Both forms take the
        // counselor id from getCounselor_id.
        if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            body = new FormBody.Builder()
                    .add("name",config.getName())
                    .add("surname", config.getSurname())
                    .add("phone",config.getPhone())
                    .add("email", config.getEmail())
                    .add("gender", String.valueOf(config.getGender()))
                    .add("age", String.valueOf(config.getAge()))
                    .add("birth", config.getBirth())
                    .add("register_date", config.getRegister_date())
                    .add("skin_color_group_id", String.valueOf(config.getSkin_color_group_id()))
                    .add("ethnicity_id", String.valueOf(config.getEthnicity_id()))
                    .add("address", config.getAddress())
                    .add("city", config.getCity())
                    .add("state", config.getState())
                    .add("note", config.getNotes())
                    .add("consultant_id", String.valueOf(config.getCounselor_id()))
                    .add("app_id", String.valueOf(config.getProgram_code_id()))
                    .build();
        } else {
            body = new FormBody.Builder()
                    .add("name",config.getName())
                    .add("surname", config.getSurname())
                    .add("phone",config.getPhone())
                    .add("email", config.getEmail())
                    .add("gender", String.valueOf(config.getGender()))
                    .add("age", String.valueOf(config.getAge()))
                    .add("birth", config.getBirth())
                    .add("register_date", config.getRegister_date())
                    .add("skin_color_group_id", String.valueOf(config.getSkin_color_group_id()))
                    .add("ethnicity_id", String.valueOf(config.getEthnicity_id()))
                    .add("address", config.getAddress())
                    .add("city", config.getCity())
                    .add("state", config.getState())
                    .add("notes", config.getNotes())
                    .add("counselor_id", String.valueOf(config.getCounselor_id()))
                    .add("program_code_id", String.valueOf(config.getProgram_code_id()))
                    .add("license_version_id", String.valueOf(config.getLicense_version_id()))
                    .build();
        }

        // postB2BRegisterCustomer picks its route and header with the same serverType check. The
        // body format and the route match only if serverType does not change between the two
        // checks.
        postB2BRegisterCustomer(callback, body);
    }

    // Post B2C update customer information.
    public void requestB2CUpdateCustomer(final ResponseCallback callback, RequestB2CCustomerInfo config) {
        // Unlike B2C registration, the update has no v2 shortcut and sends the same fields on
        // every server. postB2CUpdateCustomer decides between PUT and POST.
        config.setProgram_code_id(this.config.getAppID());

        // register_date is not part of the update form. customer_id is sent in the body because no
        // route here carries it.
        RequestBody requestBody = new FormBody.Builder()
                .add("customer_id", String.valueOf(config.getCustomer_id()))
                .add("customer_name", config.getCustomer_name())
                .add("surname", config.getSurname())
                .add("phone", config.getPhone())
                .add("email", config.getEmail())
                .add("gender", String.valueOf(config.getGender()))
                .add("age", String.valueOf(config.getAge()))
                .add("birth", config.getBirth())
                .add("skin_color_group_id", String.valueOf(config.getSkin_color_group_id()))
                .add("ethnicity_id", String.valueOf(config.getEthnicity_id()))
                .add("address", config.getAddress())
                .add("city", config.getCity())
                .add("state", config.getState())
                .add("notes", config.getNotes())
                .add("program_code_id", String.valueOf(config.getProgram_code_id()))
                .add("license_version_id", String.valueOf(config.getLicense_version_id()))
                .build();

        postB2CUpdateCustomer(callback, requestBody);
    }

    // Post B2B update customer information.
    public void requestB2BUpdateCustomer(final ResponseCallback callback, RequestB2BCustomerInfo config) {
        config.setProgram_code_id(this.config.getAppID());
        // A new map replaces the shared one before posting, so the v2 route in
        // postB2BUpdateCustomer gets this customer's id. The id is also sent in the form as
        // customer_id.
        customerParams = new HashMap<>();
        customerParams.put("customer_id", String.valueOf(config.getCustomer_id()));


        // Uses the legacy field names (notes, counselor_id, program_code_id) on every server,
        // unlike the v2 form in requestB2BRegisterCustomer.
        RequestBody requestBody = new FormBody.Builder()
                .add("customer_id", String.valueOf(config.getCustomer_id()))
                .add("name",config.getName())
                .add("surname", config.getSurname())
                .add("phone",config.getPhone())
                .add("email", config.getEmail())
                .add("gender", String.valueOf(config.getGender()))
                .add("age", String.valueOf(config.getAge()))
                .add("birth", config.getBirth())
                .add("skin_color_group_id", String.valueOf(config.getSkin_color_group_id()))
                .add("ethnicity_id", String.valueOf(config.getEthnicity_id()))
                .add("address", config.getAddress())
                .add("city", config.getCity())
                .add("state", config.getState())
                .add("notes", config.getNotes())
                .add("counselor_id", String.valueOf(config.getCounselor_id()))
                .add("program_code_id", String.valueOf(config.getProgram_code_id()))
                .add("license_version_id", String.valueOf(config.getLicense_version_id()))
                .build();

        postB2BUpdateCustomer(callback, requestBody);
    }

    // Post B2C get customer information.
    public final void postB2CGetCustomer(final ResponseCallback callback, final RequestBody requestBody) {
        String url = ServerProtocol.USER_GET_INFO_PATH;

        Request req;

        // On v2 the customer is found from the token alone: a GET to customers/me with no body,
        // and requestBody is passed on only to the retry helpers. Legacy servers receive the form
        // as a POST.
        if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            url = ServerProtocol.USER_GET_INFO_PATH_v2;
            req = new Request.Builder().url(url)
                    .method(GET, null)
                    .addHeader("X-DRATAVO-TOKEN", JUtility.getUserToken(context))
                    .build();
        } else {
            req = new Request.Builder().url(url)
                    .post(requestBody)
                    .addHeader("access_token", authAPI.getToken())
                    .build();
        }

        final String finalUrl = url;
        // The call is created after both branches meet, so both share one enqueue and one response
        // handler.
        currentCall = httpClient.newCall(req);

        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {

                String responseBody = response.body().string();
                final int code = response.code();

                try {
                    switch (code) {
                        case 200:
                            ResponseBody body = new ResponseBody(responseBody);
                            int status = 0;
                            if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT){
                                status = 200;
                            }else{
                                status = body.getInt("status");
                            }
                            switch (status) {
                                case 200: {
                                    // CustomerInfo is built from the whole parsed reply and passed
                                    // to onSuccess.
                                    CustomerInfo customerInfo = new CustomerInfo(body);
                                    callback.onSuccess(customerInfo);
                                    break;
                                }
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                case 40014:
                                case 41001:
                                case 42001:
                                    requestAuthAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                default:
                                    callback.onError(status);

                            }
                            break;
                        case 400:
                            ResponseBody responseBody400 = new ResponseBody(responseBody);
                            int result_code = code;
                            if (responseBody400.has("result_code")) {
                                result_code = responseBody400.getInt("result_code");
                            }
                            switch (result_code) {
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                default:
                                    callback.onError(result_code);
                            }
                            break;
                        default:
                            callback.onError(code);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    // Post B2B get customer information.
    public final void postB2BGetCustomer(final ResponseCallback callback, final RequestBody requestBody) {
        String url = ServerProtocol.BM_USER_GET_INFO_PATH;
        Request req;
        if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT){
            // A GET to the route built from the id that requestB2BGetCustomer stored. The form
            // body is not sent in this branch.
            url = ServerProtocol.BM_USER_GET_INFO_PATH_v2 + customerParams.get("customer_id");
            req = new Request.Builder().url(url)
                    .method(GET, null)
                    .addHeader("X-DRATAVO-CONSULTANT-TOKEN", JUtility.getUserToken(context))
                    .build();
            currentCall = httpClient.newCall(req);
        } else {
            req = new Request.Builder().url(url)
                    .post(requestBody)
                    .addHeader("access_token", authAPI.getToken())
                    .build();
            currentCall = httpClient.newCall(req);
        }

        final String finalUrl = url;
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {

                String responseBody = response.body().string();
                final int code = response.code();

                try {
                    switch (code) {
                        case 200:
                            ResponseBody body = new ResponseBody(responseBody);
                            int status = 0;
                            if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT){
                                status = 200;
                            }else{
                                status = body.getInt("status");
                            }
                            switch (status) {
                                case 200: {
                                    // The object given to onSuccess is the same type that
                                    // postB2CGetCustomer returns.
                                    CustomerInfo customerInfo = new CustomerInfo(body);
                                    callback.onSuccess(customerInfo);
                                    break;
                                }
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                case 40014:
                                case 41001:
                                case 42001:
                                    requestAuthAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                default:
                                    callback.onError(status);

                            }
                            break;
                        case 400:
                            ResponseBody responseBody400 = new ResponseBody(responseBody);
                            int result_code = code;
                            if (responseBody400.has("result_code")) {
                                result_code = responseBody400.getInt("result_code");
                            }
                            switch (result_code) {
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                default:
                                    callback.onError(result_code);
                            }
                            break;
                        default:
                            callback.onError(code);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }


    // Please notice that requesting this API requires the Token that needs authentication.
    public void requestB2CGetCustomer(final ResponseCallback callback, int customer_id) {
        // The id is sent under the form key loginserver_id. On v2, postB2CGetCustomer sends no
        // body, so this form matters only for legacy servers and retries.
        RequestBody requestBody = new FormBody.Builder()
                .add("loginserver_id", String.valueOf(customer_id))
                .build();

        postB2CGetCustomer(callback, requestBody);
    }

    // Please notice that requesting this API requires the Token that needs authentication.
    public void requestB2BGetCustomer(final ResponseCallback callback, int customer_id) {
        // Stores the id for the v2 route in postB2BGetCustomer and also puts it in the legacy
        // form.
        customerParams = new HashMap<>();
        customerParams.put("customer_id", String.valueOf(customer_id));

        RequestBody requestBody = new FormBody.Builder()
                .add("customer_id", String.valueOf(customer_id))
                .build();

        postB2BGetCustomer(callback, requestBody);
    }

    // Please notice that requesting this API requires the Token that needs authentication.
    public void requestB2CDeleteCustomer(final ResponseCallback callback, int customerID) {
        // customer_id is the only form field. postB2CDeleteCustomer has no v2 branch.
        RequestBody requestBody = new FormBody.Builder()
                .add("customer_id", String.valueOf(customerID))
                .build();
        postB2CDeleteCustomer(callback, requestBody);
    }

    // Please notice that requesting this API requires the Token that needs authentication.
    public void requestB2BDeleteCustomer(final ResponseCallback callback, int customerID) {
        // The id goes into customerParams for the v2 DELETE route and into the form for the legacy
        // POST.
        customerParams = new HashMap<>();
        customerParams.put("customer_id", String.valueOf(customerID));

        RequestBody requestBody = new FormBody.Builder()
                .add("customer_id", String.valueOf(customerID))
                .build();
        postB2BDeleteCustomer(callback, requestBody);
    }

    // Post B2C delete customer information.
    public final void postB2CDeleteCustomer(final ResponseCallback callback, final RequestBody requestBody) {
        // Always the legacy route, a POST and the access_token header, whatever serverType is. The
        // reply is still read with the v2 rule when serverType is EUROPE or CHINA_TENCENT.
        String url = ServerProtocol.USER_DELETE_INFO_PATH;
        Request req = new Request.Builder().url(url)
                .post(requestBody)
                .addHeader("access_token", authAPI.getToken())
                .build();

        currentCall = httpClient.newCall(req);

        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                final int code = response.code();

                try {
                    switch (code) {
                        case 200:
                            ResponseBody body = new ResponseBody(responseBody);
                            int status = 0;
                            if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT){
                                status = 200;
                            }else{
                                status = body.getInt("status");
                            }
                            switch (status) {
                                case 200: {
                                    callback.onSuccess(status);
                                    break;
                                }
                                case 4010:
                                    // url is never reassigned, so the callback can use it directly
                                    // without a final copy.
                                    loginAndRetry(DratavoCRMAPI.this, callback, url, requestBody);
                                    break;
                                case 40014:
                                case 41001:
                                case 42001:
                                    requestAuthAndRetry(DratavoCRMAPI.this, callback, url, requestBody);
                                    break;
                                default:
                                    callback.onError(status);
                            }
                            break;
                        case 400:
                            ResponseBody responseBody400 = new ResponseBody(responseBody);
                            int result_code = code;
                            if (responseBody400.has("result_code")) {
                                result_code = responseBody400.getInt("result_code");
                            }
                            switch (result_code) {
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, url, requestBody);
                                    break;
                                default:
                                    callback.onError(result_code);
                            }
                            break;
                        default:
                            callback.onError(code);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    // Post B2B delete customer information.
    public final void postB2BDeleteCustomer(final ResponseCallback callback, final RequestBody requestBody) {
        String url = ServerProtocol.BM_USER_DELETE_INFO_PATH;
        Request req;
        if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT){
            // v2 deletion is an HTTP DELETE with no body to the customer's own route, using the id
            // from customerParams.
            url = ServerProtocol.BM_USER_DELETE_INFO_PATH_v2 + customerParams.get("customer_id");
            req = new Request.Builder().url(url)
                    .method(DELETE, null)
                    .addHeader("X-DRATAVO-CONSULTANT-TOKEN", JUtility.getUserToken(context))
                    .build();
            currentCall = httpClient.newCall(req);
        } else {
            req = new Request.Builder().url(url)
                    .post(requestBody)
                    .addHeader("access_token", authAPI.getToken())
                    .build();
            currentCall = httpClient.newCall(req);
        }


        final String finalUrl = url;
        // The chosen route is passed to any retry so the retry deletes the same customer.
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                final int code = response.code();

                try {
                    switch (code) {
                        case 200:
                            ResponseBody body = new ResponseBody(responseBody);
                            int status = 0;
                            if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT){
                                status = 200;
                            }else{
                                status = body.getInt("status");
                            }
                            switch (status) {
                                case 200: {
                                    // Success again passes the number 200, not a parsed object.
                                    callback.onSuccess(status);
                                    break;
                                }
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                case 40014:
                                case 41001:
                                case 42001:
                                    requestAuthAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                default:
                                    callback.onError(status);
                            }
                            break;
                        case 400:
                            ResponseBody responseBody400 = new ResponseBody(responseBody);
                            int result_code = code;
                            if (responseBody400.has("result_code")) {
                                result_code = responseBody400.getInt("result_code");
                            }
                            switch (result_code) {
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                default:
                                    callback.onError(result_code);
                            }
                            break;
                        default:
                            callback.onError(code);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    // Post Counselor information.
    public final void postRegisterCounselor(final ResponseCallback callback, final RequestBody requestBody) {
        // Only the route changes on v2. The header stays access_token from authAPI on every
        // server, while the other v2 counselor calls send X-DRATAVO-CONSULTANT-TOKEN.
        String url = ServerProtocol.BM_ADD_INFO_PATH;
        if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            url = ServerProtocol.BM_ADD_INFO_PATH_v2;
        }
        Request req;
        String tokenKey = "access_token";
        String tokenVal = authAPI.getToken();
        req = new Request.Builder().url(url)
                .post(requestBody)
                .addHeader(tokenKey, tokenVal)
                .build();

        String finalUrl = url;
        currentCall = httpClient.newCall(req);
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {

                String responseBody = response.body().string();
                final int code = response.code();

                try {
                    switch (code) {
                        case 200:
                            ResponseBody body = new ResponseBody(responseBody);
                            int status = 0;
                            if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT){
                                status = 200;
                            }else{
                                status = body.getInt("status");
                            }
                            switch (status) {
                                case 200: {
                                    // Success reports the new counselor id that CounselorAccount
                                    // reads from the reply.
                                    CounselorAccount counselorAccount = new CounselorAccount(body);
                                    callback.onSuccess(counselorAccount.getCounselor_id());
                                    break;
                                }
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                case 40014:
                                case 41001:
                                case 42001:
                                    requestAuthAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                default:
                                    callback.onError(status);
                            }
                            break;

                        case 400:
                            ResponseBody responseBody400 = new ResponseBody(responseBody);
                            int result_code = code;
                            if (responseBody400.has("result_code")) {
                                result_code = responseBody400.getInt("result_code");
                            }
                            switch (result_code) {
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                default:
                                    callback.onError(result_code);
                            }
                            break;
                        default:
                            callback.onError(code);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    // Post the request for the counselor's customer list.
    public final void postUserList(final ResponseCallback callback, final RequestBody requestBody) {

        // The route and header are chosen first. A second, identical serverType check below then
        // chooses between a GET with a query and a POST with a form.
        String url = ServerProtocol.BM_GET_INFO_LIST_PATH;
        String tokenKey = "access_token";
        String tokenVal = authAPI.getToken();

        if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            url = ServerProtocol.BM_GET_INFO_LIST_PATH_v2;
            tokenKey = "X-DRATAVO-CONSULTANT-TOKEN";
            tokenVal = JUtility.getUserToken(context);
        }

        final String finalUrl = url;
        Request req;
        if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            // a GET carries the list's fields (counselor, licence, page, per) in its query
            HttpUrl.Builder query = HttpUrl.parse(url).newBuilder();
            // Casts the body to FormBody and copies each field into the query in order, so on v2
            // the body must be a FormBody, which requestUserList builds. For example, counselor
            // 12, page 1 and per 20 become counselor_id=12, page=1 and per=20 in the URL.
            FormBody form = (FormBody) requestBody;
            for (int i = 0; i < form.size(); i++) {
                query.addQueryParameter(form.name(i), form.value(i));
            }
            // HttpUrl.Builder encodes each name and value, so spaces or ampersands in a field do
            // not break the query.
            req = new Request.Builder().url(query.build())
                    .method(GET, null)
                    .addHeader(tokenKey, tokenVal)
                    .build();
        } else {
            req = new Request.Builder().url(url)
                    .post(requestBody)
                    .addHeader(tokenKey, tokenVal)
                    .build();
        }

        currentCall = httpClient.newCall(req);

        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                final int code = response.code();
                try {
                    switch (code) {
                        case 200:
                            ResponseBody body = new ResponseBody(responseBody);
                            int status;
                            if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT){
                                // Unlike the other v2 replies, a list reply can carry result_code
                                // inside an HTTP 200, and it then drives the same status table.
                                // For example, result_code 41001 starts a token refresh. With no
                                // result_code the reply counts as 200.
                                if(body.has("result_code")){
                                    status = body.getInt("result_code");
                                } else status = 200;
                            }else{
                                status = body.getInt("status");
                            }
                            switch (status) {
                                case 200:
                                    // UserList reads the page of customers from the reply.
                                    UserList userList = new UserList(body);
                                    callback.onSuccess(userList);
                                    break;
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                case 40014:
                                case 41001:
                                case 42001:
                                    requestAuthAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                default:
                                    callback.onError(status);
                            }
                            break;

                        case 400:
                            ResponseBody responseBody400 = new ResponseBody(responseBody);
                            int result_code = code;
                            if (responseBody400.has("result_code")) {
                                result_code = responseBody400.getInt("result_code");
                            }
                            switch (result_code) {
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                default:
                                    callback.onError(result_code);
                            }
                            break;
                        default:
                            callback.onError(code);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    // Get the counselor's customer list.
    public void requestUserList(final ResponseCallback callback, int manager_id
            , int licenseId, int page, int per) {
        // program_code_id comes from config, not from a parameter. The other fields are the
        // caller's values turned into text, and postUserList uses them as query parameters on v2.
        RequestBody requestBody = new FormBody.Builder()
                .add("counselor_id", String.valueOf(manager_id))
                .add("program_code_id", String.valueOf(this.config.getAppID()))
                .add("license_version_id", String.valueOf(licenseId))
                .add("page", String.valueOf(page))
                .add("per", String.valueOf(per))
                .build();

        postUserList(callback, requestBody);
    }

    // Post Updated Counselor information.
    public final void postUpdateCounselor(final ResponseCallback callback, final RequestBody requestBody) {
        String url = ServerProtocol.BM_UPDATE_INFO_PATH;
        Request req;
        // v2 sends the update as a PUT with the consultant token. Legacy servers get a POST with
        // access_token.
        if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            url = ServerProtocol.BM_UPDATE_INFO_PATH_v2;
            req = new Request.Builder().url(url)
                    .put(requestBody)
                    .addHeader("X-DRATAVO-CONSULTANT-TOKEN", JUtility.getUserToken(context))
                    .build();
            currentCall = httpClient.newCall(req);
        } else {
            req = new Request.Builder().url(url)
                    .post(requestBody)
                    .addHeader("access_token", authAPI.getToken())
                    .build();
            currentCall = httpClient.newCall(req);
        }

        final String finalUrl = url;
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                final int code = response.code();

                try {
                    switch (code) {
                        case 200:
                            ResponseBody body = new ResponseBody(responseBody);
                            int status = 0;
                            if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT){
                                status = 200;
                            }else{
                                status = body.getInt("status");
                            }
                            switch (status) {
                                case 200: {
                                    // Success passes the number 200; a caller needing the new
                                    // details must call requestGetCounselor.
                                    callback.onSuccess(status);
                                    break;
                                }
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                case 40014:
                                case 41001:
                                case 42001:
                                    requestAuthAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                default:
                                    callback.onError(status);
                            }
                            break;
                        case 400:
                            ResponseBody responseBody400 = new ResponseBody(responseBody);
                            int result_code = code;
                            if (responseBody400.has("result_code")) {
                                result_code = responseBody400.getInt("result_code");
                            }
                            switch (result_code) {
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                default:
                                    callback.onError(result_code);
                            }
                            break;
                        default:
                            callback.onError(code);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    // Post delete Counselor information.
    public final void postDeleteCounselor(final ResponseCallback callback, final RequestBody requestBody) {
        // Counselor deletion has no v2 branch: it always posts the form to the legacy route with
        // access_token.
        String url = ServerProtocol.BM_DELETE_INFO_PATH;
        Request req = new Request.Builder().url(url)
                .post(requestBody)
                .addHeader("access_token", authAPI.getToken())
                .build();

        currentCall = httpClient.newCall(req);

        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                final int code = response.code();

                try {
                    switch (code) {
                        case 200:
                            ResponseBody body = new ResponseBody(responseBody);
                            int status = 0;
                            if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT){
                                status = 200;
                            }else{
                                status = body.getInt("status");
                            }
                            switch (status) {
                                case 200: {
                                    callback.onSuccess(status);
                                    break;
                                }
                                case 4010:
                                    // url is never reassigned, so retries can use it directly.
                                    loginAndRetry(DratavoCRMAPI.this, callback, url, requestBody);
                                    break;
                                case 40014:
                                case 41001:
                                case 42001:
                                    requestAuthAndRetry(DratavoCRMAPI.this, callback, url, requestBody);
                                    break;
                                default:
                                    callback.onError(status);
                            }
                            break;
                        case 400:
                            ResponseBody responseBody400 = new ResponseBody(responseBody);
                            int result_code = code;
                            if (responseBody400.has("result_code")) {
                                result_code = responseBody400.getInt("result_code");
                            }
                            switch (result_code) {
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, url, requestBody);
                                    break;
                                default:
                                    callback.onError(result_code);
                            }
                            break;
                        default:
                            callback.onError(code);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    // Post Get Counselor information.
    public final void postGetCounselor(final ResponseCallback callback, final RequestBody requestBody) {
        String url = ServerProtocol.BM_GET_INFO_PATH;

        Request req;

        // On v2 the counselor is found from the consultant token with a GET to consultants/me and
        // no body. Legacy servers get a POST with loginserver_id.
        if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            url = ServerProtocol.BM_GET_INFO_PATH_v2;
            req = new Request.Builder().url(url)
                    .method(GET, null)
                    .addHeader("X-DRATAVO-CONSULTANT-TOKEN", JUtility.getUserToken(context))
                    .build();
            currentCall = httpClient.newCall(req);
        } else {
            req = new Request.Builder().url(url)
                    .post(requestBody)
                    .addHeader("access_token", authAPI.getToken())
                    .build();
            currentCall = httpClient.newCall(req);
        }

        final String finalUrl = url;
        currentCall.enqueue(new Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                String responseBody = response.body().string();
                final int code = response.code();

                try {
                    switch (code) {
                        case 200:
                            ResponseBody body = new ResponseBody(responseBody);
                            int status = 0;
                            if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT){
                                status = 200;
                            }else{
                                status = body.getInt("status");
                            }

                            switch (status) {
                                case 200: {
                                    // CounselorInfo takes the cache as well as the reply, so
                                    // initialize must have created the cache before this reply
                                    // arrives.
                                    CounselorInfo counselorInfo = new CounselorInfo(body, cache);
                                    callback.onSuccess(counselorInfo);
                                    break;
                                }
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                case 40014:
                                case 41001:
                                case 42001:
                                    requestAuthAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                default:
                                    callback.onError(status);
                            }
                            break;
                        case 400:
                            ResponseBody responseBody400 = new ResponseBody(responseBody);
                            int result_code = code;
                            if (responseBody400.has("result_code")) {
                                result_code = responseBody400.getInt("result_code");
                            }
                            switch (result_code) {
                                case 4010:
                                    loginAndRetry(DratavoCRMAPI.this, callback, finalUrl, requestBody);
                                    break;
                                default:
                                    callback.onError(result_code);
                            }
                            break;
                        default:
                            callback.onError(code);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    // Call this method to register the Counselor's informations.
    public void requestRegisterCounselor(final ResponseCallback callback, RequestCounselorInfo boxManagerConfig) {

        // On v2 nothing is sent. The stored user id is reported as the counselor id, and the
        // caller's object is not changed.
        if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT){
            callback.onSuccess(JUtility.getUserId(context));
        } else {
            // Complement all the configuration attributes by application's configuration.
            boxManagerConfig.setRegister_date(JUtility.getDate());
            // The branch, app and licence fields are always overwritten with the company constant,
            // the configured app id and the STANDARD licence, whatever the caller set.
            boxManagerConfig.setBranch_id(CompanyInfo.DRATAVO_COMPANY.getValue());
            boxManagerConfig.setProgram_code_id(this.config.getAppID());
            boxManagerConfig.setLicense_version_id(LicenseID.STANDARD.getValue());


            // TextUtils.isEmpty is true for both null and an empty string, so a null birthdate
            // becomes an empty string before it is added to the form. The three checks below do
            // the same for address, city and country.
            if (TextUtils.isEmpty(boxManagerConfig.getBirthdate())) {
                boxManagerConfig.setBirthdate("");
            }

            if (TextUtils.isEmpty(boxManagerConfig.getAddress())) {
                boxManagerConfig.setAddress("");
            }

            if (TextUtils.isEmpty(boxManagerConfig.getCity())) {
                boxManagerConfig.setCity("");
            }

            if (TextUtils.isEmpty(boxManagerConfig.getCountry())) {
                boxManagerConfig.setCountry("");
            }

            // Request the body when the registration is needed.
            RequestBody requestBody = new FormBody.Builder()
                    .add("loginserver_id", String.valueOf(boxManagerConfig.getLoginserver_id()))
                    .add("name", boxManagerConfig.getName())
                    .add("surname", boxManagerConfig.getSurname())
                    .add("phone", boxManagerConfig.getPhone())
                    .add("email", boxManagerConfig.getEmail())
                    .add("gender", String.valueOf(boxManagerConfig.getGender()))
                    .add("register_date", boxManagerConfig.getRegister_date())
                    .add("birthdate", boxManagerConfig.getBirthdate())
                    .add("address", boxManagerConfig.getAddress())
                    .add("city", boxManagerConfig.getCity())
                    .add("country", boxManagerConfig.getCountry())
                    .add("memo", boxManagerConfig.getMemo())
                    .add("company_id", String.valueOf(boxManagerConfig.getCompany_id()))
                    .add("branch_id", String.valueOf(boxManagerConfig.getBranch_id()))
                    .add("store_id", String.valueOf(boxManagerConfig.getStore_id()))
                    .add("rank_id", String.valueOf(boxManagerConfig.getRank_id()))
                    .add("program_code_id", String.valueOf(boxManagerConfig.getProgram_code_id()))
                    .add("license_version_id", String.valueOf(boxManagerConfig.getLicense_version_id()))
                    .build();

            // postRegisterCounselor picks the legacy or v2 route. Since v2 returned above, this
            // call always happens on a legacy server.
            postRegisterCounselor(callback, requestBody);
        }
    }

    /**
     * Ignores every argument and calls onFailure at once. No request is built.
     */
    @Deprecated
    public void requestRegisterCustomer(final ResponseCallback callback, int customer_id, String name
            , String surname, String phone, String email, int gender, int age, String birth
            , int skinColor, String address, String city, String state, String other, int licenseID) {
        callback.onFailure("It has been deprecated.");
    }

    /**
     * Like the deprecated register overload: no request, only an onFailure message.
     */
    @Deprecated
    public void requestUpdateCustomer(final ResponseCallback callback, int customer_id, String name
            , String surname, String phone, String email, int gender, int age, String birth
            , int skinColor, String address, String city, String state, String other, int licenseID) {
        callback.onFailure("This method has been deprecated .");
    }

    // Call this method to update the registered Counselor's informations.
    public void requestUpdateCounselor(final ResponseCallback callback, RequestCounselorInfo boxManagerConfig) {

        // Complement all the configuration attributes by application's configuration.
        boxManagerConfig.setBranch_id(CompanyInfo.DRATAVO_COMPANY.getValue());
        // Unlike registration, the update runs on every server and does not touch register_date.
        // The same four null-or-empty checks follow.
        boxManagerConfig.setProgram_code_id(this.config.getAppID());
        boxManagerConfig.setLicense_version_id(LicenseID.STANDARD.getValue());

        if (TextUtils.isEmpty(boxManagerConfig.getBirthdate())) {
            boxManagerConfig.setBirthdate("");
        }

        if (TextUtils.isEmpty(boxManagerConfig.getAddress())) {
            boxManagerConfig.setAddress("");
        }

        if (TextUtils.isEmpty(boxManagerConfig.getCity())) {
            boxManagerConfig.setCity("");
        }

        if (TextUtils.isEmpty(boxManagerConfig.getCountry())) {
            boxManagerConfig.setCountry("");
        }

        RequestBody requestBody = null;
        // The v2 body is the legacy body without email. Both start with counselor_id, because the
        // v2 route does not carry it.
        if(serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            requestBody = new FormBody.Builder()
                    .add("counselor_id", String.valueOf(boxManagerConfig.getCounselor_id()))
                    .add("name", boxManagerConfig.getName())
                    .add("surname", boxManagerConfig.getSurname())
                    .add("phone", boxManagerConfig.getPhone())
                    .add("gender", String.valueOf(boxManagerConfig.getGender()))
                    .add("birthdate", boxManagerConfig.getBirthdate())
                    .add("address", boxManagerConfig.getAddress())
                    .add("city", boxManagerConfig.getCity())
                    .add("country", boxManagerConfig.getCountry())
                    .add("memo", boxManagerConfig.getMemo())
                    .add("company_id", String.valueOf(boxManagerConfig.getCompany_id()))
                    .add("branch_id", String.valueOf(boxManagerConfig.getBranch_id()))
                    .add("store_id", String.valueOf(boxManagerConfig.getStore_id()))
                    .add("rank_id", String.valueOf(boxManagerConfig.getRank_id()))
                    .build();
        } else {
            requestBody = new FormBody.Builder()
                    .add("counselor_id", String.valueOf(boxManagerConfig.getCounselor_id()))
                    .add("name", boxManagerConfig.getName())
                    .add("surname", boxManagerConfig.getSurname())
                    .add("phone", boxManagerConfig.getPhone())
                    .add("email", boxManagerConfig.getEmail())
                    .add("gender", String.valueOf(boxManagerConfig.getGender()))
                    .add("birthdate", boxManagerConfig.getBirthdate())
                    .add("address", boxManagerConfig.getAddress())
                    .add("city", boxManagerConfig.getCity())
                    .add("country", boxManagerConfig.getCountry())
                    .add("memo", boxManagerConfig.getMemo())
                    .add("company_id", String.valueOf(boxManagerConfig.getCompany_id()))
                    .add("branch_id", String.valueOf(boxManagerConfig.getBranch_id()))
                    .add("store_id", String.valueOf(boxManagerConfig.getStore_id()))
                    .add("rank_id", String.valueOf(boxManagerConfig.getRank_id()))
                    .build();
        }
        // postUpdateCounselor repeats the serverType check to choose between PUT and POST.
        postUpdateCounselor(callback, requestBody);
    }

    @Deprecated
    public void requestRegisterCounselor(final ResponseCallback callback, int loginserver_id, String name
            , String surname, String phone, String email, int gender, String birthdate, JobPosition position) {
        // No request is made; the callback only gets onFailure.
        callback.onFailure("This method has been deprecated .");
    }

    // Call this method to delete the current Counselor's informations.
    public void requestDeleteCounselor(final ResponseCallback callback, int counselor_id) {
        // counselor_id is the only form field, and postDeleteCounselor always sends it to the
        // legacy route.
        RequestBody requestBody = new FormBody.Builder()
                .add("counselor_id", String.valueOf(counselor_id))
                .build();

        postDeleteCounselor(callback, requestBody);
    }

    // Call this method to get the registered Counselor's informations.
    public void requestGetCounselor(final ResponseCallback callback, int customer_id) {
        // The argument is sent as loginserver_id. On v2, postGetCounselor sends no body at all and
        // finds the counselor from the token.
        RequestBody requestBody = new FormBody.Builder()
                .add("loginserver_id", String.valueOf(customer_id))
                .build();

        postGetCounselor(callback, requestBody);
    }

    public String getSDKVersion() {
        // Returns a fixed string.
        return "1.1.2";
    }
}
