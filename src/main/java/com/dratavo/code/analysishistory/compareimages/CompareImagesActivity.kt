/*
 * Lets the user pick measurements from one batch and compare their images side by side. onInit
 * reads the batch id, asks CompareImagesViewModel to fetch the batch's entries, then builds the
 * spinner and the image grid from computedAnalysisEntryList. Picking a spinner row shows only that
 * entry in the grid. The Select/Deselect button adds it to or removes it from selectedItemList.
 * When that list holds exactly 2, 4 or 6 entries, the matching layout icon is highlighted and View
 * opens a full-screen dialog of the selected images.
 */
package com.dratavo.code.analysishistory.compareimages

import android.app.Dialog
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratavo.code.R
import com.dratavo.code.customui.BaseActivity
import com.dratavo.code.database.tables.AnalysisEntryTable

class CompareImagesActivity : BaseActivity(), AdapterView.OnItemSelectedListener {

    private lateinit var viewModel : CompareImagesViewModel
    private lateinit var recyclerAdapter: CompareImagesRecyclerAdapter
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * The entry for the current spinner row; only onItemSelected assigns it, and the btnDeselect
     * handler reads it.
     */
    private lateinit var itemSelected: AnalysisEntryTable
    private val analysisList = ArrayList<AnalysisDataModel>()
    /**
     * Backs the main grid; onItemSelected always leaves exactly one entry in it.
     */
    private var selectedMeasurement = ArrayList<AnalysisEntryTable>()
    /**
     * The entries chosen for comparison; its size alone decides which viewer icon lights up.
     */
    private var selectedItemList = ArrayList<AnalysisEntryTable>()

    private var batchId: Long = -1L

    /**
     * Each id is an image count compared against selectedItemList.size.
     */
    private enum class VIEWER(val id : Int){
        TWO_VIEW(2), FOUR_VIEW(4), SIX_VIEW(6)
    }

    override fun onGetContentViewResource(): Int {
        return R.layout.compare_images_activity
    }

    override fun onInit() {
        findViewById<TextView>(R.id.txtTitle).text = resources.getString(R.string.compare_images)

        // The extras bundle must be present, and Bundle.getLong yields 0 if the key is absent.
        batchId = intent.extras!!.getLong("EXTRA_BATCH_ID")

        findViewById<AppCompatSpinner>(R.id.spinnerMeasurements).onItemSelectedListener = this

        // Grid Layout Manager
        this.gridLayoutManager = GridLayoutManager(this@CompareImagesActivity, 3)
        findViewById<RecyclerView>(R.id.recyclerImages).layoutManager = gridLayoutManager

        viewModel = ViewModelProvider(this).get(CompareImagesViewModel::class.java)
        viewModel.fetchAnalysisData(batchId)

        // The first adapter covers every computed entry; onItemSelected replaces it with a
        // one-entry adapter.
        recyclerAdapter = CompareImagesRecyclerAdapter(
            this@CompareImagesActivity,
            viewModel.computedAnalysisEntryList, 0
        )
        findViewById<RecyclerView>(R.id.recyclerImages).adapter = recyclerAdapter

        // The spinner reads computedAnalysisEntryList as it stands right after fetchAnalysisData.
        loadSpinnerMeasurements()
        // View stays disabled until the selection count is 2, 4 or 6.
        findViewById<Button>(R.id.btnView).isEnabled = false
        findViewById<Button>(R.id.btnView).setOnClickListener {
            // Show Dialog for comparing Images
            viewImage()
        }
        findViewById<Button>(R.id.btnDeselect).setOnClickListener {
            // Toggle the current measurement in the comparison selection
            if (selectedItemList.firstOrNull { it.id == itemSelected.id } == null) {
                findViewById<Button>(R.id.btnDeselect).text = getString(R.string.deselect)
                selectedItemList.add(itemSelected)
                recyclerAdapter.selectView(ContextCompat.getColor(this, R.color.lightBlue))
            }else{
                findViewById<Button>(R.id.btnDeselect).text = getString(R.string.select)
                selectedItemList.remove(itemSelected)
                recyclerAdapter.selectView(0)
            }
            // All three icons are cleared before only the matching one is re-highlighted. For
            // example, going from 4 to 5 selections leaves none highlighted and View disabled.
            findViewById<ImageView>(R.id.imageviewTwoImages).setBackgroundColor(0)
            findViewById<ImageView>(R.id.imageviewFourImages).setBackgroundColor(0)
            findViewById<ImageView>(R.id.imageviewSixImages).setBackgroundColor(0)
            findViewById<Button>(R.id.btnView).isEnabled = false

            // Sizes other than 2, 4 or 6 (say 3) match no branch, so View stays disabled from the
            // step above.
            when(selectedItemList.size){
                VIEWER.TWO_VIEW.id -> optionImagesSelected(findViewById<ImageView>(R.id.imageviewTwoImages))
                VIEWER.FOUR_VIEW.id -> optionImagesSelected(findViewById<ImageView>(R.id.imageviewFourImages))
                VIEWER.SIX_VIEW.id -> optionImagesSelected(findViewById<ImageView>(R.id.imageviewSixImages))
            }
        }
    }

