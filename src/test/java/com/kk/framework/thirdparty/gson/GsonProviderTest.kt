/*
 * Checks that the Gson from GsonProvider keeps parsing past bad values. The unparsable count
 * becomes 0, and a null or missing non-null property gets "" or an empty list. The nullable note
 * stays null, and a list element with a bad id is kept with id 0.
 */
package com.kk.framework.thirdparty.gson

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GsonProviderTest {
    data class Item(val id: Int)
    data class Device(val name: String, val count: Int, val tags: List<String>, val note: String?, val items: List<Item>)

    @Test
    fun skipsABadValueAndFillsNonNullKotlinProperties() {
        val json = """{"count":"many","name":null,"items":[{"id":"x"},{"id":7}]}"""
        val device = GsonProvider.createGson().fromJson(json, Device::class.java)
        assertEquals(0, device.count)
        assertEquals("", device.name)
        assertEquals(emptyList<String>(), device.tags)
        assertNull(device.note)
        assertEquals(listOf(Item(0), Item(7)), device.items)
    }
}
