/*
 * Lists runner search results, each row showing an avatar, a sex icon, a nickname, a description
 * and a follow button. The current user's id is read once when the adapter is built, and that
 * user's own row hides the follow button. A follow tap sends the wanted state and the user id to
 * the ResultDispatcher set with setOnFollowListener. Only when its callback reports success does
 * the bean's is_attent flip and the row rebind. Items are appended by addItems and emptied by
 * clearItems, and both listeners are lateinit, so they must be set before any tap.
 */
package com.alrevo.run.adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.callback.ResultCallback
import com.alrevo.run.callback.ResultDispatcher
import com.alrevo.run.model.SearchRunnerBean
import com.alrevo.run.util.PreferenceManager

class SearchRunnerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items = ArrayList<SearchRunnerBean>()
    /**
     * Read once when the adapter is created, so a later change of logged-in user is only seen by a
     * new adapter.
     */
    private val currentUserId = PreferenceManager.getUser().user_id
    private lateinit var onFollowListener: ResultDispatcher
    private lateinit var onItemClickListener: OnItemClickListener<SearchRunnerBean>

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        bindViewHolder(holder as SearchRunnerViewHolder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return createItemViewHolder(parent, viewType)
    }

    fun bindViewHolder(viewHolder: SearchRunnerViewHolder, position: Int) {
        val bean = items[position]
        // dontAnimate makes the avatar appear without a transition; the same system head shows
        // while it loads and if it fails.
        Glide.with(BaseApplication.getAppContext())
                .load(bean.avatar)
                .dontAnimate()
                .placeholder(R.drawable.system_head) //正在加载
                .error(R.drawable.system_head)//加载异常
                .into(viewHolder.headIv)

        // A sex of 0 gets the male icon; any other value gets the female icon.
        if (bean.sex == 0) {
            viewHolder.sexIv.setImageResource(R.drawable.icon_sex_man)
        } else {
            viewHolder.sexIv.setImageResource(R.drawable.icon_sex_girl)
        }
        viewHolder.teamNameTv.text = bean.nick_name
        viewHolder.teamDescTv.text = bean.dsc

        // Hides the follow button on the row of the logged-in user, since users don't follow
        // themselves here.
        if (bean.user_id == currentUserId) {
            viewHolder.followCb.visibility = View.GONE
        } else {
            viewHolder.followCb.visibility = View.VISIBLE
        }

        // The icon always mirrors is_attent, so rebinding after a change updates it.
        if (bean.is_attent) {
            viewHolder.followCb.setImageResource(R.drawable.button_follow_success)
        } else {
            viewHolder.followCb.setImageResource(R.drawable.button_follow)
        }
        viewHolder.followCb.setOnClickListener {
            // Sends the requested state rather than the current one: when is_attent is false, true
            // is sent as a follow request. The bean stays unchanged until the callback answers.
            onFollowListener?.dispatchResult(!bean.is_attent, bean.user_id, object : ResultCallback {
                override fun onResult(isSuccess: Boolean) {
                    if (isSuccess) {
                        // Flips the flag on the bean held in items, then rebinds this row so the
                        // icon and the next request use the new state; on failure both stay as
                        // they were.
                        bean.is_attent = !bean.is_attent
                        notifyItemChanged(position)
                    }
                }
            })
        }
        //添加item点击事件
        viewHolder.itemView.setOnClickListener {
            // Passes the position captured at bind time, along with the bean and the row view.
            onItemClickListener?.onItemClick(position, bean, viewHolder.itemView)
        }
    }

    fun createItemViewHolder(parent: ViewGroup, viewType: Int): SearchRunnerViewHolder {
        return SearchRunnerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_search_runner_list_item, parent, false))
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Appends to the rows already shown; call clearItems first to replace the results.
     */
    fun addItems(items: List<SearchRunnerBean>) {
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun clearItems() {
        this.items.clear()
        notifyDataSetChanged()
    }

    /**
     * Must be called before any follow tap, because the lateinit field throws if it is read unset.
     */
    fun setOnFollowListener(onFollowListener: ResultDispatcher) {
        this.onFollowListener = onFollowListener
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener<SearchRunnerBean>) {
        this.onItemClickListener = onItemClickListener
    }

    class SearchRunnerViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            bindViews(itemView)
        }

        /**
         * Views are looked up once per holder, and each cast throws if its id is missing from the
         * row layout.
         */
        fun bindViews(view: View) {
            headIv = view.findViewById<View>(R.id.iv_person_icon) as ImageView
            sexIv = view.findViewById<View>(R.id.iv_person_sex) as ImageView
            joinTeamIv = view.findViewById<View>(R.id.iv_join_team) as ImageView
            teamNameTv = view.findViewById<View>(R.id.tv_person_name) as TextView
            teamDescTv = view.findViewById<View>(R.id.tv_person_desc) as TextView
            followCb = view.findViewById<View>(R.id.cb_follow_flag) as ImageView
        }

        lateinit var headIv: ImageView
        lateinit var sexIv: ImageView
        lateinit var joinTeamIv: ImageView
        lateinit var teamNameTv: TextView
        lateinit var teamDescTv: TextView
        lateinit var followCb: ImageView
    }
}
