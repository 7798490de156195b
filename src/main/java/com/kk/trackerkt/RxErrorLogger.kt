package com.kk.trackerkt

import app.log.withTag
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer

object RxErrorLogger : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        // An UndeliverableException is replaced by its cause, which may be null; anything else is logged as is.
        val originalThrowable = if (throwable is UndeliverableException) {
            throwable.cause
        } else {
            throwable
        }

        TrackerApplication.TAG.withTag().error("RxJava unhandled Exception: ", originalThrowable)
    }
}
