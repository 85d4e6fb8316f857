/*
 * Gathers the dialog's layout id, view action, outside-touch flag and size into one Bundle, then
 * gives that Bundle to a new CommonDialog as its arguments. Every setter returns the same builder,
 * so calls chain, and setting the same option twice keeps the last value. Nothing is checked here.
 * A layout that was never set reaches CommonDialog as id 0.
 */
package com.alrevo.run.widget

import android.os.Bundle
import android.support.v4.app.FragmentManager

/**
 * Collects the layout, the ViewAction and the window options of a CommonDialog. The setters go by
 * several names, as the screens call them.
 */
class DialogBuilder private constructor() {

    /**
     * The single store for all options. Its keys are CommonDialog's constants, and CommonDialog
     * reads them back by the same keys.
     */
    private val args = Bundle()

    fun layout(layoutId: Int) = apply { args.putInt(CommonDialog.LAYOUT, layoutId) }
    fun setLayout(layoutId: Int) = layout(layoutId)
    fun setLayoutId(layoutId: Int) = layout(layoutId)
    fun setLayoutRes(layoutId: Int) = layout(layoutId)

    /**
     * The ViewAction goes into the Bundle as a Parcelable and is read back with getParcelable in
     * CommonDialog.onCreateView.
     */
    fun action(action: ViewAction) = apply { args.putParcelable(CommonDialog.ACTION, action) }
    fun viewAction(action: ViewAction) = action(action)
    fun setViewAction(action: ViewAction) = action(action)
    fun setAction(action: ViewAction) = action(action)
    fun addAction(action: ViewAction) = action(action)
    fun setConvertListener(action: ViewAction) = action(action)

    /** Whether a touch outside the dialog closes it. */
    fun cancelable(cancelable: Boolean) = apply { args.putBoolean(CommonDialog.OUT_CANCEL, cancelable) }
    /**
     * Sets only the outside-touch flag that CommonDialog.onStart reads. It does not set the
     * fragment's own cancelable state.
     */
    fun setCancelable(cancelable: Boolean) = cancelable(cancelable)
    fun setOutCancel(cancelable: Boolean) = cancelable(cancelable)
    fun setOutsideCancelable(cancelable: Boolean) = cancelable(cancelable)
    fun setCancelOutside(cancelable: Boolean) = cancelable(cancelable)
    fun setCancelableOutside(cancelable: Boolean) = cancelable(cancelable)

    /**
     * Sizes are in dp. CommonDialog converts them to pixels and treats 0 as wrap content.
     */
    fun setWidth(dp: Int) = apply { args.putInt(CommonDialog.WIDTH, dp) }
    fun setHeight(dp: Int) = apply { args.putInt(CommonDialog.HEIGHT, dp) }

    private fun dialog(): CommonDialog = CommonDialog().apply { arguments = args }
    /**
     * The two create overloads differ only by argument type: create(Boolean) sets the
     * outside-touch flag, while create(Int) sets the width in dp.
     */
    fun create(cancelable: Boolean): CommonDialog = cancelable(cancelable).dialog()
    fun build(cancelable: Boolean): CommonDialog = create(cancelable)
    /** Builds the dialog with the given width in dp. */
    fun create(widthDp: Int): CommonDialog = setWidth(widthDp).dialog()

    /**
     * Builds the dialog and shows it at once, tagged with CommonDialog's simple class name, and
     * returns the dialog that is showing.
     */
    fun show(manager: FragmentManager): CommonDialog = dialog().also { it.show(manager) }

    companion object {
        /**
         * Each factory returns a new builder with an empty Bundle, so no option carries over from
         * one dialog to the next.
         */
        fun create() = DialogBuilder()
        fun newInstance() = DialogBuilder()
        fun builder() = DialogBuilder()
        fun instance() = DialogBuilder()
        fun newBuilder() = DialogBuilder()
        fun init() = DialogBuilder()
    }
}
