package app.data;

import app.data.db.DbHelper;
import app.data.db.entity.ContentItem;
import app.helpers.download.DownloadListener;
import app.data.network.ApiHelper;
import app.data.prefs.PreferencesHelper;

/** The one data layer the presenters see: the server's API, the saved session and settings, and the local database. */
public interface DataManager extends ApiHelper, PreferencesHelper, DbHelper {
    int USER_TYPE_TUTOR = 3;
    int USER_TYPE_STUDENT = 1;
    int USER_TYPE_PARENT = 2;

    /** Downloads the item's file (its documentUrl, else its url) into the app's files, recording it. */
    void startDownload(ContentItem item, DownloadListener listener);

    default void startDownload(ContentItem item) {
        startDownload(item, null);
    }

    void cancelDownload(String id);

    /** 0..100 */
    int getDownloadProgress(String id);
}
