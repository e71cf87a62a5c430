/*
 * Robolectric tests that log in through the LeiaBoxEngine singleton's account manager. Setup
 * initializes the engine with the app's external files directory and the device's brand, model and
 * release, then registers a callback that queues each message as an (id, value) pair. Each test
 * reads the replies in order with next(). Because the engine is a shared singleton, the callback
 * is removed after each test so that it stops collecting into a queue that is no longer read.
 */
package com.miriren.common.enginer

import android.app.Application
import android.os.Build
import com.miriren.common.entity.MessageCallback
import com.miriren.common.entity.MultiVal
import com.miriren.common.entity.proto.EntityOuterClass.Entity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LeiaBoxEngineLoginTest {
    private val messages = LinkedBlockingQueue<Pair<Int, MultiVal>>()
    private val listener = MessageCallback { id, value -> messages.add(id to value) }
    private val engine = LeiaBoxEngine.getInstance()

    @Before
    fun initialize() {
        // as LeiBoxEngineInitializer starts the engine, and MessageDispatchService listens to it
        val context = RuntimeEnvironment.getApplication()
        engine.initialize(context.getExternalFilesDir(null)!!.absolutePath, false,
            Build.BRAND + " " + Build.MODEL, Build.VERSION.RELEASE, "1.0")
        engine.addMessageCallback(listener)
    }

    @After
    fun release() {
        engine.removeMessageCallback(listener)
    }

    /**
     * Waits up to 5 seconds for a message. On timeout, poll returns null and the !! throws,
     * failing the test.
     */
    private fun next(): Pair<Int, MultiVal> = messages.poll(5, TimeUnit.SECONDS)!!

    @Test
    fun loginWithSeededAccountDeliversUserInfo() {
        assertTrue(engine.isInitialized)
        engine.accountManager().login("13800000002", "Passw0rd!")
        val (id, value) = next()
        // Message 1 carries the logged-in user as a serialized Entity.UserInfo in its buffer.
        assertEquals(1, id)
        val user = Entity.UserInfo.parseFrom(value.buffer)
        assertEquals("1002", user.userID)
        assertEquals("1002", engine.accountManager().userInfo.userID)
    }

    @Test
    fun wrongPasswordDeliversFailure() {
        engine.accountManager().login("13800000002", "wrong")
        val (id, value) = next()
        // Message 2 carries an Entity.Error, whose errMsg must be non-empty.
        assertEquals(2, id)
        assertTrue(Entity.Error.parseFrom(value.buffer).errMsg.isNotEmpty())
        // After the failed login, checkLogined must answer with message 24.
        engine.accountManager().checkLogined()
        assertEquals(24, next().first)
    }
}
