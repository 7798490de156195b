/*
 * Collects usage, API-call, event and error stats in one shared in-memory queue ordered by
 * createTime, uploads them in batches and keeps unsent ones in a cache file between runs. Each
 * record call builds a stat and passes it to put, which calls flush once the queue holds 20 items.
 * flush uploads only when HostCallbacks.checkEnabled() allows it. The upload drains the queue on
 * the calling thread, sends each type group from an IO coroutine and puts failed groups back. On
 * first use the object reloads and deletes the saved file, and saveToDisk writes the current queue
 * back.
 */
package com.kk.trackerkt.data.stat

import android.util.Log
import app.device.probe.AppContextHolder
import app.device.probe.FileUtils
import app.device.probe.FsUtils
import app.log.ilog
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.kk.framework.thirdparty.gson.GsonProvider
import com.kk.framework.thirdparty.gson.SafeTypeAdapterFactory
import com.kk.trackerkt.data.HostCallbacks
import com.kk.trackerkt.data.stat.report.AdStat
import com.kk.trackerkt.data.stat.report.ApiCallStat
import com.kk.trackerkt.data.stat.report.BaseStat
import com.kk.trackerkt.data.stat.report.DurationStat
import com.kk.trackerkt.data.stat.report.ErrorStat
import com.kk.trackerkt.data.stat.report.ModuleDurationStat
import com.kk.trackerkt.device.repository.StatRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.io.File
import java.util.Queue

object StatReporter {

    private val TAG = "Data-" + StatReporter::class.java.simpleName

    /**
     * Wrapped so that the record methods, the IO coroutines and saveToDisk can share it across
     * threads; the comparator orders it by createTime.
     */
    private val statQueue: Queue<BaseStat> = SynchronizedQueue(
        BoundedPriorityQueue(50, 20, StatEntityComparator)
    )

    /**
     * The open app session; it is non-null only between startAppUse and endAppUse.
     */
    private var appUseStat: DurationStat? = null
    /**
     * The open page visit; only one visit is tracked at a time.
     */
    private var pageUseStat: ModuleDurationStat? = null

    init {
        // Runs on first access to the object and starts restoring persisted stats in the
        // background.
        startReadFromDisk()
    }

    // 将 Stat 实体加入到待上传队列中
    private fun put(stat: BaseStat) {
        statQueue.add(stat)
        // Example: the 20th stat added to an otherwise empty queue makes size 20 and starts an
        // upload attempt on the caller's thread.
        if (statQueue.size >= 20) {
            flush()
        }
    }

    // 取出队列中的统计实体, 按类型分组后上传至服务器
    @Synchronized
    private fun uploadPending() {
        val statRepository = StatRepository.INSTANCE

        val appUseStats = mutableListOf<BaseStat>()
        val pageUseStats = mutableListOf<BaseStat>()
        val adTrackStats = mutableListOf<BaseStat>()
        val apiCallStats = mutableListOf<BaseStat>()
        val errorTrackStats = mutableListOf<BaseStat>()

        // Polls until the queue is empty; stats that other threads put meanwhile may be taken now
        // or left for the next flush.
        while (true) {
            val stat = statQueue.poll() ?: break
            // The first matching branch wins, so ModuleDurationStat is tested before DurationStat;
            // a stat of any other type is dropped.
            when (stat) {
                is ModuleDurationStat -> pageUseStats.add(stat)
                is DurationStat -> appUseStats.add(stat)
                is AdStat -> adTrackStats.add(stat)
                is ApiCallStat -> apiCallStats.add(stat)
                is ErrorStat -> errorTrackStats.add(stat)
            }
        }

        // The uploads run after uploadPending returns, so the lock covers only the draining; each
        // failed group is added back to the queue for a later flush or saveToDisk.
        GlobalScope.launch(Dispatchers.IO) {
            val gson = GsonProvider.createGson()

            if (appUseStats.size > 0) {
                val json = gson.toJson(appUseStats)
                val r1 = statRepository.reportPageView(json)
                if (r1.isFailure()) {
                    statQueue.addAll(appUseStats)
                }
            }

            if (pageUseStats.size > 0) {
                val json = gson.toJson(pageUseStats)
                val r2 = statRepository.reportError(json)
                if (r2.isFailure()) {
                    statQueue.addAll(pageUseStats)
                }
            }

            if (adTrackStats.size > 0) {
                val json = gson.toJson(adTrackStats)
                val r3 = statRepository.reportLaunch(json)
                if (r3.isFailure()) {
                    statQueue.addAll(adTrackStats)
                }
            }

            if (apiCallStats.size > 0) {
                val json = gson.toJson(apiCallStats)
                val r4 = statRepository.reportExit(json)
                if (r4.isFailure()) {
                    statQueue.addAll(apiCallStats)
                }
            }

            if (errorTrackStats.size > 0) {
                val json = gson.toJson(errorTrackStats)
                val r5 = statRepository.reportClick(json)
                if (r5.isFailure()) {
                    statQueue.addAll(errorTrackStats)
                }
            }
        }
    }

    // 获得保存统计实体序列化文件
    private val statFile: File
        get() {
            // Falls back to the internal cache dir when externalCacheDir is null.
            val fileRoot = AppContextHolder.getAppContext().externalCacheDir
                ?: AppContextHolder.getAppContext().cacheDir
            return File(fileRoot, "StatHelper")
        }

