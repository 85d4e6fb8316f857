/*
 * Hands an Intent to a presenter; every contract Presenter extends it.
 */
package com.alrevo.run.iot.presenter;

import android.content.Intent;

public interface IntentCallback {

    void onIntent(Intent intent);

}
