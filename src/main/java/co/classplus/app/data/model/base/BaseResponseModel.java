package co.classplus.app.data.model.base;

/** The envelope of a plain server reply: its status and message. */
public class BaseResponseModel {
    private String status;
    private String message;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
