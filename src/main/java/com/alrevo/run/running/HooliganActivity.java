package com.alrevo.run.running;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.alrevo.run.util.AppNavigator;

/** A one-pixel window kept over a run while the screen is on; AppNavigator.openRunningActivity closes it. */
public class HooliganActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = 1;
        params.height = 1;
        getWindow().setAttributes(params);
        AppNavigator.getInstance(getApplicationContext()).setActivity(this);
    }
}
