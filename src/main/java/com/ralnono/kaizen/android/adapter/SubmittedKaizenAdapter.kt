/*
 * Shows submitted kaizen records in a RecyclerView, one row each with reference id, problem,
 * category, creation date and submission date beside their labels. onCreateViewHolder inflates a
 * row whose ViewHolder caches the views; onBindViewHolder then hands the list entry at a position
 * to that holder's bind, which fills the text and sets the click handler. A tap reports the row
 * view and its current adapter position to the OnRecyclerItemClick given at construction.
 */
package com.ralnono.kaizen.android.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.ralnono.kaizen.android.R
import com.ralnono.kaizen.android.listeners.OnRecyclerItemClick
import com.ralnono.kaizen.android.model.KaizenResponse
import java.util.ArrayList

/**
 * Used to display the data in recycler view.
 * @constructor This adapter extends RecyclerView Adapter used to display the
 * data in recycler view.
 */
class SubmittedKaizenAdapter(
    private val dataList: ArrayList<KaizenResponse>,
    private val mContext: Context,
    private val onItemClickListener: OnRecyclerItemClick
) : RecyclerView.Adapter<SubmittedKaizenAdapter.ViewHolder>() {

    /**
     * Connecting the XML and Initialize the component
     * @return ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // Inflating with attachToRoot false leaves adding the row to RecyclerView, which throws if
        // the view already has a parent; the parent still supplies layout parameters for the row's
        // root.
        val v =
            LayoutInflater.from(mContext).inflate(R.layout.item_submitted_kaizen, parent, false)
        return ViewHolder(v)
    }

    /**
     * Bind the values to UI components
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // RecyclerView passes positions from 0 to getItemCount() - 1, so this lookup stays in
        // range only if changes to the list are reported to the adapter.
        val data = dataList[position]
        holder.bind(data, mContext, dataList, position, onItemClickListener)
    }

    /**
     * Returns the number of items shown in the recycler view.
     * @return Integer list size
     */
    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Holder class is used for item variables
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val clMain: ConstraintLayout = itemView.findViewById(R.id.clMain)

        private val tvRef: AppCompatTextView = itemView.findViewById(R.id.tvRef)
        private val tvRefVal: AppCompatTextView = itemView.findViewById(R.id.tvRefVal)

        private val tvProblem: AppCompatTextView = itemView.findViewById(R.id.tvProblem)
        private val tvProblemVal: AppCompatTextView = itemView.findViewById(R.id.tvProblemVal)

        private val tvCategory: AppCompatTextView = itemView.findViewById(R.id.tvCategory)
        private val tvCategoryVal: AppCompatTextView = itemView.findViewById(R.id.tvCategoryVal)

        private val tvCreatedOn: AppCompatTextView = itemView.findViewById(R.id.tvCreatedOn)
        private val tvCreatedOnVal: AppCompatTextView = itemView.findViewById(R.id.tvCreatedOnVal)

        private val tvSubmittedOn: AppCompatTextView = itemView.findViewById(R.id.tvSubmittedOn)
        private val tvSubmittedOnVal: AppCompatTextView =
            itemView.findViewById(R.id.tvSubmittedOnVal)

        /**
         * Binding values to the xml file
         */
        fun bind(
            data: KaizenResponse,
            context: Context,
            dataList: ArrayList<KaizenResponse>,
            position: Int,
            onItemClickListener: OnRecyclerItemClick
        ) {
            tvRef.text = context.getString(R.string.txt_label_ref_id) + " :"
            tvProblem.text = context.getString(R.string.txt_label_problem) + " :"
            tvCategory.text = context.getString(R.string.txt_label_category) + " :"
            tvCreatedOn.text = context.getString(R.string.txt_label_created_on) + " :"
            // Every label is rewritten on each bind because holders are reused for other items; "
            // :" follows the resource string, so a label X reads "X :".
            tvSubmittedOn.text =
                context.getString(R.string.txt_label_submitted_on) + " :"

            tvRefVal.text = data.display_id
            tvProblemVal.text = data.problem
            tvCategoryVal.text = data.category_name
            tvCreatedOnVal.text = data.created_str
            // submitted_on_str is shown as given, with no date formatting in this adapter.
            tvSubmittedOnVal.text = data.submitted_on_str

            // A new listener replaces the previous one on each bind, so a recycled row never
            // reports an old item; adapterPosition is read at tap time and is -1 (NO_POSITION)
            // while the row is being removed.
            clMain.setOnClickListener {
                onItemClickListener.onRecyclerItemClick(clMain, adapterPosition)
            }
        }
    }
}
