/*
 * Paging body that sends the page size and a zero-based start index instead of the page number.
 */
package com.kk.trackerkt.data.server.request

import com.google.gson.annotations.SerializedName
import com.kk.trackerkt.data.util.TokenProvider

class PageRequest(page: Int, size: Int) : BaseRequest() {

    @SerializedName("size")
    private val size = size

    /** 账户Id */
    @SerializedName("accountId")
    private val accountId = TokenProvider.instance.accountId

    /**
     * Turns a 1-based page into an offset: page 3 with size 20 gives (3-1)*20 = 40; page 0 or
     * below is treated as 1, giving 0.
     */
    @SerializedName("index")
    private val index = (page.coerceAtLeast(1) -1 )*this.size

}
