/*
 * Shows a two-page pager of action previews, with warmUpFragment on page 0 and tensileFragment on
 * page 1, and a shared bottom button that starts the selected page's preview or shows download
 * progress. A download goes through checkNetworkAndDownload, which may ask for confirmation, and
 * then through startDownloadRequest. That method has the current fragment commit its data, fetches
 * the file through Retrofit, writes and unzips it on a worker thread, and then asks the starting
 * page's fragment to play its video. Progress comes in through onProgress and is posted to
 * downloadHandler, which swaps the bottom button for a progress bar until resetBottomBar restores
 * it. currentPage is the shared state that routes clicks, commits and playback.
 */
package com.alrevo.run.running

import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.ImageView
import com.alrevo.run.R
import com.alrevo.run.api.DownloadService
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.AppConstants
import com.alrevo.run.util.FileUtils
import com.alrevo.run.util.NetworkUtils
import com.alrevo.run.util.PreferenceManager
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.MessageDialog
import kotlinx.android.synthetic.main.activity_action_preview.*
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.File
import java.io.IOException

class ActionPreviewActivity : BaseActivity(), ProgressListener {

    /**
     * Index of the selected page, set only in onPageSelected; it stays 0 until the user switches
     * pages, so page 0 is the default target for the bottom button and for downloads.
     */
    var currentPage = 0

    /**
     * Both fragment references are set once in onCreate through instantiateItem and only read
     * elsewhere, so outside code can see them but cannot replace them.
     */
    var warmUpFragment: ActionPreviewFragment2? = null
        private set
    var tensileFragment: ActionPreviewFragment? = null
        private set

