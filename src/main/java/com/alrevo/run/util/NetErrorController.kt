/*
 * Switches a screen between its content view and an error panel according to an integer state, and
 * fills the panel's icon, description and refresh label for each error state. The panel's child
 * views are looked up once at construction, so netErrorView must contain refresh, txt_descrption
 * and iv_error_image.
 */
package com.alrevo.run.util

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.alrevo.run.R

/** The older name of this controller. */
typealias LoadFailureUtils = NetErrorController

class NetErrorController(private val netErrorView: View, private val contentView: View) {
    private var currentState: Int = 0
    private val refreshTv = netErrorView.findViewById<TextView>(R.id.refresh)
    private val descriptionTv = netErrorView.findViewById<TextView>(R.id.txt_descrption)
    private val errorIv = netErrorView.findViewById<ImageView>(R.id.iv_error_image)

    fun setState(state: Int) = showState(state)

    fun showState(state: Int) {
        this.currentState = state
        // States -2 and -3 differ only in their message, and together with 1 they hide the refresh
        // label, while 0 shows it. Any other value shows the content and hides the panel, leaving
        // its labels unchanged.
        when (state) {
            -2 -> {
                showError(R.drawable.icon_search_nothing, "您找的人在火星，请返回地球重新搜索", "刷新")
                contentView.visibility = View.GONE
                netErrorView.visibility = View.VISIBLE
                refreshTv.visibility = View.GONE
            }
            -3 -> {
                showError(R.drawable.icon_search_nothing, "您找的跑队在火星，请返回地球重新搜索", "刷新")
                contentView.visibility = View.GONE
                netErrorView.visibility = View.VISIBLE
                refreshTv.visibility = View.GONE
            }
            0 -> {
                showError(R.drawable.icon_net_error, "对不起,服务器出去跑步了\n请稍等片刻···", "刷新")
                contentView.visibility = View.GONE
                netErrorView.visibility = View.VISIBLE
                refreshTv.visibility = View.VISIBLE
            }
            1 -> {
                showError(R.drawable.icon_no_data, "这里空空如也，跟脸一样干净", "刷新")
                contentView.visibility = View.GONE
                netErrorView.visibility = View.VISIBLE
                refreshTv.visibility = View.GONE
            }
            else -> {
                contentView.visibility = View.VISIBLE
                netErrorView.visibility = View.GONE
            }
        }
    }

    /**
     * Changes only the icon and text, not visibility, so callers use showState to reveal the
     * panel.
     */
    fun showError(iconRes: Int, descriptionStr: String, refreshStr: String) {
        errorIv.setImageResource(iconRes)
        descriptionTv.text = descriptionStr
        refreshTv.text = refreshStr
    }

}
