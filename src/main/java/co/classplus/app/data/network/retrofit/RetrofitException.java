package co.classplus.app.data.network.retrofit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * A failed call as the presenters see it: the HTTP code (0 when no reply came), the message to
 * show (the server's "message" where its body has one) and whether repeating the call may help.
 */
public class RetrofitException extends RuntimeException {
    private final int code;
    private final String errorMessage;
    private final boolean retryable;

    public RetrofitException(String errorMessage, int code, boolean retryable, Throwable cause) {
        super(errorMessage, cause);
        this.errorMessage = errorMessage;
        this.code = code;
        this.retryable = retryable;
    }

    /** Wraps what a Retrofit/OkHttp call threw: an HTTP error, a network failure, or anything else. */
    public static RetrofitException from(Throwable throwable) {
        if (throwable instanceof RetrofitException) return (RetrofitException) throwable;
        if (throwable instanceof HttpException) {
            HttpException http = (HttpException) throwable;
            String message = http.message();
            try {
                String body = http.response() != null && http.response().errorBody() != null
                        ? http.response().errorBody().string() : null;
                JsonObject json = body == null ? null : JsonParser.parseString(body).getAsJsonObject();
                if (json != null && json.has("message") && !json.get("message").isJsonNull()) {
                    message = json.get("message").getAsString();
                }
            } catch (Exception ignored) {
                // a body that is not JSON keeps the HTTP status text
            }
            // client errors other than a timeout are the request's own fault: repeating it won't help
            int code = http.code();
            return new RetrofitException(message, code, code >= 500 || code == 408 || code == 429, throwable);
        }
        if (throwable instanceof IOException) {
            return new RetrofitException(throwable.getMessage(), 0, true, throwable);
        }
        return new RetrofitException(throwable.getMessage(), 0, false, throwable);
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public boolean isRetryable() {
        return retryable;
    }
}
