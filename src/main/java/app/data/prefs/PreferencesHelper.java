package app.data.prefs;

/** The saved session and settings (SharedPreferences). */
public interface PreferencesHelper {
    String getAccessToken();

    void setAccessToken(String token);

    int getUserId();

    void setUserId(int id);

    /** DataManager.USER_TYPE_*; -1 when nobody is signed in */
    int getUserType();

    void setUserType(int type);

    String getUserName();

    void setUserName(String name);

    int getStudentId();

    void setStudentId(int id);

    /** Where the server is: the base_url setting unless one was saved. */
    String getBaseUrl();

    void setBaseUrl(String url);

    /** Whether new conversations are marked with this app as their source. */
    boolean isSourceEnabled();
    /** The state saved as default (key and name). */
    co.classplus.app.data.model.videostore.overview.GetOverviewModel.States getOverviewStates();

    /** Saves the chosen state (its key and name) as the default one. */
    void setDefaultState(String key, String name);
}
