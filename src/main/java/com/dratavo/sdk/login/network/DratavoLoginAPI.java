/*
 * Sends account and product requests to a login server over OkHttp and turns the replies into
 * ResponseCallback events. Callers get the shared object from getInstance and call initialize
 * first, which stores the context, server type, IConfiguration and LoginCache that the request
 * methods read. The server type fixes the base URL of every ServerProtocol path. For EUROPE and
 * CHINA_TENCENT it also selects _v2 user paths and, for product calls, JUtility's token. Most
 * requests pick a user or consultant path and token header from the configured UserType and
 * enqueue the call. Login, signup, info and update replies store the token in LoginCache, which
 * ensureLoggedIn checks before several later calls.
 */
package com.dratavo.sdk.login.network;

import android.content.Context;

import com.dratavo.sdk.common.PreferenceHandler;
import com.dratavo.sdk.login.IConfiguration;
import com.dratavo.sdk.login.helper.LoginCache;
import com.dratavo.sdk.login.network.model.CounselorAccount;
import com.dratavo.sdk.login.network.model.ProductInfo;
import com.dratavo.sdk.login.network.model.UserAccount;
import com.dratavo.sdk.login.network.request.RequestGetBMListInfo;
import com.dratavo.sdk.login.network.request.RequestLoginInfo;
import com.dratavo.sdk.login.network.response.ErrorBody;
import com.dratavo.sdk.login.network.response.ResponseSignup;
import com.dratavo.util.CompanyInfo;
import com.dratavo.sdk.util.JUtility;
import com.dratavo.util.JobPosition;
import com.dratavo.sdk.util.ResponseBody;
import com.dratavo.sdk.util.ResponseCallback;
import com.dratavo.sdk.util.ServerType;
import com.dratavo.sdk.util.UserType;

import java.io.IOException;
import java.util.Arrays;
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
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This is a network class to communicate with the login server.
 */
public class DratavoLoginAPI {
    /**
     * Assigned only inside getInstance. Because the constructor is public, objects made with new
     * are not stored here, and each of them has its own client and instance fields.
     */
    public static DratavoLoginAPI instance;
    /**
     * Built once in the constructor. Every request from this object, and cancelTask, goes through
     * this client's dispatcher.
     */
    public final OkHttpClient httpClient;

