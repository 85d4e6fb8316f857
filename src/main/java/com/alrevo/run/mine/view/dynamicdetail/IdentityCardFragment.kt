/*
 * Collects photos of both identity card sides, uploads them and opens the auth info screen with
 * the card fields the presenter returns. Each side button records its side in currentRequestCode
 * and starts CameraActivity. The returned or picked path is shown in that side's image and stored
 * in photoPaths. The next button is enabled once both sides have paths, and it uploads them. The
 * uploaded paths go to the presenter, whose reply arrives in showIdentityCardInfo or
 * showIdentityCardError.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.alrevo.run.R
import com.alrevo.run.base.AvatarPickFragment
import com.alrevo.run.camera.CameraActivity
import com.alrevo.run.mine.activity.AuthInfoActivity
import com.alrevo.run.mine.activity.UploadIdentityCardActivity
import com.alrevo.run.mine.contract.IdentityCardContract
import com.alrevo.run.mine.model.http.IdentityCardEntity
import com.alrevo.run.mine.model.http.IdentityCardInfoEntity
import com.alrevo.run.model.Resp
import com.alrevo.run.util.CommonUtils.log

class IdentityCardFragment : AvatarPickFragment(), IdentityCardContract.View2 {

    /**
     * Side tags kept only in currentRequestCode; both camera launches use request code 0, so these
     * values never come back as onActivityResult's requestCode.
     */
    private val frontRequestCode = 1
    private val backRequestCode = 2
    /**
     * An empty path means that side has no photo yet; the next button is enabled only when both
     * paths are non-empty.
     */
    private var frontPath = ""
    private var backPath = ""
    /**
     * Local photo paths, with the front at index 0 and the back at 1, in the order passed to
     * uploadPhotos.
     */
    private var photoPaths = arrayOf("", "")
    // Which side of the card is currently being captured
    private var currentRequestCode = frontRequestCode
    private lateinit var mPresenter: IdentityCardContract.Listener
    /**
     * Paths returned by the upload, front first; they are forwarded as auth_front_img and
     * auth_back_img.
     */
    private var uploadedPaths = arrayOf("", "")
    private lateinit var mActivity: UploadIdentityCardActivity


    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // The host must be UploadIdentityCardActivity, otherwise this cast throws
        // ClassCastException.
        mActivity = context as UploadIdentityCardActivity

    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_upload_identity_card, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        launchCamera()
        // openGallery calls requireView, so it must run after onCreateView has returned a view, as
        // it does here.
        openGallery()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun launchCamera() {

    }

    override fun setPresenter(presenter: IdentityCardContract.Listener) {
        this.mPresenter = presenter
    }


    private fun openGallery() {
        requireView().findViewById<ImageView>(R.id.front_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Set before launching so that onActivityResult routes the returned path to the
                // front side.
                currentRequestCode = frontRequestCode
                val intent =Intent(mActivity, CameraActivity::class.java)
                // CameraActivity is given an output path and a content type, and is expected to
                // return the saved path in the outputFilePath extra.
                intent.putExtra("outputFilePath","/cardFront.jpg")
                intent.putExtra("contentType","IDCardFront")
                startActivityForResult(intent, 0)
            }
        })

        requireView().findViewById<ImageView>(R.id.back_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                currentRequestCode = backRequestCode
                val intent =Intent(mActivity, CameraActivity::class.java)
                intent.putExtra("outputFilePath","/cardBack.jpg")
                intent.putExtra("contentType","IDCardBack")
                startActivityForResult(intent, 0)
            }
        })

        requireView().findViewById<TextView>(R.id.next_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Uploads both local paths in front-then-back order; the button is only enabled
                // once both are set.
                uploadPhotos("useraccount", arrayListOf(photoPaths[0], photoPaths[1]))
            }
        })

        setListener(object : AvatarPickFragment.PickListener {
            override fun onTeamPhotosUploaded(photoList: ArrayList<String>) {
                // Index 0 is read as the front and index 1 as the back, matching photoPaths; a
                // list shorter than two throws IndexOutOfBoundsException.
                uploadedPaths[0] = photoList[0]
                uploadedPaths[1] = photoList[1]
                mPresenter?.onIdentityCard(IdentityCardEntity(photoList[0], photoList[1]))
            }

            override fun onPick(photoPath: String) {
                "takePhoto拿到图片路径没上传:$photoPath".log(TAG)
                // A picked path updates whichever side was last chosen, mirroring onActivityResult
                // but with Glide's default caching.
                if (currentRequestCode == frontRequestCode) {
                    frontPath = photoPath
                    Glide.with(mActivity).load(photoPath).into(requireView().findViewById<ImageView>(R.id.front_image))
                    requireView().findViewById<TextView>(R.id.front_txt).visibility = View.GONE
                    photoPaths[0] = photoPath
                } else if (currentRequestCode == backRequestCode) {
                    backPath = photoPath
                    Glide.with(mActivity).load(photoPath).into(requireView().findViewById<ImageView>(R.id.back_image))
                    requireView().findViewById<TextView>(R.id.back_txt).visibility = View.GONE
                    photoPaths[1] = photoPath
                }

                // For example, with only the front captured, backPath is empty, so the button
                // stays disabled.
                requireView().findViewById<TextView>(R.id.next_btn).isEnabled =
                        (frontPath.isNotEmpty() && backPath.isNotEmpty())
            }

            override fun onUploaded(photoUri: String, photoHost: String) {
                "getPhotoUpload拿到图片上传后路径:${photoUri}".log(TAG)
            }
        })
    }

    override fun showIdentityCardInfo(resp: Resp<IdentityCardInfoEntity>) {

        // Nothing is shown once the activity is finishing, so no new screen is started over it.
        if (mActivity.isFinishing) return
        mActivity.showProgress(show = false)


        val intent = Intent(mActivity, AuthInfoActivity::class.java)
        // resp.data must be non-null; each field is copied into an extra, and the image paths are
        // taken from uploadedPaths.
        startActivity(
                intent.putExtra("auth_name", resp.data!!.name)
                        .putExtra("auth_sex", resp.data!!.sex)
                        .putExtra("auth_birth", resp.data!!.birth)
                        .putExtra("auth_num", resp.data!!.num)
                        .putExtra("auth_date", resp.data!!.end_date)
                        .putExtra("auth_front_img", uploadedPaths[0])
                        .putExtra("auth_back_img", uploadedPaths[1])
                        .putExtra("auth_address", resp.data!!.address)
                        .putExtra("auth_issue", resp.data!!.issue)
                        .putExtra("auth_nationality", resp.data!!.nationality)
                        .putExtra("auth_start_date", resp.data!!.start_date)
        )
    }

    override fun showIdentityCardError(resp: Resp<*>?) {

        if (mActivity.isFinishing) return

        // On failure the auth info screen still opens, without extras, and the activity handles
        // the error response.
        val intent = Intent(mActivity, AuthInfoActivity::class.java)
        startActivity(intent)
        mActivity.showProgress(show = false)
        mActivity.handleApiError(resp)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Request code 0 is shared by both sides, so currentRequestCode decides which side this
        // result belongs to; cancelled results leave the previous photo in place.
        if (requestCode == 0 && Activity.RESULT_OK == resultCode) {

            if (currentRequestCode == frontRequestCode) {

                frontPath = data!!.getStringExtra("outputFilePath")
                // Caching is skipped so that a retake saved under the same path loads fresh
                // instead of coming from Glide's memory or disk cache.
                Glide.with(mActivity).load(frontPath)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(requireView().findViewById<ImageView>(R.id.front_image))
                requireView().findViewById<TextView>(R.id.front_txt).visibility = View.GONE
                photoPaths[0] = frontPath
            } else if (currentRequestCode == backRequestCode) {
                backPath = data!!.getStringExtra("outputFilePath")
                Glide.with(mActivity).load(backPath)
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .into(requireView().findViewById<ImageView>(R.id.back_image))
                requireView().findViewById<TextView>(R.id.back_txt).visibility = View.GONE
                photoPaths[1] = backPath
            }
            requireView().findViewById<TextView>(R.id.next_btn).isEnabled = (frontPath.isNotEmpty() && backPath.isNotEmpty())
        }


    }

}
