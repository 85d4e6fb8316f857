/*
 * Pairs a presenter that reports progress by step with a view that shows a version list adapter
 * and progress.
 */
package com.alrevo.run.iot.contract;

import com.alrevo.run.adapter.VersionAdapter;
import com.alrevo.run.iot.presenter.IntentCallback;

public class ProgressContract {

    public interface Presenter extends IntentCallback {

        void reportProgress(int step);
    }

    public interface View2 extends ResultCallback<Presenter> {

        void showVersion(VersionAdapter versionAdapter);

        void showProgress(int progress);

    }
}
