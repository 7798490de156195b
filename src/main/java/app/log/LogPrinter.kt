/*
 * Output sink that receives each finished log line with its priority and tag.
 */
package app.log

interface LogPrinter {
    fun println(priority: Int,tag: String, message: String)
}
