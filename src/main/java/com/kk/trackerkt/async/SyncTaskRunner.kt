/*
 * Blocks the calling thread until a task, run on an io thread through AsyncTaskRunner, finishes,
 * then returns its result. A CountDownLatch of one signals that the task is done, and an
 * AtomicReference carries the value across threads.
 */
package com.kk.trackerkt.async

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

/**
 * 同步任务执行器，用于执行同步任务。
 *
 * 注意：该执行器不得在主线程里使用，否则会导致阻塞应用界面，界面处于假死状态。
 */
object SyncTaskRunner {

    /**
     * 同步任务执行器，用于执行同步任务。
     * 返回给定类型的结果对象。
     */
    fun <T> runBlocking(syncTask: () -> T?): T? {
        // 1. 定义同步锁
        val countDownLatch = CountDownLatch(1)

        // 2. 定义临时变量
        // 无锁并发
        val resultRef: AtomicReference<T?> = AtomicReference()

        // 3. 起新线程（非主线程），异步执行任务
        AsyncTaskRunner.runInBackground {
            // countDown sits in finally so the waiting caller wakes even when syncTask throws; the
            // reference then stays null and the caller gets null.
            try {
                // 3.1 执行阻塞任务，等待结果
                val result = syncTask()

                // 3.2 异步赋值结果
                resultRef.set(result)
            } finally {
                // 3.3 唤醒其他线程
                countDownLatch.countDown()
            }
        }

        // 4. 阻塞等待锁
        try {
            countDownLatch.await()
        } catch (e: InterruptedException) {
            e.printStackTrace()
            // Restores the interrupt flag, then falls through and returns whatever the reference
            // holds, which is null if the task has not finished.
            Thread.currentThread().interrupt()
        }

        // 5. 获取结果
        return resultRef.get()
    }
}
