package com.cysavan.publiclib.utils.permissions

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

private const val FRAGMENT_TAG = "InlinePermissionFragment"

/**
 * Asks for the permissions not granted yet and suspends until the user answers. Returns when all
 * are granted; throws InlineRequestPermissionException when any is refused.
 */
suspend fun requestPermissionsForResult(activity: FragmentActivity, vararg permissions: String) =
    activity.requestPermissionsForResult(*permissions)

/**
 * Both functions compile to the same static JVM signature, so this one needs its own JVM name.
 */
@JvmName("requestPermissionsForResultOf")
suspend fun FragmentActivity.requestPermissionsForResult(vararg permissions: String) {
    val missing = permissions.filter {
        ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
    }
    // When everything is granted already, or nothing was asked, no fragment is added and no dialog
    // shows.
    if (missing.isEmpty()) return
    suspendCancellableCoroutine<Unit> { continuation ->
        val fragment = InlinePermissionFragment()
        // The callback must be set before the commit: commitNow runs onCreate at once, and
        // onCreate removes a fragment that has none.
        fragment.request(missing) { denied ->
            if (denied.isEmpty()) continuation.resume(Unit)
            else continuation.resumeWithException(InlineRequestPermissionException(denied))
        }
        supportFragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss()
    }
}

/**
 * Headless fragment that runs one permission request for requestPermissionsForResult and removes
 * itself with the answer.
 */
class InlinePermissionFragment : Fragment() {

    private var permissions: List<String> = emptyList()
    private var onResult: ((List<String>) -> Unit)? = null

    /**
     * Registered in the initializer because registration has to happen before the fragment is
     * created. A permission missing from the result, as after an interrupted request, counts as
     * refused.
     */
    private val launcher = registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        val denied = permissions.filter { result[it] != true }
        onResult?.invoke(denied)
        // Cleared so the caller is resumed only once.
        onResult = null
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }

    internal fun request(permissions: List<String>, onResult: (List<String>) -> Unit) {
        this.permissions = permissions
        this.onResult = onResult
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (onResult == null) {
            // Recreated by the system without a waiting caller: nothing to ask for.
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            return
        }
        launcher.launch(permissions.toTypedArray())
    }
}
