/*
 * Shows a team's album as a three-column grid and runs the photo upload through the presenter. The
 * team comes from the fragment arguments, and one ArrayList of photos is shared by the adapter and
 * the click handler. A picked gallery path goes to requestUploadToken; the presenter answers in
 * showUploadResult, which sends the file and on success registers its key with uploadPhotos. Every
 * onResume and reloadPhotos asks for page 1 again.
 */
package com.alrevo.run.team.view.action

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.base.PhotoPickerActivity
import com.alrevo.run.model.Moment
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import com.alrevo.run.model.Team
import com.alrevo.run.model.TeamPhotoDownload
import com.alrevo.run.model.TeamPhotoUpLoad
import com.alrevo.run.team.activity.TeamPhotoDetailActivity
import com.alrevo.run.team.contract.TeamPhotoContract
import com.alrevo.run.team.photo.ImageCaptureFragment
import com.alrevo.run.team.view.adapter.TeamPhotoAdapter2
import java.io.File

/**
 * The team album of TeamPhotoActivity: the team's photos ("detail" argument) in a grid, a tap opens
 * TeamPhotoDetailActivity. showPickDialog picks a photo, asks for an upload key, uploads the file and
 * adds it to the album, then reloads.
 */
class TeamPhotoFragment : ImageCaptureFragment(), TeamPhotoContract.View2 {
    private var presenter: TeamPhotoContract.Presenter? = null
    private lateinit var details: Team.Details
    private lateinit var adapter: TeamPhotoAdapter2
    /**
     * Filled in place by showPhotos, so the adapter and the click lambda index the same list
     * instance.
     */
    private val photos = ArrayList<TeamPhotoDownload>()
    /**
     * Only page 1 of this size is requested; photos beyond it are not loaded here.
     */
    private val pageSize = 100

    companion object {
        fun create(): TeamPhotoFragment = TeamPhotoFragment()
    }

    override fun setPresenter(presenter: TeamPhotoContract.Presenter) {
        this.presenter = presenter
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // create() sets no arguments, so the caller must supply a Bundle holding a Team.Details
        // under "detail" before the view is built.
        details = arguments.getSerializable("detail") as Team.Details
        // A tap hands the detail screen the tapped photo, the whole list and its position.
        adapter = TeamPhotoAdapter2(activity) { _, position, _ ->
            startActivity(Intent(activity, TeamPhotoDetailActivity::class.java)
                    .putExtra("photo_detail", photos[position]).putExtra("detail", details)
                    .putExtra("team_photo_List", photos).putExtra("team_photo_position", position))
        }
        val recyclerView = RecyclerView(activity)
        recyclerView.layoutManager = GridLayoutManager(activity, 3)
        recyclerView.adapter = adapter
        return recyclerView
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the grid each time the fragment comes back, such as after the detail screen
        // closes.
        reloadPhotos()
    }

    /**
     * The callback is set before the gallery opens; the host activity must be a
     * PhotoPickerActivity.
     */
    fun showPickDialog() {
        (activity as PhotoPickerActivity).pickPhoto { path -> presenter?.requestUploadToken(path) }
        (activity as PhotoPickerActivity).openGallery()
    }

    override fun showPhotos(photos: Resp<OfficialEventList<TeamPhotoDownload>>) {
        // Skips the update once the host is gone or finishing.
        if (activity == null || activity.isFinishing) return
        this.photos.clear()
        // A response without data or list leaves the grid empty.
        photos.data?.list?.let { this.photos.addAll(it) }
        adapter.setPhotos(this.photos)
    }

    override fun showUploadResult(path: String, photos: Resp<Moment.UploadImageResult>) {
        // The response must carry data; !! throws otherwise.
        val result = photos.data!!
        val callback = object : com.upyun.library.listener.UpCompleteListener {
            override fun onComplete(isSuccess: Boolean, result2: String?) {
                if (isSuccess) presenter?.uploadPhotos(arrayListOf(TeamPhotoUpLoad(details.id.toInt(), 0, result.save_key, 2)))
                else showUploadFailed()
            }
        }
        // The same save_key goes into the upload options and into the TeamPhotoUpLoad sent on
        // success.
        val options = HashMap<String, Any>()
        options["save-key"] = result.save_key
        com.upyun.library.a.g.i = result.bucket
        com.upyun.library.a.i.a().a(File(path), options, "your-upyun-operator", result.sign_key, callback, null)
    }

    /** Called when the album changed (a photo was added): loads it again. */
    override fun reloadPhotos() {
        presenter?.loadPhotos(details.id.toInt(), 1, pageSize)
    }

    /**
     * Nothing happens on failure; the grid keeps the photos it has.
     */
    override fun showPhotosLoadFailed() {
    }

    override fun showResponse(resp: Resp<*>) {
        if (activity == null || activity.isFinishing) return
        (activity as BaseActivity).handleApiError(resp)
    }

    override fun showUploadFailed() {
        if (activity == null || activity.isFinishing) return
        (activity as BaseActivity).showMessageToast("上传失败")
    }
}
