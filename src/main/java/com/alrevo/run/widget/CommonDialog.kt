/*
 * Takes its layout, its view wiring and its window size from the arguments Bundle that the builder
 * in this package fills. onCreateView inflates the layout and lets the ViewAction bind the views.
 * onStart then applies the outside-touch rule, a transparent window background and the size. The
 * fragment has no title and no style of its own, so the inflated layout alone sets the dialog's
 * look.
 */
package com.alrevo.run.widget

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT

/**
 * Dialog built by DialogBuilder: inflates the layout kept in its arguments and hands the views to
 * the ViewAction, which wires them up. Width and height are in dp; 0 keeps the layout's own size.
 */
open class CommonDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Arguments must be set before the fragment is created, or the !! throws. A missing layout
        // id reads as 0.
        val view = inflater.inflate(arguments!!.getInt(LAYOUT), container, false)
        // Without an ACTION the views stay unwired. The action also receives this dialog along
        // with the holder of the inflated views.
        arguments!!.getParcelable<ViewAction>(ACTION)?.performAction(ViewHolder.create(view), this)
        return view
    }

    override fun onStart() {
        super.onStart()
        val args = arguments!!
        // A missing OUT_CANCEL reads as false, so outside touches leave the dialog open unless the
        // builder asked otherwise.
        dialog.setCanceledOnTouchOutside(args.getBoolean(OUT_CANCEL))
        val window = dialog.window ?: return
        // A transparent window background lets the inflated layout's own background show, in place
        // of the default window frame.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val density = resources.displayMetrics.density
        val width = args.getInt(WIDTH)
        val height = args.getInt(HEIGHT)
        // Converts dp to pixels: 300 dp at density 2.0 gives 600 px. A value of 0, or a missing
        // key, gives WRAP_CONTENT.
        window.setLayout(if (width > 0) (width * density).toInt() else WRAP_CONTENT,
                if (height > 0) (height * density).toInt() else WRAP_CONTENT)
    }

    fun show(manager: FragmentManager) {
        show(manager, javaClass.simpleName)
    }

    companion object {
        const val LAYOUT = "layout_id"
        const val ACTION = "view_action"
        const val OUT_CANCEL = "out_cancel"
        const val WIDTH = "width"
        const val HEIGHT = "height"
    }
}
