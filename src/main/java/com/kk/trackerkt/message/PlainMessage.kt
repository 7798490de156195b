/*
 * Carries only BaseMessage fields and is selected by PlainMessageHandler for type 8.
 */
package com.kk.trackerkt.message

class PlainMessage : BaseMessage()
