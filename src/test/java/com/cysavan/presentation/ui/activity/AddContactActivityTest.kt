package com.cysavan.presentation.ui.activity

import android.Manifest
import android.app.Activity
import android.app.Application
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.presentation.ui.widget.dialog.QrcodeDialog
import com.cysavan.stubs.imcore.ImContacts
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.Base64

/**
 * Adding a contact: a partner's QR code read by the camera opens their card; by phone number, one's own is refused; a partner's member is invited, and once they accept,
 * a new search finds them among the user's contacts.
 */
@RunWith(RobolectricTestRunner::class)
class AddContactActivityTest {

    @Test
    fun scannedCodeOpensACardInvitedMemberAcceptsAndOwnNumberIsRefused() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = LoginActivityTest.signIn(app, Start.run(app) as LoginActivity)
        main.requireViewById<View>(R.id.rbtn_main_addressbook_tab).performClick()
        Start.follow(app, main, 3).requireViewById<View>(R.id.title_main_add_iv).performClick()
        val opened = Start.follow(app, main, 3)
        assertTrue(opened.javaClass.name, opened is AddContactActivity)
        // the dialog of the user's QR code, open when the screen is recreated (its theme switched), closes
        opened.requireViewById<View>(R.id.iv_qrcode).performClick()
        Start.follow(app, opened, 1)
        assertTrue((opened as AppCompatActivity).supportFragmentManager.fragments.any { it is QrcodeDialog })
        opened.recreate()
        val add = Start.follow(app, opened, 2) as AppCompatActivity
        assertTrue(add.supportFragmentManager.fragments.none { it is QrcodeDialog })

        add.requireViewById<View>(R.id.ly_scan).performClick()
        val scanner = Start.follow(app, add, 2)
        assertTrue(scanner.javaClass.name, scanner is CustomCaptureActivity)
        assertTrue("the camera failed", ShadowDialog.getLatestDialog()?.isShowing != true)
        // The scanner's answer for the code on a partner's phone: the server's add-user link of Erin Xu.
        val code = "miriren://add_user?code=" + Base64.getUrlEncoder().withoutPadding()
            .encodeToString("Hedy://add_user?mobile=13900000002&&email=&&loginName=".toByteArray())
        scanner.setResult(Activity.RESULT_OK,
            CaptureManager.resultIntent(BarcodeResult(Result(code, null, null, BarcodeFormat.QR_CODE), null), null))
        scanner.finish()
        val card = Start.follow(app, scanner, 3)
        assertTrue(card.javaClass.name, card is AddContactInfoActivity)
        assertTrue("Erin Xu" in Start.texts(card.window.decorView))
        card.onBackPressed()
        Start.follow(app, card, 2)

        val search = search(app, add, "13800000001")
        assertTrue(dialogTexts().toString(), app.getString(R.string.tips_add_self) in dialogTexts())

        val info = search(app, search, "13900000001", typeOnly = true)
        assertTrue(info.javaClass.name, info is AddContactInfoActivity)
        assertTrue("Dave Zhou" in Start.texts(info.window.decorView))
        info.requireViewById<View>(R.id.btn_add).performClick()
        Start.follow(app, info, 2)
        assertTrue(app.getString(R.string.state_confirming) in Start.texts(info.window.decorView))

        ImContacts.answerInvitations("2001", true)
        Start.follow(app, info, 2)
        info.onBackPressed()
        search(app, Start.follow(app, info, 2), "13900000001")
        assertTrue(dialogTexts().toString(), app.getString(R.string.tips_added) in dialogTexts())
    }

    private fun dialogTexts() = Start.texts(ShadowDialog.getLatestDialog().window!!.decorView)

    /** Opens the number search from the add-contact screen (or types into the one in front) and searches. */
    private fun search(app: Application, from: Activity, number: String, typeOnly: Boolean = false): Activity {
        val search = if (typeOnly) from else {
            from.requireViewById<View>(R.id.et_search).performClick()
            Start.follow(app, from, 2)
        }
        search.requireViewById<EditText>(R.id.search_et).setText(number)
        search.requireViewById<EditText>(R.id.search_et).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        return Start.follow(app, search, 3)
    }
}
