/*
 * Shows a bottom-anchored dialog that fills in a contact's name, phone and full address from an
 * AddressBean and offers two actions. Both click handlers close the dialog first and only then run
 * the caller's callback, so anything the callback opens appears after this dialog is gone.
 */
package com.alrevo.run.widget

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window
import android.widget.LinearLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.model.AddressBean

class AddressChoiceDialog(private val mContext: Activity, private val addressBean: AddressBean, listenerOk: () -> Unit, listenerEdit: () -> Unit) : Dialog(mContext, R.style.AppDialog_tans_Bottom) {
    private var userNameText: TextView? = null
    private var phoneText: TextView? = null
    private var addressText: TextView? = null

    init {
        // Window features must be requested before setContentView, which is why the window is
        // configured at the top of init.
        window?.requestFeature(Window.FEATURE_NO_TITLE)
        window?.setGravity(Gravity.BOTTOM)
        window?.setBackgroundDrawable(ColorDrawable(Color.parseColor("#00000000")))

        val viewItem = layoutInflater.inflate(R.layout.layout_dialog_apply_cloth, null)
        val moneyWid = mContext.windowManager
        // The content is laid out at the full display width and its own wrapped height, so the
        // sheet spans the screen from edge to edge.
        val width = moneyWid.defaultDisplay.width
        setContentView(viewItem, LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT))

        userNameText = findViewById(R.id.tv_express_user) as TextView?
        phoneText = findViewById(R.id.tv_express_phone) as TextView?
        addressText = findViewById(R.id.tv_express_address) as TextView?
        userNameText?.text = addressBean.userName
        phoneText?.text = addressBean.phoneNumber
        // The four address parts are joined with no separator between them, so they read as one
        // continuous string.
        addressText?.text = addressBean.province + addressBean.city + addressBean.district + addressBean.addressPost
        (findViewById(R.id.tv_ok) as TextView?)?.setOnClickListener {
            dismiss()
            listenerOk.invoke()
        }
        findViewById<android.view.View>(R.id.rl_edit)?.setOnClickListener {
            dismiss()
            listenerEdit.invoke()
        }
    }


}
