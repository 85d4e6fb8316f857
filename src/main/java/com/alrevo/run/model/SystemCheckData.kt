package com.alrevo.run.model

/**
 * One row of the system check page: what is checked and its value.
 */
class SystemCheckData(var name: String, var desc: String)
