/*
 * Edits one event registration card in one of two modes, chosen by the host activity's otherInfo,
 * and sends it to the server through the presenter. onAttach captures the host, and
 * onActivityCreated then fills the views from the host's values and wires the clicks. Sex and size
 * are picked through dialogs that are built on first use and then reused. Recipient data comes
 * back from the address screen through onActivityResult. Saving shows progress and calls the
 * presenter, whose success or failure callback hides progress, and on success posts an EventBus
 * message and closes the host.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.mine.activity.EditEventsUserInfoActivity
import com.alrevo.run.mine.contract.PersonalEventsContract
import com.alrevo.run.social.filter.NameInputFilter
import com.alrevo.run.mine.model.event.EventsInfoMessage
import com.alrevo.run.mine.model.http.PersonalEventsCard
import com.alrevo.run.mine.view.widget.SizeDialog
import com.alrevo.run.model.AddressBean
import com.alrevo.run.model.Resp
import com.alrevo.run.team.AddressManageActivity
import com.alrevo.run.util.CommonUtils
import com.alrevo.run.widget.GenderDialog
import org.greenrobot.eventbus.EventBus

/**
 * Hosts only EditEventsUserInfoActivity. Depending on activity.otherInfo, it edits either the
 * online fields (name, phone, sex) or the other fields (size and recipient), and it saves them as
 * a PersonalEventsCard.
 */
