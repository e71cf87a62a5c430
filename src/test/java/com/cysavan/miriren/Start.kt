package com.cysavan.miriren

import android.app.Activity
import android.app.ActivityManager
import android.app.Application
import android.app.Instrumentation
import android.app.Service
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Environment
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ImageFormat
import android.graphics.Rect
import android.hardware.Camera
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.usb.UsbConfiguration
import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.cysavan.presentation.ui.activity.GuidePageActivity
import com.cysavan.presentation.ui.activity.LoginActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowInstrumentation
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.io.File
import java.io.FileOutputStream

/**
 * Starts the app in Robolectric, its host: the manifest's providers, then its Application, then its launcher activity;
 * lets the main looper and the app's timers run, launches each activity the app starts (handing a finished screen's
 * result back to the screen that asked for it), starts and binds its services, and prints the one in front with its
 * visible texts (and a screenshot in target/start.png). `mvn -q test -Dtest=Start`
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Start {

    @Test
    fun start() {
        val front = run(RuntimeEnvironment.getApplication())
        println("front: " + front.javaClass.name)
        assertTrue(front is LoginActivity || front is GuidePageActivity)
        texts(front.window.decorView).forEach { println("  " + it) }
        screenshot(front, File("target/start.png"))
    }

    companion object {
        /**
         * Sets the device's state, launches the launcher activity and follows the activities the app starts; returns the
         * one in front. Called again, it relaunches the app: the screens still open are closed first, as when the user
         * has left the app, and the process with its state and services stays.
         */
        fun run(app: Application, seconds: Int = 10): Activity {
            // The map is keyed by application, so each test's app keeps its own stack of screens.
            val stack = stacks.getOrPut(app) { ArrayDeque() }
            // finish() comes first so the top screen is finishing as it is paused, stopped and
            // destroyed.
            stack.removeLastOrNull()?.apply { get().finish() }?.pause()?.stop()?.destroy()
            // Screens below the top were already stopped when they were covered, so they only need
            // destroying.
            while (stack.isNotEmpty()) stack.removeLast().apply { get().finish() }.destroy()
            // Device state is set on every run. camera() itself returns early once a camera is
            // listed.
            camera(app)
            val net = app.getSystemService(ConnectivityManager::class.java)!!
            // With INTERNET and VALIDATED set, the active network reads as online.
            shadowOf(net).setNetworkCapabilities(net.activeNetwork, ShadowNetworkCapabilities.newInstance().also {
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            })
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
            // The root holds 1,000,000 blocks, half of them free and available to the app.
            ShadowStatFs.registerStats("/", 1_000_000, 500_000, 500_000)
            val launcher = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            // setup() takes the screen through create, start and resume, and makes it visible.
            val controller = Robolectric.buildActivity(activityType(app, launcher)!!, launcher).setup()
            stack.addLast(controller)
            return follow(app, controller.get(), seconds)
        }

        /**
         * The device's back camera as camera2 lists it (the sizes and controls CameraX reads), its sensor along the
         * display's natural orientation; the camera stand-in in stubs/native delivers its frames. The older camera API
         * (android.hardware.Camera, the QR scanner's) lists the same camera.
         */
        private fun camera(app: Application) {
            val cameras = app.getSystemService(CameraManager::class.java)!!
            // On a relaunch the camera is already listed, so adding "0" again is skipped.
            if (cameras.cameraIdList.isNotEmpty()) return
            val sizes = StreamConfigurationMapBuilder.newBuilder()
            for (format in intArrayOf(ImageFormat.YUV_420_888, ImageFormat.PRIVATE, 0x21 /* BLOB: JPEG */)) {
                for (size in listOf(Size(1920, 1080), Size(1280, 720), Size(640, 480))) sizes.addOutputSize(format, size)
            }
            val back = ShadowCameraCharacteristics.newCameraCharacteristics()
            Shadow.extract<ShadowCameraCharacteristics>(back).apply {
                set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
                set(CameraCharacteristics.SENSOR_ORIENTATION, 0)
                set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED)
                set(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES, intArrayOf(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE))
                set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, sizes.build())
                set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, Rect(0, 0, 1920, 1080))
                set(CameraCharacteristics.FLASH_INFO_AVAILABLE, false)
            }
            shadowOf(cameras).addCamera("0", back)
            ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        }

        /**
         * Plugs a USB video camera into the device, as the system reports one: listed by the USB service with the app's
         * access granted, and announced with the attach broadcast; the UVC stand-in in stubs/libs delivers its frames.
         */
        fun attachUsbCamera(app: Application): UsbDevice {
            // UsbDevice.Builder is hidden API, reached by reflection. single() picks the
            // 16-parameter constructor and throws if there is none or more than one.
            val builder = Class.forName("android.hardware.usb.UsbDevice\$Builder").constructors.single { it.parameterCount == 16 }
                .newInstance("/dev/bus/usb/001/002", 0x0c45, 0x6366, UsbConstants.USB_CLASS_VIDEO, 0, 0, "UVC", "USB Camera",
                    "1.00", arrayOf<UsbConfiguration>(), "0001", false, false, false, false, true)
            val reader = Class.forName("android.hardware.usb.IUsbSerialReader\$Default").getConstructor().newInstance()
            // build() takes a serial reader, and its default implementation is enough here.
            val device = builder.javaClass.getMethod("build", Class.forName("android.hardware.usb.IUsbSerialReader"))
                .invoke(builder, reader) as UsbDevice
            // Passing true grants the app access, so no permission request follows.
            shadowOf(app.getSystemService(UsbManager::class.java)).addOrUpdateUsbDevice(device, true)
            app.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, device))
            return device
        }

        /**
         * Weak keys let an application from an earlier test be collected along with its screens.
         */
        private val stacks = java.util.WeakHashMap<Application, ArrayDeque<ActivityController<Activity>>>()

        /** The screens started for a result: the screen that asked and the intent it asked with. */
        private val requests = java.util.WeakHashMap<Activity, Pair<Activity, Intent>>()

        /**
         * Runs the looper and the app's timers for the given seconds, following what the app starts from front on: a
         * new screen covers the one in front (paused and stopped), a finished screen is destroyed and the one below
         * comes back, as the system has them. Returns the screen in front.
         */
        fun follow(app: Application, start: Activity, seconds: Int = 10): Activity {
            val stack = stacks.getOrPut(app) { ArrayDeque() }
            // There are ten steps per second. Each moves the main looper 100 ms ahead and sleeps
            // 20 ms of real time for the app's other threads.
            repeat(seconds * 10) {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
                Thread.sleep(20)
                // A bind also lists the service as started. Its recorded intent is removed once,
                // so the bind starts nothing.
                shadowOf(app).nextStartedService?.let { if (!binds.remove(Intent.FilterComparison(it))) startService(app, it) }
                // With an empty stack, the screen passed in is taken as the front.
                val front = stack.lastOrNull()?.get() ?: start
                val next = shadowOf(front).nextStartedActivityForResult
                // The application keeps its own list of started activities. It is drained here so
                // it doesn't pile up, while only the front screen's list is acted on.
                shadowOf(app).nextStartedActivity
                if (next != null) {
                    val type = activityType(app, next.intent)
                    // With REORDER_TO_FRONT, an open screen of that class is brought up instead of
                    // a new one being built.
                    val reorder = stack.lastOrNull { it.get().javaClass == type }
                        ?.takeIf { next.intent.flags and Intent.FLAG_ACTIVITY_REORDER_TO_FRONT != 0 }
                    // If that screen is already on top, nothing changes and no new one is built.
                    if (reorder != null && reorder !== stack.last()) {
                        stack.last().pause().stop()
                        stack.remove(reorder)
                        stack.addLast(reorder.restart().resume())
                    } else if (type != null && reorder == null) {
                        stack.lastOrNull()?.pause()?.stop()
                        stack.addLast(Robolectric.buildActivity(type, next.intent).setup())
                        // A plain start carries request code -1. Only a start for a result is
                        // recorded for a reply.
                        if (next.requestCode >= 0) requests[stack.last().get()] = front to next.intent
                    }
                }
                val top = stack.lastOrNull()
                // filter makes a copy, so removing from the stack inside the loop doesn't disturb
                // the iteration.
                for (finished in stack.filter { it.get().isFinishing }) {
                    // Only the top screen is still resumed. The others were stopped when they were
                    // covered.
                    if (finished !== top) finished.destroy() else finished.pause().stop().destroy()
                    stack.remove(finished)
                    // This follows the system's order: the screen below restarts, receives the
                    // result, then resumes.
                    if (finished === top) stack.lastOrNull()?.restart()
                    requests.remove(finished.get())?.let { (caller, request) ->
                        shadowOf(caller).receiveResult(request, shadowOf(finished.get()).resultCode, shadowOf(finished.get()).resultIntent)
                    }
                    if (finished === top) stack.lastOrNull()?.resume()
                }
                draw(stack.lastOrNull()?.get() ?: start)
            }
            return stack.lastOrNull()?.get() ?: start
        }

        /**
         * Draws the screen in front when something on it has changed, as a device does on its next frame (a view may
         * size what it shows as it draws), scaled into a small picture that is thrown away.
         */
        private fun draw(activity: Activity) {
            val root = activity.window.decorView
            // Under 8 pixels, the 1/8 bitmap would have a zero side, which createBitmap rejects.
            if (root.width < 8 || root.height < 8 || !root.isDirty) return
            // For example, a 1080 x 1920 screen draws into a 135 x 240 bitmap.
            val canvas = Canvas(Bitmap.createBitmap(root.width / 8, root.height / 8, Bitmap.Config.ARGB_8888))
            canvas.scale(1 / 8f, 1 / 8f)
            root.draw(canvas)
        }

        private val services = java.util.WeakHashMap<Application, MutableMap<String, ServiceController<Service>>>()

        /** The intents of binds, which the system lists among the started services too; a bind starts nothing. */
        internal val binds = mutableListOf<Intent.FilterComparison>()

        /** Creates the service once and lists it among the running ones, as the system would. */
        internal fun service(app: Application, intent: Intent): ServiceController<Service> {
            val name = intent.component!!.className
            // There is one instance per class name and app, and later starts and binds reuse it.
            return services.getOrPut(app) { mutableMapOf() }.getOrPut(name) {
                val manager = app.getSystemService(ActivityManager::class.java)!!
                val info = ActivityManager.RunningServiceInfo().apply { service = intent.component }
                // The service is appended to the running services, so the app sees it as running.
                shadowOf(manager).setServices(manager.getRunningServices(Int.MAX_VALUE) + info)
                @Suppress("UNCHECKED_CAST")
                Robolectric.buildService(Class.forName(name) as Class<Service>, intent).create()
            }
        }

        private fun startService(app: Application, intent: Intent) {
            // Start id 1, with no flags.
            service(app, intent).withIntent(intent).startCommand(0, 1)
        }

        /** The activity that the intent names or resolves to, the app's or a device screen a stand-in plays; another app's screen is left alone. */
        private fun activityType(app: Application, intent: Intent): Class<Activity>? {
            // An explicit component takes precedence. An implicit intent is resolved through the
            // package manager.
            val name = intent.component?.className ?: app.packageManager.resolveActivity(intent, 0)?.activityInfo?.name ?: return null
            @Suppress("UNCHECKED_CAST")
            return runCatching { Class.forName(name) as Class<Activity> }.getOrNull()
        }

        /** The texts of the visible TextViews, in layout order. */
        fun texts(view: View): List<String> = when {
            // isShown is false if the view or any ancestor is hidden, so the whole subtree is
            // skipped.
            !view.isShown -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }

        private fun screenshot(activity: Activity, file: File) {
            val root = activity.window.decorView
            // A screen that hasn't been laid out is skipped, because createBitmap rejects a zero
            // size.
            if (root.width == 0 || root.height == 0) return
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            file.parentFile?.mkdirs()
            FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screenshot: " + file.path)
        }
    }
}

/**
 * The host's side of the system (registered in robolectric.properties): the manifest's providers are created before
 * `Application.onCreate`, and a service the app binds to is created once and its binder handed to the caller.
 */
@Implements(Instrumentation::class)
class StartInstrumentation : ShadowInstrumentation() {

    @Implementation
    protected fun callApplicationOnCreate(app: Application) {
        // Providers are created first, so Application.onCreate finds them in place.
        for (provider in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers.orEmpty()) {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(provider.name) as Class<ContentProvider>).create(provider)
        }
        app.onCreate()
    }

    override fun getServiceConnectionDataWrapper(intent: Intent): ServiceConnectionDataWrapper {
        val app = RuntimeEnvironment.getApplication()
        // Binds to other packages go to Robolectric's default handling.
        if (intent.component?.packageName != app.packageName) return super.getServiceConnectionDataWrapper(intent)
        // The bind is recorded so follow() doesn't also start this service.
        Start.binds += Intent.FilterComparison(intent)
        // The caller's connection receives whatever the service's own onBind returns.
        return ServiceConnectionDataWrapper(intent.component, Start.service(app, intent).get().onBind(intent))
    }
}
