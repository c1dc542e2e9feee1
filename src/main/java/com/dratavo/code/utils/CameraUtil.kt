/*
 * Image helpers for photos stored as files on disk. getOptimalPictureSize chooses a camera picture
 * size. The other helpers rotate landscape captures to portrait and crop them to a square, trim a
 * fixed border, or hand a file to CapturePhotoUtils for the media store.
 * checkAndResizeCapturedFile and cropBitmap decode the whole file into a Bitmap, build a new
 * Bitmap, and write it back over the same path as JPEG at quality 100, so callers see the result
 * only through the file. Exceptions raised inside their try blocks are printed and swallowed, so
 * callers get no signal.
 */
package com.dratavo.code.utils

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import com.otaliastudios.cameraview.size.AspectRatio
import com.otaliastudios.cameraview.size.SizeSelector
import com.otaliastudios.cameraview.size.SizeSelectors
import java.io.File
import java.io.FileOutputStream
import timber.log.Timber

object CameraUtil {

    fun getOptimalPictureSize(
            width: Int,
            height: Int,
            ratio: AspectRatio
    ): SizeSelector {
        // A tolerance of 0f accepts only sizes whose aspect ratio matches exactly.
        val biggestRatio = SizeSelectors.aspectRatio(ratio, 0f)
        // Both minimums must hold: with 1080x1920, a 1080x1440 size fails on height.
        val biggestMinSize = SizeSelectors.and(SizeSelectors.minWidth(width), SizeSelectors.minHeight(height))

        // Prefer both constraints, then the ratio alone, then the biggest size
        return SizeSelectors.or(
                SizeSelectors.and(biggestRatio, biggestMinSize),
                biggestRatio,
                SizeSelectors.biggest()
        )
    }

    @JvmStatic
    fun checkAndResizeCapturedFile(currentPicturePath: String) {
        val bmp: Bitmap = BitmapFactory.decodeFile(currentPicturePath)
        // When width is at least height (landscape or square, such as 4000x3000), the image turns
        // 90 degrees to portrait. A portrait capture goes through with 0 degrees, which returns
        // the same bitmap untouched.
        val res = if (bmp.width >= bmp.height) {
            rotateBitmap(bmp, 90)
        } else {
            rotateBitmap(bmp, 0)

        }
        val cropFile = File(currentPicturePath)
        try {
            cropFile.createNewFile()

            // Takes a width-by-width square starting one eighth of the way down. A 3000x4000 image
            // gives a 3000x3000 square covering rows 500 to 3500. Height must be at least about
            // 8/7 of width, or createBitmap throws and the catch prints it.
            val croppedImage = Bitmap.createBitmap(res, 0, res.height / 8, res.width, res.width)
            res.recycle()

            // The file is opened only once the crop is built, so a crop that throws leaves the
            // photo as it was; the stream is closed also when compress throws.
            FileOutputStream(cropFile).use { ostream ->
                croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, ostream)
            }
            croppedImage.recycle()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    @JvmStatic
    private fun rotateBitmap(bitmap: Bitmap, degrees: Int): Bitmap {
        var bitmap = bitmap
        if (degrees != 0 && bitmap != null) {
            Timber.e("rotateBitmap to " + degrees)
            val m = Matrix()
            m.setRotate(degrees.toFloat(), bitmap.width.toFloat() / 2, bitmap.height.toFloat() / 2)
            try {
                val converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height,
                        m, true)
                if (bitmap != converted) {
                    bitmap.recycle()
                    bitmap = converted
                }
            } catch (ex: OutOfMemoryError) {
                // 転換出来ないエラーが出た場合は、そのままにするしかない:(
            }

        }
        return bitmap
    }

    /**
     * Scales each axis separately to exactly newWidth x newHeight; for example, 4000x3000 to
     * 800x600 scales both axes by 0.2. The input is recycled, so only the returned bitmap may be
     * used afterwards.
     */
    private fun getResizedBitmap(bm: Bitmap, newWidth: Int, newHeight: Int): Bitmap {
        bm.let {
            val width = bm.width
            val height = bm.height
            val scaleWidth = newWidth.toFloat() / width
            val scaleHeight = newHeight.toFloat() / height

            // CREATE A MATRIX FOR THE MANIPULATION
            val matrix = Matrix()

            // RESIZE THE BIT MAP
            matrix.postScale(scaleWidth, scaleHeight)

            // "RECREATE" THE NEW BITMAP
            val resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true)
            bm.recycle()
            return resizedBitmap
        }
    }

    /**
     * Decodes the file again and inserts it with its path as both title and description. The URI
     * string that insertImage returns is dropped.
     */
    fun saveToAlbum(contentResolver: ContentResolver, currentPicturePath: String) {
        val bitmap = BitmapFactory.decodeFile(currentPicturePath)
        CapturePhotoUtils.insertImage(contentResolver, bitmap, currentPicturePath, currentPicturePath)
    }

    /**
     * Trims 150 pixels from every edge and overwrites the file, so 1000x800 becomes 700x500 taken
     * from (150,150). A side of 300 pixels or less gives a width or height of zero or below;
     * createBitmap then throws and the catch only prints it.
     */
    fun cropBitmap(path: String) {
        val bmp: Bitmap = BitmapFactory.decodeFile(path)
        val cropFile = File(path)
        try {
            cropFile.createNewFile()

            val x = 150
            val y = 150
            val width = bmp.width - 300
            val height = bmp.height - 300

            val croppedBitmap = Bitmap.createBitmap(bmp, x, y, width, height)
            FileOutputStream(cropFile).use { ostream ->
                croppedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream)
            }
            croppedBitmap.recycle()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
