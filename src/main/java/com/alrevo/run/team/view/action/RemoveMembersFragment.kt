/*
 * Shows a team's members page by page, lets the user tick members and, after a confirmation
 * dialog, removes the ticked ones through the presenter. On attach it binds to the host activity,
 * which supplies the team id, role, progress display and error handling, and it registers as that
 * activity's remove listener. Pull-to-refresh sets page to 1 and load-more increments it, and
 * showManagers reads page to decide whether to rebuild the screen or append rows. On page 1 the
 * first member is drawn in a fixed header and only the rest go to the list. Ticked members pile up
 * across pages until a removal succeeds, which clears them and reloads from page 1.
 */
package com.alrevo.run.team.view.action

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.alrevo.run.R
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.team.activity.RemoveTeamMembersActivity
import com.alrevo.run.team.contract.TeamManagerListContract
import com.alrevo.run.team.model.http.Manager
import com.alrevo.run.team.photo.ImageCaptureFragment
import com.alrevo.run.team.view.adapter.TeamMemberSelectAdapter
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.widget.CircleImageView

/**
 * 移除跑队成员
 */
class RemoveMembersFragment : ImageCaptureFragment(),
        RemoveTeamMembersActivity.RemoveListener,
        TeamManagerListContract.View2 {

    /**
     * Must be assigned through setPresenter before onActivityCreated runs loadManagers, or reading
     * this lateinit property throws.
     */
    private lateinit var presenter: TeamManagerListContract.Presenter

    private var countText: TextView? = null
    private var adapter: TeamMemberSelectAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SmartRefreshLayout? = null

    //分页
    private var page = 1
    private val pageSize = 15
    /**
     * Passed to every query; apart from the reset to empty in onDestroyView, nothing here assigns
     * it.
     */
    private var keyword = ""

    /**
     * Filled by the adapter's tap callback, so contains and remove depend on how Manager defines
     * equality; ticks persist across pages until a removal succeeds or the view is destroyed.
     */
    private var selectedMembers = ArrayList<Manager>()

    /**
     * Assigned in onAttach; the cast there throws ClassCastException if the host is any other
     * activity.
     */
    private lateinit var activity: RemoveTeamMembersActivity

    companion object RemoveMembersFragmentFactory {

        private var instance: RemoveMembersFragment? = null

        /**
         * Lazily creates one shared fragment under a class lock; the same object is returned until
         * onDestroy clears it.
         */
        fun getInstance(): RemoveMembersFragment {
            if (instance == null) {
                synchronized(RemoveMembersFragment::class.java) {
                    if (instance == null) {
                        instance = RemoveMembersFragment()
                    }
                }
            }
            return instance!!
        }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        activity = context as RemoveTeamMembersActivity
        activity.setRemoveListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_remove_team_members, container, false)
        countText = view?.findViewById<TextView>(R.id.txt_empty_view_hint_label)
        recyclerView = view?.findViewById<RecyclerView>(R.id.recycler_view)
        refreshLayout = view?.findViewById<SmartRefreshLayout>(R.id.refresh_layout)

        // Each tap toggles both the icon and the selection, so tapping a member twice leaves
        // selectedMembers as it was.
        adapter = TeamMemberSelectAdapter(activity) { imageView, data ->
            if (selectedMembers.contains(data)) {
                imageView.setImageResource(R.drawable.select_normal_icon)
                selectedMembers.remove(data)
            } else {
                imageView.setImageResource(R.drawable.select_icon2)
                selectedMembers.add(data)
            }
        }


        recyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        recyclerView?.adapter = adapter

        refreshLayout?.setOnRefreshListener(OnRefreshListener {
            // Starting again at page 1 makes showManagers rebuild the header and replace the list
            // rather than append.
            page = 1
            loadManagers()
        })
        refreshLayout?.setOnLoadMoreListener(OnLoadMoreListener {
            // Incremented before the request, so when the response arrives page is above 1 and the
            // rows are appended.
            page++
            loadManagers()
        })

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first load uses the current page, which is 1 for a fresh fragment or after
        // onDestroyView has reset it.
        loadManagers()
    }

    override fun onResume() {
        super.onResume()
        CommonUtils.logMessage("onResume", TAG)
    }

    private fun loadManagers() {
        // The spinner stays up until showManagers or showManagersLoadFailed turns it off.
        activity.showProgress(true, false)
        presenter.queryManagers(activity.teamId, activity.role, keyword, page, pageSize)
    }

    override fun setPresenter(presenter: TeamManagerListContract.Presenter) {
        CommonUtils.logMessage("setPresenter", TAG)
        this.presenter = presenter
    }

    override fun showManagers(members: Resp<OfficialEventList<Manager>>) {
        // A response that arrives while the activity is closing is dropped before any view is
        // touched.
        if (activity.isFinishing) return

        activity.showProgress(false)

        // Which finish call runs depends on both hasNextPage and page; for example, page 1 with no
        // next page calls finishRefreshWithNoMoreData, which also stops further load-more.
        if (members.data!!.isHasNextPage) {
            if (page == 1) {
                refreshLayout?.finishRefresh()
            } else {
                refreshLayout?.finishLoadMore()
            }
        } else {
            if (page == 1) {
                refreshLayout?.finishRefreshWithNoMoreData()
            } else {
                refreshLayout?.finishLoadMoreWithNoMoreData()
            }
        }

        // Only page 1 resets the visible layouts; later pages just append rows.
        if (page == 1) {

            hideAllLayouts()


            // An empty first page shows the reload layout, and its button reloads with page still
            // at 1.
            if (members.data!!.list == null || members.data!!.list.size == 0) {

                // 无数据
                val reloadLayout =  view!!.findViewById<LinearLayout>(R.id.ll_net_reload)
                reloadLayout.visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.reload_refresh).setOnClickListener(object :
                        View.OnClickListener {
                    override fun onClick(v: View?) {
                        loadManagers()
                    }
                })

            } else {


                //页面数据
                val contentLayout =  view!!.findViewById<LinearLayout>(R.id.layout_content)
                contentLayout.visibility = View.VISIBLE
                // 第一位成员单独显示在顶部，其余成员交给列表
                val manager =  members.data!!.list[0]
                //头像
                Glide.with(activity)
                        .load(manager.avatar)
                        .into( view!!.findViewById<CircleImageView>(R.id.item_team_members_avatar))
                // 名称
                val name =  view!!.findViewById<TextView>(R.id.item_team_members_name)

                name.text = manager.nick_name
                //入队时间
                val create =  view!!.findViewById<TextView>(R.id.item_team_members_created)
                create.text = manager.enqueue_time
                //里程
                val distance =  view!!.findViewById<TextView>(R.id.item_team_members_mile)
                distance.text = "${manager.total_mileage} km"
                //团队人数
                val count =  view!!.findViewById<TextView>(R.id.team_members_num)
                // The header member is not counted; for example, a total of 10 shows 9.
                count.text = getString(R.string.txt_remove_team_members, members.data!!.total - 1)

                // A sex of 0 gets the male icon; any other value gets the female icon.
                if (manager.sex == 0) {
                    view!!.findViewById<ImageView>(R.id.item_team_members_sex).setImageResource(R.drawable.icon_sex_man)
                } else {
                    view!!.findViewById<ImageView>(R.id.item_team_members_sex).setImageResource(R.drawable.icon_sex_girl)
                }

                // When the header member is the only one, the empty hint is shown and the adapter
                // is emptied.
                if (members.data!!.list.size == 1) {
                    val emptyLayout =  view!!.findViewById<LinearLayout>(R.id.layout_empty_data)
                    emptyLayout.visibility = View.VISIBLE
                    // subList(1, 1) is empty, so this clears rows left over from an earlier load,
                    // and the return skips the setData below.
                    adapter?.setData(members.data!!.list.subList(1, members.data!!.list.size))

                    return
                }

                // Only the members after the header go to the list; for example, a full page of 15
                // gives the adapter 14 rows.
                adapter?.setData(members.data!!.list.subList(1, members.data!!.list.size))

            }
        } else {
            // Later pages are appended whole, with no member split off for the header.
            adapter?.addData(members.data!!.list)
        }

    }

    /**
     * Failure path: the content is replaced by the reload layout, whose button reloads from page 1.
     */
    override fun showManagersLoadFailed(resp: Resp<OfficialEventList<Manager>>?) {
        if (activity.isFinishing) return
        activity.showProgress(false)
        // Ends whichever refresh or load-more animation is still running.
        refreshLayout?.closeHeaderOrFooter()

        hideAllLayouts()

        // 加载失败
        val reloadLayout = view!!.findViewById<LinearLayout>(R.id.ll_net_reload)
        reloadLayout.visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.reload_refresh).setOnClickListener(object :
                View.OnClickListener {
            override fun onClick(v: View?) {
                page = 1
                loadManagers()
            }
        })
        // The API error is passed to the activity only after the reload layout is shown.
        activity.handleApiError(resp)
    }

    /**
     * Hides all three state layouts; callers then show the ones they need, and a page with a
     * single member shows both content and empty.
     */
    private fun hideAllLayouts() {
        view!!.findViewById<LinearLayout>(R.id.layout_empty_data).visibility = View.GONE //空缺
        view!!.findViewById<LinearLayout>(R.id.ll_net_reload).visibility = View.GONE //网络异常
        view!!.findViewById<LinearLayout>(R.id.layout_content).visibility = View.GONE //加载成功
    }

    override fun onRemove() {
        // With nothing ticked, no dialog appears.
        if (selectedMembers.size == 0) return

        activity.showAlertDialog(
                "您确定将该跑队成员移除吗？",
                "取消",
                "确定移除",
                View.OnClickListener {
                    activity.alertDialog?.dismiss()
                },
                View.OnClickListener {

                    // Joins the uuids with commas and no trailing comma; for example, uuids a, b
                    // and c give "a,b,c".
                    val builder = StringBuffer()
                    for (index in 0 until selectedMembers.size) {
                        if (index == selectedMembers.size - 1) {
                            builder.append(selectedMembers[index].uuid)
                        } else {
                            builder.append("${selectedMembers[index].uuid},")
                        }
                    }
                    // The dialog closes right after the request is sent, and the result arrives
                    // later in showMembersRemoved.
                    presenter.removeMembers(builder.toString())
                    activity.alertDialog?.dismiss()
                })
    }

    override fun showMembersRemoved(msg: String) {
        activity.showMessageToast("恭喜您，移除成功")
        // Reloads from page 1 with the selection cleared so removed members can't be sent again,
        // and flags the activity's result as changed.
        page = 1
        selectedMembers.clear()
        activity.setResultChanged(true)
        loadManagers()
    }

    override fun showEvictResult(resp: Resp<Team.Evict>?) {
        // Evict responses are only passed to the activity's API error handling.
        activity.handleApiError(resp)
    }

    override fun onDestroyView() {
        CommonUtils.logMessage("onDestroyView", TAG)
        super.onDestroyView()
        // Resets paging, keyword and selection so a recreated view starts at page 1 with nothing
        // ticked.
        countText = null
        adapter = null
        selectedMembers.clear()
        page = 1
        keyword = ""
    }

    override fun onDestroy() {
        super.onDestroy()
        // The singleton is cleared only if it still points to this fragment, so the next
        // getInstance builds a new one.
        if (instance === this) instance = null
    }
}
