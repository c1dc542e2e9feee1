// Stand-in for Firebase ML Vision face detection (com.google.firebase.ml.vision), which no registry here
// serves and no served package can replace: a plain stand-in with the calls ffaanalysis/CameraActivity
// makes. A camera frame handed to the detector.
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImage {

    private final byte[] data;
    private final FirebaseVisionImageMetadata metadata;

    private FirebaseVisionImage(byte[] data, FirebaseVisionImageMetadata metadata) {
        this.data = data;
        this.metadata = metadata;
    }

    public static FirebaseVisionImage fromByteArray(byte[] data, FirebaseVisionImageMetadata metadata) {
        return new FirebaseVisionImage(data, metadata);
    }

    public byte[] getData() {
        return data;
    }

    public FirebaseVisionImageMetadata getMetadata() {
        return metadata;
    }
}
