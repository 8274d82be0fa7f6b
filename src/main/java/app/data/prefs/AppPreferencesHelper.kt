/*
 * Keeps the signed-in session (token, user id, type, name, student id), the server base URL and a
 * default state in one private SharedPreferences file. Each getter reads straight from the file
 * with a fixed default, and there is no caching. Each setter writes with apply(), so the next read
 * in this process sees the value at once while the disk write happens in the background.
 */
package app.data.prefs

import android.content.Context
import co.classplus.app.R
import co.classplus.app.data.model.videostore.overview.GetOverviewModel

class AppPreferencesHelper(private val context: Context) : PreferencesHelper {
    private val prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    override fun getAccessToken(): String? = prefs.getString(KEY_TOKEN, null)
    override fun setAccessToken(token: String?) = prefs.edit().putString(KEY_TOKEN, token).apply()
    /**
     * -1 stands for "never saved", as for user type and student id.
     */
    override fun getUserId(): Int = prefs.getInt(KEY_USER_ID, -1)
    override fun setUserId(id: Int) = prefs.edit().putInt(KEY_USER_ID, id).apply()
    override fun getUserType(): Int = prefs.getInt(KEY_USER_TYPE, -1)
    override fun setUserType(type: Int) = prefs.edit().putInt(KEY_USER_TYPE, type).apply()
    override fun getUserName(): String? = prefs.getString(KEY_USER_NAME, null)
    override fun setUserName(name: String?) = prefs.edit().putString(KEY_USER_NAME, name).apply()
    override fun getStudentId(): Int = prefs.getInt(KEY_STUDENT_ID, -1)
    override fun setStudentId(id: Int) = prefs.edit().putInt(KEY_STUDENT_ID, id).apply()
    /**
     * Putting null through setBaseUrl removes the key, because SharedPreferences treats a null
     * string as remove, so the next read falls back to the bundled base_url resource again.
     */
    override fun getBaseUrl(): String = prefs.getString(KEY_BASE_URL, null) ?: context.getString(R.string.base_url)
    override fun setBaseUrl(url: String?) = prefs.edit().putString(KEY_BASE_URL, url).apply()
    /**
     * No setter in this class writes this key, so it reads false until something else stores it.
     */
    override fun isSourceEnabled(): Boolean = prefs.getBoolean(KEY_SOURCE_ENABLED, false)
    /**
     * Both fields are null until setDefaultState has run.
     */
    override fun getOverviewStates() = GetOverviewModel.States(prefs.getString(KEY_DEFAULT_STATE_KEY, null), prefs.getString(KEY_DEFAULT_STATE_NAME, null))
    /**
     * Key and name go into one edit, so a reader never sees a new key beside an old name.
     */
    override fun setDefaultState(key: String?, name: String?) =
        prefs.edit().putString(KEY_DEFAULT_STATE_KEY, key).putString(KEY_DEFAULT_STATE_NAME, name).apply()

    companion object {
        const val PREF_NAME = "app_prefs"
        private const val KEY_TOKEN = "access_token"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_USER_TYPE = "user_type"
        private const val KEY_USER_NAME = "user_name"
        private const val KEY_STUDENT_ID = "student_id"
        private const val KEY_BASE_URL = "base_url"
        private const val KEY_SOURCE_ENABLED = "source_enabled"
        const val KEY_DEFAULT_STATE_KEY = "default_state_key"
        const val KEY_DEFAULT_STATE_NAME = "default_state_name"
    }
}
