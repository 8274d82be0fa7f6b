package co.classplus.app.data.model.bundlerecommendation

class SignedPayloadResponse(val data: SignedPayloadData?)

/** What the payment gateway is opened with: the order, its amount and the server's signature. */
class SignedPayloadData(val orderId: String, val amount: Long, val signature: String?)
