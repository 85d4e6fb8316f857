/*
 * Shows a bottom-aligned dialog with three linked wheels for choosing province, city and district,
 * whose entries come from Region rows filtered by level and p_code. The three Region lists are
 * shared by the wheel adapters, the load handler and the done button. Turning the province wheel
 * or the city wheel posts a delayed message, and the handler then reloads the lower lists from the
 * database. selectRegions fills all three lists at once and can match given names. The done button
 * reads each wheel's currentItem from the lists and sends names and codes to the listener.
 */
package com.alrevo.run.widget

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.LinearLayout
import ben.upsilon.pickerview.WheelView
import ben.upsilon.pickerview.b_2
import ben.upsilon.pickerview.d_2
import ben.upsilon.pickerview.e_2
import com.alrevo.run.R
import com.alrevo.run.provider.Region
import com.alrevo.run.provider.RegionDatabaseHelper
import com.alrevo.run.util.CommonUtils

/**
 * The listener gets the province, city and district names, the ids of all three Regions and the
 * district's adcode as an Int. Any of them is null when its list is empty. When showUnlimited is
 * true, each list starts with an extra entry whose id is 0 and whose adcode is "0".
 */
class CityPickerDialog(private val activity: Activity, private val showUnlimited: Boolean, listener: (provinceName: String?, cityName: String?, areaName: String?,provinceAdcode:Int?,cityAdcode:Int?,areacode:Int?,areapcode:Int?) -> Unit) : Dialog(activity, R.style.AppDialog_tans_Bottom) {

    /**
     * These wheels are assigned in initWheels, so they must not be read before it runs.
     */
    lateinit var provinceView: WheelView
    lateinit var cityView: WheelView
    lateinit var districtView: WheelView

    private lateinit var provinceAdapter: b_2
    private lateinit var cityAdapter: b_2
    private lateinit var districtAdapter: b_2

    private val tag=this.javaClass.simpleName

    /**
     * These lists are the only data source for the adapters defined in initWheels, so changing
     * them changes what the wheels show.
     */
    private val provinces: ArrayList<Region> = ArrayList()
    private val cities: ArrayList<Region> = ArrayList()
    private val districts: ArrayList<Region> = ArrayList()

    init {
        //去掉系统自带的Header
        window.requestFeature(Window.FEATURE_NO_TITLE)
        //设置为底部对齐
        window.setGravity(Gravity.BOTTOM)
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#ffffffff")))


        //设置布局
        val dialogView = layoutInflater.inflate(R.layout.dialog_city_picker, null)
        // This local window shadows the dialog's window and refers to the activity's
        // WindowManager. It is used only to size the content to the display width.
        val window = activity.windowManager
        val d = window.defaultDisplay  //为获取屏幕宽、高
        val ll = LinearLayout.LayoutParams(d.width, LinearLayout.LayoutParams.MATCH_PARENT)
        super.setContentView(dialogView, ll)

        if (showUnlimited){
            provinces.add(Region(0,"不限","0",1,"00"))
        }
        // Provinces load once, here, and are never reloaded. Cities and districts are rebuilt each
        // time a selection changes.
        provinces.addAll(RegionDatabaseHelper(activity).getDao(Region::class.java).queryForEq("level", "1"))

        // initWheels must run before selectRegions, because selectRegions uses the lateinit wheel
        // views.
        initWheels()

        // The handler property is initialized after this init block, so only the empty-argument
        // path of selectRegions, which never touches the handler, can run here.
        selectRegions("","","")

        provinceView.setLineColor("#c0c0c0")
        cityView.setLineColor("#c0c0c0")
        districtView.setLineColor("#c0c0c0")

        //点击完成事件
        this.findViewById<View>(R.id.dialog_city_picker_done).setOnClickListener {
            // currentItem indexes straight into the lists, so the wheels and lists must stay in
            // step. An empty list gives a null Region, and then every value taken from it is null.
            val pReg = if(provinces.size > 0) provinces[provinceView.currentItem] else null
            val cReg = if(cities.size > 0) cities[cityView.currentItem] else null
            val dReg = if(districts.size > 0) districts[districtView.currentItem] else null

            val provinceName = pReg?.name
            val cityName = cReg?.name
            val areaName = dReg?.name
            val provinceAdcode = pReg?.id
            val cityAdcode = cReg?.id
            val areaAdcode = dReg?.id
            // The district's adcode string is converted with toInt and passed as the last listener
            // argument.
            val areaPcode = dReg?.adcode?.toInt()
            listener(provinceName, cityName, areaName,provinceAdcode,cityAdcode,areaAdcode,areaPcode)
            // The dialog closes only when the chosen city has a non-zero id. For example, with
            // showUnlimited set and the first city entry (id 0) selected, the listener still runs
            // but the dialog stays open.
            if (cReg?.id != null && cReg.id!=0)
                dismiss()
        }

        //点击取消事件
        this.findViewById<View>(R.id.dialog_city_picker_cancel).setOnClickListener {
            dismiss()
        }

    }

