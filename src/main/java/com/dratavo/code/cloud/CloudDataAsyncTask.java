/*
 * Runs one cloud request on a background thread and reports the outcome to a caller-supplied
 * callback. onPreExecute asks the callback for the parameter map and shows the optional loading
 * dialog. doInBackground picks an upload or a plain request from the keys the map holds and passes
 * it to the shared CloudHelperHttpManager. onPostExecute turns the HTTP status into either the
 * response body or one of the ERROR_CODE values. The map is only read in onPreExecute, so the
 * callback must be ready to supply it when the task is executed.
 */
package com.dratavo.code.cloud;

import android.app.Dialog;
import android.os.AsyncTask;

import com.dratavo.code.http.HelperHttpResponse;
import com.dratavo.code.http.SimpleHttpResponse;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;

import timber.log.Timber;

public class CloudDataAsyncTask extends AsyncTask<String, Integer, SimpleHttpResponse> {
    /**
     * Holds the map returned by onTalkRequestJsonData itself, so keys removed during the request
     * are removed from that map.
     */
    private HashMap<String, Object> paramMap;
    private final int API_SEND_IMAGES = 0;

    public static final int ERROR_CODE_FAIL = 2;                //요청 실패
    public static final int ERROR_CODE_CANCEL = 3;              //요청 취소
    public static final int ERROR_CODE_NO_CONNECTION = 4;       //네트워크 Error
    public static final int ERROR_CODE_BAD_REQUEST = 5;         //서버상 Bad Request
    public static final int ERROR_CODE_SERVERERROR = 6;         //서버 에러
    public static final int ERROR_CODE_AUTH_EXPIRE = 7;         //자동로그인 시 날짜 만료
    public static final int ERROR_CODE_PARSING_ERROR = 9;

    /**
     * Call order: onTalkPreRequest, then onTalkRequestJsonData before the background step, then
     * either onTalkRequestContents or onTalkRequestError; for 400 and 404,
     * onTalkRequestErrorContents comes first.
     */
    public interface TalkDataAsyncTaskCallback {
        void onTalkPreRequest();
        HashMap<String, Object> onTalkRequestJsonData();    //요청할 데이터를 세팅
        void onTalkRequestContents(String contents);        //요청한 결과 텍스트
        void onTalkRequestErrorContents(String contents);        //요청 오류 결과 텍스트
        void onTalkRequestError(int type);             //요청한 실패 타입
        void onTalkCancelRequest();                         //사용자가 Cancel 했을 떄 처리
    }

    private Dialog mLoadingDialog = null;                    //처리 중 다이얼로그

    private CloudDataAsyncTask.TalkDataAsyncTaskCallback mCallback = null;

    private int ApiList = -1;
    /**
     * Set by onCancelled; doInBackground checks it before sending and onPostExecute checks it
     * before reading the response.
     */
    private boolean isCanceled = false;

    /**
     * Without a dialog, every dialog step below is skipped.
     */
    public CloudDataAsyncTask(CloudDataAsyncTask.TalkDataAsyncTaskCallback callback) {
        this(callback, null);
    }

    public CloudDataAsyncTask(CloudDataAsyncTask.TalkDataAsyncTaskCallback callback, Dialog loadingDialog) {
        mLoadingDialog = loadingDialog;
        mCallback = callback;
    }

    @Override
    protected void onPreExecute() {

        // With no callback, paramMap stays null and doInBackground returns a 400 response without
        // sending anything.
        if(mCallback != null) {
            mCallback.onTalkPreRequest();
            paramMap = mCallback.onTalkRequestJsonData();
        }

        if (mLoadingDialog != null) {
            mLoadingDialog.show();
        }
    }

    /**
     * Cancels the dialog and notifies the callback before setting the flag.
     */
    protected void onCancelled() {
        super.onCancelled();
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
        }

        if(mCallback != null) {
            mCallback.onTalkCancelRequest();
        }

