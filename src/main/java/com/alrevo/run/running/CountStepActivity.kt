/*
 * Shows today's step count against a goal, with a progress ring, yesterday's total, two rotating
 * tip texts and a dialog for editing the goal. onCreate first draws cached values from PrefsStore.
 * It then reads the latest step event from EventBus and sums its three counts, while network
 * callbacks overwrite the cached goal and yesterday data and store them again. Each later event
 * reaches onResult and repeats the sum and the goal check. One Handler cycles both tip lists on
 * separate message codes until onDestroy removes them. The presenter arrives through onSuccess and
 * is used to mark connecting and to reconnect after Bluetooth is enabled.
 */
package com.alrevo.run.running

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.Toolbar
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.iot.contract.ConnectContract
import com.alrevo.run.iot.presenter.SyncPresenter
import com.alrevo.run.model.EventMsg
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Resp.Step
import com.alrevo.run.model.Resp.StepTarget
import com.alrevo.run.model.Resp.StepTip
import com.alrevo.run.model.Resp.TodayCompleteStep
import com.alrevo.run.model.Resp.YesterdayStep
import com.alrevo.run.util.CalendarUtils
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.EventBus
import com.alrevo.run.util.ObjectCallback
import com.alrevo.run.util.PrefsStore
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.util.UiUtils
import com.alrevo.run.widget.CompletedView
import com.alrevo.run.widget.NoticeDialog
import java.util.Date
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

//记步界面
class CountStepActivity : BaseActivity(), ObjectCallback, ConnectContract.View2{

    private var toolbar: Toolbar? = null
    /**
     * Latest step event; non-null once onCreate runs, which the summary menu item relies on
     * through !!.
     */
    private var eventMsg: EventMsg? = null
    private var goalDialog: Dialog? = null
    /**
     * Phone, shoe and server counts of eventMsg added together; compared with goalSteps to decide
     * completion.
     */
    private var todayStep = 0
    /**
     * One Toast and its TextView are created at the end of onCreate and restyled by each showToast
     * call instead of building new ones.
     */
    private var toast: Toast? = null
    private var toastTextView: TextView? = null
    /**
     * Assigned only in onSuccess, so that callback must already have run when onCreate calls
     * setConnecting.
     */
    private lateinit var mPresenter: ConnectContract.Presenter
    /**
     * Position in topTips of the tip now shown in txt_step_tip; noticeTipIndex does the same for
     * noticeTips and txt_step_notice.
     */
    private var topTipIndex=0
    private var noticeTipIndex = 0
    /**
     * Created together with goalDialog on its first show and reused on later shows.
     */
    private var goalContentView: View? = null
    private var goalEdit: EditText?=null
    private var completeDialog: Dialog? = null // 达标
    private var noticeDialogBuilder: NoticeDialog.Builder? = null
    private var noticeDialog: NoticeDialog? = null
    /**
     * Ties the Bluetooth enable request sent in showRetry to its answer in onActivityResult.
     */
    private val bluetoothRequestCode = 4097
    /**
     * Used only until onCreate loads the stored goal; the server goal from fetchStepTarget then
     * replaces it.
     */
    private var goalSteps = 7130

    /**
     * Both lists are replaced as a whole from yesterday's data, never appended to.
     */
    private var topTips = ArrayList<StepTip>()
    private var noticeTips = ArrayList<StepTip>()
    /**
     * Message 400 advances the notice tips and 500 the top tips. Each handled message posts the
     * next one of the same code, so each list runs its own chain until the list is empty or
     * onDestroy removes the messages. The no-argument Handler binds to the looper of the thread
     * creating the activity.
     */
    private val tipHandler = object : android.os.Handler(){
        override fun handleMessage(msg: Message) {
            when(msg.what){
                400 ->{
                    // An empty list ends the chain, because no next message is posted.
                    if(noticeTips.size == 0){
                        return
                    }
                    // Wraps around: with 3 tips, index 2 goes back to 0.
                    noticeTipIndex = if(noticeTipIndex+1 < noticeTips.size){
                        noticeTipIndex + 1
                    } else{
                        0
                    }
                    findViewById<TextView>(R.id.txt_step_notice).text = noticeTips[noticeTipIndex].tip
                    // showtime is in seconds, with a floor of 3: showtime 1 waits 3000 ms and
                    // showtime 5 waits 5000 ms. The 1L factor widens the value to Long before
                    // multiplying.
                    if(noticeTips[noticeTipIndex].showtime < 3){
                        sendEmptyMessageDelayed(400,3000)
                    } else {
                        sendEmptyMessageDelayed(400,noticeTips[noticeTipIndex].showtime*1L*1000L)
                    }
                }
                500->{
                    if(topTips.size == 0){
                        return
                    }
                    topTipIndex=if(topTipIndex+1 < topTips.size){
                        topTipIndex + 1
                    } else{
                        0
                    }
                    findViewById<TextView>(R.id.txt_step_tip).text = topTips[topTipIndex].tip
                    if(topTips[topTipIndex].showtime < 3){
                        sendEmptyMessageDelayed(500,3000)
                    } else {
                        sendEmptyMessageDelayed(500,topTips[topTipIndex].showtime*1L*1000L)
                    }
                }
            }
        }
    }