    // 读取持久化的未上传的统计实体
    private fun startReadFromDisk() {
        GlobalScope.launch(Dispatchers.IO) {
            val file = statFile
            ilog(TAG).debug("stat file's path = %s, read", file.absolutePath)
            val content = FileUtils.readText(file)
            // Registers StatEntityJsonDeserializer for BaseStat, so each list element is built by
            // that deserializer rather than by Gson's default reflection.
            val builder =
                GsonBuilder()
            builder.registerTypeAdapterFactory(SafeTypeAdapterFactory())
            builder.registerTypeAdapter(
                BaseStat::class.java,
                StatEntityJsonDeserializer()
            )
            val gson = builder.create()
            val type =
                object : TypeToken<List<BaseStat?>?>() {}.type
            val statEntities = gson.fromJson<MutableList<BaseStat>?>(content, type)
            // A null result or an empty list adds nothing to the queue.
            if (statEntities != null && statEntities.isNotEmpty()) {
                statQueue.addAll(statEntities)
            }
            // The file is deleted after reading so the same stats are not restored twice; they
            // then live only in memory until the next saveToDisk.
            FsUtils.deleteRecursively(file)
        }
    }

    fun recordEvent(eventId: String?, event: String?) {
        // Event stats reuse ApiCallStat with type 4 and a fixed 0 in the last argument.
        val apiCallStat = ApiCallStat(4, eventId, event, 0)
        put(apiCallStat)
    }

    fun recordApiCall(apiName: String, apiUrl: String, success: Boolean) {
        // Type 3; the last argument is 0 on success and 1 on failure.
        val apiCallStat = ApiCallStat(
            3,
            apiName,
            apiUrl,
            if (success) {
                0
            } else {
                1
            }
        )
        put(apiCallStat)
    }

    fun recordErrorMessage(method: String?, error: Throwable?) {
        if (error != null) {
            // A null error records nothing; type 1 keeps only the exception message.
            val errorTrackStat = ErrorStat(1, method, error.javaClass.simpleName, error.message)
            put(errorTrackStat)
        }
    }

    fun recordErrorStackTrace(method: String?, error: Throwable?) {
        if (error != null) {
            // Type 0 stores the full stack trace text instead of the message.
            val errorTrackStat = ErrorStat(0, method, error.javaClass.simpleName, Log.getStackTraceString(error))
            put(errorTrackStat)
        }
    }

    fun startAppUse() {
        // A second call while a session is open is ignored, so the earliest start is kept.
        if (null == appUseStat) {
            appUseStat = DurationStat()
            appUseStat?.startTime = appUseStat!!.createTime
        }
    }

    // 退出应用
    fun endAppUse() {
        appUseStat?.also { appUseStat ->
            with(appUseStat) {
                endTime = System.currentTimeMillis()
                // Example: startTime 1000 and endTime 4000 give useLong 3000.
                useLong = endTime - startTime
                put(this)
            }
        }
        // Cleared even when no session was open, so the next startAppUse begins a fresh session.
        appUseStat = null
    }

    // 从某页面跳转到另一页面
    fun endPageUse(pageName: String) {
        // pageName is only checked for emptiness: an empty name leaves the open visit untouched,
        // and any non-empty name closes whichever visit is open.
        if (pageName.isNotEmpty()) {
            pageUseStat?.also { pageUseStat ->
                with(pageUseStat) {
                    endTime = System.currentTimeMillis()
                    useLong = endTime - startTime
                    put(this)
                }
            }
            pageUseStat = null
        }
    }

    // 打开某页面
    fun startPageUse(pageName: String) {
        if (pageName.isNotEmpty()) {
            // Ignored while another visit is open, so endPageUse must close the previous page
            // first or the new page is not tracked.
            if (null == pageUseStat) {
                pageUseStat = ModuleDurationStat()
                pageUseStat?.also { pageUseStat ->
                    with(pageUseStat) {
                        this.pageName = pageName
                        startTime = pageUseStat.createTime
                    }
                }
            }
        }
    }

    // 将统计实体上传至服务器
    fun flush() {
        // When the check fails, the stats stay queued for a later flush or saveToDisk.
        if (HostCallbacks.checkEnabled()) {
            uploadPending()
        } else {
            ilog(TAG).debug("Not allow to access network, can't upload stat entity")
        }
    }

    fun saveToDisk() {
        // An empty queue writes nothing.
        if (!statQueue.isEmpty()) {
            val file = statFile
            ilog(TAG).debug("stat file's path = %s, write", file.absolutePath)
            // Holds the queue's own monitor, which is the lock SynchronizedQueue uses, so no add
            // or poll changes the queue while Gson iterates it.
            val json = synchronized(statQueue) { GsonProvider.createGson().toJson(statQueue) }
            // The write runs on the calling thread, while the read in startReadFromDisk runs on
            // IO.
            FileUtils.writeText(
                file,
                json
            )
        }
    }

    private object StatEntityComparator : Comparator<BaseStat> {

        /**
         * Orders by createTime ascending; equal times compare as 0.
         */
        override fun compare(o1: BaseStat, o2: BaseStat): Int {
            return when {
                o1.createTime < o2.createTime -> -1
                o1.createTime > o2.createTime -> 1
                else -> 0
            }
        }
    }
}
