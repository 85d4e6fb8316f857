/*
 * Mutable curfew holder keyed by team_id, with start_time and end_time kept as plain strings.
 */
package com.alrevo.run.model

class Curfew {
    var id = 0
    var team_id = 0
    var start_time = ""
    var end_time = ""
}