    /**
     * The order of steps matters. Cached views come first, then the presenter, then the stored
     * goal, so the first progress draw and completion check use that goal. The server calls come
     * last and correct these values when they return.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_walk_step)
        setupViews()
        SyncPresenter(this, api.shoesService)
        if(!TextUtils.isEmpty(PrefsStore.getChatId())){
            // A non-empty chat id in PrefsStore marks the presenter as connecting.
            mPresenter.setConnecting(true)
        }
        goalSteps = PrefsStore.getStepGoal()
        EventBus.getDefault().register(this)
        // No step event yet (before the pedometer's first count) reads as zero steps.
        eventMsg = EventBus.getDefault().getEvent() as EventMsg? ?: EventMsg(0, 0, 0, 0, 0)
        // Example: currentStep 3000, shoeStep 1500 and severStep 500 give todayStep 5000.
        todayStep = eventMsg!!.currentStep+ eventMsg!!.shoeStep + eventMsg!!.severStep
        findViewById<CompletedView>(R.id.bg_step_progress).setProgress(todayStep,goalSteps)
        findViewById<TextView>(R.id.txt_step_current_num).text = "$todayStep"
        // The shoe count is left out of the upload; with the numbers above, 3500 is sent.
        uploadAppStep(eventMsg!!.currentStep + eventMsg!!.severStep)
        findViewById<TextView>(R.id.txt_step_goal).text = "目标  $goalSteps"

        // This check uses the cached goal, because the server goal has not arrived yet.
        checkGoalCompletion()

        findViewById<TextView>(R.id.txt_step_goal).setOnClickListener {
            showGoalDialog()
        }

        fetchStepTarget()

        fetchYesterdayStep()

        toast = Toast(this)
        toastTextView = TextView(this)

    }

    /**
     * Shows the completion dialog at most once per calendar day. The stored TodayCompleteStep
     * holds the date of the last dialog, and a date of today skips the dialog. Example: goal 7130,
     * 7200 steps and a stamp from yesterday show the dialog and save today's date, so later events
     * on the same day show nothing.
     */
    private fun checkGoalCompletion() {
        if (goalSteps <= todayStep) {
            val todayCompleteStep = PrefsStore.getTodayCompleteStep()
            if (!CalendarUtils.isToday(todayCompleteStep.time)) {
                showCompleteDialog()
                val time = CalendarUtils.formatDate(Date(System.currentTimeMillis()))
                PrefsStore.saveTodayCompleteStep(TodayCompleteStep(true, time))
            }
        }
    }

    /**
     * Fills the screen from cached yesterday data so it has content before fetchYesterdayStep
     * returns; that callback repeats the same branches with fresh data.
     */
    private fun setupViews() {
        setupToolbar()
        this.findViewById<TextView>(R.id.toolbar_title).apply {
            this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20F)
            val tp = this.paint
            tp.isFakeBoldText = false
        }
        toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar!!.setBackgroundColor(resources.getColor(R.color.bg_main_v2))
        toolbar!!.setNavigationIcon(R.drawable.navbar_return)
        StatusBarUtil.setTranslucentWithPadding(null, this, findViewById(R.id.toolbar))
        StatusBarUtil.setLightStatusBarMode(this)

