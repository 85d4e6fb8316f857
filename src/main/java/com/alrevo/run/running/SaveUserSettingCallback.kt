/*
 * Handles the server reply to the settings upload queued in RunSettingActivity.onDestroy. A
 * successful HTTP response whose body has code 1 and non-null data overwrites the local setting in
 * preferences; other responses and failures leave it unchanged.
 */
package com.alrevo.run.running

import com.alrevo.run.model.Resp
import com.alrevo.run.util.PreferenceManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SaveUserSettingCallback : Callback<Resp<Resp.UserSetting>> {
    override fun onResponse(call: Call<Resp<Resp.UserSetting>>, response: Response<Resp<Resp.UserSetting>>) {
        if(response.isSuccessful && response.body()!=null){
            if (response.body()?.code == 1 && response.body()?.data != null){
                PreferenceManager.setUserSetting(response.body()!!.data!!)
            }
        }
    }

    override fun onFailure(call: Call<Resp<Resp.UserSetting>>, t: Throwable) {

    }

}
