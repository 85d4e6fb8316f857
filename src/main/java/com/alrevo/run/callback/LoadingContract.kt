package com.alrevo.run.callback

import android.content.Intent
import com.alrevo.run.presenter.Consumer

interface LoadingContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        /**
         * Shows or hides the red dot on the message icon.
         */
        fun showMessageDot(show: Boolean)

    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {


        fun checkMessages()
    }
}
