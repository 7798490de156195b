package com.kk.trackerkt

import app.log.withTag
import e.a.o.e_2
import e.a.p.c_2

object RxErrorLogger : c_2<Throwable> {
    override fun accept(throwable: Throwable) {
        // An e_2 is replaced by its cause, which may be null; anything else is logged as is.
        val originalThrowable = if (throwable is e_2) {
            throwable.cause
        } else {
            throwable
        }

        TrackerApplication.TAG.withTag().error("RxJava unhandled Exception: ", originalThrowable)
    }
}
