/*
 * Shows the user's membership card screen. On creation it injects a CardPresenter, registers for
 * EventBus events and asks the presenter for card info while showing progress. The presenter
 * answers through the CardInfoContract.View2 callbacks: showCardInfo takes the first card and
 * switches between an unbound layout and a bound layout. The unbound layout has a benefits list, a
 * bind button and an optional application link; the bound layout has instructions and a prize
 * list, and each layout restyles the toolbar. A BindCardResult event shows a success dialog and
 * reloads, and both failure callbacks show the error view, whose refresh button retries the
 * request.
 */
package com.alrevo.run.mine.activity

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.res.ResourcesCompat
import android.support.v4.widget.NestedScrollView
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.WebViewActivity
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.mine.activity.component.MineCardActivityComponentImpl
import com.alrevo.run.mine.activity.factory.CardInfoModule
import com.alrevo.run.mine.contract.CardInfoContract
import com.alrevo.run.mine.model.event.BindCardResult
import com.alrevo.run.mine.model.http.CardInfo
import com.alrevo.run.mine.model.http.CardMessage
import com.alrevo.run.mine.presenter.CardPresenter
import com.alrevo.run.mine.view.adapter.CardEquityAdapter
import com.alrevo.run.mine.view.adapter.CardRewardAdapter
import com.alrevo.run.model.Resp
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.NetErrorController
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.BottomSpacingItemDecoration

import kotlin.jvm.internal.Ref

import kotlinx.android.synthetic.main.activity_mine_card.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.ThreadMode

