package com.kk.trackerkt.data.server.api

/**
 * 空的标记接口。
 */
interface ApiMarker
