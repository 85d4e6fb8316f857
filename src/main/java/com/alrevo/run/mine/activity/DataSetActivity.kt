/*
 * Runs a profile-editing screen that hosts a DataSetFragment in a container and passes picked
 * images and edited fields back into it. onCreate must finish first: it reuses or adds the
 * fragment, then builds the injection component around that fragment. Results from the camera,
 * from child screens and from the background picker all come back through onActivityResult, which
 * checks resultCode values and calls the matching fragment method. The two dialog methods put
 * click handlers on camera, gallery, official-background and cancel options; each option dismisses
 * and destroys the dialog after it acts.
 */
package com.alrevo.run.mine.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.Toolbar
import android.view.View
import com.alrevo.run.R
import com.alrevo.run.base.PhotoPickerActivity
import com.alrevo.run.mine.activity.component.DataSetActivityComponentImpl
import com.alrevo.run.mine.activity.factory.MomentUploadModule
import com.alrevo.run.mine.fragment.FragmentUtils
import com.alrevo.run.mine.model.event.MessageEvent
import com.alrevo.run.mine.presenter.ProfilePresenter
import com.alrevo.run.mine.view.dynamicdetail.DataSetFragment
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.CommonDialog
import com.alrevo.run.widget.DialogBuilder
import com.alrevo.run.widget.ViewAction
import com.alrevo.run.widget.ViewHolder
import org.greenrobot.eventbus.EventBus
import javax.inject.Inject

class DataSetActivity : PhotoPickerActivity() {
    // Views already looked up, keyed by id
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * The map is created on first use. A null from findViewById is stored, but the null check
     * below still treats it as a miss, so later calls look that id up again.
     */
    fun findView(id: Int): View? {
        if (this.viewCache == null) {
            this.viewCache = HashMap()
        }
        var view = this.viewCache!![id]
        if (view == null) {
            view = this.findViewById(id)
            this.viewCache!![id] = view
        }
        return view
    }

    /**
     * Holds the fragment that was restored or newly added in onCreate; the result and dialog
     * callbacks test it for null before use.
     */
    private var fragment: DataSetFragment? = null
    /**
     * Filled only by the inject call at the end of onCreate, so reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    @Inject
    lateinit var presenter: ProfilePresenter
    /**
     * Set to true by result codes 902 and 904 in onActivityResult, and also by setChanged.
     */
    private var changed: Boolean = false

