/*
 * Shows one sports table, chosen by an integer type from the fragment arguments, as an expandable
 * list, or as a shared no-data panel when the list is empty or loading fails. A Dagger component,
 * whose module wraps this fragment as the view, injects the presenter. Each resume asks the
 * presenter to load the table. The presenter answers through showSportsTable, showNetError or
 * showResponseError. Each of these switches the same panel views on or off, so the last callback
 * decides what is visible.
 */
package com.alrevo.run.sportplan.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.sportplan.contract.SportsTableContract
import com.alrevo.run.model.Resp
import com.alrevo.run.sportplan.activity.SportsProjectCreatedActivity
import com.alrevo.run.sportplan.activity.SportsProjectTableActivity
import com.alrevo.run.sportplan.activity.di.SportsTableComponent
import com.alrevo.run.sportplan.activity.impl.SportsTableModule
import com.alrevo.run.sportplan.model.bean.SportsTable
import com.alrevo.run.sportplan.presenter.TablePresenterImpl
import com.alrevo.run.sportplan.ui.adapter.SportsProjectTableAdapter

import javax.inject.Inject

class SportsProjectTableFragment : BaseFragment(), SportsTableContract.SportsTableView {

    @Inject lateinit var mPresenter: TablePresenterImpl

    private var expandableList: ExpandableListView? = null
    private var noDataLayout: LinearLayout? = null
    private var descText: TextView? = null
    private var createButton: TextView? = null
    private var refreshButton: TextView? = null
    private var iconView: ImageView? = null

    private var adapter: SportsProjectTableAdapter? = null

    /**
     * -1 marks the table that offers a create button when it is empty. The values 1, 2 and 3 each
     * pick their own empty-state text.
     */
    private var type = -1

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // The !! throws if the fragment is created without arguments. A bundle without the TYPE
        // key leaves type at -1.
        type = arguments!!.getInt("TYPE", -1)

        // Injection has to finish before onResume, because reading the lateinit mPresenter any
        // earlier throws.
        SportsTableComponent.builder()
            .sportsTableModule(SportsTableModule(this))
            .build()
            .inject(this)

        val view = LayoutInflater.from(context).inflate(R.layout.fragment_sports_project_table,container,false)
        expandableList = view.findViewById(R.id.fragment_sports_project_table_expandable) as ExpandableListView
        noDataLayout = view.findViewById(R.id.fragment_sports_project_table_nodata) as LinearLayout
        descText = view.findViewById(R.id.fragment_sports_project_table_desc) as TextView
        createButton = view.findViewById(R.id.fragment_sports_project_table_create) as TextView
        refreshButton = view.findViewById(R.id.fragment_sports_project_table_refresh) as TextView
        iconView = view.findViewById(R.id.fragment_sports_project_table_icon) as ImageView

        adapter = SportsProjectTableAdapter(context)
        // Passing null removes the default expand and collapse arrows from groups and children.
        expandableList?.setGroupIndicator(null)
        expandableList?.setChildIndicator(null)
        expandableList?.setAdapter(adapter)

        return view
    }

    override fun onResume() {
        super.onResume()
        // Loading on every resume also reloads the table after returning from another screen, such
        // as the create activity started below.
        mPresenter.loadTable(type)
    }

    override fun showSportsTable(data: SportsTable) {

        // Presenter callbacks can arrive after the host activity is gone or finishing; touching
        // views then is skipped.
        if (activity == null || activity!!.isFinishing) {
            return
        }

        if (data.list.isEmpty()) {

            //无数据

            if (type == -1) {
                //目标表
                noDataLayout?.setVisibility(View.VISIBLE)
                expandableList?.setVisibility(View.GONE)
                createButton?.setVisibility(View.VISIBLE)
                refreshButton?.setVisibility(View.GONE)
                iconView?.setImageResource(R.drawable.icon_no_data)
                descText?.setText(getString(R.string.text_sports_nodata))
                createButton?.setText("定个小目标")
                // Each empty result sets a new listener, which replaces the previous one, so
                // clicks start only one activity.
                createButton?.setOnClickListener{
                    startActivity(Intent(context, SportsProjectCreatedActivity::class.java))
                }
            } else {
                noDataLayout?.setVisibility(View.VISIBLE)
                expandableList?.setVisibility(View.GONE)
                createButton?.setVisibility(View.GONE)
                refreshButton?.setVisibility(View.GONE)
                iconView?.setImageResource(R.drawable.icon_no_data)

                // No branch matches other type values, so the description keeps whatever text it
                // showed before.
                when (type) {

                    1 -> {
                        //进行中
                        descText?.setText("暂无进行中记录~")
                    }

                    2 -> {
                        //已完成
                        descText?.setText("暂无已完成记录~")
                    }

                    3 -> {
                        //未完成
                        descText?.setText("暂无未完成记录~")
                    }
                }
            }

        } else {
            noDataLayout?.setVisibility(View.GONE)
            expandableList?.setVisibility(View.VISIBLE)
            // Every group is then expanded. For example, a list of 3 entries expands groups 0, 1
            // and 2.
            adapter?.setMonths(data.list)
            val groupSize = data.list.size
            (0 until groupSize).forEach {
                expandableList?.expandGroup(it)
            }
        }
    }

    override fun showNetError() {
        if (activity == null || activity!!.isFinishing) {
            return
        }
        // This shows the network-error state with a retry button.
        noDataLayout?.setVisibility(View.VISIBLE)
        expandableList?.setVisibility(View.GONE)
        refreshButton?.setVisibility(View.VISIBLE)
        createButton?.setVisibility(View.GONE)
        iconView?.setImageResource(R.drawable.icon_net_error)
        descText?.setText("对不起,服务器出去跑步了\n请稍等片刻···")

        // A retry reloads this fragment's table and also calls loadTableBottom on the host. The
        // error panel stays visible until the next presenter callback replaces it.
        refreshButton?.setOnClickListener {
            mPresenter.loadTable(type)
            // The cast assumes the host is a SportsProjectTableActivity; any other host throws
            // ClassCastException.
            if (activity != null) {
                (activity as SportsProjectTableActivity).loadTableBottom()
            }
        }
    }

    /**
     * Error handling for the response is left to the host, which must be a BaseActivity.
     */
    override fun showResponseError(resp: Resp<*>) {

        if (activity == null || activity!!.isFinishing) {
            return
        }

        (activity as BaseActivity).handleApiError(resp)

    }

    /**
     * Replaces the injected presenter. The cast throws unless the argument is a
     * TablePresenterImpl.
     */
    override fun setPresenter(presenter: SportsTableContract.SportsTablePresenter) {
        this.mPresenter = presenter as TablePresenterImpl
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