        val yesterdayStep = PrefsStore.getYesterdayStep()
        // Yesterday's total adds the app and shoe counts.
        findViewById<TextView>(R.id.txt_step_yesterday_num).text = "${yesterdayStep.app_step + yesterdayStep.shoe_step}"
        if(yesterdayStep.walk_tip!=null && yesterdayStep.walk_tip.size>0){
            findViewById<TextView>(R.id.txt_step_notice).text = yesterdayStep.walk_tip[0].tip
            noticeTips = yesterdayStep.walk_tip
            noticeTipIndex = 0
            // Removing pending messages of this code first keeps a single chain per list.
            tipHandler.removeMessages(400)
            // The first delay has no 3-second floor: a showtime of 0 switches to the next tip at
            // once.
            tipHandler.sendEmptyMessageDelayed(400,yesterdayStep.walk_tip[0].showtime*1L*1000L)
        } else{
            findViewById<TextView>(R.id.txt_step_notice).text = getString(R.string.txt_walk_tip)
        }
        if(yesterdayStep.walk_tip_top!=null && yesterdayStep.walk_tip_top.size>0){
            findViewById<TextView>(R.id.txt_step_tip).text = yesterdayStep.walk_tip_top[0].tip
            topTips = yesterdayStep.walk_tip_top
            topTipIndex = 0
            tipHandler.removeMessages(500)
            tipHandler.sendEmptyMessageDelayed(500,yesterdayStep.walk_tip_top[0].showtime*1L*1000L)
        } else{
            findViewById<TextView>(R.id.txt_step_tip).text = getString(R.string.txt_walk_tip_top)
        }
        // Without a last sync time a placeholder is shown. Otherwise the elapsed milliseconds
        // since the parsed time go to formatTimeAgo.
        if(TextUtils.isEmpty(PrefsStore.getYesterdayStep().last_sync_time)){
            findViewById<TextView>(R.id.txt_step_sync_time).text = "最近同步:  暂无"
        } else{
            findViewById<TextView>(R.id.txt_step_sync_time).text = "最近同步:  ${CommonUtils.formatTimeAgo(System.currentTimeMillis() - CalendarUtils.parseDateTime(PrefsStore.getYesterdayStep().last_sync_time))}"

        }
        // The notice dialog opens at each start until its confirm button clears the flag; the
        // notice menu item can still open it later.
        if(PrefsStore.isShowStepNotice()){
            val view =
                View.inflate(this, R.layout.dialog_step_notice, null)
            showNoticeDialog(
                view,
                "确定",
                View.OnClickListener {
                    PrefsStore.saveIsShowStepNotice(false)
                    noticeDialog?.dismiss()
                })
        }
    }



    //计步事件回调
    override fun onResult(obj: Any?) {
        // Anything that is not an EventMsg is ignored. Unlike onCreate and the summary item, this
        // path recomputes and redraws but does not upload.
        if (obj is EventMsg){
            eventMsg = obj
            todayStep = eventMsg!!.currentStep+ eventMsg!!.shoeStep + eventMsg!!.severStep
            findViewById<TextView>(R.id.txt_step_current_num).text = "$todayStep"
            findViewById<CompletedView>(R.id.bg_step_progress).setProgress(todayStep,goalSteps)
            checkGoalCompletion()
        } else{
            return
        }
    }



    /**
     * The long-click lookups are posted so they run after this call returns, when the menu item
     * views can be found. The ?. calls skip any view that is missing. Returning false leaves a
     * long click unconsumed.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.count_step_menu, menu)
        Handler().post {
            findViewById<View>(R.id.count_step_summary)?.setOnLongClickListener {
                return@setOnLongClickListener false
            }
            findViewById<View>(R.id.count_step_notice)?.setOnLongClickListener {
                return@setOnLongClickListener false
            }
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.count_step_summary -> {
                // The current app count (phone plus server) is uploaded again before the record
                // screen opens with type 2.
                uploadAppStep(eventMsg!!.currentStep + eventMsg!!.severStep)
                startActivity(
                    Intent(this, RunningDataRecordActivity::class.java)
                        .putExtra("type", 2))
                true
            }
            R.id.count_step_notice -> {
                val view =
                    View.inflate(this, R.layout.dialog_step_notice, null)
                showNoticeDialog(
                    view,
                    "确定",
                    View.OnClickListener {
                        PrefsStore.saveIsShowStepNotice(false)
                        noticeDialog?.dismiss()
                    })
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
    }


    override fun onDestroy() {
        // Unregistering and clearing both tip codes stops events and delayed messages from
        // reaching the views of a destroyed activity.
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        toast?.cancel()
        tipHandler.removeMessages(500)
        tipHandler.removeMessages(400)
    }

    /**
     * The confirm listener reads the input through this getter.
     */
    fun getGoalEdit(): EditText?{
        return goalEdit
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun showGoalDialog() {
        if(goalDialog!=null){
            if (goalContentView != null) {
                goalContentView!!.isFocusable = true
                goalContentView!!.isFocusableInTouchMode = true
            }
            goalEdit?.setText("$goalSteps")
            goalEdit?.isFocusable = false
            goalEdit?.isFocusableInTouchMode = true
            goalDialog?.show()
            return
        }
        goalDialog = Dialog(this, R.style.AppDialog)
        val view =
            LayoutInflater.from(this).inflate(R.layout.dialog_layout_step_goal, null)
        goalEdit =
            view.findViewById<View>(R.id.dialog_layout_step_goal_edit) as EditText
        goalContentView =
            view.findViewById(R.id.dialog_layout_step_goal_content)
        view.findViewById<View>(R.id.dialog_layout_step_goal_cancle)
            .setOnClickListener {
                goalDialog?.dismiss()
            }
        view.findViewById<View>(R.id.dialog_layout_step_goal_confirm)
            .setOnClickListener {
                val goal = getGoalEdit()?.text.toString().trim()
                when {
                    TextUtils.isEmpty(goal) -> {
                        showToast("目标步数为1~99999，请合理设定")
                    }
                    goal.toInt() == 0 -> {
                        showToast("目标步数为1~99999，请合理设定")
                    }
                    goal.toInt() > 99999 -> {
                        showToast("目标步数为1~99999，请合理设定")
                    }
                    else -> {
                        setStepTarget(goal.toInt())
                        goalDialog?.dismiss()
                    }
                }
            }
        goalEdit?.setText("$goalSteps")
        goalEdit?.setTextColor(Color.parseColor("#999999"))
        goalEdit?.setSelection("$goalSteps".length)
        goalEdit?.isFocusable = false
        goalEdit?.isFocusableInTouchMode = true
        // A focused field turns orange with the selected background; an unfocused one goes back to
        // grey and the normal background.
        goalEdit?.onFocusChangeListener = View.OnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                goalEdit?.setTextColor(Color.parseColor("#ff9200"))
                goalEdit?.setBackgroundResource(R.drawable.dialog_layout_step_goal_select)
            } else {
                goalEdit?.setTextColor(Color.parseColor("#999999"))
                goalEdit?.setBackgroundResource(R.drawable.dialog_layout_step_goal_normal)
            }
        }
        // Input longer than 5 characters is replaced by 99999 with the cursor at the end. The
        // resulting setText fires this watcher again with length 5, so it does not loop.
        goalEdit?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {}
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                if (charSequence != null && charSequence.length > 5) {
                    showToast("目标步数为1~99999，请合理设定")
                    goalEdit?.setText("99999")
                    goalEdit?.setSelection("99999".length)
                }
            }
        })
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height.
        goalDialog?.setContentView(view, ViewGroup.LayoutParams(-2, -2))
        goalDialog?.window?.setGravity(Gravity.CENTER) //此处可以设置dialog显示的位置
        goalDialog?.setCanceledOnTouchOutside(true)
        goalDialog?.show()
    }

    /**
     * Calls made before onCreate creates toast and toastTextView show nothing, because every step
     * uses ?.
     */
    private fun showToast(toastStr:String){
        toastTextView?.setTextColor(Color.parseColor("#ffffff"))
        toastTextView?.setText(toastStr)
        toastTextView?.setTextSize(14f)
        toastTextView?.setPadding(UiUtils.dpToPx(20f),UiUtils.dpToPx(20f),UiUtils.dpToPx(20f),UiUtils.dpToPx(20f))
        toastTextView?.setBackgroundResource(R.drawable.bg_dialog_submit_result)
        toast?.setDuration(Toast.LENGTH_SHORT)
        toast?.setView(toastTextView)
        toast?.setGravity(Gravity.CENTER, 0, 0)
        toast?.show()
    }

    private fun showCompleteDialog() {
        // Built once and reused. Its view fills the screen (-1 is MATCH_PARENT), and an outside
        // touch does not close it, so it closes only through the confirm button.
        if(completeDialog!=null){
            completeDialog?.show()
            return
        }
        completeDialog = Dialog(this, R.style.dialogNoBg)
        val view = LayoutInflater.from(this)
            .inflate(R.layout.dialog_step_complete, null)
        view.findViewById<View>(R.id.dialog_complete_step_confirm)
            .setOnClickListener { completeDialog?.dismiss() }
        completeDialog?.setContentView(view, ViewGroup.LayoutParams(-1, -1))
        completeDialog?.window?.setGravity(Gravity.CENTER)
        completeDialog?.setCanceledOnTouchOutside(false)
        completeDialog?.show()
    }

    //获取目标步数
    private fun fetchStepTarget(){
        // With code 1 and data, the server goal is adopted, cached, shown and checked for
        // completion. Other codes go to handleApiError, and transport failures are silent.
        api.stepService.getTarget().enqueue(object : Callback<Resp<StepTarget>> {
            override fun onResponse(
                call: Call<Resp<StepTarget>>?,
                response: Response<Resp<StepTarget>>?
            ) {
                if(response != null && response.isSuccessful && response.body()!=null){
                    if(response.body()?.code ==  1 && response.body()?.data != null ){
                        val target = response.body()?.data!!
                        goalSteps = target.target
                        PrefsStore.saveStepGoal(goalSteps)
                        findViewById<TextView>(R.id.txt_step_goal).text = "目标  $goalSteps"
                        checkGoalCompletion()
                        return
                    }
                    handleApiError(response.body())
                }
            }
            override fun onFailure(call: Call<Resp<StepTarget>>?, t: Throwable?) {}
        })
    }

    //设置目标步数
    private fun setStepTarget(target: Int){
        // With code 1 and data, the requested target is used rather than the returned data, and
        // the ring is redrawn. A goal above todayStep saves an unmarked record with an empty time,
        // replacing any stamp from today. Otherwise the dialog shows at once and today is stamped.
        // Example: with 5000 steps, a goal of 4000 shows the dialog, while 6000 saves the unmarked
        // record.
        api.stepService.setTarget(target).enqueue(object : Callback<Resp<StepTarget>> {
            override fun onFailure(call: Call<Resp<StepTarget>>?, t: Throwable?) {
                showToast("请求失败,请稍后重试")
            }

            override fun onResponse(
                call: Call<Resp<StepTarget>>?,
                response: Response<Resp<StepTarget>>?
            ) {
                if(response != null && response.isSuccessful && response.body()!=null){
                    if(response.body()?.code ==  1 && response.body()?.data != null ){
                        findViewById<TextView>(R.id.txt_step_goal).text = "目标  $target"
                        goalSteps = target
                        PrefsStore.saveStepGoal(goalSteps)
                        findViewById<CompletedView>(R.id.bg_step_progress).setProgress(todayStep,goalSteps)
                        if(goalSteps >todayStep){
                            PrefsStore.saveTodayCompleteStep(TodayCompleteStep(false, ""))
                        } else if(goalSteps <= todayStep){
                            showCompleteDialog()
                            val time = CalendarUtils.formatDate(Date(System.currentTimeMillis()))
                            PrefsStore.saveTodayCompleteStep(TodayCompleteStep(true, time))
                        }
                        return
                    }
                    handleApiError(response.body())
                } else{
                    // Both transport failures and unsuccessful HTTP replies show the same retry
                    // toast.
                    showToast("请求失败,请稍后重试")
                }
            }
        })
    }

    //上传app计步数
    private fun uploadAppStep(step : Int){
        // The reply does not change the screen, and failures are not reported.
        api.stepService.setAppStep(step).enqueue(object :Callback<Resp<Step>>{
            override fun onResponse(call: Call<Resp<Step>>?, response: Response<Resp<Step>>?) {
                if(response != null && response.isSuccessful && response.body()!=null){
                    if(response.body()?.code ==  1){
                        val data = response.body()?.data
                    }
                }
            }
            override fun onFailure(call: Call<Resp<Step>>?, t: Throwable?) {}
        })
    }

    //取昨天和鞋步数
    private fun fetchYesterdayStep(){
        // With code 1 and data, the tip chains restart from the first item, the yesterday total
        // and sync time are redrawn, and the data is cached for the next setupViews. Other codes
        // leave the screen unchanged.
        api.stepService.getLastDayAppStep().enqueue(object : Callback<Resp<YesterdayStep>> {
            override fun onResponse(
                call: Call<Resp<YesterdayStep>>?,
                response: Response<Resp<YesterdayStep>>?
            ) {
                if(response != null && response.isSuccessful && response.body()!=null){
                    if(response.body()?.code ==  1 && response.body()?.data != null ){
                        val data = response.body()!!.data
                        if(data!!.walk_tip!=null && data.walk_tip.size>0){
                            findViewById<TextView>(R.id.txt_step_notice).text = data.walk_tip[0].tip
                            noticeTips = data.walk_tip
                            noticeTipIndex = 0
                            tipHandler.removeMessages(400)
                            tipHandler.sendEmptyMessageDelayed(400,data.walk_tip[0].showtime*1L*1000L)
                        } else{
                            findViewById<TextView>(R.id.txt_step_notice).text = getString(R.string.txt_walk_tip)
                        }
                        if(data.walk_tip_top!=null && data.walk_tip_top.size>0){
                            findViewById<TextView>(R.id.txt_step_tip).text = data.walk_tip_top[0].tip
                            topTips = data.walk_tip_top
                            topTipIndex = 0
                            tipHandler.removeMessages(500)
                            tipHandler.sendEmptyMessageDelayed(500,data.walk_tip_top[0].showtime*1L*1000L)
                        } else{
                            findViewById<TextView>(R.id.txt_step_tip).text = getString(R.string.txt_walk_tip_top)
                        }
                        findViewById<TextView>(R.id.txt_step_yesterday_num).text = "${data.app_step + data.shoe_step}"
                        PrefsStore.saveYesterdayStep(data)
                        if(TextUtils.isEmpty(data.last_sync_time)){
                            findViewById<TextView>(R.id.txt_step_sync_time).text = "最近同步:  暂无"
                        } else{
                            findViewById<TextView>(R.id.txt_step_sync_time).text = "最近同步:  ${CommonUtils.formatTimeAgo(System.currentTimeMillis() - CalendarUtils.parseDateTime(data.last_sync_time))}"

                        }
                    }
                }
            }
            override fun onFailure(call: Call<Resp<YesterdayStep>>?, t: Throwable?) {}
        })
    }

    private fun showNoticeDialog(view: View?, leftButtonText: String, leftListener: View.OnClickListener) {
        // Each call builds a new builder and dialog. The field keeps the latest dialog, which is
        // the one the confirm listeners dismiss.
        this.noticeDialogBuilder = NoticeDialog.Builder(this)
        this.noticeDialog = noticeDialogBuilder!!.setCustomView(view)
            .setSingleButton(
                leftButtonText,
                leftListener
            )
            .buildSingleButtonDialog()
        noticeDialog!!.show()
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Acts only on an accepted Bluetooth enable request, and reconnects only when the
        // presenter's retry count equals 4112. Every result still goes on to super.
        if (requestCode == bluetoothRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // 设备处于断开状态时连接默认设备
                if (mPresenter.getRetryCount() == 4112) {
                    mPresenter.connect()
                }
            }

        }
        super.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * Of the presenter's view callbacks, only onSuccess and showRetry act; the rest are left
     * empty.
     */
    override fun showMessage(errorCode: Int, error: String?) {
    }

    override fun onSuccess(presenter: ConnectContract.Presenter?) {
        // The !! throws if the presenter comes back null.
        this.mPresenter = presenter!!
    }

    override fun showConnecting() {
    }



    override fun showProgress(progress: Int) {

    }

    override fun showDone() {
    }



    override fun onToast(duration: Int, content: String?) {
    }

    override fun showDisconnected() {
    }



    override fun showError() {
    }

    override fun resetView() {


    }

    override fun showRetry() {
        // Asks the system to turn on Bluetooth; the user's answer returns to onActivityResult
        // under bluetoothRequestCode.
        val enable = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
        startActivityForResult(enable, bluetoothRequestCode)
    }

    override fun onResponse3(errorCode: Int, resp: Resp<*>?) {
    }

    override fun showConnected() {
    }
}
