/*
 * Shows the individual result screen: an outer pager over the batch's computed non-hydration
 * entries, opened at the entry whose analysis type came in the intent, with a page indicator. A
 * download button, hidden in production mode, copies each existing original image of every
 * image-based analysis type into a DCIM folder named after the batch's cloud id. The copy loop
 * runs on an IO coroutine and calls saveImage per file, then returns to the UI thread to close the
 * loading dialog and show a toast.
 */
package com.dratavo.code.analysisresult.pager

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.viewpager.widget.ViewPager

import com.dratavo.code.DratavoApplication
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.customui.pageindicator.CirclePageIndicator
import com.dratavo.code.models.AnalysisType
import com.dratavo.code.utils.SharedData

import java.io.File
import java.io.FileOutputStream
import java.io.OutputStream

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

class ImagePagerActivity : BaseActivity() {
    /**
     * These initializers run when the activity is constructed, so SharedData.analysisBatchData
     * must already hold the batch before the activity starts.
     */
    private val analysisBatchData = SharedData.analysisBatchData
    private val cloudBatchId = analysisBatchData.analysisBatch.cloudId.toString()
    private var analysisType: AnalysisType = AnalysisType.NONE
    private lateinit var adapter: ImagePagerAdapter

    override fun onGetContentViewResource(): Int {
        return R.layout.image_pager_activity
    }

    override fun onInit() {
        findViewById<TextView>(R.id.txtTitle).text = resources.getString(R.string.individual_results)

        // The intent must carry extras or this throws; a missing EXTRA_ANALYSIS_TYPE makes getInt
        // return 0, which is passed to fromId.
        val extras = intent.extras!!
        val analysisTypeId = extras.getInt(EXTRA_ANALYSIS_TYPE)
        this.analysisType = AnalysisType.fromId(analysisTypeId)

        adapter = ImagePagerAdapter(this)
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        // The start page is the index of the first entry with the requested type; if none matches,
        // find yields null and indexOf returns -1.
        findViewById<ViewPager>(R.id.viewPager).currentItem = analysisBatchData.computedNoHydrationAnalysisEntryList.indexOf(
            analysisBatchData.computedNoHydrationAnalysisEntryList.find {
                it.analysisType == this.analysisType
            }
        )
        findViewById<CirclePageIndicator>(R.id.circlePageIndicator).setViewPager(findViewById<ViewPager>(R.id.viewPager))

        if (SharedData.productionMode) {
            findViewById<Button>(R.id.btnDownload).visibility = View.GONE
        }
        findViewById<Button>(R.id.btnDownload).setOnClickListener {
            downloadAllImagesToGallery()
        }
    }

    private fun downloadAllImagesToGallery() {
        showLoadingDialog()
        CoroutineScope(Dispatchers.IO).launch {
            // Only entries whose original file still exists on disk are saved; the rest are
            // skipped without a log line.
            AnalysisType.imageBasedSkinAnalysisList(analysisBatchData.analysisGroup.id).forEach { type ->
                analysisBatchData.getAnalysisEntryList(type).forEach { analysisEntryTable ->
                    if (File(analysisEntryTable.originalImagePath).exists()) {
                        val imageFileName = analysisEntryTable.originalImagePath
                        val folderName = cloudBatchId
                        // The output name joins type name, captured zone code and adjusted score
                        // with hyphens, so type T, zone Z and score 72 give T-Z-72.
                        val fileName = "${analysisEntryTable.analysisType.name}-" +
                                "${analysisEntryTable.diagnosisType.capturedZoneCode.name}-" +
                                "${analysisEntryTable.adjustedScore}"
                        saveImage(imageFileName, folderName, fileName)
                    }
                }
            }
            // The toast reports the folder even if some saves failed, since each failure is only
            // logged and a file that cannot be decoded is skipped.
            runOnUiThread {
                hideLoadingDialog()
                Toast.makeText(
                    this@ImagePagerActivity,
                    "Saved to folder DCIM/${cloudBatchId}",
                    Toast.LENGTH_LONG
                ).show()
            }
        }
    }

    private fun saveImage(imageFileName: String, folderName: String, outputFileName: String) {
        // A file that BitmapFactory cannot decode returns here, before any output entry or file is
        // created.
        val bitmap = BitmapFactory.decodeFile(imageFileName) ?: return
        var stream: OutputStream?

        try {
            // From Android Q the image is written through MediaStore with a relative DCIM path;
            // older versions write straight into the public DCIM directory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                val extValue =
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI

                val values = ContentValues()
                values.put(
                    MediaStore.MediaColumns.DISPLAY_NAME,
                    outputFileName
                )
                values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                values.put(
                    MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/${folderName}"
                )

                val resolver = DratavoApplication.appContext().contentResolver
                val uri = resolver.insert(extValue, values)
                // A null uri from insert makes the !! throw, which the catch below turns into a
                // null stream.
                stream = resolver.openOutputStream(uri!!)

            } else {
                val pictureDir =
                    "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)}${File.separator}${folderName}"

                val dir = File(pictureDir)
                if (!dir.exists()) {
                    dir.mkdir()
                }
                // Only this branch appends .jpg; the MediaStore branch passes the bare name with a
                // JPEG MIME type.
                val file = File(pictureDir, "$outputFileName.jpg")

                stream = FileOutputStream(file)
            }
        } catch (e: Exception) {
            Timber.e(e)
            stream = null
        }

        // The bitmap is written at JPEG quality 100 and the stream closed; a null stream leaves
        // saved false, which is only logged.
        val saved = stream?.let {
            val s = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it)
            it.flush()
            it.close()
            s
        } ?: false

        Timber.d("saved=$saved, imageFileName=$imageFileName, folderName=$folderName, outputFileName=$outputFileName")
    }

    companion object {
        const val EXTRA_ANALYSIS_TYPE = "EXTRA_ANALYSIS_TYPE"
    }
}
