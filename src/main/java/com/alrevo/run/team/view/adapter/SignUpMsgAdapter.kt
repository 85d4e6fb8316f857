/*
 * Shows a read-only list of a member's sign-up answers, one row per SignUpInfo, with the field
 * label and its answer. setSignUpInfos copies the given list into the adapter's own list and
 * redraws. RecyclerView's create and bind calls are passed on to createMsgViewHolder and
 * bindViewHolder.
 */
package com.alrevo.run.team.view.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.model.TeamActionDetail

class SignUpMsgAdapter(private val context: Context):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val signUpInfos : ArrayList<TeamActionDetail.SignUpInfo> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createMsgViewHolder(parent,viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // viewType is ignored and every holder comes from createMsgViewHolder, so this cast always
        // matches.
        bindViewHolder(holder as SignUpMsgViewHolder,position)
    }

    override fun getItemCount(): Int {
        return signUpInfos.size
    }

    fun setSignUpInfos(dataList: ArrayList<TeamActionDetail.SignUpInfo>) {
        signUpInfos.clear()
        signUpInfos.addAll(dataList)
        notifyDataSetChanged()
    }

    fun createMsgViewHolder(parent: ViewGroup, viewType: Int): SignUpMsgViewHolder {
        // Passing parent with attachToRoot false gives the row the parent's layout params but
        // leaves attaching to RecyclerView.
        val msgView = LayoutInflater.from(context).inflate(R.layout.item_team_action_member_sign_msg,
                parent, false)
        return SignUpMsgViewHolder(msgView)
    }

    fun bindViewHolder(holder: SignUpMsgViewHolder, position: Int) {
        val signUpInfo: TeamActionDetail.SignUpInfo = signUpInfos.get(position)
        // The label gets a trailing colon, and a null name shows as "null:". The value is shown as
        // stored, untrimmed, so " 138 " keeps its spaces.
        holder.nameText.text = "${signUpInfo.signUp_name}:"
        holder.detailText.text = signUpInfo.signUp_value
    }

    class SignUpMsgViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.item_team_action_sign_msg_item)
        val detailText: TextView = itemView.findViewById(R.id.item_team_action_sign_msg_detail)
    }


}
