/*
 * Shows one moment in full and lets the user like it, comment on it, reply to a comment, delete it
 * if they wrote it, or open it for re-posting. onCreate reads the moment id from the intent and
 * calls loadMomentDetail. On success, loadMomentDetail prunes incomplete praise and reply entries
 * into the shared `moment` field, then calls renderMoment, which fills the header and lists and
 * wires every click handler. Later like, reply and delete requests change `moment.praises` and
 * `moment.replies` in place, and refreshPraises and refreshReplies redraw from those lists. The
 * comment box is driven by `commentConfig`, which showCommentBox or setCommentBoxVisibility set
 * before the send button reads it.
 */
package com.alrevo.run.social

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewStub
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.alrevo.run.R
import com.alrevo.run.WebViewActivity
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.app.BaseApplication
import com.alrevo.run.base.dialog.CommonAlertDialog
import com.alrevo.run.model.Moment
import com.alrevo.run.model.Resp
import com.alrevo.run.model.moment.Praises
import com.alrevo.run.model.moment.Replies
import com.alrevo.run.social.photo.PreReleaseActivity
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.FileUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.Record
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.CommentListView
import com.alrevo.run.widget.ExpandTextView
import com.alrevo.run.widget.PraiseListView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MomentDetailActivity : BaseActivity() {

    /**
     * Read from the intent extra in onCreate; loadMomentDetail unwraps it with !!, so the activity
     * must be started with the extra keyed by `extraKey`.
     */
    private var momentId: String? = null
    /**
     * Set only in loadMomentDetail's success branch, just before renderMoment reads it; every
     * handler wired by renderMoment then reads and mutates this same instance.
     */
    lateinit var moment: Moment


    /**
     * Captured in onPrepareOptionsMenu, so it stays null until the menu exists;
     * setMenuItemsVisible does nothing while it is null.
     */
    private var menu: Menu? = null
    val logTag = this.javaClass.simpleName

    /**
     * State of the comment box: a `calories` value of 1 means a comment on the moment; 2 means a
     * reply to the entry at index `seconds` of `moment.replies`, with `title` as the name shown in
     * the hint.
     */
    var commentConfig: Record? = Record()
        private set

    /**
     * The EditText's hint from the layout, saved before any reply hint replaces it, so comment
     * mode can put it back.
     */
    private var defaultHint: CharSequence? = null

    /**
     * Order matters: the layout must be set before the hint is read, and the id must be read
     * before loadMomentDetail uses it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_momentdetail)
        defaultHint = findViewById<EditText>(R.id.circleEt)?.hint
        momentId = intent.getStringExtra(momentIdExtra)
        setupToolbar()
        //更换通知栏颜色
        StatusBarUtil.setStatusBarColor(this, resources.getColor(R.color.running_base_color), 0)

        // The detail view is filled asynchronously once the request returns.
        loadMomentDetail()
    }

    /**
     * Success needs an HTTP 2xx response whose body has code 1 and non-null data; only then is the
     * moment stored, pruned and drawn, and the menu items shown.
     */
    fun loadMomentDetail() {
        showLoading(true);

        // Retrofit runs the callbacks on the main thread, so they may touch views directly.
        api.momentService.GetMomentDetail(momentId!!).enqueue(object : Callback<Resp<Moment>> {
            override fun onResponse(call: Call<Resp<Moment>>, response: Response<Resp<Moment>>?) {
                if (response != null && response.isSuccessful) {
                    // A 2xx response that fails this check, for example code 0, falls through to
                    // the error path below.
                    if (response.body()!!.code == 1 && response.body()?.data != null) {

                        moment = response.body()!!.data!!
                        // Pruning runs before renderMoment so the lists never draw entries with
                        // empty names or ids.
                        removeEmptyEntries(moment)
                        showLoading(false)
                        // The content layout is revealed only here, after data has arrived.
                        findViewById<RelativeLayout>(R.id.moment_detail_rl)?.visibility = View.VISIBLE
                        renderMoment()
                        setMenuItemsVisible(true);
                        return
                    }
                    // Application-level error: the server message is shown, then passed on to the
                    // shared BaseActivity handler, and the menu stays hidden.
                    showLoading(false)
                    showMessage(response.body()!!.message)
                    handleApiError(response.body())
                    setMenuItemsVisible(false);
                } else {
                    // For a non-2xx response Retrofit leaves body() null, so handleApiError
                    // receives null here.
                    showLoading(false)
                    handleApiError(response?.body())
                }
            }

            // Network or parsing failure: the content layout is hidden so no empty detail shows,
            // and a generic error message is shown.
            override fun onFailure(call: Call<Resp<Moment>>?, t: Throwable?) {
                CommonUtils.logError(t, logTag)
                findViewById<RelativeLayout>(R.id.moment_detail_rl)?.visibility = View.GONE
                showLoading(false)
                showMessage(getString(R.string.txt_api_error))
            }
        })

    }

    /**
     * Called once per successful load. It fills the header and lists, inflates at most one
     * attachment stub, and attaches the like, reply, send and delete handlers.
     */
    fun renderMoment() {
        //avatar
        if (!isFinishing) {
            // The isFinishing guards skip Glide loads once the user has left, because the response
            // can arrive after the activity starts finishing.
            Glide.with(this)
                    .load(moment.avatar)
                    .placeholder(R.mipmap.ic_weima_launcher)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.mipmap.ic_weima_launcher)
                    .into(findViewById<ImageView>(R.id.headIv))
        }
        //name
        findViewById<TextView>(R.id.nameTv)?.text = moment.nick_name

        //time
        val diffTime = Date().time - moment.created_at.toLong() * 1000
        // `created_at` is in seconds, hence the ×1000. Worked example: a diff of 90,000 ms is past
        // the 60,000 ms limit but under 3,600,000, so it shows 90,000/1000/60 = 1 plus the minutes
        // suffix. Anything over a day shows a formatted date instead.
        if (diffTime < 10 * 1000) {
            findViewById<TextView>(R.id.timeTv)?.text = getString(R.string.circle_soon_ago)
        } else if (diffTime < 60 * 1000) {
            val time = diffTime / 1000
            findViewById<TextView>(R.id.timeTv)?.text = time.toString() + getString(R.string.circle_seconds_ago)
        } else if (diffTime < 60 * 60 * 1000) {
            val time = diffTime / 1000 / 60
            findViewById<TextView>(R.id.timeTv)?.text = time.toString() + getString(R.string.circle_mintues_ago)
        } else if (diffTime < 24 * 60 * 60 * 1000) {
            val time = diffTime / 1000 / 60 / 60
            findViewById<TextView>(R.id.timeTv)?.text = time.toString() + getString(R.string.circle_hours_ago)
        } else {
            // The pattern comes from a string resource; Locale.CHINA fixes how it is formatted
            // whatever the device locale is.
            val format = SimpleDateFormat(getString(R.string.circle_date_format), Locale.CHINA)
            findViewById<TextView>(R.id.timeTv)?.text = format.format(Date(moment.created_at.toLong() * 1000))
        }
        // Empty content hides the view fully, rather than leaving a blank line.
        if (!TextUtils.isEmpty(moment.content)) {
            //content
            findViewById<ExpandTextView>(R.id.contentTv)?.text = moment.content
            findViewById<ExpandTextView>(R.id.contentTv)?.visibility = View.VISIBLE
        } else {
            findViewById<ExpandTextView>(R.id.contentTv)?.text = ""
            findViewById<ExpandTextView>(R.id.contentTv)?.visibility = View.GONE
        }
        //setup dig-comment
        findViewById<ImageView>(R.id.praisesBtn)?.isClickable = true;
        // First reset to the clickable outline icon; the loop below switches it to the filled,
        // non-clickable state if the current user has already liked the moment.
        findViewById<ImageView>(R.id.praisesBtn)?.setImageResource(R.drawable.ic_favorite_stroke)
        if (moment.praises.size > 0) {
            findViewById<PraiseListView>(R.id.praiseListView)?.setDatas(moment.praises)
            findViewById<PraiseListView>(R.id.praiseListView)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.digBottom)?.visibility = View.VISIBLE
            findViewById<PraiseListView>(R.id.praiseListView)?.setOnItemClickListener(object : PraiseListView.OnPraiseClickListener {
                override fun onClick(p: Int) {
                    moment.praises[p].nick_name
                    moment.praises[p].uuid
                }
            })
            // The user counts as having liked it if any praise uuid equals the logged-in user's
            // id. Empty uuids never match, and with no logged-in user the comparison is against
            // null, so it never matches either.
            var digged = false
            for (index in 0..(moment.praises.size - 1)) {
                val praisesUserId = moment.praises[index].uuid
                if (praisesUserId.length > 0 && praisesUserId == PreferenceManager.getUser()?.id) {
                    digged = true
                }
            }
            if (digged) {
                findViewById<ImageView>(R.id.praisesBtn)?.isClickable = false
                findViewById<ImageView>(R.id.praisesBtn)?.setImageResource(R.drawable.ic_favorite_normal)
            }
        } else {
            findViewById<PraiseListView>(R.id.praiseListView)?.visibility = View.GONE
        }
        // The shared digBottom container is shown when either list has entries.
        if (moment.replies.size > 0) {
            findViewById<CommentListView>(R.id.commentList)?.setDatas(moment.replies)
            findViewById<CommentListView>(R.id.commentList)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.digBottom)?.visibility = View.VISIBLE
        } else {
            findViewById<CommentListView>(R.id.commentList)?.visibility = View.GONE
        }
        // This listener is attached even when there are no replies. A tap opens the box in reply
        // mode (calories 2) with the tapped index in `seconds` and the author's name as the hint
        // target.
        findViewById<CommentListView>(R.id.commentList)?.setOnItemClickListener(object : CommentListView.OnItemClickListener {
            override fun onItemClick(p: Int) {
                val nameText = moment.replies[p].user_name
                if (moment.replies.size > 0) {
                    val config = Record()
                    config.seconds= p
                    config.calories= 2
                    config.title = nameText
                    showCommentBox(config)
                }
            }

        })

        //setup imgbody
        if (moment.image_urls.size > 0 && findViewById<ViewStub>(R.id.viewStub) != null && moment.official_event?.id.isNullOrEmpty() && moment.official_news?.id.isNullOrEmpty()) {
            findViewById<ViewStub>(R.id.viewStub)?.setLayoutResource(R.layout.viewstub_imgbody)
            val view = findViewById<ViewStub>(R.id.viewStub).inflate()
            val imgbody_ly = view.findViewById<LinearLayout>(R.id.imgbody_ly)
            if (moment.image_urls.size > 0) {
                imgbody_ly.visibility = View.VISIBLE
                //reset
                findViewById<ImageButton>(R.id.imgbody_ib_1)?.visibility = View.INVISIBLE
                findViewById<ImageButton>(R.id.imgbody_ib_2)?.visibility = View.INVISIBLE
                findViewById<ImageButton>(R.id.imgbody_ib_3)?.visibility = View.INVISIBLE
                for (index in 0..(moment.image_urls.size - 1)) {
                    val imageUrl = moment.image_urls[index]

                    when (index) {
                        0 -> {
                            if (!isFinishing) {
                                Glide.with(this)
                                        .load(imageUrl)
                                        .placeholder(R.drawable.default_picture)
                                        .into(findViewById<ImageButton>(R.id.imgbody_ib_1))
                            }
                            // Each slot opens ImagePagerActivity on the full URL list at its own
                            // index, passing the button's measured size.
                            findViewById<ImageButton>(R.id.imgbody_ib_1)?.visibility = View.VISIBLE
                            findViewById<ImageButton>(R.id.imgbody_ib_1)?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val width = v!!.measuredWidth
                                    val height = v.measuredHeight
                                    val imageSize = ImagePagerActivity.ImageSize(width, height)
                                    ImagePagerActivity.start(this@MomentDetailActivity, moment.image_urls, 0,imageSize)
                                }

                            })
                        }
                        1 -> {
                            if (!isFinishing) {
                                Glide.with(this)
                                        .load(imageUrl)
                                        .placeholder(R.drawable.default_picture)
                                        .into(findViewById<ImageButton>(R.id.imgbody_ib_2))
                            }
                            findViewById<ImageButton>(R.id.imgbody_ib_2)?.visibility = View.VISIBLE
                            findViewById<ImageButton>(R.id.imgbody_ib_2)?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val width = v!!.measuredWidth
                                    val height = v.measuredHeight
                                    val imageSize = ImagePagerActivity.ImageSize(width, height)
                                    ImagePagerActivity.start(this@MomentDetailActivity, moment.image_urls, 1,imageSize)
                                }

                            })

                        }
                        2 -> {
                            if (!isFinishing) {
                                Glide.with(this)
                                        .load(imageUrl)
                                        .placeholder(R.drawable.default_picture)
                                        .into(findViewById<ImageButton>(R.id.imgbody_ib_3))
                            }
                            findViewById<ImageButton>(R.id.imgbody_ib_3)?.visibility = View.VISIBLE
                            findViewById<ImageButton>(R.id.imgbody_ib_3)?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val width = v!!.measuredWidth
                                    val height = v.measuredHeight
                                    val imageSize = ImagePagerActivity.ImageSize(width, height)
                                    ImagePagerActivity.start(this@MomentDetailActivity, moment.image_urls, 2,imageSize)
                                }

                            })
                        }
                    }

                }
            } else {
                imgbody_ly.visibility = View.GONE
            }
        }

        //setup retweet-view
        if (moment.retweet != null && !TextUtils.isEmpty(moment.retweet?.id) && findViewById<ViewStub>(R.id.viewStub) != null) {
            findViewById<ViewStub>(R.id.viewStub)?.setLayoutResource(R.layout.view_moment_detail)
            val view = findViewById<ViewStub>(R.id.viewStub).inflate()

            val reTweetAuthorTv = view.findViewById<TextView>(R.id.retweet_author_txt)

            val reTweetContentTv = view.findViewById<TextView>(R.id.retweet_content_tv)
            if (moment.retweet != null && moment.retweet!!.image_urls.size > 0) {

                // Same rule as the moment's own images: up to three slots, indexed 0 to 2, each
                // opening the pager on the retweet's list.
                for (index in 0..(moment.retweet!!.image_urls.size - 1)) {
                    val imageUrl = moment.retweet!!.image_urls[index]
                    when (index) {
                        0 -> {
                            if (!isFinishing) {
                                Glide.with(this)
                                        .load(imageUrl)
                                        .placeholder(R.drawable.default_picture)
                                        .into(findViewById<ImageButton>(R.id.imgbody_ib_1))
                            }
                            findViewById<ImageButton>(R.id.imgbody_ib_1)?.visibility = View.VISIBLE
                            findViewById<ImageButton>(R.id.imgbody_ib_1)?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val width = v!!.measuredWidth
                                    val height = v.measuredHeight
                                    val imageSize = ImagePagerActivity.ImageSize(width, height)
                                    ImagePagerActivity.start(this@MomentDetailActivity, moment.retweet!!.image_urls, 0,imageSize)
                                }

                            })
                        }
                        1 -> {
                            if (!isFinishing) {
                                Glide.with(this)
                                        .load(imageUrl)
                                        .placeholder(R.drawable.default_picture)
                                        .into(findViewById<ImageButton>(R.id.imgbody_ib_2))
                            }
                            findViewById<ImageButton>(R.id.imgbody_ib_2)?.visibility = View.VISIBLE
                            findViewById<ImageButton>(R.id.imgbody_ib_2)?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val width = v!!.measuredWidth
                                    val height = v.measuredHeight
                                    val imageSize = ImagePagerActivity.ImageSize(width, height)
                                    ImagePagerActivity.start(this@MomentDetailActivity, moment.retweet!!.image_urls, 1,imageSize)
                                }

                            })

                        }
                        2 -> {
                            if (!isFinishing) {
                                Glide.with(this)
                                        .load(imageUrl)
                                        .placeholder(R.drawable.default_picture)
                                        .into(findViewById<ImageButton>(R.id.imgbody_ib_3))
                            }
                            findViewById<ImageButton>(R.id.imgbody_ib_3)?.visibility = View.VISIBLE
                            findViewById<ImageButton>(R.id.imgbody_ib_3)?.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val width = v!!.measuredWidth
                                    val height = v.measuredHeight
                                    val imageSize = ImagePagerActivity.ImageSize(width, height)
                                    ImagePagerActivity.start(this@MomentDetailActivity, moment.retweet!!.image_urls, 2,imageSize)
                                }

                            })
                        }
                    }


                }

            }
            // The retweet's author is shown with a leading "@".
            reTweetContentTv.text = moment.retweet!!.content
            reTweetAuthorTv.text = "@" + moment.retweet!!.nick_name
        }

        // An official event uses the link layout with its cover and title. Tapping it opens
        // WebViewActivity with the event's URL, abstract, cover and id in the extras.
        if (moment.official_event != null && !TextUtils.isEmpty(moment.official_event!!.id) && findViewById<ViewStub>(R.id.viewStub) != null) {
            findViewById<ViewStub>(R.id.viewStub)?.setLayoutResource(R.layout.viewstub_linkboby)
            val view = findViewById<ViewStub>(R.id.viewStub).inflate()

            val imgbody_ly_title = view.findViewById<TextView>(R.id.run_moment_title)

            val imgbody_ly_iv = view.findViewById<ImageView>(R.id.run_moment_headerImg)

            // The title and click handler are set only inside this guard, so a finishing activity
            // leaves the inflated view unfilled.
            if (!isFinishing) {
                Glide.with(this)
                        .load(moment.official_event!!.cover_item)
                        .into(imgbody_ly_iv)


                imgbody_ly_title.text = moment.official_event!!.title
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(this@MomentDetailActivity, WebViewActivity::class.java)
                        // CLEAR_TOP makes Android reuse an existing WebViewActivity in the task,
                        // clearing any activities above it, rather than stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent
                                .putExtra("web_title", moment.official_event!!.title)
                                .putExtra("url_data", moment.official_event!!.event_url)
                                .putExtra("abstract_content", moment.official_event!!.abstract_content)
                                .putExtra("cover_item", moment.official_event!!.cover_item)
                                .putExtra("title", "我正在参加示例跑#")
                                .putExtra("official_event_id", moment.official_event!!.id))
                    }

                })
            }

        }

        // Official news uses the same link layout and WebViewActivity extras as an event, but
        // passes its id under `official_news_id` and adds `type` 1.
        if (moment.official_news != null && !TextUtils.isEmpty(moment.official_news!!.id) && findViewById<ViewStub>(R.id.viewStub) != null) {
            findViewById<ViewStub>(R.id.viewStub)?.setLayoutResource(R.layout.viewstub_linkboby)
            val view = findViewById<ViewStub>(R.id.viewStub).inflate()

            val imgbody_ly_title = view.findViewById<TextView>(R.id.run_moment_title)

            val imgbody_ly_iv = view.findViewById<ImageView>(R.id.run_moment_headerImg)

            if (!isFinishing) {
                Glide.with(this)
                        .load(moment.official_news!!.cover_item)
                        .into(imgbody_ly_iv)

                imgbody_ly_title.text = moment.official_news!!.title
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(this@MomentDetailActivity, WebViewActivity::class.java)
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent
                                .putExtra("web_title", moment.official_news!!.title)
                                .putExtra("url_data", moment.official_news!!.event_url)
                                .putExtra("abstract_content", moment.official_news!!.abstract_content)
                                .putExtra("cover_item", moment.official_news!!.cover_item)
                                .putExtra("title", "#示例跑新闻##")
                                .putExtra("official_news_id", moment.official_news!!.id)
                                .putExtra("type", 1))
                    }

                })
            }

        }
        //setup share-link
        if (!TextUtils.isEmpty(moment.share_url) && findViewById<ViewStub>(R.id.viewStub) != null) {
            findViewById<ViewStub>(R.id.viewStub)?.setLayoutResource(R.layout.viewstub_linkboby)
            val view = findViewById<ViewStub>(R.id.viewStub).inflate()

            val imgbody_ly_title = view.findViewById<TextView>(R.id.run_moment_title)

            val imgbody_ly_iv = view.findViewById<ImageView>(R.id.run_moment_headerImg)

            if (!isFinishing) {
                Glide.with(this)
                        .load(moment.cover_url)
                        .into(imgbody_ly_iv)
                imgbody_ly_title.text = moment.title
                view.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent = Intent(this@MomentDetailActivity, WebViewActivity::class.java)
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        startActivity(intent.putExtra("web_title", moment.title)
                                .putExtra("url_data", moment.share_url)
                                .putExtra("abstract_content", moment.share_content)
                                .putExtra("cover_item", moment.cover_url)
                                .putExtra("title", moment.title)
                                .putExtra("type", 5))
                    }

                })
            }

        }
        // The delete entry is shown only when the moment's user_id equals the logged-in user's id.
        // Its click handler is attached in every case.
        if (moment.user_id == PreferenceManager.getUser()?.id) {
            findViewById<TextView>(R.id.delete_tv)?.visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.delete_tv)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // In the dialog, the positive button carries the cancel label and does nothing.
                // The second button sends the delete request.
                val commonAlertDialog = CommonAlertDialog(this@MomentDetailActivity)
                commonAlertDialog.setContentText("确认删除该条动态?")
                        .setPositiveButton(R.string.txt_cancel, {})
                        .setSecondButton(R.string.txt_yes, {
                            api.momentService.deleteMoment(moment.id).enqueue(object : Callback<Resp<Moment.DeleleteResult>> {
                                override fun onFailure(call: Call<Resp<Moment.DeleleteResult>>?, t: Throwable?) {
                                    CommonUtils.logError(t, logTag)
                                    showToast(getString(R.string.txt_api_error))
                                }

                                override fun onResponse(call: Call<Resp<Moment.DeleleteResult>>?, response: Response<Resp<Moment.DeleleteResult>>?) {
                                    if (response != null && response.isSuccessful && response.body()!!.code == 1 && response.body()?.data != null) {
                                        // The toast's callback calls onBackPressed, so the screen
                                        // closes once a delete succeeds.
                                        showToast("删除成功", { onBackPressed() })
                                    } else {
                                        handleApiError(response?.body())
                                    }
                                }
                            })
                        })
                        .show()
            }

        })
        // A like appends the returned Praises to the in-memory list and bumps `praise_count`,
        // without reloading. refreshPraises then turns the icon filled if the new entry's uuid is
        // the user's id.
        findViewById<ImageView>(R.id.praisesBtn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                api.momentService.praises(moment.id)!!.enqueue(object : Callback<Resp<Praises>> {
                    override fun onResponse(call: Call<Resp<Praises>>?, response: Response<Resp<Praises>>?) {
                        if (response != null && response.isSuccessful && response.body()!!.code == 1 && response.body()?.data != null) {
                            moment.praises.add(response.body()!!.data!!)
                            moment.praise_count++
                            findViewById<ImageView>(R.id.praisesBtn)?.isClickable = false
                            refreshPraises()
                        } else if (response?.body()?.code == 1003) {
                            showToast(response.body()!!.msg)
                        } else {
                            handleApiError(response?.body())
                        }
                    }

                    override fun onFailure(call: Call<Resp<Praises>>?, t: Throwable?) {
                        CommonUtils.logError(t, logTag)
                    }
                })

            }

        })
        // The comment button opens the box in comment mode (calories 1), which restores the
        // default hint.
        findViewById<ImageView>(R.id.repliesBtn)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val config = Record()
                config.calories = 1
                showCommentBox(config)
            }
        })
        // Sends the text typed in the box. In reply mode, the reply also targets the uuid of the
        // chosen comment's author, unless that author is the current user.
        findViewById<ImageView>(R.id.sendIv)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val content = findViewById<EditText>(R.id.circleEt).text.toString().trim()
                // Empty or whitespace-only text is not sent; the box is closed and the config is
                // cleared to null.
                if (content.isEmpty()) {
                    showToast("评论内容不能为空...")
                    setCommentBoxVisibility(View.GONE, null)
                    return
                }
                // This is the same list object as moment.replies, so adding to it in the callback
                // updates the moment that refreshReplies redraws.
                val repliesList = moment.replies
                var replyUserId: String? = null
                if (commentConfig!!.calories != 1 && commentConfig!!.calories == 2) {
                    val targetUserId = repliesList[commentConfig!!.seconds].uuid
                    if (targetUserId != PreferenceManager.getUser()?.id) {
                        replyUserId = targetUserId
                    }
                }
                // The box is hidden before the request while the config is kept, so the mode stays
                // stored; the typed text stays until the reply succeeds.
                setCommentBoxVisibility(View.GONE, commentConfig)
                api.momentService.Replies(moment.id, content, replyUserId).enqueue(object : Callback<Resp<Replies>> {
                    override fun onFailure(call: Call<Resp<Replies>>?, t: Throwable?) {
                        CommonUtils.logError(t, logTag)
                        showToast(getString(R.string.txt_api_error))
                    }

                    override fun onResponse(call: Call<Resp<Replies>>?, response: Response<Resp<Replies>>?) {
                        if (response != null && response.isSuccessful && response.body()!!.code == 1 && response.body()?.data != null) {
                            repliesList.add(response.body()!!.data!!)
                            findViewById<EditText>(R.id.circleEt)?.setText("")
                            refreshReplies()

                        } else {
                            handleApiError(response?.body())
                        }
                    }
                })
            }

        })
    }


    /**
     * The inflated items start as the menu resource defines them; onPrepareOptionsMenu then sets
     * their visibility.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.momentdetail, menu)
        return true
    }

    /**
     * `extraKey` exposes the intent-extra name for other screens, while the backing field stays
     * private.
     */
    companion object {
        private var momentIdExtra = "momentid"
        val extraKey: String
            get() = momentIdExtra
    }


    /**
     * Shows or hides every menu item and sets its enabled state to match. It does nothing until
     * the menu has been prepared.
     */
    private fun setMenuItemsVisible(visible: Boolean) {
        if (menu != null) {
            if (visible) {
                for (pos in 0..menu!!.size() - 1) {
                    menu!!.getItem(pos).isVisible = true
                    menu!!.getItem(pos).isEnabled = true
                }
            } else {
                for (pos in 0..menu!!.size() - 1) {
                    menu!!.getItem(pos).isVisible = false
                    menu!!.getItem(pos).isEnabled = false
                }
            }
        }
    }

    /**
     * Runs each time the system prepares the menu. It stores the menu and hides all items, so
     * items shown earlier by loadMomentDetail are hidden again at the next preparation.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        this.menu = menu
        //关闭分享功能
        setMenuItemsVisible(false);
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * The share item works as a toggle: when the comment box is open it closes the box instead of
     * sharing.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_share -> {
                val v = findViewById<LinearLayout>(R.id.editTextBodyLl)
                if (v.visibility == View.VISIBLE) {
                    setCommentBoxVisibility(View.GONE, null)
                } else {
                    shareMoment()
                }
                true
            }

            else -> {
                super.onOptionsItemSelected(item)
            }
        }
    }

    /**
     * Only a plain moment can be shared: event, news, link and retweet moments each get the same
     * unsupported toast. The moment is handed to PreReleaseActivity through
     * BaseApplication.setMoment rather than as an intent extra.
     */
    fun shareMoment() {

        if (moment.official_event != null && !TextUtils.isEmpty(moment.official_event!!.id)) {
            showToast("暂不支持分享")
            return
        }

        if (moment.official_news != null && !TextUtils.isEmpty(moment.official_news!!.id)) {
            showToast("暂不支持分享")
            return
        }

        if (moment.share_url != null && !TextUtils.isEmpty(moment.share_url)) {
            showToast("暂不支持分享")
            return
        }

        if (moment.retweet!=null&& !TextUtils.isEmpty(moment.retweet!!.id)) {
            showToast("暂不支持分享")
            return
        }

        BaseApplication.setMoment(moment)
        val intent = Intent (baseContext, PreReleaseActivity::class.java)
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra(PreReleaseActivity.typeKey, 1)
        startActivity(intent)


    }

    /**
     * Redraws the comment list from moment.replies after a reply is added; the rules match
     * renderMoment's reply section.
     */
    fun refreshReplies() {
        if (moment.replies.size > 0) {
            findViewById<CommentListView>(R.id.commentList)?.setDatas(moment.replies)
            findViewById<CommentListView>(R.id.commentList)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.digBottom)?.visibility = View.VISIBLE
        } else {
            findViewById<CommentListView>(R.id.commentList)?.visibility = View.GONE
        }
    }
    /**
     * Redraws the praise list after a like. It only ever switches the icon to the filled,
     * non-clickable state and never back to the outline icon.
     */
    fun refreshPraises() {
        if (moment.praises.size > 0) {
            findViewById<PraiseListView>(R.id.praiseListView)?.setDatas(moment.praises)
            findViewById<PraiseListView>(R.id.praiseListView)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.digBottom)?.visibility = View.VISIBLE
            findViewById<PraiseListView>(R.id.praiseListView)?.setOnItemClickListener(object : PraiseListView.OnPraiseClickListener {
                override fun onClick(p: Int) {
                    moment.praises[p].nick_name
                    moment.praises[p].uuid
                }
            })
            var digged = false
            for (index in 0..(moment.praises.size - 1)) {
                val praisesUserId = moment.praises[index].uuid
                if (praisesUserId.length > 0 && praisesUserId == PreferenceManager.getUser()?.id) {
                    digged = true
                }
            }
            if (digged) {
                findViewById<ImageView>(R.id.praisesBtn).isClickable = false
                findViewById<ImageView>(R.id.praisesBtn)?.setImageResource(R.drawable.ic_favorite_normal)
            }
        } else {
            findViewById<PraiseListView>(R.id.praiseListView)?.visibility = View.GONE
        }
    }
    /**
     * Opens the box in the mode the config carries; see setCommentBoxVisibility.
     */
    fun showCommentBox(config: Record) {
        setCommentBoxVisibility(View.VISIBLE, config)

    }
    /**
     * The config is stored even when hiding. The hint names the target in reply mode (calories
     * 2) and goes back to the layout's hint in comment mode (calories 1). The keyboard is shown
     * for VISIBLE and hidden for GONE; INVISIBLE leaves it alone.
     */
    fun setCommentBoxVisibility(visibility: Int, config: Record?) {
        // Passing null clears the mode, so the send handler reads whatever config was set most
        // recently.
        commentConfig = config
        findViewById<LinearLayout>(R.id.editTextBodyLl)?.visibility = visibility
        // With a null config, or a calories value other than 1 or 2, the hint is left as it was.
        if (config != null && config.calories == 2) {
            findViewById<EditText>(R.id.circleEt).hint = "回复: " + config.title
        } else if (config != null && config.calories == 1) {
            findViewById<EditText>(R.id.circleEt).hint = defaultHint
        }
        if (View.VISIBLE == visibility) {
            findViewById<EditText>(R.id.circleEt).requestFocus()
            FileUtils.showSoftInput(findViewById<EditText>(R.id.circleEt).context, findViewById<EditText>(R.id.circleEt))
        } else if (View.GONE == visibility) {
            FileUtils.hideSoftInput(findViewById<EditText>(R.id.circleEt).context, findViewById<EditText>(R.id.circleEt))
        }
    }
    /**
     * Drops praises with a null or empty nick_name, and replies with a null or empty uuid. Matches
     * are collected first and removed afterwards, because removing while iterating with forEach
     * would throw ConcurrentModificationException. Example: three praises, one with an empty
     * nick_name, leave two.
     */
    fun removeEmptyEntries(momnet: Moment) {
        val praisesList = ArrayList<Praises>()
        val repliesList = ArrayList<Replies>()
        if (momnet.praises.size > 0) {
            momnet.praises.forEach { it ->
                if (it.nick_name == null || it.nick_name.length == 0) {
                    praisesList.add(it)
                }
            }
            if (praisesList.size > 0) {
                for (item in praisesList) {
                    // remove(item) deletes the first element equal to item. Every collected entry
                    // gets its own remove call, so equal duplicates are all removed.
                    momnet.praises.remove(item)
                }
            }
        }
        if (momnet.replies.size > 0) {
            momnet.replies.forEach { it ->
                if (it.uuid == null || it.uuid.length == 0) {
                    repliesList.add(it)
                }
            }
            if (repliesList.size > 0) {
                for (item in repliesList) {
                    momnet.replies.remove(item)
                }
            }
        }
    }
}
