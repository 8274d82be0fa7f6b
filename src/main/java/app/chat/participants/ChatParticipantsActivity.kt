/*
 * Shows one conversation's participants page by page through ChatParticipantsPresenter and lets
 * the user act on them. Opening a conversation or searching calls refreshParticipants, which asks
 * for a clearing first page. Scrolling to the last row asks for the next page while the presenter
 * reports that it is not loading and has more. Every result or failure clears the presenter's
 * loading flag from here, so the scroll check can fire again. Checked participant ids collect in
 * chosen and become the member list of a new group.
 */
package app.chat.participants

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.base.BaseActivity
import co.classplus.app.R
import co.classplus.app.data.model.chatV2.ChatUser
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel

/** A conversation's participants: paged list with search, remove, replies on/off, rename, and a new group of the chosen. */
class ChatParticipantsActivity : BaseActivity(), ChatParticipantsView {
    lateinit var presenter: ChatParticipantsPresenter<ChatParticipantsView>
    private val participants = ArrayList<ChatUser>()
    /**
     * Participant ids checked for a new group; insertion order is kept, so the group's list
     * follows the order of checking.
     */
    private val chosen = LinkedHashSet<Int>()
    private var conversationId = ""
    private var search = ""
    private var clearNext = false // a clearing load has not shown yet: the next load clears too
    private lateinit var etConversationId: EditText
    private lateinit var etSearch: EditText
    private lateinit var etGroupName: EditText
    private lateinit var tvGroupName: TextView
    private lateinit var list: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chat_participants)
        // The presenter is attached before the intent's conversation is loaded below, and detached
        // in onDestroy.
        presenter = ChatParticipantsPresenter(component.dataManager, component.schedulerProvider, component.compositeDisposable())
        presenter.onAttach(this)
        etConversationId = findViewById(R.id.et_conversation_id)
        etSearch = findViewById(R.id.et_search)
        etGroupName = findViewById(R.id.et_group_name)
        tvGroupName = findViewById(R.id.tv_group_name)
        list = findViewById(R.id.rv_participants)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = ParticipantAdapter()
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val last = (recyclerView.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
                // The next page is requested only when the last visible row is the last loaded one
                // and a conversation is open; while the presenter reports a load or no more pages,
                // scrolling asks for nothing.
                if (conversationId.isNotEmpty() && last == participants.size - 1 && !presenter.isLoading() && presenter.hasMore())
                    presenter.getParticipants(clearNext, conversationId, search)
            }
        })
        findViewById<Button>(R.id.btn_open).setOnClickListener {
            // A new conversation resets the search and the chosen ids, since both belong to the
            // previous one.
            conversationId = etConversationId.text.toString().trim()
            search = ""
            etSearch.setText("")
            chosen.clear()
            refreshParticipants()
        }
        findViewById<Button>(R.id.btn_search).setOnClickListener {
            // A search keeps the chosen ids and reloads from the first page with the new term.
            search = etSearch.text.toString().trim()
            refreshParticipants()
        }
        findViewById<Button>(R.id.btn_rename).setOnClickListener {
            presenter.updateGroupName(conversationId, etGroupName.text.toString().trim())
        }
        findViewById<Button>(R.id.btn_create_group).setOnClickListener {
            presenter.createGroup(GROUP_TYPE, etGroupName.text.toString().trim(), ArrayList(chosen))
        }
        // When started with a conversation id, as openConversation does, the screen fills the
        // field and loads that conversation at once.
        intent.getStringExtra(EXTRA_CONVERSATION_ID)?.let {
            etConversationId.setText(it)
            conversationId = it
            refreshParticipants()
        }
    }

    override fun onDestroy() {
        presenter.onDetach()
        super.onDestroy()
    }

    override fun showParticipants(model: ParticipantsResponseModel, isToClear: Boolean, participants: ArrayList<ChatUser>) {
        presenter.setLoading(false)
        // A clearing page replaces the rows and ends clearNext; any other page is appended.
        if (isToClear) {
            clearNext = false
            this.participants.clear()
        }
        this.participants.addAll(participants)
        list.adapter!!.notifyDataSetChanged()
    }

    // a failed call ends any page load, so the next scroll loads again
    override fun showError(message: String?) {
        presenter.setLoading(false)
        super.showError(message)
    }

    /**
     * Like showError, a failure offered with Retry also frees the scroll check.
     */
    override fun showRetry(message: String?, onRetry: () -> Unit) {
        presenter.setLoading(false)
        super.showRetry(message, onRetry)
    }

    override fun refreshParticipants() {
        // Marks the list as waiting for a clear before asking for the first page; with no
        // conversation id, nothing is requested.
        clearNext = true
        if (conversationId.isNotEmpty()) presenter.getParticipants(true, conversationId, search)
    }

    override fun onGroupNameChanged(name: String) {
        tvGroupName.text = name
    }

    override fun openConversation(conversationId: String) {
        // Starts another instance of this screen for the given conversation.
        startActivity(Intent(this, ChatParticipantsActivity::class.java).putExtra(EXTRA_CONVERSATION_ID, conversationId))
    }

    private inner class ParticipantAdapter : RecyclerView.Adapter<ParticipantAdapter.Holder>() {
        inner class Holder(view: View) : RecyclerView.ViewHolder(view) {
            val choose: CheckBox = view.findViewById(R.id.cb_choose)
            val name: TextView = view.findViewById(R.id.tv_name)
            val reply: Button = view.findViewById(R.id.btn_reply)
            val remove: Button = view.findViewById(R.id.btn_remove)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_chat_participant, parent, false))

        override fun getItemCount() = participants.size

        override fun onBindViewHolder(holder: Holder, position: Int) {
            val user = participants[position]
            // Any non-zero canReply counts as allowed, and the toggle sends the opposite value: 0
            // turns replies off and 1 turns them on.
            val canReply = user.canReply != 0
            holder.name.text = getString(if (canReply) R.string.can_reply else R.string.cannot_reply, user.name)
            holder.reply.setText(if (canReply) R.string.turn_replies_off else R.string.turn_replies_on)
            holder.reply.setOnClickListener { presenter.switchReplyStatus(conversationId, user.id, if (canReply) 0 else 1) }
            holder.remove.setOnClickListener { presenter.removeParticipant(conversationId, user.id) }
            // The listener is removed before isChecked is set, so rebinding a recycled row does
            // not add or remove ids for the user the row showed before.
            holder.choose.setOnCheckedChangeListener(null)
            holder.choose.isChecked = user.id in chosen
            holder.choose.setOnCheckedChangeListener { _, checked -> if (checked) chosen += user.id else chosen -= user.id }
        }
    }

    companion object {
        const val EXTRA_CONVERSATION_ID = "conversationId"
        /**
         * Conversation type passed to createGroup.
         */
        const val GROUP_TYPE = 2
    }
}
