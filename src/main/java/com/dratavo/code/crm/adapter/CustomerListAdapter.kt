/*
 * Shows customer records as rows with alternating background colours, each with two icons that
 * pass the row's record to callbacks supplied by the caller. The owner replaces the whole data set
 * through setCustomerList, which copies the given items into the adapter's own list and redraws
 * every row. onBindViewHolder then reads that list by position, fills the row's text views and
 * wires both icons to the detail and delete callbacks.
 */
package com.dratavo.code.crm.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dratavo.code.R
import com.dratavo.code.database.tables.CustomerTable

class CustomerListAdapter(
    val context: Context,
    val onClickDetails: (CustomerTable) -> Unit,
    val onClickDelete: (CustomerTable) -> Unit
) : RecyclerView.Adapter<CustomerListAdapter.CustomerViewHolder>() {

    /**
     * Owned copy of the data, so later additions or removals on the list passed to setCustomerList
     * do not reach the adapter until it is called again.
     */
    private val customerList = mutableListOf<CustomerTable>()

    /**
     * Looks up each row view once when the holder is built; parent is kept so onBindViewHolder can
     * set the row background.
     */
    class CustomerViewHolder(val parent: View) : RecyclerView.ViewHolder(parent) {
        val tvID: TextView = itemView.findViewById(R.id.tvID)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvMobile: TextView = itemView.findViewById(R.id.tvMobile)
        val tvDate: TextView = itemView.findViewById(R.id.tvDate)
        val tvEmailAddress: TextView = itemView.findViewById(com.dratavo.kiosk.myskin.R.id.tvEmailAddress)
        val ivDetails: ImageView = itemView.findViewById(R.id.ivDetails)
        val ivDelete: ImageView = itemView.findViewById(R.id.ivDelete)
    }

    // Every row gets its own view type, so rows are never recycled into each other.
    override fun getItemViewType(position: Int): Int {
        return position
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CustomerViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_customer, parent, false)
        return CustomerViewHolder(view)
    }

    override fun getItemCount(): Int {
        return customerList.size
    }

    /**
     * Listeners are attached again on each bind, so a tap reports the record now shown at this
     * position.
     */
    override fun onBindViewHolder(holder: CustomerViewHolder, position: Int) {
        val customer = customerList[position]
        holder.tvID.text = customer.crmId.toString()
        holder.tvName.text = customer.fullName
        holder.tvMobile.text = customer.mobile
        holder.tvEmailAddress.text = customer.email.toString()
        holder.ivDetails.setOnClickListener { onClickDetails(customer) }
        holder.ivDelete.setOnClickListener {
            onClickDelete.invoke(customer)
        }

        // Even positions get white and odd ones light gray, so position 0 is white, 1 is gray and
        // 2 is white again.
        if (position % 2 == 0) {
            holder.parent.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        } else {
            holder.parent.setBackgroundColor(ContextCompat.getColor(context, R.color.lightGray))
        }
    }

    fun setCustomerList(customerList: List<CustomerTable>) {
        this.customerList.clear()
        this.customerList.addAll(customerList)
        // A full refresh is used because the whole list is swapped at once, and it also makes the
        // view ask getItemCount again.
        this.notifyDataSetChanged()
    }
}
