/*
 * Lets the signed-in user check the gender, T-shirt size, recipient name and delivery address for
 * a clothing request, then submit it. onResume fills the four fields and their labels from the
 * cached user. Each edit goes through updateProfile2, which updates the field and label only after
 * the server accepts the change. The gender and size pickers call it directly, while name and
 * address come back from EditorWhatActivity through onActivityResult. confirmMessage sends the
 * request and, on success, shows a full-screen popup over a blurred screenshot.
 */
package com.alrevo.run.user

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import android.widget.Toast

import com.bumptech.glide.Glide
import com.alrevo.run.R
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.util.ScreenshotUtil
import com.alrevo.run.util.ToolbarHelper
import com.alrevo.run.util.LogUtil
import com.alrevo.run.model.Resp
import com.alrevo.run.model.User
import com.alrevo.run.widget.EmojiTextVew
import com.alrevo.run.widget.GenderDialog
import com.alrevo.run.widget.ValueSelectDialog

import okhttp3.RequestBody
import okhttp3.MediaType

import java.io.ByteArrayOutputStream

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MineClothMessageActivity : BaseActivity() {
    private val TAG = "MineClothMessageActivity"
    /**
     * Holds "0" or "1", as a string because it is put straight into the request JSON; "0" goes
     * with the first gender label and "1" with the second.
     */
    private var sex = ""
    private var size = ""
    private var nickName = ""
    private var address = ""
    /**
     * Both dialogs are assigned only when their picker is opened, so they must not be read before
     * that.
     */
    private lateinit var sexDialog: GenderDialog
    private lateinit var valueDialog: ValueSelectDialog
    /**
     * Each row opens a picker or an editor; the values shown are filled in later by onResume, not
     * here.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cloth_messge)
        setupToolbar11()

        findViewById<LinearLayout>(R.id.activity_cloth_message_sex_linearlayout).setOnClickListener {
            showSexDialog()
        }

        findViewById<LinearLayout>(R.id.activity_cloth_message_size_linearlayout).setOnClickListener {
            showSizeDialog()
        }

        findViewById<LinearLayout>(R.id.confirm_message_name).setOnClickListener {
            //nickname
            openNameEditor()
        }

        findViewById<LinearLayout>(R.id.confirm_message_address).setOnClickListener {
            //shouhuodizhi
            openAddressEditor()
        }
    }

    /**
     * Hides the action bar's own title and puts the activity title in the custom text view
     * instead; the navigation icon acts as the back button.
     */
    private fun setupToolbar11() {
        setSupportActionBar(findViewById(R.id.toolbar))
        var actionBar = supportActionBar
        actionBar?.setDisplayShowTitleEnabled(false)

        findViewById<EmojiTextVew>(R.id.txt_title)?.text = title
        findViewById<EmojiTextVew>(R.id.txt_title).setTextColor(Color.parseColor("#3a3a3a"))


        findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.navbar_return)
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackPressed()
        }
        findViewById<Toolbar>(R.id.toolbar).setBackgroundColor(resources.getColor(R.color.bg_main_v2))
        ToolbarHelper.adjustToolbar(null, this, findViewById(R.id.toolbar))
        ToolbarHelper.setStatusBarStyle(this)

    }

    /**
     * Android calls onActivityResult before onResume, so after an editor returns, the fields are
     * first reset from the cached user. The edited value replaces them only when updateProfile2's
     * success callback runs. currentUser() must be non-null here or `!!` throws.
     */
    override fun onResume() {
        super.onResume()
        val user = currentUser()!!
        size = user.size
        nickName = user.nick_name
        address = user.address
        findViewById<TextView>(R.id.activity_cloth_message_size).text = size
        showSizeIntro()
        findViewById<TextView>(R.id.confirm_message_name_detailed).text = nickName
        findViewById<TextView>(R.id.confirm_message_address_detailed).text = address

        // Any sex value other than 0 shows the second label and stores "1".
        if (currentUser()!!.sex == 0) {
            sex = "0"
            findViewById<TextView>(R.id.activity_cloth_message_sex).text = "男"
        } else {
            sex = "1"
            findViewById<TextView>(R.id.activity_cloth_message_sex).text = "女"
        }
    }

    /**
     * All four fields must be non-empty, but the request body carries only sex and size. Name and
     * address reach the server only through the separate profile updates.
     */
    fun confirmMessage(view: View) {
        if (TextUtils.isEmpty(sex) || TextUtils.isEmpty(size) || TextUtils.isEmpty(nickName) || TextUtils.isEmpty(address)) {
            Toast.makeText(this, "请检查输入信息", Toast.LENGTH_SHORT).show()
            return
        }
        val json = JSONObject()
        json.put("sex", sex)
        json.put("size", size)
        val body = RequestBody.create(MediaType.parse("application/json"), json.toString())
        val clothService = api.getClothService()
        clothService.inviteCloth(body).enqueue(object : Callback<Resp<Any>> {
            override fun onResponse(call: Call<Resp<Any>>, response: Response<Resp<Any>>) {
                // Success needs HTTP 2xx, code == 1 and a non-null data; anything else, including
                // a missing body, goes to handleApiError with the possibly null body.
                if (response.isSuccessful && response.body()?.code == 1 && response.body()?.data != null) {
                    showInviteSuccessDialog(this@MineClothMessageActivity)
                }else{
                    handleApiError(response.body())
                }
            }

            // Transport failures show the generic API error text and log the throwable.
            override fun onFailure(call: Call<Resp<Any>>, t: Throwable) {
                // Log error here since request failed
                showMessage(getString(R.string.txt_api_error))
                LogUtil.logError(t, TAG)
            }
        })
    }

    /**
     * The screenshot is taken before the popup is shown, so it captures the form itself. It is
     * encoded as JPEG at quality 10 and blurred by Glide to fill the popup background.
     */
    fun showInviteSuccessDialog(context: Context) {
        val view = View.inflate(this, R.layout.dialog_invite_success, null)
        val bitmap = ScreenshotUtil.takeScreenshot(this)
        val imageView = view.findViewById<View>(R.id.dialog_invite_background) as ImageView
        val outputStream = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 10, outputStream)
        val bytes = outputStream.toByteArray()
        // blurred screenshot as the dialog background
        Glide.with(context).load(bytes).bitmapTransform(jp.wasabeef.glide.transformations.BlurTransformation(context, 25, 10)).into(imageView)
        // Full-screen and not outside-touchable, so a tap outside does not dismiss it. The confirm
        // button finishes the activity and then dismisses the popup.
        val popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true)
        popupWindow.isFocusable = true
        popupWindow.isOutsideTouchable = false
        popupWindow.showAtLocation(window.decorView, Gravity.CENTER, 0, 0)
        view.findViewById<View>(R.id.dialog_invite_confirm).setOnClickListener {
            finish()
            popupWindow.dismiss()
        }
    }

    /**
     * indexOf gives -1 when the current size is not in the t_shirt_size array, for example while
     * size is still empty. That value goes to scrollToValue as is.
     */
    private fun showSizeDialog() {
        val sizes = resources.getStringArray(R.array.t_shirt_size)
        val indexOf = sizes.indexOf(size)
        valueDialog = ValueSelectDialog(this)
        valueDialog.setTitleText("选择衣服尺码").setValues(sizes, {
            valueDialog.dismiss()
            // 908 tells updateProfile2 to refresh the size label and hint once the change
            // succeeds.
            updateProfile2(mapOf(Pair("size", it)), 908, it)
        }).scrollToValue(indexOf).show()
    }

    /**
     * ascArr.indexOf gives 0 for the first label and 1 for the second. That index is sent as the
     * string "0" or "1" and is also passed as index, so `sex` ends up matching what was sent.
     */
    private fun showSexDialog() {
        val ascArr = arrayOf("男", "女")
        sexDialog = GenderDialog(this, {
            updateProfile2(mapOf("sex" to ascArr.indexOf("男").toString()), 905, "男", ascArr.indexOf("男").toShort())
        }, {
            updateProfile2(mapOf("sex" to ascArr.indexOf("女").toString()), 905, "女", ascArr.indexOf("女").toShort())
        })
        sexDialog.show()
    }

    /**
     * Request code 903 is matched in onActivityResult, and the current address is passed in as the
     * starting text.
     */
    private fun openAddressEditor() {
        val it = Intent(baseContext, EditorWhatActivity::class.java)
        it.putExtra("title", "收货地址").putExtra("data", address).putExtra("type", 2)
        startActivityForResult(it, 903)
    }

    /**
     * Same editor as for the address, under request code 912; the result is saved as nick_name.
     */
    private fun openNameEditor() {
        val it = Intent(baseContext, EditorWhatActivity::class.java)
        it.putExtra("title", "收货人").putExtra("data", nickName).putExtra("type", 2)
        startActivityForResult(it, 912)
    }

    /**
     * Shows a fixed hint for each known size. A size outside these eight cases leaves the hint
     * view visible with whatever text it had before.
     */
    private fun showSizeIntro() {

        findViewById<TextView>(R.id.activity_cloth_message_introduce).visibility = View.VISIBLE
        when (size) {
            "XS" -> findViewById<TextView>(R.id.activity_cloth_message_introduce).text = "(适合身高150cm左右，体重40-45kg)"
            "S" -> findViewById<TextView>(R.id.activity_cloth_message_introduce).text = "(适合身高150-160cm，体重40-55kg)"
            "M" -> findViewById<TextView>(R.id.activity_cloth_message_introduce).text = "(适合身高155-170cm，体重45-60kg)"
            "L" -> findViewById<TextView>(R.id.activity_cloth_message_introduce).text = "(适合身高160-175cm，体重45-65kg)"
            "XL" -> findViewById<TextView>(R.id.activity_cloth_message_introduce).text = "(适合身高165-180cm，体重55-75kg)"
            "2XL" -> findViewById<TextView>(R.id.activity_cloth_message_introduce).text = "(适合身高170-190cm，体重65-80kg)"
            "3XL" -> findViewById<TextView>(R.id.activity_cloth_message_introduce).text = "(适合身高175-190cm，体重70-85kg)"
            "4XL" -> findViewById<TextView>(R.id.activity_cloth_message_introduce).text = "(适合身高180-190cm，体重85-95kg)"
        }
    }

    // requestCode tells which field to refresh once the update succeeded
    private fun updateProfile2(map: Map<String, String>, requestCode: Int, value: String, index: Short = 0) {
        // The loading indicator is hidden in both callbacks, on success and on failure alike.
        showLoading(true)
        api.getUserService().updateProfile(map).enqueue(object : Callback<Resp<User>> {
            override fun onResponse(call: Call<Resp<User>>, response: Response<Resp<User>>) {
                showLoading(false)
                if (response.isSuccessful && response.body() != null && response.body()!!.code == 1) {
                    // Reloads the cached user, so that the next onResume reads the new value.
                    refreshUser { }
                    // Local fields and labels change only after the message callback fires. For
                    // example, picking "M" runs case 908, which sets size to "M" and shows the M
                    // hint.
                    showMessage("信息修改成功",  {
                        when (requestCode) {
                            903 -> {
                                address = value
                                findViewById<TextView>(R.id.confirm_message_address_detailed).text = value
                            }
                            905 -> {
                                // index is used only for 905; other callers rely on its default of
                                // 0, which is ignored.
                                sex = index.toString()
                                findViewById<TextView>(R.id.activity_cloth_message_sex).text = value
                            }
                            908 -> {
                                findViewById<TextView>(R.id.activity_cloth_message_size).text = value
                                size = value
                                showSizeIntro()
                            }
                            912 -> {
                                nickName = value
                                findViewById<TextView>(R.id.confirm_message_name_detailed).text = value
                            }
                        }
                    })
                }else{
                    handleApiError(response.body())
                }
            }

            // A failed call is only logged and the fields are left as they were; no message is
            // shown to the user.
            override fun onFailure(call: Call<Resp<User>>, t: Throwable) {
                showLoading(false)
                LogUtil.logError(t, TAG)
            }
        })
    }

    /**
     * Only results for 903 and 912 that come back with RESULT_OK are acted on. The editor must
     * return a non-null "r" extra, or `value!!` throws.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtil.logMessage("requestCode >" + requestCode + " resultCode >" + resultCode, TAG)
        when (requestCode) {
            903 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val value = data?.getStringExtra("r")
                    updateProfile2(mapOf("address" to value!!), requestCode, value)
                }
            }
            912 -> {
                if (resultCode == Activity.RESULT_OK) {
                    val value = data?.getStringExtra("r")
                    updateProfile2(mapOf("nick_name" to value!!), requestCode, value)
                }
            }
        }
        // The super call runs for every request code, including ones this activity ignores.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
