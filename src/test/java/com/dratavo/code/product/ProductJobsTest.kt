/*
 * Tests the product recommendation pager opened from a stored result, and the product manager
 * opened from Settings. `StoredAnalyses` supplies the shared helpers: selecting a device, storing
 * batches, writing photos, opening activities and settling pending work. `Host.install` runs
 * before each test and `StoredAnalyses.reset` after it. The manager tests first call
 * `productFolderAndCamera`. It makes the product folder, points external storage and the
 * `FileProvider` roots at the app folder, and registers an activity that answers
 * `ACTION_IMAGE_CAPTURE`, so that the capture intent resolves. Photos are written to the file
 * named by the `FileProvider` URI's last segment, as a camera app would write them.
 */
package com.dratavo.code.product

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dratavo.code.R
import com.dratavo.code.analysisresult.StoredAnalyses
import com.dratavo.code.analysisresult.StoredAnalyses.app
import com.dratavo.code.analysisresult.StoredAnalyses.await
import com.dratavo.code.analysisresult.StoredAnalyses.nextStarted
import com.dratavo.code.analysisresult.StoredAnalyses.open
import com.dratavo.code.analysisresult.StoredAnalyses.openResult
import com.dratavo.code.analysisresult.StoredAnalyses.photo
import com.dratavo.code.analysisresult.StoredAnalyses.selectDevice
import com.dratavo.code.analysisresult.StoredAnalyses.settle
import com.dratavo.code.analysisresult.StoredAnalyses.storeBatch
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.ProductTable
import com.dratavo.code.models.AnalysisGroup
import com.dratavo.code.models.Constants
import com.dratavo.code.models.DeviceType
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.models.ProductType
import com.dratavo.code.product.manager.ProductManagerActivity
import com.dratavo.code.product.pager.ProductPagerActivity
import com.dratavo.code.settings.SettingsActivity
import java.io.File
import launcher.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** J27 product recommendation from a result, J28 product manager from Settings. */
@RunWith(RobolectricTestRunner::class)
class ProductJobsTest {

    @Before
    fun install() = Host.install()

    @After
    fun reset() = StoredAnalyses.reset()

    /**
     * This reads the view [id] from the latest dialog, whether or not that dialog is still
     * showing.
     */
    private fun dialogText(id: Int) = ShadowDialog.getLatestDialog().findViewById<TextView>(id).text.toString()

    @Test
    fun recommendationShowsTheProductsSavedForTheBatchGroupAndLearnMoreOpensTheirLinks() {
        selectDevice(DeviceType.FFA)
        // One photo file under the product folder serves as the image of all three rows.
        val image = photo("${Constants.IMAGE_PRODUCT_PATH}/p.jpg")
        // Hydration and pore rows have URLs. The spot row's URL is empty, which the second page
        // relies on.
        AppDatabase.getInstance()!!.productDao().insert(listOf(
            ProductTable(0, ProductType.HYDRATION.id, "HYDRATION1.PNG", image, "example.com/hydration"),
            ProductTable(0, ProductType.PORE.id, "PORE1.PNG", image, "example.com/pore"),
            ProductTable(0, ProductType.SPOT.id, "SPOT1.PNG", image, "")))
        // Every FFA diagnosis type gets 50, and the batch is stored in group FFA with an overall
        // score of 50.
        val scores = DiagnosisType.ffaDiagnosisList.associateWith { 50 }
        openResult(storeBatch(AnalysisGroup.FFA, 50, scores)).findViewById<Button>(R.id.btnProductRecommendation).performClick()

        // An FFA batch recommends pores, wrinkles, dark circles and spots: no hydration product.
        val products = open(ProductPagerActivity::class.java, nextStarted())
        val pager = products.findViewById<ViewPager>(R.id.viewPager)
        // Two pages, pore then spot: the first page's Learn More must open the pore link.
        assertEquals(2, pager.adapter!!.count)
        assertEquals(0, pager.currentItem)
        products.findViewById<Button>(R.id.btnLearnMore).performClick()
        val browse = nextStarted()
        assertEquals(Intent.ACTION_VIEW to "http://example.com/pore", browse.action to browse.dataString)

        pager.currentItem = 1
        products.findViewById<Button>(R.id.btnLearnMore).performClick()
        // The spot page's URL is empty, so Learn More shows the `no_product_url` message instead
        // of starting anything.
        assertEquals(app.getString(R.string.no_product_url), dialogText(R.id.txtMessage))
    }

