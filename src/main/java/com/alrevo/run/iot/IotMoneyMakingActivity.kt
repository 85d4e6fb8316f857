/*
 * Shows the running-shoe earnings screen: it builds a presenter, fills the views from the money
 * info the presenter returns, and sends clicks either to the presenter or to other screens.
 * Control runs from onCreate into initPresenter, where the presenter's constructor has to call
 * onSuccess, so that mPresenter is set and handed the launching intent before loadMoneyInfo is
 * asked for. The presenter answers through the MoneyView callbacks: showMoneyInfo fills the
 * screen, showTip toasts, and openShoeList and backToRunTab navigate. Only the rule button works
 * without the presenter; it opens a dialog whose WebView loads a fixed rules page.
 */
package com.alrevo.run.iot

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.iot.contract.MoneyContract
import com.alrevo.run.iot.model.IotMoneyInfoBean
import com.alrevo.run.iot.presenter.MoneyPresenterImpl
import com.alrevo.run.model.Resp
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.CommonDialog
import com.alrevo.run.widget.DialogBuilder
import com.alrevo.run.widget.ViewAction
import com.alrevo.run.widget.ViewHolder
import kotlinx.android.synthetic.main.activity_iot_moneymaking.*

class IotMoneyMakingActivity : BaseActivity(), MoneyContract.MoneyView {

    // Assigned only in onSuccess, so any read before that callback throws because the property is
    // lateinit.
    private lateinit var mPresenter: MoneyContract.MoneyPresenter


