package co.classplus.app.data.model.freeresources

import co.classplus.app.data.model.base.BaseResponseModel

/** One page of a tests folder: its folders and tests, and how many there are in all. */
class ResponseData(val testFolderList: ArrayList<TestFolderListItem>?, val total: Int)

/** The reply of the folder list calls */
class TestFolderListResponse(val data: ResponseData) : BaseResponseModel()
