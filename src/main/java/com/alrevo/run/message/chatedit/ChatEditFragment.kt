/*
 * A chat settings screen for one other user: it follows or unfollows them, blocks or unblocks them
 * with a switch, and reports them through a dialog. The user id and the starting follow flag come
 * from the fragment arguments, and the block status is fetched from the presenter once the
 * activity exists. Each request first shows the host activity's progress, and the matching
 * ShieldView callback hides it, updates focused or shielded and the buttons, and posts EventBus
 * events. The block switch gets its listener only after the first status arrives, so setting it
 * from code does not send a request.
 */
package com.alrevo.run.message.chatedit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.message.activity.ChatEditActivity
import com.alrevo.run.message.contract.ShieldContract
import com.alrevo.run.message.model.ChatEditEvent
import com.alrevo.run.message.model.ChatFocusEvent
import com.alrevo.run.message.model.ShieldBean
import com.alrevo.run.mine.activity.UserInfoActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.widget.CommonDialog
import com.alrevo.run.widget.DialogBuilder
import com.alrevo.run.widget.ViewAction
import com.alrevo.run.widget.ViewHolder
import kotlinx.android.synthetic.main.fragment_chat_edit.*
import org.greenrobot.eventbus.EventBus

class ChatEditFragment : BaseFragment(), ShieldContract.ShieldView {

    private var presenter :ShieldContract.ShieldPresenter? = null

    /**
     * These mirror the server state and are changed only by the arguments, activity results and
     * successful callbacks, never by a click alone.
     */
    private var focused = false
    private var shielded = false

    private var chatActivity : ChatEditActivity? = null

   /**
    * Stays -1 until onCreateView reads the "user_id" argument.
    */
   private var userId = -1

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (isAdded) {
            userId = arguments.getInt("user_id")
            focused = arguments.getBoolean("chat_focus")
        }
        return inflater?.inflate(R.layout.fragment_chat_edit, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // shielded is still false here, so the switch shows unchecked until showShieldStatus sets
        // the real value.
        refreshButtons()

        bindClickListeners()

        // Hidden again by showShieldStatus or showFailure.
        chatActivity?.showProgress(true,false)
        presenter?.checkShield(userId)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must be a ChatEditActivity, or this cast throws ClassCastException.
        chatActivity = context as ChatEditActivity
    }

    private fun refreshButtons() {

        if (focused) {
            focus_btn.text = "取消关注"
        } else {
            focus_btn.text = "关注"
        }

        shield_btn.isChecked = shielded
    }

    private fun bindClickListeners() {

        clear_chat_msg.setOnClickListener {
            presenter?.detach()
        }

        report.setOnClickListener {
            //举报
            showReportDialog()
        }

        focus_btn.setOnClickListener {
            //关注or取消关注
            followOrUnfollow()
        }
    }

    private fun followOrUnfollow() {

        // Skips the request if the fragment is detached. The progress is hidden by showFollowSuccess,
        // showCancelSuccess or showFailure.
        val activity = this.chatActivity ?: return

        // A finishing activity gets no new request, so no progress is left that nothing will hide.
        if (activity.isFinishing) return
        activity.showProgress(  true , false)
        // The current focused value picks the request, so a follower sends an unfollow and anyone
        // else sends a follow.
        if (focused) {
            presenter?.cancelAttention(userId)
        } else {
            presenter?.addAttention(userId)
        }
    }

