/*
 * Stands in for the payment gateway (checkout), which isn't rebuilt: it answers unpaid unless a
 * test's own call sets it paid; a paid answer carries an order id naming the course and a
 * transaction id.
 */
package stubs

object PaymentStandIn {
    class Payment(val orderId: String, val transactionId: String)

    /** Only tests set this. */
    @Volatile
    var paid = false

    private var count = 0

    /** Checks out [amount] for [courseId]; null when not paid. */
    @Synchronized
    fun pay(courseId: Int, amount: Long): Payment? {
        if (!paid) return null
        count++
        return Payment("course-$courseId-order-$count", "txn-$count-$amount")
    }
}
