/*
 * Converts a raw CMA reading into a 0–100 moisture score in two piecewise-linear steps. First it
 * maps the reading from a per-device reference table onto the standard DB table. The reference
 * table is read from a calibration text file named after the paired MAC address. Then
 * onCMANormCalculate maps the corrected value's distance below REFERENCE_MOISTURE through a pulse
 * table into ten 10-point bands.
 */
package com.dratavo.code.cmaanalysis;

import android.content.Context;

import com.dratavo.code.models.Constants;
import com.dratavo.code.utils.SharedPref;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class CmaMoistureConverter {

    private static final int REFERENCE_MOISTURE = 12200;

    public static int[] nStdRefValue = new int[]{20851, 15468, 3000, 1546, 1055, 495, 0};
    public static int[] nStdDSRefValue = new int[]{53154, 39772, 6464, 3360, 2538, 1271, 0};

    public static int getPreparedMoistureValue(Context context, int nMeasuredValue) {
        int nReturn;

        /* Standard DB values, also used as fallback reference when no calibration file exists */
        int[] nStdDBValue = new int[]{12179, 10532, 4979, 2922, 2399, 1666, 0};

        // This local shadows the static nStdRefValue. Without a calibration file the DB table
        // becomes its own reference, so the first step passes values up to 12179 through almost
        // unchanged.
        int[] nStdRefValue = CmaMoistureConverter.getRefValue(context);
        if (nStdRefValue == null) {
            nStdRefValue = nStdDBValue;
        }

        // A -1 first entry means the calibration file could not be read, and onCMANormCalculate(0)
        // then always returns 100.
        if (nStdRefValue[0] < 0) {
            return onCMANormCalculate(0);
        } else {
            /* Moisture Correction_Algorithm Start */
            int nRefConstIndex = 6;
            // The table is descending, so this finds the first reference at or below the reading.
            // A reading below entries 0–5 keeps index 6 and interpolates toward 0.
            for (int i = 0; i < nRefConstIndex; i++) {

                if (nMeasuredValue >= nStdRefValue[i]) {
                    nRefConstIndex = i;
                    break;
                }
            }
            if (nRefConstIndex == 0) {
                nReturn = nStdDBValue[0];
            } else if (nMeasuredValue == 0) {
                nReturn = 0;
            } else {
                // With fallback tables and a reading of 4000, the index is 3 and the rate is
                // (4979-4000)/(4979-2922)≈0.476. The corrected value is then 4979-0.476*2057≈4000.
                double nMeasuredRate = (double) (nStdRefValue[nRefConstIndex - 1] - nMeasuredValue) / (double) (nStdRefValue[nRefConstIndex - 1] - nStdRefValue[nRefConstIndex]);
                nReturn = (int) (nStdDBValue[nRefConstIndex - 1] - (nMeasuredRate * (nStdDBValue[nRefConstIndex - 1] - nStdDBValue[nRefConstIndex])));
            }
            /* Moisture Correction_Algorithm End */

            return onCMANormCalculate(nReturn);
        }


    }

    public static int[] getRefValue(Context context) {
        int[] nStdRVal = new int[7];

        String cmaCisMac = SharedPref.INSTANCE.getCmaPairedMacAddress().replace(":", "");
        String sFilePath = Constants.INSTANCE.getAPP_PATH() + "/system/PC" + cmaCisMac + "_H.txt";
        File file = new File(sFilePath);
        if (!file.exists()) {
            return null;
        }

        try (BufferedReader reader = new BufferedReader(new FileReader(sFilePath))) {
            int counter = -1;
            String line;
            while ((line = reader.readLine()) != null) {
                counter++;
                // Each line holds one integer in table order. Fewer than seven lines leave
                // trailing zeros, while an eighth line or a non-number is caught below.
                nStdRVal[counter] = Integer.valueOf(line);
            }
        } catch (Exception ex) {
            nStdRVal[0] = -1;
            ex.printStackTrace();
        }

        return nStdRVal;

    }

    public static int onCMANormCalculate(int nCorrectedValue) {
        int nReturn;
        // A corrected value above 12200 makes this negative, which gives 0.
        int nPulseCheckValue = REFERENCE_MOISTURE - nCorrectedValue;
        int[] nPulseArray = new int[]{0, 2400, 4200, 5700, 7200, 8100, 8750, 9450, 9900, 10300, 10650};

        /* find index */
        /* 1. Normal Case */
        int nPulseIndex = 9;
        // Index 9 stays as the default for the 10300–10650 band, which the loop does not test.
        for (int i = 0; i < 9; i++) {
            if (nPulseCheckValue >= nPulseArray[i] && nPulseCheckValue < nPulseArray[i + 1]) {
                nPulseIndex = i;
                break;
            }
        }

        /* 2. UnderFlow Case, 3. Saturation Case */
        if (nPulseCheckValue <= nPulseArray[0]) {
            nReturn = 0;
        } else if (nPulseCheckValue >= nPulseArray[10]) {
            nReturn = 100;
        } else {
            // A check value of 8200 falls in band 5 (8100–8750), giving 50+10*100/650, truncated
            // to 51.
            nReturn = (int) ((nPulseIndex * 10) + (((nPulseIndex + 1) * 10) - (nPulseIndex * 10)) * (double) (nPulseCheckValue - nPulseArray[nPulseIndex]) / (double) (nPulseArray[nPulseIndex + 1] - nPulseArray[nPulseIndex]));
        }

        return nReturn;
    }

}
