/*
 * Binds each AnalysisBatchData entry to one row: the batch date is formatted through DateTimeUtil
 * and the group name is shown beside it. The list given to the constructor is the one read on
 * every bind and count, so the adapter shows whatever that list holds when RecyclerView next asks.
 * Taps travel from each ViewHolder's click handler to the single optional listener.
 */
package com.dratavo.code.analysishistory

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dratavo.code.R
import com.dratavo.code.database.relations.AnalysisBatchData
import com.dratavo.code.utils.DateTimeUtil

/**
 * One row per analysis batch: its date and analysis group. A tap reports the row's position.
 */
class HistoryRecyclerAdapter(private val context: Context, val analysisBatchDataList: List<AnalysisBatchData>) : RecyclerView.Adapter<HistoryRecyclerAdapter.ViewHolder>() {

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    /**
     * Null until setOnItemClickListener is called, and a later call replaces the earlier listener;
     * taps made before any listener is set do nothing.
     */
    private var onItemClickListener: OnItemClickListener? = null

    fun setOnItemClickListener(listener: OnItemClickListener) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // The parent is passed only so the row gets its layout params; attachToRoot is false
        // because RecyclerView attaches rows itself.
        val v = LayoutInflater.from(context).inflate(R.layout.analysis_history_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val analysisBatch = analysisBatchDataList[position].analysisBatch
        holder.date.text = DateTimeUtil.localDateTimeToDateStr(analysisBatch.date)
        holder.analysisGroup.text = analysisBatchDataList[position].analysisGroup.name
    }

    override fun getItemCount(): Int {
        return analysisBatchDataList.size
    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val date: TextView = v.findViewById(R.id.txtDate)
        val analysisGroup: TextView = v.findViewById(R.id.txtAnalysisGroup)

        init {
            v.setOnClickListener {
                // adapterPosition is NO_POSITION while a row is being removed or is not yet laid
                // out, so such taps are dropped instead of being reported as -1.
                if (adapterPosition != RecyclerView.NO_POSITION) onItemClickListener?.onItemClick(adapterPosition)
            }
        }
    }
}
