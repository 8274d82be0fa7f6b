package app

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.home.MainActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import stubs.SignInStandIn

/** Starts the app as a user would (README): the stub server, a signed-in user, MainActivity; prints what it shows. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Test
    fun start() {
        val type = SignInStandIn.UserType.valueOf(System.getProperty("user", "tutor").uppercase())
        TestApp.signIn(type)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestApp.awaitUntil { true }
        val texts = mutableListOf<String>()
        collect(activity.window.decorView, texts)
        println("MainActivity shows:\n" + texts.joinToString("\n") { "  $it" })
        assertTrue(texts.first().contains("Signed in as Asha Rao (tutor)") || type != SignInStandIn.UserType.TUTOR)
    }

    private fun collect(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }
}
