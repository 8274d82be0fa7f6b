package app.data;

import app.data.db.DbHelper;
import app.data.network.ApiHelper;
import app.data.prefs.PreferencesHelper;

/** The one data layer the presenters see: the server's API, the saved session and settings, and the local database. */
public interface DataManager extends ApiHelper, PreferencesHelper, DbHelper {
    int USER_TYPE_TUTOR = 3;
    int USER_TYPE_STUDENT = 1;
    int USER_TYPE_PARENT = 2;
}
