/*
 * Fetches the user's charm info and splits it into two lists. body.oneTime goes to oneAdapter,
 * body.today goes to taskAdapter, and the whole bean goes to view.showCharmInfo. The constructor
 * hands both adapters to the view and listens to both, so a selection in either list reaches
 * onSelected. Loads are gated by needRefresh, and errors go to view.onResponse2.
 */
package com.alrevo.run.presenter

import android.content.Intent
import com.alrevo.run.adapter.CharmTaskAdapter
import com.alrevo.run.adapter.CharmTaskAdapter2
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.callback.CharmContract
import com.alrevo.run.callback.SelectionListener
import com.alrevo.run.model.CharmInfoBean
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CharmPresenter(mView: CharmContract.Presenter, mApi: ServiceGenerator) : CharmContract.View2, SelectionListener {

  /**
   * This starts true so that the first refreshIfNeeded call loads the data.
   */
  private var needRefresh = true
  private lateinit var view: CharmContract.Presenter
  private lateinit var api: ServiceGenerator
  private lateinit var oneAdapter: CharmTaskAdapter
  private lateinit var taskAdapter: CharmTaskAdapter2

  init {
    view = mView
    view.setPresenter(this)
    api = mApi
    oneAdapter = CharmTaskAdapter()
    taskAdapter = CharmTaskAdapter2()
    mView.setAdapters(oneAdapter, taskAdapter)
    oneAdapter.setTypeJumpListener(this)
    taskAdapter.setTypeJumpListener(this)
  }

  override fun accept(intent: Intent) {
  }

  fun loadCharmInfo() {
    // Clearing the flag before the request means further refreshIfNeeded calls do not start another
    // load unless onSelected sets it again.
    needRefresh = false
    api.getUserService().getMineCharmInfo().enqueue(object : Callback<Resp<CharmInfoBean>> {
      override fun onResponse(call: Call<Resp<CharmInfoBean>>?, response: Response<Resp<CharmInfoBean>>?) {
        if (response!!.isSuccessful && response.code() == 200) {
          if (response.body()!!.code == 1) {
            // Old items are cleared only after a successful code 1 reply, so on any error the
            // previous lists stay shown.
            oneAdapter.clear()
            taskAdapter.clearTasks()
            val body = response.body()!!.data!!
            view.showCharmInfo(body)
            oneAdapter.addItems(body.oneTime)
            taskAdapter.addTasks(body.today)
            return
          }
        }
        // Reached for non-200 HTTP replies and for bodies whose code is not 1. The body can be
        // null on HTTP errors.
        view.onResponse2(response.code(), response.body())
      }

      override fun onFailure(call: Call<Resp<CharmInfoBean>>?, t: Throwable?) {
        // A network failure is reported as code 0. needRefresh stays false, so refreshIfNeeded
        // will not retry until onSelected runs.
        view.onResponse2(0, Resp<Any>())
      }
    })
  }

  override fun onSelected(type: Int) {
    // A selection marks the data stale. The reload waits until the next refreshIfNeeded.
    needRefresh = true
    view.openTaskPage(type)
  }

  override fun refreshIfNeeded() {
    if (needRefresh) {
      needRefresh = false
      loadCharmInfo()
    }
  }
}
