/*
 * Manages a chat participants screen: it pages through a conversation's participants, removes a
 * participant, switches a participant's reply permission, renames a group and creates a group.
 * Each action runs a DataManager call on the io scheduler, delivers the result on the ui
 * scheduler, and adds its subscription to the shared CompositeDisposable. Most result handlers
 * return early once the view is detached. Error handlers pack the call's arguments into a Bundle
 * and pass it with an API tag to handleError; onRetry reads that tag and Bundle back to repeat the
 * call. The paging fields are shared between getParticipants and onParticipantsLoaded.
 */
package app.chat.participants

import android.os.Bundle
import co.april2019.ead.R
import co.classplus.app.ClassplusApplication
import co.classplus.app.data.model.base.BaseResponseModel
import co.classplus.app.data.model.chat.CreateConversationResponse
import co.classplus.app.data.model.chatV2.ChatUser
import co.classplus.app.data.model.chatV2.ParticipantsResponseModel
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.base.BasePresenter
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import app.data.DataManager
import app.utils.rx.SchedulerProvider
import io.reactivex.disposables.CompositeDisposable
import javax.inject.Inject

class ChatParticipantsPresenter<V : ChatParticipantsView> @Inject constructor(
    dataManager: DataManager,
    schedulerProvider: SchedulerProvider,
    compositeDisposable: CompositeDisposable
) : BasePresenter<V>(dataManager, schedulerProvider, compositeDisposable), ChatParticipantsMvpPresenter<V> {

    /**
     * Offset of the next participants page. It advances by pageSize only after a full page arrives
     * and returns to 0 through resetPaging.
     */
    private var offset: Int = 0
    /**
     * getParticipants sets this true when a page request starts. Within this class, only
     * setLoading changes it.
     */
    private var loading: Boolean = false
    /**
     * Page size sent with every participants request. It is also the threshold that decides
     * whether more pages remain.
     */
    private var pageSize: Int = 20
    /**
     * Stays true until a page comes back shorter than pageSize; resetPaging sets it true again.
     */
    private var hasMore: Boolean = true

    override fun removeParticipant(conversationId: String, participantId: Int) {
        // With canReply -1 and action 0, the request body is {"_conversationId": id,
        // "participantIdList": [participantId], "action": 0}.
        compositeDisposable.add(dataManager.removeParticipant(dataManager.getAccessToken(), buildConversationRequest(conversationId,participantId,"",-1,0))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onRemoveParticipantSuccess(it)
            }, {
                onRemoveParticipantError(conversationId, participantId, it)
            }))
    }

    private fun onRemoveParticipantSuccess(model: BaseResponseModel) {
        if (!isViewAttached) return
        // The message text is resolved through the application instance and passed to the view as
        // a String.
        view?.showMessage(ClassplusApplication.instance.getString(R.string.participant_removed))
        // The view is asked to refresh after a removal, so it reloads rather than editing its list
        // locally.
        view?.refreshParticipants()
        view?.hideProgress()
    }

    private fun onRemoveParticipantError(conversationId: String, participantId: Int, throwable: Throwable) {
        if (!isViewAttached) return
        view?.hideProgress()
        // Only a RetrofitException is passed on to handleError; any other Throwable is passed
        // as null.
        val errorModel = if (throwable is RetrofitException) {
            throwable
        } else {
            null
        }
        // The bundle holds the call's arguments so that onRetry can repeat this removal
        // unchanged.
        val bundle = Bundle()
        bundle.putString(PARAM_CONVERSATION_ID, conversationId)
        bundle.putInt(PARAM_PARTICIPANT_ID, participantId)
        handleError(errorModel, bundle, API_REMOVE_PARTICIPANT)
    }

    override fun switchReplyStatus(conversationId: String, participantId: Int, replyStatus: Int) {
        // buildParticipantsRequest is called with canReply set to replyStatus and action -1. The
        // body therefore carries a scalar "participantId" and "canReply": replyStatus.
        compositeDisposable.add(dataManager.switchReplyStatus(dataManager.getAccessToken(), buildParticipantsRequest(conversationId, participantId, "", replyStatus, -1))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onReplyStatusSuccess(replyStatus, it)
            }, {
                onReplyStatusError(conversationId, participantId,replyStatus, it)
            }))
    }

    private fun onReplyStatusSuccess(replyStatus: Int, model: BaseResponseModel) {
        if (!isViewAttached) return
        // A status of 0 shows the "turned off" message. Any other value, including 1, shows the
        // "turned on" message.
        if (replyStatus == 0) {
            view?.showMessage(R.string.replies_are_turned_off)
        } else {
            view?.showMessage(ClassplusApplication.instance.getString(R.string.replies_are_turned_on))
        }
        view?.refreshParticipants()
        view?.hideProgress()

    }

    private fun onReplyStatusError(conversationId: String, participantId: Int,replyStatus: Int, throwable: Throwable) {
        if (!isViewAttached) return
        view?.hideProgress()
        val errorModel = if (throwable is RetrofitException) {
            throwable
        } else {
            null
        }
        val bundle = Bundle()
        bundle.putString(PARAM_CONVERSATION_ID, conversationId)
        bundle.putInt(PARAM_PARTICIPANT_ID, participantId)
        // The reply status is saved with the ids so that a retry sends the same value. onRetry
        // falls back to -1 if the key is missing.
        bundle.putInt(PARAM_REPLY_STATUS, replyStatus)
        handleError(errorModel, bundle, API_SWITCH_REPLY_STATUS)
    }

    override fun createGroup(conversationType: Int, conversationName: String, participantList: ArrayList<Int>) {
        view?.showProgress()
        // The participant ids are sent as a JSON array under "participantList"; see
        // buildCreateGroupRequest.
        compositeDisposable.add(dataManager.createGroup(dataManager.getAccessToken(), buildCreateGroupRequest(conversationType,conversationName,participantList))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onCreateGroupSuccess(it)
            }, {
                onCreateGroupError(conversationType,conversationName,participantList, it)
            }))
    }

    private fun onCreateGroupSuccess(response: CreateConversationResponse) {
        view?.hideProgress()
        // On success the view opens the conversation using the id taken from the response's
        // conversation detail.
        view?.openConversation(response.getConversationDetail().getConversationId())
    }

    private fun onCreateGroupError(conversationType: Int, conversationName: String, participantList: ArrayList<Int>, throwable: Throwable?) {
        if (!isViewAttached) return
        view?.hideProgress()
        val errorModel = if (throwable is RetrofitException) {
            throwable
        } else {
            null
        }
        // The participant ids are stored as an Integer ArrayList so that onRetry can rebuild
        // the same group request.
        val bundle = Bundle()
        bundle.putInt(PARAM_CONVERSATION_TYPE, conversationType)
        bundle.putString(PARAM_CONVERSATION_NAME, conversationName)
        bundle.putIntegerArrayList(PARAM_CONVERSATION_LIST, participantList)
        handleError(errorModel, bundle, API_CREATE_GROUP)
    }

    override fun getParticipants(isToClear: Boolean, conversationId: String, search: String) {
        view?.showProgress()
        // The loading flag is raised before the request is made, so isLoading is true while this
        // page is pending.
        setLoading(true)
        // The reset must come before the request is built, so that a clearing load always asks for
        // offset 0 and a fresh hasMore.
        if (isToClear) resetPaging()
        // pageSize and offset are read at this moment. A later change to offset does not alter a
        // request that is already in flight.
        compositeDisposable.add(
            dataManager.getParticipants(dataManager.getAccessToken(),conversationId,search,pageSize,offset)
                .subscribeOn(schedulerProvider.io())
                .observeOn(schedulerProvider.ui())
                .subscribe(
                    {
                        onParticipantsLoaded(isToClear, it)
                    },
                    {
                        onParticipantsLoadError(isToClear, conversationId,search, it)
                    }
                )
        )
    }

    private fun onParticipantsLoaded(isToClear: Boolean, model: ParticipantsResponseModel) {
        if (!isViewAttached) return
        val participantList = model.getParticipantsResponse()?.getParticipantList()
        // If the response or its list is null, offset and hasMore are left unchanged.
        if (participantList != null) {
            // Example with pageSize 20: a page of 20 sets hasMore true and moves offset from 0 to
            // 20. A following page of 7 sets hasMore false and leaves offset at 20.
            if (participantList.size < pageSize)
                setHasMore(false)
            else {
                setHasMore(true)
                offset += pageSize
            }
        }
        view?.hideProgress()
        // The list is copied into a new list. When the response or its list is null, an empty
        // ArrayList is passed instead, so the view always receives a non-null list.
        view?.showParticipants(model, isToClear, (model.getParticipantsResponse()?.getParticipantList()?.toMutableList() ?: ArrayList<ChatUser>()) as ArrayList<ChatUser>)
    }

    private fun onParticipantsLoadError(isToClear: Boolean, conversationId: String, search: String, throwable: Throwable?) {
        if (!isViewAttached) return
        view?.hideProgress()
        val errorModel = if (throwable is RetrofitException) {
            throwable
        } else {
            null
        }
        val bundle = Bundle()
        // isToClear is saved so that a retry repeats the same kind of load, either a reset first
        // page or the next page.
        bundle.putBoolean(PARAM_TO_CLEAR, isToClear)
        bundle.putString(PARAM_CONVERSATION_ID, conversationId)
        bundle.putString(PARAM_QUERY, search)
        handleError(errorModel, bundle, API_GET_PARTICIPANTS_LIST)
    }

    override fun isLoading(): Boolean {
        return loading
    }

    override fun hasMore(): Boolean {
        return hasMore
    }

    override fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    override fun updateGroupName(conversationId: String, name: String) {
        // With participantId -1 and a non-empty name, only "_conversationId" and
        // "conversationName" are sent. With an empty name, the action and canReply values are both
        // -1, so only the id is sent.
        compositeDisposable.add(dataManager.updateGroupName(dataManager.getAccessToken(),buildConversationRequest(conversationId,-1,name,-1,-1))
            .subscribeOn(schedulerProvider.io())
            .observeOn(schedulerProvider.ui())
            .subscribe({
                onGroupNameUpdateSuccess(name,it)
            }, {
                onGroupNameUpdateError(conversationId,name, it)
            }))
    }

    private fun onGroupNameUpdateSuccess(name: String, model: BaseResponseModel) {
        if (!isViewAttached) return
        // The view gets the new name passed to this call, not a value read from the response.
        view?.onGroupNameChanged(name)
        view?.hideProgress()
    }

    private fun onGroupNameUpdateError(conversationId: String, name: String, throwable: Throwable?) {
        if (!isViewAttached) return
        view?.hideProgress()
        val errorModel = if (throwable is RetrofitException) {
            throwable
        } else {
            null
        }
        val bundle = Bundle()
        bundle.putString(PARAM_CONVERSATION_ID, conversationId)
        bundle.putString(PARAM_GROUP_NAME, name)
        handleError(errorModel, bundle, API_UPDATE_GROUP_NAME)
    }

    fun setHasMore(hasMore: Boolean) {
        this.hasMore = hasMore
    }

    /**
     * Sets offset back to 0 and hasMore back to true. The loading flag is left unchanged.
     */
    fun  resetPaging() {
        offset = 0
        setHasMore(true)
    }

    fun buildCreateGroupRequest(conversationType: Int, conversationName: String, participantList: ArrayList<Int>): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("conversationType", conversationType)
        jsonObject.addProperty("conversationName", conversationName)
        // "conversationSource" is added only when isSourceEnabled() returns true.
        if (isSourceEnabled())
            jsonObject.addProperty("conversationSource", 8)
        // The TypeToken gives Gson the list's generic element type, so the ids are written as a
        // JSON array of numbers.
        jsonObject.add("participantList", Gson().toJsonTree(participantList, object : TypeToken<ArrayList<Int?>?>() {}.type).asJsonArray)
        return jsonObject
    }

    // Only one of conversationName, action or canReply is sent, in that order of priority.
    fun buildConversationRequest(conversationId: String, participantId: Int, conversationName: String, canReply: Int, action: Int): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("_conversationId", conversationId)
        // A participantId of -1 leaves the participant out. Any other value is wrapped in a
        // one-element "participantIdList" array.
        if (participantId != -1) {
            val participantIdList = ArrayList<Int?>()
            participantIdList.add(participantId)
            jsonObject.add("participantIdList", Gson().toJsonTree(participantIdList, object : TypeToken<ArrayList<Int?>?>() {}.type).asJsonArray)
        }
        // An empty conversationName counts as "not given". For example, name "" with action 0 and
        // canReply -1 writes only "action": 0.
        if (conversationName.isNotEmpty()) {
            jsonObject.addProperty("conversationName", conversationName)
        } else if (action != -1) {
            jsonObject.addProperty("action", action)
        } else if (canReply != -1) {
            jsonObject.addProperty("canReply", canReply)
        }
        return jsonObject
    }

    // Only one of conversationName, action or canReply is sent, in that order of priority.
    fun buildParticipantsRequest(conversationId: String, participantId: Int, conversationName: String, canReply: Int, action: Int): JsonObject {
        val jsonObject = JsonObject()
        jsonObject.addProperty("_conversationId", conversationId)
        // Unlike buildConversationRequest, this method sends the participant as a single number
        // under "participantId", not as an array.
        if (participantId != -1) {
            jsonObject.addProperty("participantId", participantId)
        }
        if (conversationName.isNotEmpty()) {
            jsonObject.addProperty("conversationName", conversationName)
        } else if (action != -1) {
            jsonObject.addProperty("action", action)
        } else if (canReply != -1) {
            jsonObject.addProperty("canReply", canReply)
        }
        return jsonObject
    }

    /**
     * Nothing happens when the tag matches no case or the bundle is null. Each branch reads back
     * the keys that its error handler stored, then calls the same public method again.
     */
    override fun onRetry(bundle: Bundle?, tag: String?) {
        when (tag) {
            API_UPDATE_GROUP_NAME -> {
                if (bundle!=null) {
                    // "N/A" is used as the conversation id only when the key is absent from the
                    // bundle.
                    val conversationId = bundle.getString(PARAM_CONVERSATION_ID, "N/A")
                    val name = bundle.getString(PARAM_GROUP_NAME, "N/A")
                    updateGroupName(conversationId, name)
                }
            }
            API_SWITCH_REPLY_STATUS -> {
                if (bundle!=null) {
                    val conversationId = bundle.getString(PARAM_CONVERSATION_ID, "N/A")
                    // Bundle.getInt returns 0 when the key is missing, so that would become the
                    // participant id.
                    val participantId = bundle.getInt(PARAM_PARTICIPANT_ID)
                    // A missing reply status reads as -1. buildParticipantsRequest then leaves
                    // "canReply" out of the request.
                    val replyStatus = bundle.getInt(PARAM_REPLY_STATUS, -1)
                    switchReplyStatus(conversationId, participantId, replyStatus)
                }
            }
            API_GET_PARTICIPANTS_LIST -> {
                if (bundle!=null) {
                    // A missing flag reads as false, so the retry loads the next page without
                    // resetting paging.
                    val isToClear = bundle.getBoolean(PARAM_TO_CLEAR, false)
                    val conversationId = bundle.getString(PARAM_CONVERSATION_ID, "N/A")
                    val query = bundle.getString(PARAM_QUERY, "")
                    getParticipants(isToClear, conversationId, query)
                }
            }
            API_REMOVE_PARTICIPANT -> {
                if (bundle!=null) {
                    val conversationId = bundle.getString(PARAM_CONVERSATION_ID, "N/A")
                    val participantId = bundle.getInt(PARAM_PARTICIPANT_ID)
                    removeParticipant(conversationId, participantId)
                }
            }
            API_CREATE_GROUP -> {
                if (bundle!=null) {
                    val type = bundle.getInt(PARAM_CONVERSATION_TYPE)
                    val name = bundle.getString(PARAM_CONVERSATION_NAME, "")
                    // The list comes back as the Integer ArrayList that onCreateGroupError stored
                    // with putIntegerArrayList.
                    val list = bundle.getIntegerArrayList(PARAM_CONVERSATION_LIST)
                    createGroup(type, name, list as ArrayList<Int>)
                }
            }
        }
    }

    /**
     * These strings are used both as Bundle keys and as API tags. Each tag given to handleError
     * must match a branch in onRetry, or the retry does nothing.
     */
    companion object {
        const val PARAM_CONVERSATION_ID = "PARAM_CONVERSATION_ID"
        const val PARAM_PARTICIPANT_ID = "PARAM_PARTICIPANT_ID"
        const val PARAM_REPLY_STATUS = "PARAM_REPLY_STATUS"
        const val PARAM_GROUP_NAME = "PARAM_GROUP_NAME"
        const val PARAM_CONVERSATION_TYPE = "PARAM_CONVERSATION_TYPE"
        const val PARAM_CONVERSATION_NAME = "PARAM_CONVERSATION_NAME"
        const val PARAM_CONVERSATION_LIST = "PARAM_CONVERSATION_LIST"
        const val PARAM_QUERY = "PARAM_QUERY"
        const val PARAM_TO_CLEAR = "PARAM_TO_CLEAR"
        const val API_REMOVE_PARTICIPANT = "API_REMOVE_PARTICIPANT"
        const val API_SWITCH_REPLY_STATUS = "API_SWITCH_REPLY_STATUS"
        const val API_UPDATE_GROUP_NAME = "API_UPDATE_GROUP_NAME"
        const val API_CREATE_GROUP = "API_CREATE_GROUP"
        const val API_GET_PARTICIPANTS_LIST = "API_GET_PARTICIPANTS_LIST"
    }
}
