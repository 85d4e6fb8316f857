/*
 * Declares the union-apply view: it receives UnionApplayInfo, a bare request failure, or an error
 * dialog built from a non-null Resp.
 */
package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.Resp
import com.alrevo.run.model.UnionApplayInfo

interface UnionApplyContract{

    interface Presenter{



    }

    interface View2: ValueCallback2<Presenter> {


        fun showRequestFailed()

        fun showUnionApplyInfo(unionApplayInfo: UnionApplayInfo)

        fun showErrorDialog(err: Resp<*>)

    }



}
