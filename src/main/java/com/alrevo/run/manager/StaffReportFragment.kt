/*
 * Shows staff the number of members as a one-row list: the page is a bare ListView built in code
 * and filled once its view exists.
 */
package com.alrevo.run.manager

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.alrevo.run.api.ServiceGenerator

/** The staff's (roles 1..4) data page: the members' report, the number of members. */
class StaffReportFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = ListView(inflater.context)

    /**
     * The count arrives later; until then, or if the call fails or answers with another code, the
     * list stays empty.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        (view as ListView).showReport(ServiceGenerator.reportService().report_member()) { listOf(it.member_num.toString()) }
    }
}
