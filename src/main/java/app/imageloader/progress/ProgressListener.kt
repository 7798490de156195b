package app.imageloader.progress

/**
 * Called on the thread that reads the response body, once per read. bytesRead is a running total.
 */
interface ProgressListener {
    /**
     * 进度回调
     * @param url 当前请求的url地址
     * @param bytesRead 已经读取字节数
     * @param contentLength 总共需要读取的字节数
     * @param done 是否已经读取完
     */
    fun onProgress(url: String, bytesRead: Long, contentLength: Long, done: Boolean)
}
