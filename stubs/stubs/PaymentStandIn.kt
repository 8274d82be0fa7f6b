/*
 * Stands in for the payment gateway (a billing service), which can't be had here. It answers every
 * payment unpaid; only a test's own call to markPaid() makes it answer paid, with a transaction id.
 * The stub server asks it whether an order's transaction was paid before subscribing the order.
 */
package stubs

object PaymentStandIn {
    private var answersPaid = false
    private val transactions = mutableMapOf<String, String>()

    /** For tests only: from now on payments are answered paid. */
    @Synchronized
    fun markPaid() { answersPaid = true }

    @Synchronized
    fun reset() { answersPaid = false; transactions.clear() }

    /** Pays [amount] for [orderId]: the transaction id, or null when unpaid. */
    @Synchronized
    fun pay(orderId: String, amount: Long): String? {
        if (!answersPaid || amount < 0) return null
        return "pay_${orderId}_${transactions.size + 1}".also { transactions[it] = orderId }
    }

    @Synchronized
    fun isPaid(orderId: String?, transactionId: String?): Boolean = orderId != null && transactions[transactionId] == orderId
}
