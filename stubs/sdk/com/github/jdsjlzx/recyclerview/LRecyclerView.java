// Stand-in for LRecyclerView: a RecyclerView that calls its OnRefreshListener when pulled down at the top and
// its OnLoadMoreListener when scrolled to the end; k(pageSize) = refreshComplete, setNoMore stops load-more.
// b(...)/a(...) set the header/footer colours (indicator, hint, background; colour resource ids).
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;

public class LRecyclerView extends RecyclerView {

    private final LinearLayout header;
    private final ImageView arrow;
    private final ProgressBar headerProgress;
    private final TextView footer;
    private final int refreshHeight;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loading;
    private boolean noMore;
    private String loadingHint = "";
    private String noMoreHint = "";
    private String errorHint = "";
    private int progressStyle;
    private int pageSize;
    private float downY = -1;

    public LRecyclerView(Context context) {
        this(context, null);
    }

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshHeight = (int) (56 * getResources().getDisplayMetrics().density);
        header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        header.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        arrow = new ImageView(context);
        header.addView(arrow);
        headerProgress = new ProgressBar(context);
        headerProgress.setVisibility(GONE);
        header.addView(headerProgress);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int state) {
                if (state == SCROLL_STATE_IDLE) checkLoadMore();
            }
        });
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (adapter instanceof LRecyclerViewAdapter) {
            ((LRecyclerViewAdapter) adapter).header = header;
            ((LRecyclerViewAdapter) adapter).footer = footer;
        }
        super.setAdapter(adapter);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loading = false;
        updateFooter();
    }

    public void setArrowImageView(int resId) {
        arrow.setImageResource(resId);
    }

    public void setRefreshProgressStyle(int style) {
        // The style is only stored, and headerProgress stays a plain ProgressBar. LRecyclerView
        // applies the style to its refresh loading indicator.
        progressStyle = style;
    }

    public void setFooterViewHint(String loading, String noMore, String noNetwork) {
        loadingHint = loading;
        noMoreHint = noMore;
        // The network-error hint is stored, but updateFooter only ever shows the loading or the
        // no-more hint. LRecyclerView shows this hint when loading more fails for lack of network.
        errorHint = noNetwork;
        updateFooter();
    }

    /** refreshComplete: ends a refresh or load-more run. */
    public void k(int pageSize) {
        this.pageSize = pageSize;
        refreshing = false;
        loading = false;
        headerProgress.setVisibility(GONE);
        arrow.setVisibility(VISIBLE);
        setHeaderHeight(0);
        updateFooter();
    }

    /** Footer colours: indicator, hint text, background (colour resource ids). */
    public void a(int indicatorColor, int hintColor, int backgroundColor) {
        // indicatorColor is ignored here because this footer has no indicator. LRecyclerView tints
        // its footer loading indicator with that colour.
        footer.setTextColor(getResources().getColor(hintColor));
        footer.setBackgroundColor(getResources().getColor(backgroundColor));
    }

    /** Header colours: indicator, hint text, background (colour resource ids). */
    public void b(int indicatorColor, int hintColor, int backgroundColor) {
        // hintColor is ignored because this header has no hint text. LRecyclerView colours its
        // header hint text with it.
        arrow.setColorFilter(getResources().getColor(indicatorColor));
        header.setBackgroundColor(getResources().getColor(backgroundColor));
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (refreshListener != null && !refreshing) {
            switch (e.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downY = e.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (downY < 0) downY = e.getRawY();
                    float pull = (e.getRawY() - downY) / 2;
                    if (pull > 0 && !canScrollVertically(-1)) {
                        setHeaderHeight((int) pull);
                        arrow.setRotation(pull >= refreshHeight ? 180 : 0);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    downY = -1;
                    if (header.getLayoutParams().height >= refreshHeight) {
                        startRefresh();
                        return true;
                    }
                    setHeaderHeight(0);
                    break;
            }
        }
        return super.onTouchEvent(e);
    }

    private void startRefresh() {
        refreshing = true;
        noMore = false;
        arrow.setVisibility(GONE);
        headerProgress.setVisibility(VISIBLE);
        setHeaderHeight(refreshHeight);
        updateFooter();
        refreshListener.onRefresh();
    }

    private void checkLoadMore() {
        if (loadMoreListener == null || refreshing || loading || noMore) return;
        if (!(getLayoutManager() instanceof LinearLayoutManager) || getAdapter() == null) return;
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (last >= getAdapter().getItemCount() - 1 && getAdapter().getItemCount() > 2) {
            loading = true;
            updateFooter();
            loadMoreListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        header.getLayoutParams().height = height;
        header.requestLayout();
    }

    private void updateFooter() {
        footer.setText(loading ? loadingHint : noMoreHint);
        footer.getLayoutParams().height = loading || noMore ? refreshHeight : 0;
        footer.requestLayout();
    }
}
