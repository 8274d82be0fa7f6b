/*
 * Shows a list of NameId entries as capsules, each with a remove icon. Tapping the icon removes
 * the entry from the adapter's own list, redraws and tells the DeleteItemListener the category id
 * and position. The list passed to the constructor is used and changed in place, and replaceItems
 * refills that same list object. canRemove and minimumCount decide when the icon appears.
 */
package app.videostore.courseplan

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.classplus.app.R
import co.classplus.app.data.model.base.NameId

class RemovableCapsuleAdapter(
    private var categoryId: Int,
    private var subCategories: ArrayList<NameId>,
    private var canRemove: Boolean,
    private var minimumCount: Int,
    private var deleteListener: DeleteItemListener
) : RecyclerView.Adapter<RemovableCapsuleAdapter.CapsuleViewHolder>() {


    override fun getItemCount(): Int {
        return subCategories.size
    }

    fun replaceItems(items: ArrayList<NameId>) {
        subCategories.clear()
        subCategories.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * Returns the live list, so it reflects removals made by taps.
     */
    fun getItems(): ArrayList<NameId> {
        return subCategories
    }

    /**
     * Each bind captures its position in the click listener. notifyDataSetChanged after a removal
     * rebinds every row, so later taps use current positions.
     */
    override fun onBindViewHolder(holder: CapsuleViewHolder, position: Int) {
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = subCategories[position].name
        if (canRemove) {
            // The icon is hidden at minimumCount or fewer, so a removal cannot take the list below
            // that count.
            if (subCategories.size <= minimumCount)
                holder.getRemoveIcon().visibility = View.GONE
            else
                holder.getRemoveIcon().visibility = View.VISIBLE
        } else {
            holder.getRemoveIcon().visibility = View.GONE
        }

        holder.getRemoveIcon().setOnClickListener {
            // The listener receives the position the entry had before it was removed.
            subCategories.remove(subCategories[position])
            notifyDataSetChanged()
            deleteListener.onItemRemoved(it.context, categoryId, position)
        }
    }

    interface DeleteItemListener {
        fun onItemRemoved(context: Context, parentCategoryId: Int, index: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CapsuleViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(co.april2019.ead.R.layout.item_capsule_click_to_remove_new, parent, false)
        return CapsuleViewHolder(view)
    }

    inner class CapsuleViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val nameView: TextView = view.findViewById(co.april2019.ead.R.id.tv_name)
        /**
         * The remove icon is looked up once per inflated row and reused on every bind.
         */
        private val removeIcon: ImageView = view.findViewById(co.april2019.ead.R.id.iv_remove)

        fun getRemoveIcon(): ImageView {
            return removeIcon
        }
    }


}
