/*
 * Returns an empty string, which queryDefaultUsername passes to mapIfSuccess.
 */
package com.kk.trackerkt.data.server.api.impl

internal object EmptyStringFactory : () -> String {
    override fun invoke(): String {
        return ""
    }
}
