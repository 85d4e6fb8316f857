package com.alrevo.run.manager

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.alrevo.run.api.ServiceGenerator

/**
 * The admin's (role 0) data page: the captains' report, the overview first, then one row each,
 * with this week against last week and this month against the two before.
 */
class AdminReportFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = ListView(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as ListView).showReport(ServiceGenerator.reportService().report_captain(1)) { report ->
            (listOf(report.overview) + report.detail).map {
                "${it.name}  ${it.last_week} → ${it.now} (${it.week_growth})  ${it.two_monthes_ago} / ${it.last_month} (${it.month_growth})"
            }
        }
    }
}
