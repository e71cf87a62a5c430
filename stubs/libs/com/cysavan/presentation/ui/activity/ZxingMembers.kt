// Stand-in for two members of a zxing-android-embedded build that no registry serves, as
// extensions the scan screens (in this package) call on the served classes:
// IntentIntegrator.setQuitMode and CaptureManager.setTorchEnable.
package com.cysavan.presentation.ui.activity

import com.google.zxing.integration.android.IntentIntegrator
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView

/** Hands the quit mode to the capture screen as the QUIT_MODE extra */
fun IntentIntegrator.setQuitMode(mode: Int): IntentIntegrator = addExtra("QUIT_MODE", mode)

/** Turns the scanner's torch on or off */
fun CaptureManager.setTorchEnable(enable: Boolean) {
    val field = CaptureManager::class.java.getDeclaredField("barcodeView")
    field.isAccessible = true
    val view = field.get(this) as DecoratedBarcodeView
    if (enable) view.setTorchOn() else view.setTorchOff()
}
