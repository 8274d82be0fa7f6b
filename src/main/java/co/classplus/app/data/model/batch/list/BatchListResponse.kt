package co.classplus.app.data.model.batch.list

/** The signed-in tutor's batches. */
class BatchListResponse(val data: ArrayList<BatchList>? = null)
