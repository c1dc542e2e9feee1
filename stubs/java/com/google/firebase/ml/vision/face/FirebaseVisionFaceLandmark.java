// Stand-in for Firebase ML Vision face detection (com.google.firebase.ml.vision), which no registry here
// serves and no served package can replace: a plain stand-in with the calls ffaanalysis/CameraActivity
// makes. A landmark of a detected face.
package com.google.firebase.ml.vision.face;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;

public class FirebaseVisionFaceLandmark {

    public static final int MOUTH_BOTTOM = 0;
    public static final int LEFT_EAR = 3;
    public static final int LEFT_EYE = 4;
    public static final int RIGHT_EAR = 9;
    public static final int RIGHT_EYE = 10;

    private final int type;
    private final FirebaseVisionPoint position;

    FirebaseVisionFaceLandmark(int type, FirebaseVisionPoint position) {
        this.type = type;
        this.position = position;
    }

    public int getLandmarkType() {
        return type;
    }

    public FirebaseVisionPoint getPosition() {
        return position;
    }
}
