/*
 * Base fragment that calls loadData(true) when it becomes visible and loadData(false) once when it
 * is hidden after a load. Visibility hints that arrive before rootView is assigned are ignored,
 * and onViewCreated then loads if the stored hint says the fragment is visible. rootView is never
 * assigned here, so until a subclass sets it, every call to setUserVisibleHint does nothing beyond
 * the call to super.
 */
package com.alrevo.run.find.ui.action;

import android.os.Bundle;
import android.view.View;

import com.alrevo.run.base.BaseFragment;

public abstract class LazyLoadFragment extends BaseFragment {

    // 是否已按可见状态加载过数据
    private boolean dataLoaded;
    // 是否已收到过 setUserVisibleHint 回调
    private boolean visibilityHandled;
    protected View rootView;

    /**
     * 可见时加载数据，从可见变为不可见时通知一次 loadData(false)。
     * rootView 尚未创建时不处理。
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (rootView == null) {
            return;
        }
        // Marks that a real callback was seen, so onViewCreated will not load a second time.
        visibilityHandled = true;
        if (isVisibleToUser) {
            loadData(true);
            dataLoaded = true;
        } else if (dataLoaded) {
            loadData(false);
            dataLoaded = false;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //fragment创建后设置 visibilityHandled=false,dataLoaded=false
        resetLoadState();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //如果Fragment对用户可见，并且还没收到过可见性回调，手动调用load
        if (!visibilityHandled && getUserVisibleHint()) {
            loadData(true);
            dataLoaded = true;
        }
    }


    /**
     * 重置加载状态
     */
    private void resetLoadState() {
        visibilityHandled = false;
        dataLoaded = false;
    }

    /**
     * Receives true when the fragment becomes visible, and false once when it is hidden after a
     * load.
     */
    public abstract void loadData(boolean visibleToUser);
}
