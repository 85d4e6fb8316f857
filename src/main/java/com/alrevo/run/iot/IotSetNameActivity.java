/*
 * Lets the user name a shoe by sending the text of one field to a ShoeNamePresenter, which answers
 * through the BindContract.View2 callbacks. onCreate creates the presenter and passes it the
 * launching intent, then builds the views. Each outcome comes back as a numbered operation type
 * and is shown in a short dialog. A saved name opens the shoe list and closes this screen.
 */
package com.alrevo.run.iot;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alrevo.run.R;
import com.alrevo.run.base.BaseActivity;
import com.alrevo.run.base.dialog.ResultDialog;
import com.alrevo.run.iot.contract.BindContract;
import com.alrevo.run.iot.presenter.ShoeNamePresenter;
import com.alrevo.run.model.Resp;
import com.alrevo.run.social.emoji.EmojiSpaceFilter;
import com.alrevo.run.util.StatusBarUtil;

import kotlin.Unit;

public class IotSetNameActivity extends BaseActivity implements View.OnClickListener, BindContract.View2 {

    private Toolbar toolbar;
    private BindContract.Presenter presenter;
    private EditText nameEdit;
    private Button replayButton;
    private ResultDialog tipToast;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for coarse location with request code 256. The request is asynchronous, so onCreate
        // carries on without waiting for the user's answer.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 256);
        setContentView(R.layout.activity_setblename);

        // The presenter field is only assigned in onSuccess, and the next line calls it, so
        // this constructor must hand itself back through onSuccess before returning.
        new ShoeNamePresenter(this, getApi().iotService());

        presenter.onIntent(getIntent());

        // Must run before initListeners, which attaches the click listener to the button looked up
        // here.
        initViews();
        initListeners();
        StatusBarUtil.INSTANCE.setLightStatusBarMode(this);
    }


    private void initListeners() {
        replayButton.setOnClickListener(this);
    }

    private void initViews() {
        setupToolbar();
        toolbar = findViewById(com.yancy.gallerypick.R.id.toolbar);
        replayButton = findViewById(R.id.btn_replay);
        nameEdit = findViewById(R.id.et_ble_name);
        tipToast  = new ResultDialog(this);
        // The emoji/space filter runs first, then the length filter caps the text at 15 chars, the
        // same limit quoted in the message for operation type 2.
        nameEdit.setFilters(new InputFilter[]{new EmojiSpaceFilter(),new InputFilter.LengthFilter(15) });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_replay:
                // trim() drops leading and trailing whitespace, so a name made only of spaces
                // reaches the presenter as an empty string.
                presenter.renameShoe(nameEdit.getText().toString().trim());
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Invoked from inside the ShoeNamePresenter constructor. Every later presenter call in this
     * class relies on this assignment.
     */
    @Override
    public void onSuccess(BindContract.Presenter presenter) {

        this.presenter = presenter;
    }

    @Override
    public void onResponse3(int operateType, Resp resp) {
        switch (operateType){
            case 0:
                if(resp.getTips()==139996){
                    tipToast.showResult("您输入的跑鞋名称与您的其他跑鞋名称重复了", 1000, R.drawable.close_icon, () -> Unit.INSTANCE);
                }else {
                    handleApiError(resp);
                }
                break;
            case 1:
                tipToast.showResult("名称不能为空", 1000, R.drawable.close_icon, () -> Unit.INSTANCE);
                break;
            case 2:
                tipToast.showResult("抱歉，跑鞋名称最多只能输入15个字喔~", 1000, R.drawable.close_icon, () -> Unit.INSTANCE);
                break;
            case 3:
                tipToast.showResult("跑鞋名称与现在名称一致", 1000, R.drawable.close_icon, () -> Unit.INSTANCE);
                break;
        }
    }

    @Override
    public void onNameSaved(String strName) {
        Intent intent = new Intent(this, IotMineShoesListActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onToast(int operateType, String tips) {

    }

    @Override
    public void showMessage(int operateType, String tips) {

    }
}
