/*
 * Wraps a message in an Exception so upgrade failures can be handed to the error reporter.
 */
package com.kk.trackerkt.ui.upgrade

class UpgradeException(message: String) : Exception(message)
