package com.kk.trackerkt.data.server.service

/**
 * API 标记接口
 */
interface ApiMarker
