/*
 * Runs a task on an RxJava io-scheduler thread and returns at once, giving back no result; the
 * task runs inside an Observable source that completes after it returns.
 */
package com.kk.trackerkt.async

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.schedulers.Schedulers

/**
 * 异步任务执行器。
 * 提供在后台线程执行异步任务的能力，不关注任务执行结果，不会返回任务结果。
 */
object AsyncTaskRunner {

    /**
     * 在后台线程执行异步任务，不返回任务执行结果。
     */
    fun runInBackground(task: () -> Unit) {
        // 1. 创建异步事件源
        val observable = Observable.create(ObservableOnSubscribe<Any> {
            task()
            // Reached only if task returns normally; if task throws, the error goes to the
            // Observable's error path, which this subscriber does not handle.
            it.onComplete()
        })

        // 1.1 起异步线程，执行任务
        val subscribeTask = observable.subscribeOn(Schedulers.io())

        // 1.2 订阅事件（消费该事件）
        subscribeTask.subscribe()
    }
}