    // NONE: request bodies, headers and URLs carry passwords and tokens
    public final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);

    /**
     * Each path constant below is a static final computed once, when this nested class is first
     * initialized, from LoginAPIURL and the serverType value at that moment. Changing serverType
     * afterwards, for example by a second initialize, leaves every path on the first host.
     * serverType must also be non-null by that first access, which calling initialize before any
     * request provides.
     */
    public static class ServerProtocol
    {
        public static final String LOGIN_API_URL_PORT_DEV = ":8090";
        public static final String LOGIN_API_URL_DEV = "https://app.loginhost.example";

        public static final String LOGIN_API_URL_PORT_PRO = ":8080";
        public static final String LOGIN_API_URL_PRO = "https://app.loginhost.example";

        public static final String LOGIN_API_URL_EUROPE = "https://v2-app.loginhost.example"; // eu
        public static final String LOGIN_API_URL_CNINA_PROXY = "https://app.cn.loginhost.example"; // china
        public static final String LOGIN_API_URL_PORT_CHINA_PROXY = ":8080";

        public static final String LOGIN_API_URL_CHINA_TENCENT = "https://203.0.113.10"; // chinatencent
        public static final String LOGIN_API_URL_PORT_CHINA_TENCENT = ":8080";

        // chosen by the value of the server type
        public static String LoginAPIURL()
        {
            // serverType.getValue() picks the base: 0 gives the DEV host with :8090, 2 the
            // CNINA_PROXY host with :8080, 3 the EUROPE host with no port, and 4 the CHINA_TENCENT
            // address with :8080. Any other value gives the PRO host with :8080; for example,
            // value 1 falls to default and yields the PRO host followed by :8080. The DEV and PRO
            // host strings are equal here, so only the port tells them apart.
            switch (serverType.getValue()) {
                case 0:
                    return LOGIN_API_URL_DEV + LOGIN_API_URL_PORT_DEV;
                case 2:
                    return LOGIN_API_URL_CNINA_PROXY + LOGIN_API_URL_PORT_CHINA_PROXY;
                case 3:
                    return LOGIN_API_URL_EUROPE;
                case 4:
                    return LOGIN_API_URL_CHINA_TENCENT + LOGIN_API_URL_PORT_CHINA_TENCENT;
                default:
                    return LOGIN_API_URL_PRO + LOGIN_API_URL_PORT_PRO;
            }
        }

        /**
         * The _v2 paths replace their plain twins only in methods that test for EUROPE or
         * CHINA_TENCENT, and only for USER. Consultant paths have no _v2 form and stay the same on
         * every server.
         */
        public static final String USER_SIGNUP_PATH_v2 = LoginAPIURL() + "/api/customers"; //유럽 서버
        public static final String USER_SIGNUP_PATH =  LoginAPIURL() + "/api/users";
        public static final String USER_LOGIN_SNS_PATH = LoginAPIURL() + "/api/login/social";
        public static final String USER_LOGIN_PATH = LoginAPIURL() + "/api/login";
        public static final String USER_UPDATE_INFO_PATH_v2 = LoginAPIURL() + "/api/customers/update"; //유럽 서버
        public static final String USER_UPDATE_INFO_PATH = LoginAPIURL() + "/api/users/update";
        public static final String USER_GET_INFO_PATH_v2 = LoginAPIURL() + "/api/customers/me"; //유럽 서버
        public static final String USER_GET_INFO_PATH = LoginAPIURL() + "/api/users/me";
        public static final String USER_FIND_PASSWORD_PATH_v2 = LoginAPIURL() + "/api/customers/password"; //유럽 서버
        public static final String USER_FIND_PASSWORD_PATH = LoginAPIURL() + "/api/users/password";
        public static final String USER_CHANGE_PASSWORD_PATH_v2 = LoginAPIURL() + "/api/customers/password_change"; //유럽 서버
        public static final String USER_CHANGE_PASSWORD_PATH =  LoginAPIURL() + "/api/users/password_change";
        public static final String USER_REGISTER_PRODUCT_PATH =  LoginAPIURL() + "/api/products/enter";
        /**
         * Unlike the other paths, this one has no /api segment, and onRequestGetProductInfo sends
         * it without any token header.
         */
        public static final String USER_GET_PRODUCT_INFO_PATH =  LoginAPIURL() + "/product/info";
        public static final String USER_GET_CONSULTANT_LIST =  LoginAPIURL() + "/api/consultants";


        /**
         * Resolves to the same URL as USER_GET_CONSULTANT_LIST. requestSignup POSTs to it for
         * consultants, while onRequestGetBMList reads it with GET.
         */
        public static final String BM_SIGNUP_PATH = LoginAPIURL() + "/api/consultants";
        public static final String BM_LOGIN_SNS_PATH = LoginAPIURL() + "/api/consultants/login/social";
        public static final String BM_LOGIN_PATH = LoginAPIURL() + "/api/consultants/login";
        public static final String BM_UPDATE_INFO_PATH = LoginAPIURL() + "/api/consultants/update";
        public static final String BM_GET_INFO_PATH = LoginAPIURL() + "/api/consultants/me";
        public static final String BM_FIND_PASSWORD_PATH = LoginAPIURL() + "/api/consultants/password";
        public static final String BM_CHANGE_PASSWORD_PATH = LoginAPIURL() + "/api/consultants/password_change";
        public static final String BM_REGISTER_PRODUCT_PATH = LoginAPIURL() + "/api/consultants/products/enter";
        public static final String BM_COMPANY_CODE_PATH = LoginAPIURL() + "/api/consultants/company";

    }

    /**
     * GET and PUT are passed to Request.Builder.method; POST requests in this class use
     * Request.Builder.post instead.
     */
    public static final String POST = "POST";
    public static final String GET = "GET";
    public static final String PUT = "PUT";

    /**
     * Null until initialize creates it. The request methods read the app id, password, user type,
     * device data and date/time from it, so none of them works before initialize.
     */
    public IConfiguration configuration;
    /**
     * Replaced by each initialize. getRequestToken reads the session token from it and saveToken
     * writes it; logout, password change and password reset clear it.
     */
    public LoginCache loginCache;

    /**
     * Static even though the instance method initialize sets it, so the static
     * loginWithSavedCredentials can reach the JUtility preferences. Every instance shares this
     * value and serverType below.
     */
    public static Context context;

    /**
     * Read by ServerProtocol once, at its initialization, and by the request methods on every call
     * to choose between EUROPE/CHINA_TENCENT handling and the default handling.
     */
    public static ServerType serverType;

    /**
     * return the shared instance.
     */
    public synchronized static DratavoLoginAPI getInstance()
    {
        // Creates the object lazily on the first call. The method is synchronized, so two threads
        // calling it at the same time still get one shared object.
        if(instance == null)
        {
            instance = new DratavoLoginAPI();
        }
        return instance;
    }

    /**
     * Initialize this API with required information.
     * <p>
     * !Important: This should be called first before calling any other functions. You can retrieve the UserType and ServerType information in the launcher app.
     * @param appID Pre-assigned application ID.
     * @param userType Pre-assigned user type.
     * @param serverType Pre-assigned network server type.
     */
    public synchronized void initialize(Context context, int appID, UserType userType, ServerType serverType) {
        // These statics must be set before ServerProtocol is first touched, because its paths are
        // fixed from serverType at that moment.
        this.context = context;
        this.serverType = serverType;
        // Persists the app id, user type and login server through JUtility, in addition to the
        // IConfiguration built below.
        JUtility.setAppID(context, appID, userType);
        JUtility.setLoginServer(context, serverType);

        try{
            // Only the first successful initialize creates a configuration; later calls keep it
            // even if they pass a different context. An exception here is printed and swallowed,
            // and configuration stays as it was.
            if (configuration == null) {
                configuration = IConfiguration.Factory.createConfiguration(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A new LoginCache is made on every call and keyed by the configuration's package name, so
        // configuration must be set by this point.
        loginCache = new LoginCache(context, configuration.getPackageName());
    }

    /**
     * Last parsed accounts. Login, signup, getInfo and the update calls replace them from OkHttp
     * callback threads, and getAccountID and getAccountEmail read whichever one matches the user
     * type.
     */
    public UserAccount userAccount = null;
    public CounselorAccount counselorAccount = null;
    /**
     * Set by onRequestGetProductInfo and by a successful onRequestProductEnter. When it is set,
     * onRequestUseProduct returns its app object instead of the raw reply.
     */
    public ProductInfo productInfo = null;
    /**
     * Holds only the latest call started by a request method, and each new request overwrites it.
     * onRequestGetProductInfo does not store its call here.
     */
    public Call call;

    /**
     * Debug overrides apply only while debugMode is true and the matching value is set; getAppId
     * and getRequestPassword apply the rule.
     */
    public boolean debugMode = false;
    public int debugAppId = -1;
    public String debugPassword = null;

    public void setDebugMode(boolean debugMode, int debugAppId, String debugPassword) {
        this.debugMode = debugMode;
        this.debugAppId = debugAppId;
        this.debugPassword = debugPassword;
    }

    /**
     * A debugAppId of -1 means no override. With debugMode true and debugAppId 7 this returns 7.
     * With debugMode false and debugAppId 7 it returns configuration.getAppID(). With debugAppId
     * -1 it returns configuration.getAppID() whatever debugMode is.
     */
    public final int getAppId() {
        if (debugAppId == -1)
            return configuration.getAppID();
        else
            if(debugMode)
                return debugAppId;
            else
                return configuration.getAppID();
    }

    public DratavoLoginAPI() {
        // Connect, read and write timeouts are 30 seconds each. A pool allowing zero idle
        // connections keeps no connection for reuse after a call ends, and only HTTP/1.1 is
        // offered to the server.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(0, 5, TimeUnit.MINUTES))
                .protocols(Arrays.asList(Protocol.HTTP_1_1))
                .addInterceptor(loggingInterceptor)
                .build();
    }

    /**
     * getRequestToken returns the sentinel NONE when the cache has no token. In that case the
     * callback gets onError(-101) synchronously on the caller's thread, and the caller must stop,
     * which it does when this returns false. A stored token whose text is exactly NONE also counts
     * as logged out.
     */
    public final boolean ensureLoggedIn(ResponseCallback callback) {
        if(getRequestToken().equals("NONE"))
        {
            callback.onError(-101);
            return false;
        }

        return true;
    }

    /**
     * Static, and takes the target object explicitly so anonymous callbacks can pass
     * DratavoLoginAPI.this. If the reply has no token key, null is passed to putToken; the write
     * is not skipped.
     */
    public static void saveToken(DratavoLoginAPI dratavoLoginAPI, ResponseSignup loginAccountResponse) {
        String token = null;
        if (loginAccountResponse.has("token"))
            token = loginAccountResponse.getString("token");

        dratavoLoginAPI.loginCache.putToken(token);
    }

    /**
     * Maps a null cached token to the string NONE, the sentinel that ensureLoggedIn tests for. Any
     * non-null token is returned unchanged.
     */
    public final String getRequestToken() {
        String token = "NONE";
        if (loginCache.getToken() == null)
            return token;
        else
            token = loginCache.getToken();
        return token;
    }

    /**
     * Cancels every queued and running call on this client, not only the one held in the call
     * field. An OkHttp call cancelled after enqueue reports through onFailure, so the onFailure
     * handlers of pending requests run.
     */
    public void cancelTask() {
        for (Call call : httpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call : httpClient.dispatcher().runningCalls()) {
            call.cancel();
        }
    }

    /**
     * Follows the same rule as getAppId, with null as the no-override marker. debugPassword is
     * used only when it is non-null and debugMode is true; otherwise the configured app password
     * is returned.
     */
    public final String getRequestPassword() {
        String password;
        if (debugPassword == null) {
            return configuration.getAppPassword();
        } else {
            if(debugMode)
                password = debugPassword;
            else
                password = configuration.getAppPassword();
        }
        return password;
    }

    /**
     * Return user type
     */
    public int getUsertype(){
        // Returns the numeric value of the configured UserType, not the enum.
        return configuration.getUserType().getValue();
    }

    /**
     * Return an account ID of current logged in user
     */
    public int getAccountID(){
        int accountID = -1;

        // USER reads userAccount and every other user type reads counselorAccount. The result
        // stays -1 when that account has not been loaded yet, for example before any login reply
        // has arrived.
        switch (configuration.getUserType())
        {
            case USER:
                if(userAccount != null)
                    accountID = userAccount.getAccount_id();
                break;
            default:
                if(counselorAccount != null)
                    accountID =  counselorAccount.getAccount_id();
                break;
        }
        return accountID;
    }

    /**
     * Return an account email of current logged in user
     */
    public String getAccountEmail(){
        // Stays null in the same cases where getAccountID gives -1: the account matching the user
        // type has not been parsed yet.
        String accountEmail = null;

        switch (configuration.getUserType())
        {
            case USER:
                if(userAccount != null)
                    accountEmail = userAccount.getEmail();
                break;
            default:
                if(counselorAccount != null)
                    accountEmail =  counselorAccount.getEmail();
                break;
        }
        return accountEmail;
    }

    /**
     * Static and takes its own context, so it can be called before initialize. It writes a boolean
     * preference and does not touch this class's request state.
     */
    public static void setIndividuel(Context context, boolean isIndividuel) {
        PreferenceHandler.setBoolPreferences(context,
               JUtility.PREF_KEY_IS_INDIVIDUEL
                , isIndividuel);
    }

    /**
     * Registers a product number without calling ensureLoggedIn, so the request goes out even when
     * no token is cached. The success value depends on whether productInfo was loaded earlier.
     */
    public void onRequestUseProduct(final ResponseCallback callback, String productNumber) {
        Objects.requireNonNull(callback, "callback is marked non-null but is null");

        String userToken;
        FormBody requestBody;

        // EUROPE and CHINA_TENCENT take the token saved in JUtility by requestLogin or
        // requestSignup and send the app id as application_id. All other servers take the
        // LoginCache token and send the app id as apk_url_mng_id. The remaining fields are
        // identical in both branches, and first_use_date is always Y.
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            userToken = JUtility.getUserToken(context);
            requestBody = new FormBody.Builder()
                    .add("optic_number", productNumber)
                    .add("password", getRequestPassword())
                    .add("application_id", String.valueOf(getAppId()))
                    .add("use_date", configuration.getDate())
                    .add("use_time", configuration.getTime())
                    .add("mac_address", configuration.getMacAddress())
                    .add("first_use_date", "Y")
                    .add("lat", configuration.getGPSLatitude())
                    .add("lng", configuration.getGPSLongitude())
                    .build();
        } else {
            userToken = getRequestToken();
            requestBody = new FormBody.Builder()
                    .add("optic_number", productNumber)
                    .add("password", getRequestPassword())
                    .add("apk_url_mng_id", String.valueOf(getAppId()))
                    .add("use_date", configuration.getDate())
                    .add("use_time", configuration.getTime())
                    .add("mac_address", configuration.getMacAddress())
                    .add("first_use_date", "Y")
                    .add("lat", configuration.getGPSLatitude())
                    .add("lng", configuration.getGPSLongitude())
                    .build();
        }

        // USER goes to the user product path with the X-DRATAVO-TOKEN header; any other user type
        // uses the consultant path and header.
        Request request = new Request.Builder()
                .url(configuration.getUserType() == UserType.USER? ServerProtocol.USER_REGISTER_PRODUCT_PATH : ServerProtocol.BM_REGISTER_PRODUCT_PATH)
                .post(requestBody)
                .addHeader(configuration.getUserType() == UserType.USER? "X-DRATAVO-TOKEN" : "X-DRATAVO-CONSULTANT-TOKEN", userToken)
                .build();

        // Stored in call so the latest request can be reached. enqueue runs the callbacks below on
        // an OkHttp worker thread, not the Android main thread.
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read fully as a string before the status check, because OkHttp lets
                // a response body be consumed only once and both branches parse it.
                String bodyString = response.body().string();
                int statusCode = response.code();

                try {
                    // Any status other than 200, including other 2xx codes, is handled as an
                    // error.
                    if (statusCode != 200 ) {
                        ErrorBody errorBody = new ErrorBody(bodyString);
                        // Stays -1 when the error body has no readable error code, so the callback
                        // still gets onError, with -1.
                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);

                    } else {
                        final ResponseBody responseBody = new ResponseBody(bodyString);
                        String resultCode = responseBody.getString("result_code");
                        // A 200 reply can still fail. A result_code other than the string 0 is
                        // passed to onError as a String, not an int.
                        if (resultCode.equals("0")) {
                            // If an earlier onRequestGetProductInfo or onRequestProductEnter set
                            // productInfo, that object is returned instead of this reply's body.
                            if(productInfo == null)
                                callback.onSuccess(responseBody);
                            else
                                callback.onSuccess(productInfo.getObjectForApp());
                        } else {
                            callback.onError(resultCode);
                        }
                    }

                } catch (ResponseBody.ResponseBodyException e) {
                    // A ResponseBodyException raised while parsing in this block goes to
                    // onFailure, the same channel used for network errors.
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });

    }

    /**
     * Send a request to retrieve a list of All BMs.
     *
     * @param callback the response callback containing the BM list.
     *                 You can find the object type details in the {@link ResponseCallback}.
     *
     */
    public void onRequestGetBMList(final ResponseCallback callback, RequestGetBMListInfo requestGetBMListInfo) {
        Objects.requireNonNull(callback, "callback is marked non-null but is null");
        // Both arguments must be non-null. The filters inside the info object may be null; a null
        // filter is simply left out of the query.
        Objects.requireNonNull(requestGetBMListInfo, "info is marked non-null but is null");

        // Stops here with onError(-101) when no token is cached, and onDidStart is not called in
        // that case.
        if (!ensureLoggedIn(callback)) {
            return;
        }

        // Each non-null filter becomes one query parameter. For example, if company_ids is set and
        // the rest are null, the consultant list URL carries only the company_ids parameter with
        // that value.
        HttpUrl.Builder builder = HttpUrl.parse(ServerProtocol.USER_GET_CONSULTANT_LIST).newBuilder();
        if (requestGetBMListInfo.getCompany_ids() != null)
            builder.addQueryParameter("company_ids", requestGetBMListInfo.getCompany_ids());

        if (requestGetBMListInfo.getBranch_ids() != null)
            builder.addQueryParameter("branch_ids", requestGetBMListInfo.getBranch_ids());

        if (requestGetBMListInfo.getShop_ids() != null)
            builder.addQueryParameter("shop_ids", requestGetBMListInfo.getShop_ids());

        if (requestGetBMListInfo.getPosition_ids() != null)
            builder.addQueryParameter("position_ids", requestGetBMListInfo.getPosition_ids());

        // The consultant token header is sent whatever the configured user type, and the path is
        // the same on every server type.
        Request request = new Request.Builder()
                .url(builder.build())
                .method(GET, null)
                .addHeader("X-DRATAVO-CONSULTANT-TOKEN", getRequestToken())
                .build();

        // onDidStart fires before the call is enqueued, so the callback sees the start before any
        // result.
        callback.onDidStart();
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bodyString = response.body().string();
                int statusCode = response.code();

                try {
                    if (statusCode != 200 ) {
                        ErrorBody errorBody = new ErrorBody(bodyString);
                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);

                    } else {
                        // The parse serves only as a check: on success the raw body string is
                        // handed on, not this JSONArray. A JSON object body, for example, throws
                        // here and leaves ja null.
                        JSONArray ja = null;
                        try{
                            ja = new JSONArray(bodyString);
                        }catch (JSONException exception){
                            exception.printStackTrace();
                        }
                        // an empty or unreadable list is reported as -205
                        if( ja != null){
                            if( ja.length() > 0)
                                callback.onSuccess(bodyString);
                            else
                                callback.onError(-205);
                        }
                        else
                            callback.onError(-205);
                    }

                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Return a product information of specific optic product number.
     *
     * @param callback the response callback containing the product information.
     *                 You can find the object type details in the {@link ResponseCallback}.
     *
     */
    public void onRequestGetProductInfo(final ResponseCallback callback, String opticNumber) {
        Objects.requireNonNull(callback, "callback is marked non-null but is null");

        // No token header is sent below, but a cached token is still required before the request
        // is made.
        if (!ensureLoggedIn(callback)) {
            return;
        }

        // Both the optic number and the app password go in the query string of a GET.
        HttpUrl.Builder builder = HttpUrl.parse(ServerProtocol.USER_GET_PRODUCT_INFO_PATH).newBuilder();
        builder.addQueryParameter("optic_number", opticNumber);
        builder.addQueryParameter("password", getRequestPassword());

        Request request = new Request.Builder()
                .url(builder.build())
                .method(GET, null)
                .build();

        // This call is not stored in call, so only cancelTask can cancel it.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Unlike the other methods, a network failure here goes to onError with the
                // message, not to onFailure.
                callback.onError(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bodyString = response.body().string();
                int statusCode = response.code();

                try {
                    if (statusCode != 200 ) {
                        // The raw HTTP status is passed to onError, and the error body is not
                        // parsed.
                        callback.onError(statusCode);
                    } else {
                        // Stores the parsed product in productInfo, which later
                        // onRequestUseProduct replies return in place of their own body.
                        productInfo = new ProductInfo(new ResponseBody(bodyString), getAppId(), loginCache);
                        callback.onSuccess(productInfo.getObjectForApp());
                    }
                } catch (Exception e) {
                    // This catch takes any Exception, so a parse problem or an exception thrown
                    // inside onSuccess also ends in onError with the message.
                    e.printStackTrace();
                    callback.onError(e.getMessage());
                }
            }
        });
    }

    /**
     * Sends the same request as onRequestUseProduct, with two differences. A success always builds
     * and stores a new productInfo from this reply. On EUROPE and CHINA_TENCENT, error code 4010
     * starts a new login with the saved credentials.
     */
    public void onRequestProductEnter(final ResponseCallback callback, String productNumber) {
        Objects.requireNonNull(callback, "callback is marked non-null but is null");

        //user_token, password
        String userToken;
        FormBody requestBody;
        // The branching mirrors onRequestUseProduct: the JUtility token and application_id for
        // EUROPE and CHINA_TENCENT, and the LoginCache token and apk_url_mng_id elsewhere.
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            userToken = JUtility.getUserToken(context);
            requestBody = new FormBody.Builder()
                    .add("optic_number", productNumber)
                    .add("password", getRequestPassword())
                    .add("application_id", String.valueOf(getAppId()))
                    .add("use_date", configuration.getDate())
                    .add("use_time", configuration.getTime())
                    .add("mac_address", configuration.getMacAddress())
                    .add("first_use_date", "Y")
                    .add("lat", configuration.getGPSLatitude())
                    .add("lng", configuration.getGPSLongitude())
                    .build();
        } else {
            userToken = getRequestToken();
            requestBody = new FormBody.Builder()
                    .add("optic_number", productNumber)
                    .add("password", getRequestPassword())
                    .add("apk_url_mng_id", String.valueOf(getAppId()))
                    .add("use_date", configuration.getDate())
                    .add("use_time", configuration.getTime())
                    .add("mac_address", configuration.getMacAddress())
                    .add("first_use_date", "Y")
                    .add("lat", configuration.getGPSLatitude())
                    .add("lng", configuration.getGPSLongitude())
                    .build();
        }

        // Kept in a local so the response callback can hand the same path to
        // loginWithSavedCredentials.
        String URL_PATH= configuration.getUserType() == UserType.USER? ServerProtocol.USER_REGISTER_PRODUCT_PATH : ServerProtocol.BM_REGISTER_PRODUCT_PATH;
        Request request = new Request.Builder()
                .url(URL_PATH)
                .post(requestBody)
                .addHeader(configuration.getUserType() == UserType.USER? "X-DRATAVO-TOKEN" : "X-DRATAVO-CONSULTANT-TOKEN", userToken)
                .build();

        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bodyString = response.body().string();
                int statusCode = response.code();

                try {
                    if (statusCode != 200 ) {
                        ErrorBody errorBody = new ErrorBody(bodyString);
                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                        // On EUROPE or CHINA_TENCENT, error code 4010 does not reach the caller's
                        // onError here. The saved login is replayed instead, and the original
                        // callback, path and product number travel with it. On other servers, and
                        // for other codes, onError gets the parsed code.
                        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
                            if (errorCode == 4010) {
                                loginWithSavedCredentials(DratavoLoginAPI.this, callback, URL_PATH, productNumber);
                            } else {
                                callback.onError(errorCode);
                            }
                        } else {
                            callback.onError(errorCode);
                        }

                    } else {
                        final ResponseBody responseBody = new ResponseBody(bodyString);
                        String resultCode = responseBody.getString("result_code");
                        if (resultCode.equals("0")) {
                            // The body is parsed a second time, into ProductInfo. A result_code
                            // other than 0 leaves productInfo unchanged.
                            productInfo = new ProductInfo(new ResponseBody(bodyString), getAppId(), loginCache);
                            callback.onSuccess(productInfo.getObjectForApp());
                        } else {
                            callback.onError(resultCode);
                        }
                    }

                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    // Logs in again with the saved credentials
    public static void loginWithSavedCredentials(DratavoLoginAPI instance, ResponseCallback callback, String path, String productNumber) {
        // Reads which kind of login was saved last. requestLoginSNS stores its two social tokens
        // in the same email and password slots that requestLogin uses, and sets the SNS flag to
        // true.
        if (JUtility.isLoginSNS(context)) {
            String youtubeAccessToken = JUtility.getLoginEmail(context);
            String youtubeAccessIdToken = JUtility.getLoginPassword(context);

            // The login request re-saves the same credentials before sending. The wrapper callback
            // receives the caller's callback together with the path and product number.
            instance.requestLoginSNS(new ProductEnterSnsLoginCallback(instance, callback, path, productNumber), youtubeAccessToken, youtubeAccessIdToken);
        } else {
            String id = JUtility.getLoginEmail(context);
            String pwd = JUtility.getLoginPassword(context);

            // For a password login, the saved email and password come from the last requestLogin
            // call.
            instance.requestLogin(new ProductEnterLoginCallback(instance, callback, path, productNumber), id, pwd);
        }
    }

    public void onRequestLogout(final ResponseCallback callback) {
        Objects.requireNonNull(callback, "callback is marked non-null but is null");
        // Only clears local state and never contacts the server. onSuccess(203) is delivered
        // synchronously on the caller's thread.
        loginCache.clearAll();
        callback.onSuccess(203);
    }

    /**
     * Request password change information of current user.
     *
     * <p>
     * Change the current user's password.
     * @param currentPassword Current password of the user.
     * @param newPassword New password of the user.
     * @param callback the response callback containing the change password result.
     *                 You can find the object type details in the {@link ResponseCallback}
     *                  - 202: Successfully changed the user password
     */
    public void requestChangePassword(final ResponseCallback callback, String currentPassword, String newPassword) {
        Objects.requireNonNull(callback, "callback is marked non-null but is null");

        // Requires a cached token. The current password is sent along with the new one, and the
        // header type follows the user type.
        if (!ensureLoggedIn(callback)) {
            return;
        }

        FormBody body = new FormBody.Builder()
                .add("password", currentPassword)
                .add("new_password", newPassword).build();

        String URL_PATH=configuration.getUserType() == UserType.USER? ServerProtocol.USER_CHANGE_PASSWORD_PATH : ServerProtocol.BM_CHANGE_PASSWORD_PATH;
        // On EUROPE and CHINA_TENCENT only the user path switches to its _v2 form; consultants
        // keep the same path.
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            URL_PATH = configuration.getUserType() == UserType.USER? ServerProtocol.USER_CHANGE_PASSWORD_PATH_v2 : ServerProtocol.BM_CHANGE_PASSWORD_PATH;
        }
        Request request = new Request.Builder()
                .url(URL_PATH)
                .addHeader(configuration.getUserType() == UserType.USER? "X-DRATAVO-TOKEN" : "X-DRATAVO-CONSULTANT-TOKEN", getRequestToken())
                .post(body)
                .build();

        callback.onDidStart();
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bodyString = response.body().string();
                int statusCode = response.code();

                try {
                    if (statusCode != 200 ) {
                        ErrorBody errorBody = new ErrorBody(bodyString);
                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);
                    } else {
                        // After a 200 the login cache is cleared before 202 is delivered, and the
                        // reply body is not parsed.
                        loginCache.clearAll();
                        callback.onSuccess(202);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Request a reset password of current user.
     *
     * <p>
     * Request to reset the current user's password.
     * @param callback the response callback containing the reset password result.
     *                 You can find the object type details in the {@link ResponseCallback}
     *                 - 201: Successfully reseted the user password
     */
    public void requestFindPassword(final ResponseCallback callback, String email) {
        Objects.requireNonNull(callback, "callback is marked non-null but is null");
        // Needs no cached token and sends no token header, so it can be called by a user who is
        // not logged in. email must be non-null.
        Objects.requireNonNull(email, "email is marked non-null but is null");

        FormBody body = new FormBody.Builder()
                .add("email", email)
                .add("app_id", String.valueOf(getAppId())).build();

        String URL_PATH=configuration.getUserType() == UserType.USER? ServerProtocol.USER_FIND_PASSWORD_PATH : ServerProtocol.BM_FIND_PASSWORD_PATH;
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            URL_PATH = configuration.getUserType() == UserType.USER? ServerProtocol.USER_FIND_PASSWORD_PATH_v2 : ServerProtocol.BM_FIND_PASSWORD_PATH;
        }

        Request request = new Request.Builder()
                .url(URL_PATH)
                .post(body)
                .build();

        callback.onDidStart();
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bodyString = response.body().string();
                int statusCode = response.code();

                try {
                    if (statusCode != 200 ) {
                        ErrorBody errorBody = new ErrorBody(bodyString);
                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);

                    } else {
                        // A successful reset also clears the local login cache before 201 is
                        // reported, and the reply body is not parsed.
                        loginCache.clearAll();
                        callback.onSuccess(201);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Request user information
     *
     * <p>
     * The server requires a user token or the user will receive a failure message.
     * @param callback the response callback containing the information.
     *                 You can find the object type details in the {@link ResponseCallback}
     *                 - UserAccount: on User Login and valid token
     *                 - CounselorAccount: on BM Login and valid token
     */
    public void requestGetInfo(final ResponseCallback callback) {
        Objects.requireNonNull(callback, "callback is marked non-null but is null");

        if (!ensureLoggedIn(callback)) {
            return;
        }

        // The path follows the user type, with the _v2 user path on EUROPE and CHINA_TENCENT.
        String URL_PATH=configuration.getUserType() == UserType.USER? ServerProtocol.USER_GET_INFO_PATH : ServerProtocol.BM_GET_INFO_PATH;
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            URL_PATH = configuration.getUserType() == UserType.USER? ServerProtocol.USER_GET_INFO_PATH_v2 : ServerProtocol.BM_GET_INFO_PATH;
        }
        Request request = new Request.Builder()
                .url(URL_PATH)
                .method(GET, null)
                .addHeader(configuration.getUserType() == UserType.USER? "X-DRATAVO-TOKEN" : "X-DRATAVO-CONSULTANT-TOKEN", getRequestToken())
                .build();

        callback.onDidStart();
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bodyString = response.body().string();
                int statusCode = response.code();

                try {
                    if (statusCode != 200 ) {
                        ErrorBody errorBody = new ErrorBody(bodyString);
                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);
                    } else {
                        // bake cache with new token
                        final ResponseSignup responseSignup = new ResponseSignup(bodyString);
                        // If the reply lacks a token key, saveToken writes null, and the account
                        // parse below still runs.
                        saveToken(DratavoLoginAPI.this, responseSignup);

                        // Any type other than USER is parsed as a CounselorAccount. The resulting
                        // object is both stored in the field and passed to onSuccess.
                        if (configuration.getUserType() != UserType.USER)
                        {
                            counselorAccount = new CounselorAccount(new ResponseBody(bodyString), getAppId(), loginCache);
                            callback.onSuccess(counselorAccount);
                        }
                        else
                        {
                            userAccount = new UserAccount(new ResponseBody(bodyString), getAppId(), loginCache);
                            callback.onSuccess(userAccount);
                        }
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Request a login of the user.
     *
     * <p>
     * This have to be called before calling all other functions.
     * @param email Email of the user.
     * @param password Password of the user.
     * @param callback the response callback containing the logged in user.
     *                 You can find the object type details in the {@link ResponseCallback}
     */
    public void requestLogin(final ResponseCallback callback, String email, String password) {
        // Sends the email, password and app id to the login path for the configured user type. No
        // token is needed beforehand.
        Objects.requireNonNull(callback, "callback is marked non-null but is null");

        // saved for loginWithSavedCredentials
        JUtility.setLoginEmail(context, email);
        JUtility.setLoginPassword(context, password);
        // The SNS flag is cleared so a later loginWithSavedCredentials replays a password login.
        // The credentials are saved before the request is sent, whether or not it succeeds.
        JUtility.setLoginSNS(context, false);

        FormBody body = new FormBody.Builder()
                .add("email", email)
                .add("password", password)
                .add("app_id", String.valueOf(getAppId())).build();

        Request request;

        // Both branches build the same request. The server type changes only the base URL, which
        // ServerProtocol fixes.
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            String URL_PATH=configuration.getUserType() == UserType.USER? ServerProtocol.USER_LOGIN_PATH : ServerProtocol.BM_LOGIN_PATH;

            request = new Request.Builder()
                    .url(URL_PATH)
                    .post(body)
                    .build();
        } else {
            String URL_PATH=configuration.getUserType() == UserType.USER? ServerProtocol.USER_LOGIN_PATH : ServerProtocol.BM_LOGIN_PATH;

            request = new Request.Builder()
                    .url(URL_PATH)
                    .post(body)
                    .build();
        }

        callback.onDidStart();
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bodyString = response.body().string();
                int statusCode = response.code();

                try {
                    if (statusCode != 200 ) {
                        ErrorBody errorBody = new ErrorBody(bodyString);
                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);

                    } else {
                        // The reply is parsed twice: once as ResponseSignup for its token, and
                        // once through ResponseBody into the account object.
                        final ResponseSignup responseSignupBody = new ResponseSignup(bodyString);

                        if (configuration.getUserType() != UserType.USER)
                        {
                            counselorAccount = new CounselorAccount(new ResponseBody(bodyString),
                                getAppId(), loginCache);
                            // for EUROPE SERVER
                            JUtility.setUserToken(context, counselorAccount.getToken());
                            // JUtility receives the token and account id before saveToken updates
                            // LoginCache. The EUROPE and CHINA_TENCENT product calls read this
                            // JUtility token.
                            JUtility.setUserId(context, counselorAccount.getAccount_id());

                            saveToken(DratavoLoginAPI.this, responseSignupBody);

                            callback.onSuccess(counselorAccount);
                        }
                        else
                        {
                            userAccount = new UserAccount(new ResponseBody(bodyString),
                                getAppId(), loginCache);
                            // for EUROPE SERVER
                            JUtility.setUserToken(context, userAccount.getToken());
                            JUtility.setUserId(context, userAccount.getAccount_id());

                            saveToken(DratavoLoginAPI.this, responseSignupBody);

                            callback.onSuccess(userAccount);
                        }
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Request a social login of the user.
     *
     * <p>
     * This have to be called before calling all other functions.
     * @param youtube_access_token Sent as "social".
     * @param youtube_access_id_token Sent as "social_id".
     * @param callback the response callback containing the logged in user.
     *
     */

    public void requestLoginSNS(final ResponseCallback callback, String youtube_access_token, String youtube_access_id_token) {
        // Social login: sends the two given tokens as social and social_id, plus the app id. The
        // same path is used on every server type.
        Objects.requireNonNull(callback, "callback is marked non-null but is null");

        // saved for loginWithSavedCredentials
        JUtility.setLoginEmail(context, youtube_access_token);
        JUtility.setLoginPassword(context, youtube_access_id_token);
        // The tokens are saved in the email and password slots with the SNS flag set, which is
        // what makes loginWithSavedCredentials call this method again.
        JUtility.setLoginSNS(context, true);

        FormBody body = new FormBody.Builder()
                .add("social", youtube_access_token)
                .add("social_id", youtube_access_id_token)
                .add("app_id", String.valueOf(getAppId())).build();

        String URL_PATH=configuration.getUserType() == UserType.USER? ServerProtocol.USER_LOGIN_SNS_PATH : ServerProtocol.BM_LOGIN_SNS_PATH;
        Request request = new Request.Builder()
                .url(URL_PATH)
                .post(body)
                .build();

        callback.onDidStart();
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bodyString = response.body().string();
                int statusCode = response.code();

                try {
                    if (statusCode != 200 ) {
                        ErrorBody errorBody = new ErrorBody(bodyString);
                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);

                    } else {
                        final ResponseSignup responseSignupBody = new ResponseSignup(bodyString);

                        if (configuration.getUserType() != UserType.USER) {
                            counselorAccount = new CounselorAccount(new ResponseBody(bodyString),
                                getAppId(), loginCache);
                            // Unlike requestLogin, this success branch writes the token only to
                            // LoginCache; JUtility's user token and id are left as they were.
                            saveToken(DratavoLoginAPI.this, responseSignupBody);

                            callback.onSuccess(counselorAccount);
                        } else {
                            userAccount = new UserAccount(new ResponseBody(bodyString),
                                getAppId(), loginCache);
                            saveToken(DratavoLoginAPI.this, responseSignupBody);

                            callback.onSuccess(userAccount);
                        }
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Request a signup of the user.
     *
     * <p>
     * This have to be called to get a new account.
     * @param requestLoginInfo Signup informations.
     * @param callback the response callback containing the newly made user.
     *                 You can find the object type details in the {@link ResponseCallback}
     */
    public void requestSignup(final ResponseCallback callback, RequestLoginInfo requestLoginInfo) {
        // Signup does not require a cached token. The reply's account and token are stored the
        // same way as after a login.
        Objects.requireNonNull(callback, "callback is marked non-null but is null");

        // requestLoginInfo must be non-null, with its email and password set, because
        // FormBody.Builder.add rejects a null value.
        FormBody body = new FormBody.Builder()
                .add("email", requestLoginInfo.getEmail())
                .add("password", requestLoginInfo.getPassword())
                .add("os", configuration.getOS())
                .add("language", configuration.getLanguageCode())
                .add("app_id", String.valueOf(getAppId())).build();

        String URL_PATH=configuration.getUserType() == UserType.USER? ServerProtocol.USER_SIGNUP_PATH : ServerProtocol.BM_SIGNUP_PATH;
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            URL_PATH = configuration.getUserType() == UserType.USER? ServerProtocol.USER_SIGNUP_PATH_v2 : ServerProtocol.BM_SIGNUP_PATH;
        }

        Request request = new Request.Builder()
                .url(URL_PATH)
                .post(body)
                .build();

        callback.onDidStart();
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bodyString = response.body().string();
                int statusCode = response.code();

                try {
                    if (statusCode != 200 ) {
                        ErrorBody errorBody = new ErrorBody(bodyString);
                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);

                    } else {
                        final ResponseSignup responseSignupBody = new ResponseSignup(bodyString);

                        if (configuration.getUserType() != UserType.USER) {
                            counselorAccount = new CounselorAccount(new ResponseBody(bodyString),
                                getAppId(), loginCache);
                            // The account id and token go to JUtility, so the EUROPE and
                            // CHINA_TENCENT product calls can read the token right after signup.
                            JUtility.setUserId(context, counselorAccount.getAccount_id());
                            JUtility.setUserToken(context, counselorAccount.getToken());
                            saveToken(DratavoLoginAPI.this, responseSignupBody);

                            callback.onSuccess(counselorAccount);
                        } else {
                            userAccount = new UserAccount(new ResponseBody(bodyString),
                                getAppId(), loginCache);
                            JUtility.setUserId(context, userAccount.getAccount_id());
                            JUtility.setUserToken(context, userAccount.getToken());
                            saveToken(DratavoLoginAPI.this, responseSignupBody);

                            callback.onSuccess(userAccount);
                        }
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Request a signup of the user with email and password.
     *
     * @param email Email of the user.
     * @param password Password of the user.
     * @param callback the response callback containing the newly made user.
     */
    @Deprecated
    public void requestSignup(final ResponseCallback callback, String email, String password) {
        // Older signup. It sends no app_id, always uses the plain signup paths whatever the server
        // type, and writes the token only to LoginCache, not to JUtility.
        Objects.requireNonNull(callback, "callback is marked non-null but is null");

        FormBody body = new FormBody.Builder()
                .add("email", email)
                .add("password", password)
                .add("os", configuration.getOS())
                .add("language", configuration.getLanguageCode()).build();

        Request request = new Request.Builder()
                .url(configuration.getUserType() == UserType.USER? ServerProtocol.USER_SIGNUP_PATH : ServerProtocol.BM_SIGNUP_PATH)
                .post(body)
                .build();

        callback.onDidStart();
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bodyString = response.body().string();
                int statusCode = response.code();

                try {
                    if (statusCode != 200 ) {
                        ErrorBody errorBody = new ErrorBody(bodyString);
                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);

                    } else {
                        final ResponseSignup responseSignupBody = new ResponseSignup(bodyString);

                        if (configuration.getUserType() != UserType.USER) {
                            counselorAccount = new CounselorAccount(new ResponseBody(bodyString),
                                getAppId(), loginCache);
                            saveToken(DratavoLoginAPI.this, responseSignupBody);

                            callback.onSuccess(counselorAccount);
                        } else {
                            userAccount = new UserAccount(new ResponseBody(bodyString),
                                getAppId(), loginCache);
                            saveToken(DratavoLoginAPI.this, responseSignupBody);

                            callback.onSuccess(userAccount);
                        }
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Request to update user information except user type and its properties
     *
     * <p>
     * Updates the informations of the previously logged in user.
     * @param name Name of the user.
     * @param phone Phone of the user.
     * @param birth Birth date of the user.
     * @param address Address of the user.
     * @param note Note of the user.
     * @param callback the response callback containing the updateed information.
     *                 You can find the object type details in the {@link ResponseCallback}
     */
    public void requestUpdateInfo(final ResponseCallback callback, String name, String phone, String birth, String address, String note) {
        // Requires a cached token and sends a PUT. name, phone, birth, address and note are all
        // added to the form, so none of them may be null.
        Objects.requireNonNull(callback, "callback is marked non-null but is null");

        if (!ensureLoggedIn(callback)) {
            return;
        }

        FormBody body = new FormBody.Builder()
                .add("name", name)
                .add("os", configuration.getOS())
                .add("language", configuration.getLanguageCode())
                .add("phone", phone)
                .add("birth", birth)
                .add("address", address)
                .add("note", note)
                .build();

        String URL_PATH=configuration.getUserType() == UserType.USER? ServerProtocol.USER_UPDATE_INFO_PATH : ServerProtocol.BM_UPDATE_INFO_PATH;
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            URL_PATH = configuration.getUserType() == UserType.USER? ServerProtocol.USER_UPDATE_INFO_PATH_v2 : ServerProtocol.BM_UPDATE_INFO_PATH;
        }

        // The header type follows the user type, but the reply is always handled as a user account
        // below.
        Request request = new Request.Builder()
                .url(URL_PATH)
                .method(PUT, body)
                .addHeader(configuration.getUserType() == UserType.USER? "X-DRATAVO-TOKEN" : "X-DRATAVO-CONSULTANT-TOKEN", getRequestToken())
                .build();

        callback.onDidStart();
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bodyString = response.body().string();
                int statusCode = response.code();

                try {
                    if (statusCode != 200 ) {
                        ErrorBody errorBody = new ErrorBody(bodyString);
                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);

                    } else {
                        final ResponseSignup responseSignupBody = new ResponseSignup(bodyString);

                        // The reply is always parsed as a UserAccount and stored in userAccount,
                        // whatever the configured user type; counselorAccount is not touched.
                        userAccount = new UserAccount(new ResponseBody(bodyString),
                            getAppId(), loginCache);
                        saveToken(DratavoLoginAPI.this, responseSignupBody);

                        callback.onSuccess(userAccount);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Request to update user information.
     *
     * <p>
     * Updates the informations of the current user.
     * @param name Name of the user.
     * @param phone Phone of the user.
     * @param address Address of the user.
     * @param note Note of the user.
     * @param bmPosition Job position of the user.
     * @param callback the response callback containing the updateed information.
     *                 You can find the object type details in the {@link ResponseCallback}
     */
    public void requestUpdateBMInfo(final ResponseCallback callback, String name, String phone, String address, String note, JobPosition bmPosition) {
        // Consultant version of the update. It sends the job position and company fields, always
        // with the consultant token header.
        Objects.requireNonNull(callback, "callback is marked non-null but is null");

        if (!ensureLoggedIn(callback)) {
            return;
        }

        // The company, branch and shop ids all carry the same value,
        // CompanyInfo.DRATAVO_COMPANY's. Only the position comes from the caller, and bmPosition
        // must be non-null.
        FormBody body = new FormBody.Builder()
                .add("name", name)
                .add("os", configuration.getOS())
                .add("language", configuration.getLanguageCode())
                .add("phone", phone)
                .add("address", address)
                .add("note", note)
                .add("consultant_company_id", String.valueOf(CompanyInfo.DRATAVO_COMPANY.getValue()))
                .add("consultant_branch_id", String.valueOf(CompanyInfo.DRATAVO_COMPANY.getValue()))
                .add("consultant_shop_id", String.valueOf(CompanyInfo.DRATAVO_COMPANY.getValue()))
                .add("consultant_position_id", bmPosition.getStrValue()).build();

        // For USER, the update path and its _v2 switch match requestUpdateInfo. For other types
        // the consultant path is used on every server.
        String URL_PATH=configuration.getUserType() == UserType.USER? ServerProtocol.USER_UPDATE_INFO_PATH : ServerProtocol.BM_UPDATE_INFO_PATH;
        if (serverType == ServerType.EUROPE || serverType == ServerType.CHINA_TENCENT) {
            URL_PATH = configuration.getUserType() == UserType.USER? ServerProtocol.USER_UPDATE_INFO_PATH_v2 : ServerProtocol.BM_UPDATE_INFO_PATH;
        }

        Request request = new Request.Builder()
                .url(URL_PATH)
                .method(PUT, body)
                .addHeader("X-DRATAVO-CONSULTANT-TOKEN", getRequestToken())
                .build();

        callback.onDidStart();
        call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String bodyString = response.body().string();
                int statusCode = response.code();

                try {
                    if (statusCode != 200 ) {
                        ErrorBody errorBody = new ErrorBody(bodyString);
                        int errorCode = -1;
                        try {
                            errorCode = errorBody.getErrorCode();
                        } catch(JSONException e) {
                            e.printStackTrace();
                        }
                        callback.onError(errorCode);

                    } else {
                        final ResponseSignup responseSignupBody = new ResponseSignup(bodyString);
                        // The reply is always parsed as a CounselorAccount and stored in
                        // counselorAccount, whatever the configured user type.
                        counselorAccount = new CounselorAccount(new ResponseBody(bodyString),
                            getAppId(), loginCache);
                        saveToken(DratavoLoginAPI.this, responseSignupBody);

                        callback.onSuccess(counselorAccount);
                    }
                } catch (ResponseBody.ResponseBodyException e) {
                    e.printStackTrace();
                    callback.onFailure(e.getMessage());
                }
            }
        });
    }

    /**
     * Return an SDK version
     */
    public String getSDKVersion() {
        // A fixed literal; it changes only when this line is edited.
        return  "1.1.2";
    }
}
