package com.alrevo.run.mine.model.http

/**
 * One step of StepView: its label and its state (1 done, 0 not yet, other values need attention).
 */
data class StepBean(var name: String, var state: Int)
