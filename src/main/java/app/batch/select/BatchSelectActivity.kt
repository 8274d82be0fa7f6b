/*
 * Loads the batches once and shows them with their selection. The capsule row is rebuilt from the
 * selected batches whenever the batch adapter reports a full change. Selection lives on the
 * BatchList items themselves, so both lists read the same state, and the capsules appear in batch
 * order. Removing a capsule or clearing everything goes back through the batches. The pending load
 * is disposed when the screen is destroyed.
 */
package app.batch.select

import android.os.Bundle
import android.widget.Button
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import app.ui.recipients.RecipientAdapter
import co.classplus.app.R
import co.classplus.app.data.model.batch.list.BatchList
import co.classplus.app.data.network.retrofit.RetrofitException
import io.reactivex.disposables.CompositeDisposable

/** The tutor's batches to choose from, and the chosen ones as removable recipient capsules, kept in step. */
class BatchSelectActivity : BaseActivity() {
    private val batches = ArrayList<BatchList>()
    private val disposables = CompositeDisposable()
    /**
     * Whether capsules show their remove control; it starts hidden and flips with the toggle
     * button.
     */
    private var showRemove = false
    lateinit var batchAdapter: BatchSelectAdapter
    lateinit var recipientAdapter: RecipientAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_batch_select)
        batchAdapter = BatchSelectAdapter(this, batches)
        recipientAdapter = RecipientAdapter(this, ArrayList(), showRemove, object : RecipientAdapter.DeleteListener {
            override fun onDelete(position: Int) {
                // Capsules are built from selected() in batch order, so a capsule's position
                // indexes that same filtered list: with batches A, B and C, and only A and C
                // selected, removing capsule 1 unselects C.
                selected().getOrNull(position)?.setIsSelected(false)
                batchAdapter.notifyDataSetChanged()
            }
        })
        // every change of the batch list (a circle, select all, a removed capsule) redraws the capsules
        batchAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = recipientAdapter.updateRecipients(ArrayList(selected().map { it.name }))
        })
        findViewById<RecyclerView>(R.id.rv_batches).apply {
            layoutManager = LinearLayoutManager(this@BatchSelectActivity)
            adapter = batchAdapter
        }
        findViewById<RecyclerView>(R.id.rv_recipients).apply {
            layoutManager = LinearLayoutManager(this@BatchSelectActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = recipientAdapter
        }
        findViewById<Button>(R.id.btn_select_all).setOnClickListener { batchAdapter.selectAll(true) }
        findViewById<Button>(R.id.btn_unselect_all).setOnClickListener { batchAdapter.selectAll(false) }
        findViewById<Button>(R.id.btn_toggle_remove).setOnClickListener {
            showRemove = !showRemove
            recipientAdapter.setRemoveVisible(showRemove)
        }
        findViewById<Button>(R.id.btn_clear).setOnClickListener {
            batches.forEach { it.setIsSelected(false) }
            // notifyItemRangeChanged does not reach the observer's onChanged, so the capsules are
            // cleared directly here.
            recipientAdapter.clearRecipients()
            batchAdapter.notifyItemRangeChanged(0, batches.size)
        }
        val dataManager = component.dataManager
        showLoading()
        disposables.add(dataManager.getBatches(dataManager.accessToken)
            .subscribeOn(component.schedulerProvider.io())
            .observeOn(component.schedulerProvider.ui())
            .subscribe({
                hideLoading()
                // A null data list adds nothing; notifyDataSetChanged then also rebuilds the
                // capsules through the observer.
                batches.addAll(it.data.orEmpty())
                batchAdapter.notifyDataSetChanged()
            }, {
                hideLoading()
                showError(RetrofitException.from(it).errorMessage)
            }))
    }

    private fun selected() = batches.filter { it.isSelected }

    override fun onDestroy() {
        // Disposes the batch request so its result never reaches a destroyed screen.
        disposables.clear()
        super.onDestroy()
    }
}
