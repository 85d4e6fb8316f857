/*
 * Bottom-sheet dialog fragment with two swipeable tabs of image sources and a swipe-down-to-close
 * handle. WaterImageSelectFragment reports a chosen position and ChartImageSelectFragment reports
 * a chosen URL. Both call back into this fragment, which forwards the value to the optional
 * SelectListener and then dismisses. onCreate sets the dialog theme, onCreateView builds the pager
 * and tabs, and onStart sizes the window once the dialog exists. The listener is read only when a
 * callback arrives, so setSelectListener can be called any time before a choice is made.
 */
package com.alrevo.run.image.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.nineoldandroids.view.ViewHelper;
import com.alrevo.run.R;
import com.alrevo.run.image.ChartImageSelectFragment;
import com.alrevo.run.image.WaterImageSelectFragment;
import com.alrevo.run.team.view.widget.LTabLayout;
import com.alrevo.run.util.UiUtils;

import java.util.ArrayList;
import java.util.List;

public class SelectDialogFragment extends DialogFragment implements WaterImageSelectFragment.PositionCallBack, ChartImageSelectFragment.UrlCallBack {

    public interface SelectListener {
        void onUrlSelected(String url);

        void onIndexSelected(int index);
    }

    private LTabLayout tabLayout;
    private ViewPager viewPager;

    /**
     * Optional. When it is null, a selection only dismisses the dialog.
     */
    private SelectListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run here, before the dialog is built, for the theme to take effect.
        int style = DialogFragment.STYLE_NORMAL;
        int theme = R.style.AppDialog_tans_Bottom;
        setStyle(style, theme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View root = inflater.inflate(R.layout.image_select_dialog, container);

        /*垂直滑动关闭对话框*/
        root.findViewById(R.id.image_select_dialog_close).setOnTouchListener(new View.OnTouchListener() {

            // Raw screen Y at touch-down and the signed drag offset from it; a positive offset
            // means downward.
            int downY;
            int moveY;//移动的距离

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int y = (int) event.getRawY();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downY = (int) event.getRawY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        moveY = y - downY;
                        // Upward moves leave the translation unchanged while dragging; it is reset
                        // only when the finger lifts.
                        if (moveY > 0) {//往下划动
                            ViewHelper.setTranslationY(root.findViewById(R.id.image_select_dialog_container), moveY);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (moveY > 0) {
                            // Example: for a 600 px tall container, a release at 300 px or more
                            // below the start dismisses, while a release at 250 px snaps back.
                            if (moveY >= root.findViewById(R.id.image_select_dialog_container).getHeight() / 2) {
                                dismiss();
                            } else {//归位
                                ViewHelper.setTranslationY(root.findViewById(R.id.image_select_dialog_container), 0);
                            }
                        } else {
                            // An upward or zero drag also resets the translation on release.
                            ViewHelper.setTranslationY(root.findViewById(R.id.image_select_dialog_container), 0);
                        }
                        break;
                }
                // Returning true claims the gesture, so the handle keeps receiving the MOVE and UP
                // events.
                return true;
            }
        });

        tabLayout = (LTabLayout) root.findViewById(R.id.image_select_tab);
        viewPager = (ViewPager) root.findViewById(R.id.image_select_pager);

        // 标签集
        final String[] titles = new String[]{"运动数据", "示例经典"};

        // Fragment集
        Fragment waterFragment = new WaterImageSelectFragment();
        Fragment chartFragment = new ChartImageSelectFragment();
        // The order here fixes the page indices: page 0 is the water fragment and page 1 the chart
        // fragment, matching the titles and TabPagerAdapter.getPageTitle.
        final List<Fragment> fragments = new ArrayList<>();
        fragments.add(waterFragment);
        fragments.add(chartFragment);

        // 关联回调
        ((ChartImageSelectFragment) chartFragment).setCallBack(this);
        ((WaterImageSelectFragment) waterFragment).setCallBack(this);

        // Fragment适配器
        FragmentPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), fragments);

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        // With only two pages, a limit of 2 keeps both fragments alive as the user switches tabs.
        viewPager.setOffscreenPageLimit(2);

        // 装配选项卡
        tabLayout.setupWithTitles(viewPager, titles);

        return root;
    }

    @Override
    public void onStart() {
        super.onStart();
        // This runs in onStart because the dialog window exists by then and its attributes can be
        // changed. The height is fixed at 356 dp converted to pixels.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = UiUtils.dpToPx(356.0F);
        getDialog().getWindow().setAttributes(params);
    }

    @Override
    public void onUrlSelected(String url) {
        if (listener != null) listener.onUrlSelected(url);
        // Every selection closes the dialog, whether or not a listener is set.
        dismiss();
    }

    @Override
    public void onPositionSelected(int position) {
        if (listener != null) listener.onIndexSelected(position);
        dismiss();
    }

    /**
     * Pages come from a copy of the given list, so later changes to the caller's list do not
     * affect the pager.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> fragments = new ArrayList<>();

        TabPagerAdapter(FragmentManager fm, List<Fragment> storeData) {
            super(fm);
            fragments.addAll(storeData);
        }

        @Override
        public Fragment getItem(int position) {
            // A position past the end yields null rather than throwing.
            return (fragments == null || position >= fragments.size()) ? null : fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets the first title and every other position the second. This duplicates
            // the titles array in onCreateView, so both must change together.
            return position == 0 ? "运动数据" : "示例经典";
        }
    }

    public void setSelectListener(SelectListener listener) {
        this.listener = listener;
    }
}
