/*
 * Shows one team meeting point on an AMap map view and, for a team role of 1, lets the user change
 * that point. onCreate reads the coordinates, address, place and role from the launching intent.
 * It then sets up the toolbar and map, draws the point through showLocation and fills the address
 * labels. Changing the point opens RunPointEditActivity with request code 0; onActivityResult
 * stores the returned values in the same fields and redraws through showLocation. The activity
 * callbacks are forwarded to the map view, and view lookups go through the findView cache.
 */
package com.alrevo.run.team.activity

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.util.TypedValue
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.MapView
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.CircleOptions
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.MarkerOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.CircleCropTransformation
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.EmojiTextVew
import java.util.HashMap

class TeamPositionActivity : BaseActivity() {
    private var mapView: MapView? = null
    /**
     * Current map point, replaced by each showLocation call, so the recenter button and the marker
     * always use the latest edit.
     */
    private var location: LatLng? = null
    private var latitude: Double = 0.toDouble()
    private var longitude: Double = 0.toDouble()
    /**
     * Read before initToolbar runs, which uses it to decide whether the change-point option is
     * shown.
     */
    private var teamRole: Int = 0
    private var place = ""
    private var address = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_team_point)
        // Missing extras default to 0.0, so a point at (0, 0) is shown when no coordinates are
        // passed.
        location = LatLng(intent.getDoubleExtra("latitude", 0.0),
                intent.getDoubleExtra("longitude", 0.0))
        latitude = if(intent.hasExtra("latitude")) intent.getDoubleExtra("latitude",0.0) else 0.0
        longitude = if (intent.hasExtra("longitude")) intent.getDoubleExtra("longitude",0.0) else 0.0
        place = if(intent.hasExtra("place")) intent.getStringExtra("place") else ""
        address = if(intent.hasExtra("address")) intent.getStringExtra("address") else ""
        teamRole = if (intent.hasExtra("team_role")) intent.getIntExtra("team_role",0) else 0
        //获取地图控件引用
        mapView = findViewById(R.id.activity_team_position) as MapView
        //在activity执行onCreate时执行mapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mapView!!.onCreate(savedInstanceState)

        CommonUtils.logMessage("onCreate跑点数据lat=$latitude,lon=$longitude,address=$address,place=$place","TeamPositionActivity")

        // Must run after teamRole is read above; called earlier, the role would still be 0 and the
        // option would never be enabled.
        initToolbar()

        mapView!!.map.uiSettings.isZoomControlsEnabled = false
        mapView!!.map.uiSettings.isScaleControlsEnabled = false
        mapView!!.map.uiSettings.isZoomControlsEnabled = false
        mapView!!.map.uiSettings.isMyLocationButtonEnabled = false
        mapView!!.map.uiSettings.setAllGesturesEnabled(true)
        mapView!!.map.uiSettings.setLogoBottomMargin(-50)

        (findView(R.id.map_location_icon) as ImageView).setOnClickListener(View.OnClickListener {
            // Recenters on the latest point at zoom 15, the same zoom that showLocation uses.
            mapView!!.map.moveCamera(CameraUpdateFactory
                    .newLatLngZoom(location,
                            15f))
        })
        // showLocation takes longitude first, so the arguments are passed in that order.
        showLocation(intent.getDoubleExtra("longitude", 0.0),
                intent.getDoubleExtra("latitude", 0.0))
        // A missing or empty address shows the placeholder text instead.
        if (intent.getStringExtra("address").isNullOrEmpty()) {
            (findView(R.id.team_location_txt) as TextView).text = "无"
        } else {
            (findView(R.id.team_location_txt) as TextView).text = intent.getStringExtra("address")
        }
        // An empty or missing place leaves this label untouched.
        if (intent.hasExtra("place") && !intent.getStringExtra("place").isNullOrEmpty()) {
            (findView(R.id.team_location_place) as TextView).text = intent.getStringExtra("place")
        }
    }

    private fun initToolbar() {
        val toolbar = findView(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)
        val etTitle = findView(R.id.txt_title) as EmojiTextVew?
        etTitle?.let {
            etTitle.text = title
        }
        (findView(R.id.txt_title) as EmojiTextVew).setTextColor(Color.parseColor("#3a3a3a"))

        // Only role 1 gets the option text, its color and a click handler; for other roles the
        // option view is left as it is.
        if (1 == teamRole) {
            (findView(R.id.tv_option) as TextView).setTextColor(resources.getColor(R.color.color_FF6300));
            (findView(R.id.tv_option) as TextView).text = "更改跑点"
            (findView(R.id.toolbar) as Toolbar).findViewById<View>(R.id.tv_option).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    CommonUtils.logMessage("更改跑点lat=$latitude,lon=$longitude,address=$address,place=$place","TeamPositionActivity")

                    // Request code 0 is the value onActivityResult matches. The current fields are
                    // passed so the editor starts from the point being shown.
                    startActivityForResult(Intent(this@TeamPositionActivity, RunPointEditActivity::class.java)
                            .putExtra("team_change_point", true)
                            .putExtra("latitude", latitude)
                            .putExtra("longitude", longitude)
                            .putExtra("address", address)
                            .putExtra("place", place)
                            , 0)
                }
            });
        }

        (findView(R.id.toolbar) as Toolbar).setNavigationIcon(R.drawable.navbar_return)
        (findView(R.id.toolbar) as Toolbar).setNavigationOnClickListener { onBackPressed() }
        (findView(R.id.toolbar) as Toolbar).setBackgroundColor(resources.getColor(R.color.bg_main_v2))

        StatusBarUtil.setTranslucentWithPadding(null, this,
                findView(R.id.toolbar) as Toolbar)
        StatusBarUtil.setLightStatusBarMode(this)
    }

    /**
     * 方法必须重写
     */
    override fun onPause() {
        super.onPause()
        // The map view has no lifecycle of its own, so each activity callback here is forwarded to
        // it.
        mapView!!.onPause()
    }

    /**
     * 方法必须重写
     */
    override fun onResume() {
        super.onResume()
        mapView!!.onResume()
    }

    /**
     * 方法必须重写
     */
    override fun onDestroy() {
        super.onDestroy()
        mapView!!.onDestroy()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        CommonUtils.logMessage("result  requestCode=" + requestCode + ",resultCode=" +resultCode ,"TeamPositionActivity")

        // Any returned data for request 0 replaces the shown point; resultCode is only logged.
        if (requestCode == 0 && data != null) {
            // The fields are updated so that a later edit starts from the new point; absent extras
            // become 0.0 and "".
            latitude = data.getDoubleExtra("latitude", 0.0)
            longitude = data.getDoubleExtra("longitude", 0.0)
            address = data.getStringExtra("address") ?: ""
            place = data.getStringExtra("place") ?: ""

            showLocation(data.getDoubleExtra("longitude", 0.0),
                    data.getDoubleExtra("latitude", 0.0))
            if (data.getStringExtra("address").isNullOrEmpty()) {
                (findView(R.id.team_location_txt) as TextView).text = "无"
            } else {
                (findView(R.id.team_location_txt) as TextView).text = data.getStringExtra("address")
            }
            // As in onCreate, an empty place keeps the label's earlier text.
            if (data.hasExtra("place") && !data.getStringExtra("place").isNullOrEmpty()) {
                (findView(R.id.team_location_place) as TextView).text = data.getStringExtra("place")
            }

        }
    }

    /**
     * Redraws the map for one point. It clears earlier overlays, draws a 500 m circle, adds the
     * icon marker once the image has loaded and centers the camera at zoom 15. For example,
     * showLocation(116.4, 39.9) centers on LatLng(39.9, 116.4).
     */
    private fun showLocation(longitude: Double, latitude: Double) {

        var aMap = mapView!!.map
        // Without clearing, each edit would add another circle and marker on top of the old ones.
        aMap.clear()
        location = LatLng(latitude, longitude)
        aMap.addCircle(CircleOptions().radius(500.toDouble()).fillColor(Color.parseColor("#4dFF6300"))
                .strokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics))
                .strokeColor(Color.parseColor("#FF6300")).center(location))
        // The image load is skipped while the activity is finishing, because Glide cannot start a
        // load for a destroyed activity; the circle and camera move still happen.
        if (!isFinishing) {
            // The icon is scaled to 50 by 50 px and cropped to a circle. The marker appears
            // asynchronously, after the camera move below has already run.
            Glide.with(this).load(R.drawable.icon_agreedrun).asBitmap().override(50, 50).transform(CircleCropTransformation(this@TeamPositionActivity)).into(object : SimpleTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                    // Anchor (0.5, 0.5) puts the center of the icon on the point instead of its
                    // bottom edge.
                    aMap.addMarker(MarkerOptions().
                            position(location).anchor(0.5f,0.5f).icon(BitmapDescriptorFactory.fromBitmap(resource)))
                }
            })
        }
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location,
                15f))

    }

    private var viewCache161: HashMap<Int, View?>? = null
    /**
     * Returns a view by id, creating the map on first use and calling findViewById only on a cache
     * miss. A null result is stored but reads back as null, so that id is searched again on the
     * next call.
     */
    fun findView(i: Int): View? {
        var view: View?
        if(null == viewCache161) {
            viewCache161 = HashMap()
        }
        view = viewCache161?.get(i)
        if(null == view){
            view = findViewById(i)
            viewCache161!!.put(i,view)
        }
        return view
    }
}
