/*
 * Fetches the importable free tests once, on create, and adds one button per test to the list.
 * Tapping a button sends that test's id and the parent folder id through saveAndFinish, which
 * closes the screen with RESULT_OK once the import succeeds. If the fetch fails, the spinner is
 * hidden, the server's message is shown, and the list stays empty.
 */
package co.classplus.app.ui.common.freeresources.freetest.addtests

import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import app.base.BaseActivity
import co.classplus.app.R
import co.classplus.app.data.network.retrofit.RetrofitException
import co.classplus.app.ui.common.freeresources.saveAndFinish
import com.google.gson.JsonObject

/** Lists the free tests not yet imported; tapping one imports it into the folder PARAM_TEST_PARENT_FOLDER_ID ("" = top). */
class ImportFreeTestActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_import_free_test)
        val list = findViewById<LinearLayout>(R.id.ll_importable_tests)
        val dataManager = component.dataManager
        showLoading()
        dataManager.getImportableFreeTests(dataManager.accessToken)
            .subscribeOn(component.schedulerProvider.io()).observeOn(component.schedulerProvider.ui())
            .subscribe({ reply ->
                hideLoading()
                // Each element of "data" must be a JSON object with "name" and "id". If "name" is
                // missing, test["name"] is null and asString fails.
                reply["data"].asJsonArray.map { it.asJsonObject }.forEach { test ->
                    list.addView(Button(this).apply {
                        text = test["name"].asString
                        setOnClickListener {
                            saveAndFinish(dataManager.importFreeTest(dataManager.accessToken, JsonObject().apply {
                                add("testId", test["id"])
                                // A missing extra becomes "", which stands for the top folder.
                                addProperty("parentId", intent.getStringExtra("PARAM_TEST_PARENT_FOLDER_ID").orEmpty())
                            }))
                        }
                    })
                }
            }, {
                hideLoading()
                showError(RetrofitException.from(it).errorMessage)
            })
    }
}
