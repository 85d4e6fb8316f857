/*
 * Shows the wallet inside a PersonalWalletActivity host. Each resume asks the presenter for the
 * wallet and for this month's first page of details. The answers come back through the show
 * methods, which keep the wallet for the withdrawal button and fill the list.
 */
package com.alrevo.run.mine.view.dynamicdetail

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.alrevo.run.R
import com.alrevo.run.mine.activity.AuthStatusActivity
import com.alrevo.run.mine.activity.PersonalWalletActivity
import com.alrevo.run.mine.activity.UploadIdentityCardActivity
import com.alrevo.run.mine.activity.WithdrawalActivity
import com.alrevo.run.mine.contract.WalletContract
import com.alrevo.run.mine.model.http.WalletDetail
import com.alrevo.run.mine.model.http.WalletInfo
import com.alrevo.run.mine.model.http.WalletRecordAll
import com.alrevo.run.mine.view.adapter.WalletDetailAdapter
import com.alrevo.run.model.OfficialEventList
import com.alrevo.run.model.Resp
import java.util.Calendar

/**
 * 我的钱包: the balance, the way to withdrawal (bind WeChat, then identity check, then
 * WithdrawalActivity) and this month's account details, page by page.
 */
class PersonalWalletFragment : Fragment(), WalletContract.View2 {

    /**
     * This is null until setPresenter runs, and every call goes through ?. so any load before then
     * does nothing.
     */
    private var mPresenter: WalletContract.Presenter? = null
    private var walletInfo: WalletInfo? = null
    /**
     * This is set in onViewCreated, so showWalletDetails must not run before the view exists.
     */
    private lateinit var mAdapter: WalletDetailAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_personal_wallet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The row click lambda is empty, so taps on detail rows do nothing.
        mAdapter = WalletDetailAdapter(requireContext()) {}
        val list = view.findViewById<RecyclerView>(R.id.wallet_details)
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = mAdapter
        view.findViewById<TextView>(R.id.wallet_withdrawal).setOnClickListener { toWithdrawal() }
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume refreshes the data after the bind, identity or withdrawal
        // screens close.
        loadFirstPage()
    }

    fun loadFirstPage() {
        val now = Calendar.getInstance()
        mPresenter?.loadWallet()
        // Calendar.MONTH counts from 0, so +1 gives the calendar month: in March MONTH is 2 and 3
        // is sent.
        mPresenter?.loadWalletRecords(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 1, 20, 1, 0)
    }

    // Not bound to WeChat: bind first. id_auth 0 has no identity check yet: start one; 1 is
    // submitted but not verified yet: its status.
    private fun toWithdrawal() {
        val info = walletInfo ?: return
        // The checks run in this order: bind_state 0 goes to WeChat whatever id_auth is, and a
        // nonzero bind_state with id_auth 0 opens the identity upload.
        when {
            // The host must be a PersonalWalletActivity, or this cast throws.
            info.bind_state == 0 -> (activity as PersonalWalletActivity).requestWechatAuth()
            info.id_auth == 0 -> startActivity(Intent(activity, UploadIdentityCardActivity::class.java))
            info.id_auth == 1 -> startActivity(Intent(activity, AuthStatusActivity::class.java).putExtra("account_auth", "account_auth"))
            else -> startActivity(Intent(activity, WithdrawalActivity::class.java))
        }
    }

    override fun setPresenter(presenter: WalletContract.Presenter) {
        mPresenter = presenter
    }

    override fun showWalletInfo(resp: Resp<WalletInfo>) {
        walletInfo = resp.data
        // view?. skips the update once the view is gone, and null data leaves the balance text
        // empty.
        view?.findViewById<TextView>(R.id.wallet_cash)?.text = resp.data?.cash
    }

    override fun showWalletDetails(resp: Resp<OfficialEventList<WalletDetail>>, page: Int) {
        val list = resp.data?.list ?: return
        // Page 1 replaces the rows and later pages append; missing data or a missing list changes
        // nothing.
        if (page == 1) mAdapter.replaceDetails(list) else mAdapter.addDetails(list)
    }

    override fun showWalletError(resp: Resp<*>?) {
        (activity as PersonalWalletActivity?)?.handleApiError(resp)
    }

    override fun showWalletErrorAt(resp: Resp<*>?, page: Int) {
        showWalletError(resp)
    }

    override fun showWalletRecords(resp: Resp<ArrayList<WalletRecordAll>>) {
    }
}
