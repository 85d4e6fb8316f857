/*
 * Shows an editable sign-up form and writes each answer back into the adapter's own SignUpInfo
 * list as the user edits. setSignUpInfos copies the fields in. For each row, bindViewHolder sets
 * up either a two-choice gender tag picker or a text box. The callbacks set up there change
 * signUp_value in place at the bound position. Callers read the edited answers through signUpInfos
 * or getSignUpInfoList, which both hand out that same live list.
 */
package com.alrevo.run.team.view.adapter

import android.app.Activity
import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.model.TeamActionDetail
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagFlowLayout

class SignUpManageAdapter(private val activity: Activity):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val signUpInfos : ArrayList<TeamActionDetail.SignUpInfo> = ArrayList()
    /**
     * Tag order sets the stored codes: index 0 maps to "男" and index 1 to "女" in the binding
     * below.
     */
    private val genderOptions = arrayListOf("男性","女性")

    fun getSignUpInfoList(): ArrayList<TeamActionDetail.SignUpInfo> {
        return signUpInfos
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createManageViewHolder(parent,viewType)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as SignUpManageViewHolder,position)
    }

    override fun getItemCount(): Int {
        return signUpInfos.size
    }

    /**
     * The list is cleared before adding, so earlier edits held in it are dropped along with the
     * old rows.
     */
    fun setSignUpInfos(dataList: ArrayList<TeamActionDetail.SignUpInfo>) {
        signUpInfos.clear()
        signUpInfos.addAll(dataList)
        notifyDataSetChanged()
    }

    fun createManageViewHolder(parent: ViewGroup, viewType: Int): SignUpManageViewHolder {
        val manageView = LayoutInflater.from(activity).inflate(R.layout.item_team_action_sign_manage,
                parent, false)
        return SignUpManageViewHolder(manageView)
    }

    fun bindViewHolder(holder: SignUpManageViewHolder, position: Int){
        // The holder is marked not recyclable, so RecyclerView does not hand this row's view, with
        // its listeners and tag picker, to another position.
        holder.setIsRecyclable(false)
        val signUpInfo: TeamActionDetail.SignUpInfo = signUpInfos[position]
        holder.nameText.text = "${signUpInfo.signUp_name}:"

        // Only a field named exactly "性别" (gender) gets the tag picker. Every other field gets the
        // text box.
        if(signUpInfo.signUp_name == "性别") {
            holder.valueEdit.visibility = View.GONE
            holder.tagLayout.visibility = View.VISIBLE

            // A fresh tag adapter is built on each bind, so the shown selection comes only from
            // the stored value below.
            val tagAdapter = SignUpTagAdapter(activity,genderOptions)

            holder.tagLayout.setAdapter(tagAdapter)

            if (signUpInfo.signUp_value != null && !signUpInfo.signUp_value.isNullOrEmpty()) {
                val value = signUpInfo.signUp_value
                // "女" is tested first, so a value holding both characters counts as female. For
                // example, "女性" selects index 1 and is rewritten to "女", and "男性" selects index 0
                // and becomes "男". A value with neither character leaves no tag selected and the
                // value unchanged.
                if (value!!.contains("女")) {
                    tagAdapter.setSelectedList(1)
                    signUpInfos[position].signUp_value = "女"
                } else if (value.contains("男")) {
                    tagAdapter.setSelectedList(0)
                    signUpInfos[position].signUp_value = "男"
                }
            }

            // A tap selects only the tapped tag and stores its code. Any position other than 0
            // stores "女".
            holder.tagLayout.setOnTagClickListener { _, tagPosition, _ ->
                tagAdapter.setSelectedList(tagPosition)
                if(tagPosition == 0) {
                    signUpInfos[position].signUp_value = "男"
                } else {
                    signUpInfos[position].signUp_value = "女"
                }
                true
            }
        } else {
            holder.valueEdit.visibility = View.VISIBLE
            holder.tagLayout.visibility = View.GONE

            // Drop the watcher left over from a previous binding of this view
            val oldWatcher = holder.valueEdit.tag
            if(oldWatcher is TextWatcher) {
                holder.valueEdit.removeTextChangedListener(oldWatcher)
            }

            // signUp_name must be non-null here, or the !! throws. Names containing 电话号 (phone
            // number) or 身份证号 (ID number) get a numeric keyboard. Other names keep whatever input
            // type the view already has.
            if (signUpInfo.signUp_name!!.contains("电话号")) {
                holder.valueEdit.inputType = InputType.TYPE_CLASS_NUMBER
            } else if (signUpInfo.signUp_name!!.contains("身份证号")) {
                holder.valueEdit.inputType = InputType.TYPE_CLASS_NUMBER
            }

            // An empty answer shows a prompt built from the field name, such as "请输入您的电话号".
            // Otherwise the trimmed stored answer is filled in.
            if(signUpInfo.signUp_value == null || signUpInfo.signUp_value!!.isEmpty()) {
                holder.valueEdit.hint = "请输入您的${signUpInfo.signUp_name}"
            } else {
                holder.valueEdit.setText(signUpInfo.signUp_value?.trim())
            }


            // The watcher is added only after setText above, so filling in the stored answer does
            // not write it back. Each change stores the trimmed text at this row's position.
            // Clearing the box stores "" rather than null.
            val watcher = object : TextWatcher {
                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                    if (!charSequence.toString().isEmpty()){
                        signUpInfos[position].signUp_value = charSequence.toString().trim()
                    }else{
                        signUpInfos[position].signUp_value = ""
                    }
                }

                override fun beforeTextChanged(sequence: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun afterTextChanged(s: Editable?) {

                }
            }

            holder.valueEdit.addTextChangedListener(watcher)
            // The watcher is kept in the view's tag so the next bind of this view can find and
            // remove it. That way one box never updates two rows.
            holder.valueEdit.tag =watcher
        }
    }


    class SignUpManageViewHolder(itemView: View):RecyclerView.ViewHolder(itemView) {
        val nameText: TextView = itemView.findViewById(R.id.item_team_action_sign_manage_item)
        val valueEdit: TextView = itemView.findViewById(R.id.item_team_action_sign_manage_ed)
        val tagLayout: TagFlowLayout = itemView.findViewById(R.id.item_team_action_sign_manage_tab)
    }


    /**
     * Builds one tag view per option. The root of item_tag_sex_select must be a TextView, or the
     * cast throws.
     */
    class SignUpTagAdapter(private val context: Context,data: ArrayList<String>): TagAdapter<String>(data) {
        override fun getView(parent: FlowLayout?, position: Int, item: String): View {
            val sx: TextView = View.inflate(context, R.layout.item_tag_sex_select, null) as TextView
            sx.text  = item
            return sx
        }
    }



}
