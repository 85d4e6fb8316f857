/*
 * Loads a list of strings from the presenter once the activity is created and shows them in a
 * three-column grid. Tapping an item returns it to the caller under "update_user_bg" with result
 * code 200 and closes the host. The host must be an OfficialBgActivity, and setPresenter must run
 * before onActivityCreated.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.mine.activity.OfficialBgActivity
import com.alrevo.run.mine.contract.StringListContract
import com.alrevo.run.mine.view.adapter.OfficialBgAdapter
import com.alrevo.run.model.Resp
import kotlinx.android.synthetic.main.fragment_official_bg.*

/**
 * 官方背景图的fragment
 */
class OfficialBgFragment : BaseFragment(), StringListContract.View2 {
    private lateinit var mPresenter: StringListContract.Presenter

    private lateinit var mActivity: OfficialBgActivity

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        this.mActivity = context as OfficialBgActivity
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_official_bg, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mPresenter.loadStringList()
    }

    override fun showStringListError(resp: Resp<ArrayList<String>>?) {

    }

    override fun showStringList(resp: Resp<ArrayList<String>>) {
        // Every response builds a new layout manager and adapter, which replace whatever the grid
        // showed before.
        rv.layoutManager = GridLayoutManager(mActivity, 3)
        rv.adapter = OfficialBgAdapter(mActivity, resp.data!!) {
            // The result code is the literal 200, not RESULT_OK, so the caller must match 200.
            mActivity.setResult(200, Intent().putExtra("update_user_bg", it))
            mActivity.finish()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun setPresenter(presenter: StringListContract.Presenter) {
        mPresenter = presenter
    }


}
