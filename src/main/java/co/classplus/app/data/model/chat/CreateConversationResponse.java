/*
 * Gson reads the reply's "data" object into conversationDetail, whose conversationId is the new
 * conversation's id; both may be null when absent from the JSON.
 */
package co.classplus.app.data.model.chat;

import com.google.gson.annotations.SerializedName;

/** The reply to creating a conversation: the new conversation's id. */
public class CreateConversationResponse {
    @SerializedName("data")
    private ConversationDetail conversationDetail;

    public ConversationDetail getConversationDetail() {
        return conversationDetail;
    }

    public static class ConversationDetail {
        private String conversationId;

        public String getConversationId() {
            return conversationId;
        }
    }
}
