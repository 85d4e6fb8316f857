/*
 * Retrofit callback for a team notice ID request; both methods are empty, so results and failures
 * are discarded.
 */
package com.alrevo.run.running

import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal class TeamNoticeCallback : Callback<Resp<Resp.TeamNoticeID>> {

  override fun onResponse(call: Call<Resp<Resp.TeamNoticeID>>, response: Response<Resp<Resp.TeamNoticeID>>) {
  }

  override fun onFailure(call: Call<Resp<Resp.TeamNoticeID>>, throwable: Throwable) {
  }
}