    fun setChanged(value: Boolean) {
        this.changed = value
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout has to be inflated before the toolbar setup and before the
        // findView(R.id.toolbar) lookup below, or those views would not be found.
        this.setContentView(R.layout.activity_data_set)
        this.setupToolbar()
        StatusBarUtil.setTranslucentWithPadding(null, this, (findView(R.id.toolbar) as Toolbar?))
        StatusBarUtil.setLightStatusBarMode(this)
        // After recreation the fragment manager has already restored the fragment, so looking it
        // up here stops a second DataSetFragment from being added to the same container.
        val existing = this.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
        if (existing != null) {
            // The cast throws ClassCastException if the container holds a fragment of some other
            // type.
            this.fragment = existing as DataSetFragment
        }
        if (this.fragment == null) {
            this.fragment = DataSetFragment()
            FragmentUtils.addFragment(this.getSupportFragmentManager(), this.fragment!!, R.id.fragment_container)
        }
        // Injection runs only after the fragment is set, because MomentUploadModule is built from
        // it and the !! needs it to be non-null.
        DataSetActivityComponentImpl.builder().module(MomentUploadModule(this.fragment!!)).build().inject(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        CommonUtils.logMessage("onActivityResult requestCode=" + requestCode + ",resultCode=" + resultCode, "DataSetActivity")
        // Camera results are handled only when the request code is requestCamera and the user
        // confirmed. cameraFile must then be non-null or the !! throws, and the fragment is told
        // only if the file exists on disk.
        if (requestCode == this.requestCamera && resultCode == Activity.RESULT_OK) {
            val path = this.cameraFile!!.getPath()
            CommonUtils.logMessage(path, "DataSetActivity")
            if (this.cameraFile!!.exists()) {
                if (this.fragment != null) {
                    // The fragment receives the path read again from cameraFile inside the also
                    // block; the local path is only the receiver here.
                    path.also { this.fragment!!.onAvatarSelected(this.cameraFile!!.getPath()) }
                }
            }
        }
        // Unlike the camera branch, these checks look only at resultCode, so any launched screen
        // that returns 902, 904 or 200 triggers them. Code 902 pairs with the nickname-success
        // toast and is passed on to refreshUserField.
        if (resultCode == 902) {
            this.showMessageToast("修改昵称成功")
            this.changed = true
            if (this.fragment != null) {
                this.fragment!!.refreshUserField(902)
            }
        }
        // Code 904 does the same with the signature-success toast. changed is set before the toast
        // here, where 902 sets it after, but both leave it true.
        if (resultCode == 904) {
            this.changed = true
            this.showMessageToast("修改个性签名成功")
            if (this.fragment != null) {
                this.fragment!!.refreshUserField(904)
            }
        }
        // The returning intent must carry the update_user_bg extra. If data is null or the extra
        // is missing, url stays null and the !! throws.
        if (resultCode == 200) {
            if (this.fragment != null) {
                var url: String? = null
                if (data != null) {
                    url = data!!.getStringExtra("update_user_bg")
                }
                this.fragment!!.onBackgroundSelected(url!!)
            }
        }
    }

    override fun onBackPressed() {
        // The default handling runs first, and only then is MessageEvent(3) posted on the default
        // EventBus for any subscriber.
        super.onBackPressed()
        EventBus.getDefault().post(MessageEvent(3))
    }

    /**
     * Shows a cancelable dialog offering camera, gallery or cancel, built on the support fragment
     * manager.
     */
    fun showUpdateAvatarDialog() {
        DialogBuilder.create()
                .setLayout(R.layout.dialog_update_avatar)
                .setAction(object : ViewAction() {
                    // Every option is guarded against a null viewHolder or a missing view, so a
                    // layout that lacks one of these ids just leaves that option unwired.
                    protected override fun performAction(viewHolder: ViewHolder?, dialog: CommonDialog?) {
                        if (viewHolder != null) {
                            val view = viewHolder.findView<View>(R.id.camera)
                            if (view != null) {
                                view.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        // If CAMERA is not granted, this click only requests it
                                        // with requestCamera as the request code; no photo is
                                        // taken in the same click.
                                        if (ContextCompat.checkSelfPermission(this@DataSetActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(this@DataSetActivity, arrayOf<String>(Manifest.permission.CAMERA), this@DataSetActivity.requestCamera)
                                        } else {
                                            this@DataSetActivity.takePhoto()
                                        }
                                        // dismiss comes before onDestroy on every path, including
                                        // right after a permission request, so the dialog never
                                        // stays open while the system prompt is shown.
                                        if (dialog != null) {
                                            dialog.dismiss()
                                        }
                                        if (dialog != null) {
                                            dialog.onDestroy()
                                        }
                                    }
                                })
                            }
                        }
                        if (viewHolder != null) {
                            val view = viewHolder.findView<View>(R.id.photos)
                            if (view != null) {
                                view.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        if (ContextCompat.checkSelfPermission(this@DataSetActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            // Gallery access asks for WRITE_EXTERNAL_STORAGE with
                                            // requestPermission, a different request code from the
                                            // camera path's requestCamera.
                                            ActivityCompat.requestPermissions(this@DataSetActivity, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), this@DataSetActivity.requestPermission)
                                        } else {
                                            this@DataSetActivity.openGallery()
                                        }
                                        if (dialog != null) {
                                            dialog.dismiss()
                                        }
                                        if (dialog != null) {
                                            dialog.onDestroy()
                                        }
                                    }
                                })
                            }
                        }
                        if (viewHolder != null) {
                            val view = viewHolder.findView<View>(R.id.cancel)
                            if (view != null) {
                                view.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        if (dialog != null) {
                                            dialog.dismiss()
                                        }
                                        if (dialog != null) {
                                            dialog.onDestroy()
                                        }
                                    }
                                })
                            }
                        }
                    }
                })
                .setCancelable(true)
                .show(this.getSupportFragmentManager())
    }

    /**
     * Works like showUpdateAvatarDialog with the same camera and gallery handling, and adds an
     * official-background option.
     */
    fun showUpdateBgDialog() {
        DialogBuilder.create()
                .setLayout(R.layout.dialog_update_bg)
                .setAction(object : ViewAction() {
                    // The same null guards apply here, so a missing R.id.official view simply
                    // drops that option.
                    protected override fun performAction(viewHolder: ViewHolder?, dialog: CommonDialog?) {
                        if (viewHolder != null) {
                            val view = viewHolder.findView<View>(R.id.camera)
                            if (view != null) {
                                view.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        if (ContextCompat.checkSelfPermission(this@DataSetActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(this@DataSetActivity, arrayOf<String>(Manifest.permission.CAMERA), this@DataSetActivity.requestCamera)
                                        } else {
                                            this@DataSetActivity.takePhoto()
                                        }
                                        if (dialog != null) {
                                            dialog.dismiss()
                                        }
                                        if (dialog != null) {
                                            dialog.onDestroy()
                                        }
                                    }
                                })
                            }
                        }
                        if (viewHolder != null) {
                            val view = viewHolder.findView<View>(R.id.photos)
                            if (view != null) {
                                view.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        if (ContextCompat.checkSelfPermission(this@DataSetActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                            ActivityCompat.requestPermissions(this@DataSetActivity, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), this@DataSetActivity.requestPermission)
                                        } else {
                                            this@DataSetActivity.openGallery()
                                        }
                                        if (dialog != null) {
                                            dialog.dismiss()
                                        }
                                        if (dialog != null) {
                                            dialog.onDestroy()
                                        }
                                    }
                                })
                            }
                        }
                        if (viewHolder != null) {
                            val view = viewHolder.findView<View>(R.id.official)
                            if (view != null) {
                                view.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        // Request code 0 is never checked: onActivityResult routes
                                        // by resultCode, so a return with 200 is handled by the
                                        // background branch.
                                        this@DataSetActivity.startActivityForResult(Intent(this@DataSetActivity, OfficialBgActivity::class.java), 0)
                                        if (dialog != null) {
                                            dialog.dismiss()
                                        }
                                        if (dialog != null) {
                                            dialog.onDestroy()
                                        }
                                    }
                                })
                            }
                        }
                        if (viewHolder != null) {
                            val view = viewHolder.findView<View>(R.id.cancel)
                            if (view != null) {
                                view.setOnClickListener(object : View.OnClickListener {
                                    override fun onClick(v: View) {
                                        // Cancel dismisses and destroys the dialog without
                                        // starting the camera, the gallery or any other activity.
                                        if (dialog != null) {
                                            dialog.dismiss()
                                        }
                                        if (dialog != null) {
                                            dialog.onDestroy()
                                        }
                                    }
                                })
                            }
                        }
                    }
                })
                .setCancelable(true)
                .show(this.getSupportFragmentManager())
    }
}
