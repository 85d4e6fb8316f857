/*
 * Pairs a connect presenter with its view. The presenter starts or cancels a connection, sets the
 * connecting flag and reports its retry count. The view shows each connection stage, progress, a
 * retry, an error or a reset.
 */
package com.alrevo.run.iot.contract;

import com.alrevo.run.iot.presenter.IntentCallback;

public class ConnectContract {

    public interface Presenter extends IntentCallback {

        void connect();

        void setConnecting(boolean connecting);

        int getRetryCount();

        void cancelConnect();

    }

    public interface View2 extends ResultCallback<Presenter> {

        void showConnecting();

        void showConnected();

        void showProgress(int progress);

        void showDisconnected();

        void showRetry();

        void showDone();

        void showError();

        void resetView();

    }
}
