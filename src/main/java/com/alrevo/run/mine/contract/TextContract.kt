/*
 * Declares requesting a verification code for a phone number and changing the phone with a code.
 */
package com.alrevo.run.mine.contract

import com.alrevo.run.mine.listener.ValueCallback2

interface TextContract{

    interface Presenter{


        fun requestVerificationCode(phone:String)

        fun changePhone(phone:String, code:String)
    }

    interface View2: ValueCallback2<Presenter> {



    }

}
