/*
 * Loads country rank data for a week, month or year through teamService and hands each outcome to
 * the bound view. The constructor registers the presenter with the view through setPresenter, so
 * the view holds it once construction ends. Each load enqueues an asynchronous call and returns at
 * once; its callback then picks one of three view methods. Code 1 with non-null data and rank goes
 * to showCountryRank, any other parsed body goes to showError, and HTTP errors, empty bodies or
 * transport failures go to showLoadFailure.
 */
package com.alrevo.run.find.presenter

import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.find.contract.CountryRankContract
import com.alrevo.run.find.model.bean.CountryRank
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CountryRankPresenter(view: CountryRankContract.CountryRankView) : CountryRankContract.CountryRankPresenter {
    /**
     * Nullable, so every view call below uses a safe call; nothing in this class ever sets it to
     * null.
     */
    private var view:CountryRankContract.CountryRankView? = view
    private val api = ServiceGenerator

    /**
     * Inside init, view names the non-null constructor parameter, which shadows the nullable
     * property, so no safe call is needed here.
     */
    init {
        view.setPresenter(this)
    }

    /**
     * Sends provinceId, which may be null, as the first argument and null for the other two; the
     * result arrives later through the callback, not as a return value.
     */
    override fun loadWeekRank(provinceId:Int?) {
        api.teamService.getCountryWeekRank(provinceId,null,null)
                .enqueue(object : Callback<Resp<CountryRank>>{
                    override fun onResponse(call: Call<Resp<CountryRank>>?, response: Response<Resp<CountryRank>>?) {
                        // An HTTP error or empty body shows the load failure, not an error.
                        if (response != null && response.isSuccessful && response.body() != null){
                            // Success needs all three checks; for example, code 1 with data whose
                            // rank is null falls through to showError.
                            if (response.body()?.code == 1 && response.body()?.data != null && response.body()?.data?.rank!= null){
                                view?.showCountryRank(response.body()?.data!!)
                            } else {
                                // The body is non-null in this branch, so the cast only widens its
                                // type for showError.
                                view?.showError(response.body() as Resp<*>)
                            }
                        } else {
                            view?.showLoadFailure()
                        }
                    }

                    // Network errors and other transport exceptions end here and get the same
                    // showLoadFailure as an HTTP error.
                    override fun onFailure(call: Call<Resp<CountryRank>>?, t: Throwable?) {
                        view?.showLoadFailure()
                    }
                })
    }

    /**
     * Monthly rank, with the same success, error and failure rules as the weekly load.
     */
    override fun loadMonthRank(provinceId:Int?) {
        api.teamService.getCountryMonthRank(provinceId,null,null)
                .enqueue(object : Callback<Resp<CountryRank>>{
                    override fun onResponse(call: Call<Resp<CountryRank>>?, response: Response<Resp<CountryRank>>?) {
                        if (response != null && response.isSuccessful && response.body() != null){
                            if (response.body()?.code == 1 && response.body()?.data != null && response.body()?.data?.rank!= null){
                                view?.showCountryRank(response.body()?.data!!)
                            } else {
                                view?.showError(response.body() as Resp<*>)
                            }
                        } else {
                            view?.showLoadFailure()
                        }
                    }

                    override fun onFailure(call: Call<Resp<CountryRank>>?, t: Throwable?) {
                        view?.showLoadFailure()
                    }
                })
    }

    /**
     * Yearly rank, with the same success, error and failure rules as the weekly load.
     */
    override fun loadYearRank(provinceId:Int?) {
        api.teamService.getCountryYearRank(provinceId,null,null)
                .enqueue(object : Callback<Resp<CountryRank>>{
                    override fun onResponse(call: Call<Resp<CountryRank>>?, response: Response<Resp<CountryRank>>?) {
                        if (response != null && response.isSuccessful && response.body() != null){
                            if (response.body()?.code == 1 && response.body()?.data != null && response.body()?.data?.rank!= null){
                                view?.showCountryRank(response.body()?.data!!)
                            } else {
                                view?.showError(response.body() as Resp<*>)
                            }
                        } else {
                            view?.showLoadFailure()
                        }
                    }

                    override fun onFailure(call: Call<Resp<CountryRank>>?, t: Throwable?) {
                        view?.showLoadFailure()
                    }
                })
    }
}