    /**
     * An empty province name fills the cities and districts under the first province and the first
     * city. Otherwise each name is looked up in its list, and the matching index picks the parent
     * for the next query.
     */
    fun selectRegions(province:String,city:String,distrinct:String){
        if (province==""){
            cities.clear()
            if (provinces.isNotEmpty()) {
                provinceView.setVisibility(View.VISIBLE)
                cityView.setVisibility(View.VISIBLE)
                districtView.setVisibility(View.VISIBLE)
                if(showUnlimited)
                    cities.add(Region(0,"不限","0",2,"00"))
                // Cities are queried with level "2" and a p_code equal to the adcode of
                // provinces[0]. When showUnlimited is set, provinces[0] is the extra entry with
                // adcode "0".
                cities.addAll(RegionDatabaseHelper(activity).getDao(Region::class.java).queryBuilder().where().eq("level", "2").and().eq("p_code", provinces[0].adcode).query())
                districts.clear()
                if (cities.isNotEmpty()) {
                    cityView.setVisibility(View.VISIBLE)
                    districtView.setVisibility(View.VISIBLE)
                    if(showUnlimited)
                        districts.add(Region(0,"不限","0",3,"00"))
                    districts.addAll(RegionDatabaseHelper(activity).getDao(Region::class.java).queryBuilder().where().eq("level", "3").and().eq("p_code", cities[0].adcode).query())
                    // A wheel with no entries is hidden with INVISIBLE rather than GONE, so the
                    // layout keeps its space.
                    if (districts.isNotEmpty()) {
                        districtView.setVisibility(View.VISIBLE)
                    } else {
                        districtView.setVisibility(View.INVISIBLE)
                    }
                } else {
                    cityView.setVisibility(View.INVISIBLE)
                    districtView.setVisibility(View.INVISIBLE)
                }
            }
            else{
                provinceView.setVisibility(View.INVISIBLE)
                cityView.setVisibility(View.INVISIBLE)
                districtView.setVisibility(View.INVISIBLE)
            }

        }
        else{
            // An index stays 0 when no name matches. For example, a province name that is not in
            // the list loads the cities of provinces[0].
            var provinceIndex=0
            var cityIndex=0
            var districIndex=0
            cities.clear()
            if (provinces.isNotEmpty()) {
                provinceView.setVisibility(View.VISIBLE)
                cityView.setVisibility(View.VISIBLE)
                districtView.setVisibility(View.VISIBLE)
                // Every Region whose name equals the argument updates provinceIndex, so when
                // several match, the last one decides which province's cities are queried.
                for (p:Region in provinces){
                    if (p.name.equals(province)){
                        provinceIndex=provinces.indexOf(p)
                        provinceView.a(provinceIndex,false)
                    }
                }
                if(showUnlimited)
                    cities.add(Region(0,"不限","0",2,"00"))
                // The city query uses provinceIndex, so the province match must finish before this
                // query runs.
                cities.addAll(RegionDatabaseHelper(activity).getDao(Region::class.java).queryBuilder().where().eq("level", "2").and().eq("p_code", provinces[provinceIndex].adcode).query())
                for (p in cities){
                    if (p.name.equals(city)){
                        cityIndex=cities.indexOf(p)
                        cityView.a(cityIndex,false)
                    }
                }
                districts.clear()
                if (cities.isNotEmpty()) {
                    cityView.setVisibility(View.VISIBLE)
                    districtView.setVisibility(View.VISIBLE)
                    if(showUnlimited)
                        districts.add(Region(0,"不限","0",3,"00"))
                    // The district query uses cityIndex from the loop above, just as the city
                    // query uses provinceIndex.
                    districts.addAll(RegionDatabaseHelper(activity).getDao(Region::class.java).queryBuilder().where().eq("level", "3").and().eq("p_code", cities[cityIndex].adcode).query())
                    if (districts.isNotEmpty()) {
                        for (p in districts){
                            if (p.name.equals(distrinct)){
                                districIndex=districts.indexOf(p)
                                districtView.a(districIndex,false)
                            }
                        }
                        districtView.setVisibility(View.VISIBLE)
                    } else {
                        districtView.setVisibility(View.INVISIBLE)
                    }
                } else {
                    cityView.setVisibility(View.INVISIBLE)
                    districtView.setVisibility(View.INVISIBLE)
                }
            }
            else{
                provinceView.setVisibility(View.INVISIBLE)
                cityView.setVisibility(View.INVISIBLE)
                districtView.setVisibility(View.INVISIBLE)
            }
            // Calls to the wheels above can leave load messages queued. Removing them stops the
            // handler from rebuilding cities or districts from a wheel index and overwriting the
            // lists built here.
            handler.removeMessages(MSG_LOAD_CITY)
            handler.removeMessages(MSG_LOAD_DISTRICT)
        }

    }

