package app.purchase

import android.app.Activity
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AlertDialog
import app.TestApp
import app.home.MainActivity
import co.classplus.app.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** Opens the screen labelled [label] from MainActivity, with [extras] added to the intent it sends. */
fun <T : Activity> openFromMain(label: String, screen: Class<T>, vararg extras: Pair<String, Int>): T {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    val list = main.findViewById<LinearLayout>(R.id.ll_screens)
    (0 until list.childCount).map { list.getChildAt(it) as Button }.first { it.text == label }.performClick()
    val intent = shadowOf(main).nextStartedActivity
    extras.forEach { (k, v) -> intent.putExtra(k, v) }
    return Robolectric.buildActivity(screen, intent).setup().get()
}

/** Runs [failing] with the stub server down, then brings it back and clicks the Retry offered. */
fun retryAfterOutage(failing: () -> Unit) {
    val shown = ShadowAlertDialog.getShownDialogs().size
    TestApp.serverDown {
        failing()
        TestApp.awaitUntil { ShadowAlertDialog.getShownDialogs().size > shown }
    }
    (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
}

fun objects(name: String) = TestApp.server.store.getAsJsonArray(name).map { it.asJsonObject }