        isCanceled = true;
    }

    // 인증 토큰 값은 로그에 남기지 않음
    private static boolean isSecretKey(String key) {
        return "Authorization".equals(key) || "access_token".equals(key) || "X-DRATAVO-TOKEN".equals(key);
    }

    @Override
    protected SimpleHttpResponse doInBackground(String... params) {
        // This is AsyncTask's own cancel flag, separate from the isCanceled field.
        if(isCancelled()) {
            return null;
        }

        if (paramMap != null) {
            Timber.d("paramMap" + " size=" + paramMap.size());
            for(Map.Entry<String, Object> entry : paramMap.entrySet()) {
                // A secret key such as "Authorization" is logged as *** while other values are
                // logged through String.valueOf.
                String value = isSecretKey(entry.getKey()) ? "***" : String.valueOf(entry.getValue());
                Timber.d("\"" + entry.getKey() + "\": \"" + value + "\",");
            }
        }

        // A missing callback, an empty map or a cancel yields a 400 response, which onPostExecute
        // reports as onTalkRequestErrorContents followed by ERROR_CODE_BAD_REQUEST.
        if(mCallback != null && paramMap != null && paramMap.size() > 0 && !isCanceled) {
            try {
                SimpleHttpResponse response;

                // Keys are checked in the order file, image, original_image. Each path key is
                // removed so it is not also sent as a text field, and "file" and "image" use the
                // same upload method.
                if (paramMap.get("file") != null) {
                    //파일 전송
                    String file = (String) paramMap.get("file");
                    paramMap.remove("file");
                    response = CloudHelperHttpManager.getInstance().requestDataWithImage(file, paramMap, null);
                } else if (paramMap.get("image") != null) {
                    //이미지 전송
                    String image = (String) paramMap.get("image");
                    paramMap.remove("image");
                    response = CloudHelperHttpManager.getInstance().requestDataWithImage(image, paramMap, null);
                } else if (paramMap.get("original_image") != null) {
                    //원본/분석 이미지 전송
                    String original_image = (String) paramMap.get("original_image");
                    paramMap.remove("original_image");
                    // analyzed_image travels with original_image and is removed here too, so only
                    // the remaining entries become text fields.
                    String analyze_image = (String) paramMap.get("analyzed_image");
                    paramMap.remove("analyzed_image");
                    response = CloudHelperHttpManager.getInstance().requestDataWithOrigAnalyzed(original_image, analyze_image, paramMap);
                } else {
                    // A plain request needs "url" and an integer "rest" in the map, both read by
                    // requestData.
                    response = CloudHelperHttpManager.getInstance().requestData(paramMap, null);
                }

                return response;
            } catch (Exception e) {
                // Any exception becomes a 400 response carrying the message, so the callback sees
                // it as a bad request rather than a crash.
                Timber.e(e);
                String message = "Error. isCanceled?=" + isCanceled + ", " + e.getMessage();
                return new SimpleHttpResponse(HttpStatus.SC_BAD_REQUEST, message);
            }
        } else {
            String message = "Error. isCanceled?=" + isCanceled;
            return new SimpleHttpResponse(HttpStatus.SC_BAD_REQUEST, message);
        }
    }

    @Override
    protected void onPostExecute(SimpleHttpResponse httpResponse) {
        // A cancelled task reports only ERROR_CODE_CANCEL and returns before the dismiss step at
        // the end.
        if (isCanceled) {
            if (mCallback != null) {
                mCallback.onTalkRequestError(ERROR_CODE_CANCEL);
            }
            return;
        }

        if(mCallback == null) {
            return;
        }

        if(httpResponse != null) {
            Timber.d("HTTP - getHttpStatusCode:" + httpResponse.getHttpStatusCode());
            Timber.d("HTTP - getHttpResponseBodyAsString:" + httpResponse.getHttpResponseBodyAsString().toString());

            // For example, 404 gives the body plus ERROR_CODE_BAD_REQUEST, 500 gives
            // ERROR_CODE_SERVERERROR, and 401 falls to the last branch and is reported as
            // ERROR_CODE_NO_CONNECTION.
            if(httpResponse.getHttpStatusCode() == HttpStatus.SC_OK) {
                mCallback.onTalkRequestContents(httpResponse.getHttpResponseBodyAsString().toString());
            } else if(httpResponse.getHttpStatusCode() == HelperHttpResponse.HTTP_STATUS_NO_CONNECTION) {
                mCallback.onTalkRequestError(ERROR_CODE_NO_CONNECTION);
            } else if(httpResponse.getHttpStatusCode() == HttpStatus.SC_BAD_REQUEST
                    || httpResponse.getHttpStatusCode() == HttpStatus.SC_NOT_FOUND) {
                // 요청 오류 => BadRequest로 넘겨줌
                mCallback.onTalkRequestErrorContents(httpResponse.getHttpResponseBodyAsString().toString());
                mCallback.onTalkRequestError(ERROR_CODE_BAD_REQUEST);
            } else if(httpResponse.getHttpStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                // 서버 에러
                mCallback.onTalkRequestError(ERROR_CODE_SERVERERROR);
            } else {
                // 그 외는 네트워크 에러로 처리함.
                mCallback.onTalkRequestError(ERROR_CODE_NO_CONNECTION);
            }
        } else {
            //No Connection
            mCallback.onTalkRequestError(ERROR_CODE_NO_CONNECTION);
        }

        // The dialog is dismissed only after the callback has been told the result.
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
    }
}
