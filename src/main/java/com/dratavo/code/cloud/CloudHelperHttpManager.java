/*
 * Builds and sends the app's cloud HTTP requests through one shared instance. Most methods create
 * the static Apache HttpClient on first use through getNewHttpClient and apply the 30-second
 * connect and socket timeouts to its shared params. They then read and remove control keys such as
 * url, rest, tokens and file paths from the caller's parameter map, send the remaining entries as
 * form, multipart or JSON fields, and convert the reply with HelperHttpResponse. One requestData
 * overload instead uploads a single file through a shared OkHttp client. The multipart and form
 * paths empty the caller's map as they go, so a map cannot be reused for a second call.
 */
package com.dratavo.code.cloud;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.dratavo.code.DratavoApplication;
import com.dratavo.code.http.HelperHttpResponse;
import com.dratavo.code.http.SimpleHttpResponse;
import com.dratavo.code.utils.SharedPref;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URI;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

import timber.log.Timber;

public class CloudHelperHttpManager {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile CloudHelperHttpManager httpManager = null;
    /**
     * Shared by every caller and created on the first request. Because each request method writes
     * timeouts into its params, the settings apply to the whole client.
     */
    public static HttpClient httpclient = null;
    /**
     * Built once with 60-second timeouts by the file-upload requestData; on later calls the new
     * builder is discarded.
     */
    public static OkHttpClient okHttpClient;
    /**
     * Set only by checkSession, and only when the joined header value is non-empty.
     */
    private static boolean IS_CONNECTED_SESSION = false;
    private static String COOKIE_VALUES = "";
    /**
     * Used for both the connection timeout and the socket timeout.
     */
    private int timeoutInterval = 30000;    // connection timeout value in milliseconds

    /**
     * Compared with the "rest" entry in requestData's switch; GET and GET_NOT_MAP send the same
     * kind of request.
     */
    public final int API_REST_GET = 0;
    public final int API_REST_POST = 1;
    public final int API_REST_PUT = 2;
    public final int API_REST_DELETE = 3;
    public final int API_REST_GET_NOT_MAP = 4;
    public final int API_REST_PUT_BLOB = 5;
    public final int API_REST_PATCH = 6;
    public final int API_REST_PUT_IMAGE = 7;

    public CloudHelperHttpManager(){

    }

    /**
     * The second null check inside the lock stops two threads that both passed the first check
     * from creating two instances.
     */
    public static CloudHelperHttpManager getInstance() {
        if(httpManager == null) {
            synchronized (CloudHelperHttpManager.class) {
                if(httpManager == null) {
                    httpManager = new CloudHelperHttpManager();
                }
            }
        }
        return httpManager;
    }

    /**
     * Sends the file as the single form part "fileupload", with the whole filepath as its
     * filename. Only "url" is read from the map, and no other entry is sent.
     */
    public SimpleHttpResponse requestData(String filepath, Map<String, Object> paramMap) throws Exception {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);

        Response httpResponse;

        if(okHttpClient == null) {
            okHttpClient = builder.build();
        }
        // The boundary is time-based, e.g. "-------------" followed by the current milliseconds,
        // and is set in the Content-Type header; the file part is sent as plain bytes.
        String boundary = "-------------" + System.currentTimeMillis();
        MediaType mediaType = MediaType.parse("application/octet-stream");
        File file = new File(filepath);
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("fileupload", filepath, RequestBody.create(mediaType, file))
                .build();

        Request request = new Request.Builder()
                .url((String) paramMap.get("url"))
                .addHeader("Content-Type", "multipart/form-data; boundary=" + boundary)
                .post(requestBody)
                .build();

        // execute blocks until the response arrives, so this must run off the main thread, as it
        // does in CloudDataAsyncTask.doInBackground.
        httpResponse = okHttpClient.newCall(request).execute();

