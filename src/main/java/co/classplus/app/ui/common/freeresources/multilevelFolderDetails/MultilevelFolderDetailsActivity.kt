package co.classplus.app.ui.common.freeresources.multilevelFolderDetails

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import app.base.BaseActivity
import app.ui.freeresources.testfolder.TestFolderFragment
import co.classplus.app.R

/** One folder of free tests (the top one when no id is given), shown by its own TestFolderFragment. */
class MultilevelFolderDetailsActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multilevel_folder_details)
        intent.getStringExtra(PARAM_NAME)?.let { title = it }
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(
                R.id.fl_folder_container,
                TestFolderFragment.newInstance(intent.getStringExtra(PARAM_ID), intent.getBooleanExtra(PARAM_FILTER_VISIBLE, true))
            ).commit()
        }
    }

    companion object {
        private const val PARAM_NAME = "PARAM_NAME"
        private const val PARAM_ID = "PARAM_ID"
        private const val PARAM_FILTER_VISIBLE = "PARAM_FILTER_VISIBLE"

        /** [fragmentType] names the fragment to host; only TestFolderFragment is hosted here. [extras] go on the intent. */
        fun start(activity: Activity, name: String?, id: String?, fragmentType: String?, extras: Bundle?, isFilterVisible: Boolean) {
            val intent = Intent(activity, MultilevelFolderDetailsActivity::class.java)
                .putExtra(PARAM_NAME, name)
                .putExtra(PARAM_ID, id)
                .putExtra(PARAM_FILTER_VISIBLE, isFilterVisible)
            extras?.let { intent.putExtras(it) }
            activity.startActivity(intent)
        }
    }
}
