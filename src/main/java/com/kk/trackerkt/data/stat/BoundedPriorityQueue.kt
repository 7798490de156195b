/*
 * Keeps at most maxSize elements by evicting the head, the smallest by the comparator, after each
 * add. Example: with maxSize 3 and natural order, adding 5, 1, 4 and 2 evicts 1 and keeps 2, 4 and
 * 5.
 */
package com.kk.trackerkt.data.stat

import java.util.Comparator
import java.util.PriorityQueue

/**
 * 限制大小的优先级队列，超出上限时移除队首元素
 */
class BoundedPriorityQueue<E>(
    private var maxSize: Int,
    initialCapacity: Int,
    comparator: Comparator<in E>?
) : PriorityQueue<E>(initialCapacity, comparator) {
    override fun add(element: E): Boolean {
        val result = super.add(element)
        if (size > maxSize) {
            poll()
        }
        return result
    }

    val baseSize: Int
        get() = super.size

    override val size: Int
        get() = baseSize
}
