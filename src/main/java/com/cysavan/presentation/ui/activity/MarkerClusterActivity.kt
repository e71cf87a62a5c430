/*
 * Shows collaborating organizations as clustered markers on a Baidu map, next to the user's own
 * live position. initView builds the map, the ClusterManager and the pop-up list adapter, then
 * starts a chain of steps: GPS check, runtime permission, and finally initLocation. initListener
 * subscribes to the corp-list bus key; each successful result goes to addMarkers, which turns
 * every corp with coordinates into a MyItem whose marker image is the logo merged with a
 * background and the corp name. mCorpData holds those corps, and click handlers use it to map a
 * marker's id back to its CorpInfo. initListener dereferences mBaiduMap and mClusterManager with
 * !!, so it needs initView to have run first.
 */
package com.cysavan.presentation.ui.activity

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Point
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.location.LocationManager
import android.os.Build
import android.provider.Settings
import android.text.TextPaint
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.ZoomControls

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.miriren.common.entity.proto.EntityOuterClass.Entity.CorpInfo
import com.miriren.common.utils.XLog
import com.cysavan.miriren.R
import com.cysavan.presentation.listener.NavigationFinishClickListener
import com.cysavan.presentation.map.clustering.Cluster
import com.cysavan.presentation.map.clustering.ClusterItem
import com.cysavan.presentation.map.clustering.ClusterManager
import com.cysavan.presentation.navigation.Navigator
import com.cysavan.presentation.ui.adapter.MapWindowItemAdapter
import com.cysavan.presentation.ui.base.BaseActivity
import com.cysavan.presentation.ui.viewmodel.ContactViewModel
import com.cysavan.presentation.ui.widget.HiAlphaTextView
import com.cysavan.presentation.ui.widget.dialog.CommonDialog
import com.cysavan.presentation.utils.PermissionUtil
import com.cysavan.publiclib.entity.reqresult.ReqResult
import com.cysavan.publiclib.glidemodule.HiGlideApp
import com.cysavan.publiclib.livedatabus.LiveDataBus
import com.cysavan.publiclib.toast.ToastUtils
import com.cysavan.publiclib.utils.DeviceUtil
import com.cysavan.publiclib.utils.LeiaBoxUtils
import com.cysavan.publiclib.utils.image.BitmapUtils
import com.cysavan.publiclib.utils.permissions.InlineRequestPermissionException
import com.cysavan.publiclib.utils.permissions.requestPermissionsForResult

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MarkerClusterActivity : BaseActivity(), BDLocationListener {

    /**
     * Created only in initLocation, after the location permission is granted, so until then the
     * reposition button's requestLocation call does nothing.
     */
    private var mLocationClient: LocationClient? = null
    /**
     * Latest fix from onReceiveLocation; with mCurrentLon, 0.0/0.0 is read as "no fix yet" by the
     * reposition button.
     */
    private var mCurrentLat = 0.0
    private var mCurrentLon = 0.0
    private var mCurrentAccracy = 0f
    private var mCurrentDirection = 0
    private var myLocationData: MyLocationData? = null
    /**
     * Only the first received fix recenters and zooms the map; later fixes only move the
     * my-location dot.
     */
    private var isFirstLoc = true
    var mClusterManager: ClusterManager<MyItem>? = null
    private var mBaiduMap: BaiduMap? = null
    override var TAG: String = "MarkerClusterActivity"
    private var mWindowAdapter: MapWindowItemAdapter? = null
    /**
     * Rebuilt by addMarkers to hold only corps with non-zero latitude and longitude; click
     * handlers look entries up by corpId == MyItem id.
     */
    var mCorpData: MutableList<CorpInfo>? = mutableListOf<CorpInfo>()
    /**
     * Created lazily on first use, which is initData registering it as a lifecycle observer.
     */
    private val mViewModel by lazy {
        ViewModelProvider(this).get(ContactViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_marker_cluster
    }

    override fun initData() {
        // The view model is attached to the activity lifecycle before onStart is called on it
        // directly.
        lifecycle.addObserver(mViewModel)
        mViewModel.onStart()
    }

    override fun initListener() {
        registerLifeCycleObserver()
        findViewById<HiAlphaTextView>(R.id.ivToolbarNavigation).setOnClickListener(
            NavigationFinishClickListener(
                this
            )
        )
        findViewById<TextView>(R.id.tvToolbarTitle).text =
            resources.getString(R.string.collaboration_location)

        // 地图Marker点击事件关联响应处理
        mBaiduMap!!.setOnMapStatusChangeListener(mClusterManager)
        mBaiduMap!!.setOnMarkerClickListener(mClusterManager)
        //地图窗口关闭
        findViewById<ImageView>(R.id.map_window_close_iv).setOnClickListener {
            findViewById<ConstraintLayout>(R.id.map_window_ll).visibility = View.GONE
        }

        //百度地图 新窗口，集合点击事件
        mClusterManager!!.setOnClusterClickListener(object : ClusterManager.OnClusterClickListener<MyItem> {
            override fun onClusterClick(cluster: Cluster<MyItem>?): Boolean {
                // 展开地图窗口;
                val data: MutableList<CorpInfo> = mutableListOf<CorpInfo>()
                (cluster!!.items as ArrayList<MyItem>).apply {
                    for (i in 0 until this.size) {
                        // Linear search per item, so a cluster of n items over m corps costs n·m
                        // comparisons.
                        val indexOf = mCorpData?.indexOfFirst { it.corpId == this[i].id }
                        if (indexOf != -1) {
                            data.add(mCorpData!![indexOf!!])
                        }
                    }
                }
                mWindowAdapter?.setList(data)
                findViewById<TextView>(R.id.total_count).text = String.format(
                    resources.getString(R.string.total_count_collaboration),
                    cluster.size
                )
                findViewById<ConstraintLayout>(R.id.map_window_ll).visibility = View.VISIBLE
                return false
            }
        })

        //百度地图 点击marker事件
        mClusterManager!!.setOnClusterItemClickListener(object : ClusterManager.OnClusterItemClickListener<MyItem> {
            override fun onClusterItemClick(item: MyItem?): Boolean {
                //跳转协作组织详情
                item?.apply {
                    // Same id lookup as the cluster handler; a tap on a single marker opens that
                    // corp's detail page directly.
                    val indexOf = mCorpData?.indexOfFirst { it.corpId == item?.id }
                    if (indexOf != -1) {
                        Navigator.navigateToCollaborationDetail(
                            this@MarkerClusterActivity,
                            mCorpData!![indexOf!!]
                        )
                    }
                }
                return false
            }
        })
        //百度地图重定位
        findViewById<ImageView>(R.id.btn_reposition).setOnClickListener {
            // Asks for a fresh fix, but the recentering below uses the previously stored
            // coordinates, because the new fix arrives later through onReceiveLocation.
            mLocationClient?.requestLocation()
            if (mCurrentLat != 0.0 || mCurrentLon != 0.0) {
                val centerPoint: LatLng =
                    LatLng(mCurrentLat, mCurrentLon)
                //定义地图状态
                val mapStatusUpdate = MapStatusUpdateFactory.newLatLng(centerPoint)
                //改变地图状态
                mBaiduMap!!.animateMapStatus(mapStatusUpdate)
            }
        }
        mWindowAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                //跳转协作组织详情
                if (position == -1) return
                val item = adapter.data[position]
                Navigator.navigateToCollaborationDetail(
                    this@MarkerClusterActivity,
                    item as CorpInfo
                )
            }
        })
    }

    /**
     * The map must be set up before the ClusterManager, which is built on mBaiduMap;
     * openGPSSettings then starts the location chain.
     */
    override fun initView() {
        initMapView()
        mClusterManager = ClusterManager(this, mBaiduMap)
        mWindowAdapter = MapWindowItemAdapter()
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.map_window_rc).let {
            it.layoutManager =
                LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
            it.adapter = mWindowAdapter
        }
        openGPSSettings()

    }

    override fun requestData() {
        mViewModel.requestCorpList()
    }

    private fun initMapView() {
        // If the MapView is missing, mBaiduMap stays null and later !! accesses throw.
        mBaiduMap = findViewById<MapView>(R.id.mapView)?.map
        mBaiduMap?.setCompassPosition(Point(10, 10))
        // 不显示百度地图Logo或缩放控件
        val child = findViewById<ViewGroup>(R.id.mapView)?.getChildAt(1)
        if (child != null && (child is ImageView || child is ZoomControls)) {
            child.visibility = View.INVISIBLE
        }
        //隐藏放大缩小
        findViewById<MapView>(R.id.mapView)?.showZoomControls(false)
    }

    /**
     * Needs the location permission to be granted and mBaiduMap to be set. It turns on the
     * my-location layer, registers this activity as the listener, and asks for bd09ll coordinates
     * every 1000 ms, with address and altitude.
     */
    private fun initLocation() {
        XLog.i(TAG, "initLocation")
        // 开启定位图层
        mBaiduMap!!.isMyLocationEnabled = true
        mLocationClient = LocationClient(this)
        mLocationClient!!.registerLocationListener(this)
        val option = LocationClientOption()
        //可选，是否需要海拔及地址信息
        option.isNeedAltitude = true
        option.setIsNeedAddress(true)
        //可选，设置是否开启gps定位
        option.setOpenGps(true)
        option.setOpenAutoNotifyMode() // 设置自动定位模式
        option.setCoorType("bd09ll")
        // 定位时间间隔
        option.scanSpan = 1000

        mLocationClient!!.locOption = option
        mLocationClient!!.start()
    }

    /**
     * Stores the fix, draws the my-location dot using the radius as its accuracy, recenters once
     * on the first fix, and turns the compass on at every call. A null fix, or a MapView that can
     * no longer be found, is ignored.
     */
    override fun onReceiveLocation(location: BDLocation?) {
        // 如果bdLocation为空或mapView销毁后不再处理新接收的位置
        if (location == null || findViewById<MapView>(
                R.id.mapView
            ) == null
        ) {
            return
        }
        mCurrentLat = location.latitude
        mCurrentLon = location.longitude
        mCurrentAccracy = location.radius
        myLocationData = MyLocationData.Builder()
            .accuracy(location.radius)
            // 此处设置开发者获取到的方向信息，顺时针0-360
            .direction(mCurrentDirection.toFloat())
            .latitude(location.latitude)
            .longitude(location.longitude).build()
        mBaiduMap!!.setMyLocationData(myLocationData)
        //第一次定位时，设置地图中心点和缩放级别
        if (isFirstLoc) {
            isFirstLoc = false
            val ll = LatLng(location.latitude, location.longitude)
            val builder = MapStatus.Builder()
            // Zoom 1.0f is applied together with the target, so the first fix also resets the zoom
            // level.
            builder.target(ll).zoom(1.0f)
            mBaiduMap!!.animateMapStatus(
                MapStatusUpdateFactory.newMapStatus(
                    builder.build()
                )
            )
        }
        // 设置指南针显示在地图中
        mBaiduMap!!.setCompassEnable(true)
        // UI设置类获取
        val uiSettings = mBaiduMap!!.uiSettings
        //设置指南针是否显示
        uiSettings.isCompassEnabled = true
        XLog.i(TAG, "位置：" + location.addrStr)
    }

    /**
     * Builds the marker image: firstBmp is centered at y=5, secBmp is centered at y=10, and the
     * name text is centered just below firstBmp. The canvas takes the larger of (firstBmp width +
     * 40, text width) and of (firstBmp height + 60, text height). Example: a 100×120 background
     * with 180×40 text gives a 180×180 result, with the background at x=40 and the text at x=0,
     * y=125.
     */
    private fun mergeBmp(firstBmp: Bitmap, secBmp: Bitmap, name: String): Bitmap {
        // 背景图必须可更改例如imgBg.copy(Bitmap.Config.ARGB_8888, true)
        val imgBg =
            if (!secBmp.isMutable) {
                // Mutability is checked on secBmp but the copy is made of firstBmp. When secBmp is
                // mutable, imgBg is firstBmp itself, and the recycle below then frees the caller's
                // bitmap.
                firstBmp.copy(Bitmap.Config.ARGB_8888, true)
            } else {
                firstBmp
            }
        val paint = Paint()
        // The text is drawn at 14sp converted to pixels, in blue with a white outline (see
        // textToBitmap).
        val bg = textToBitmap(name, DeviceUtil.spToPx(14.toFloat()), Color.BLUE)
        val width = imgBg.width + 40
        val height = imgBg.height + 60
        val topwidth = if (bg.width > width) bg.width else width
        val topHeight = if (bg.height > height) bg.height else height
        val result = Bitmap.createBitmap(topwidth, topHeight, Bitmap.Config.ARGB_8888)
        // 创建画布
        val canvas = Canvas(result)
        // 画背景
        canvas.drawBitmap(imgBg, (result.width - imgBg.width) / 2f, 5f, paint)
        // 画src
        canvas.drawBitmap(
            secBmp,
            (result.width - secBmp.width) / 2f,
            9f + 1f,
            paint
        )
        // 画文字
        canvas.drawBitmap(
            bg,
            (result.width - bg.width) / 2f,
            5f + imgBg.height,
            paint
        )
        // 保存并恢复画布状态
        canvas.save()
        canvas.restore()
        // 如果不回收会存在内存堆积,手动回收
        imgBg.recycle()
        bg.recycle()
        return result
    }

    /**
     * Inner, so it can use the activity's resources and mergeBmp when the cluster manager asks it
     * for a marker image.
     */
    inner class MyItem(
        private var mPosition: LatLng?,
        private var mName: String?,
        private var mId: String?,
        logo: Bitmap
    ) :
        ClusterItem {
        private var mCompanyLogoBmp: Bitmap? = logo

        /**
         * On API levels above 21, draws ic_map_logo_bg into a new bitmap of its intrinsic size and
         * draws the logo drawable onto the logo bitmap itself. A Canvas over mCompanyLogoBmp
         * requires that bitmap to be mutable. Older levels decode the background resource
         * directly. Both paths then go through mergeBmp with the name.
         */
        override fun getBitmapDescriptor(): BitmapDescriptor {
            var drawableAd: BitmapDrawable = BitmapDrawable(resources, mCompanyLogoBmp)
            var image: Bitmap? = null
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                ResourcesCompat.getDrawable(
                    resources,
                    R.drawable.ic_map_logo_bg,
                    null
                )?.apply {
                    image = Bitmap.createBitmap(
                        this.intrinsicWidth,
                        this.intrinsicHeight,
                        Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(image!!)
                    // This canvas wraps the logo bitmap, so the logo is drawn onto its own pixels;
                    // mergeBmp later composes it over the background image.
                    val canvas1 = Canvas(mCompanyLogoBmp!!)
                    this.setBounds(0, 0, canvas.width, canvas.height)
                    drawableAd.setBounds(0, 0, canvas1.width, canvas1.height)
                    // 将背景画到image上，logo画到自身上
                    this.draw(canvas)
                    drawableAd.draw(canvas1)
                }

            } else {
                image = BitmapFactory.decodeResource(
                    resources,
                    R.drawable.ic_map_logo_bg
                )
            }
            //画成图片
            XLog.i(TAG, "getBitmapDescriptor name:" + mName)
            return BitmapDescriptorFactory.fromBitmap(
                mergeBmp(image!!, mCompanyLogoBmp!!, mName!!)
            )
        }

        override fun getId(): String? {
            return mId
        }

        override fun getName(): String? {
            // A null name is normalized to "" and stored, so later calls return the same empty
            // string.
            if (mName.isNullOrEmpty()) {
                mName = ""
            }
            return mName
        }

        override fun getPosition(): LatLng? {
            return mPosition
        }

    }

    /**
     * 为带有经纬度的协作组织添加地图标注
     */
    private fun addMarkers(corpInfoList: List<CorpInfo>) {
        mCorpData?.clear()
        // Local list used only to avoid adding the same corpId twice during this call; it does not
        // see items added by earlier calls.
        var items = ArrayList<MyItem>()
        mViewModel.viewModelScope.launch(Dispatchers.Main) {
            for (i in corpInfoList.indices) {
                //该协作组织相关 经纬度信息
                //判断是否有经纬度
                val latitude = corpInfoList[i].latitude
                if (latitude == 0.0) {
                    continue
                }
                val longitude = corpInfoList[i].longitude
                if (longitude == 0.0) {
                    continue
                } else {
                    mCorpData?.add(corpInfoList[i])
                }
                val latLng: LatLng = LatLng(latitude.toDouble(), longitude.toDouble())
                //是否是自己的公司
                if (corpInfoList[i].corpId == LeiaBoxUtils.getAccountManager().userInfo.corpID) {
                    XLog.i(TAG, "addMarker myCorp ：" + corpInfoList[i].corpId)
                    // Duplicate entries for the own corp produce a single marker.
                    if (!items.map { item -> item.id }.contains(corpInfoList[i].corpId)) {
                        val myLogoBmp = BitmapUtils.getBitmap(
                            this@MarkerClusterActivity,
                            R.drawable.ic_my_company_marker
                        )
                        val item = MyItem(latLng, corpInfoList[i].name, corpInfoList[i].corpId, myLogoBmp!!)
                        items.add(item)
                        mClusterManager!!.addItem(item)
                    }
                    continue
                }
                //组织logo
                HiGlideApp.with(LeiaBoxUtils.getContext())
                    .asBitmap()
                    .load(corpInfoList[i].logo)
                    .error(R.drawable.ic_company_default)
                    .into(object : CustomTarget<Bitmap>() {
                        // A failed load still produces a marker, using the default company bitmap.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            if (!items.map { item -> item.id }.contains(corpInfoList[i].corpId)) {
                                val defaultBmp = BitmapUtils.getBitmap(
                                    this@MarkerClusterActivity,
                                    R.drawable.ic_company_default
                                )
                                val item = MyItem(
                                    latLng,
                                    corpInfoList[i].name,
                                    corpInfoList[i].corpId,
                                    defaultBmp!!
                                )
                                items.add(item)
                                mClusterManager!!.addItem(item)
                            }
                        }

                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            XLog.i(TAG, "addMarker onResourceReady：" + corpInfoList[i].corpId)
                            if (!items.map { item -> item.id }.contains(corpInfoList[i].corpId)) {
                                val item = MyItem(
                                    latLng,
                                    corpInfoList[i].name,
                                    corpInfoList[i].corpId,
                                    resource
                                )
                                items.add(item)
                                mClusterManager!!.addItem(item)
                            }
                        }

                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
            }
        }
    }

    //打开GPS设置
    private fun openGPSSettings() {
        // With GPS on, goes straight to the permission request. Otherwise the settings dialog is
        // shown, and onActivityResult resumes the chain.
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            //GPS已打开
            XLog.i(TAG, "GPS已打开")
            requestLocationPermission()
        } else {
            //GPS未打开
            showGPSDialog()
        }
    }

    private fun registerLifeCycleObserver() {
        LiveDataBus.get("across_corp_request_corp_list").observe(this, Observer<ReqResult<List<CorpInfo>>?> {
            // Status 1 is handled as success: non-null data becomes markers. Any other result, or
            // a null one, shows its errorMsg in a toast. refreshView runs in every case.
            if (it != null && it.status == 1) {
                val corpList = it.data
                if (corpList != null) {
                    addMarkers(corpList)
                }
            } else {
                ToastUtils.show(it?.errorMsg)
            }
            refreshView()
        })
    }

    private fun requestLocationPermission() {
        XLog.i(TAG, "requestLocationPermission")
        // The coroutine suspends until the user answers the permission request. initLocation runs
        // only when it is granted; a refusal surfaces as InlineRequestPermissionException and a
        // toast.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                requestPermissionsForResult(this@MarkerClusterActivity, *PermissionUtil.getLocationPermission())
                initLocation()
            } catch (e: InlineRequestPermissionException) {
                ToastUtils.show(LeiaBoxUtils.getContext().getString(R.string.label_location_permission_refuse_hint))
            }
        }
    }

    private fun showGPSDialog() {
        // Cancel only closes the dialog. The second confirm action opens the system location
        // settings with request code 0.
        val b = CommonDialog(
            this,
            getString(R.string.tips),
            getString(R.string.open_gps),
            getString(R.string.enter_setting),
            getString(R.string.label_float_permission_dialog_cancel)
        )
        b.setCancelListener { b.dismiss() }
        b.setConfirmSecondListener {
            b.dismiss()
            // 跳转到系统位置设置
            val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivityForResult(intent, 0)
        }
        b.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any returning result, whatever its requestCode or resultCode, re-requests the
        // permission. If the permission is granted, initLocation runs even when GPS is still off.
        requestLocationPermission()
    }

    /**
     * Stops location updates, turns off the my-location layer, then destroys the MapView.
     */
    override fun onDestroy() {
        super.onDestroy()
        mLocationClient?.apply { stop() }
        mBaiduMap?.apply {
            // 退出时销毁定位
            isMyLocationEnabled = false
        }
        findViewById<MapView>(R.id.mapView)?.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // The MapView gets the activity's pause and resume events forwarded, paired with onResume
        // below.
        findViewById<MapView>(R.id.mapView)?.onPause()
    }

    override fun onResume() {
        super.onResume()
        findViewById<MapView>(R.id.mapView)?.onResume()
    }

    /**
     * 将文字转换成bitmap
     *
     * @param text        要转换的文字
     * @param textSizePx  文字大小
     * @param textColor   文字颜色
     *
     * @return 返回文字的bitmap
     */
    private fun textToBitmap(text: String, textSizePx: Int, textColor: Int): Bitmap {
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = textSizePx.toFloat()
        paint.setTypeface(Typeface.DEFAULT_BOLD)
        // Width is rounded up and kept at least 1, because Bitmap.createBitmap rejects a zero
        // width, as an empty name would give.
        val textWidth = Math.ceil(paint.measureText(text).toDouble()).toInt().coerceAtLeast(1)
        val fontMetrics = paint.getFontMetrics()
        // Height spans the font's full top-to-bottom extent, not just this text's glyph bounds.
        val textHeight = Math.ceil(
            Math.abs(fontMetrics.bottom).toDouble() + Math.abs(fontMetrics.top)
        ).toInt()

        val bitmap = Bitmap.createBitmap(textWidth, textHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val bounds = Rect()
        paint.getTextBounds(text, 0, text.length, bounds)
        // 底边描边
        paint.color = Color.WHITE
        paint.setStrokeWidth(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_PT,
                1f,
                resources.displayMetrics
            )
        )
        paint.style = Paint.Style.FILL_AND_STROKE
        paint.isFakeBoldText = true
        // Baseline at -bounds.top places the tallest glyph's top at y=0. Example: bounds.top = -30
        // puts the baseline at y=30.
        canvas.drawText(text, 0f, -bounds.top.toFloat(), paint)
        // 覆盖字
        paint.color = textColor
        paint.strokeWidth = 0f
        paint.isFakeBoldText = false
        canvas.drawText(text, 0f, -bounds.top.toFloat(), paint)
        return bitmap

    }
}
