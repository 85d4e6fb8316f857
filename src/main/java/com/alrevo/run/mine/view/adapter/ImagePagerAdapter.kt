/*
 * Supplies a ViewPager with one page per image URL in data. instantiateItem builds a
 * center-cropped ImageView, has Glide load the URL into it, adds it to the container and returns
 * that same view as the page key. That is why isViewFromObject compares by identity and
 * destroyItem can remove the key directly. Clicking a page passes its URL to the callback given at
 * construction.
 */
package com.alrevo.run.mine.view.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide

class ImagePagerAdapter(
    private var context: Context,
    private var data: ArrayList<String>,
    itemClick: ((String) -> Unit)
) : PagerAdapter() {

    private val itemClick: ((String) -> Unit)

    init {
        this.itemClick = itemClick
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return createPage(container, position)
    }


    override fun getCount(): Int {
        return data.size
    }

    private fun createPage(container: ViewGroup, position: Int): ImageView {
        val item = data[position]
        val view: ImageView = ImageView(context)
        view.scaleType = ImageView.ScaleType.CENTER_CROP
        Glide.with(context)
            .load(item)
            .into(view)
        view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                itemClick.invoke(item)
            }
        })
        view.tag = "zoom"
        //添加布局
        container.addView(view)
        return view
    }


    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        // The cast holds because createPage is the only source of page keys.
        container.removeView(`object` as ImageView)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view === `object`
    }

    fun getItemClick(): ((String) -> Unit) {
        return itemClick
    }
}
