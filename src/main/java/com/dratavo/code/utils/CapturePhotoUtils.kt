/*
 * Adds a bitmap to the shared image collection through a ContentResolver. A row with title,
 * description, JPEG type and timestamps is inserted first, and the image bytes are then written to
 * the URI that the insert returns. After the write, the media store's mini thumbnail is fetched
 * and scaled into a 50x50 micro thumbnail, which is stored as its own row. An exception anywhere
 * along this path deletes the new image row and returns null; otherwise the result is the inserted
 * URI as a string.
 */
package com.dratavo.code.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore
import java.io.IOException

object CapturePhotoUtils {

    fun insertImage(cr: ContentResolver, source: Bitmap?, title: String, description: String): String? {
        val values = ContentValues()
        values.put(MediaStore.Images.Media.TITLE, title)
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title)
        values.put(MediaStore.Images.Media.DESCRIPTION, description)
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, hence the division on
        // only one of them.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000)
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis())
        var url: Uri? = null

        try {
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)

            // The row already exists at this point, so a null bitmap still has to delete it.
            if (source == null) {
                if (url != null) {
                    cr.delete(url, null, null)
                }
                return null
            }

            // If insert returned null, url!! throws and the catch returns null with nothing to
            // delete.
            cr.openOutputStream(url!!).use { os ->
                source.compress(Bitmap.CompressFormat.JPEG, 50, os)
            }
            // The trailing numeric id of the content URI links the thumbnail rows to this image.
            val id = ContentUris.parseId(url)
            // Wait until MINI_KIND thumbnail is generated.
            val miniThumb = MediaStore.Images.Thumbnails.getThumbnail(cr, id, MediaStore.Images.Thumbnails.MINI_KIND, null)
            // If getThumbnail returns null, passing it to the non-null source parameter throws,
            // and the catch deletes the image row. The returned Bitmap is not used.
            storeThumbnail(cr, miniThumb, id, 50f, 50f, MediaStore.Images.Thumbnails.MICRO_KIND)
        } catch (e: Exception) {
            if (url != null) {
                cr.delete(url, null, null)
            }
            return null
        }

        return url.toString()
    }

    /**
     * Scales source separately on each axis to width x height; 512x384 into 50x50 uses factors of
     * about 0.098 and 0.130. Inserts a thumbnail row of the given kind for image id and writes the
     * scaled bitmap there at quality 100. Returns that bitmap, or null on an IOException.
     */
    private fun storeThumbnail(
            cr: ContentResolver,
            source: Bitmap,
            id: Long,
            width: Float,
            height: Float,
            kind: Int): Bitmap? {

        // Create the thumbnail
        val matrix = Matrix()
        val scaleX = width / source.width
        val scaleY = height / source.height
        matrix.setScale(scaleX, scaleY)
        val thumb = Bitmap.createBitmap(source, 0, 0,
                source.width,
                source.height, matrix,
                true
        )

        val thumbValue = ContentValues(4)
        thumbValue.put(MediaStore.Images.Thumbnails.KIND, kind)
        thumbValue.put(MediaStore.Images.Thumbnails.IMAGE_ID, id.toInt())
        thumbValue.put(MediaStore.Images.Thumbnails.HEIGHT, thumb.height)
        thumbValue.put(MediaStore.Images.Thumbnails.WIDTH, thumb.width)

        val url = cr
                .insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbValue)

        try {
            val thumbOut = cr.openOutputStream(url!!)
            thumb.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut)
            thumbOut!!.close()
            return thumb
        } catch (ex: IOException) {
            return null
        }

    }

}
