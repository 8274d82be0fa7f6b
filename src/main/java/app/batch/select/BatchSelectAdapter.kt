/*
 * Shows a list of batches, each with a name and a circular marker. The marker is filled green when
 * the batch is selected and is white with a gray outline otherwise. The selection flag lives on
 * the BatchList objects themselves, so the caller's list sees every change. Tapping a marker flips
 * one batch, and selectAll sets every batch at once; both then redraw the whole list from those
 * flags.
 */
package app.batch.select

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.april2019.ead.R
import co.classplus.app.data.model.batch.list.BatchList
import app.utils.ClipboardHelper
import java.util.ArrayList

class BatchSelectAdapter(val context: Context, val batches: ArrayList<BatchList>) :
    RecyclerView.Adapter<BatchSelectAdapter.BatchViewHolder>() {

    /**
     * Created once from the adapter's context and reused to inflate every new row.
     */
    val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getItemCount(): Int {
        return batches.size
    }

    override fun onBindViewHolder(holder: BatchViewHolder, position: Int) {
        val batch = batches[position]
        holder.nameView.text = batch.name
        if (batch.isSelected)
            holder.selectedLayout.setBackgroundDrawable(ClipboardHelper.getDrawable(R.drawable.shape_circle_filled_green, context))
        else holder.selectedLayout.setBackgroundDrawable(
            ClipboardHelper.getDrawable(R.drawable.shape_circle_filled_white_gray_outline, context))
        // The listener captures this row's batch, so when a recycled holder is bound again the
        // listener is replaced by one for its new item.
        holder.selectedLayout.setOnClickListener { view ->
            toggleSelection(batch, view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BatchViewHolder {
        val view = inflater.inflate(R.layout.item_select_single, parent, false)
        return BatchViewHolder(view)
    }

    inner class BatchViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nameView = itemView.findViewById<TextView>(R.id.tv_name)
        val selectedLayout = itemView.findViewById<RelativeLayout>(R.id.rl_selected)

        init {
            itemView.setOnClickListener { view ->
                onViewClick(this, view)
            }
        }

        private fun onViewClick(holder: BatchViewHolder, view: View) {
            val pos = holder.adapterPosition
            if (pos == RecyclerView.NO_POSITION) {
            }
        }

    }

    /**
     * Flips the flag on the shared BatchList and redraws all rows, so onBindViewHolder repaints
     * the marker from the new value.
     */
    private fun toggleSelection(batch: BatchList, selectedLayout: View) {
        batch.setIsSelected(!batch.isSelected)
        notifyDataSetChanged()
    }

    /**
     * Gives every batch the same state, so selectAll(false) clears every marker, then redraws all
     * rows.
     */
    fun selectAll(select: Boolean) {
        batches.forEach { it.setIsSelected(select) }
        notifyDataSetChanged()
    }

}
