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
         * setAdapter and appendAdapter both take an adapter; they are separate calls.
         */
        fun setAdapter(complexAdapter: RecyclerView.Adapter<*>)
        /**
         * Replaces the text of the label at one position.
         */
        fun updateLabel(position: Int, data: String)

        fun setInfo(tag: String, data: String)

        /**
         * ban takes enable and isEditImage as two separate flags.
         */
        fun setFlags(enable: Boolean, isEditImage: Boolean)

        fun appendAdapter(complexAdapter: RecyclerView.Adapter<*>)

        fun removeItem(position: Int)

    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {
        fun showPage(position: Int)

        fun showProgress(show: Boolean)

    }
}
