package com.alrevo.run.team.activity.module

import com.alrevo.run.team.contract.SearchTeamContract

/**
 * Wraps a SearchTeamContract.SearchTeamHolder as a read-only property.
 */
class SearchTeamModule(val view: SearchTeamContract.SearchTeamHolder)
