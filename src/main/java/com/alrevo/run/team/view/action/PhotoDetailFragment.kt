/*
 * Shows a team's photos in a swipeable pager and offers a bottom sheet to share the current photo
 * to WeChat chat or timeline, QQ or Weibo, to save it locally, or to delete it. Sharing first
 * looks for a local copy under STORAGE_ROOT, keyed by the last path segment of the photo's image.
 * If there is none, downloadAndShare fetches the image on a worker thread, saves it, and then runs
 * the chosen share on the UI thread, chosen by a mode number. Deletion goes through the presenter,
 * which calls back showPhotoDeleted with the page index, and that rebuilds the pager. One shared
 * instance comes from obtain(), and its four arguments must be set before onCreateView runs.
 */
package com.alrevo.run.team.view.action

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.support.v4.view.ViewPager
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.sina.weibo.sdk.api.ImageObject
import com.sina.weibo.sdk.api.WeiboMultiMessage
import com.sina.weibo.sdk.share.WbShareHandler
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.alrevo.run.R
import com.alrevo.run.adapter.PhotoPagerAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.model.TeamPhotoDownload
import com.alrevo.run.team.contract.TeamStatusContract
import com.alrevo.run.team.photo.ImageCaptureFragment
import com.alrevo.run.util.AppConstants
import com.alrevo.run.util.BitmapUtil
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.ImageUtil
import com.alrevo.run.util.ScalePageTransformer
import com.alrevo.run.widget.MessageDialog
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