class EditEventsUserInfoFragment : BaseFragment(), PersonalEventsContract.View2 {
    /**
     * Set only through setPresenter, so that must be called before the save button is pressed, or
     * the lateinit access throws.
     */
    private lateinit var presenter: PersonalEventsContract.Listener
    /**
     * Assigned by a cast in onAttach, so attaching this fragment to any other host throws
     * ClassCastException.
     */
    private lateinit var activity: EditEventsUserInfoActivity
    /**
     * Created on the first open and then reused, so its callbacks are bound only once.
     */
    private var sexDialog: GenderDialog? = null
    private var sizeDialog: SizeDialog? = null
    /**
     * Holds the index of the chosen label, 0 for the first and 1 for the second, matching the
     * indexOf calls in showSexDialog.
     */
    private var sex: Int = 0
    /**
     * Null or empty means nothing has been chosen yet; the save click turns null into "".
     */
    private var size: String? = ""
    /**
     * Set only by showRecipient, from the host's values or from an address picked on the address
     * screen.
     */
    private var recipientsName: String? = ""
    private var recipientsPhone: String? = ""
    private var recipientsAddress: String? = ""

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        activity = context as EditEventsUserInfoActivity
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater?.inflate(R.layout.fragment_edit_events_user_info,container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so the view!! calls below find an inflated layout.
        initViews()
        setListeners()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    private fun initViews() {
        // Any value other than 1, including 0, selects the online mode.
        if (activity.otherInfo != 1) {
            view!!.findViewById<TextView>(R.id.header_title).text = getString(R.string.txt_edit_online_events_info)
            view!!.findViewById<LinearLayout>(R.id.layout_online).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.layout_other).visibility = View.GONE
            view!!.findViewById<EditText>(R.id.online_name).setText(activity.onlineName)
            view!!.findViewById<TextView>(R.id.online_phone).text = activity.onlinePhone
            // Only 0 shows the first label, but the raw value is kept, so for example 2 shows the
            // second label yet saves 2 unless the dialog changes it.
            view!!.findViewById<TextView>(R.id.online_sex_txt).text = if (activity.onlineSex == 0) "男" else "女"
            sex = activity.onlineSex
            // Each += appends to the existing filter array, so the name filter runs before the 10
            // character length limit.
            view!!.findViewById<EditText>(R.id.online_name).filters += NameInputFilter()
            // 设置只能输入10个字符
            view!!.findViewById<EditText>(R.id.online_name).filters += InputFilter.LengthFilter(10)
        } else {
            view!!.findViewById<TextView>(R.id.header_title).text = getString(R.string.txt_edit_other_events_info)
            view!!.findViewById<LinearLayout>(R.id.layout_online).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.layout_other).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.other_size_txt).text = activity.otherSize
            size = activity.otherSize
            // The highlight colour is applied only to a real value, so the placeholder keeps the
            // layout's colour, while size stays empty and the placeholder is never saved.
            if (!activity.otherSize.isNullOrEmpty()) {
                view!!.findViewById<TextView>(R.id.other_size_txt).setTextColor(resources.getColor(R.color.color_three))
            }else {
                view!!.findViewById<TextView>(R.id.other_size_txt).setText("请选择你的服装尺码")
            }
            showRecipient(activity.otherName, activity.otherPhone, activity.otherAddress)
        }
    }

    /**
     * Handles each of the three fields the same way: it shows the value in color_three if present,
     * or a placeholder if not. The stored field keeps the original null or empty value, so
     * placeholder text never reaches the card.
     */
    private fun showRecipient(name: String?, phone: String?, address: String?) {
        view!!.findViewById<TextView>(R.id.other_name).text = name
        recipientsName = name
        if (!name.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.other_name).setTextColor(resources.getColor(R.color.color_three))
        }else {
            view!!.findViewById<TextView>(R.id.other_name).setText("请选择你的姓名")
        }
        view!!.findViewById<TextView>(R.id.other_address).text = address
        recipientsAddress = address
        if (!address.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.other_address).setTextColor(resources.getColor(R.color.color_three))
        }else {
            view!!.findViewById<TextView>(R.id.other_address).setText("请选择你的邮寄地址")
        }
        view!!.findViewById<TextView>(R.id.other_phone).text = phone
        recipientsPhone = phone
        if (!phone.isNullOrEmpty()) {
            view!!.findViewById<TextView>(R.id.other_phone).setTextColor(resources.getColor(R.color.color_three))
        }else {
            view!!.findViewById<TextView>(R.id.other_phone).setText("请选择你的手机号")
        }
    }

    private fun setListeners() {
        view!!.findViewById<ImageView>(R.id.header_back).setOnClickListener {
            activity.finish()
        }
        view!!.findViewById<LinearLayout>(R.id.online_sex).setOnClickListener {
            showSexDialog(sex)
        }
        view!!.findViewById<LinearLayout>(R.id.other_size).setOnClickListener {
            showSizeDialog(size)
        }
        // All three recipient views open the same address screen with request code 0, and
        // onActivityResult handles its result.
        view!!.findViewById<TextView>(R.id.other_name).setOnClickListener {
            startActivityForResult(
                    Intent(activity, AddressManageActivity::class.java)
                            .putExtra(AddressManageActivity.REBACK_FLAG, true), 0)
        }
        view!!.findViewById<TextView>(R.id.other_address).setOnClickListener {
            startActivityForResult(
                    Intent(activity, AddressManageActivity::class.java)
                            .putExtra(AddressManageActivity.REBACK_FLAG, true), 0)
        }
        view!!.findViewById<TextView>(R.id.other_phone).setOnClickListener {
            startActivityForResult(
                    Intent(activity, AddressManageActivity::class.java)
                            .putExtra(AddressManageActivity.REBACK_FLAG, true), 0)
        }
        view!!.findViewById<TextView>(R.id.save).setOnClickListener {
            // Only the fields of the current mode are filled, so the other mode's fields keep
            // PersonalEventsCard's defaults; state 0 marks the online mode and 1 the other mode.
            val card = PersonalEventsCard()
            if (activity.otherInfo != 1) {
                card.state = 0
                card.sex = sex
                card.uname = view!!.findViewById<EditText>(R.id.online_name).text.toString().trim()
                // The phone is taken from the host because the phone view here is a TextView, not
                // an editable field.
                card.phone = activity.onlinePhone
            } else {
                card.state = 1
                card.recipients_address = recipientsAddress ?: ""
                card.recipients = recipientsName ?: ""
                card.size = size ?: ""
                card.recipients_phone = recipientsPhone ?: ""
            }
            saveCard(card)
        }
    }


    private fun showSexDialog(sex: Int) {
        val sexItems = arrayOf("男", "女")
        if (sexDialog == null) {
            sexDialog = GenderDialog(context, {
                // indexOf gives 0 for the first item and 1 for the second, so sex always holds an
                // index that selectSex can take.
                this@EditEventsUserInfoFragment.sex = sexItems.indexOf("男")
                view!!.findViewById<TextView>(R.id.online_sex_txt).text = "男"
            }, {
                this@EditEventsUserInfoFragment.sex = sexItems.indexOf("女")
                view!!.findViewById<TextView>(R.id.online_sex_txt).text = "女"
            })
        }
        // Called on every open so that the reused dialog shows the current value, not the one from
        // its first creation.
        sexDialog?.selectSex(sex)
        sexDialog?.show()
    }

    private fun showSizeDialog(size: String?) {
        if (sizeDialog == null) {
            sizeDialog = SizeDialog(context, { value: String ->
                this@EditEventsUserInfoFragment.size = value
                view!!.findViewById<TextView>(R.id.other_size_txt).text = value
                view!!.findViewById<TextView>(R.id.other_size_txt).setTextColor(resources.getColor(R.color.color_three))
            })
        }
        // A null size is passed as "".
        sizeDialog?.selectSize(size ?: "")
        sizeDialog?.show()
    }

    private fun saveCard(card: PersonalEventsCard) {
        // The progress shown here is hidden in both presenter callbacks.
        activity.showProgress(true, false)
        presenter.onPersonalEventsCard(card)
    }



    override fun showPersonalEventsSaved(msg: String) {
        // Once the host is finishing, nothing is posted and progress is left alone.
        if (activity.isFinishing) {
            return
        }
        activity.showProgress(false)
        // Any value other than 1 posts the typed name. 1 posts the fixed "other_info" marker.
        if (activity.otherInfo != 1) {
            // The name is read from the field again at success time, so listeners get the trimmed
            // text that was saved.
            EventBus.getDefault().post(EventsInfoMessage(view!!.findViewById<EditText>(R.id.online_name).text.toString().trim()))
        } else {
            // 其他信息
            EventBus.getDefault().post(EventsInfoMessage("other_info"))
        }
        activity.finish()
    }

    override fun setPresenter(presenter: PersonalEventsContract.Listener) {
        this.presenter = presenter
    }

    /**
     * The screen stays open on failure, so the user can retry with the same inputs.
     */
    override fun showPersonalEventsSaveFailed(resp: Resp<*>?) {
        activity.showProgress(false)
        activity.handleApiError(resp)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // logTag is used here without being declared in the shown code.
        CommonUtils.logMessage("requestCode = $requestCode,resultCode = $resultCode", logTag)
        when (requestCode) {
            0 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // Only an OK result that carries first_value changes the recipient, and other
                    // results leave the shown values as they were.
                    if (data?.hasExtra("first_value")!!) {
                        val address = data!!.getParcelableExtra<AddressBean>("first_value")
                        // The address parts are joined without separators, for example province
                        // "A", city "B", district "C" and addressPost "D" give "ABCD".
                        showRecipient(address.userName, address.phoneNumber, address.province + address.city + address.district + address.addressPost)
                    }

                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
