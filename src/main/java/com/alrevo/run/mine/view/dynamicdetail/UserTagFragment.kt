/*
 * Lets the user pick profile tags from two flow layouts: the upper one lists the tags now shown
 * and the lower one lists candidates. Once the presenter is set, onActivityCreated asks it to load
 * tags, and showUserTags fills both layouts from the response. Clicking a candidate toggles it in
 * allTags and selectedPositions together and rebuilds the upper layout. submitTags saves allTags
 * as one comma-joined string, and showTagsSaved closes the host activity a second later.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.mine.activity.UserTagActivity
import com.alrevo.run.mine.contract.UserTagsContract
import com.alrevo.run.mine.model.http.UserTagsEntity
import com.alrevo.run.model.Resp
import com.alrevo.run.util.CommonUtils
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter
import com.zhy.view.flowlayout.TagView
import kotlinx.android.synthetic.main.fragment_user_tag.*

class UserTagFragment : BaseFragment() ,UserTagsContract.View2{

    private lateinit var presenter: UserTagsContract.Presenter

    // Set in onAttach by casting the host context, so any host other than UserTagActivity throws
    // ClassCastException there.
    private lateinit var activity: UserTagActivity

    // Tags shown in the upper layout, in display order; after showUserTags this is the response's
    // own show_impresses list, so adds and removes here change that list too.
    private var allTags=ArrayList<String>()

    // Indexes into my_impresses of the chosen candidates; its size is what the five-tag limit
    // checks.
    private val selectedPositions = ArrayList<Int>()

    private  var selectedAdapter:SelectedTagAdapter?=null

    private  var candidateAdapter:CandidateTagAdapter?=null

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        activity=context as UserTagActivity

    }


    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater?.inflate(R.layout.fragment_user_tag,container,false)

    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // presenter is lateinit, so setPresenter must run before this point or the access throws.
        presenter.loadUserTags()

    }





    override fun setPresenter(presenter: UserTagsContract.Presenter) {
        this.presenter =presenter
    }

    fun submitTags(){



        // Fewer than three tags gets a message and nothing is saved.
        if(allTags.size<=2){

            activity.showMessage("最少设置3个标签，请重新操作")
        }else{
            val buffer= StringBuffer()
            // Joins with commas and no trailing comma, e.g. ["run","swim","ride"] becomes
            // "run,swim,ride".
            for (i in 0..allTags.size-1){

                if(i!=allTags.size-1){
                    buffer.append(allTags[i]+",")
                }else{
                    buffer.append(allTags[i])
                }
            }
            val tags=buffer.toString()

            presenter.saveUserTag(tags)
        }

    }


    override fun showUserTags(resp: Resp<UserTagsEntity>) {

        CommonUtils.logMessage("showData",TAG)
        // Throws if the response carries no data.
        val data= resp.data!!

        allTags=data.show_impresses

        setupSelectedTags()



        candidateAdapter= CandidateTagAdapter(activity, data!!.my_impresses)

        // Candidate positions to pre-check, with room for five; slots left unfilled stay -1.
        val selectedPostions=intArrayOf(-1,-1,-1,-1,-1)
        var index=0

        // Pre-select the candidate tags that are already shown
        for(i in 0..data!!.my_impresses.size-1){

            // When a shown tag equals candidate i, i is recorded in both the array and
            // selectedPositions, so candidates already in the upper layout start checked.
            allTags.forEach { tag->
                if(tag==data!!.my_impresses[i]){
                    selectedPostions[index]=i
                    selectedPositions.add(i)
                    index++
                }
            }

        }

        candidateAdapter?.setSelectedList(*selectedPostions)

        can_choose_tag.adapter=candidateAdapter

        can_choose_tag.setOnSelectListener { selectPosSet ->
            CommonUtils.logMessage("setOnSelectListener $selectPosSet",TAG)
        }

        can_choose_tag.setOnTagClickListener { view, position, parent ->
            CommonUtils.logMessage("setOnTagClickListener position=$"+position,TAG)
            // A chosen candidate is unchosen by removing both its index and its text, then the
            // upper layout is rebuilt.
            if (selectedPositions.contains(position)) {
                // 已经选中状态
                selectedPositions.remove(position)
                allTags.remove(data.my_impresses[position])
                setupSelectedTags()
                true
            } else {
                // 未选中
                if (selectedPositions.size == 5) {
                    activity.showMessage("最多可选5个标签，请取消可选标签再操作")
                    true
                } else {
                    (view as TagView).isChecked = true
                    view.findViewById<TextView>(R.id.tv_tag)?.setCompoundDrawablesWithIntrinsicBounds(activity.resources.getDrawable(R.drawable.my_label_open), null, null, null)
                    selectedPositions.add(position)
                    allTags.add(data.my_impresses[position])
                    setupSelectedTags()
                    true
                }
            }
        }



    }



    private fun setupSelectedTags() {


        // A new adapter is built on every change; positions 0 to 4 are marked selected so each
        // shown tag, up to five, draws as checked.
        selectedAdapter= SelectedTagAdapter( activity, allTags)
        selectedAdapter?.setSelectedList(0,1,2,3,4)

        has_choose_tag.adapter=selectedAdapter

        // Clicking a shown tag only re-applies that selection, so tags cannot be removed from the
        // upper layout directly.
        has_choose_tag.setOnTagClickListener { view, position, parent ->
            selectedAdapter?.setSelectedList(0,1,2,3,4)
            true
        }


    }



    override fun showTagsLoadFailed(resp: Resp<*>?) {

    }

    override fun showTagsSaveFailed(resp: Resp<*>?) {

    }

    override fun showTagsSaved(msg: String) {
        activity!!.showMessage(msg)
        // Handler on the calling thread's looper; the activity finishes 1000 ms after the message.
        Handler().postDelayed({
            activity!!.finish()
        },1000)

    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class SelectedTagAdapter(private val context: Context, data: ArrayList<String>) : TagAdapter<String>(data) {

        override fun getView(parent: FlowLayout?, position: Int, t: String): View {
            val tvTag = View.inflate(context, R.layout.item_user_tag_tv, null) as TextView
            tvTag.text = t
            tvTag.setCompoundDrawablesWithIntrinsicBounds(activity.resources.getDrawable(R.drawable.my_label_open), null, null, null)
            return tvTag
        }

    }

    // Draws candidates with the closed icon; onSelected and unSelected swap it between open and
    // closed as the selection changes.
    inner class CandidateTagAdapter(private val context: Context, data: ArrayList<String>) : TagAdapter<String>(data) {
        override fun getView(parent: FlowLayout?, position: Int, t: String): View {
            val tvTag = View.inflate(context, R.layout.item_user_tag_tv, null) as TextView
            tvTag.text = t
            tvTag.setCompoundDrawablesWithIntrinsicBounds(activity.resources.getDrawable(R.drawable.my_label_close), null, null, null)
            return tvTag
        }

        override fun onSelected(position: Int, view: View?) {
            super.onSelected(position, view)
            if (view != null) {
                view.findViewById<TextView>(R.id.tv_tag)?.setCompoundDrawablesWithIntrinsicBounds(activity.resources.getDrawable(R.drawable.my_label_open), null, null, null)

            }
        }

        override fun unSelected(position: Int, view: View?) {
            super.unSelected(position, view)
            if (view != null) {
                view.findViewById<TextView>(R.id.tv_tag)?.setCompoundDrawablesWithIntrinsicBounds(activity.resources.getDrawable(R.drawable.my_label_close), null, null, null)

            }

        }
    }


}