    /**
     * Each adapter below reads its list directly through the overrides a() and a(index), which
     * return the list size and the Region name. The !! means a Region with a null name throws when
     * it is displayed.
     */
    private fun initWheels(){
        provinceView = this.findViewById<View>(R.id.wv_opt1) as WheelView
        cityView = this.findViewById<View>(R.id.wv_opt2) as WheelView
        districtView = this.findViewById<View>(R.id.wv_opt3) as WheelView

        provinceAdapter=object: b_2(activity, R.layout.item_wheel_opts_text){
            override fun a(): Int {
                return provinces.size
            }

            override fun a(index: Int): CharSequence {
                return provinces[index].name!!
            }
        }

        cityAdapter=object: b_2(activity,R.layout.item_wheel_opts_text){
            override fun a(): Int {
                return cities.size
            }

            override fun a(index: Int): CharSequence {
                return cities[index].name!!
            }
        }

        districtAdapter=object: b_2(activity,R.layout.item_wheel_opts_text){
            override fun a(): Int {
                return districts.size
            }

            override fun a(index: Int): CharSequence {
                return districts[index].name!!
            }
        }

        provinceView.setViewAdapter(provinceAdapter)
        provinceView.setCyclic(false)
        provinceView.setVisibleItems(VISIBLE_ITEMS)

        cityView.setViewAdapter(cityAdapter)
        cityView.setCyclic(false)
        cityView.setVisibleItems(VISIBLE_ITEMS)

        districtView.setViewAdapter(districtAdapter)
        districtView.setCyclic(false)
        districtView.setVisibleItems(VISIBLE_ITEMS)

        // Each wheel is given the same WheelSnapListener object, which holds no state.
        provinceView.a(WheelSnapListener)
        cityView.a(WheelSnapListener)
        districtView.a(WheelSnapListener)

        // Each province change cancels any pending city load and queues a new one 50 ms later that
        // carries the new index in arg1. When the wheel moves fast, only the last position loads
        // the cities.
        provinceView.a(object : d_2 {
            override fun a(wheel: WheelView, oldValue: Int, newValue: Int) {
                handler.removeMessages(MSG_LOAD_CITY)
                val msg = Message.obtain()
                msg.what = MSG_LOAD_CITY
                msg.arg1 = newValue
                handler.sendMessageDelayed(msg, 50)
            }
        })

        // City changes are debounced the same way under MSG_LOAD_DISTRICT, so that only district
        // reloads are replaced.
        cityView.a(object : d_2 {
            override fun a(wheel: WheelView, oldValue: Int, newValue: Int) {
                handler.removeMessages(MSG_LOAD_DISTRICT)
                val msg = Message.obtain()
                msg.what = MSG_LOAD_DISTRICT
                msg.arg1 = newValue
                handler.sendMessageDelayed(msg, 50)
            }
        })

    }

