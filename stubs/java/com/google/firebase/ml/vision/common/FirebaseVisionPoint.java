// Stand-in for Firebase ML Vision face detection (com.google.firebase.ml.vision), which no registry here
// serves and no served package can replace: a plain stand-in with the calls ffaanalysis/CameraActivity
// makes. A position in the frame, in pixels.
package com.google.firebase.ml.vision.common;

public class FirebaseVisionPoint {

    private final Float x;
    private final Float y;

    public FirebaseVisionPoint(Float x, Float y) {
        this.x = x;
        this.y = y;
    }

    public Float getX() {
        return x;
    }

    public Float getY() {
        return y;
    }
}
