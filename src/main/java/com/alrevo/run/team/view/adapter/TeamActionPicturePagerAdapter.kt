/*
 * Supplies ViewPager pages for a team action's photos, one image page per TeamActionDetailPhoto.
 * instantiateItem builds each page through createPage. createPage loads the picture with Glide and
 * wires a click that hands the photo to itemClick. destroyItem removes the page object, and
 * isViewFromObject matches a page by identity with the object instantiateItem returned.
 */
package com.alrevo.run.team.view.adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.model.TeamActionDetail
import java.io.File

/**
 * The photos list is stored as passed in, so getCount reflects whatever that list holds.
 */
class TeamActionPicturePagerAdapter(private val context: Context,
                                    private val photos: ArrayList<TeamActionDetail.TeamActionDetailPhoto>,
                                    val itemClick: (TeamActionDetail.TeamActionDetailPhoto) -> Unit): PagerAdapter(){

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return photos.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return createPage(container,position)
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    fun createPage(container: ViewGroup, position: Int): View {
        val photo: TeamActionDetail.TeamActionDetailPhoto = photos.get(position)
        val view: View = View.inflate(context,R.layout.team_action_picture,null)
        val pictureImg: ImageView = view.findViewById(R.id.team_action_picture)

        // imagev2 must be non-null, or the !! below throws. Any string containing "http", such as
        // a web address, goes to Glide as is. A storage path is wrapped in a File first.
        val imageUrl = photo.imagev2

        // Remote URLs are loaded directly, anything else is treated as a local file path
        if (imageUrl!!.contains("http")) {
            Glide.with(context).load(imageUrl).centerCrop().into(pictureImg)
        } else {
            Glide.with(context).load(File(imageUrl)).centerCrop().into(pictureImg)
        }

        // The click passes the whole photo object, not its index, to itemClick.
        pictureImg.setOnClickListener {
            itemClick(photo)
        }

        container.addView(pictureImg)
        return view
    }

}
