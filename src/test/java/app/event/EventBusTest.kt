/*
 * Checks that EventBus observables deliver only to an active lifecycle owner and never replay a
 * value posted before observing. It also checks that EventLiveData passes a post(null) to a Unit
 * observer. A hand-built LifecycleRegistry owner lets each test set the lifecycle state directly.
 * The main looper is idled after every post so that any delivery queued there runs before the
 * asserts.
 */
package app.event

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class EventBusTest {
    private class Owner : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override fun getLifecycle(): Lifecycle = registry
    }

    @Test
    fun deliversValuesToAnActiveOwnerOnlyAndDoesNotReplay() {
        val owner = Owner().apply { registry.currentState = Lifecycle.State.RESUMED }
        val received = mutableListOf<String?>()
        // This is posted before anyone observes. Since the list later holds only "after", this
        // value must not be replayed.
        EventBus.getObservable<String>("old").post("before")
        ShadowLooper.idleMainLooper()

        EventBus.getObservable<String>("old").observe(owner) { received += it }
        EventBus.getObservable<String>("old").post("after")
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("after"), received)

        // CREATED is below STARTED, so the owner counts as inactive. The typed lookup under the
        // same key must then deliver nothing to it.
        owner.registry.currentState = Lifecycle.State.CREATED
        EventBus.getTypedObservable("old", String::class.java).post("while stopped")
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("after"), received)
    }

    @Test
    fun deliversAnEventPostedWithoutValueToAUnitObserver() {
        val owner = Owner().apply { registry.currentState = Lifecycle.State.RESUMED }
        val event = EventLiveData<Unit>()
        var count = 0
        event.observe(owner) { count++ }
        // A null post still counts as one event, so the counter goes from 0 to 1.
        event.post(null)
        ShadowLooper.idleMainLooper()
        assertEquals(1, count)
    }
}