    // initPresenter must run before any click or onResume, because those paths dereference
    // mPresenter.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_iot_moneymaking)
        StatusBarUtil.setLightStatusBarMode(this)
        setupToolbar()
        initPresenter()
        initListeners()

    }

    // These three callbacks are empty, so responses, messages and toasts delivered through them
    // are dropped; only showTip puts text on screen.
    override fun onResponse3(code: Int, bean: Resp<*>?) {}
    override fun showMessage(What: Int, message: String?) {}

    override fun onToast(what: Int, message: String?) {}

    private fun initPresenter() {
        // the presenter hands itself back through setPresenter
        MoneyPresenterImpl(this, api)
        // This works only if the constructor on the line above has already called onSuccess
        // synchronously; otherwise mPresenter is still unset at this point.
        mPresenter.loadMoneyInfo()
    }

    override fun onResume() {
        // The presenter is told before super.onResume runs.
        mPresenter.onResume()
        super.onResume()
    }

    private fun initListeners() {
        tv_run_earn_money.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val intent = Intent(this@IotMoneyMakingActivity, IotMoneyMakingDetailActivity::class.java)
                startActivity(intent)
            }
        })

        tv_iot_rule.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Sized to three quarters of the screen height and seven eighths of its width
                // before pxToDp; a 1920 by 1080 px screen gives 1440 and 945 px. Outside taps do
                // not cancel it, so tv_suggest is the only way to close it.
                DialogBuilder.newInstance().setLayoutId(R.layout.dialog_layout_moneymaking_rule).setViewAction(object : ViewAction() {
                    override fun performAction(holder: ViewHolder?, dialog: CommonDialog?) {
                        val wv = holder?.findView<View>(R.id.wv_view) as WebView?
                        val ws = wv?.settings
                        // The object exposed to page scripts as wm_share is this ViewAction, not
                        // the activity.
                        wv?.addJavascriptInterface(this, "wm_share") //添加js调用的方法

                        ws?.pluginState = WebSettings.PluginState.ON
                        ws?.javaScriptEnabled = true
                        ws?.supportMultipleWindows()
                        ws?.setJavaScriptCanOpenWindowsAutomatically(true)

                        ws?.cacheMode = WebSettings.LOAD_NO_CACHE


                        ws?.loadWithOverviewMode = true
                        //设置自适应屏幕大小
                        ws?.useWideViewPort = true

                        //支持数据库
                        ws?.databaseEnabled = true

                        // getDir returns the app-private "database" directory and creates it when
                        // absent; its path becomes the geolocation database path.
                        val dir = this@IotMoneyMakingActivity
                            .applicationContext
                            .getDir("database", Context.MODE_PRIVATE)

                        val path = dir.path
                        ws?.setGeolocationEnabled(true)
                        ws?.setGeolocationDatabasePath(path)

                        ws?.domStorageEnabled = true

                        ws?.savePassword = false

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Mixed content is restricted only on API 21 and up; older devices
                            // keep the WebView default.
                            ws?.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                        }


                        //设置ua
                        var ua = ws?.userAgentString
                        val systemVersion = Build.VERSION.RELEASE
                        val systemModel = Build.MANUFACTURER
                        // Appends "android/<manufacturer>/<release>/2.13.4" directly to the stock
                        // agent string, with no separator in between.
                        ua = ua + "android/" + systemModel + "/" + systemVersion + "/" + "2.13.4".toLowerCase()
                        ws?.userAgentString = ua
                        wv?.loadUrl("https://appv2.runner.example/rules/shoes.html")

                        holder!!.findView<View>(R.id.tv_suggest).setOnClickListener(object:View.OnClickListener{
                            override fun onClick(v: View?) {
                                // dialog!! throws if the builder passes no dialog.
                                dialog!!.dismiss()
                            }

                        })

                    }
                }).setCancelableOutside(false).setHeight(UiUtils.pxToDp(3 * UiUtils.getScreenHeight(this@IotMoneyMakingActivity) / 4)).setWidth(
                    UiUtils.pxToDp(7 * UiUtils.getScreenWidth(this@IotMoneyMakingActivity) / 8)
                ).show(supportFragmentManager)
            }
        })

        tv_bind_run.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Whether the shoe list opens or a tip appears is decided entirely by the
                // presenter.
                mPresenter.checkBinding()
            }
        })

        tv_not_response.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mPresenter.onTipRequest()
            }
        })

    }

    override fun showMoneyInfo(bean: IotMoneyInfoBean) {
        // Any positive shoe_binded counts as bound; zero or less shows the unbound layout, with
        // total mileage and the missed run_value.
        if (bean.shoe_binded > 0) {
            val drawable = resources
                .getDrawable(R.drawable.iot_qupaobu_icon)
            tv_bind_run.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            tv_bind_run.text = "去跑步"
            tv_join_desc.text = bean.today.toString()
            tv_run_warning.text = "今天您的Acme跑鞋跑了"
            tv_run_kilometer.text = bean.day_mileage.toString() + "KM"

            tv_run_earn_money.text ="累计金额  " +  bean.money  + "元"

            // With mileage above zero the reward panel is filled, and the tip link shows only when
            // tip is non-empty. At zero mileage the title, money panel and tip link are hidden and
            // the no-run warning is shown.
            if ((bean.day_mileage > 0)) {
                //跑步了
                iot_run_title.text = "恭喜您，获得奖励"
                tv_run_money.text = bean.day_money.toString()
                if (!TextUtils.isEmpty(bean.tip)) {
                    tv_not_response.visibility = View.VISIBLE
                } else {
                    tv_not_response.visibility = View.GONE
                }
            } else {
                iot_run_title.visibility = View.INVISIBLE
                rl_money.visibility = View.GONE
                tv_run_not_waring.visibility = View.VISIBLE
                tv_not_response.visibility = View.GONE
            }
        } else {
            val drawable = resources
                .getDrawable(R.drawable.iot_paoxie_icon)
            tv_bind_run.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
            tv_bind_run.text = "绑定跑鞋"
            tv_run_kilometer.text = bean.total_mileage.toString() + "KM"
            tv_join_desc.text = bean.joinDay.toString() + "加入Acme"
            iot_run_title.text = "已错过的里程收益"
            tv_run_money.text = bean.run_value.toString()
            // In the unbound case the tip link gets a bind prompt, but its visibility is left as
            // it was.
            tv_not_response.text = "绑定跑鞋，开始赚取里程收益！"
            tv_run_earn_money.text ="累计金额  " +  bean.money  + "元"
        }

    }


    override fun onSuccess(presenter: MoneyContract.MoneyPresenter?) {
        // A null presenter throws here; accept receives the intent that started this activity.
        this.mPresenter = presenter!!
        mPresenter.accept(intent)
    }


    override fun showTip(message: String) {
        // Shown through the base activity's toast helper.
        showMessageToast(message)
    }

    override fun openShoeList() {
        val intent = Intent(this, IotMineShoesListActivity::class.java)
        startActivity(intent)
    }

    override fun backToRunTab() {
        val intent = Intent()
        intent.action = "index_action"
        // Sends index 2 under the "index_postion" key, then finishes this screen.
        intent.putExtra("index_postion", 2)
        sendBroadcast(intent)
        finish()
    }
}
