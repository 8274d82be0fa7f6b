/*
 * Signs in as the user type named by the "user" system property (tutor by default) and opens
 * MainActivity. Once its text has settled, it prints every visible text and writes a PNG of the
 * screen under target. Its one assertion applies only to a tutor.
 */
package app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import java.io.File
import org.robolectric.annotation.GraphicsMode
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
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainActivityTest {
    @Test
    fun start() {
        // The property is upper-cased, so -Duser=tutor picks TUTOR; a name with no matching
        // constant makes valueOf throw.
        val type = SignInStandIn.UserType.valueOf(System.getProperty("user", "tutor").uppercase())
        TestApp.signIn(type)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // the home cards load one by one: wait until the screen has stopped changing for a while
        var texts = mutableListOf<String>()
        var unchanged = 0
        TestApp.awaitUntil {
            val now = mutableListOf<String>().also { collect(activity.window.decorView, it) }
            // The screen counts as settled only after more than 30 polls in a row with the same
            // texts. Each poll sleeps about 10 ms, so that means at least about 0.3 s without
            // change, all within awaitUntil's 10 s limit.
            if (now == texts) unchanged++ else unchanged = 0
            texts = now
            unchanged > 30
        }
        println("MainActivity shows:\n" + texts.joinToString("\n") { "  $it" })
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/main-activity.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("picture: target/main-activity.png")
        assertTrue(texts.first().contains("Signed in as Asha Rao (tutor)") || type != SignInStandIn.UserType.TUTOR)
    }

    private fun collect(view: View, out: MutableList<String>) {
        // A view that is not VISIBLE hides its whole subtree. Texts are gathered depth-first, so
        // texts.first() is the first visible text in tree order.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out += view.text.toString()
        if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i), out)
    }
}
