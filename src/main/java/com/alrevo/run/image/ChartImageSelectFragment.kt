/*
 * Shows server-supplied image URLs in a three-column grid and passes a tapped URL to the
 * registered UrlCallBack. onCreateView inflates the list, attaches a UrlAdapter with its click
 * listener, then starts the chart request; the asynchronous response fills the adapter later.
 * Clicks read callBack at the moment of tapping, so setCallBack can be called before or after the
 * view exists.
 */
package com.alrevo.run.image

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.model.Resp

import me.alnerix.imageselect.UrlAdapter

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChartImageSelectFragment : BaseFragment() {

  private var recyclerView: RecyclerView? = null

  private var adapter: UrlAdapter? = null

  private var callBack: UrlCallBack? = null


  override fun onCreateView(
    inflater: LayoutInflater?, container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // Inflate the layout for this fragment
    val rootView = inflater?.inflate(R.layout.image_select_recyclerview, container, false)
    recyclerView = rootView?.findViewById(R.id.image_select_recyclerview)
    recyclerView?.layoutManager = GridLayoutManager(context, 3)
    // The !! requires the fragment to be attached to a context at this point, otherwise it throws.
    adapter = UrlAdapter(context!!)
    recyclerView?.adapter = adapter
    adapter?.setListener(object : UrlAdapter.OnUrlClickListener {
      override fun onItemClick(url: String, position: Int) {
        // With no callback set, the tap is silently dropped.
        callBack?.onUrlSelected(url)
      }
    })
    loadChartList()
    return rootView
  }

  private fun loadChartList() {
    getApiService().chartApi().getChartLet().enqueue(object : Callback<Resp<ArrayList<String>>>{
      override fun onFailure(call: Call<Resp<ArrayList<String>>>?, t: Throwable?) {

      }

      override fun onResponse(call: Call<Resp<ArrayList<String>>>?, response: Response<Resp<ArrayList<String>>>?) {
        // Only a successful HTTP response whose body carries code 1 is used; anything else leaves
        // the grid as it was.
        if (response != null && response.isSuccessful && response.body() != null && response.body()?.code == 1) {
          response.body()?.data?.let {
            // An empty list is skipped, so existing items are kept rather than cleared.
            if (it.isNotEmpty()) {
              adapter?.replaceData(it)
            }
          }
        }
      }

    })
  }


  override fun onDestroy() {
    super.onDestroy()
  }


  override fun onStart() {
    super.onStart()

  }

  override fun onResume() {
    super.onResume()
  }

  fun setCallBack(callBack: UrlCallBack) {
    this.callBack = callBack
  }

  override fun onDestroyView() {
    super.onDestroyView()

  }

  interface UrlCallBack {
    fun onUrlSelected(url: String)
  }
}
