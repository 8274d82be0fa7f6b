/*
 * Edits one folder name. With PARAM_TEST_FOLDER_ID it renames that folder; otherwise it creates a
 * folder whose parentId is PARAM_TEST_PARENT_FOLDER_ID, or "" when that extra is missing. Either
 * call goes through saveAndFinish, so the screen closes with RESULT_OK only after the server
 * accepts the request.
 */
package co.classplus.app.ui.common.freeresources.studymaterial.newfolder

import android.os.Bundle
import android.widget.EditText
import app.base.BaseActivity
import co.classplus.app.R
import co.classplus.app.ui.common.freeresources.saveAndFinish
import com.google.gson.JsonObject

/** Renames the folder PARAM_TEST_FOLDER_ID, or without one creates a folder in PARAM_TEST_PARENT_FOLDER_ID. */
class NewFolderActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_folder)
        val name = findViewById<EditText>(R.id.et_folder_name)
        // The name is prefilled only on a first create, so a name typed before a configuration
        // change is not overwritten.
        if (savedInstanceState == null) name.setText(intent.getStringExtra("PARAM_NAME"))
        val folderId = intent.getStringExtra("PARAM_TEST_FOLDER_ID")
        findViewById<android.view.View>(R.id.btn_save_folder).setOnClickListener {
            val dataManager = component.dataManager
            val body = JsonObject().apply { addProperty("name", name.text.toString().trim()) }
            saveAndFinish(
                if (folderId != null) dataManager.renameTestFolder(dataManager.accessToken, folderId, body)
                else dataManager.createTestFolder(dataManager.accessToken,
                    body.apply { addProperty("parentId", intent.getStringExtra("PARAM_TEST_PARENT_FOLDER_ID").orEmpty()) })
            )
        }
    }
}
