package com.dratavo.code.utils

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.util.Patterns
import android.widget.ListView

/**
 * Small helpers shared by the screens and the cloud requests.
 */
object Util {

    /** The device model as the file names carry it, e.g. "Samsung-SM-X". */
    fun getDeviceName(): String = FileNameGenerator().getAndroidDeviceModelName()

    /** The Android API level, sent after "AND" as the device OS. */
    fun getOsCode(): Int = Build.VERSION.SDK_INT

    /** FFA needs the tablet's front camera. */
    fun isCameraAvailable(context: Context): Boolean =
        context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)

    /**
     * matches() requires the whole string to be an address, not just contain one.
     */
    fun isValidEmail(email: String): Boolean = Patterns.EMAIL_ADDRESS.matcher(email).matches()

    /** Stores the bitmap in the shared pictures and returns its content URI, or null when that fails. */
    fun getImageUri(context: Context, bitmap: Bitmap): Uri? {
        // insertImage returns null on failure, and that comes back as a null Uri.
        val path = MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, "MySkin", null)
        return path?.let { Uri.parse(it) }
    }

    /** The file path of a picked image's URI: the media store's data column, else the URI's own path. */
    fun getRealPathFromURI(uri: Uri?, context: Context): String? {
        if (uri == null) return null
        // If the query returns null or has no row, the code falls back to uri.path.
        context.contentResolver.query(uri, arrayOf(MediaStore.Images.Media.DATA), null, null, null)?.use { cursor ->
            if (cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            }
        }
        return uri.path
    }

    /** Makes a ListView inside a scroll view as tall as all its rows. */
    fun setListViewHeightBasedOnChildren(listView: ListView) {
        val adapter = listView.adapter ?: return
        var totalHeight = 0
        for (i in 0 until adapter.count) {
            // A null convertView makes the adapter build a new view for every row.
            val item = adapter.getView(i, null, listView)
            // 0 is an UNSPECIFIED spec, so each row measures at its natural size.
            item.measure(0, 0)
            totalHeight += item.measuredHeight
        }
        val params = listView.layoutParams
        // n rows have n − 1 dividers: 3 rows of 50 px with 2 px dividers give 154. For an empty
        // adapter the coerce keeps the divider term at 0.
        params.height = totalHeight + listView.dividerHeight * (adapter.count - 1).coerceAtLeast(0)
        listView.layoutParams = params
        listView.requestLayout()
    }
}