    private fun viewImage(){
        // It is inflated without a parent because setContentView attaches it to the dialog.
        val convertView = LayoutInflater.from(this).inflate(R.layout.layout_dialog_compare_view, null) as ConstraintLayout
        val imageDialog = Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        imageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        imageDialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        convertView.setBackgroundColor(Color.BLACK)
        imageDialog.setContentView(convertView)
        imageDialog.setCanceledOnTouchOutside(true)
        imageDialog.setCancelable(true)
        imageDialog.show()

        imageDialog.findViewById<Button>(com.dratavo.kiosk.myskin.R.id.btnClose).setOnClickListener{imageDialog.dismiss()}

        val recyclerView = imageDialog.findViewById<RecyclerView>(com.dratavo.kiosk.myskin.R.id.recyclerImages)
        // Two columns, so six selections fill three rows.
        recyclerView.layoutManager = GridLayoutManager(this@CompareImagesActivity, 2)
        // This separate adapter shows every selected entry with selection color 0 and does not
        // replace the activity's own adapter.
        val recyclerAdapter = CompareImagesRecyclerAdapter(
            this@CompareImagesActivity,
            selectedItemList, 0
        )
        recyclerView.adapter = recyclerAdapter
    }

    /**
     * Enables View for 2, 4 or 6 selections and disables it otherwise, then highlights the given
     * icon in every case.
     */
    private fun optionImagesSelected(imageView: View){
        when(selectedItemList.size){
            VIEWER.TWO_VIEW.id -> {
                findViewById<Button>(R.id.btnView).isEnabled = true
            }
            VIEWER.FOUR_VIEW.id -> {
                findViewById<Button>(R.id.btnView).isEnabled = true
            }
            VIEWER.SIX_VIEW.id -> {
                findViewById<Button>(R.id.btnView).isEnabled = true
            }
            else -> {
                findViewById<Button>(R.id.btnView).isEnabled = false
            }
        }
        imageView.setBackgroundColor(ContextCompat.getColor(this, R.color.lightBlue))
    }

    private fun loadSpinnerMeasurements(){
        // Adds one spinner row per entry in list order, labelled from the analysis type's string
        // resource, so row i is built from entry i.
        for (item in viewModel.computedAnalysisEntryList){
            analysisList.add(AnalysisDataModel(
                id = item.analysisType.id,
                analysistype = resources.getString(item.analysisType.stringId)))
        }

        val adapter : ArrayAdapter<AnalysisDataModel> = ArrayAdapter(
            this@CompareImagesActivity,
            android.R.layout.simple_spinner_dropdown_item,
            analysisList
        )

        findViewById<AppCompatSpinner>(R.id.spinnerMeasurements).adapter = adapter

    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        selectedMeasurement.clear()
        // Maps the spinner row back to an entry through its analysis type id. For example, row 1
        // takes analysisList[1].id and picks the first entry whose type has that id; the !!
        // requires that a match exists.
        itemSelected = viewModel.computedAnalysisEntryList.firstOrNull {
            val analysisTypeIdView = it.analysisType.id
            val analysisTypeIdSpinner = analysisList[position].id
            analysisTypeIdSpinner != null && analysisTypeIdView == analysisTypeIdSpinner
        }!!
        selectedMeasurement.add(itemSelected)

        // This restores the button text and highlight color from whether the entry is already in
        // the comparison selection.
        val color = if (selectedItemList.firstOrNull { it.id == itemSelected.id } != null) {
            findViewById<Button>(R.id.btnDeselect).text = getString(R.string.deselect)
            ContextCompat.getColor(this, R.color.lightBlue)
        }else{
            findViewById<Button>(R.id.btnDeselect).text = getString(R.string.select)
            0
        }

        // A fresh adapter is built on each pick, showing only this entry in the chosen color.
        recyclerAdapter = CompareImagesRecyclerAdapter(this, selectedMeasurement, color)
        findViewById<RecyclerView>(R.id.recyclerImages).adapter = recyclerAdapter

        // selectedMeasurement has size 1 at this point, so this enables the button.
        findViewById<Button>(R.id.btnDeselect).isEnabled = selectedMeasurement.size > 0
    }

    /**
     * With no row selected, the grid and buttons keep their last state.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
        // nothing
    }
}
