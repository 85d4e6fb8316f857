package com.alrevo.run.model

/**
 * A tag under a run record: flag 0 the shoe it came from, 1 an event it counted for, 2 a medal;
 * desc is the text shown.
 */
class RunFlagBean(var flag: Int, var desc: String)
