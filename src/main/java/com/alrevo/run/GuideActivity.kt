/*
 * Shows a four-page onboarding pager, where each page pairs a drawable with a title and a
 * description from string arrays, and a round indicator is bound to that pager. The start button
 * appears only while the pager rests on its last page. Tapping it goes to the main screen if a
 * user token is stored, or to sign-in if not, and then closes this activity. The inner adapter
 * inflates one page view per position and removes it again when the pager destroys that page.
 */
package com.alrevo.run

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.app.AppCompatActivity
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.viewpagerindicator.RoundRectIndicator
import com.alrevo.run.user.UserSignInActivity
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil

class GuideActivity : AppCompatActivity() {
    /**
     * Both arrays are loaded in onCreate before the adapter is set, and they are indexed by page
     * position. Each needs at least as many entries as imgIdArray (four), or createPage throws
     * ArrayIndexOutOfBoundsException.
     */
    private lateinit var despsTitle: Array<String>
    private lateinit var despsContent: Array<String>
    private lateinit var displayMetrics: DisplayMetrics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_guide)

        displayMetrics = DisplayMetrics()
        window.windowManager.defaultDisplay.getMetrics(displayMetrics)

        val showPager = findViewById<ViewPager>(R.id.show_pager)

        val imgIdArray = intArrayOf(R.drawable.landing_1, R.drawable.landing_2, R.drawable.landing_3, R.drawable.landing_4)
        despsTitle = resources.getStringArray(R.array.start_desps_title)
        despsContent = resources.getStringArray(R.array.start_desps_content)
        showPager.adapter = GuidePagerAdapter(imgIdArray)

        val indicator = findViewById<RoundRectIndicator>(R.id.show_indicator)
        with(indicator) {
            setRadius(resources.getDimensionPixelSize(R.dimen.start_circle_radio))
            fillColor = ResourcesCompat.getColor(resources, R.color.bg_main_module_narmal, theme)
            pageColor = ResourcesCompat.getColor(resources, R.color.bg_unchoose_indicator, theme)
            pageStrokeColor = ResourcesCompat.getColor(resources, R.color.start_show_stock, theme)
            strokeColor = ResourcesCompat.getColor(resources, R.color.start_show_stock, theme)
            strokeWidth = resources.getDimensionPixelSize(R.dimen.start_stoke_width).toFloat()
            isSnap = false
            setViewPager(showPager)
            setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                // The position passed here is the leftmost page on screen. Swiping from page 3 to
                // page 4 keeps position at 2 until the scroll settles at 3, which is size 4 minus
                // 1. Swiping back off the last page drops position to 2 at once, which hides the
                // button.
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    // The start button is only shown on the last guide page
                    if (position == imgIdArray.size - 1) {
                        this@GuideActivity.findViewById<Button>(R.id.start_use_btn).visibility = View.VISIBLE
                        indicator.visibility = View.VISIBLE
                    } else {
                        this@GuideActivity.findViewById<Button>(R.id.start_use_btn).visibility = View.INVISIBLE
                        indicator.visibility = View.VISIBLE
                    }
                }

                override fun onPageSelected(position: Int) {
                }

            })
        }
        findViewById<Button>(R.id.start_use_btn).setOnClickListener({
            // An empty or all-whitespace token counts as signed out and routes to sign-in.
            if (PreferenceManager.getUserToken().isNotBlank()) {
                val intent = Intent(this@GuideActivity, MainIndexActivity::class.java)
                // Copies the extras of the intent that launched the guide onto the main-screen
                // intent. The sign-in branch does not pass them on.
                intent.putExtras(this.intent)
                startActivity(intent)
            } else {
                startActivity(Intent(this@GuideActivity, UserSignInActivity::class.java))
            }
            // Finishing removes the guide from the back stack, so Back from the next screen does
            // not return to it.
            finish()
        })
        StatusBarUtil.setTranslucentWithPadding(null, this, null)
        StatusBarUtil.setLightStatusBarMode(this)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Declared inner so that page creation can read the activity's despsTitle and despsContent.
     */
    private inner class GuidePagerAdapter(private val mIds: IntArray) : PagerAdapter() {
        private val inflater: LayoutInflater = LayoutInflater.from(this@GuideActivity)

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            return createPage(container, position)
        }

        override fun getCount(): Int {
            return mIds.size
        }

        /**
         * instantiateItem returns the page View itself, so a page's key is its view and an
         * equality check identifies it.
         */
        override fun isViewFromObject(view: View, obj: Any): Boolean {
            return view.equals(obj)
        }

        fun createPage(container: ViewGroup, position: Int): View {
            // The view is inflated without a parent, so the root layout params from XML are not
            // applied. The explicit -1, -1 (MATCH_PARENT for width and height) passed to addView
            // below sets the page size instead.
            val view = inflater.inflate(R.layout.item_guide, null, false)
            val gifView = view.findViewById<ImageView>(R.id.gif_view)
            gifView.setImageResource(mIds[position])
            view.findViewById<TextView>(R.id.start_dsp_title).text = despsTitle[position]
            view.findViewById<TextView>(R.id.start_dsp_content).text = despsContent[position]
            container.addView(view, -1, -1)
            return view
        }

        /**
         * obj is the view that createPage added, so removing it undoes instantiateItem.
         */
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
