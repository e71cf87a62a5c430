/*
 * Checks LiveDataBus channels under Robolectric: a post reaches only observers of its own key, and
 * a late observer gets only new values unless it is sticky. A removed observer gets nothing.
 * postValue delivers through the main looper, so each post is followed by idle() before the lists
 * are read. The two tests use different keys, so neither reads the other's values.
 */
package com.cysavan.publiclib.livedatabus

import android.app.Application
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * The bus as MessageDispatchService and the screens use it: a result posted under one key.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LiveDataBusTest {

    /**
     * A lifecycle owner that is RESUMED from creation, so observers tied to it are active without
     * any activity.
     */
    private class Screen : LifecycleOwner {
        private val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.RESUMED }
        override fun getLifecycle(): Lifecycle = registry
    }

    /**
     * Runs every pending main-looper task; values posted with postValue reach their observers only
     * once this has run.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun postedValueReachesTheObserversOfItsKeyOnly() {
        val screen = Screen()
        val login = mutableListOf<String>()
        val signup = mutableListOf<String>()
        // Both observers are tied to the same resumed screen; only the key differs.
        LiveDataBus.get("test_account_login").observe(screen, Observer<String> { login.add(it) })
        LiveDataBus.get("test_account_signup").observe(screen, Observer<String> { signup.add(it) })

        LiveDataBus.get("test_account_login").postValue("logged in")
        idle()
        assertEquals(listOf("logged in"), login)
        assertEquals(emptyList<String>(), signup)

        // an observer that comes later hears only new values; a sticky one also gets the last
        val later = mutableListOf<String>()
        val sticky = mutableListOf<String>()
        LiveDataBus.get<String>("test_account_login").observeForever { later.add(it) }
        // The sticky observer is given the stored "logged in" when it registers, while the plain
        // one added just before it is not.
        LiveDataBus.get<String>("test_account_login").observeStickyForever { sticky.add(it) }
        idle()
        assertEquals(emptyList<String>(), later)
        assertEquals(listOf("logged in"), sticky)

        LiveDataBus.get("test_account_login").postValue("again")
        idle()
        assertEquals(listOf("again"), later)
        // The observer tied to the screen stays active, so it hears both posts in order.
        assertEquals(listOf("logged in", "again"), login)
    }

    @Test
    fun removedObserverHearsNothingMore() {
        val heard = mutableListOf<String>()
        val observer = Observer<String> { heard.add(it) }
        // A fresh Screen is already resumed, so this observer would be active if it had not been
        // removed.
        LiveDataBus.get("test_contact_status").observe(Screen(), observer)
        LiveDataBus.get("test_contact_status").removeObserver(observer)

        LiveDataBus.get("test_contact_status").postValue("online")
        idle()
        assertEquals(emptyList<String>(), heard)
    }
}
