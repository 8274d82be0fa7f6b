package app.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.base.BaseActivity
import app.data.DataManager
import co.classplus.app.R

/** The home screen: the signed-in user, and the way to every other screen. */
class MainActivity : BaseActivity() {
    lateinit var dataManager: DataManager

    /** The screens a user reaches from here: label and the activity that opens. */
    private val screens: List<Pair<String, Class<out Activity>>> = listOf(
        "Free tests" to co.classplus.app.ui.common.freeresources.multilevelFolderDetails.MultilevelFolderDetailsActivity::class.java,
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        component.inject(this)
        val userTypes = mapOf(DataManager.USER_TYPE_TUTOR to "tutor", DataManager.USER_TYPE_STUDENT to "student",
            DataManager.USER_TYPE_PARENT to "parent")
        findViewById<TextView>(R.id.tv_user).text = if (dataManager.accessToken == null) getString(R.string.not_signed_in)
        else getString(R.string.signed_in_as, dataManager.userName, userTypes[dataManager.userType])
        val list = findViewById<LinearLayout>(R.id.ll_screens)
        screens.forEach { (label, screen) ->
            list.addView(Button(this).apply {
                text = label
                setOnClickListener { startActivity(Intent(this@MainActivity, screen)) }
            })
        }
    }
}
