/*
 * The calls the participants screen makes on its presenter: participant pages with a clear flag,
 * removal, reply switching, renaming and group creation, plus the loading and more-pages state
 * that its scroll check reads and resets.
 */
package app.chat.participants

import app.base.MvpPresenter

interface ChatParticipantsMvpPresenter<V : ChatParticipantsView> : MvpPresenter<V> {
    fun getParticipants(isToClear: Boolean, conversationId: String, search: String)
    fun removeParticipant(conversationId: String, participantId: Int)
    fun switchReplyStatus(conversationId: String, participantId: Int, replyStatus: Int)
    fun updateGroupName(conversationId: String, name: String)
    fun createGroup(conversationType: Int, conversationName: String, participantList: ArrayList<Int>)
    fun isLoading(): Boolean
    fun hasMore(): Boolean
    fun setLoading(loading: Boolean)
}
