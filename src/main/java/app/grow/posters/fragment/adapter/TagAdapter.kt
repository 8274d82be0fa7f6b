/*
 * Shows filter tags as padded TextViews, with the selected tag inverted to white text on
 * selectedColor. Selection lives in each tag's isSelected flag, on the same list objects the
 * caller passed in. A tap clears every flag, sets the tapped one, redraws all rows and then
 * reports the tag and its position to the listener.
 */
package app.grow.posters.fragment.adapter

import android.graphics.Color
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.data.model.grow.common.MarketingFilterTag

/** The row of filter tags; the selected one is drawn in [selectedColor], a tap selects another. */
class TagAdapter(
    private val items: ArrayList<MarketingFilterTag>?,
    private val selectedColor: Int,
    private val listener: TagSelectListener
) : RecyclerView.Adapter<TagAdapter.TagViewHolder>() {

    interface TagSelectListener {
        fun onTagSelected(selectedTag: MarketingFilterTag, position: Int)
    }

    class TagViewHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagViewHolder {
        val padding = (12 * parent.resources.displayMetrics.density).toInt()
        return TagViewHolder(TextView(parent.context).apply { setPadding(padding, padding, padding, padding) })
    }

    /**
     * A null list shows zero rows, so the !! in onBindViewHolder is never reached with null.
     */
    override fun getItemCount(): Int = items?.size ?: 0

    override fun onBindViewHolder(holder: TagViewHolder, position: Int) {
        val tag = items!![position]
        holder.textView.text = tag.name
        holder.textView.setTextColor(if (tag.isSelected) Color.WHITE else selectedColor)
        holder.textView.setBackgroundColor(if (tag.isSelected) selectedColor else Color.TRANSPARENT)
        holder.textView.setOnClickListener {
            // The position is read at tap time rather than captured at bind time, because rows can
            // shift after binding.
            val index = holder.bindingAdapterPosition
            items.forEach { it.isSelected = false }
            items[index].isSelected = true
            // Every row is redrawn, since the row selected before must lose its highlight.
            notifyDataSetChanged()
            // The listener is called even when the tapped tag was already selected.
            listener.onTagSelected(items[index], index)
        }
    }
}
