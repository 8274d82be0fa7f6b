package co.classplus.app.data.model.chatV2

/** A conversation's participant; canReply is 1 when they may reply, 0 when replies are off. */
class ChatUser(val id: Int = 0, val name: String? = null, val canReply: Int = 0)
