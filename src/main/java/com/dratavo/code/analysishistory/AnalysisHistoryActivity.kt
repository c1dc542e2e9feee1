/*
 * Lists the logged-in customer's analysis batches and lets the user pick one, then open its
 * results after confirming in a dialog or open the image comparison screen. On init the screen
 * asks the view model to delete cancelled, no-cloud batches, starts the history query and observes
 * it. Each emission rebuilds the list adapter. The picked batch id is kept in batchId, which the
 * item click, the compare button and showResultActivity all share.
 */
package com.dratavo.code.analysishistory

import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.lifecycle.ViewModelProvider
import com.dratavo.code.R
import com.dratavo.code.analysishistory.compareimages.CompareImagesActivity
import com.dratavo.code.analysisresult.ResultActivity
import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.dialog.MessageDialog
import com.dratavo.code.network.NetworkConnectionActivity
import com.dratavo.code.utils.SharedData
import kotlinx.android.synthetic.main.analysis_history_activity.*
import timber.log.Timber

class AnalysisHistoryActivity : NetworkConnectionActivity() {
    private lateinit var viewModel: AnalysisHistoryViewModel
    lateinit var recyclerAdapter: HistoryRecyclerAdapter
    /**
     * -1L means no batch has been picked. Only an item click sets a real id.
     */
    var batchId: Long = -1L

    override fun onGetContentViewResource() = R.layout.analysis_history_activity

    override fun onInit() {
        Timber.d(" ")
        super.onInit()
        txtTitle.text = resources.getString(R.string.analysis_history)
        // The name row is shown when either name part is non-empty. For example, first name "Ana"
        // with an empty last name shows "Ana " with a trailing space.
        if (arrayOf(SharedData.customer.firstName, SharedData.customer.lastName)
                .any { it.isNotEmpty() }
        ) {
            "${SharedData.customer.firstName} ${SharedData.customer.lastName}".also { txtName.text = it }
        } else {
            txtName.visibility = View.GONE
        }
        viewModel = ViewModelProvider(this).get(AnalysisHistoryViewModel::class.java)
        viewModel.deleteAllCancelledAndNoCloudBatchAnalyses()
        viewModel.fetchAnalysisHistory()
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Every emission replaces the adapter with a new one built from the full list and
        // registers the click listener again.
        viewModel.analysisHistoryData.observe(this, Observer<List<AnalysisBatchData>> {
            recyclerAdapter = HistoryRecyclerAdapter(this, it)
            recyclerView.adapter = recyclerAdapter
            recyclerAdapter.setOnItemClickListener(object : HistoryRecyclerAdapter.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    btnCompareImages.isEnabled = true
                    // Picking an item enables the compare button and stores its batch id. The !!
                    // chain throws if the list, the batch or its id is null.
                    batchId = recyclerAdapter.analysisBatchDataList!![position].analysisBatch!!.id!!
                    // The listener passed here calls showResultActivity with the batchId stored on
                    // the line above.
                    MessageDialog(
                            this@AnalysisHistoryActivity,
                            getString(R.string.go_to_results_page_confirmation),
                            "",
                            "",
                            getString(R.string.ok),
                            getString(R.string.cancel),
                            "",
                            View.OnClickListener { showResultActivity() },
                            null,
                            null
                    ).show()

                }
            })
        })
        // Stays disabled until an item click enables it.
        btnCompareImages.isEnabled = false
        btnCompareImages.setOnClickListener {
            // Guards against the -1L "nothing picked" value.
            if (batchId != -1L) {
                val intent = Intent(this, CompareImagesActivity::class.java)
                // The batch id is passed under the literal key "EXTRA_BATCH_ID".
                intent.putExtra("EXTRA_BATCH_ID", batchId)
                startActivity(intent)
                // History is closed after starting the comparison, unlike the results path, which
                // leaves it open.
                finish()
            } else {
                Toast.makeText(this, R.string.select_result_again, Toast.LENGTH_SHORT).show()
            }

        }
        // This button only shows a toast.
        btnCompare.setOnClickListener { Toast.makeText(applicationContext, R.string.coming_soon, Toast.LENGTH_SHORT).show() }
    }

    /**
     * Opens the results screen for the stored batchId and marks it as launched from history.
     */
    fun showResultActivity() {
        val intent = Intent(this, ResultActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
        intent.putExtra(ResultActivity.EXTRA_BATCH_ID, batchId)
        intent.putExtra(ResultActivity.EXTRA_LAUNCHED_FROM_HISTORY, true)
        startActivity(intent)
    }
}
