/*
 * Shows a user's medals in a three-column grid, split into acquired and unacquired ones, and opens
 * a detail screen when one is tapped. onCreateView injects the presenter, reads the TYPE argument
 * and requests the medal detail for that type while the host activity shows progress. The
 * presenter answers through showMedalDisplay, showRequestFailed or showMedalDisplayError, and each
 * of these hides the progress. A failed request also wires the refresh view so that a tap retries
 * the load.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.find.model.bean.Medals
import com.alrevo.run.find.ui.adapter.TeamHonourAdapter
import com.alrevo.run.mine.activity.IntegralActivity
import com.alrevo.run.mine.activity.component.PersonalHonourFragmentComponentImpl
import com.alrevo.run.mine.activity.factory.MedalDisplayModule
import com.alrevo.run.mine.contract.MedalDisplayContract
import com.alrevo.run.mine.presenter.MedalDetailPresenter
import com.alrevo.run.model.Resp
import com.alrevo.run.model.UserMedals
import com.alrevo.run.user.AchieveDetailActivity
import com.alrevo.run.util.NetErrorController
import java.io.Serializable
import javax.inject.Inject

class PersonalHonourFragment : BaseFragment(), MedalDisplayContract.View2 {
    override fun showRequestFailed() {
        // Puts the controller into its failure state; a tap on refresh passes -1 to it before
        // reloading.
        loadFailure.showState(0)
        (activity as BaseActivity).showProgress(false)
        view?.findViewById<TextView>(R.id.refresh)?.setOnClickListener {
            loadFailure.showState(-1)
            (activity as IntegralActivity).loadIntegral()
            presenter.loadMedalDetail(type)
        }
    }

    override fun showMedalDisplayError(resp: Resp<*>) {
        (activity as BaseActivity).showProgress(false)
    }


    @Inject
    lateinit var presenter: MedalDetailPresenter

    private var type = 0

    private lateinit var adapter: TeamHonourAdapter
    private lateinit var loadFailure: NetErrorController

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Injection has to run before the presenter call below, because the lateinit presenter
        // would otherwise throw UninitializedPropertyAccessException.
        PersonalHonourFragmentComponentImpl.builder().setModule(MedalDisplayModule(this)).build().inject(this)
        // A missing TYPE falls back to 0, but arguments itself must be set.
        type = arguments.getInt("TYPE", 0)   //获取TYPE（类型为int型）
        val root = LayoutInflater.from(context).inflate(R.layout.fragment_personal_honour, container, false)

        val list: RecyclerView = root.findViewById(R.id.fragment_personal_honour_recyclerview)
        val emptyView: LinearLayout = root.findViewById(R.id.empty_item_view)
        // loadFailure is only assigned here, so showRequestFailed depends on onCreateView having
        // run first.
        loadFailure = NetErrorController(emptyView, list)
        //初始适配器adapter设置
        list.layoutManager = GridLayoutManager(context, 3)
        adapter = TeamHonourAdapter(context) { _, entity ->
            val intent = Intent(context, AchieveDetailActivity::class.java)
            // The tapped entity is cast to Serializable for the extra, so a non-serializable item
            // would throw here.
            intent.putExtra("achieve_item", entity as Serializable)
            startActivity(intent)
        }
        list.adapter = adapter   //将适配器adapter添加到RecyclerView里进行显示
        (activity as BaseActivity).showProgress(true)
        presenter.loadMedalDetail(type)
        return root
    }

    override fun setPresenter(presenter: MedalDisplayContract.Presenter) {
        this@PersonalHonourFragment.presenter = presenter as MedalDetailPresenter
    }

    override fun showMedalDisplay(entity: Medals) {
        // A null activity gives null, which is not equal to false, so a detached or finishing host
        // gets no UI update.
        if (activity?.isFinishing == false) {
            val acquireList: ArrayList<UserMedals> = ArrayList()
            val unAcquireList: ArrayList<UserMedals> = ArrayList()
            for (medal in entity.medals) {
                // Medals whose get is true go to the acquired list and all others to the
                // unacquired list, each keeping the order of entity.medals.
                if (medal.get)
                    acquireList.add(medal)
                else
                    unAcquireList.add(medal)
                adapter.setMedals(acquireList, unAcquireList)
            }
            (activity as BaseActivity).showProgress(false)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

}
