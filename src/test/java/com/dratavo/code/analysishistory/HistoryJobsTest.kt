/*
 * Tests the analysis history list opened from the launcher, the result screen opened from it, the
 * image comparison screen, the line chart and the two radar chart views. Batches are written to
 * Room through StoredAnalyses helpers before any screen opens, and the screens are opened and
 * followed with open() and nextStarted(). The first test runs launcher, history, result, then
 * history again into comparison and its full view dialog. The second test filters the line chart's
 * data sets with its buttons, then draws the radar views into a canvas that records every circle.
 * After each test the shared customer is set back and StoredAnalyses is reset.
 */
package com.dratavo.code.analysishistory

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dratavo.code.MainActivity
import com.dratavo.code.R
import com.dratavo.code.analysishistory.compareimages.CompareImagesActivity
import com.dratavo.code.analysishistory.linechart.ResultLineChart
import com.dratavo.code.analysishistory.linechart.ResultLineChartActivity
import com.dratavo.code.analysisresult.ResultActivity
import com.dratavo.code.analysisresult.StoredAnalyses
import com.dratavo.code.analysisresult.StoredAnalyses.app
import com.dratavo.code.analysisresult.StoredAnalyses.await
import com.dratavo.code.analysisresult.StoredAnalyses.nextStarted
import com.dratavo.code.analysisresult.StoredAnalyses.open
import com.dratavo.code.analysisresult.StoredAnalyses.selectDevice
import com.dratavo.code.analysisresult.StoredAnalyses.settle
import com.dratavo.code.analysisresult.StoredAnalyses.storeBatch
import com.dratavo.code.analysisresult.radarchart.CndpRadarChartView
import com.dratavo.code.analysisresult.radarchart.RadarChartView
import com.dratavo.code.database.AppDatabase
import com.dratavo.code.database.tables.AnalysisBatchTable
import com.dratavo.code.database.tables.CustomerTable
import com.dratavo.code.models.AnalysisGroup
import com.dratavo.code.models.DeviceType
import com.dratavo.code.models.DiagnosisType
import com.dratavo.code.utils.SharedData
import com.dratavo.code.utils.SharedPref
import java.time.Duration
import launcher.Host
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J29 analysis history from the launcher, with compare images; J30 line chart and radar charts. */
@RunWith(RobolectricTestRunner::class)
class HistoryJobsTest {

    /**
     * Runs before each test.
     */
    @Before
    fun install() = Host.install()

    @After
    fun reset() {
        // SharedData.customer outlives a test, so it is set back to a customer with id 0 and no
        // name.
        SharedData.customer = CustomerTable(id = 0)
        StoredAnalyses.reset()
    }

    @Test
    fun historyListsTheCustomersBatchesNewestFirstOpensOneAndComparesImages() {
        // The first test works with the CMA device selected and debug mode turned on.
        selectDevice(DeviceType.CMA)
        SharedPref.debugMode = true
        SharedPref.loginCustomer(1, 11, false)
        SharedData.customer = CustomerTable(id = 1, firstName = "Anna", lastName = "Berg")
        // Four batches are stored; the list below is expected to show only two, CMA from one day
        // ago and FFA from three days ago.
        storeBatch(AnalysisGroup.FFA, 50, DiagnosisType.ffaDiagnosisList.associateWith { 40 }, daysAgo = 3)
        val cma = storeBatch(AnalysisGroup.CMA, 60, DiagnosisType.cmaDiagnosisList.associateWith { 40 }, daysAgo = 1, remote = true)
        storeBatch(AnalysisGroup.FFA, 50, mapOf(DiagnosisType.FFA_PORE to 40), crmId = 12)
        // A bare batch row with crmId 11 and no scores is added.
        AppDatabase.getInstance()!!.analysisBatchDao().insert(AnalysisBatchTable(crmId = 11, analysisGroup = AnalysisGroup.FFA.id)) // cancelled

        val launcher = open(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        // The history button must be visible on the launcher before it is pressed.
        launcher.findViewById<Button>(R.id.btnHistory).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        val history = open(AnalysisHistoryActivity::class.java, nextStarted())
        assertEquals("Anna Berg", history.findViewById<TextView>(R.id.txtName).text.toString())
        val rows = history.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows come from Room off the main thread, so the test waits until the adapter holds both.
        await { rows.adapter?.itemCount == 2 }
        // Lets the list lay out its rows so getChildAt finds them.
        settle()
        // Newest first: the CMA batch of one day ago comes before the FFA batch of three days ago.
        assertEquals(listOf("CMA", "FFA"), (0..1).map { rows.getChildAt(it).findViewById<TextView>(R.id.txtAnalysisGroup).text.toString() })
        assertFalse(history.findViewById<Button>(R.id.btnCompareImages).isEnabled)

        // Tapping a row shows a dialog; its first button opens the result.
        rows.getChildAt(0).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.btnFirst).performClick()
        val toResult = nextStarted()
        // The result is opened on the CMA batch's id and told it came from history.
        assertEquals(cma to true, toResult.getLongExtra("EXTRA_BATCH_ID", 0) to toResult.getBooleanExtra("EXTRA_LAUNCHED_FROM_HISTORY", false))
        val result = open(ResultActivity::class.java, toResult)
        // Every CMA score 40: 100 - 40 weighs 80 %, the questionnaire's 60 weighs 20 %.
        await { result.findViewById<TextView>(R.id.txtScore).text == "60" }

        history.findViewById<Button>(R.id.btnCompareImages).performClick()
        // Opening the comparison finishes the history screen.
        assertTrue(history.isFinishing)
        val compare = open(CompareImagesActivity::class.java, nextStarted())
        val spinner = compare.findViewById<AppCompatSpinner>(R.id.spinnerMeasurements)
        // The spinner offers six measurements.
        assertEquals(6, spinner.adapter.count)
        val grid = compare.findViewById<RecyclerView>(R.id.recyclerImages)
        val view = compare.findViewById<Button>(R.id.btnView)
        val blue = ContextCompat.getColor(app, R.color.lightBlue)
        // Picks measurement i, lets the screen settle, then presses btnDeselect.
        fun select(i: Int) {
            spinner.setSelection(i)
            settle()
            compare.findViewById<Button>(R.id.btnDeselect).performClick()
        }
        select(0)
        select(1)
        // After the first two picks, View is enabled and the two-images indicator turns light
        // blue.
        assertTrue(view.isEnabled)
        assertEquals(blue, (compare.findViewById<ImageView>(R.id.imageviewTwoImages).background as ColorDrawable).color)
        select(2)
        // A third pick disables View again; a fourth enables it.
        assertFalse(view.isEnabled)
        select(3)
        assertTrue(view.isEnabled)
        // The analysed image comes from the cloud's image host (here unreachable: its error image).
        await { grid.getChildAt(0)?.findViewById<ImageView>(R.id.imageviewMeasurementType)?.drawable != null }

        view.performClick()
        settle()
        val full = ShadowDialog.getLatestDialog()
        // The full view dialog holds four images.
        assertEquals(4, full.findViewById<RecyclerView>(R.id.recyclerImages).adapter!!.itemCount)
        full.findViewById<Button>(R.id.btnClose).performClick()
        // Deselecting afterwards recolours the screen's measurement.
        compare.findViewById<Button>(R.id.btnDeselect).performClick()
        // A colour of 0 is fully transparent, so the measurement's highlight is gone.
        assertEquals(0, (grid.getChildAt(0).background as ColorDrawable).color)
        assertFalse(view.isEnabled)
    }

