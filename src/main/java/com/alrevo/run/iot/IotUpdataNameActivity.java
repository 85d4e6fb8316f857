/*
 * Edits an existing shoe's name. The field is prefilled with the presenter's device chip name, and
 * tapping the orange 完成 ("done") label sends the trimmed text to renameShoe. The presenter is
 * assigned through onSuccess while it is being constructed, and it gets the launching intent
 * before the views read from it. Outcomes come back through onResponse3 as dialogs. A saved name
 * goes back to the caller as an activity result instead of opening another screen.
 */
package com.alrevo.run.iot;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alrevo.run.R;
import com.alrevo.run.base.BaseActivity;
import com.alrevo.run.base.dialog.ResultDialog;
import com.alrevo.run.iot.contract.BindContract;
import com.alrevo.run.iot.presenter.ShoeNamePresenter;
import com.alrevo.run.model.Resp;
import com.alrevo.run.social.emoji.EmojiSpaceFilter;
import com.alrevo.run.util.StatusBarUtil;

import kotlin.Unit;

public class IotUpdataNameActivity extends BaseActivity implements View.OnClickListener, BindContract.View2 {

    private Toolbar toolbar;
    private BindContract.Presenter presenter;
    private EditText nameEdit;
    private TextView doneView;
    private ResultDialog tipToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bleupdataname);

        new ShoeNamePresenter(this, getApi().iotService());

        // Must come before initViews, which reads presenter.getDevice() to prefill the
        // name.
        presenter.onIntent(getIntent());

        initViews();
        // Must follow initViews, where doneView is looked up.
        initListeners();
        StatusBarUtil.INSTANCE.setLightStatusBarMode(this);
    }


    private void initListeners() {
        doneView.setOnClickListener(this);
    }

    private void initViews() {
        setupToolbar();
        toolbar = findViewById(com.yancy.gallerypick.R.id.toolbar);
        doneView = findViewById(R.id.tv_done);
        nameEdit = findViewById(R.id.et_ble_name);
        // Restyles the tv_done view as an orange 完成 (done) action and makes it visible; parseColor
        // throws if the colour string is malformed.
        doneView.setTextColor(Color.parseColor("#ff7a00"));
        doneView.setText("完成");
        doneView.setVisibility(View.VISIBLE);
        tipToast  = new ResultDialog(this);
        // Runs before the filters are installed, and InputFilters only act on later edits, so a
        // stored name longer than 15 chars is shown untruncated.
        nameEdit.setText(presenter.getDevice().getChip_name());
        nameEdit.setFilters(new InputFilter[]{new EmojiSpaceFilter(),new InputFilter.LengthFilter(15) });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_done:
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

    @Override
    public void onSuccess(BindContract.Presenter presenter) {

        this.presenter = presenter;
    }

    @Override
    public void onResponse3(int operateType, Resp resp) {
        switch (operateType){
            case 0:
                if(resp.getTips()==139996){
                    tipToast.showResult("您输入的跑鞋名称与您的其他跑鞋名称重复了", 2000, R.drawable.close_icon, () -> Unit.INSTANCE);
                }else {
                    handleApiError(resp);
                }
                break;
            case 1:
                tipToast.showResult("名称不能为空", 2000, R.drawable.close_icon, () -> Unit.INSTANCE);
                break;
            case 2:
                tipToast.showResult("抱歉，跑鞋名称最多只能输入15个字喔~", 2000, R.drawable.close_icon, () -> Unit.INSTANCE);
                break;
            case 3:
                tipToast.showResult("跑鞋名称与现在名称一致", 2000, R.drawable.close_icon, () -> Unit.INSTANCE);
                break;
        }
    }

    @Override
    public void onNameSaved(String strName) {
        Intent intent = new Intent();
        intent.putExtra("name_reback_value", strName);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onToast(int operateType, String tips) {

    }

    @Override
    public void showMessage(int operateType, String tips) {

    }
}
