package co.classplus.app.data.model.batch.settings

/** A course's or a batch's tabs, in their order. */
class BatchTabsOrderSettings(val data: List<Tab>?) {
    class Tab(val key: String, val name: String?, val order: Int)
}
