/*
 * Loads the list of shoe types from IoTShoesService into a VersionAdapter and hands that adapter
 * to the view. onIntent creates the adapter before the request starts, so the Retrofit callback
 * can fill it. A tap on any item shows progress 0, while reportProgress forwards the given
 * position to the view.
 */
package com.alrevo.run.iot.presenter;

import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.alrevo.run.adapter.OnItemClickListener;
import com.alrevo.run.adapter.VersionAdapter;
import com.alrevo.run.api.IoTShoesService;
import com.alrevo.run.iot.contract.ProgressContract;
import com.alrevo.run.iot.model.IotShoesType;
import com.alrevo.run.model.Resp;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShoesTypePresenter implements ProgressContract.Presenter {
    private ProgressContract.View2 view;
    private VersionAdapter typeAdapter;
    private IoTShoesService shoesService;
    public ShoesTypePresenter(ProgressContract.View2 view, IoTShoesService shoesService) {
        this.view = view;
        this.view.onSuccess(this);
        this.shoesService=shoesService;
    }

    @Override
    public void onIntent(Intent intent) {
        typeAdapter = new VersionAdapter();
        view.showVersion(typeAdapter);
        loadShoesTypes();
        typeAdapter.setOnItemClickListener(new OnItemClickListener<IotShoesType>() {
            @Override
            public void onItemClick(int position, IotShoesType item, View view) {
                // The tapped position and item are ignored; every tap shows progress 0.
                ShoesTypePresenter.this.view.showProgress(0);

            }
        });


    }

    @Override
    public void reportProgress(int poistion) {
        view.showProgress(poistion);
    }

    private void loadShoesTypes() {
        shoesService.getTheShoesType().enqueue(new Callback<Resp<List<IotShoesType>>>() {
            @Override
            public void onResponse(Call<Resp<List<IotShoesType>>> call, Response<Resp<List<IotShoesType>>> response) {
                // Data reaches the adapter only with HTTP 200 and a body code of 1. Any other
                // response goes to the view as code 0 with its body, and a network failure is only
                // logged.
                if(response.code()==200&&response.isSuccessful()&&response.body().getCode()==1){
                    typeAdapter.setData(response.body().getData());
                }else {
                    view.onResponse3(0,response.body());
                }

            }

            @Override
            public void onFailure(Call<Resp<List<IotShoesType>>> call, Throwable t) {
                Log.e("",t.toString());
            }
        });
    }
}
