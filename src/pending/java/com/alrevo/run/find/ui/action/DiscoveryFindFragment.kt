package com.alrevo.run.find.ui.action

import android.view.View
import com.alrevo.run.widget.CommonDialog
import com.alrevo.run.widget.banner.BannerHolder
import com.alrevo.run.widget.banner.BannerViewCreator

class DiscoveryFindFragment {

    /**
     * Banner 视图创建器
     */
    private class BannerCreator<VH : BannerHolder<Any>> : BannerViewCreator<BannerHolder<*>> {
        /**
         * Each call builds a fresh BannerImageHolder, and nothing is cached.
         */
        override fun createHolder(): BannerHolder<*> = createBannerItem()
        private fun createBannerItem(): BannerImageHolder = BannerImageHolder()

        companion object {
            // One shared creator holds no state, so every banner can use it.
            val instance: BannerCreator<BannerHolder<Any>> = BannerCreator()
        }
    }

    /**
     * Dialog 关闭监听器
     */
    private class DialogDismissListener(private val dialog: CommonDialog?) : View.OnClickListener {
        override fun onClick(view: View) {
            // The dialog is dismissed before onDestroy. If the dialog is null, the click does
            // nothing.
            dialog?.dismiss()
            dialog?.onDestroy()
        }
    }

    /**
     * Dialog 关闭监听器
     */
    private class DialogCloseListener(private val dialog: CommonDialog?) : View.OnClickListener {
        override fun onClick(view: View) {
            dialog?.dismiss()
            dialog?.onDestroy()
        }
    }
}