        return HelperHttpResponse.getInstance().getOkHttpResponseResult(httpResponse);
    }

    /**
     * Decodes the image, re-encodes it as JPEG, and posts it as part "image". An Authorization
     * entry is moved into a header, and every other entry becomes a text part.
     */
    public SimpleHttpResponse requestDataWithImage(String filepath, Map<String, Object> paramMap, String queryString) throws Exception {

        if (httpclient == null) {
            httpclient = getNewHttpClient();
        }

        HttpResponse httpResponse;
        HttpParams params = httpclient.getParams();

        HttpConnectionParams.setConnectionTimeout(params, timeoutInterval);

        // 소켓 타임아웃시간 설정 30초
        HttpConnectionParams.setSoTimeout(params, timeoutInterval);

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        //url처리
        HttpPost httppost = new HttpPost((String) paramMap.get("url"));
        // Removing url and rest keeps them out of the text parts added below.
        paramMap.remove("url");
        paramMap.remove("rest");

        //file처리
        File file = new File(filepath);
        Timber.d("name=" + file.getName() + ", length=" + file.length());

        //Bitmap변환(orientation 처리)
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Loads the bitmap at its original size with the memory and disk caches skipped, so the
        // file is always read again. get() blocks the calling thread until decoding finishes.
        Bitmap bitmap = Glide.with(DratavoApplication.Companion.appContext())
                .asBitmap()
                .load(filepath)
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get();
        // Re-encoding at quality 100 means the uploaded bytes differ from the file; a PNG, for
        // example, is sent as JPEG data under its original name.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        builder.addPart("image", new ByteArrayBody(baos.toByteArray(), "image/jpeg", file.getName()));
        // Safe to recycle here because the JPEG bytes have already been copied into the part.
        bitmap.recycle();

        String Authorization = (String) paramMap.get("Authorization");
        // A missing or empty Authorization sets no header; an empty string is then left in the map
        // and sent as a text part.
        if(!TextUtils.isEmpty(Authorization)) {
            httppost.setHeader("Authorization", Authorization);
            paramMap.remove("Authorization");
        }

        //파라미터 처리
        if(paramMap != null && paramMap.size() > 0) {
            // toString is called on every value, so no entry may hold null.
            for (Iterator<Map.Entry<String, Object>> it = paramMap.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, Object> entry = it.next();
                String key = entry.getKey().toString();
                String value = entry.getValue().toString();
                builder.addTextBody(key, value);
                Timber.d("\"" + key + "\": \"" + value + "\"");

                it.remove(); // avoids a ConcurrentModificationException
            }
        }

        httppost.setEntity(builder.build());
        Timber.d("Start POST quest");

        httpResponse = httpclient.execute(httppost);
        return HelperHttpResponse.getInstance().getResponseResult(httpResponse);
    }

    /**
     * Posts original_image and analyzed_image, plus threeD_image when that key is present, as JPEG
     * parts decoded with BitmapFactory. An access_token entry is moved into a header, and the
     * remaining entries become text parts.
     */
    public SimpleHttpResponse requestDataWithOrigAnalyzed(String original_image, String analyzed_image, Map<String, Object> paramMap) throws Exception {

        if (httpclient == null) {
            httpclient = getNewHttpClient();
        }

        HttpResponse httpResponse;
        HttpParams params = httpclient.getParams();

        HttpConnectionParams.setConnectionTimeout(params, timeoutInterval);

        // 소켓 타임아웃시간 설정 30초
        HttpConnectionParams.setSoTimeout(params, timeoutInterval);

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

        //url처리
        HttpPost httppost = new HttpPost((String) paramMap.get("url"));

        //original_image file처리
        File file = new File(original_image);
        Timber.d("original_image name=" + file.getName() + ", length=" + file.length());

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // decodeFile returns null for an unreadable file; compress then throws, which
        // CloudDataAsyncTask turns into a 400 response.
        Bitmap bitmap = BitmapFactory.decodeFile(original_image);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        ContentBody contentBody = new ByteArrayBody(baos.toByteArray(), "image/jpeg", file.getName());
        // A part is added only when its encoded bytes are non-empty.
        if (contentBody.getContentLength() > 0) {
            builder.addPart("original_image", contentBody);
        }
        bitmap.recycle();

        //analyzed_image file처리
        file = new File(analyzed_image);
        Timber.d("analyzed_image name=" + file.getName() + ", length=" + file.length());

        bitmap.recycle();
        bitmap = BitmapFactory.decodeFile(analyzed_image);
        // Resetting the shared buffer keeps each part to its own image's bytes.
        baos.reset();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        contentBody = new ByteArrayBody(baos.toByteArray(), "image/jpeg", file.getName());
        if (contentBody.getContentLength() > 0) {
            builder.addPart("analyzed_image", contentBody);
        }
        bitmap.recycle();

        //threeD_image file처리
        String threeD_image = (String) paramMap.get("threeD_image");
        if (threeD_image != null){
            paramMap.remove("threeD_image");
            file = new File(threeD_image);
            Timber.d("threeD_image name=" + file.getName() + ", length=" + file.length());

            bitmap.recycle();
            bitmap = BitmapFactory.decodeFile(threeD_image);
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            contentBody = new ByteArrayBody(baos.toByteArray(), "image/jpeg", file.getName());
            if (contentBody.getContentLength() > 0) {
                builder.addPart("threeD_image", contentBody);
            }
            bitmap.recycle();
        }

        String access_token = (String) paramMap.get("access_token");
        if(!TextUtils.isEmpty(access_token)) {
            httppost.setHeader("access_token", access_token);
            paramMap.remove("access_token");
        }

        //파라미터 처리
        for (Iterator<Map.Entry<String, Object>> it = paramMap.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Object> entry = it.next();
            String key = entry.getKey().toString();
            String value = entry.getValue().toString();
            builder.addTextBody(key, value);
            Timber.d("\"" + key + "\": \"" + value + "\"");

            it.remove(); // avoids a ConcurrentModificationException
        }

        httppost.setEntity(builder.build());
        Timber.d("Start POST quest");

        httpResponse = httpclient.execute(httppost);
        return HelperHttpResponse.getInstance().getResponseResult(httpResponse);
    }

    /**
     * Reads the required "url" and "rest" entries, where rest must hold an Integer because of the
     * unboxing cast. It then builds the request for that method. A rest value that matches no case
     * sends nothing and passes a null response to getResponseResult.
     */
    public SimpleHttpResponse requestData(HashMap<String, Object> paramMap, String queryString) throws Exception {
        if (httpclient == null) {
            httpclient = getNewHttpClient();
        }

        HttpResponse httpResponse = null;
        HttpParams params = httpclient.getParams();

        HttpConnectionParams.setConnectionTimeout(params, timeoutInterval);

        // 소켓 타임아웃시간 설정 30초
        HttpConnectionParams.setSoTimeout(params, timeoutInterval);

        String url = (String) paramMap.get("url");
        paramMap.remove("url");

        int rest =  (int) paramMap.get("rest");
        paramMap.remove("rest");

        switch (rest) {
            case API_REST_GET:
                HttpGet httpget = new HttpGet(url);
                httpResponse = httpclient.execute(httpget);
                break;

            case API_REST_POST:
                HttpPost httppost = new HttpPost(url);

                // Token entries are moved into headers so they are not sent in the form body.
                String access_token = (String) paramMap.get("access_token");
                if(!TextUtils.isEmpty(access_token)) {
                    httppost.setHeader("access_token", access_token);
                    paramMap.remove("access_token");
                }

                String x_dratavo_token = (String) paramMap.get("X-DRATAVO-TOKEN");
                if(!TextUtils.isEmpty(x_dratavo_token)) {
                    httppost.setHeader("X-DRATAVO-TOKEN", x_dratavo_token);
                    paramMap.remove("X-DRATAVO-TOKEN");
                }

                // The locale header is read from SharedPref on every POST.
                httppost.setHeader("X-DRATAVO-LOCALE", SharedPref.INSTANCE.getSelectedLanguage());

                if(paramMap != null || paramMap.size() > 0) {
                    // The remaining entries become a URL-encoded form in UTF-8; for example,
                    // {name=a b, age=3} is sent as name=a+b&age=3, in map iteration order.
                    List<BasicNameValuePair> postParam = new ArrayList<BasicNameValuePair>();

                    for (Iterator<Map.Entry<String, Object>> it = paramMap.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, Object> entry = it.next();

                        String key = entry.getKey().toString();
                        String value = entry.getValue().toString();
                        postParam.add(new BasicNameValuePair(key, value));
                        Timber.d("\"" + key + "\": \"" + value + "\"");

                        it.remove(); // avoids a ConcurrentModificationException
                    }

                    httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
                    httppost.setEntity(new UrlEncodedFormEntity(postParam, "UTF-8"));
                }
                Timber.d("Start POST quest");
                httpResponse = httpclient.execute(httppost);
                break;

            case API_REST_PUT:
                HttpPut httpput = new HttpPut(url);

                // Same form encoding as POST, but no token or locale headers are set.
                if(paramMap != null || paramMap.size() > 0) {
                    List<BasicNameValuePair> postParam = new ArrayList<BasicNameValuePair>();

                    for (Iterator<HashMap.Entry<String, Object>> it = paramMap.entrySet().iterator(); it.hasNext(); ) {
                        Map.Entry<String, Object> entry = it.next();

                        postParam.add(new BasicNameValuePair(entry.getKey().toString(), entry.getValue().toString()));
                        Timber.d("\"" + entry.getKey().toString() + "\": \"" + entry.getValue().toString() + "\"");

                        it.remove(); // avoids a ConcurrentModificationException
                    }
                    httpput.setHeader("Content-Type", "application/x-www-form-urlencoded");
                    httpput.setEntity(new UrlEncodedFormEntity(postParam, "UTF-8"));
                }

                httpResponse = httpclient.execute(httpput);
                break;

            case API_REST_DELETE:
                HttpDelete httpdelete = new HttpDelete(url);
                httpResponse = httpclient.execute(httpdelete);
                break;

            case API_REST_GET_NOT_MAP:
                HttpGet httpget_n = new HttpGet(url);
                httpResponse = httpclient.execute(httpget_n);
                break;

            case API_REST_PUT_BLOB:
                // PATH is relative to a "CDS" folder in external storage. The whole file is read
                // into memory in 1024-byte chunks and sent as the raw PUT body.
                String inpath = (String) paramMap.get("PATH");
                paramMap.remove("PATH");

                String extPath = Environment.getExternalStorageDirectory() + "/CDS/" + inpath;
                FileInputStream inputStream = new FileInputStream(extPath);
                ByteArrayOutputStream byteBuff = new ByteArrayOutputStream();

                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];

                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    byteBuff.write(buffer, 0, len);
                }
                inputStream.close();

                byte[] allBuff = byteBuff.toByteArray();

                if(allBuff != null){
                    // Logging a byte array through toString prints its type and hash code, not its
                    // contents.
                    Log.d("TEST", "bytes: " + allBuff.toString());
                }

                HttpPut httpPutBlob = new HttpPut(url);
                httpPutBlob.setHeader("Content-Type","application/octet-stream");
                // The x-ms-blob-type header marks the upload as a block blob for the receiving
                // storage service.
                httpPutBlob.setHeader("x-ms-blob-type","BlockBlob");
                ByteArrayEntity bodyTmp = new ByteArrayEntity(allBuff);
                httpPutBlob.setEntity(bodyTmp);
                httpResponse = httpclient.execute(httpPutBlob);
                break;

            case API_REST_PATCH:
                // The remaining entries are sent as a JSON object, so {name=a, count=2} becomes
                // {"name":"a","count":2}.
                HttpPatch httpPatch = new HttpPatch(url);

                if(paramMap != null || paramMap.size() > 0) {
                    httpPatch.setHeader("Content-Type","application/json");
                    StringEntity postingString = new StringEntity(new JSONObject(paramMap).toString(),"UTF-8");
                    httpPatch.setEntity(postingString);
                }

                httpResponse = httpclient.execute(httpPatch);
                break;

            case API_REST_PUT_IMAGE:
                // Unlike PUT_BLOB, PATH here is used as the file path as given. FOLDER must be
                // present because toString is called on it.
                String extPath2 = (String) paramMap.get("PATH");
                paramMap.remove("PATH");

                String folder_nm = (String) paramMap.get("FOLDER");
                paramMap.remove("FOLDER");
                Log.d("TEST", "folderName: " + folder_nm);

                // Despite the case name, this sends a POST carrying the multipart parts folder_nm
                // and upload_image.
                HttpPost putPimageReq = new HttpPost(url);
                File fileToUpload = new File(extPath2);
                FileBody fileBodyTmp = new FileBody(fileToUpload);

                MultipartEntity entity = new MultipartEntity();
                StringBody strBody = new StringBody(folder_nm.toString());
                entity.addPart("folder_nm", strBody);
                entity.addPart("upload_image", fileBodyTmp);
                putPimageReq.setEntity(entity);

                httpResponse = httpclient.execute(putPimageReq);
                break;

        }

        return HelperHttpResponse.getInstance().getResponseResult(httpResponse);
    }

    /**
     * Joins all header values with ";", so "a=1" and "b=2" become "a=1;b=2". The result is stored
     * as the cookie string only when it is non-empty.
     */
    private static void checkSession(Header[] headers) {
        if(headers != null) {
            StringBuffer valueBuffer = new StringBuffer();
            for(int i =0; i < headers.length; i++) {
                if(i > 0) {
                    valueBuffer.append(";");
                }
                valueBuffer.append(headers[i].getValue());
            }

            // cookie text array의 사이즈 검사
            if(valueBuffer.length() > 0) {
                // cookie variable 저장
                COOKIE_VALUES = valueBuffer.toString();
                IS_CONNECTED_SESSION = true;
            }
        }
    }

    /**
     * Supplies "PATCH" as the method name to the entity-enclosing base class, so requestData can
     * send a JSON body with PATCH.
     */
    class HttpPatch extends HttpEntityEnclosingRequestBase {
        public static final String METHOD_NAME = "PATCH";

        public HttpPatch(final String url) {
            super();
            setURI(URI.create(url));
        }

        @Override
        public String getMethod() {
            return METHOD_NAME;
        }
    }

    /**
     * Configures HTTP/1.1, UTF-8 content, plain sockets on port 80 and the default SSL socket
     * factory with browser-compatible hostname checks on 443. It uses a thread-safe connection
     * manager so the shared client can serve several tasks at once.
     */
    public HttpClient getNewHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            SSLSocketFactory sf = SSLSocketFactory.getSocketFactory();
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, "UTF-8");

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", sf, 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);

            return new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            // On any setup exception, falls back to a client with default settings.
            return new DefaultHttpClient();
        }
    }
}
