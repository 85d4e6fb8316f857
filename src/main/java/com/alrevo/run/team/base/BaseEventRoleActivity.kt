package com.alrevo.run.team.base

import com.alrevo.run.base.BaseActivity

/** Older name of the shared base, under which the event role screen extends it. */
typealias BaseEventRoleActivity = BaseActivity