    /**
     * The handler runs on the main looper, so its list updates and view changes happen on the UI
     * thread. Messages that arrive after the dialog is hidden are dropped.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (!isShowing) {
                return
            }
            when (msg.what) {
                MSG_LOAD_CITY -> {
                    //设置城市列表
                    if (provinces.isNotEmpty()) {
                        provinceView.setVisibility(View.VISIBLE)
                        cityView.setVisibility(View.VISIBLE)
                        districtView.setVisibility(View.VISIBLE)
                        cities.clear()
                        if(showUnlimited)
                            cities.add(Region(0,"不限","0",2,"00"))
                        // msg.arg1 is the province index taken from the wheel change. It indexes
                        // provinces, which never changes after init.
                        cities.addAll(RegionDatabaseHelper(activity).getDao(Region::class.java).queryBuilder().where().eq("level", "2").and().eq("p_code", provinces[msg.arg1].adcode).query())
                        CommonUtils.logMessage("m city list size="+cities.size,tag)
                        if (cities.isNotEmpty()) {

                            cityView.setVisibility(View.VISIBLE)
                            districtView.setVisibility(View.VISIBLE)

                            // After the city list is rebuilt, the city wheel is updated through
                            // a(true) and a(0, false), and the districts are loaded for cities[0],
                            // whatever city was selected before.
                            cityView.a(true)
                            cityView.a(0, false)

                            districts.clear()
                            if(showUnlimited)
                                districts.add(Region(0,"不限","0",3,"00"))
                            // Districts are queried for cities[0], so after a province change the
                            // district wheel follows the first city, which may be the extra entry
                            // when showUnlimited is set.
                            districts.addAll(RegionDatabaseHelper(activity).getDao(Region::class.java).queryBuilder().where().eq("level", "3").and().eq("p_code", cities[0].adcode).query())

                            if (districts.isEmpty()) {
                                districtView.setVisibility(View.INVISIBLE)
                            } else {
                                districtView.setVisibility(View.VISIBLE)
                                districtView.a(true)
                                districtView.a(0, false)
                            }

                        } else {
                            cityView.setVisibility(View.INVISIBLE)
                            districtView.setVisibility(View.INVISIBLE)
                        }

                    } else {
                        provinceView.setVisibility(View.INVISIBLE)
                        cityView.setVisibility(View.INVISIBLE)
                        districtView.setVisibility(View.INVISIBLE)
                    }
                }

                MSG_LOAD_DISTRICT -> {
                    //设置地区列表
                    districts.clear()
                    if(showUnlimited)
                        districts.add(Region(0,"不限","0",3,"00"))
                    // msg.arg1 here is a city index, and it is read against the current cities
                    // list when the message runs, 50 ms after it was posted.
                    districts.addAll(RegionDatabaseHelper(activity).getDao(Region::class.java).queryBuilder().where().eq("level", "3").and().eq("p_code", cities[msg.arg1].adcode).query())

                    if (districts.isNotEmpty()) {
                        districtView.setVisibility(View.VISIBLE)
                        districtView.a(true)
                        districtView.a(0, false)
                    } else {
                        districtView.setVisibility(View.INVISIBLE)
                    }
                }
            }
        }
    }

    companion object {

        /**
         * VISIBLE_ITEMS is passed to setVisibleItems for all three wheels.
         */
        private val VISIBLE_ITEMS = 5
        /**
         * MSG_LOAD_CITY and MSG_LOAD_DISTRICT use different what values, so removeMessages cancels
         * one kind of load without touching the other.
         */
        private val MSG_LOAD_CITY = 11
        private val MSG_LOAD_DISTRICT = 12
    }

    /**
     * Scrolls the wheel to the given item with animation
     */
    private object WheelSnapListener : e_2 {
        /**
         * The call is skipped when the position already equals currentItem, so only a different
         * item starts the 500 ms call.
         */
        override fun a(wheel: WheelView, position: Int) {
            if (position != wheel.currentItem) {
                wheel.a(position, true, 500)
            }
        }
    }

}
