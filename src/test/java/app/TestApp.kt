package app

import android.content.Intent
import android.os.Looper
import android.widget.Button
import android.widget.LinearLayout
import app.home.MainActivity
import co.classplus.app.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.SignInStandIn
import stubs.StubServer

/** The stub server on a free loopback port (one per test JVM, its store fresh for each test) and a signed-in app. */
object TestApp {
    val server: StubServer by lazy { StubServer().start() }

    /** Fresh store; the app's base-URL setting points at the server; a session of [type] is saved. */
    fun signIn(type: SignInStandIn.UserType = SignInStandIn.UserType.TUTOR) {
        server.reset()
        SignInStandIn.signIn(RuntimeEnvironment.getApplication(), server.baseUrl, type)
    }

    /** Opens MainActivity, taps its screen button labelled [label] and returns the intent that it sends. */
    fun intentFromMain(label: String): Intent {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<LinearLayout>(R.id.ll_screens)
        (0 until list.childCount).map { list.getChildAt(it) as Button }.first { it.text == label }.performClick()
        return shadowOf(main).nextStartedActivity
    }

    /** Runs [failing] with the server down (calls fail as on a lost connection), then brings it back on its port. */
    fun serverDown(failing: () -> Unit) {
        awaitUntil { System.currentTimeMillis() - server.lastRequestAt > 300 } // what the screens asked so far is answered
        val port = server.port
        server.stop()
        try {
            failing()
        } finally {
            server.start(port)
        }
    }

    /** Runs the main looper until [done] holds (the replies come on io threads), at most 10 s. */
    fun awaitUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}
