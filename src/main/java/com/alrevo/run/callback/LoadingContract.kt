package com.alrevo.run.callback

import android.content.Intent
import com.alrevo.run.presenter.Consumer

interface LoadingContract {


    /**
     * 接口
     */
    interface Presenter : BaseView<View2> {

        /**
         * Presenter and view each expose only one call here: a progress flag and finishPage.
         */
        fun setLoading(progress: Boolean)

    }

    /**
     * View层接口
     */
    interface View2: Consumer<Intent> {


        fun finishPage()
    }
}
