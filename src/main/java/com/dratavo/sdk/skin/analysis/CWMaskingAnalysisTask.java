/*
 * Runs one native skin-masking routine off the main thread and reports the outcome to a callback.
 * The caller builds the task with a callback, an array of file paths and one of the MASKING_
 * constants, then executes it. doInBackground picks the native call by that constant and passes it
 * the leading path entries. onPostExecute then hands the resulting 1 or 0 to the callback on the
 * main thread.
 */
package com.dratavo.sdk.skin.analysis;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.dratavo.jniimagepro.masking.JNIMaskingImageProCW;

public class CWMaskingAnalysisTask extends AsyncTask<String, Integer, Integer> {

    /**
     * Selector values for mMaskingType. Any other value makes doInBackground return 0 without
     * calling native code.
     */
    public static final int MASKING_SKIN_WRINKLE = 1;
    public static final int MASKING_SKIN_PORE = 2;
    public static final int MASKING_SKIN_IMPURITY = 3;
    public static final int MASKING_SKIN_SPOT = 4;
    public static final int MASKING_SKIN_KERATIN = 5;
    public static final int MASKING_SKIN_SEBUM = 6;
    public static final int MASKING_SKIN_SHINE = 7;
    public static final int MASKING_SKIN_SENSITIVITY = 8;
    public static final int MASKING_SKINTONE_ANALYSIS = 9;

    private CWMaskingAnalysisTaskCallback mCallback;
    private int mMaskingType;
    /**
     * Path arguments in native-call order. doInBackground reads 10 entries for wrinkle and
     * impurity, 8 for pore and spot, and 3 for the rest. A shorter array throws
     * ArrayIndexOutOfBoundsException, which the catch turns into 0.
     */
    private String[] mPaths;

    public CWMaskingAnalysisTask(Context context, CWMaskingAnalysisTaskCallback cwMaskingAnalysisTaskCallback, String[] paths, int maskingType) {
        this.mCallback = cwMaskingAnalysisTaskCallback;
        this.mPaths = paths;
        this.mMaskingType = maskingType;
    }

    /**
     * Runs on a worker thread. It returns 1 once the selected native call returns without
     * throwing, and 0 when it throws an Exception or the type matches no case.
     */
    @Override
    protected Integer doInBackground(String... params) {
        // Used only by the skin-tone case, which calls an instance method; every other case calls
        // a static method.
        JNIMaskingImageProCW jniMaskingImageProCW = new JNIMaskingImageProCW();

        try {
            switch (mMaskingType) {
                case MASKING_SKIN_WRINKLE:
                    JNIMaskingImageProCW.readMaskCNDPSkinWrinklesJni(mPaths[0], mPaths[1], mPaths[2], mPaths[3], mPaths[4], mPaths[5], mPaths[6], mPaths[7], mPaths[8], mPaths[9]);
                    return 1;
                case MASKING_SKIN_PORE:
                    JNIMaskingImageProCW.readMaskCNDPSkinPoresJni(mPaths[0], mPaths[1], mPaths[2], mPaths[3], mPaths[4], mPaths[5], mPaths[6], mPaths[7]);
                    return 1;
                case MASKING_SKIN_IMPURITY:
                    JNIMaskingImageProCW.readMaskCNDPSkinImpuritiesJni(mPaths[0], mPaths[1], mPaths[2], mPaths[3], mPaths[4], mPaths[5], mPaths[6], mPaths[7], mPaths[8], mPaths[9]);
                    return 1;
                case MASKING_SKIN_SPOT:
                    JNIMaskingImageProCW.readMaskCNDPSkinSpotsJni(mPaths[0], mPaths[1], mPaths[2], mPaths[3], mPaths[4], mPaths[5], mPaths[6], mPaths[7]);
                    return 1;
                case MASKING_SKIN_KERATIN:
                    JNIMaskingImageProCW.readMaskCNDPSkinKeratinJni(mPaths[0], mPaths[1], mPaths[2]);
                    return 1;
                case MASKING_SKIN_SEBUM:
                    JNIMaskingImageProCW.readMaskCNDPSkinSebumJni(mPaths[0], mPaths[1], mPaths[2]);
                    return 1;
                case MASKING_SKIN_SHINE:
                    JNIMaskingImageProCW.readMaskCNDPSkinShineJni(mPaths[0], mPaths[1], mPaths[2]);
                    return 1;
                case MASKING_SKIN_SENSITIVITY:
                    JNIMaskingImageProCW.readMaskCNDPSkinRednessJni(mPaths[0], mPaths[1], mPaths[2]);
                    return 1;
                case MASKING_SKINTONE_ANALYSIS:
                    Log.e("kkkkk", "start skintone analysis");
                    jniMaskingImageProCW.skinTone2CNDPJni(mPaths[0], mPaths[1], mPaths[2], 0);
                    Log.e("kkkkk", "end skintone analysis");
                    return 1;
            }

        } catch (Exception e) {
            Log.e("kkkkk", "analysis exception : " + e.getLocalizedMessage());
            e.printStackTrace();
            return 0;
        }
        // Unknown masking type
        return 0;
    }

    /**
     * Runs on the main thread after doInBackground. A 0 result always reports error code 0, so the
     * callback cannot tell a thrown exception from an unknown masking type. Any other value, which
     * is always 1 here, goes to onResponseMaskingValue.
     */
    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);

        if (result == 0) {
            mCallback.onResponseMaskingError(0);
        } else {
            mCallback.onResponseMaskingValue(result);
        }
    }

    /**
     * Receives the outcome on the main thread, with one of the two methods called per completed
     * run.
     */
    public interface CWMaskingAnalysisTaskCallback {
        void onResponseMaskingValue(int result);

        void onResponseMaskingError(int error);
    }
}
