package co.classplus.app.data.model.videostore.overview;

/** One error of a GraphQL-style reply. */
public class ErrorModel {
    private String message;

    public String getMessage() {
        return message;
    }
}
