/*
 * Saves the user settings from a reply into PreferenceManager, but only when the request succeeds
 * with a body whose code is 1 and whose data is present; otherwise the stored settings stay
 * unchanged.
 */
package com.alrevo.run.presenter

import com.alrevo.run.model.Resp
import com.alrevo.run.util.PreferenceManager
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class UserSettingCallback : Callback<Resp<Resp.UserSetting>> {
    override fun onResponse(call: Call<Resp<Resp.UserSetting>>,
                            response: Response<Resp<Resp.UserSetting>>) {
        if (response.isSuccessful && response.body() != null) {
            val body = response.body()
            if (body != null) {
                if (1 == body.code && body.data != null) {
                    PreferenceManager.setUserSetting(body.data!!)
                }
            }
        }
    }

    /**
     * A network failure leaves the previously stored settings in place.
     */
    override fun onFailure(call: Call<Resp<Resp.UserSetting>>, t: Throwable) {
        //Nothing
    }
}
