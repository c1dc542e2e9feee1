// Stand-in for Firebase ML Vision face detection (com.google.firebase.ml.vision), which no registry here
// serves and no served package can replace: a plain stand-in with the calls ffaanalysis/CameraActivity
// makes. The detector: it finds no faces itself. A frame that
// carries data is taken to show one frontal face filling the middle of the frame, with its
// landmarks at the usual proportions of such a face; an empty frame shows none.
package com.google.firebase.ml.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionImageMetadata;
import com.google.firebase.ml.vision.common.FirebaseVisionPoint;

import java.util.ArrayList;
import java.util.List;

public class FirebaseVisionFaceDetector {

    public FirebaseVisionFaceDetector(FirebaseVisionFaceDetectorOptions options) {
    }

    public Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
        List<FirebaseVisionFace> faces = new ArrayList<>();
        FirebaseVisionImageMetadata metadata = image.getMetadata();
        if (image.getData() != null && image.getData().length > 0 && metadata.getWidth() > 0 && metadata.getHeight() > 0) {
            boolean turned = metadata.getRotation() % 2 == 1;
            float width = turned ? metadata.getHeight() : metadata.getWidth();
            float height = turned ? metadata.getWidth() : metadata.getHeight();
            FirebaseVisionFace face = new FirebaseVisionFace();
            float[][] layout = {
                    {FirebaseVisionFaceLandmark.LEFT_EAR, 0.32f, 0.45f}, {FirebaseVisionFaceLandmark.LEFT_EYE, 0.42f, 0.42f},
                    {FirebaseVisionFaceLandmark.RIGHT_EYE, 0.58f, 0.42f}, {FirebaseVisionFaceLandmark.RIGHT_EAR, 0.68f, 0.45f},
                    {FirebaseVisionFaceLandmark.MOUTH_BOTTOM, 0.5f, 0.64f}};
            for (float[] mark : layout) {
                face.addLandmark(new FirebaseVisionFaceLandmark((int) mark[0], new FirebaseVisionPoint(mark[1] * width, mark[2] * height)));
            }
            faces.add(face);
        }
        return Tasks.forResult(faces);
    }
}
