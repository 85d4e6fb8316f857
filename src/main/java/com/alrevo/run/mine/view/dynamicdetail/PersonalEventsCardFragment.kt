/*
 * Shows a personal events card fetched by a presenter that the host hands in through setPresenter,
 * and lets the user open the editing screen for its online or other fields. When the activity is
 * created, the fragment binds the two edit buttons, shows the host's progress indicator, asks the
 * presenter to load and registers on the default EventBus. The presenter answers through
 * showEventsCard or showEventsCardError, and every EventsInfoMessage posted on the bus starts a
 * fresh load. setPresenter must run before onActivityCreated, and the host must be a
 * PersonalEventsCardActivity.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.base.BaseFragment
import com.alrevo.run.mine.activity.EditEventsUserInfoActivity
import com.alrevo.run.mine.activity.PersonalEventsCardActivity
import com.alrevo.run.mine.contract.PersonalEventsCardContract
import com.alrevo.run.mine.model.event.EventsInfoMessage
import com.alrevo.run.mine.model.http.PersonalEventsCard
import com.alrevo.run.mine.view.widget.CustomEventsCardItem
import com.alrevo.run.model.Resp
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.Serializable

class PersonalEventsCardFragment: BaseFragment(), PersonalEventsCardContract.View2 {

    /**
     * Assigned in onAttach and used for progress, error handling and as the Intent context.
     */
    private lateinit var mActivity: PersonalEventsCardActivity
    /**
     * lateinit, so loadEventsCard in onActivityCreated throws UninitializedPropertyAccessException
     * unless setPresenter was called first.
     */
    private lateinit var mPresenter: PersonalEventsCardContract.Presenter
    /**
     * Last card delivered by showEventsCard; it stays null until a response with data arrives, and
     * the click handlers read their extras from it.
     */
    private var card: PersonalEventsCard? = null

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // Throws ClassCastException if the fragment is attached to any other activity type.
        mActivity = context as PersonalEventsCardActivity
    }

    override fun onCreateView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater?.inflate(R.layout.fragment_personal_events_card, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The listeners are found through view!!, so this needs the view already returned by
        // onCreateView.
        bindClickListeners()

        mActivity.showProgress(true, false)
        mPresenter.loadEventsCard()

        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)
    }

    /**
     * Runs on the main thread; the message content is ignored and any EventsInfoMessage simply
     * reloads the card.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(messageEvent: EventsInfoMessage) {
        mPresenter.loadEventsCard()
    }

    override fun setPresenter(presenter: PersonalEventsCardContract.Presenter) {
        this.mPresenter = presenter
    }

    private fun bindClickListeners() {
        view!!.findViewById<TextView>(R.id.update_online_events_card_info).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Before any load succeeds, an empty PersonalEventsCard is cached so the extras
                // come from its default field values.
                if (card == null) {
                    card = PersonalEventsCard()
                }

                // sex is cast to Serializable? so putExtra resolves to the Serializable overload,
                // which accepts a nullable value.
                startActivity(Intent(mActivity, EditEventsUserInfoActivity::class.java)
                        .putExtra("events_info_online_name", card?.uname)
                        .putExtra("events_info_online_sex", card?.sex as Serializable?)
                        .putExtra("events_info_online_phone", card?.phone))
            }
        })

        view!!.findViewById<TextView>(R.id.update_other_events_card_info).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (card == null) {
                    card = PersonalEventsCard()
                }

                // Adds an other_info extra of 1, which the online-info launch does not send, and
                // then the recipient fields.
                startActivity(Intent(mActivity, EditEventsUserInfoActivity::class.java)
                        .putExtra("other_info", 1)
                        .putExtra("events_info_other_name", card?.recipients)
                        .putExtra("events_info_other_phone", card?.recipients_phone)
                        .putExtra("events_info_other_address", card?.recipients_address)
                        .putExtra("events_info_other_size", card?.size))
            }
        })

    }

    override fun showEventsCard(resp: Resp<PersonalEventsCard>) {
        // Progress is hidden before the finishing check, so it is cleared even when the result is
        // then dropped.
        mActivity.showProgress(false)
        if (mActivity.isFinishing) {
            return
        }

        // A response without data leaves both the views and the cached card unchanged.
        val data = resp.data ?: return

        card = data

        // Empty strings skip the update, so a row keeps whatever text it already had instead of
        // being blanked.
        if (data.uname.isNotEmpty()) {
            view!!.findViewById<CustomEventsCardItem>(R.id.layout_events_card_name).setTxtRight(data.uname)
        }

        // Sex is always written: 0 picks the first label and any other value picks the second.
        view!!.findViewById<CustomEventsCardItem>(R.id.layout_events_card_sex).setTxtRight(if (data.sex == 0) {
            "男"
        } else {
            "女"
        })

        if (data.phone.isNotEmpty()) {
            view!!.findViewById<CustomEventsCardItem>(R.id.layout_events_card_phone).setTxtRight(data.phone)
        }

        if (data.size.isNotEmpty()) {
            view!!.findViewById<CustomEventsCardItem>(R.id.layout_other_events_card_size).setTxtRight(data.size)
        }

        if (data.recipients.isNotEmpty()) {
            view!!.findViewById<CustomEventsCardItem>(R.id.layout_other_events_card_name).setTxtRight(data.recipients)
        }

        if (data.recipients_phone.isNotEmpty()) {
            view!!.findViewById<CustomEventsCardItem>(R.id.layout_other_events_card_phone).setTxtRight(data.recipients_phone)
        }

        if (data.recipients_address.isNotEmpty()) {
            view!!.findViewById<CustomEventsCardItem>(R.id.layout_other_events_card_address).setTxtRight(data.recipients_address)
        }

    }

    /**
     * Hides the progress indicator and passes the error response, possibly null, to the host's
     * shared API error handling.
     */
    override fun showEventsCardError(resp: Resp<*>?) {
        mActivity.showProgress(false)
        mActivity.handleApiError(resp)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
