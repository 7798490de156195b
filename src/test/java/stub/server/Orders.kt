package stub.server

/** The stand-in takes no payment: only a test marks the orders placed so far as paid, here. */
fun TrackerServerStub.payOrders() = synchronized(this) { state.orders.values.forEach { it.paid = true } }
