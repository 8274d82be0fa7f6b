/*
 * Callbacks from the participants presenter: a page of participants (replacing the list when
 * isToClear is true), a reload request, a new group name and a conversation to open.
 */
package app.chat.participants

import app.base.BaseMvpView
import co.classplus.app.data.model.chatV2.ChatUser
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel

interface ChatParticipantsView : BaseMvpView {
    fun showParticipants(model: ParticipantsResponseModel, isToClear: Boolean, participants: ArrayList<ChatUser>)
    fun refreshParticipants()
    fun onGroupNameChanged(name: String)
    fun openConversation(conversationId: String)
}
