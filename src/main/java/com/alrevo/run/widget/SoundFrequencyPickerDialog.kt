/*
 * Two-column wheel picker for announcement frequency: the first wheel chooses a mode from types,
 * and the second shows contents, which is refilled from distances or times to match that mode.
 * Scrolling the first wheel posts a debounced message whose handler rebuilds contents and clamps
 * the second selection, while setSelection does the same rebuild synchronously. Done passes the
 * mode label and option label, joined by a space, to the listener and then dismisses.
 */
package com.alrevo.run.widget

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout

import ben.upsilon.pickerview.WheelView
import ben.upsilon.pickerview.b_2
import ben.upsilon.pickerview.d_2

import com.alrevo.run.R

/**
 * 自定义播报频率选择器
 */
class SoundFrequencyPickerDialog(
        //将调用的activity
        private val activity: Activity,
        //选择好后的回调
        listener: (String) -> Unit) : Dialog(activity, R.style.AppDialog_tans_Bottom) {

    companion object {
        //可视范围内可见的条目数
        private const val VISIBLE_ITEMS = 5
        //用于重新buildList的内部消息
        private const val UPDATE_MESSAGE_WHAT = 12
    }

    //第一项选择的数据适配器
    private lateinit var firstAdapter: b_2
    private var types = ArrayList<String>()

    //第二项选择的数据适配器
    private lateinit var secondAdapter: b_2
    /**
     * Backing list of secondAdapter; it is changed in place and the second wheel is then told to
     * refresh, so the adapter must keep reading this same list.
     */
    private var contents = ArrayList<String>()

    //按距离数据
    private var distances = ArrayList<String>()
    //按时间数据
    private var times = ArrayList<String>()

    //第一列的数据 #类型 [按距离][按时间]
    lateinit var firstWheel: WheelView
    //第二列的数据 #内容
    lateinit var secondWheel: WheelView


    init {
        window.requestFeature(Window.FEATURE_NO_TITLE)
        window.setGravity(Gravity.BOTTOM)
        window.setBackgroundDrawable(ColorDrawable(Color.parseColor("#ffffffff")))
        val view = layoutInflater.inflate(R.layout.dialog_sound_frequency_picker, null)
        val wm = activity.windowManager
        val d = wm.defaultDisplay
        val width = d.width
        val height = ViewGroup.LayoutParams.MATCH_PARENT
        super.setContentView(view, LinearLayout.LayoutParams(width, height))

        val modeOptions = arrayOf("按距离", "按时间")
        val distanceOptions = arrayOf("1公里", "2公里", "5公里")
        val timeOptions = arrayOf("5分钟", "10分钟", "15分钟", "20分钟")

        //通过这个handler更新列表上的数据适配器
        val handler = object : Handler() {
            override fun handleMessage(msg: Message) {//每次前者滑动后改变时都会被调用
                // Messages still queued after dismissal are dropped, so the wheels are not touched
                // while hidden.
                if (!this@SoundFrequencyPickerDialog.isShowing) return
                if (msg.what == UPDATE_MESSAGE_WHAT) {//构建第二列的List集合
                    val type = types[firstWheel.currentItem]
                    // Remembered before the rebuild so it can be clamped afterwards: e.g. moving
                    // from 按时间 with 20分钟 (index 3) to 按距离 leaves 3 entries, so index 3 becomes 2.
                    val pre = secondWheel.currentItem
                    contents.clear()
                    // Matches the literal strings in modeOptions. If one is renamed without the
                    // other, contents stays empty.
                    when (type) {
                        "按距离" -> contents.addAll(distances)
                        "按时间" -> contents.addAll(times)
                    }
                    secondWheel.a(true) //通知第二列的数据发生了改变
                    //如果第二列中上次选中的索引大于最新数据的长度
                    if (pre > contents.size - 1) secondWheel.setCurrentItem(contents.size - 1)
                }
            }
        }
        //构建第一、第二滑动列表
        types.addAll(modeOptions)
        distances.addAll(distanceOptions)
        // contents starts as the distance list, matching the first entry of types, so both wheels
        // agree before any scroll.
        contents.addAll(distanceOptions)
        times.addAll(timeOptions)
        firstWheel = findViewById(R.id.wv_opt1) as WheelView
        secondWheel = findViewById(R.id.wv_opt2) as WheelView

        //初始化数据adapter
        firstAdapter = object : b_2(activity, R.layout.item_wheel_opts_text) {
            // Both overrides read the lists on each call, so later clears and refills show up
            // without replacing the adapter.
            override fun a(): Int = types.size
            override fun a(index: Int): CharSequence = types[index]
        }
        secondAdapter = object : b_2(activity, R.layout.item_wheel_opts_text) {
            override fun a(): Int = contents.size
            override fun a(index: Int): CharSequence = contents[index]
        }
        firstWheel.setViewAdapter(firstAdapter)
        firstWheel.setCyclic(false)
        firstWheel.setLineColor("#c0c0c0")
        firstWheel.setVisibleItems(VISIBLE_ITEMS)//可见条目数
        //第二滑动列表
        secondWheel.setViewAdapter(secondAdapter)
        secondWheel.setCyclic(false)
        secondWheel.setLineColor("#c0c0c0")
        secondWheel.setVisibleItems(VISIBLE_ITEMS)
        //点击第一滑动列表中的条目时平滑滚动到该位置，若不设置直接跳转到新位置过于生硬
        firstWheel.a(SmoothScrollListener)
        //当第一滑动列表的滑动值发生变化时
        firstWheel.a(object : d_2 {
            override fun a(wheel: WheelView?, oldValue: Int, newValue: Int) {
                //移除之前的handler的消息，50ms后发送新的消息
                handler.removeMessages(UPDATE_MESSAGE_WHAT)
                val msg = Message.obtain()
                msg.what = UPDATE_MESSAGE_WHAT
                // Each change cancels the pending rebuild and schedules a new one, so a fling
                // through several items rebuilds contents once, 50 ms after the last change.
                handler.sendMessageDelayed(msg, 50L)
            }
        })

        findViewById<View>(R.id.dialog_sound_picker_done).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Index 0 is 按距离, so the second index is looked up in distanceOptions, otherwise
                // in timeOptions; e.g. first 1 and second 2 yield 按时间 15分钟.
                if (firstWheel.currentItem == 0)
                    listener(modeOptions[firstWheel.currentItem] + " " + distanceOptions[secondWheel.currentItem])
                else
                    listener(modeOptions[firstWheel.currentItem] + " " + timeOptions[secondWheel.currentItem])
                dismiss()
            }
        })
        findViewById<View>(R.id.dialog_sound_picker_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dismiss()
            }
        })
    }

    //设置Item项
    fun setSelection(first: Int, last: Int) {
        // first indexes types (0 distance, 1 time) and last indexes the list for that mode, e.g.
        // setSelection(1, 3) selects 按时间 20分钟.
        firstWheel.setCurrentItem(first)
        //先同步重建第二列，再设置其选中项
        contents.clear()
        // Done in place rather than through the handler, whose update is delayed 50 ms and skipped
        // while the dialog is not showing, so last would otherwise be applied to the old list.
        when (types[firstWheel.currentItem]) {
            "按距离" -> contents.addAll(distances)
            "按时间" -> contents.addAll(times)
        }
        secondWheel.a(true)
        secondWheel.setCurrentItem(last)
    }
}
