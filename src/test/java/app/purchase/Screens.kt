package app.purchase

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.TestApp
import app.home.MainActivity
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowAlertDialog

/** Opens the screen labelled [label] from MainActivity, with [extras] added to the intent it sends. */
fun <T : Activity> openFromMain(label: String, screen: Class<T>, vararg extras: Pair<String, Int>): T {
    val intent = TestApp.intentFromMain(label)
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
