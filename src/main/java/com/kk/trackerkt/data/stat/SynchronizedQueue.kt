/*
 * Wraps any Queue so that each operation runs while holding the wrapper's own monitor, which lets
 * several threads share one queue. Every method delegates to the wrapped queue inside that lock.
 */
package com.kk.trackerkt.data.stat

import java.util.Queue

class SynchronizedQueue<E>(q: Queue<E>) : Queue<E> {

    private val delegate: Queue<E> = q
    /**
     * The lock is the wrapper itself, so outside code can synchronize on the wrapper to make
     * several calls, or an iteration, atomic with respect to these methods.
     */
    private val mWriteLock = this

    override fun add(e: E): Boolean {
        synchronized(mWriteLock) {
            return delegate.add(e)
        }
    }

    /**
     * The whole batch is added under one lock, so other callers of these methods see either none
     * of it or all of it.
     */
    override fun addAll(elements: Collection<E>): Boolean {
        synchronized(mWriteLock) {
            return delegate.addAll(elements)
        }
    }

    override fun clear() {
        synchronized(mWriteLock) {
            delegate.clear()
        }
    }

    override fun contains(o: E): Boolean {
        synchronized(mWriteLock) {
            return delegate.contains(o)
        }
    }

    override fun containsAll(elements: Collection<E>): Boolean {
        synchronized(mWriteLock) {
            return delegate.containsAll(elements)
        }
    }

    override fun element(): E {
        synchronized(mWriteLock) {
            return delegate.element()
        }
    }

    override fun isEmpty(): Boolean {
        synchronized(mWriteLock) {
            return delegate.isEmpty()
        }
    }

    /**
     * Only getting the iterator is locked, not walking it, so callers must hold the wrapper's
     * monitor while iterating.
     */
    override fun iterator(): MutableIterator<E> {
        synchronized(mWriteLock) {
            return delegate.iterator()
        }
    }

    override fun offer(e: E): Boolean {
        synchronized(mWriteLock) {
            return delegate.offer(e)
        }
    }

    override fun peek(): E? {
        synchronized(mWriteLock) {
            return delegate.peek()
        }
    }

    override fun poll(): E? {
        synchronized(mWriteLock) {
            return delegate.poll()
        }
    }

    override fun remove(): E {
        synchronized(mWriteLock) {
            return delegate.remove()
        }
    }

    override fun remove(o: E): Boolean {
        synchronized(mWriteLock) {
            return delegate.remove(o)
        }
    }

    override fun removeAll(elements: Collection<E>): Boolean {
        synchronized(mWriteLock) {
            return delegate.removeAll(elements)
        }
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        synchronized(mWriteLock) {
            return delegate.retainAll(elements)
        }
    }

    /**
     * Size is read under the lock, but a check-then-act, such as reading size and then calling
     * add, can still interleave with other threads.
     */
    override val size: Int
        get() {
            synchronized(mWriteLock) {
                return delegate.size
            }
        }
}
