package com.alrevo.run.team.contract

import com.alrevo.run.mine.listener.ValueCallback2
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.SearchTeamBean

interface SearchTeamContract {

    interface SearchTeamHolder : ValueCallback2<Presenter> {
        /** The teams whose name holds the keyword, or null when the request failed. */
        fun showTeams(resp: Resp<OfficialEventList<SearchTeamBean>>?)
    }

    interface Presenter {
        fun searchTeam(keyword: String)
    }
}
