/*
 * Runs an AR camera session and manages saved AR data folders. openCamera opens the back camera on
 * an IO coroutine and registers OnNewFrame. Each NV21 frame then goes to the SLAM engine and is
 * drawn through the surface callback together with the engine's slam info. getCallback must run
 * before openCamera, because openCamera calls start on the lateinit surfaceCallback. slamEngine
 * and backCamera are assigned only inside that coroutine, so the marker, close and dir-name
 * methods throw if they are called before it has run. Each subdirectory of the AR data dir becomes
 * one ARItem that can be listed, filtered, parsed or deleted.
 */
package com.cysavan.presentation.ui.viewmodel

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.SurfaceHolder
import androidx.lifecycle.viewModelScope
import com.miriren.common.utils.XLog
import com.cysavan.mediaengine.MediaEngineConstant
import com.cysavan.mediaengine.api.ICameraEngine
import com.cysavan.mediaengine.api.IMediaEngine
import com.cysavan.mediaengine.engines.NativeCameraEngine
import com.cysavan.mediaengine.entity.SlamMarkNotify
import com.cysavan.mediaengine.vslam.ARDataParser
import com.cysavan.mediaengine.vslam.ARItem
import com.cysavan.mediaengine.vslam.VSlamEngine
import com.cysavan.presentation.ui.base.BaseViewModel
import com.cysavan.presentation.ui.widget.ARSurfaceCallback
import com.cysavan.publiclib.storage.SettingShared
import com.cysavan.publiclib.utils.FileUtils
import com.cysavan.publiclib.utils.LeiaBoxUtils
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ARViewModel : BaseViewModel() {
	private val denounces = 200L

	inner class OnNewFrame : ICameraEngine.OnNewFrameListener {
		override fun onError(error: Int) {
			XLog.i(TAG, "onError: %d", error)
		}

		/**
		 * The frame goes to process before slamInfo is read, so the info drawn with a frame is
		 * read after the engine has seen that frame.
		 */
		override fun onNewFrame(data: ByteArray, width: Int, height: Int, rotation: Int) {
			slamEngine.process(data, false)
			surfaceCallback.inputVideoFrame(
				data, data.size,
				width, height,
				MediaEngineConstant.VideoFMT.VIDEO_FMT_NV21,
				MediaEngineConstant.MirrorMode.VIDEO_MIRROR_MODE_DISABLED,
				System.currentTimeMillis(),
				slamEngine.slamInfo
			)
		}

		override fun onTextureFrame(
			surfaceTexture: SurfaceTexture?,
			matrix: FloatArray?,
			width: Int,
			height: Int,
			rotation: Int
		) {
		}

	}

	/**
	 * listFiles returns null when the directory can't be read, and an empty array when it has no
	 * entries; in both cases the folder is deleted and skipped. Any other entries are sorted by
	 * extension. Images accumulate, while a later .atlas or .json replaces an earlier one. Files
	 * with other extensions are ignored.
	 */
	private fun genARDataDesItem(file: File): ARItem? {
		val childFiles = file.listFiles()
		if (null == childFiles || 0 == childFiles.size) {
			FileUtils.deleteDir(file)
			return null
		}
		val arItem = ARItem()
		arItem.path = file.path
		arItem.time = file.lastModified()
		arItem.name = file.name
		arItem.timeFormat = ARDataParser.convertTimestamp2Date(arItem.time, "yyyy/MM/dd HH:mm:ss")
		childFiles.forEach { child ->
			when {
				child.name.endsWith(".png") || child.name.endsWith(".jpg") -> {
					arItem.imgPathList.add(child.path)
				}
				child.name.endsWith(".atlas") -> {
					arItem.atlasPath = child.path
				}
				child.name.endsWith(".json") -> {
					arItem.jsonPath = child.path
				}
			}
		}
		return arItem
	}

	private lateinit var surfaceCallback: ARSurfaceCallback

	fun getCallback(context: Context): SurfaceHolder.Callback {
		surfaceCallback = ARSurfaceCallback(
			context,
			LeiaBoxUtils.getSettingManager().getRootDir()
		)
		return surfaceCallback
	}

	private lateinit var slamEngine: VSlamEngine
	private lateinit var backCamera: ICameraEngine

	fun openCamera(
		context: Context,
		arItem: ARItem? = null,
		listener: VSlamEngine.TrackingStateListener
	) {
		XLog.i(TAG, "openCamera")
		viewModelScope.launch(Dispatchers.IO) {
			val path = LeiaBoxUtils.getSettingManager().getARDataDir()
			val arDataPath = File(path)
			if (!arDataPath.exists()) {
				arDataPath.mkdirs()
			}
			// A new engine rooted at the AR data dir is created on every open, replacing any
			// previous one.
			slamEngine = VSlamEngine(context, path)
			// open slam
			slamEngine.setTrackingStateListener(listener)
			surfaceCallback.start(SettingShared.getCallResolution(context))
			// start camera
			backCamera = NativeCameraEngine(context, false).apply {
				openCamera(SettingShared.getCallResolution(context), SurfaceTexture(-1))
				setOnNewFrameListener(OnNewFrame())
			}
			// With a saved item, tracking starts from that item's atlas file and the engine
			// receives the item's arData; without one, the plain start is used.
			if (null != arItem) {
				slamEngine.startSlam(backCamera, 4, arItem.atlasPath)
				slamEngine.arData = arItem.arData
			} else {
				slamEngine.startSlam(backCamera)
			}
		}
	}

	fun addMarker(mark: SlamMarkNotify?): Boolean {
		return slamEngine.addMarker(mark)
	}

	fun removeMarker(controlId: String?, clear: Boolean) {
		slamEngine.removeMarker(controlId, clear)
	}

	/**
	 * This needs both lateinit engines to be assigned, that is, openCamera's coroutine must
	 * already have run.
	 */
	fun closeCamera(save: Boolean) {
		XLog.i(TAG, "closeCamera")
		backCamera.closeCamera()
		surfaceCallback.stop()
		slamEngine.stopSlam(save)
	}

	fun takePicture(callback: IMediaEngine.TakePicture) {
		surfaceCallback.takePicture(callback)
	}

	suspend fun filterARData(): List<ARItem> {
		val arList = ArrayList<ARItem>()
		withContext(Dispatchers.IO) {
			val path = LeiaBoxUtils.getSettingManager().getARDataDir()
			val arDataPath = File(path)
			if (arDataPath.exists() && arDataPath.isDirectory) {
				val filesPath = arDataPath.listFiles()
				if (null != filesPath && 0 < filesPath.size) {
					filesPath.forEach {
						genARDataDesItem(it)?.let { item: ARItem -> arList.add(item) }
					}
				}
			}
			// Sorting relies on ARItem's own Comparable ordering.
			arList.sort()
		}
		return arList
	}

	fun deleteARItem(item: ARItem) {
		val file = File(item.path)
		if (file.exists() && file.isDirectory) {
			FileUtils.deleteDir(file)
		}
	}

	/**
	 * Case-sensitive subsequence test: each input char must occur in source after the previous
	 * match. Example: source "scene01", input "sn1" matches at 0, 3 and 6, giving true. With "ns",
	 * n matches at 3, then s is searched from 4, and indexOf returns -1, which is less than the
	 * offset, giving false.
	 */
	private fun match(source: String, input: String): Boolean {
		var offset = 0
		input.toCharArray().forEach { char ->
			val i = source.indexOf(char, offset)
			if (i < offset) {
				return false
			} else {
				offset = i + 1
			}
		}
		return true
	}

	/**
	 * An empty input emits an empty list, not the full one. The delay comes after emit, so the
	 * collector gets the result first and the flow completes 200 ms later.
	 */
	fun filter(itemList: List<ARItem>, input: String): Flow<List<ARItem>> = flow {
		var result = ArrayList<ARItem>()
		if (input.isNotEmpty()) {
			result.clear()
			itemList.forEach {
				if (match(it.name, input)) {
					result.add(it)
				}
			}
			result.sort()
		}
		emit(result)
		delay(denounces)
	}

	/**
	 * Fills arItem.arData in place, which openCamera later hands to the engine; a null or empty
	 * file leaves it untouched.
	 */
	suspend fun parseJson(arItem: ARItem) {
		XLog.i(TAG, "json path %s", arItem.jsonPath)
		withContext(Dispatchers.IO) {
			val json = FileUtils.readFile(arItem.jsonPath)
			if (!json.isNullOrEmpty()) {
				ARDataParser.parseARData(json, arItem.arData)
			}
		}
	}

	/**
	 * Both dir-name accessors go straight through to the engine, so they also need openCamera's
	 * coroutine to have run.
	 */
	fun setCurrentDirName(name: String) {
		slamEngine.currentDirName = name
	}

	fun getCurrentDirName(): String {
		return slamEngine.currentDirName
	}
}