    @Test
    fun withoutExtrasOrWithoutProductsTheRecommendationClosesWithANotice() {
        // Opened with no extras, the pager finishes at once with the `no_list_of_products` toast.
        val bare = open(ProductPagerActivity::class.java)
        assertTrue(bare.isFinishing)
        assertEquals(app.getString(R.string.no_list_of_products), ShadowToast.getTextOfLatestToast())

        // The reset makes the next assertion read only the toast of the second opening.
        ShadowToast.reset()
        // The CNDP group with no stored product rows closes the same way.
        val none = open(ProductPagerActivity::class.java, Intent().putExtra(ProductPagerActivity.EXTRA_ANALYSIS_GROUP, AnalysisGroup.CNDP.id))
        assertTrue(none.isFinishing)
        assertEquals(app.getString(R.string.no_list_of_products), ShadowToast.getTextOfLatestToast())
    }

    /** The product folder the launcher makes at start, and a camera app. */
    private fun productFolderAndCamera() {
        // A CMA device is selected before the manager is opened.
        selectDevice(DeviceType.CMA)
        File(Constants.IMAGE_PRODUCT_PATH).mkdirs()
        // Constants keeps the files folder of the sandbox's first test, the FileProvider the roots of the first test
        // that asked it: its external root is pointed at that folder and its roots read again.
        ShadowEnvironment.setExternalStorageDirectory(File(Constants.APP_PATH).toPath())
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        val camera = ComponentName("camera.app", "camera.app.Capture")
        shadowOf(app.packageManager).addActivityIfNotPresent(camera)
        // The filter needs `CATEGORY_DEFAULT` so that an implicit capture intent resolves to this
        // activity.
        shadowOf(app.packageManager).addIntentFilterForActivity(camera, IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE).apply { addCategory(Intent.CATEGORY_DEFAULT) })
    }

    @Test
    fun aPhotoTakenWhileTheManagerIsMadeAgainGoesToTheSlotItWasTakenFor() {
        productFolderAndCamera()
        val screen = Robolectric.buildActivity(ProductManagerActivity::class.java).setup().also { settle() }
        val slot = screen.get().findViewById<RecyclerView>(R.id.epoxyRecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        slot.findViewById<View>(R.id.btnCaptureImage).performClick()
        // The capture request's code and output URI are kept so that the photo can be written and
        // the result delivered later.
        val capture = shadowOf(screen.get()).nextStartedActivityForResult
        photo("${Constants.IMAGE_PRODUCT_PATH}/${capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!.lastPathSegment}")
        // the tablet is turned while the camera is in front
        val manager = screen.recreate().get().also { settle() }
        // The result reaches the recreated activity with the first request code. Slot 0 must still
        // show the image, so the target file outlives recreation.
        shadowOf(manager).callOnActivityResult(capture.requestCode, Activity.RESULT_OK, null)
        settle()
        val list = manager.findViewById<RecyclerView>(R.id.epoxyRecyclerView)
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.layoutDisplayImage).visibility)
    }

    @Test
    fun managerCapturesOrPicksImagesPastesAndClearsUrlsAddsAndDeletesSlotsAndSaves() {
        productFolderAndCamera()
        // The manager is reached as a user reaches it: through the Settings button.
        open(SettingsActivity::class.java).findViewById<Button>(R.id.btnProductRecommendation).performClick()
        val manager = open(ProductManagerActivity::class.java, nextStarted())
        assertEquals(app.getString(R.string.product_recommendation), manager.findViewById<TextView>(R.id.txtTitle).text.toString())
        val list = manager.findViewById<RecyclerView>(R.id.epoxyRecyclerView)
        // Scrolling first is needed because `RecyclerView` holds view holders only for laid-out
        // positions.
        fun slot(i: Int): View {
            list.scrollToPosition(i)
            settle()
            return list.findViewHolderForAdapterPosition(i)!!.itemView
        }
        // This clicks the view with this id inside slot [i], then settles.
        fun Int.click(i: Int) = slot(i).findViewById<View>(this).performClick().also { settle() }
        fun url() = slot(0).findViewById<EditText>(R.id.edtUrl).text.toString()

        // One empty slot a type, hydration first.
        assertEquals(ProductType.values().size, list.adapter!!.itemCount)
        assertEquals(app.getString(R.string.hydration), slot(0).findViewById<TextView>(R.id.lblProductType).text.toString())

        // The camera writes the FileProvider temp file it is handed.
        R.id.btnCaptureImage.click(0)
        val capture = shadowOf(manager).nextStartedActivityForResult
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("com.dratavo.kiosk.myskin.fileprovider", output.authority)
        val captured = photo("${Constants.IMAGE_PRODUCT_PATH}/${output.lastPathSegment}")
        // `receiveResult` matches the intent to its pending request and delivers `RESULT_OK` with
        // no data.
        shadowOf(manager).receiveResult(capture.intent, Activity.RESULT_OK, null)
        settle()
        assertEquals(View.VISIBLE, slot(0).findViewById<View>(R.id.layoutDisplayImage).visibility)

        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("url", "example.com/hydration"))
        R.id.btnPasteUrl.click(0)
        assertEquals("example.com/hydration", url())
        R.id.btnDeleteUrl.click(0)
        assertEquals("", url())
        R.id.btnPasteUrl.click(0)

        // Three slots a type at most.
        R.id.btnAddProduct.click(0)
        R.id.btnAddProduct.click(1)
        assertEquals(ProductType.values().size + 2, list.adapter!!.itemCount)
        assertEquals(View.GONE, slot(2).findViewById<View>(R.id.btnAddProduct).visibility)

        R.id.btnSelectImage.click(1)
        val pick = shadowOf(manager).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // A gallery pick returns a file URI under the app's files folder. Slot 1 must then show
        // the image.
        val picked = Uri.fromFile(File(photo("${app.filesDir}/gallery/picked.jpg")))
        shadowOf(manager).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        settle()
        assertEquals(View.VISIBLE, slot(1).findViewById<View>(R.id.layoutDisplayImage).visibility)

        R.id.btnDeleteProduct.click(1)
        assertEquals(app.getString(R.string.delete_product_confirmation), dialogText(R.id.txtMessage))
        // `btnFirst` confirms the delete, and exactly one slot goes.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnFirst).performClick()
        settle()
        assertEquals(ProductType.values().size + 1, list.adapter!!.itemCount)

        manager.findViewById<Button>(R.id.btnSave).performClick()
        await { manager.isFinishing }
        // Only slot 0 has both an image and a URL, and the save stores exactly one row. Its image
        // path is the file `photo()` wrote for the capture.
        val saved = AppDatabase.getInstance()!!.productDao().getAll().single()
        assertEquals(listOf(ProductType.HYDRATION.id, "HYDRATION1.PNG", captured, "example.com/hydration"), listOf(saved.type, saved.name, saved.imagePath, saved.url))
    }

    @Test
    fun theManagersHeaderBackButtonLeavesIt() {
        val manager = open(ProductManagerActivity::class.java)
        // The header's back button finishes the manager, even without a device selected.
        manager.findViewById<View>(R.id.btnBack).performClick()
        assertTrue(manager.isFinishing)
    }
}
