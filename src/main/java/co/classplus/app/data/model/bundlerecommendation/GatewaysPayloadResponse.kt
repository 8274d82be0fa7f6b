package co.classplus.app.data.model.bundlerecommendation

/** The payment gateways offered for a course and state. */
class GatewaysPayloadResponse(val data: ArrayList<Gateway>?) {
    class Gateway(val code: String, val name: String?)
}
