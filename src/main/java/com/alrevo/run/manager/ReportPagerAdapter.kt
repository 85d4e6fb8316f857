package com.alrevo.run.manager

import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.widget.ArrayAdapter
import android.widget.ListView
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Resp
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The report screen's pages, in the order given. */
class ReportPagerAdapter(fm: FragmentManager, private val fragments: List<Fragment>) : FragmentPagerAdapter(fm) {
    override fun getItem(position: Int) = fragments[position]

    override fun getCount() = fragments.size
}

/** Fetches one report and lists its rows; an answer with another code goes to the screen's error handling. */
internal fun <T> ListView.showReport(call: Call<Resp<T>>, rows: (T) -> List<String>) {
    call.enqueue(object : Callback<Resp<T>> {
        override fun onResponse(call: Call<Resp<T>>, response: Response<Resp<T>>) {
            val body = response.body()
            val data = body?.data
            if (body?.code == 1 && data != null) adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, rows(data))
            else (context as? BaseActivity)?.handleApiError(body)
        }

        override fun onFailure(call: Call<Resp<T>>, t: Throwable) {
            (context as? BaseActivity)?.handleApiError(null)
        }
    })
}