    @Test
    fun lineChartShowsOneMeasureAtATimeAndRadarChartsDrawTheirLevels() {
        // The line chart opens with no intent extras.
        val chart = open(ResultLineChartActivity::class.java)
        val graph = chart.findViewById<ResultLineChart>(R.id.view_graphview)
        fun lines() = graph.data.dataSets.map { it.label }
        val all = listOf(R.string.pores, R.string.wrinkles, R.string.impurities, R.string.hydration, R.string.spots, R.string.dark_circles, R.string.sebum).map { app.getString(it) }
        assertEquals(all, lines())
        // Every data set holds five points, each between 0 and 99.
        assertTrue(graph.data.dataSets.all { set -> set.entries.size == 5 && set.entries.all { it.y in 0f..99f } })
        chart.findViewById<View>(R.id.btnPores).performClick()
        // Each measure button leaves only its own data set; View All brings back all seven in the
        // same order.
        assertEquals(listOf(app.getString(R.string.pores)), lines())
        chart.findViewById<View>(R.id.btnDarkCircle).performClick()
        assertEquals(listOf(app.getString(R.string.dark_circles)), lines())
        chart.findViewById<View>(R.id.btnViewAll).performClick()
        assertEquals(all, lines())

        // Each drawn circle is kept as its centre's y and a copy of its paint, so later changes to
        // the view's Paint do not alter what was recorded.
        val circles = mutableListOf<Pair<Float, Paint>>()
        // Only drawCircle is overridden; every other draw call goes to Canvas as usual.
        val canvas = object : Canvas() {
            override fun drawCircle(cx: Float, cy: Float, radius: Float, paint: Paint) {
                circles += cy to Paint(paint)
            }
        }
        // Levels: moisture T, moisture U, wrinkles, pores, acne (-1: not shown).
        val low = RadarChartView(app).apply { setLevel(250, 245, 20, 60, 40, 20, -1) }
        // Differs from low only in the third argument, which the check below compares on the top
        // axis.
        val high = RadarChartView(app).apply { setLevel(250, 245, 80, 60, 40, 20, -1) }
        val cndp = CndpRadarChartView(app).apply { setLevel(250, 245, 70, 60, 50, 40, 30, -1) }
        // Two seconds of looper time let the markers' animation run to its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the markers grow to their levels
        // and then the animation stops: the hidden axis does not keep it going.
        fun animating(view: View) = (view.javaClass.getDeclaredField("mHandler").apply { isAccessible = true }.get(view) as Handler).hasMessages(0)
        assertFalse(animating(low) || animating(cndp))
        low.onDraw(canvas)
        val lowTop = circles.first().first
        assertEquals(8, circles.size) // four markers, each filled and outlined
        // Circles come in pairs: a filled one with stroke width 0, then an outlined one with
        // stroke width 3.
        assertTrue(circles.chunked(2).all { (fill, border) ->
            fill.second.style == Paint.Style.FILL && fill.second.strokeWidth == 0f && border.second.style == Paint.Style.STROKE && border.second.strokeWidth == 3f
        })
        circles.clear()
        high.onDraw(canvas)
        // A smaller y lies higher on screen, so the higher level's first marker is drawn further
        // out.
        assertTrue(circles.first().first < lowTop) // the higher level sits further out on the top axis
        circles.clear()
        cndp.onDraw(canvas)
        // The CNDP chart draws five circles with these levels.
        assertEquals(5, circles.size)
    }
}
