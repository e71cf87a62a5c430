package com.cysavan.presentation.ui.activity

import android.widget.EditText
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Sign-in from the login screen the app starts on: the right password opens the main screen, a wrong one keeps the
 * login screen.
 */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun rightPasswordOpensTheMainScreenAndAWrongOneDoesNot() {
        val app = RuntimeEnvironment.getApplication()
        val login = Start.run(app) as LoginActivity
        assertTrue(signIn(app, login, "wrong") is LoginActivity)
        val front = signIn(app, login, "Passw0rd!")
        assertTrue(front.javaClass.name, front is MainActivity)
    }

    companion object {
        /** Types the first seed account and the password on the login screen and taps the button. */
        fun signIn(app: android.app.Application, login: LoginActivity, password: String = "Passw0rd!"): android.app.Activity {
            login.requireViewById<EditText>(R.id.editText_phone).setText("13800000001")
            login.requireViewById<EditText>(R.id.editText_pwd).setText(password)
            login.requireViewById<android.view.View>(R.id.btn_login).performClick()
            return Start.follow(app, login, 5)
        }
    }
}