    fun openUserInfo() {
        // Request code 0 is the one that onActivityResult checks for.
        startActivityForResult(Intent(chatActivity,UserInfoActivity::class.java).putExtra("user_id",userId),0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        CommonUtils.logMessage("onActivityResult  requestCode=$requestCode,resultCode=$resultCode,data=$data",TAG)
        // Only a result of 200 that carries "has_focus" is applied; any other result leaves the
        // button and focused unchanged.
        if (requestCode == 0 && 200 == resultCode && data != null && data.hasExtra("has_focus")) {
            focused = data.getBooleanExtra("has_focus" , focused)
            // event code 10015 after following, 10014 after unfollowing
            if (focused) {
                focus_btn.text = "取消关注"
                EventBus.getDefault().post(ChatFocusEvent(10015))
                EventBus.getDefault().post(ChatEditEvent(10015))
            } else {
                focus_btn.text = "关注"
                EventBus.getDefault().post(ChatFocusEvent(10014))
                EventBus.getDefault().post(ChatEditEvent(10014))
            }
        }
    }

    override fun showFailure(resp: Resp<*>?) {
        chatActivity?.showProgress(  false)
        chatActivity?.handleApiError(resp)
        // Puts the switch back to the last confirmed value after a failed block toggle. The switch
        // listener sees checked equal to shielded and returns, so this sends no second request.
        if (chatActivity?.isFinishing == false)
            shield_btn.isChecked = shielded
    }

    override fun showFollowSuccess(msg: String) {

        if (chatActivity?.isFinishing== false) {
            chatActivity?.showProgress(   false)
            // focused flips only here, after the server confirms, so a failed follow keeps the old
            // label.
            focused = true
            focus_btn.text = "取消关注"
            EventBus.getDefault().post(ChatFocusEvent(10015))
            EventBus.getDefault().post(ChatEditEvent(10015))
        }
    }

    override fun showCancelSuccess(msg: String) {
        if (chatActivity?.isFinishing == false) {
            chatActivity?.showProgress(  false)
            focused = false
            focus_btn.text = "关注"
            EventBus.getDefault().post(ChatFocusEvent(10014))
            EventBus.getDefault().post(ChatEditEvent(10014))
        }
    }

    override fun showReportSuccess(msg: String) {
        if (chatActivity?.isFinishing == false){
            chatActivity?.showProgress(  false)
            // An empty server message falls back to the built-in success text.
            if (msg.isEmpty())
                chatActivity?.showMessageToast(   "举报成功")
            else
            chatActivity?.showMessageToast(   msg)
        }
    }

    override fun showShieldStatus(resp: Resp<ShieldBean>) {

        if (chatActivity?.isFinishing == false ) {
            chatActivity?.showProgress(  false)
            // Throws NullPointerException if the response carries no data.
            shielded = resp.data!!.isShield
            shield_btn.isChecked = shielded
            // Set after isChecked, so the line above never fires it. A repeated status call
            // replaces the listener and updates shielded first.
            shield_btn.setOnCheckedChangeListener { _, checked ->
                if (checked == shielded) return@setOnCheckedChangeListener
                chatActivity?.showProgress(  true , false)
                // 1 asks to block and 2 to unblock. shielded stays as it is until onShieldUpdated,
                // so a failure can still roll the switch back to it.
                if (checked) presenter?.shield(userId,1) else presenter?.shield(userId,2)
            }
        }
    }

    override fun onShieldUpdated(type: Int) {

        if (chatActivity?.isFinishing== false) {

            chatActivity?.showProgress(  false)

            // Types other than 1 and 2 change nothing. The switch is not touched because it already
            // shows the user's choice.
            when (type) {
                1 -> {
                    // Type 1 posts ChatEditEvent(1) and marks the user blocked. Type 2 posts
                    // ChatEditEvent(2) and marks them unblocked.
                    EventBus.getDefault().post(ChatEditEvent(1))
                    shielded = true
                }
                2 -> {
                    EventBus.getDefault().post(ChatEditEvent(2))
                    shielded = false
                }
            }

        }
    }

    override fun setPresenter(presenter: ShieldContract.ShieldPresenter) {
        this.presenter = presenter
    }

    private fun showReportDialog() {

        // Two-step dialog: the first tap on report hides that button and shows the type list. Each
        // of types 1 to 4 sends a report and closes the dialog.
        DialogBuilder.create()
            .setLayoutRes(R.layout.dialog_report_dynamic)
            .setViewAction(object:ViewAction(){
                override fun performAction(holder: ViewHolder?, dialog: CommonDialog?) {

                    holder?.getView<View>(R.id.report)?.setOnClickListener {
                        // The type listeners are bound only inside this click, so the type rows do
                        // nothing until report has been tapped.
                        holder?.getView<View>(R.id.layout_report_type)?.visibility = View.VISIBLE
                        holder?.getView<View>(R.id.report)?.visibility = View.GONE

                        holder?.getView<View>(R.id.type1)?.setOnClickListener {
                            reportUser(1)
                            // Each choice both dismisses and destroys the dialog, so a second tap
                            // cannot send another report.
                            dialog?.dismiss()
                            dialog?.onDestroy()
                        }

                        holder?.getView<View>(R.id.type2)?.setOnClickListener {
                            reportUser(2)
                            dialog?.dismiss()
                            dialog?.onDestroy()
                        }

                        holder?.getView<View>(R.id.type3)?.setOnClickListener {
                            reportUser(3)
                            dialog?.dismiss()
                            dialog?.onDestroy()
                        }

                        holder?.getView<View>(R.id.type4)?.setOnClickListener {
                            reportUser(4)
                            dialog?.dismiss()
                            dialog?.onDestroy()
                        }

                    }

                    // Closing works at either step and sends nothing.
                    holder?.getView<View>(R.id.tv_close)?.setOnClickListener {
                        dialog?.dismiss()
                        dialog?.onDestroy()
                    }
                }
            })
            .build(true)
            .show(activity.supportFragmentManager)
    }

    private fun reportUser(type: Int) {
        // The report is skipped once the host is finishing. Otherwise the progress shown here is
        // hidden by showReportSuccess or showFailure.
        if (chatActivity?.isFinishing == false) {
            chatActivity?.showProgress(  true ,false)
            presenter?.report(userId,type)
        }
    }

    companion object
}
