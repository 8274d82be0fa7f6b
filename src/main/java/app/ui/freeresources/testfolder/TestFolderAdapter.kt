package app.ui.freeresources.testfolder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ui.common.toVisibility
import co.classplus.app.R
import co.classplus.app.data.model.freeresources.TestFolderListItem

/** The rows of a tests folder: a folder opens on tap, a test previews; owners get its actions. */
class TestFolderAdapter(
    private val items: ArrayList<TestFolderListItem>,
    private val listener: ItemActionListener
) : RecyclerView.Adapter<TestFolderAdapter.ViewHolder>() {

    interface ItemActionListener {
        fun onTestPreviewClick(item: TestFolderListItem)
        fun onTestStatsClick(item: TestFolderListItem)
        fun onDeleteFolderClick(item: TestFolderListItem)
        fun showShareDialog(item: TestFolderListItem)
        fun onEditTest(item: TestFolderListItem)
        fun onFolderClick(item: TestFolderListItem)
        fun onDeleteTest(item: TestFolderListItem)
        fun onShareTest(item: TestFolderListItem)
        fun openNewFolder(item: TestFolderListItem)
        fun isOwner(): Boolean
        fun isMember(): Boolean
        fun canPerformAction(): Boolean
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_row_name)
        val info: TextView = view.findViewById(R.id.tv_row_info)
        val stats: View = view.findViewById(R.id.btn_row_stats)
        val share: View = view.findViewById(R.id.btn_row_share)
        val link: View = view.findViewById(R.id.btn_row_link)
        val edit: View = view.findViewById(R.id.btn_row_edit)
        val delete: View = view.findViewById(R.id.btn_row_delete)
    }

    fun addItems(list: List<TestFolderListItem>) {
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_test_folder_row, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        val isFolder = item.type.equals("folder", true)
        val canEdit = listener.isOwner() && listener.canPerformAction()
        holder.name.text = item.name
        // members see when the test runs (upcoming, ongoing, past)
        holder.info.text = if (listener.isMember() && !isFolder) item.testCategory else null
        holder.info.visibility = (holder.info.text.isNotEmpty()).toVisibility()
        holder.stats.visibility = (!isFolder && listener.isOwner()).toVisibility()
        holder.share.visibility = (!isFolder && canEdit).toVisibility()
        holder.link.visibility = (!isFolder && listener.isOwner()).toVisibility()
        holder.edit.visibility = canEdit.toVisibility()
        holder.delete.visibility = canEdit.toVisibility()
        holder.itemView.setOnClickListener {
            if (isFolder) listener.onFolderClick(item) else listener.onTestPreviewClick(item)
        }
        holder.stats.setOnClickListener { listener.onTestStatsClick(item) }
        holder.share.setOnClickListener { listener.onShareTest(item) }
        holder.link.setOnClickListener { listener.showShareDialog(item) }
        holder.edit.setOnClickListener { if (isFolder) listener.openNewFolder(item) else listener.onEditTest(item) }
        holder.delete.setOnClickListener { if (isFolder) listener.onDeleteFolderClick(item) else listener.onDeleteTest(item) }
    }
}
