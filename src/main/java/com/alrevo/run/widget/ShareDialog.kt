/*
 * Builds the whole dialog in code: a white vertical card with the medal icon loaded by Glide, its
 * name and description, and the user's nick_name with the medal's get_time. Under the card come a
 * save label and the choices inflated from dialog_event_share. The content is sized to nine tenths
 * of the screen width. Every button passes the card view itself to the listener, and every button
 * except share_cancel calls a listener method before dismiss.
 */
package com.alrevo.run.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.model.User
import com.alrevo.run.model.UserMedals
import com.bumptech.glide.Glide

/**
 * Shows a card of the user's medal with the share choices under it. Each choice hands the card
 * view to the listener, which makes the picture to share from it, and closes the dialog.
 */
class ShareDialog(context: Context, user: User, medal: UserMedals, private val listener: ShareDialogListener) :
        Dialog(context) {

    /**
     * Each method receives the card view rather than a picture; share_wechat and share_moment both
     * go to onWeChatShare, with scene 0 and 1.
     */
    interface ShareDialogListener {
        fun onSaveAndPublish(view: View?)
        fun onWeChatShare(view: View?, scene: Int)
        fun onWeiboShare(view: View?)
        fun onQQShare(view: View?)
    }

    init {
        // Window features must be requested before any content is set, so this comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // 16dp in pixels, used as padding and, times 8, as the 128dp icon size.
        val padding = (16 * context.resources.displayMetrics.density).toInt()
        val card = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setBackgroundColor(Color.WHITE)
            setPadding(padding, padding, padding, padding)
            val icon = ImageView(context)
            addView(icon, LinearLayout.LayoutParams(padding * 8, padding * 8))
            // Glide fills the icon asynchronously from medal.icon once it loads.
            Glide.with(context).load(medal.icon).into(icon)
            addView(TextView(context).apply { text = medal.name; gravity = Gravity.CENTER })
            addView(TextView(context).apply { text = medal.dsc; gravity = Gravity.CENTER })
            addView(TextView(context).apply { text = user.nick_name + " " + medal.get_time; gravity = Gravity.CENTER })
        }
        val save = TextView(context).apply {
            text = "保存并发布"
            gravity = Gravity.CENTER
            setPadding(padding, padding, padding, padding)
        }
        // Inflated with no parent, so the root's own layout attributes are not applied; the outer
        // LinearLayout places it.
        val choices = LayoutInflater.from(context).inflate(R.layout.dialog_event_share, null)
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(card)
            addView(save)
            addView(choices)
        }, ViewGroup.LayoutParams(context.resources.displayMetrics.widthPixels * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT))

        // The listener runs before dismiss, so it gets the card while the dialog is still showing.
        save.setOnClickListener { listener.onSaveAndPublish(card); dismiss() }
        // The safe call skips any id the inflated layout lacks, leaving that choice unwired.
        choices.findViewById<View>(R.id.share_wechat)?.setOnClickListener { listener.onWeChatShare(card, 0); dismiss() }
        choices.findViewById<View>(R.id.share_moment)?.setOnClickListener { listener.onWeChatShare(card, 1); dismiss() }
        choices.findViewById<View>(R.id.share_sina)?.setOnClickListener { listener.onWeiboShare(card); dismiss() }
        choices.findViewById<View>(R.id.share_qq)?.setOnClickListener { listener.onQQShare(card); dismiss() }
        choices.findViewById<View>(R.id.share_cancel)?.setOnClickListener { dismiss() }
    }
}
