/*
 * Shows the team-uniform application screen. Each time the screen resumes, it fetches apply info
 * through an injected presenter and fills the text views and two recycler lists from the result.
 * The presenter reaches the screen through setPresenter, and the data comes back through
 * showUnionApplyInfo. That method also rebinds the captain and personal buttons according to
 * apply_state, so they either show a toast or open MineClothMessageActivity with TYPE 0 for a team
 * or 1 for a single application. The screen is subscribed to EventBus from onCreate to onDestroy
 * and finishes itself when an InviteUnionSuccessEvent reports success.
 */
package com.alrevo.run.mine.activity

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.component.MineClothActivityComponentImpl
import com.alrevo.run.mine.activity.factory.UnionApplyModule
import com.alrevo.run.mine.contract.UnionApplyContract
import com.alrevo.run.mine.model.event.InviteUnionSuccessEvent
import com.alrevo.run.mine.presenter.UnionApplyPresenter
import com.alrevo.run.mine.view.adapter.ClothTipsAdapter
import com.alrevo.run.mine.view.adapter.InviteClothTipsAdapter
import com.alrevo.run.model.Resp
import com.alrevo.run.model.UnionApplayInfo
import com.alrevo.run.more.HelpActivity
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_mine_cloth.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineClothActivity : BaseActivity(), UnionApplyContract.View2 {
    /**
     * Request failures only surface as a generic API error toast, and the isFinishing check
     * suppresses it once the activity is closing.
     */
    override fun showRequestFailed() {
        if (isFinishing) {
            return
        }
        showMessageToast(getString(R.string.txt_api_error))
    }

    /**
     * Filled during injection in onCreate or through setPresenter. It must be set before onResume
     * reads it, because reading an unset lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var presenter: UnionApplyPresenter
    /**
     * Both adapters are created in onCreate and only receive data when the matching list in the
     * response is non-empty.
     */
    private var prizeAdapter: ClothTipsAdapter? = null
    private var conditionAdapter: InviteClothTipsAdapter? = null
    private val tag="MineClothActivity"
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_cloth)
        setupToolbar()
        StatusBarUtil.setTranslucentWithPadding(null, this,toolbar)
        StatusBarUtil.setLightStatusBarMode(this)
        // Injection has to finish here, before onResume, which is the first place the presenter is
        // used.
        val activityComponent = MineClothActivityComponentImpl.builder()
                .setModule(UnionApplyModule(this))
                .build()
        activityComponent.inject(this)
        tv_option.setTextColor(resources.getColor(R.color.color_six))
        tv_option.text = "申领规则"
        // The toolbar option opens HelpActivity with type 6 and the address of the rules page.
        tv_option.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val intent = Intent(this@MineClothActivity, HelpActivity::class.java)
                intent.putExtra("type", 6)
                intent.putExtra("url", "http://run-app.example/rules/uniform.html")
                startActivity(intent)
            }
        })
        // Registered here and unregistered in onDestroy, so invite success events reach this
        // screen for its whole life, including while it is in the background.
        EventBus.getDefault().register(this)
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        activity_mine_cloth_tips.setLayoutManager(layoutManager)
        prizeAdapter = ClothTipsAdapter(this)
        activity_mine_cloth_tips.setAdapter(prizeAdapter)
        val conditionLayoutManager = LinearLayoutManager(this)
        conditionLayoutManager.orientation = LinearLayoutManager.VERTICAL
        activity_mine_cloth_invite_tips.setLayoutManager(conditionLayoutManager)
        conditionAdapter = InviteClothTipsAdapter(this)
        activity_mine_cloth_invite_tips.setAdapter(conditionAdapter)

        //字体加粗
        activity_mine_cloth_personal_title?.paint?.isFakeBoldText = true
        activity_mine_cloth_team_title?.paint?.isFakeBoldText = true
        activity_mine_cloth_condition?.paint?.isFakeBoldText = true
    }

    /**
     * The cast makes any presenter other than UnionApplyPresenter fail with ClassCastException.
     */
    override fun setPresenter(presenter: UnionApplyContract.Presenter) {
        this.presenter = presenter as UnionApplyPresenter
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume re-binds the text and buttons whenever the screen comes back
        // to the front, for example after MineClothMessageActivity closes.
        presenter.loadApplyInfo()
    }

    override fun showErrorDialog(resp: Resp<*>) {
        if (isFinishing) {
            return
        }
        handleApiError(resp)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onInviteSuccessEvent(data: InviteUnionSuccessEvent) {
        // Delivered on the main thread, so finish() runs there; an event whose isInviteSuccess()
        // is false leaves the screen open.
        if (data.isInviteSuccess()) {
            finish()
        }

    }

    override fun showUnionApplyInfo(data: UnionApplayInfo) {
        activity_mine_cloth_captain_msg.setText(data.team_msg)
        activity_mine_cloth_personal_msg.setText(data.single_msg)
        activity_mine_cloth_personal_tips?.setText(data.single_info)
        activity_mine_cloth_team_tips?.setText(data.team_info)
        activity_mine_cloth_rule?.setText(data.apply_rule)
        activity_mine_cloth_title?.setText(data.apply_title)
        activity_mine_cloth_title?.paint?.isFakeBoldText = true
        val prizes = data.prizes
        // An empty prizes list leaves the adapter untouched, so it keeps whatever it showed before
        // instead of being cleared; the same holds for apply_condition below.
        if (prizes.isNotEmpty()) {
            prizeAdapter?.setRewards(prizes)
        }
        val applyCondition  = data.apply_condition
        if (applyCondition.isNotEmpty()) {
            conditionAdapter?.setTips(applyCondition)
        }
        // Each call replaces both click listeners, so a reload with a new apply_state takes effect
        // at once. 0 shows a not-eligible toast on both buttons, 1 enables the claim flow, and any
        // other value, such as 2 or -1, shows an already-claimed toast.
        when (data.apply_state) {
            0 -> {
                //没申领权限
                activity_mine_cloth_captain.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        showMessageToast("未满足申领条件")
                    }
                })
                activity_mine_cloth_personal.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        showMessageToast("未满足申领条件")
                    }
                })
            }
            1 -> {
                //可以申领
                activity_mine_cloth_captain.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        //判断是否有队
                        val teamId = PreferenceManager.getUser().team_info.id
                        if (TextUtils.isEmpty(teamId)) {
                            showMessageToast("当前没有加入跑队，赶快加入跑队免费领取队服")
                        } else {
                            val intent = Intent(this@MineClothActivity, MineClothMessageActivity::class.java)
                            intent.putExtra("TYPE", 0)
                            startActivity(intent)
                        }

                    }
                })
                // The personal application has no team check and opens the same form with TYPE 1.
                activity_mine_cloth_personal.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        val intent = Intent(this@MineClothActivity, MineClothMessageActivity::class.java)
                        intent.putExtra("TYPE", 1)
                        startActivity(intent)
                    }
                })
            }
            else -> {
                activity_mine_cloth_captain.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        showMessageToast("队服已申领")
                    }
                })
                activity_mine_cloth_personal.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        showMessageToast("队服已申领")
                    }
                })
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Unregistering balances the register call in onCreate, so the bus no longer refers to
        // this activity after it is destroyed.
        EventBus.getDefault().unregister(this)
    }
}
