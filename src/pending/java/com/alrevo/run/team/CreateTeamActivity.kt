/*
 * Lets the user pick a team logo, name and description, then hands all three to RunPointActivity
 * as intent extras. The logo comes from either the camera or a gallery picker, reached through a
 * reused popup; each source is gated by its own runtime permission. A camera capture writes to
 * cameraFile, then is downsampled, re-saved as a PNG and becomes logoPath, while the gallery
 * callback sets logoPath directly. cameraFile survives activity recreation through the
 * saved-instance Bundle, so a capture result still finds its file after the camera app returns.
 */
package com.alrevo.run.team

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.support.v4.content.res.ResourcesCompat
import android.text.InputFilter
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.DensityUtil
import com.alrevo.run.util.ImageFileUtils
import com.alrevo.run.util.ToolbarHelper
import com.alrevo.run.social.filter.NameInputFilter
import com.alrevo.run.social.photo.GlideImageLoader
import kotlinx.android.synthetic.main.activity_create_team.*
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class CreateTeamActivity : BaseActivity() {

    companion object {
        private const val defaultScale = 4f
    }

    /**
     * Set by either the gallery callback or loadLogoFromPath; the next action refuses to proceed
     * while it is blank.
     */
    private var logoPath: String? = null
    private var teamName: String? = null
    private var teamDesc: String? = null
    /**
     * Assigned a fresh file by openCamera before each capture and read back in onActivityResult.
     */
    private var cameraFile: File? = null
    /**
     * Built lazily on first use and reused, so its click listeners are attached only once.
     */
    private var popupWindow: PopupWindow? = null
    private var galleryConfig: com.yancy.gallerypick.c.a? = null
    private var photoCallback: com.yancy.gallerypick.d.a? = null
    /**
     * Permission codes and activity-result codes share values (1 and 2) but arrive through
     * separate callbacks, so they cannot be confused.
     */
    private val cameraPermissionRequest = 1
    private val galleryRequest = 1
    private val storagePermissionRequest = 2
    private val captureRequest = 2
    /**
     * Refilled on every gallery result and also handed to the gallery config builder.
     */
    private var selectedPhotos: MutableList<String> = ArrayList()
    /**
     * Decode budget of 2,097,152 bytes, compared against width × height × 4 bytes per pixel.
     */
    private var maxImageBytes = 2 * 1024 * 1024 // 2M

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restores the capture target written by onSaveInstanceState, so a capture result after
        // recreation still has a file to load.
        savedInstanceState?.getString("cameraFile")?.let { cameraFile = File(it) }
        // The "need" extra defaults to true, so both base-class settings are switched off only
        // when a caller explicitly passes false.
        if(!intent.getBooleanExtra("need",true)){
            setJoinTeamCheck(false)
            setAutoRedirect(false)
        }
        setContentView(R.layout.activity_create_team)
        initToolbar()
        // Appending keeps any filters already on the view; the name is then capped at 4 characters
        // and the description at 90.
        txt_team_name.filters = txt_team_name.filters + NameInputFilter()
        txt_team_name.filters = txt_team_name.filters + InputFilter.LengthFilter(4)
        txt_team_desc.filters = txt_team_desc.filters + InputFilter.LengthFilter(90)
        edit_cancel.setOnClickListener{ txt_team_desc.setText("") }
        layout_team_logo.setOnClickListener { showLogoPopupWindow() }

    }

    /**
     * Builds the logo-source popup on the first call and only re-shows it on later calls. Each
     * button dismisses the popup, then either asks for its permission or opens its source
     * directly.
     */
    private fun showLogoPopupWindow() {
        if (popupWindow != null) {
            popupWindow!!.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
            return
        }

        val layout = View.inflate(this, R.layout.dialog_camera, null)
        popupWindow = PopupWindow(layout, DensityUtil.dpToPx(300f), WindowManager.LayoutParams.WRAP_CONTENT, true)

        popupWindow!!.isFocusable = true
        // Set together with isOutsideTouchable, so touches outside the popup can dismiss it.
        val dw = BitmapDrawable()
        popupWindow!!.setBackgroundDrawable(dw)
        popupWindow!!.isOutsideTouchable = true
        popupWindow!!.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)

        val photoBtn = layout.findViewById<View>(R.id.dialog_camera_top_lin)
        photoBtn.setOnClickListener {
            if (popupWindow != null && popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
            }
            //打开相机
            if (ContextCompat.checkSelfPermission(this@CreateTeamActivity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this@CreateTeamActivity, arrayOf(Manifest.permission.CAMERA), cameraPermissionRequest)
            } else {
                openCamera()
            }
        }

        val galleryBtn = layout.findViewById<View>(R.id.dialog_camera_bottom_lin)
        galleryBtn.setOnClickListener {
            if (popupWindow != null && popupWindow!!.isShowing) {
                popupWindow!!.dismiss()
            }
            if (ContextCompat.checkSelfPermission(this@CreateTeamActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // 没有权限，申请权限
                ActivityCompat.requestPermissions(this@CreateTeamActivity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), storagePermissionRequest)
            } else {
                openGallery()
            }
        }
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayShowTitleEnabled(false)
        }
        toolbar.navigationIcon = ResourcesCompat.getDrawable(resources, R.drawable.navbar_return, theme)
        toolbar.setNavigationOnClickListener { onBackPressed() }
        toolbar.setBackgroundColor(resources.getColor(R.color.bg_main_v2))
        ToolbarHelper.fitToolbar(null, this, toolbar)
        ToolbarHelper.setStatusBarStyle(this)
        txt_title.setTextColor(Color.parseColor("#3a3a3a"))
        txt_title.setValue("创建跑队")
    }

    /**
     * Each call replaces cameraFile with a new empty file, so only the latest capture is loaded.
     */
    fun openCamera(){
        cameraFile = ImageFileUtils.createImageFile(this)
        val intent = Intent()
        intent.action = MediaStore.ACTION_IMAGE_CAPTURE
        intent.addCategory(Intent.CATEGORY_DEFAULT)
        if (Build.VERSION.SDK_INT >= 24) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this@CreateTeamActivity,  applicationContext.packageName + ".FileProvider", cameraFile))
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile))
        }
        startActivityForResult(intent, captureRequest)
    }

    override fun onResume() {
        super.onResume()
        refreshStatus()
    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        cameraFile?.let { outState?.putString("cameraFile", it.path) }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each request asks for a single permission, so only the first result is checked; a denial
        // does nothing.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == cameraPermissionRequest) {
                openCamera()
            } else if (requestCode == storagePermissionRequest) {
                openGallery()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.welcome, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_next -> {
                val tdesc = txt_team_desc.text.toString()
                // An empty description falls back to the default string, but whitespace such as "
                // " is kept and then fails the blank check below.
                teamDesc = if (!tdesc.isNullOrEmpty()) tdesc else getString(R.string.txt_default_team_desc)
                teamName = txt_team_name.text.toString()
                // Errors are reported in order: logo, then name, then description, so only the
                // first missing field gets a message.
                if (!logoPath.isNullOrBlank() && !teamName.isNullOrBlank() && !teamDesc.isNullOrBlank()) {
                    startActivity(Intent(this, RunPointActivity::class.java)
                            .putExtra("path", logoPath)
                            .putExtra("name", teamName)
                            .putExtra("desc", teamDesc))
                } else if (logoPath.isNullOrBlank()) {
                    showMessage("请选择队伍图标")
                } else if (teamName.isNullOrBlank()) {
                    showMessage("请输入队伍名称")
                } else if (teamDesc.isNullOrBlank()) {
                    showMessage("请输入队伍描述")
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    public override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * initGallery must run first, because the call chain below reads the galleryConfig it builds.
     */
    fun openGallery() {
        initGallery();
        com.yancy.gallerypick.c.b.a()
                .a(galleryConfig)
                .a(this);
    }
    fun initGallery() {
        photoCallback = object : com.yancy.gallerypick.d.a {
            override fun c() {

            }

            override fun d() {

            }

            override fun a() {


            }

            override fun b() {


            }

            // Copies the picked paths and uses the first as the logo, decoded at full size, unlike
            // the camera path.
            override fun a(photoList: List<String>) {
                selectedPhotos.clear()
                photoList.forEach({
                    selectedPhotos.add(it)
                })
                logoPath = selectedPhotos[0]
                img_team_logo.setImageBitmap(BitmapFactory.decodeFile(logoPath))
            }
        }

        galleryConfig = com.yancy.gallerypick.c.a.a()
                .a(GlideImageLoader())
                .a(photoCallback)
                .a(selectedPhotos)
                .a("com.alrevo.run.FileProvider")
                .b(false)
                .a(true, 1f, 1f, 300, 300)
                .c(false)
                .b("/Gallery/Pictures")
                .a()
    }


    fun getSelectedPhotos(): List<String> {
        return selectedPhotos;
    }

    override
    /**
     * Only the capture branch acts; it relies on cameraFile having been set by openCamera or
     * restored in onCreate.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == galleryRequest && resultCode == Activity.RESULT_OK && data != null) {
        } else if (requestCode == captureRequest && resultCode == Activity.RESULT_OK) {
            // The camera can report RESULT_OK without writing the file, so the logo is loaded only
            // when the file exists.
            if (cameraFile!!.exists()) {
                loadLogoFromPath(cameraFile!!.path)
            }
        }
    }

    /**
     * Decodes the image under the byte budget, writes it out again as a PNG and shows it; logoPath
     * changes only if the saved file exists.
     */
    fun loadLogoFromPath(path: String) {
        val options = BitmapFactory.Options()
        // This first pass reads only the dimensions into options; no pixels are allocated.
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        options.inSampleSize = 1
        // The loop tests the next doubling before taking it. For a 4000×3000 image: at 1, the test
        // is 2000·1500·4 = 12,000,000, so it doubles to 2; at 2, the test is 1000·750·4 =
        // 3,000,000, so it doubles to 4; at 4, the test is 500·375·4 = 750,000, so it stops at 4.
        while ((options.outWidth / (options.inSampleSize * 2)).toLong() * (options.outHeight / (options.inSampleSize * 2)) * 4 > maxImageBytes) {
            options.inSampleSize *= 2
        }
        options.inJustDecodeBounds = false
        var bitmap = BitmapFactory.decodeFile(path, options) ?: return
        // The loop can stop at a size still over budget: the example above decodes to 1000×750,
        // which is 3,000,000 bytes, so it is scaled to a fixed 300×300, ignoring the aspect ratio.
        if (bitmap.byteCount > maxImageBytes) {
            bitmap = Bitmap.createScaledBitmap(bitmap, 300, 300, true)
        }
        val self = this
        val savePath = self.saveBitmapToFile(bitmap)
        // A failed write leaves no file at savePath, so the previous logoPath is kept.
        if (!File(savePath).exists()) return
        logoPath = savePath
        img_team_logo.setImageBitmap(BitmapFactory.decodeFile(logoPath))
    }

    /**
     * Writes to a new file from ImageFileUtils and returns its path even when writing fails. PNG
     * is lossless, so the quality value 90 has no effect.
     */
    fun saveBitmapToFile(mbitmap: Bitmap): String {
        val outStream: OutputStream?

        val file = ImageFileUtils.createImageFile(this@CreateTeamActivity)

        if (file.exists()) {
            file.delete()
        }
        try {
            outStream = FileOutputStream(file)
            // use closes the stream even if compress throws, before the catch blocks delete the
            // file.
            outStream.use {
                mbitmap.compress(Bitmap.CompressFormat.PNG, 90, it)
                it.flush()
            }
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            file.delete()
        } catch (e: IOException) {
            e.printStackTrace()
            file.delete()
        }

        // A failed write leaves no file behind, so callers can tell it from a saved one.
        return file.path
    }

}
