package com.cysavan.presentation.ui.activity

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * Sign-in from the login screen the app starts on: the right password opens the main screen, a wrong one keeps the
 * login screen, and so does the right one while the server setting points at another server, until it is restored.
 * Started again, the app opens the main screen straight away.
 */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    @Test
    fun rightPasswordOpensTheMainScreenAndAWrongOneOrAnotherServerDoesNot() {
        val app = RuntimeEnvironment.getApplication()
        val login = Start.run(app) as LoginActivity
        // A wrong password keeps the login screen in front.
        assertTrue(signIn(app, login, "wrong") is LoginActivity)

        val setting = serverSetting(app, login)
        setting.requireViewById<View>(R.id.btn_server_address).performClick()
        // the private server, last in the list
        (ShadowDialog.getLatestDialog() as AlertDialog).listView.performItemClick(null, 3, 3)
        // With the private server pointed at this address, the right password fails too, with a
        // no-connection toast.
        setting.requireViewById<EditText>(R.id.et_server_ip).setText("127.0.0.9")
        setting.requireViewById<EditText>(R.id.et_server_port).setText("8080")
        setting.requireViewById<View>(R.id.hb_save).performClick()
        assertTrue(Start.follow(app, setting, 2) is LoginActivity)
        assertTrue(signIn(app, login) is LoginActivity)
        assertEquals(app.getString(R.string.exception_message_no_connection),
            (ShadowToast.getLatestToast().view as TextView).text.toString())

        val restore = serverSetting(app, login)
        // Restoring drops the private server; back then leaves the setting without saving anything
        // else.
        restore.requireViewById<View>(R.id.hb_restore).performClick()
        restore.requireViewById<View>(R.id.ivToolbarNavigation).performClick()
        assertTrue(Start.follow(app, restore, 2) is LoginActivity)
        val front = signIn(app, login, "Passw0rd!")
        assertTrue(front.javaClass.name, front is MainActivity)
        // started again, the app keeps the user signed in and opens the main screen
        val again = Start.run(app)
        // A new main screen opens, not the one left over from the sign-in.
        assertTrue(again.javaClass.name, again is MainActivity && again !== front)
    }

    /** The server setting, which five quick taps on the logo open. */
    private fun serverSetting(app: android.app.Application, login: LoginActivity): SelectEnvironmentActivity {
        // Five taps on the logo open the setting.
        repeat(5) { login.requireViewById<View>(R.id.logo).performClick() }
        return Start.follow(app, login, 2) as SelectEnvironmentActivity
    }

    companion object {
        /** Types the account (the first seed account unless given) and the password on the login screen and taps the button. */
        fun signIn(app: android.app.Application, login: LoginActivity, password: String = "Passw0rd!",
                   account: String = "13800000001"): android.app.Activity {
            login.requireViewById<EditText>(R.id.editText_phone).setText(account)
            login.requireViewById<EditText>(R.id.editText_pwd).setText(password)
            login.requireViewById<android.view.View>(R.id.btn_login).performClick()
            // This returns whatever screen is in front afterwards, which is the login screen when
            // sign-in fails.
            return Start.follow(app, login, 5)
        }
    }
}
