/*
 * Gives fragments a shared API service handle, a log tag taken from the runtime class name, and a
 * toast dialog built from the host activity when the fragment attaches. showToast relies on
 * onAttach having run first, since the toast field is lateinit, and it shows nothing once the
 * activity is finishing.
 */
package com.alrevo.run.base

import android.content.Context
import android.support.v4.app.Fragment
import android.view.View
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.base.dialog.ToastDialog

open class BaseFragment: Fragment(){
    protected val logTag = javaClass.simpleName
    private lateinit var toast: ToastDialog
    val  apiService = ServiceGenerator
    val TAG: String get() = logTag

    fun apiClient() = apiService
    @JvmName("apiServiceOf") fun getApiService() = apiService

    // The support library's Fragment has no requireView; this is the same check.
    fun requireView(): View = view ?: throw IllegalStateException("Fragment $this has no view yet")

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        toast = ToastDialog(activity)
    }

    fun showToast(message: String?, close:()->Unit = {}) {
        if(!activity.isFinishing)
            toast.showToast(message, close)
    }

    override fun getUserVisibleHint(): Boolean {
        return super.getUserVisibleHint()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
