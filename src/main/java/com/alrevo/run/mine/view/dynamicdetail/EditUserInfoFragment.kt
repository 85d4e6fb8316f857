/*
 * Lets the user edit one profile text field, picked by the host activity's updateType: 0 for
 * nickname and 1 for personal description. During onActivityCreated the fragment reads the title,
 * initial content and type from UpdateUserInfoActivity. It then adds an emoji/space filter and a
 * length cap, plus a text watcher that updates a character counter and turns the confirm button on
 * only when the trimmed text is non-empty. On confirm it sends a one-entry field map to the
 * presenter and shows progress. The presenter callbacks hide progress and either set a result code
 * and finish the activity, or pass the error response to the activity.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.mine.activity.UpdateUserInfoActivity
import com.alrevo.run.mine.contract.ProfileUpdateContract
import com.alrevo.run.model.Resp
import com.alrevo.run.social.emoji.EmojiSpaceFilter

/**
 * Implements the View2 side of the contract, so the presenter reports success or failure through
 * showProfileUpdated and showProfileUpdateFailed.
 */
class EditUserInfoFragment : BaseFragment(), ProfileUpdateContract.View2 {
    /**
     * Set only through setPresenter; since it is lateinit, tapping confirm before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mPresenter: ProfileUpdateContract.Presenter
    private lateinit var mActivity: UpdateUserInfoActivity

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Throws ClassCastException if another activity hosts this fragment; every later read of
        // title, content and type goes through this reference.
        mActivity = context as UpdateUserInfoActivity
    }
    override fun onCreateView(
            inflater: LayoutInflater?,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater?.inflate(R.layout.fragment_update_user_info, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView has inflated the layout, so requireView() returns it instead of
        // throwing.
        initViews()
        bindListeners()
    }


    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun initViews() {
        requireView().findViewById<TextView>(R.id.header_title).text =
                mActivity.updateTitle
        // Blank content leaves the editor empty and the counter at its layout value.
        if (mActivity.content.isNotBlank()) {
            requireView().findViewById<EditText>(R.id.input_editor_what).setText(mActivity.content)
            // Selects the prefilled text so the first keystroke replaces it.
            requireView().findViewById<EditText>(R.id.input_editor_what).selectAll()
            // Counter starts at the prefilled length, e.g. content "Runner" shows 6.
            requireView().findViewById<TextView>(R.id.txt_present_size)
                    .text = mActivity.content.length.toString()
        }
        // 0: nick name, 1: personal description
        when (mActivity.updateType) {
            0 -> {
                // `+=` builds a new filter array that keeps any existing filters and appends this
                // one, then assigns it back through setFilters.
                requireView().findViewById<EditText>(R.id.input_editor_what).filters += EmojiSpaceFilter()
                // Caps the nickname at 15 UTF-16 chars; the "/15" label below mirrors this limit.
                requireView().findViewById<EditText>(R.id.input_editor_what).filters += InputFilter.LengthFilter(
                        15
                )
                requireView().findViewById<TextView>(R.id.txt_max_size).text = "/15"
                requireView().findViewById<EditText>(R.id.input_editor_what).addTextChangedListener(
                        object : TextWatcher {
                            override fun afterTextChanged (s :Editable?) {
                                // Counts the untrimmed text, so "  ab" shows 4 even though the
                                // enable check below trims it to "ab".
                                requireView().findViewById<TextView>(R.id.txt_present_size)
                                        .text = s!!.length.toString()
                                // Whitespace-only input counts as empty, so the button is greyed
                                // and disabled.
                                if (requireView().findViewById<EditText>(R.id.input_editor_what).text.trim()
                                                .toString().isNotEmpty()
                                ) {
                                    requireView().findViewById<TextView>(R.id.header_confirm).isEnabled = true
                                    requireView().findViewById<TextView>(R.id.header_confirm).isClickable = true
                                    requireView().findViewById<TextView>(R.id.header_confirm)
                                            .setTextColor(requireActivity().resources.getColor(R.color.color_FF6300))
                                } else {
                                    requireView().findViewById<TextView>(R.id.header_confirm).isEnabled = false
                                    requireView().findViewById<TextView>(R.id.header_confirm)
                                            .setTextColor(requireActivity().resources.getColor(R.color.color_nine_gray))
                                }
                            }
                            override fun beforeTextChanged (
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                            ) {
                            }

                            override fun onTextChanged (
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                            ) {
                            }
                        }
                )
            }
            1 -> {
                // This branch explicitly shows both counter views before wiring the same kind of
                // filters and watcher as type 0.
                requireView().findViewById<TextView>(R.id.txt_max_size).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.txt_present_size).visibility = View.VISIBLE
                requireView().findViewById<EditText>(R.id.input_editor_what).filters += EmojiSpaceFilter()
                // The description is capped at 20 chars instead of the nickname's 15.
                requireView().findViewById<EditText>(R.id.input_editor_what).filters += InputFilter.LengthFilter(
                        20
                )
                requireView().findViewById<EditText>(R.id.input_editor_what).addTextChangedListener(
                        object : TextWatcher {
                            override fun afterTextChanged(s : Editable?) {
                                requireView().findViewById<TextView>(R.id.txt_present_size)
                                        .text = s!!.length.toString()
                                // Same trimmed check as type 0; here the else branch also clears
                                // isClickable.
                                if (requireView().findViewById<EditText>(R.id.input_editor_what)
                                                .text.trim().toString().isNotEmpty()) {
                                    requireView().findViewById<TextView>(R.id.header_confirm).isEnabled = true
                                    requireView().findViewById<TextView>(R.id.header_confirm).isClickable = true
                                    requireView().findViewById<TextView>(R.id.header_confirm)
                                            .setTextColor(requireActivity().resources.getColor(R.color.color_FF6300))
                                } else {
                                    requireView().findViewById<TextView>(R.id.header_confirm).isEnabled = false
                                    requireView().findViewById<TextView>(R.id.header_confirm).isClickable = false
                                    requireView().findViewById<TextView>(R.id.header_confirm)
                                            .setTextColor(requireActivity().resources.getColor(R.color.color_nine_gray))
                                }
                            }

                            override fun beforeTextChanged (
                                    s: CharSequence?,
                                    start: Int,
                                    count: Int,
                                    after: Int
                            ) {
                            }

                            override fun onTextChanged (
                                    s: CharSequence?,
                                    start: Int,
                                    before: Int,
                                    count: Int
                            ) {
                            }
                        }
                )
            }
        }
    }

    private fun bindListeners() {
        // Back finishes the activity without setting a result code.
        requireView().findViewById<ImageView>(R.id.header_back).setOnClickListener {
            mActivity.finish()
        }
        requireView().findViewById<TextView>(R.id.header_confirm).setOnClickListener {
            // Checks the trimmed input again at tap time. Empty input shows a type-specific toast
            // and returns before submitFromConfirm is called.
            when (mActivity.updateType) {
                0 -> {
                    if (requireView().findViewById<EditText>(R.id.input_editor_what)
                                .text.trim().isEmpty()) {
                        showToast("昵称不能为空")
                        return@setOnClickListener
                    }
                }
                1 -> {
                    if (requireView().findViewById<EditText>(R.id.input_editor_what)
                                .text.trim().isEmpty()) {
                        showToast("请输入个人简介~")
                        return@setOnClickListener
                    }
                }
            }
            submitFromConfirm()
        }
    }

    private fun submitFromConfirm() {
        // The trimmed value is what gets submitted, e.g. "  Ann " is sent as "Ann".
        val inputText: String =
                requireView().findViewById<EditText>(R.id.input_editor_what).text.trim().toString()
        // Progress is shown before the request, and both presenter callbacks hide it again.
        mActivity.showProgress(true, false)
        when (mActivity.updateType) {
            // Each type sends its own field key with the trimmed text, a numeric code and the same
            // text again. The code matches the result code set on success for that type.
            0 -> mPresenter.updateProfileFields(
                    mapOf("nick_name" to inputText), 902, inputText,
            )
            1 -> mPresenter.updateProfileFields(
                    mapOf("dsc" to inputText), 904, inputText,
            )
        }
    }

    override fun setPresenter(presenter: ProfileUpdateContract.Presenter) {
        this.mPresenter = presenter
    }

    /**
     * Ignores its parameters; the result code is chosen from the activity's updateType instead.
     */
    override fun showProfileUpdated(
            type : Int,
            res: String,
            value: Int
    ) {
        mActivity.showProgress(false)
        when (mActivity.updateType) {
            0 -> mActivity.setResult(902)
            1 -> mActivity.setResult(904)
        }
        // Finishing returns control to the caller along with the result code set just above.
        mActivity.finish()
    }

    override fun showProfileUpdateFailed(resp: Resp<*>?) {
        mActivity.showProgress(false)
        // Error handling is left to the activity. The fragment stays open with the text intact, so
        // the user can tap confirm again.
        mActivity.handleApiError(resp)
    }
}
