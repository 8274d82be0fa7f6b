/*
 * Stands in for the sign-in service, which isn't rebuilt: it asks the stub server for a session of
 * a user of the given type (tutor, student or parent) and puts it into the app's preferences, as a
 * finished sign-in would.
 */
package stubs

import android.content.Context
import app.data.DataManager
import app.data.prefs.AppPreferencesHelper
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.URL

object SignInStandIn {
    enum class UserType(val code: Int) {
        TUTOR(DataManager.USER_TYPE_TUTOR), STUDENT(DataManager.USER_TYPE_STUDENT), PARENT(DataManager.USER_TYPE_PARENT)
    }

    fun signIn(context: Context, baseUrl: String, type: UserType) {
        val connection = URL(baseUrl + "v2/users/login").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write("{\"type\":${type.code}}".toByteArray()) }
        val reply = connection.inputStream.use { JsonParser.parseString(it.readBytes().toString(Charsets.UTF_8)) }
            .asJsonObject["data"].asJsonObject
        val user = reply["user"].asJsonObject
        AppPreferencesHelper(context).apply {
            setBaseUrl(baseUrl)
            setAccessToken(reply["token"].asString)
            setUserId(user["id"].asInt)
            setUserType(user["type"].asInt)
            setUserName(user["name"].asString)
            setStudentId(user["studentId"]?.asInt ?: -1)
        }
    }
}
