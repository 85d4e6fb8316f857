package com.alrevo.run.callback

import android.content.Intent
import android.support.v7.widget.RecyclerView
import com.alrevo.run.presenter.Consumer

interface ProfileEditContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        /**
         * setAdapter and showOptionList both take an adapter; they are separate calls.
         */
        fun setAdapter(complexAdapter: RecyclerView.Adapter<*>)
        /**
         * Replaces the text of the label at one position.
         */
        fun updateLabel(position: Int, data: String)

        fun setYearAndQuarter(year: String, quarter: String)

        /**
         * Takes noMore first, then refresh.
         */
        fun finishLoading(noMore: Boolean, refresh: Boolean)

        fun showOptionList(optionAdapter: RecyclerView.Adapter<*>)

        fun openCover(coverPersonId: Int)

    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {
        fun openOptionList(tab: Int)

        fun load(refresh: Boolean)

    }
}