    /**
     * Holds the dialog shown most recently; each show method overwrites it, and the button
     * listeners dismiss whichever dialog is stored here when they are clicked.
     */
    private var dialogBuilder: MessageDialog.Builder? = null
    private var dialog: MessageDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_action_preview)
        findViewById<ImageView>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        // The adapter is attached before setupWithViewPager so the tab layout can read the two
        // page titles from it.
        action_preview_vp.adapter = PreviewPagerAdapter(supportFragmentManager)
        action_preview_tab.setupWithViewPager(action_preview_vp)
        setStatusColorForToolBar(toolbar)
        StatusBarUtil.setLightStatusBarMode(this)

        // instantiateItem returns the fragments the pager itself holds for positions 0 and 1; each
        // cast matches the type getItem creates for that position.
        warmUpFragment = action_preview_vp.adapter.instantiateItem(action_preview_vp, 0) as ActionPreviewFragment2
        tensileFragment = action_preview_vp.adapter.instantiateItem(action_preview_vp, 1) as ActionPreviewFragment

        action_preview_vp.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // The page is recorded first so that later clicks and downloads target it, and then
            // that page's summary becomes the button text; a null fragment leaves the text null.
            override fun onPageSelected(position: Int) {
                currentPage = position
                when (position) {
                    0 -> txt_bottom_btn.text = (warmUpFragment?.getSummary())

                    1 -> txt_bottom_btn.text = (tensileFragment?.getSummary())
                }
            }

        })

        // The same button does different work on each page: page 0 calls startPreview, page 1
        // calls startPlayback, and any other value does nothing.
        txt_bottom_btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                when (currentPage) {
                    0 -> warmUpFragment?.startPreview()

                    1 -> tensileFragment?.startPlayback()
                }
            }
        })
    }

    /**
     * Restores the idle bar by making the button visible, hiding the progress view and resetting
     * the label and the bar to 0, so the next download starts from an empty bar; it runs on
     * completion, on every failure and when onProgress reports done.
     */
    fun resetBottomBar() {
        txt_bottom_btn.visibility = View.VISIBLE
        bottom_download_view.visibility = View.GONE
        bottom_download_txt.text = "正在下载中  ..."
        bottom_download_pb.progress = 0
    }

    /**
     * No views are touched here; values go to downloadHandler instead. For example, current 512
     * and total 2048 send what=1 with arg1=512 and arg2=2048, and done sends an empty what=0.
     */
    override fun onProgress(current: Long, total: Long, done: Boolean) {
        if (done) {
            downloadHandler.sendEmptyMessage(0)
        } else {
            val message = Message.obtain()
            message.what = 1
            message.arg1 = current.toInt()
            message.arg2 = total.toInt()
            downloadHandler.sendMessage(message)
        }
    }

    // 对下载请求做判断并开始下载
    fun checkNetworkAndDownload(mUrl: String, mDir: String) {
        // 3 为WIFI直接下载, 0/1/-1/2 视为无网络, 其余为移动网络需确认
        if (NetworkUtils.getNetworkType(this) == 3) {
            startDownloadRequest(mUrl, mDir)
        } else if (NetworkUtils.getNetworkType(this) != 0
                && NetworkUtils.getNetworkType(this) != 1
                && NetworkUtils.getNetworkType(this) != -1
                && NetworkUtils.getNetworkType(this) != 2) {
            // The left button only closes the dialog; the right button closes it and then starts
            // the download with the same url and directory.
            showTwoButtonDialog("您当前处于非WIFI环境下,继续下载将会产生手机流量,确定继续?", "取消下载", "继续下载", object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog?.dismiss()
                }

            }, object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog?.dismiss()
                    startDownloadRequest(mUrl, mDir)
                }
            })
        } else {
            showSingleButtonDialog("检测到无网络连接,请确认后重新尝试", "确定", object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dialog?.dismiss()
                }
            })
        }
    }

    // 开始获取请求下载url
    private fun startDownloadRequest(mUrl: String?, mDir: String) {
        // A null url returns before any fragment commit or progress UI, so nothing changes on
        // screen.
        if (mUrl == null) return
        // The selected fragment records its data before the request: page 1 uses commitRemoteData,
        // and page 0 or any other page uses commitLocalData.
        when (currentPage) {
            0 -> warmUpFragment?.commitLocalData()

            1 -> tensileFragment?.commitRemoteData()

            else -> warmUpFragment?.commitLocalData()
        }
        showProgress(true, false)
        // The activity is passed to createService as its last argument, as the ProgressListener
        // that this class implements.
        val call: Call<ResponseBody> = api.createService(DownloadService::class.java, PreferenceManager.getUserToken(), this).downloadMedia(mUrl)
        // The last path segment names the saved file; for example, a url ending in
        // "/media/run.zip" is saved as run.zip under the external storage root.
        val parts = mUrl.split("/")
        val page = currentPage
        call.enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>?, response: Response<ResponseBody>?) {
                // Only a successful status goes on to writing; any other status takes the else
                // branch with the failure dialog.
                if (response!!.isSuccessful) {
                    // Writing and unzipping run on a new thread, and every view change from that
                    // thread goes through runOnUiThread.
                    Thread {
                        try {
                            val stream = response.body()?.byteStream()
                            val file = File(Environment.getExternalStorageDirectory(), parts[parts.size - 1])
                            // readBytes loads the whole body into memory before writeBytes stores
                            // it, and use closes the stream afterwards.
                            stream!!.use { file.writeBytes(it.readBytes()) }

                            val dir = AppConstants.CACHE_DIR
                            // The target is the plain concatenation CACHE_DIR + mDir, so mDir is
                            // appended with no separator added.
                            FileUtils.unzip(file.absolutePath, dir + mDir)
                            runOnUiThread {
                                showProgress(false, true)
                                resetBottomBar()
                                // The page is captured when the download starts, so the video that plays
                                // belongs to the page where the download began.
                                when (page) {
                                    0 -> warmUpFragment?.playVideo()

                                    1 -> tensileFragment?.playVideo()
                                }
                            }

                        } catch (e: IOException) {
                            // Only IOException is caught here; the recovery below is the same as
                            // on the error-status path and in onFailure.
                            e.printStackTrace()
                            runOnUiThread {
                                showProgress(false, true)
                                resetBottomBar()
                                showSingleButtonDialog("下载失败,请稍后继续尝试", "确定", object : View.OnClickListener {
                                    override fun onClick(v: View?) {
                                        dialog?.dismiss()
                                    }
                                })
                            }
                        }
                    }.start()
                } else {
                    // Turns progress off, then resets the bar, then shows the retry-later dialog:
                    // the recovery order used on every failure path.
                    showProgress(false, true)
                    resetBottomBar()
                    showSingleButtonDialog("下载失败,请稍后继续尝试", "确定", object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            dialog?.dismiss()
                        }
                    })
                }
            }

            // A failed call ends the same way as an error response: progress off, bar reset and a
            // retry-later dialog.
            override fun onFailure(call: Call<ResponseBody>?, t: Throwable?) {
                showProgress(false, true)
                resetBottomBar()
                showSingleButtonDialog("下载失败,请稍后继续尝试", "确定", object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        dialog?.dismiss()
                    }
                })
            }
        })
    }

    /**
     * Built with the no-argument Handler constructor while the activity is being constructed, so
     * it is bound to that thread's Looper; what=0 means the download is done, and what=1 carries
     * the bytes so far in arg1 and the total in arg2.
     */
    private val downloadHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    resetBottomBar()
                }

                // Each progress message hides the button, shows the download view and writes bytes
                // so far over the total through formatFileSize; with 512 of 2048, the bar sits at
                // a quarter.
                1 -> {
                    txt_bottom_btn.visibility = View.GONE
                    bottom_download_view.visibility = View.VISIBLE
                    bottom_download_txt.text = "正在下载中  " + FileUtils.formatFileSize(msg.arg1) + "/" + FileUtils.formatFileSize(msg.arg2)
                    bottom_download_pb.progress = msg.arg1
                    bottom_download_pb.max = msg.arg2
                }
            }
        }
    }

    /**
     * Makes a new builder on each call; leftBtn is wired through setPositiveButton and rightBtn
     * through setNegativeButton, and the new dialog replaces the stored one so that later
     * listeners dismiss it.
     */
    private fun showTwoButtonDialog(message: String, leftBtn: String, rightBtn: String, leftListener: View.OnClickListener, rightListener: View.OnClickListener) {
        dialogBuilder = MessageDialog.Builder(this)
        dialog = dialogBuilder!!.setMessage(message).setPositiveButton(leftBtn, leftListener).setNegativeButton(rightBtn, rightListener).buildTwoButtonDialog()
        dialog!!.show()
    }

    /**
     * Same pattern as above with a single button; the caller's listener has to dismiss the dialog
     * itself.
     */
    private fun showSingleButtonDialog(message: String, btn: String, listener: View.OnClickListener) {
        dialogBuilder = MessageDialog.Builder(this)
        dialog = dialogBuilder!!.setMessage(message).setSingleButton(btn, listener).buildSingleButtonDialog()
        dialog!!.show()
    }

    /**
     * The titles and the count are fixed at two pages, which matches the two casts in onCreate.
     */
    inner class PreviewPagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        private var pageTitles = arrayOf("跑前热身", "跑后拉伸")
        /**
         * Only position 1 gives ActionPreviewFragment; position 0 and any other position give
         * ActionPreviewFragment2.
         */
        override fun getItem(position: Int): Fragment? {
            var fragment: Fragment?
            when (position) {
                0 -> fragment = ActionPreviewFragment2()

                1 -> fragment = ActionPreviewFragment()

                else -> fragment = ActionPreviewFragment2()
            }
            return fragment
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return pageTitles[position]
        }

        override fun getCount(): Int {
            return 2
        }
    }
}
