// Stand-in for Firebase ML Vision face detection (com.google.firebase.ml.vision), which no registry here
// serves and no served package can replace: a plain stand-in with the calls ffaanalysis/CameraActivity
// makes. A detected face with its landmarks.
package com.google.firebase.ml.vision.face;

import android.util.SparseArray;

public class FirebaseVisionFace {

    private final SparseArray<FirebaseVisionFaceLandmark> landmarks = new SparseArray<>();

    void addLandmark(FirebaseVisionFaceLandmark landmark) {
        landmarks.put(landmark.getLandmarkType(), landmark);
    }

    /** The landmark of the given type, or null when it was not found. */
    public FirebaseVisionFaceLandmark getLandmark(int type) {
        return landmarks.get(type);
    }
}
