package com.alrevo.run.util

/**
 * Carries a comment action from a list row to its screen: steps or pos hold the row position,
 * seconds the comment position, calories or calorie the action (1 comment, 2 reply) and title
 * the name of the user replied to.
 */
class Record {
    var steps = 0
    var seconds = 0
    var calories = 0
    var title = ""
    var pos = 0
    var calorie = 0
}
