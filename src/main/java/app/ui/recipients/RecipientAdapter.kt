/*
 * Shows recipient strings as removable capsules in a RecyclerView, with one flag showing or hiding
 * the remove icon on every row. The adapter keeps its own list instance and replaces its contents
 * in place. Tapping an icon reports the row's position to DeleteListener, and the removal itself
 * is left to the caller.
 */
package app.ui.recipients

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.classplus.app.R

class RecipientAdapter(
    private var context: Context,
    private var recipients: ArrayList<String>,
    private var showRemove: Boolean,
    private var deleteItemListener: DeleteListener,
    private var inflater: LayoutInflater = LayoutInflater.from(context)
) : RecyclerView.Adapter<RecipientAdapter.RecipientViewHolder>() {

    inner class RecipientViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView = itemView.findViewById(R.id.tv_name)
        val removeIcon: ImageView = itemView.findViewById(R.id.iv_remove)
    }

    override fun getItemCount() = recipients.size

    /**
     * Copies the items into the adapter's existing list instead of keeping the argument, so later
     * changes to the caller's list do not reach the adapter. The whole list is then redrawn.
     */
    fun updateRecipients(recipients: ArrayList<String>) {
        this.recipients.clear()
        this.recipients.addAll(recipients)
        notifyDataSetChanged()
    }

    fun clearRecipients() {
        recipients.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: RecipientViewHolder, position: Int) {
        holder.nameView.text = recipients[position]
        if (showRemove)
            holder.removeIcon.visibility = View.VISIBLE
        else
            holder.removeIcon.visibility = View.GONE

        // The position is captured when the row is bound, so it is the index the row had at its
        // last bind.
        holder.removeIcon.setOnClickListener {
            deleteItemListener.onDelete(position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecipientViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        return RecipientViewHolder(inflater.inflate(R.layout.item_capsule_click_to_remove, parent, false))
    }

    /**
     * Redraws every row so the new visibility applies to all rows at once.
     */
    fun setRemoveVisible(visible: Boolean) {
        showRemove = visible
        notifyDataSetChanged()
    }

    interface DeleteListener {
        fun onDelete(position: Int)
    }


}
