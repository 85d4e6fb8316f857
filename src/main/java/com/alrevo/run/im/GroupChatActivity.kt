/*
 * Runs a team group chat screen on top of the RongIM kit. onCreate registers hooks with the SDK
 * for user info, mentions, sending and conversation taps, and onDestroy removes them again. Each
 * onStart reopens the group conversation. Each onResume fires four independent Retrofit requests
 * whose callbacks fill shared fields and toggle views: the member list that names and avatars come
 * from, the current group event card, the curfew banner, and the gag state that hides the input
 * area. Launch extras can clear history for a newly joined team, or push a shared article or a
 * local image into the group.
 */
package com.alrevo.run.im

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.WebViewActivity
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.ChatEvent
import com.alrevo.run.model.ChatMember
import com.alrevo.run.model.CheckResp
import com.alrevo.run.model.Curfew
import com.alrevo.run.model.Resp
import com.alrevo.run.user.PersonalActivity
import com.alrevo.run.util.LogUtil
import com.alrevo.run.util.SessionHolder
import com.alrevo.run.util.ToolbarHelper
import com.alrevo.run.widget.MomentsDialog
import com.alrevo.run.widget.ProgressLayout
import io.rong.imkit.RongIM
import io.rong.imkit.fragment.UriFragment
import io.rong.imkit.mention.RongMentionManager
import io.rong.imlib.IRongCallback
import io.rong.imlib.RongIMClient
import io.rong.imlib.model.Conversation
import io.rong.imlib.model.Message
import io.rong.imlib.model.UserInfo
import io.rong.message.ImageMessage
import io.rong.message.InformationNotificationMessage
import io.rong.message.RichContentMessage
import kotlinx.android.synthetic.main.activity_group_chat.*
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class GroupChatActivity : BaseActivity(), RongIM.OnSendMessageListener {

    /**
     * Event head counts kept from loadChatEvent so that joinChatEvent can redraw the joined/total
     * label without fetching it again.
     */
    private var teamMemberNum: Int = 0
    private var memberCount: Int = 0
    /**
     * Set by applyCurfew and read only by refreshCurfewLayout. Both loaders reset it to false
     * first, so a failed or empty response hides the banner.
     */
    private var curfewActive = false
    private var gagged = false

    lateinit var manageDialog: MomentsDialog

    private val tag = "GroupChatActivity"

    private var joinNewTeam: Boolean = false
    /**
     * Filled by loadMembers. Until that request succeeds it stays empty, and findUserById falls
     * back to the placeholder user.
     */
    private var members = emptyArray<ChatMember>()
    /**
     * Parses curfew start and end strings as 24-hour "HH:mm"; only the hour and minute are read
     * back.
     */
    private var timeFormat = SimpleDateFormat("HH:mm", Locale.CHINA)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_chat)

        setupToolbar()

        // The first callback opens chat management and the second opens the group events list. The
        // dialog is shown from the group_manage menu item, which only the groupchat menu offers.
        manageDialog = MomentsDialog(this, {
            startActivity(Intent(this@GroupChatActivity, ChatManageActivity::class.java))
        }, {
            startActivity(Intent(this@GroupChatActivity, GroupEventsActivity::class.java))
        })

        toolbar.setOnMenuItemClickListener { item ->
            when (item?.itemId) {
                R.id.group_member -> {
                    startActivity(Intent(this@GroupChatActivity, MembersActivity::class.java)
                            .putExtra("id", currentUser()?.team_info?.id))
                }
                R.id.group_manage -> {
                    manageDialog.show()
                }
            }
            true
        }

        // Read before handleIntentMessage runs, which uses this flag to decide whether to wipe
        // history and insert the welcome notice.
        joinNewTeam = intent.getBooleanExtra("join_new_team", false)

        // Without a group chat id none of the SDK calls below can target a conversation, so the
        // screen closes before any listener is registered.
        if (SessionHolder.session.groupChatId().isBlank()) {
            finish()
            return
        }

        // Every user id the SDK needs to show is resolved through findUserById, against the member
        // list loaded in onResume.
        RongIM.setUserInfoProvider({ userId -> findUserById(userId) }, true)
        RongIM.getInstance().setMessageAttachedUserInfo(true)

        val currentUser = SessionHolder.session.user()
        RongIM.getInstance().setCurrentUserInfo(UserInfo(currentUser.id, currentUser.nick_name, Uri.parse(currentUser.avatar)))

        RongIM.getInstance().setSendMessageListener(this)
        // When the input asks for a mention target, the member picker is opened with request code
        // 404. Its result comes back in onActivityResult, which inserts the chosen member.
        RongMentionManager.getInstance().setMentionedInputListener { _type, _who ->
            LogUtil.debug("${_type} : ${_who}", tag)

            startActivityForResult(Intent(this, MembersForAtActivity::class.java)
                    .putExtra("type", _type as Serializable)
                    .putExtra("who", _who), 404)
            true
        }
        RongIM.setConversationBehaviorListener(object : RongIM.ConversationBehaviorListener {
            override fun onMessageLinkClick(context: Context?, link: String?): Boolean {
                LogUtil.debug("onMessageLinkClick $link", tag)
                return false
            }

            override fun onMessageClick(context: Context?, view: View?, message: Message?): Boolean {

                LogUtil.debug("onMessageClick $view $message", tag)

                val content = message?.content
                // Only rich content messages are intercepted, and they return true. The extras use
                // the same keys that handleIntentMessage reads for type 1, so a shared article
                // opens with the same title, link, cover and abstract.
                if (content is RichContentMessage) {
                    startActivity(Intent(this@GroupChatActivity, WebViewActivity::class.java)
                            .putExtra("web_title", content.title)
                            .putExtra("url_data", content.url)
                            .putExtra("cover_item", content.imgUrl)
                            .putExtra("abstract_content", content.content))

                    return true
                }

                return false
            }

            override fun onMessageLongClick(context: Context?, view: View?, message: Message?): Boolean = false

            override fun onUserPortraitClick(context: Context?, conversationType: Conversation.ConversationType?, user: UserInfo?): Boolean {

                LogUtil.debug("onUserPortraitClick ${user?.userId}", tag)

                // The !! throws if the SDK passes a null user. Your own portrait, matched on
                // wmchat_id, opens the personal page. Any other non-blank id opens that member's
                // detail screen.
                val userId = user!!.userId
                if (SessionHolder.session.user().wmchat_id == userId) {
                    startActivity(Intent(this@GroupChatActivity, PersonalActivity::class.java))
                } else {
                    if (user.userId.isNotBlank()) {
                        val intent = Intent(this@GroupChatActivity, MemberDetailActivity::class.java)
                        intent.putExtra("id", user.userId)
                        startActivity(intent)
                    }
                }
                return true
            }

            override fun onUserPortraitLongClick(context: Context?, conversationType: Conversation.ConversationType?, user: UserInfo?): Boolean = false
        })

        val teamName = SessionHolder.session.user().team_info.name
        if (!teamName.isNullOrEmpty()) {
            setToolbarTitle(teamName)
        }

        RongIM.getInstance().enableNewComingMessageIcon(true)
        RongIM.getInstance().enableUnreadMessageIcon(true)

        // With no "user_id" extra an empty sender id is passed. It only matters for the inserted
        // welcome notice.
        if (intent.hasExtra("user_id")) {
            val userId = intent.getStringExtra("user_id")!!
            handleIntentMessage(userId)
        } else {
            handleIntentMessage("")
        }

        ToolbarHelper.instance.setStatusBarColor(this, resources.getColor(R.color.running_base_color), 0)

    }

    private fun loadMembers() {
        // On code 1 with data, the array replaces members and each entry is pushed into the SDK
        // user cache, so names and avatars in messages already on screen update too. Failures are
        // ignored, which keeps the previous list.
        api().chatService().members().enqueue(object : Callback<Resp<Array<ChatMember>>> {
            override fun onFailure(call: Call<Resp<Array<ChatMember>>>?, t: Throwable?) {
            }

            override fun onResponse(call: Call<Resp<Array<ChatMember>>>?, response: Response<Resp<Array<ChatMember>>>?) {
                if (response != null && response.isSuccessful) {
                    if (response.body()!!.data != null && response.body()!!.code == 1) {
                        members = response.body()!!.data!!
                        members.forEach { RongIM.getInstance().refreshUserInfoCache(UserInfo(it.id, it.nick_name, Uri.parse(it.avatar))) }
                    }
                }
            }
        })
    }

    private fun loadCurfew() {
        api().chatService().curfewsList().enqueue(object : Callback<Resp<List<Curfew>>> {
            override fun onFailure(call: Call<Resp<List<Curfew>>>?, t: Throwable?) {
                curfewActive = false
                refreshCurfewLayout()
            }

            override fun onResponse(call: Call<Resp<List<Curfew>>>?, response: Response<Resp<List<Curfew>>>?) {
                // Reset before parsing so that a failed, empty or non-1 response leaves the banner
                // hidden. Only the first curfew in the list is applied.
                curfewActive = false

                if (response != null && response.isSuccessful) {
                    if (response.body()!!.code == 1 && response.body()!!.data != null) {
                        val curfews = response.body()!!.data!!
                        if (curfews.isNotEmpty()) {
                            applyCurfew(curfews[0])
                        }
                    }
                }

                refreshCurfewLayout()
            }
        })
    }

    private fun checkGagStatus() {
        api().chatService().gag_check(SessionHolder.session.user().wmchat_id).enqueue(object : Callback<Resp<CheckResp>> {
            override fun onResponse(call: Call<Resp<CheckResp>>?, response: Response<Resp<CheckResp>>?) {
                // On code 1 the flag drives two views: the gag notice is shown and the extension
                // input bar is hidden, or the reverse. On a transport failure only the flag is
                // reset, and both views keep their last visibility.
                gagged = false

                if (response != null && response.isSuccessful && response.body()!!.code == 1) {
                    gagged = response.body()!!.data!!.is_gag
                    findViewById<View>(R.id.txt_rc_chat_gag).visibility = if (gagged) View.VISIBLE else View.GONE
                    findViewById<View>(R.id.rc_extension).visibility = if (gagged) View.GONE else View.VISIBLE
                } else if (response != null) {
                    handleRespError(response.body())
                }
            }

            override fun onFailure(call: Call<Resp<CheckResp>>, t: Throwable) {
                LogUtil.error(t, tag)
                gagged = false
            }
        })
    }

    private fun refreshCurfewLayout() {
        findViewById<ProgressLayout>(R.id.lay_curfew).visibility = if (curfewActive) View.VISIBLE else View.GONE
    }

    /**
     * Works in minutes since midnight. Despite their names, tmpStartVal holds the end time and
     * tmpEndVal holds the start time. When start ≤ end, the window is a single span: for
     * 12:00–14:00, 720 ≤ now ≤ 840. Otherwise the window crosses midnight: for 22:00–06:00, now ≤
     * 360 or now ≥ 1320, so 23:30 (1410) is active. If either string is empty, curfewActive keeps
     * the false set by the caller. parse throws ParseException for text not in HH:mm form.
     */
    private fun applyCurfew(curfew: Curfew) {
        val startTime = curfew.start_time
        val endTime = curfew.end_time

        if (startTime.isNotEmpty() && endTime.isNotEmpty()) {
            val tmpStartTime = timeFormat.parse(startTime)
            val tmpEndTime = timeFormat.parse(endTime)

            val tmpStartVal = tmpEndTime.hours * 60 + tmpEndTime.minutes
            val tmpEndVal = tmpStartTime.hours * 60 + tmpStartTime.minutes

            val cal = Calendar.getInstance()
            val hour = cal.get(Calendar.HOUR_OF_DAY)
            val minute = cal.get(Calendar.MINUTE)

            val target = hour * 60 + minute

            curfewActive = if (tmpEndVal <= tmpStartVal) {
                //一天之内

                tmpEndVal <= target && tmpStartVal >= target

            } else {
                // 跨天

                //0点---结束
                (target >= 0) && (target <= tmpStartVal )||
                // 开始---24点
                        ((target >= tmpEndVal) && (target <= (23 * 60 + 59)))


            }

        }
    }

    private fun loadChatEvent() {
        api().chatService().chatEventCurrent().enqueue(object : retrofit2.Callback<Resp<ChatEvent>> {
            override fun onFailure(call: retrofit2.Call<Resp<ChatEvent>>, t: Throwable) {
                LogUtil.error(t, tag)
            }

            override fun onResponse(call: retrofit2.Call<Resp<ChatEvent>>?, response: retrofit2.Response<Resp<ChatEvent>>?) {

                // A code-1 response fills and shows the event card. Any other successful HTTP
                // response hides it. A transport failure is only logged and leaves the card as it
                // was.
                if (response != null && response.isSuccessful && response.body()!!.code == 1) {
                    checkResponseUser(response) { }

                    val committeeEvent: ChatEvent = response.body()!!.data!!

                    findViewById<LinearLayout>(R.id.event_layout).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.txt_event_title).text = committeeEvent.title
                    findViewById<TextView>(R.id.txt_event_day).text = LogUtil.formatDate(committeeEvent.end_date)
                    findViewById<TextView>(R.id.txt_event_desc).text = committeeEvent.description

                    teamMemberNum = committeeEvent.team_member_num
                    memberCount = committeeEvent.member_count
                    findViewById<TextView>(R.id.txt_event_join).text = "${committeeEvent.member_count}/${committeeEvent.team_member_num}"

                    // The join button shows only while the current user has not joined. The card
                    // itself opens the event detail.
                    findViewById<Button>(R.id.btn_chat_event_join).visibility = if (committeeEvent.is_join) View.GONE else View.VISIBLE

                    findViewById<LinearLayout>(R.id.event_layout).setOnClickListener {
                        startActivity(Intent(baseContext, GroupEventDetailActivity::class.java)
                                .putExtra("id", committeeEvent.id))
                    }

                    findViewById<Button>(R.id.btn_chat_event_join).setOnClickListener {
                        joinChatEvent(committeeEvent.id.toInt())
                    }
                } else {
                    findViewById<LinearLayout>(R.id.event_layout).visibility = View.GONE
                }
            }
        })
    }

    private fun joinChatEvent(id: Int) {
        showLoading(true)

        api().chatService().chatEventJoin(id).enqueue(object : Callback<Resp<JSONObject>> {
            override fun onFailure(call: Call<Resp<JSONObject>>?, t: Throwable?) {
                showLoading(false)
                showMessage(getString(R.string.txt_api_error))
            }

            override fun onResponse(call: Call<Resp<JSONObject>>?, response: Response<Resp<JSONObject>>?) {
                showLoading(false)

                if (response != null && response.isSuccessful && response.body()!!.code == 1) {
                    // The count is drawn from the stored memberCount plus one instead of being
                    // refetched. The next onResume replaces it with server values.
                    findViewById<TextView>(R.id.txt_event_join).text = "${memberCount + 1}/${teamMemberNum}"
                    findViewById<Button>(R.id.btn_chat_event_join).visibility = View.GONE
                } else {
                    handleRespError(response?.body())
                }
            }
        })
    }

    /**
     * Runs once from onCreate. When the team was just joined, it clears the group's local history
     * and then inserts a local information notice that names the team, with the given id as
     * sender. The flag is then cleared so the notice is not inserted twice. The SDK result
     * callbacks are left empty.
     */
    private fun handleIntentMessage(ucUserId: String) {
        if (RongIM.getInstance() != null) {
            if (joinNewTeam) {
                RongIM.getInstance().clearMessages(Conversation.ConversationType.GROUP, SessionHolder.session.groupChatId(), object : RongIMClient.ResultCallback<Boolean>() {
                    override fun onSuccess(aBoolean: Boolean?) {
                    }

                    override fun onError(errorCode: RongIMClient.ErrorCode) {

                    }
                })

                RongIM.getInstance().insertMessage(Conversation.ConversationType.GROUP, SessionHolder.session.groupChatId(), ucUserId, InformationNotificationMessage.obtain("您已经加入${SessionHolder.session.user().team_info.name}飞跑队,与大家打个招呼吧!点击左上角返回可以体验其他更多功能!"), object : RongIMClient.ResultCallback<Message>() {
                    override fun onSuccess(message: Message?) {

                    }

                    override fun onError(errorCode: RongIMClient.ErrorCode?) {

                    }
                })

            }
            joinNewTeam = false
        }

        // Type 1 forwards a shared article as a rich content message into the group. Send results
        // are ignored.
        if (intent.getIntExtra("type", 0) == 1) {
            val url = intent.getStringExtra("url_data")
            val title = intent.getStringExtra("web_title")
            val imageUrl = intent.getStringExtra("cover_item")
            val content = intent.getStringExtra("abstract_content")

            val richContentMessage = RichContentMessage.obtain(title, content, imageUrl, url)
            val message = Message.obtain(SessionHolder.session.groupChatId(), Conversation.ConversationType.GROUP, richContentMessage)
            RongIM.getInstance().sendMessage(message, null, null, object : IRongCallback.ISendMessageCallback {
                override fun onAttached(message: Message) {
                }

                override fun onError(message: Message, errorCode: RongIMClient.ErrorCode) {
                }

                override fun onSuccess(message: Message) {
                }
            })

        }

        if (intent.getIntExtra("type", 0) == 9) {
            val originImageUri = Uri.parse("file://" + intent.getStringExtra("originUrl"))

            val imageMessage = ImageMessage.obtain(originImageUri, originImageUri, false)
            RongIM.getInstance().sendImageMessage(Conversation.ConversationType.GROUP, "" + SessionHolder.session.groupChatId(), imageMessage, null, null, object : RongIMClient.SendImageMessageCallback() {
                override fun onAttached(message: Message?) {
                }

                override fun onError(message: Message?, errorCode: RongIMClient.ErrorCode?) {
                }

                override fun onProgress(message: Message?, progress: Int) {
                }

                override fun onSuccess(message: Message?) {
                }
            })
        }
    }


    /**
     * Only the conversation fragment's Uri is updated from the new intent. The activity's own
     * intent and extras stay as launched.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        LogUtil.debug(intent.toString(), tag)

        val conversationFragment: UriFragment = supportFragmentManager.findFragmentById(R.id.conversation) as UriFragment
        val uri = intent?.data
        conversationFragment.setUri(uri)
    }


    override fun onStart() {
        super.onStart()

        // Runs on every start, so the conversation is reopened with the current group id and team
        // name each time the screen becomes visible.
        RongIM.getInstance().startGroupChat(this, SessionHolder.session.groupChatId(), SessionHolder.session.user().team_info.name)
    }

    override fun onResume() {
        super.onResume()

        // The four requests run in parallel and finish in any order. Each one touches only its own
        // fields and views.
        loadMembers()
        loadChatEvent()
        loadCurfew()
        checkGagStatus()

    }

    override fun onDestroy() {
        // These are process-wide registrations on SDK singletons. Clearing them stops a destroyed
        // activity from still receiving send, mention and tap events.
        RongIM.getInstance().setSendMessageListener(null)
        RongMentionManager.getInstance().setMentionedInputListener(null)
        RongIM.setConversationBehaviorListener(null)
        super.onDestroy()
    }

    /**
     * Returns a placeholder nickname and default avatar unless the id matches a loaded member with
     * a non-empty id. The result is written into the SDK cache either way, so an unknown id is
     * cached as the placeholder until loadMembers refreshes it.
     */
    private fun findUserById(targetId: String): UserInfo {
        LogUtil.debug("findUserById > $targetId", tag)

        var userInfo = UserInfo(targetId, "飞跑队友",
                Uri.parse("https://cdn-img.example/assets/user_default_avatar-6bf667d008ddf35569be9b7fc96052724e523ebc9c87f99b1e7ff18e29dcf438.png"))
        if (members.isNotEmpty()) {
            val cm: ChatMember? = members.firstOrNull { it.id == targetId }
            if (cm != null && cm.id.isNotEmpty()) {
                userInfo = UserInfo(targetId, cm.nick_name, Uri.parse(cm.avatar))
            }
        }

        RongIM.getInstance().refreshUserInfoCache(userInfo)
        return userInfo
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // A null role gets the plain member menu. Otherwise the role is converted to an integer: 1
        // or more gets the groupchat menu, which carries the manage item, and anything lower gets
        // the member menu.
        when (currentUser()?.role) {
            null -> menuInflater.inflate(R.menu.groupmember, menu)
            else -> if (currentUser()?.role!!.toInt() >= 1)
                menuInflater.inflate(R.menu.groupchat, menu)
            else
                menuInflater.inflate(R.menu.groupmember, menu)
        }
        return true
    }

    override fun onSend(message: Message?): Message? {
        // Passes the outgoing message through unchanged. The !! throws if the SDK hands over null.
        return message!!

    }

    override fun onSent(message: Message?, sentMessageErrorCode: RongIM.SentMessageErrorCode?): Boolean {
        LogUtil.debug("on Sent ${message} > ${sentMessageErrorCode}", tag)

        // 不在群内导致发送失败时, 重新检查禁言状态
        if (message!!.sentStatus == Message.SentStatus.FAILED && (sentMessageErrorCode == RongIM.SentMessageErrorCode.NOT_IN_GROUP)) {
            checkGagStatus()
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 404 is the request code used by the mention listener. The id, name and avatar extras
        // from the picker become the mentioned user.
        if (requestCode == 404 && resultCode == Activity.RESULT_OK) {
            val uInfo = UserInfo(data?.getStringExtra("id"), data?.getStringExtra("name"), Uri.parse(data?.getStringExtra("avatar")))
            RongMentionManager.getInstance().mentionMember(uInfo)
        }
    }
}
