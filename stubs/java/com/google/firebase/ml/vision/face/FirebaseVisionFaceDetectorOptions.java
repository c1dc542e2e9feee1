// Stand-in for Firebase ML Vision face detection (com.google.firebase.ml.vision), which no registry here
// serves and no served package can replace: a plain stand-in with the calls ffaanalysis/CameraActivity
// makes. The detector's options; the stand-in keeps them only.
package com.google.firebase.ml.vision.face;

public class FirebaseVisionFaceDetectorOptions {

    public static final int FAST = 1;
    public static final int ACCURATE = 2;
    public static final int NO_LANDMARKS = 1;
    public static final int ALL_LANDMARKS = 2;
    public static final int NO_CLASSIFICATIONS = 1;
    public static final int ALL_CLASSIFICATIONS = 2;

    private FirebaseVisionFaceDetectorOptions() {}

    public static class Builder {

        /**
         * Ignored here, while Firebase's builder keeps each mode for the detector.
         */
        public Builder setPerformanceMode(int mode) {
            return this;
        }

        public Builder setLandmarkMode(int mode) {
            return this;
        }

        public Builder setClassificationMode(int mode) {
            return this;
        }

        public Builder enableTracking() {
            return this;
        }

        public FirebaseVisionFaceDetectorOptions build() {
            return new FirebaseVisionFaceDetectorOptions();
        }
    }
}
