package app.ui.recipients

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.R

/**
 * Shows each recipient string as a capsule row. The remove icon is shown only while showRemove is
 * set, and taps on it are reported to the listener by position.
 */
class RecipientAdapter(
    private var context: Context,
    private var receipients: ArrayList<String>,
    private var showRemove: Boolean,
    private var deleteItemListner: DeleteListener,
    private var inflater: LayoutInflater = LayoutInflater.from(context)
) : RecyclerView.Adapter<RecipientAdapter.RecipientViewHolder>() {

    inner class RecipientViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val removeIcon: ImageView = itemView.findViewById(R.id.iv_remove)
    }

    override fun getItemCount() = receipients.size

    /**
     * Copies the new items into the list the adapter already holds and then redraws every row.
     */
    fun updateRecipients(receipients: ArrayList<String>) {
        this.receipients.clear()
        this.receipients.addAll(receipients)
        notifyDataSetChanged()
    }

    fun clearRecipients() {
        receipients.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecipientViewHolder, position: Int) {
        holder.nameView.text = receipients[position]
        if (showRemove)
            holder.removeIcon.visibility = View.VISIBLE
        else
            holder.removeIcon.visibility = View.GONE

        // Passes the position this row had when it was bound. The listener decides what to remove.
        holder.removeIcon.setOnClickListener {
            deleteItemListner.onDelete(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipientViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        return RecipientViewHolder(inflater.inflate(R.layout.item_capsule_click_to_remove, parent, false))
    }

    /**
     * Every row's icon depends on this flag, so all rows are redrawn.
     */
    fun setRemoveVisible(boolean: Boolean) {
        showRemove = boolean
        notifyDataSetChanged()
    }

    interface DeleteListener {
        fun onDelete(position: Int)
    }


}