class PhotoDetailFragment private constructor() : ImageCaptureFragment(), IUiListener,
    TeamStatusContract.View2 {
    private var presenter: TeamStatusContract.Presenter? = null

    /**
     * Photo passed in by the caller; it is returned as the result extra when deletion empties the
     * list.
     */
    private var photo: TeamPhotoDownload? = null

    lateinit var photoAdapter: PhotoPagerAdapter

    private var details: Team.Details? = null

    /**
     * Backing list for the pager; deletions remove from it in place, so page indexes always refer
     * to this list.
     */
    private lateinit var photoList: ArrayList<TeamPhotoDownload>

    /**
     * Page shown first; it is only read once, in onCreateView.
     */
    private var position: Int = 0

    /**
     * Set once any deletion succeeds and never reset; isDeleted exposes it.
     */
    private var deleted: Boolean = false

    private var dialogBuilder: MessageDialog.Builder? = null
    /**
     * Most recent confirmation dialog; its button listeners dismiss it through this field.
     */
    private var dialog: MessageDialog? = null

    /**
     * Created on each Weibo tap before any share attempt; shareToWeibo needs it already
     * initialised.
     */
    lateinit var shareHandler: WbShareHandler

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater?.inflate(R.layout.fragment_team_photo_detail, container, false)

        // All four argument keys must be present and of these types, or the casts fail and the
        // view is never returned.
        photo = arguments!!.getSerializable("photo_detail") as TeamPhotoDownload
        details = arguments!!.getSerializable("detail") as Team.Details
        photoList = arguments!!.getSerializable("team_photo_List") as ArrayList<TeamPhotoDownload>
        position = arguments!!.getSerializable("team_photo_position") as Int

        photoAdapter = PhotoPagerAdapter(activity!!)
        photoAdapter.pages = photoList
        view?.findViewById<ViewPager>(R.id.fragment_team_photo_viewpager)?.adapter = photoAdapter
        view?.findViewById<ViewPager>(R.id.fragment_team_photo_viewpager)?.currentItem = position
        // Keeps one neighbouring page on each side alive while swiping.
        view?.findViewById<ViewPager>(R.id.fragment_team_photo_viewpager)?.offscreenPageLimit = 1

        view?.findViewById<ViewPager>(R.id.fragment_team_photo_viewpager)?.setPageTransformer(true,
            ScalePageTransformer())

        return view
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        private var instance: PhotoDetailFragment? = null

        /**
         * Returns the current instance, created lazily under a class lock and cleared when it is
         * destroyed. Every caller gets the same live fragment and must supply its arguments.
         */
        fun obtain(): PhotoDetailFragment {
            if (instance == null) {
                synchronized(PhotoDetailFragment::class.java) {
                    if (instance == null) {
                        instance = PhotoDetailFragment()
                    }
                }
            }
            return instance!!
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared reference only if it still points here, so destroying an older
        // fragment cannot drop a newer live instance.
        if (instance === this) instance = null
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // QQ share callback codes
        if (requestCode == 10100 && (resultCode == 10103 || resultCode == 10104 || resultCode == 11103)) {
            // Passes this fragment as the listener, so the QQ result ends in onComplete, onCancel
            // or onError.
            Tencent.handleResultData(data, this)
        }
    }

    override fun setPresenter(presenter: TeamStatusContract.Presenter) {
        this.presenter = presenter
    }

    /**
     * Builds a bottom dialog at 92% of the display width; for example, a 1080 px screen gives
     * (1080 * 0.92).toInt() = 993 px. Each option reads the pager's current item when tapped, not
     * when the dialog opened.
     */
    fun showShareDialog() {
        val shareDialog = Dialog(activity!!, R.style.BottomDialog)
        val contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_team_photo, null)
        shareDialog.setContentView(contentView)
        val dialogWindow = shareDialog.window
        val dm = activity!!.windowManager.defaultDisplay
        //获取屏幕宽
        val lp = dialogWindow.attributes
        //获取对话框当前的参数值
        lp.width = (dm.width * 0.92).toInt()                    //宽度
        dialogWindow.attributes = lp

        contentView.findViewById<View>(R.id.share_wechat).setOnClickListener {
            shareDialog.dismiss()
            // For a cached photo, the image is decoded at about screen size, a thumbnail is made
            // from it, and scene 0 sends it to a WeChat chat. On a miss, downloadAndShare runs
            // with no toast and mode 1, which later makes the same call.
            if (isPhotoCached(photoList[view!!.findViewById<ViewPager>(R.id.fragment_team_photo_viewpager).currentItem].image)) {
                val bitmapSize =
                    resources.displayMetrics.widthPixels to resources.displayMetrics.heightPixels
                val image =
                    photoList[view!!.findViewById<ViewPager>(R.id.fragment_team_photo_viewpager).currentItem].image

                // Only the last "/" segment names the local file, so "a/b/c.jpg" maps to
                // STORAGE_ROOT/c.jpg, and two URLs ending in the same name share one file.
                val photoName = image.split("/")
                val file = File(AppConstants.STORAGE_ROOT, photoName[photoName.size - 1])

                val shareBitmap = BitmapUtil.loadSampledBitmap(file.absolutePath, bitmapSize.first,
                    bitmapSize.second)
                val thumbBitmap = BitmapUtil.compressToSize(shareBitmap, 20)
                shareToWechat(thumbBitmap, shareBitmap, 0)
            } else downloadAndShare(photoList[view!!.findViewById<ViewPager>(R.id.fragment_team_photo_viewpager).currentItem].image,
                false, true, 1)
        }
        contentView.findViewById<View>(R.id.share_moment).setOnClickListener {
            shareDialog.dismiss()

            if (isPhotoCached(photoList[view!!.findViewById<ViewPager>(R.id.fragment_team_photo_viewpager).currentItem].image)) {
                val bitmapSize =
                    resources.displayMetrics.widthPixels to resources.displayMetrics.heightPixels
                val image =
                    photoList[view!!.findViewById<ViewPager>(R.id.fragment_team_photo_viewpager).currentItem].image
                val photoName = image.split("/")
                val file = File(AppConstants.STORAGE_ROOT, photoName[photoName.size - 1])

                val shareBitmap = BitmapUtil.loadSampledBitmap(file.absolutePath, bitmapSize.first,
                    bitmapSize.second)
                val thumbBitmap = BitmapUtil.compressToSize(shareBitmap, 20)
                // Scene 1 sends to the WeChat timeline; the download path maps this button to mode
                // 2.
                shareToWechat(thumbBitmap, shareBitmap, 1)
            } else downloadAndShare(photoList[view!!.findViewById<ViewPager>(R.id.fragment_team_photo_viewpager).currentItem].image,
                false, true, 2)
        }
        contentView.findViewById<View>(R.id.share_qq).setOnClickListener {
            shareDialog.dismiss()
            if (isPhotoCached(photoList[view!!.findViewById<ViewPager>(R.id.fragment_team_photo_viewpager).currentItem].image)) {
                val image =
                    photoList[view!!.findViewById<ViewPager>(R.id.fragment_team_photo_viewpager).currentItem].image

                val photoName = image.split("/")
                val file = File(AppConstants.STORAGE_ROOT, photoName[photoName.size - 1])
                // QQ takes a file path rather than a bitmap, so nothing is decoded here; on a
                // cache miss, mode 3 is used.
                shareToQq(file.absolutePath)
            } else downloadAndShare(photoList[view!!.findViewById<ViewPager>(R.id.fragment_team_photo_viewpager).currentItem].image,
                false, true, 3)
        }
        contentView.findViewById<View>(R.id.share_sina).setOnClickListener {
            shareDialog.dismiss()
            // The handler is set up before the cache check, so both the cached path and the mode 4
            // download path find it initialised.
            shareHandler = WbShareHandler(activity)
            shareHandler.registerApp()

            if (isPhotoCached(photoList[view!!.findViewById<ViewPager>(R.id.fragment_team_photo_viewpager).currentItem].image)) {
                val bitmapSize =
                    resources.displayMetrics.widthPixels to resources.displayMetrics.heightPixels
                val image =
                    photoList[view!!.findViewById<ViewPager>(R.id.fragment_team_photo_viewpager).currentItem].image

                val photoName = image.split("/")
                val file = File(AppConstants.STORAGE_ROOT, photoName[photoName.size - 1])

                val shareBitmap = BitmapUtil.loadSampledBitmap(file.absolutePath, bitmapSize.first,
                    bitmapSize.second)
                shareToWeibo(shareBitmap)
            } else downloadAndShare(photoList[view!!.findViewById<ViewPager>(R.id.fragment_team_photo_viewpager).currentItem].image,
                false, true, 4)
        }
        contentView.findViewById<View>(R.id.download_local_layout).setOnClickListener {
            shareDialog.dismiss()
            // Uses the defaults: the done toast is shown and nothing is shared afterwards.
            downloadAndShare(photoList[view!!.findViewById<ViewPager>(R.id.fragment_team_photo_viewpager).currentItem].image)
        }
        // Because && binds tighter than ||, this reads as: no details, or a role that is neither 1
        // nor 5. INVISIBLE keeps the row's space in the layout.
        if (details == null || details?.role != 1 && details?.role != 5) {
            val v = contentView.findViewById<View>(R.id.del_photo_layout)
            v.visibility = View.INVISIBLE
        }
        contentView.findViewById<View>(R.id.del_photo_layout).setOnClickListener {
            shareDialog.dismiss()
            // The first listener only closes the dialog; the second asks the presenter to delete
            // the current photo, passing its id and its page index.
            showConfirmDialog("您是否确定删除该照片？", "取消", "确定删除", View.OnClickListener {
                dialog!!.dismiss()
            }, View.OnClickListener {
                presenter?.deletePhoto(photoList[view!!.findViewById<ViewPager>(R.id.fragment_team_photo_viewpager).currentItem].team_photo_id,
                    view!!.findViewById<ViewPager>(R.id.fragment_team_photo_viewpager).currentItem)
                dialog!!.dismiss()
            })
        }
        val dialogWindow1 = shareDialog.window!!
        dialogWindow1.setGravity(Gravity.BOTTOM)            //底部
        shareDialog.setCanceledOnTouchOutside(true)        //外部点击取消

        // 设置弹出动画
        shareDialog.window!!.setWindowAnimations(R.style.BottomDialog_Animation)

        shareDialog.show()

    }

    /**
     * The id is logged before removal; getOrNull logs null instead of throwing when the index is
     * out of range.
     */
    override fun showPhotoDeleted(i: Int) {
        CommonUtils.logMessage("删除图片成功" + photoList.getOrNull(i)?.team_photo_id, className)
        // The flag is set even when the activity is already gone and the list is left unchanged.
        deleted = true
        if (activity == null || activity!!.isFinishing) return
        photoList.removeAt(i)
        // When the last photo is removed, the host gets RESULT_OK with the original photo and is
        // asked to finish.
        if (photoList.isEmpty()) {
            activity?.setResult(Activity.RESULT_OK, Intent().putExtra("photo_detail", photo))
            activity?.finish()
        }
        // A new adapter is attached so the pager rebuilds its pages from the shortened list.
        photoAdapter = PhotoPagerAdapter(activity!!)
        photoAdapter.pages = photoList
        view!!.findViewById<ViewPager>(R.id.fragment_team_photo_viewpager).adapter =
            photoAdapter
        // Keeps the pager on the same index, clamped to the end. With 3 photos, deleting index 2
        // leaves size 2, and 3 > 2 selects 1. Deleting index 0 stays on 0, which now shows the
        // former second photo.
        if (i + 1 > photoList.size) view!!.findViewById<ViewPager>(R.id.fragment_team_photo_viewpager).currentItem =
            photoList.size - 1
        else view!!.findViewById<ViewPager>(R.id.fragment_team_photo_viewpager).currentItem =
            i
    }

    /**
     * Assumes the host activity is a BaseActivity, as do the other toast paths in this fragment.
     */
    override fun showApiError() {
        val baseActivity = activity as BaseActivity
        baseActivity.showToast(getString(R.string.txt_api_error))
    }

    override fun showResponse(resp: Resp<*>) {
        val baseActivity = activity as BaseActivity
        baseActivity.handleApiError(resp)
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, so only its buttons close it.
     */
    private fun showConfirmDialog(msg: String, txtPos: String, txtNev: String,
                                  pos: View.OnClickListener, nev: View.OnClickListener) {
        dialogBuilder = MessageDialog.Builder(activity!!)
        dialog = dialogBuilder!!.setMessage(msg).setPositiveButton(txtPos, pos).setNegativeButton(
            txtNev, nev).buildTwoButtonDialog()
        dialog!!.setCanceledOnTouchOutside(false)
        dialog!!.setCancelable(false)
        dialog!!.show()
    }

    /**
     * Returns false when the storage directory is missing. Otherwise it checks for the file named
     * by the last path segment, as in showShareDialog.
     */
    private fun isPhotoCached(filePath: String): Boolean {
        val dir = File(AppConstants.STORAGE_ROOT)
        if (!dir.exists()) return false
        else {
            val photoName = filePath.split("/")
            return File(dir, photoName[photoName.size - 1]).exists()
        }
    }

    /**
     * Share modes: 1 for WeChat chat, 2 for WeChat timeline, 3 for QQ, 4 for Weibo. Any other
     * value, including the default 0, only saves the file. An empty path returns at once with no
     * toast.
     */
    private fun downloadAndShare(filePath: String, showDoneToast: Boolean = true,
                                 shareAfter: Boolean = false, shareMode: Int = 0) {
        if (TextUtils.isEmpty(filePath)) return
        // The Glide get() call below blocks until the download finishes, so the whole copy runs on
        // a new thread.
        Thread(Runnable {
            var fos: FileOutputStream? = null
            var input: FileInputStream? = null
            var partFile: File? = null
            try {
                val dir = File(AppConstants.STORAGE_ROOT)
                if (!dir.exists()) dir.mkdir()
                val picName = filePath.split("/")
                val outImgFile = File(dir, picName[picName.size - 1])
                // The copy goes to a temp file in the same directory and is only renamed to the
                // final name once complete. A failed or interrupted copy never appears under the
                // photo's name.
                val tmp = File.createTempFile("download", ".part", dir)
                partFile = tmp
                // Leaves early when the activity is closing; the finally block still removes the
                // temp file.
                if (activity!!.isFinishing) return@Runnable
                val file =
                    Glide.with(activity!!).load(filePath).downloadOnly(Int.MIN_VALUE, Int.MIN_VALUE).get()
                input = FileInputStream(file)
                fos = FileOutputStream(tmp)
                val buffer = ByteArray(1024)
                var length = input.read(buffer)
                while (length != -1) {
                    fos.write(buffer, 0, length)
                    length = input.read(buffer)
                }
                fos.flush()
                fos.close()
                // A failed rename is turned into an exception, so it reaches the failure toast
                // like any other error.
                if (!tmp.renameTo(outImgFile)) throw IOException("Cannot save " + outImgFile.name)
                activity?.runOnUiThread {
                    // The activity may have finished while the download ran, so it is checked
                    // again on the UI thread before any UI work.
                    if (activity == null || activity!!.isFinishing) return@runOnUiThread
                    // Asks the media scanner to index the new file so the gallery can see it.
                    activity?.sendBroadcast(
                        Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE).setData(
                            Uri.fromFile(File(outImgFile.absolutePath))))
                    if (showDoneToast) (activity as BaseActivity).showToast("下载完成")
                    if (shareAfter) when (shareMode) {
                        1 -> {
                            val bitmapSize =
                                resources.displayMetrics.widthPixels to
                                        resources.displayMetrics.heightPixels
                            val shareBitmap = BitmapUtil.loadSampledBitmap(
                                File(AppConstants.STORAGE_ROOT, picName[picName.size - 1]).absolutePath,
                                bitmapSize.first, bitmapSize.second)
                            val thumbBitmap = BitmapUtil.compressToSize(shareBitmap, 20)
                            shareToWechat(thumbBitmap, shareBitmap, 0)
                        }
                        2 -> {
                            val bitmapSize =
                                resources.displayMetrics.widthPixels to
                                        resources.displayMetrics.heightPixels
                            val shareBitmap = BitmapUtil.loadSampledBitmap(
                                File(AppConstants.STORAGE_ROOT, picName[picName.size - 1]).absolutePath,
                                bitmapSize.first, bitmapSize.second)
                            val thumbBitmap = BitmapUtil.compressToSize(shareBitmap, 20)
                            shareToWechat(thumbBitmap, shareBitmap, 1)
                        }
                        3 -> {
                            shareToQq(File(AppConstants.STORAGE_ROOT,
                                picName[picName.size - 1]).absolutePath)
                        }
                        4 -> {
                            val bitmapSize =
                                resources.displayMetrics.widthPixels to resources.displayMetrics.heightPixels

                            val shareBitmap = BitmapUtil.loadSampledBitmap(
                                File(AppConstants.STORAGE_ROOT, picName[picName.size - 1]).absolutePath,
                                bitmapSize.first, bitmapSize.second)
                            shareToWeibo(shareBitmap)
                        }
                    }
                }
            } catch (e: Exception) {
                // Every failure, including a null activity inside the worker, ends here; the toast
                // is shown only if the activity is still running.
                activity?.runOnUiThread {
                    if (activity?.isFinishing == false) (activity as BaseActivity).showToast("下载失败")
                }
            } finally {
                fos?.flush()
                input?.close()
                fos?.close()
                // Removes the temp file after failures; after a successful rename nothing remains
                // at that path to delete.
                partFile?.delete()
            }
        }).start()
    }

    /**
     * Scene 0 picks a chat; any other value picks the timeline. Both bitmaps are recycled after
     * this method in either branch, so callers must not reuse them.
     */
    private fun shareToWechat(thumbBitmap: Bitmap, imageBitmap: Bitmap, scene: Int) {
        val api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID")
        if (!api.isWXAppInstalled) {
            (activity as BaseActivity).showToast("你还没有安装微信！")
        } else {
            val imageObject = WXImageObject(imageBitmap)
            val msg = WXMediaMessage()
            msg.mediaObject = imageObject
            msg.thumbData = ImageUtil.bitmapToBytes(thumbBitmap)

            val req = SendMessageToWX.Req()
            // The current time in milliseconds serves as the transaction string for the request.
            req.transaction = System.currentTimeMillis().toString()
            req.message = msg
            if (scene == 0) req.scene = SendMessageToWX.Req.WXSceneSession
            else req.scene = SendMessageToWX.Req.WXSceneTimeline
            api.sendReq(req)
        }
        recycleBitmap(thumbBitmap)
        recycleBitmap(imageBitmap)
    }

    @Suppress("DEPRECATION")
    private fun shareToQq(imagePath: String) {
        // The share parameters go in a Bundle under the keys the QQ SDK reads, with this fragment
        // as the result listener.
        val tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity!!)
        val bundle = Bundle().apply {
            //这里设置分享的本地图片路径
            putString("imageLocalUrl", imagePath)
            putString("appName", "样例")
            putInt("req_type", 5)
            putString("title", " ")
            putString("summary", "样例样例，健康加码!")
            putString("targetUrl", "http://download.example/res/download/index.html")
        }
        tencent.shareToQQ(activity, bundle, this)
    }

    /**
     * These three callbacks run from Tencent.handleResultData in onActivityResult and only show a
     * toast.
     */
    override fun onComplete(response: Any?) {
        (activity as BaseActivity).showToast("分享成功")
    }

    override fun onCancel() {
        (activity as BaseActivity).showToast("取消分享")
    }

    override fun onError(error: UiError?) {
        (activity as BaseActivity).showToast("分享失败")
    }

    /**
     * The Weibo app must be installed; otherwise a toast is shown and nothing is sent.
     * shareHandler must already be set by the Weibo button.
     */
    private fun shareToWeibo(bitmap: Bitmap) {
        if (!isWeiboInstalled(activity!!)) {
            (activity as BaseActivity).showToast("您还没有安装微博哦~")
            return
        }
        val message = WeiboMultiMessage()
        val imageObject = ImageObject()
        imageObject.description = "样例样例，健康加码!"
        imageObject.setImageObject(bitmap)
        message.mediaObject = imageObject
        shareHandler.shareMessage(message, false)
    }

    /**
     * 判断新浪微博客户端是否存在
     *
     * @return 存在情况
     */
    private fun isWeiboInstalled(context: Context): Boolean {

        // Scans every installed package for an exact package-name match.
        val installedPackages = context.packageManager.getInstalledPackages(0)

        if (installedPackages != null) {
            val packageInfos = installedPackages
                .filter { "com.sina.weibo" == it.packageName }

            // Returns on the first match, so the result is true exactly when at least one package
            // matches.
            for (info in packageInfos) {
                return true
            }
        }
        return false
    }

    private fun recycleBitmap(bitmap: Bitmap?) {
        // Skips null or already recycled bitmaps, so calling this twice on the same bitmap is
        // harmless; each recycle also requests a garbage collection.
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
            System.gc()
        }
    }

    /**
     * True once any photo has been deleted through this instance since it was created.
     */
    fun isDeleted(): Boolean {
        return deleted
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
