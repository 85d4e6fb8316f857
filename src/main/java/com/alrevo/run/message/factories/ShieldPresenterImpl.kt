/*
 * Runs follow, unfollow, report, shield and shield-status requests for one view and turns each
 * reply into a view callback. The constructor registers itself as the view's presenter, and each
 * method then enqueues a single asynchronous call with no shared state beyond the view. All five
 * replies use the same test: non-null response, successful HTTP status, body code 1 and non-null
 * data; otherwise showFailure gets the body, and a transport error gives showFailure(null). The
 * calls are independent, so their replies may reach the view in any order.
 */
package com.alrevo.run.message.factories

import com.google.gson.JsonObject
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.message.contract.ShieldContract
import com.alrevo.run.message.model.ShieldBean
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ShieldPresenterImpl(view: ShieldContract.ShieldView) : ShieldContract.ShieldPresenter {

    /**
     * Set once at construction; each callback below reads it when its reply arrives.
     */
    private var view: ShieldContract.ShieldView = view

    private val api = ServiceGenerator

    init {
        // Registers this presenter with its view
        this.view.setPresenter(this)
    }

    override fun detach() {}

    override fun addAttention(userId: Int) {
        api.attentionService.addAttention(userId)
                .enqueue(object : Callback<Resp<JsonObject>> {
                    override fun onFailure(call: Call<Resp<JsonObject>>?, t: Throwable?) =
                            view.showFailure(null)

                    override fun onResponse(call: Call<Resp<JsonObject>>?, response: Response<Resp<JsonObject>>?) {
                        if (response != null && response.isSuccessful &&
                                (response.body()?.code == 1) &&
                                response.body()?.data != null) {
                            // Only the body's msg reaches the view; the data object is checked for
                            // presence and then dropped.
                            view.showFollowSuccess(response.body()!!.msg)
                        } else {
                            view.showFailure(response?.body())
                        }
                    }
                })
    }

    override fun report(userId: Int, type: Int) {
        // report answers with a Team.Evict payload, which is checked for presence but never read.
        api.chatService.report(userId, type).enqueue(object : Callback<Resp<Team.Evict>> {
            override fun onFailure(call: Call<Resp<Team.Evict>>?, t: Throwable?) {
                view.showFailure(null)
            }

            override fun onResponse(call: Call<Resp<Team.Evict>>?, response: Response<Resp<Team.Evict>>?) {
                if (response != null && response.isSuccessful && (response.body()?.code == 1) && response.body()?.data != null) {
                    view.showReportSuccess(response.body()!!.msg)
                } else {
                    view.showFailure(response?.body())
                }
            }

        })
    }

    override fun cancelAttention(userId: Int) {
        // Same flow as addAttention but through cancelAttent, ending in showCancelSuccess.
        api.attentionService.cancelAttent(userId)
                .enqueue(object : Callback<Resp<JsonObject>> {
                    override fun onFailure(call: Call<Resp<JsonObject>>?, t: Throwable?) =
                            view.showFailure(null)

                    override fun onResponse(call: Call<Resp<JsonObject>>?, response: Response<Resp<JsonObject>>?) {
                        if (response != null && response.isSuccessful && (response.body()?.code == 1) && response.body()?.data != null) {
                            view.showCancelSuccess(response.body()!!.msg)
                        } else {
                            view.showFailure(response?.body())
                        }
                    }

                })
    }

    override fun shield(userId: Int, type: Int) {
        // The service takes the type first, then the user to shield.
        api.chatService.shield(type, userId).enqueue(object : Callback<Resp<Team.Evict>> {
            override fun onFailure(call: Call<Resp<Team.Evict>>?, t: Throwable?) {
                view.showFailure(null)
            }

            override fun onResponse(call: Call<Resp<Team.Evict>>?, response: Response<Resp<Team.Evict>>?) {
                // For shield(42, 2) a successful reply calls onShieldUpdated(2), so the view knows
                // the new state only from the type it sent.
                if (response != null && response.isSuccessful && (response.body()?.code == 1) && response.body()?.data != null) {
                    // On success the view gets the type back rather than any server data.
                    view.onShieldUpdated(type)
                } else {
                    view.showFailure(response?.body())
                }
            }

        })
    }

    override fun checkShield(userId: Int) {
        // Unlike the other calls, the whole body reaches the view, so showShieldStatus can read
        // the ShieldBean in data, which this check has made non-null.
        api.chatService.isShield(userId).enqueue(object : Callback<Resp<ShieldBean>> {
            override fun onFailure(call: Call<Resp<ShieldBean>>?, t: Throwable?) {
                view.showFailure(null)
            }

            override fun onResponse(call: Call<Resp<ShieldBean>>?, response: Response<Resp<ShieldBean>>?) {
                if (response != null && response.isSuccessful && (response.body()?.code == 1) && response.body()?.data != null) {
                    view.showShieldStatus(response.body()!!)
                } else {
                    view.showFailure(response?.body())
                }
            }

        })
    }
}
