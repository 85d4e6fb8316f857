/*
 * Lays out a centred row with a 20dp spinner and a label inside the SimpleComponent, padded by
 * 10dp. The refresh layout calls onStateChanged on each transition. The spinner shows only in
 * Refreshing, the label changes for four states, and any other state keeps the last label.
 */
package com.alrevo.run.widget

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.simple.SimpleComponent

/**
 * Default pull-to-refresh header: a line of text telling what pulling or letting go does, with a
 * spinner while the refresh runs.
 */
class WeiMaRefreshHeader(context: Context) : SimpleComponent(context, null, 0), RefreshHeader {

    private val spinner = ProgressBar(context)
    private val label = TextView(context)

    init {
        val size = (20 * resources.displayMetrics.density).toInt()
        val padding = size / 2
        addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
            addView(spinner, LinearLayout.LayoutParams(size, size))
            addView(label)
        }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // The spinner is hidden until a refresh starts, and the label starts with the same text
        // PullDownToRefresh sets.
        spinner.visibility = View.GONE
        label.text = "下拉刷新"
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // Set before the when, so every state, including the ones the when skips, hides the
        // spinner unless refreshing.
        spinner.visibility = if (newState == RefreshState.Refreshing) View.VISIBLE else View.GONE
        when (newState) {
            RefreshState.PullDownToRefresh -> label.text = "下拉刷新"
            RefreshState.ReleaseToRefresh -> label.text = "松开刷新"
            RefreshState.Refreshing -> label.text = "正在刷新"
            RefreshState.RefreshFinish -> label.text = "刷新完成"
            else -> {
            }
        }
    }
}
