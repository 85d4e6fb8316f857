/*
 * Renames the device passed in the launching Intent under "device". renameShoe checks the name,
 * then sends it with the device's chip id through IoTShoesService; on success it tells the view
 * and updates the device's chip name, which getDevice returns.
 */
package com.alrevo.run.iot.presenter;

import android.content.Intent;
import android.text.TextUtils;

import com.alrevo.run.api.IoTShoesService;
import com.alrevo.run.iot.contract.BindContract;
import com.alrevo.run.iot.model.WMBleDevice;
import com.alrevo.run.model.Resp;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShoeNamePresenter implements BindContract.Presenter {
    private BindContract.View2 view;
    private IoTShoesService shoesService;
    private WMBleDevice device;

    public ShoeNamePresenter(BindContract.View2 view, IoTShoesService shoesService) {
        this.shoesService = shoesService;
        this.view = view;
        view.onSuccess(this);
    }

    @Override
    public void onIntent(Intent intent) {
        // Must run before renameShoe, which does nothing while device is null.
        device = intent.getParcelableExtra("device");
    }

    @Override
    public void renameShoe(final String name) {
        if (device == null)
            return;

        if (isValidName(name)) {
            shoesService.updataShoeName(device.getChip_id(), name).enqueue(new Callback<Resp<JSONObject>>() {
                @Override
                public void onResponse(Call<Resp<JSONObject>> call, Response<Resp<JSONObject>> response) {
                    // Server and network failures report code 0; the local name checks in
                    // isValidName use codes 1 and 2.
                    if (!response.isSuccessful() || response.code() != 200 || response.body().getCode() != 1) {
                        view.onResponse3(0, response.body());
                        return;
                    }

                    view.onNameSaved(name);
                    // The name is kept on the device only after the server accepts it.
                    device.setChip_name(name);
                }

                @Override
                public void onFailure(Call<Resp<JSONObject>> call, Throwable t) {
                    view.onResponse3(0, new Resp());
                }
            });
        }


    }

    @Override
    public WMBleDevice getDevice() {
        return device;
    }

    /**
     * Example: "" gives onResponse3(1, null) and a 16-character name gives code 2; in both cases
     * no request is sent.
     */
    private boolean isValidName(String name) {
        if (TextUtils.isEmpty(name)) {
            view.onResponse3(1, null);
            return false;
        }
        if (name.length() > 15) {
            view.onResponse3(2, null);
            return false;
        }
        return true;
    }

}
