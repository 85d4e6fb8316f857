/*
 * Builds, once in the constructor, a flat list of ScoreValue rows from the History array, reading
 * integral_str or social_str depending on type. Each target_month is split on "-", and an entry
 * keyed by the first part is merged into any earlier row with the same key. An entry keyed by the
 * second part is appended for every history. Binding adds a suffix chosen by the name's length and
 * shows the value with two decimals. No method changes the rows after construction.
 */
package com.alrevo.run.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.model.User
import java.text.DecimalFormat

/**
 * 我的积分适配器
 */

class ScoreAdapter(private val items: Array<User.Content.History>, private val type: ScoreType)
    : RecyclerView.Adapter<ScoreAdapter.ScoreViewHolder>() {

    // 按 key 判断相等，用于合并同一分组的积分
    private data class ScoreValue(val key: String, val name: String, var value: Float) {
        override fun hashCode(): Int {
            return key.hashCode()
        }

        override fun equals(other: Any?): Boolean {
            return key == (other as ScoreValue).key
        }
    }

    enum class ScoreType {
        integral,           //积分
        social
    }


    /**
     * Rows in order of first appearance; value is a var so merged entries are summed in place.
     */
    private val grouped = arrayListOf<ScoreValue>()

    init {
        groupHistory(items)
    }

    private fun groupHistory(histories: Array<User.Content.History>) {
        for (history in histories) {
            // The split must yield at least two parts, or date[1] throws
            // IndexOutOfBoundsException.
            val date = history.target_month.split("-")
            when (type) {
                ScoreAdapter.ScoreType.integral -> {
                    // Both entries take the same parsed amount; toFloat throws
                    // NumberFormatException for a non-numeric string.
                    val month = ScoreValue(date[0], date[0], history.integral_str.toFloat())
                    val year = ScoreValue(date[1], date[1], history.integral_str.toFloat())
                    //分别按月和年分组
                    val indexOfMonth = grouped.indexOf(month)
                    // Example: two histories sharing first part P with amounts 1.5 and 2 leave one
                    // P row worth 3.5, while each still appends its own second-part row.
                    if (indexOfMonth != -1) {
                        grouped[indexOfMonth].value += month.value
                    } else {
                        grouped.add(month)
                    }
                    grouped.add(year)
                }
                ScoreAdapter.ScoreType.social -> {
                    // Same steps as the integral branch, reading social_str instead.
                    val month = ScoreValue(date[0], date[0], history.social_str.toFloat())
                    val year = ScoreValue(date[1], date[1], history.social_str.toFloat())
                    val indexOfMonth = grouped.indexOf(month)
                    if (indexOfMonth != -1) {
                        grouped[indexOfMonth].value += month.value
                    } else {
                        grouped.add(month)
                    }
                    grouped.add(year)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return grouped.size
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ScoreViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_score, parent, false)
        return ScoreViewHolder(view)
    }


    override fun onBindViewHolder(holder: ScoreViewHolder?, position: Int) {
        val score = grouped[position]
        // A name of exactly four characters gets the year suffix and any other the month suffix;
        // copy keeps key and value unchanged.
        val newName = if (score.name.length == 4) score.name + "年" else score.name + "月"
        val s = score.copy(name = newName)
        holder?.showScore(s.name, s.value.toString())
    }

    class ScoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun showScore(month: String, value: String) {
            itemView.findViewById<TextView>(R.id.txt_my_score_item_name).text = month
            // value arrives as Float.toString output and is parsed back before formatting, so 3.5
            // shows as 3.50.
            itemView.findViewById<TextView>(R.id.txt_my_score_item_value).text = DecimalFormat("0.00").format(value.toFloat())
        }
    }

}