class MineCardActivity : BaseActivity(), CardInfoContract.View2 {
    /**
     * Must be assigned before loadCardInfo runs at the end of onCreate; reading it earlier throws
     * because it is lateinit.
     */
    lateinit var mPresenter: CardPresenter
    /**
     * Each adapter is created by the first display of its layout and reused on later reloads, so
     * the RecyclerView setup runs once.
     */
    private var mBenefitAdapter: CardEquityAdapter? = null
    private var mRewardAdapter: CardRewardAdapter? = null
    private lateinit var mLoadFailure: NetErrorController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mine_card)
        setupToolbar2()
        MineCardActivityComponentImpl.builder()
                .setModule(CardInfoModule(this))
                .build()
                .inject(this)
        EventBus.getDefault().register(this)
        // Switches between the error layout and the card view: showState(-1) is used before
        // loading and after a successful load, showState(0) on failure.
        mLoadFailure = NetErrorController(ll_net_error, card_view)
        mLoadFailure.showState(-1)
        loadCardInfo()
    }

    private fun loadCardInfo() {
        showProgress(true)
        mPresenter.loadCardInfo()
    }

    /**
     * Runs on the main thread for each BindCardResult posted while the activity is registered,
     * between onCreate and onDestroy; it confirms the binding and then refreshes the card.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(bindCardResult: BindCardResult) {
        showBindSuccessDialog()
        loadCardInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun setPresenter(presenter: CardInfoContract.Presenter) {
        // The cast requires the supplied presenter to be a CardPresenter; any other implementation
        // throws ClassCastException.
        mPresenter = presenter as CardPresenter
    }

    /**
     * Light style: dark back icon and title on the main background with a light status bar; used
     * in onCreate and by the unbound layout.
     */
    private fun setupToolbar2() {
        setSupportActionBar(toolbar)
        var actionBar = supportActionBar
        if (actionBar != null) {
            actionBar?.setDisplayShowTitleEnabled(false)
        }
        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme))
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // 设置 title 颜色
        tv_title?.setTextColor(resources.getColor(R.color.color_toolbar_title))
        toolbar?.setBackgroundColor(resources.getColor(R.color.bg_main_v2))
        StatusBarUtil.setLightStatusBarMode(this)
    }

    /**
     * Dark style for the bound layout: white back icon and title on a dark toolbar, with the
     * status bar tinted to match and light mode cleared.
     */
    private fun setupToolbarWhite() {
        setSupportActionBar(toolbar)
        var actionBar = supportActionBar
        if (actionBar != null) {
            actionBar?.setDisplayShowTitleEnabled(false)
        }
        toolbar.setNavigationIcon(ResourcesCompat.getDrawable(resources, R.drawable.navbar_return_white, theme))
        toolbar.setNavigationOnClickListener { onBackPressed() }
        // 设置 title 颜色
        tv_title?.setTextColor(resources.getColor(R.color.bg_main_v2))
        toolbar?.setBackgroundColor(resources.getColor(R.color.color_565965))
        StatusBarUtil.setStatusBarColor(this,resources.getColor(R.color.color_565965),0)
        StatusBarUtil.clearLightStatusBarMode(this)
    }

    private fun showBindSuccessDialog() {
        var builder = AlertDialog.Builder(this, R.style.dialogNoBg)
        var view = View.inflate(this, R.layout.dialog_bind_card_succ, null)
        builder.setView(view)
        // The dialog is kept in a Ref so that DialogDismissListener can read it when the button is
        // clicked.
        var dialogRef = Ref.ObjectRef<AlertDialog>()
        dialogRef.element = builder.create()
        dialogRef.element?.show()
        view?.findViewById<View>(R.id.dialog_bind_card_known)
                ?.setOnClickListener(DialogDismissListener(dialogRef))
        // Stretches the shown dialog's window to full width, with its height wrapping the layout.
        dialogRef.element.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun showCardInfo(info: CardInfo?) {
        // Callbacks can arrive after finish() has been called; returning early leaves the closing
        // screen's views untouched.
        if (isFinishing) {
            return
        }
        showProgress(false)
        mLoadFailure.showState(-1)
        val mycard = info?.mycard
        // Only the first card is shown; a null or empty list hides the progress and leaves both
        // layouts as they were.
        if (mycard != null && mycard.isEmpty().not()) {
            val cardMessage = mycard[0]
            // An is_band of 0 takes the unbound layout; every other value takes the bound layout.
            if (cardMessage.is_band == 0) {
                showUnboundCard(cardMessage, info?.apply_for)
            } else {
                showBoundCard(cardMessage)
            }
        }
    }

    private fun showUnboundCard(cardMessage: CardMessage, apply_for: String?) {
        setupToolbar2()
        val noneView: RelativeLayout = findViewById(R.id.none_card_view)
        noneView.visibility = View.VISIBLE
        val hasView: NestedScrollView = findViewById(R.id.has_card_view)
        hasView.visibility = View.GONE

        // The layout manager and the 16 dp bottom spacing are attached only on first use, because
        // adding the decoration on each reload would stack the spacing.
        if (mBenefitAdapter == null) {
            var benefitManager = LinearLayoutManager(this)
            benefitManager.orientation = LinearLayoutManager.VERTICAL
            card_equity?.layoutManager = benefitManager
            card_equity?.addItemDecoration(BottomSpacingItemDecoration(UiUtils.dpToPx(8f + 8f)))
            mBenefitAdapter = CardEquityAdapter(this)
            card_equity?.adapter = mBenefitAdapter
            mBenefitAdapter?.setData(cardMessage.benefits)
        } else {
            mBenefitAdapter?.setData(cardMessage.benefits)
        }
        // The listener is replaced on every display, so the click always opens binding for the
        // current card_id.
        to_bind_card?.setOnClickListener {
            val i = Intent(this, BindCardActivity::class.java)
            i.putExtra("card_id", cardMessage.card_id)
            startActivity(i)
        }

        Glide.with(this).load(cardMessage.image).into(none_card_img)

        // Groups the number with two spaces. Inserting at 8 before 4 keeps the second index valid:
        // "123456789012" becomes "12345678  9012" and then "1234  5678  9012", while a 6-character
        // number only becomes "1234  56".
        if (cardMessage.card_no.isNullOrEmpty().not()) {
            var sbCard = StringBuffer(cardMessage.card_no)
            if (cardMessage.card_no!!.length > 8) {
                sbCard.insert(8, "  ")
            }
            if (cardMessage.card_no!!.length > 4) {
                sbCard.insert(4, "  ")
            }
            none_card_id?.text = sbCard
        }

        // Without an application link, the invite entry is hidden and made unclickable.
        if (apply_for.isNullOrEmpty()) {
            activity_mine_card_invite?.visibility = View.GONE
            activity_mine_card_invite?.isClickable = false
        } else {
            activity_mine_card_invite?.setOnClickListener {
                var url: String
                // The user token is added as a new query ("page" becomes "page?token=…") or as an
                // extra parameter ("page?a=1" becomes "page?a=1&token=…").
                if (apply_for!!.indexOf("?") == -1) {
                    url = "$apply_for?token=${PreferenceManager.userToken}"
                } else {
                    url = "$apply_for&token=${PreferenceManager.userToken}"
                }
                CommonUtils.logMessage(apply_for)
                startActivity(Intent(this, WebViewActivity::class.java)
                        .putExtra("url_data", url)
                        .putExtra("web_title", "申领会员卡")
                        .putExtra("is_share", false))
            }
        }
    }

    private fun showBoundCard(cardMessage: CardMessage) {
        setupToolbarWhite()
        val noneView: RelativeLayout = findViewById(R.id.none_card_view)
        noneView.visibility = View.GONE
        val hasView: NestedScrollView = findViewById(R.id.has_card_view)
        hasView.visibility = View.VISIBLE
        activity_mine_card_introduce?.text = cardMessage.instructions
        Glide.with(this).load(cardMessage.image).into(has_card_img)

        // Uses the same two-space grouping as the unbound card number.
        if (cardMessage.card_no.isNullOrEmpty().not()) {
            var hasCardString = StringBuffer(cardMessage.card_no)
            if (cardMessage.card_no!!.length > 8) {
                hasCardString.insert(8, "  ")
            }
            if (cardMessage.card_no!!.length > 4) {
                hasCardString.insert(4, "  ")
            }
            has_card_id?.text = hasCardString
        }

        if (mRewardAdapter == null) {
            var rewardManager = LinearLayoutManager(this)
            rewardManager.orientation = LinearLayoutManager.VERTICAL
            card_reward?.layoutManager = rewardManager
            // Click handling depends on the prize type. Type 1 with is_use 1 broadcasts
            // index_action with position 3 and closes this screen. Type 4 with a URL opens that
            // URL in WebViewActivity, with the token appended as in the invite link. Other types
            // do nothing.
            mRewardAdapter = CardRewardAdapter(this) {
                when (it!!.type) {
                    1 -> {
                        if (it.is_use == 1) {
                            val intent = Intent()
                            intent.action = "index_action"
                            intent.putExtra("index_postion", 3)
                            sendBroadcast(intent)
                            finish()
                        }
                    }
                    4 -> {
                        if (it.url.isNullOrEmpty().not()) {
                            var url: String
                            if (it.url!!.indexOf("?") == -1) {
                                url = "${it.url}?token=${PreferenceManager.userToken}"
                            } else {
                                url = "${it.url}&token=${PreferenceManager.userToken}"
                            }
                            startActivity(Intent(this, WebViewActivity::class.java)
                                    .putExtra("url_data", url)
                                    .putExtra("web_title", it.title)
                                    .putExtra("is_share", false))
                        }
                    }
                }
            }
            card_reward?.adapter = mRewardAdapter
            mRewardAdapter?.replaceData(cardMessage.prizes)
        } else {
            mRewardAdapter?.replaceData(cardMessage.prizes)
        }

        // The prize headers are visible only when prizes is non-null and non-empty.
        if (cardMessage.prizes.isNullOrEmpty().not()) {
            reward_got?.visibility = View.VISIBLE
            reward_got_detail?.visibility = View.VISIBLE
        } else {
            reward_got?.visibility = View.GONE
            reward_got_detail?.visibility = View.GONE
        }
    }

    override fun showErrorDialog(resp: Resp<*>) {
        if (isFinishing) {
            return
        }
        // show the error view with its refresh button
        mLoadFailure.showState(0)
        // Retry hides the error view and calls the presenter directly; each failure assigns a new
        // listener, which replaces the previous one.
        refresh?.setOnClickListener {
            mLoadFailure.showState(-1)
            mPresenter.loadCardInfo()
        }
        showProgress(false)
        handleApiError(resp)
    }

    /**
     * Uses the same error view and retry as showErrorDialog, but shows a generic API error toast
     * instead of calling handleApiError.
     */
    override fun showRequestFailed() {
        if (isFinishing) {
            return
        }
        mLoadFailure.showState(0)
        refresh?.setOnClickListener {
            mLoadFailure.showState(-1)
            mPresenter.loadCardInfo()
        }
        showProgress(false)
        showMessageToast(getString(R.string.txt_api_error))
    }
}
