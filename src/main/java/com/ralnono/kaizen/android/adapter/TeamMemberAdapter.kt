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
import com.ralnono.kaizen.android.model.TeamMembersResponse
import java.util.ArrayList

/**
 * Used to display the data in recycler view.
 * @constructor This adapter extends RecyclerView Adapter used to display the
 * data in recycler view.
 *
 */
class TeamMemberAdapter(
    private val dataList: ArrayList<TeamMembersResponse>,
    private val mContext: Context,
    private val onItemClickListener: OnRecyclerItemClick
) : RecyclerView.Adapter<TeamMemberAdapter.ViewHolder>() {

    /**
     * Connecting the XML and Initialize the component
     * @return ViewHolder
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView adds the row itself. The parent only supplies
        // the XML layout params.
        val v = LayoutInflater.from(mContext).inflate(R.layout.item_team_member, parent, false)
        return ViewHolder(v)
    }

    /**
     * Bind the values to UI components
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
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
        /**
         * The lookups happen once per holder. Each id must exist in item_team_member, or creating
         * the holder fails.
         */
        private val clMain: ConstraintLayout = itemView.findViewById(R.id.clMain)
        private val tvEmployeeId: AppCompatTextView = itemView.findViewById(R.id.tvEmployeeId)
        private val tvEmployeeIdVal: AppCompatTextView = itemView.findViewById(R.id.tvEmployeeIdVal)

        private val tvName: AppCompatTextView = itemView.findViewById(R.id.tvName)
        private val tvNameVal: AppCompatTextView = itemView.findViewById(R.id.tvNameVal)

        /**
         * Binding values to the xml file
         */
        fun bind(
            data: TeamMembersResponse,
            context: Context,
            dataList: ArrayList<TeamMembersResponse>,
            position: Int,
            onItemClickListener: OnRecyclerItemClick
        ) {
            tvEmployeeId.text = context.getString(R.string.txt_employee_id) + " :"
            tvName.text = context.getString(R.string.txt_name) + " :"

            tvEmployeeIdVal.text = data.employee_id
            // The name is built from two parts joined by one space, so "Ana" and "Ruiz" give "Ana
            // Ruiz". An empty last name leaves a trailing space.
            tvNameVal.text = data.first_name + " " + data.last_name
            clMain.setOnClickListener {
                // adapterPosition is taken at click time, because the bound position goes stale
                // after inserts or removals. It can be RecyclerView.NO_POSITION (-1) while the row
                // is being removed.
                onItemClickListener.onRecyclerItemClick(clMain, adapterPosition)
            }
        }
    }
}
