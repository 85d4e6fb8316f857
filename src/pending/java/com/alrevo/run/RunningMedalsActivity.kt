/*
 * Shows a swipeable set of medal cards after a run, decoded from a JSON "medals" extra, or hands
 * off straight to RunningCompleteActivity when that extra is absent. onCreate decodes the list
 * with Gson, and showMedals builds a pager adapter holding one card fragment per medal. A circle
 * page indicator is then styled and bound to the pager, but only once an adapter has been set. The
 * track uuid, GPS and weather extras pass through to whichever screen comes next.
 */
package com.alrevo.run

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.ViewPager
import android.view.View
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.viewpagerindicator.CirclePageIndicator
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.RunRecords
import java.util.ArrayList
import java.util.HashMap

class RunningMedalsActivity : BaseActivity() {

    private val simpleName: String = this.javaClass.simpleName


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_medals)
        initViews()

        if(intent.hasExtra("medals")) {
            val jsTemp = intent.getStringExtra("medals")
            val type = MedalListTypeToken().type
            val medals = Gson().fromJson<ArrayList<RunRecords.Medal>>(jsTemp, type)

            // A null or empty decoded list leaves the pager without an adapter, so the indicator
            // is never bound and the activity stays open with no pages.
            if (medals != null && !medals.isEmpty()) {

                showMedals(medals)
            }
        }else{
            startActivity(Intent(baseContext, RunningCompleteActivity::class.java)
                    .putExtra("track_uuid", intent.getStringExtra("track_uuid"))
                    .putExtra("gps",intent.getStringExtra("gps"))
                    .putExtra("is_overspeed",intent.getBooleanExtra("is_overspeed",false))
                    .putExtra("weather",intent.getStringExtra("weather"))
            )
            // finish() does not end onCreate, so the indicator styling below still runs; the pager
            // has no adapter here, so the indicator is not bound.
            finish()
        }

        val pageIndicator = getCachedView(R.id.show_indicator) as CirclePageIndicator
        pageIndicator.radius = resources.getDimensionPixelSize(R.dimen.start_circle_radio).toFloat()
        pageIndicator.fillColor = ResourcesCompat.getColor(resources,R.color.white_bg_color,theme)
        pageIndicator.pageColor =  ResourcesCompat.getColor(resources,R.color.specialColorPrimary,theme)
        pageIndicator.pageStrokeColor =  ResourcesCompat.getColor(resources,R.color.start_show_stock,theme)
        pageIndicator.strokeColor = ResourcesCompat.getColor(resources,R.color.start_show_stock,theme)
        pageIndicator.strokeWidth = resources.getDimensionPixelSize(R.dimen.start_stoke_width).toFloat()
        pageIndicator.setSnap(false)
        // This comes after showMedals, and the indicator binds only when the pager has an
        // adapter.
        val medalsPager = getCachedView(R.id.vp_medials) as ViewPager
        if (medalsPager.adapter != null) {
            pageIndicator.setViewPager(medalsPager)
        }
    }


    private fun showMedals(medals: ArrayList<RunRecords.Medal>) {

        val vpAdapter = object : FragmentPagerAdapter(this@RunningMedalsActivity.supportFragmentManager) {
            // Filled once in init in medal order, so a pager position maps directly to the same
            // index in the medal list.
            private val fragments: MutableList<Fragment> = ArrayList<Fragment>()

            init {
                val trackUuid = intent.getStringExtra("track_uuid")
                val weather = intent.getStringExtra("weather")
                val gps = intent.getStringExtra("gps")
                // Only the last page receives the track uuid
                medals.forEachIndexed { index, medal ->
                    if (index != medals.size -1) {
                        // Each card receives the total count and its own index; with three medals,
                        // indexes 0 and 1 get an empty uuid and index 2 gets trackUuid.
                        fragments.add(MedalCardFactory.create(medal.icon, medal.name, medal.dsc, "", gps, weather,medals.size,index))
                    } else {
                        fragments.add(MedalCardFactory.create(medal.icon, medal.name, medal.dsc, trackUuid, gps, weather,medals.size,index))
                    }
                }
            }


            override fun getItem(position: Int): Fragment? {
                return fragments[position]
            }

            override fun getCount(): Int {
                // This matches the fragment list size, because init adds exactly one fragment per
                // medal.
                return medals.size
            }


        }


        val viewPager = getCachedView(R.id.vp_medials) as ViewPager
        viewPager.adapter = vpAdapter
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }




    private var viewCache:HashMap<Int,View>? = null
    /**
     * The first call for an id runs findViewById and stores the result, and later calls reuse it;
     * a stored null reads the same as a missing entry, so that lookup is repeated.
     */
    fun getCachedView(resId: Int): View? {
        if(viewCache == null){
            viewCache = HashMap()
        }

        var view = viewCache!![resId]
        if(view ==null){
            view = findViewById(resId)
            viewCache!!.put(resId,view)
        }
        return view
    }

    /**
     * Subclassing TypeToken keeps the full generic type, so Gson builds each list element as a
     * RunRecords.Medal.
     */
    private class MedalListTypeToken : TypeToken<ArrayList<RunRecords.Medal>>()
}
