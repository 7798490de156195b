package com.kk.trackerkt.data.server.api

import com.kk.trackerkt.data.model.OrderEntity
import com.kk.trackerkt.data.model.OrderHistoryEntity
import com.kk.trackerkt.data.model.OrderPlanEntity
import com.kk.trackerkt.data.model.OrderResultEntity
import com.kk.trackerkt.data.result.CResult

interface AccountApi {

    suspend fun onUserSubService(id: Long, code: Long, query: String): CResult<OrderEntity>

    suspend fun onUpdateSubService(id: Long, code: Long, query: String): CResult<OrderEntity>

    suspend fun onQueryUserSubService(): CResult<List<OrderPlanEntity>>

    suspend fun onQueryPagesSubService(startIndex: Int, pageSize: Int): CResult<OrderHistoryEntity>

    suspend fun onQueryOrderDetail(no: String): CResult<OrderResultEntity>
}
