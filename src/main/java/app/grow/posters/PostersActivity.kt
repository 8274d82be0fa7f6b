/*
 * Shows PostersFragment inside fl_posters and passes the intent's starting category id when the
 * extra is present.
 */
package app.grow.posters

import android.os.Bundle
import app.base.BaseActivity
import app.grow.posters.fragment.PostersFragment
import co.classplus.app.R

/** Hosts PostersFragment; the intent's PARAM_INITIAL_CATEGORY_ID, when given, is the tag to start on. */
class PostersActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_posters)
        setTitle(R.string.posters)
        // Only on first creation, because after recreation the fragment manager restores the
        // existing fragment and a second replace would make a new one.
        if (savedInstanceState == null) {
            val fragment = if (intent.hasExtra(PARAM_INITIAL_CATEGORY_ID))
                // Without the extra, the fragment is built with no arguments.
                PostersFragment.newInstance(intent.getIntExtra(PARAM_INITIAL_CATEGORY_ID, -1)) else PostersFragment()
            supportFragmentManager.beginTransaction().replace(R.id.fl_posters, fragment).commit()
        }
    }

    companion object {
        const val PARAM_INITIAL_CATEGORY_ID = "PARAM_INITIAL_CATEGORY_ID"
    }
}
