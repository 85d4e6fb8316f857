package com.alrevo.run.mine.fragment

/**
 * Checks a mainland identity card number: 15 digits (old form), or 17 digits and a check
 * character (0-9 or X) that matches the weighted sum of the first 17 digits.
 */
object IdCardValidator {
    private val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val checks = "10X98765432"

    fun isValid(num: String?): Boolean {
        val id = num?.trim()?.toUpperCase() ?: return false
        if (id.length == 15) return id.all { it.isDigit() }
        if (id.length != 18 || !id.substring(0, 17).all { it.isDigit() }) return false
        val sum = (0 until 17).sumBy { (id[it] - '0') * weights[it] }
        return checks[sum % 11] == id[17]
    }
}
