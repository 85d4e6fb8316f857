package com.alrevo.run.manager

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.alrevo.run.api.ServiceGenerator
import com.alrevo.run.model.Report
import com.alrevo.run.util.PreferenceManager

/**
 * The record page: the teams' rank report, the captains' ranking for the admin (role 0), else the
 * top and bottom teams of the members' ranking.
 */
class RecordReportFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = ListView(inflater.context)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val row = { t: Report.RankTeam -> "${t.rank}  ${t.name}  ${t.district}  ${t.avg_mileage}  ${t.synthetical_value}" }
        if (PreferenceManager.user.role == 0) {
            (view as ListView).showReport(ServiceGenerator.reportService().report_rank_captain(1)) { it.map(row) }
        } else {
            (view as ListView).showReport(ServiceGenerator.reportService().report_rank_member(1)) { (it.top_teams + it.bottom_teams).map(row) }
        }
    }
}
