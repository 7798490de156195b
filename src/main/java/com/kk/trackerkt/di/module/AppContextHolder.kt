/*
 * Keeps the application-level context of whatever Context it is given, rather than that Context
 * itself.
 */
package com.kk.trackerkt.di.module

import android.content.Context

/**
 * Application上下文持有者
 * 用于需要Application Context的地方
 */
class AppContextHolder(context: Context) {

    val appContext: Context = context.applicationContext
}
