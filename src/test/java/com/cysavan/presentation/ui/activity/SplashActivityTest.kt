/*
 * Publishes a newer release on the upgrade stub, starts the app and follows the update dialog
 * through to the installer screen. The installer stub and the install permission are set up before
 * Start.run, so the app finds them from its first screen. At the end the test checks that the
 * installer got a FileProvider URI for the downloaded file and that the file holds the published
 * bytes.
 */
package com.cysavan.presentation.ui.activity

import android.os.Environment
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.cysavan.miriren.R
import com.cysavan.miriren.Start
import com.cysavan.presentation.ui.widget.dialog.UpdateTipDialog
import com.cysavan.stubs.device.PackageInstallerActivity
import com.cysavan.stubs.imcore.ImUpgrade
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import kotlin.random.Random

/**
 * A newer release on the server is offered at the start; updating downloads its package and hands it to the
 * installer.
 */
@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    @Test
    fun newerReleaseIsDownloadedAndHandedToTheInstaller() {
        val app = RuntimeEnvironment.getApplication()
        // A fixed seed gives the same 300,000 bytes on every run, so the byte comparison at the
        // end catches a truncated or altered download.
        val apk = Random(16).nextBytes(300_000)
        ImUpgrade.publish("1.1", 2, "Faster calls", apk)
        PackageInstallerActivity.install(app)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)

        val splash = Start.run(app) as SplashActivity
        val tip = (splash as AppCompatActivity).supportFragmentManager.fragments.filterIsInstance<UpdateTipDialog>().single()
        // The title joins the published "1.1" and 2 into "Version 1.1.2".
        assertEquals("Version 1.1.2", tip.requireView().requireViewById<TextView>(R.id.tv_update_title).text.toString())
        tip.requireView().requireViewById<TextView>(R.id.btn_ok).performClick()

        // the download's time depends on the machine's load: up to a minute for the installer to come forward
        var front = Start.follow(app, splash, 10)
        // This allows at most 10 plus 50 follow steps. Once the installer is in front the loop
        // stops stepping, and if it never comes the cast below fails the test.
        repeat(50) { if (front !is PackageInstallerActivity) front = Start.follow(app, front, 1) }
        val installer = front as PackageInstallerActivity
        val file = File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "Heleia.apk")
        // The expected URI uses the package name plus ".fileprovider" as its authority, so the
        // package must be shared through that provider.
        assertEquals(FileProvider.getUriForFile(app, app.packageName + ".fileprovider", file), installer.intent.data)
        assertArrayEquals(apk, file.readBytes())
    }
}
