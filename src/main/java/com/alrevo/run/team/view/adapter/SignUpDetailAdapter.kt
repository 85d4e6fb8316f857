/*
 * Shows a read-only list of sign-up answers, one row per SignUpInfo, with each row pairing a field
 * label and its answer. setSignUpInfos copies the caller's list into the adapter's own list and
 * redraws. RecyclerView's create and bind calls are passed on to createDetailViewHolder and
 * bindViewHolder.
 */
package com.alrevo.run.team.view.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.model.TeamActionDetail

class SignUpDetailAdapter(private val activity: Activity):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val signUpInfos : ArrayList<TeamActionDetail.SignUpInfo> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createDetailViewHolder(parent,viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast always matches: viewType is ignored and createDetailViewHolder is the only
        // factory, so every holder is a SignUpDetailViewHolder.
        bindViewHolder(holder as SignUpDetailViewHolder,position)
    }

    override fun getItemCount(): Int {
        return signUpInfos.size
    }

    fun setSignUpInfos(dataList: ArrayList<TeamActionDetail.SignUpInfo>) {
        signUpInfos.clear()
        signUpInfos.addAll(dataList)
        notifyDataSetChanged()
    }

    fun createDetailViewHolder(parent: ViewGroup, viewType: Int): SignUpDetailViewHolder {
        val msgView = LayoutInflater.from(activity).inflate(R.layout.item_team_action_sign_msg,
                parent, false)
        return SignUpDetailViewHolder(msgView)
    }

    fun bindViewHolder(holder: SignUpDetailViewHolder, position: Int) {
        val signUpInfo: TeamActionDetail.SignUpInfo = signUpInfos[position]
        // The label gets a trailing colon, so name "Phone" shows "Phone:". A null name goes
        // through the string template as "null:".
        holder.nameText.text = "${signUpInfo.signUp_name}:"

        // Trimming drops padding, so " 138 " shows "138". A null value leaves the text blank.
        holder.detailText.text = signUpInfo.signUp_value?.trim()
    }

    class SignUpDetailViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.item_team_action_sign_msg_item)
        val detailText: TextView = itemView.findViewById(R.id.item_team_action_sign_msg_detail)
    }



}
