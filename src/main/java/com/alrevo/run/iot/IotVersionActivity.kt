/*
 * Lists versions in a RecyclerView, with a ProgressContract presenter built in onCreate supplying
 * the adapter and handling input. Opening the next screen finishes this one, so it does not stay
 * on the back stack.
 */
package com.alrevo.run.iot

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.OrientationHelper
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import com.alrevo.run.R
import com.alrevo.run.adapter.VersionAdapter
import com.alrevo.run.base.BaseActivity
import com.alrevo.run.iot.contract.ProgressContract
import com.alrevo.run.iot.presenter.ShoesTypePresenter
import com.alrevo.run.model.Resp
import com.alrevo.run.util.StatusBarUtil
import com.alrevo.run.widget.BottomSpacingItemDecoration

class IotVersionActivity : BaseActivity(), ProgressContract.View2 {
    /**
     * Nullable, but set by onSuccess while the presenter is being constructed, before any use.
     */
    private var presenter : ProgressContract.Presenter? = null
    private var toolbar : Toolbar? = null
    private var versionList : RecyclerView? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_iotversion_index)
        initViews()
        // The constructor must call onSuccess, because the next line dereferences presenter
        // with !!.
        ShoesTypePresenter(this,api.shoesService)
        presenter!!.onIntent(intent)
        StatusBarUtil.setLightStatusBarMode(this)
        initListeners()
    }

    private fun initListeners() {
        // A click on the list view itself reports progress through the presenter.
        versionList!!.setOnClickListener {
            presenter!!.reportProgress(0)
        }
    }

    private fun initViews() {
        versionList = findViewById(R.id.rlv_device_type) as RecyclerView
        toolbar = findViewById(R.id.toolbar) as Toolbar
        setupToolbar()
    }

    override fun onSuccess(presenter: ProgressContract.Presenter) {
        this.presenter = presenter
    }

    override fun onResponse3(id: Int, response: Resp<*>) {
        // Only responses with id 0 go to the shared API error handling; other ids are ignored.
        if (id == 0){
            handleApiError(response)
        }
    }

    override fun showProgress(chip_type: Int) {
        // chip_type is not used; the search screen always opens, and finish() removes this one.
        startActivity(Intent(this,IotAddSearchActivity :: class.java))
        finish()
    }

    override fun showVersion(mAdapter: VersionAdapter) {
        // Each call replaces the layout manager and adapter but adds one more spacing decoration.
        val layoutManager = LinearLayoutManager(this, OrientationHelper.VERTICAL, false)
        versionList!!.layoutManager = layoutManager
        versionList!!.addItemDecoration(BottomSpacingItemDecoration(15))
        versionList!!.adapter = mAdapter
    }


    override fun onToast(id: Int, message: String) {
    }

    override fun showMessage(stringResId: Int, message: String) {
    }
}
