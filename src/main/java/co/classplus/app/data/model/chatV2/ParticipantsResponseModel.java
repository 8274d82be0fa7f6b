/*
 * Gson maps the reply's "data" object to participantsResponse, which holds participantList; either
 * may be null when missing from the JSON.
 */
package co.classplus.app.data.model.chatV2;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/** One page of a conversation's participants. */
public class ParticipantsResponseModel {
    @SerializedName("data")
    private ParticipantsResponse participantsResponse;

    public ParticipantsResponse getParticipantsResponse() {
        return participantsResponse;
    }

    public static class ParticipantsResponse {
        private ArrayList<ChatUser> participantList;

        public ArrayList<ChatUser> getParticipantList() {
            return participantList;
        }
    }
}
