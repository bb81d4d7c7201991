/*
 * Combines a ListView with a header whose layout height is changed and a footer whose bottom
 * padding is changed, both from onTouchEvent. Moves at the top grow the header and moves at the
 * bottom grow the footer, each by 1/1.8 of the finger's travel. On release, the stored sizes
 * decide whether onRefresh or onLoadMore is called. mPullRefreshing and mPullLoading block repeat
 * triggers until stopRefresh or stopLoadMore clears them. resetHeaderHeight animates the header to
 * its resting height.
 */
package com.fenrevex.zerodiners.view.xListview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;

/**
 * 带下拉刷新头部和加载更多底部的 ListView。在顶部下拉超过头部高度松手即 onRefresh，
 * 在底部上拉超过 50dp 松手或点底部即 onLoadMore；完成后调用 stopRefresh / stopLoadMore。
 */
public class XListView extends ListView {

    // 手指移动距离与头部、底部拉开距离之比
    private static final float OFFSET_RADIO = 1.8f;

    /**
     * Must be set before a refresh or load can be triggered, because both paths call it without a
     * null check.
     */
    private IXListViewListener mListener;
    private final View mHeaderView;
    private final View mHeaderContent;
    private final TextView mHeaderText;
    private final View mHeaderProgress;
    private final View mFooterView;
    private final View mFooterContent;
    private final TextView mFooterText;
    private final View mFooterProgress;
    /**
     * The header height a pull must exceed for a release to refresh; the header also rests at this
     * height while refreshing.
     */
    private final int mHeaderHeight;
    private final int mPullLoadDelta;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing;
    private boolean mEnablePullLoad;
    private boolean mPullLoading;
    /**
     * -1 means no gesture is being tracked; it is reset on up or cancel so the next gesture
     * measures its own deltas.
     */
    private float mLastY = -1;
    private ValueAnimator mHeaderAnimator;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mHeaderHeight = (int) (60 * density);
        mPullLoadDelta = (int) (50 * density);

        mHeaderView = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
        // The header starts at height 0 and stays hidden until a pull grows its layout height.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderText = (TextView) mHeaderView.findViewById(R.id.xlistview_header_text);
        mHeaderProgress = mHeaderView.findViewById(R.id.xlistview_header_progress);
        addHeaderView(mHeaderView, null, false);

        mFooterView = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterText = (TextView) mFooterView.findViewById(R.id.xlistview_footer_text);
        mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progress);
        mFooterContent.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooterView, null, false);
        // Load-more starts off, so the footer content stays hidden until setPullLoadEnable(true)
        // is called.
        setPullLoadEnable(false);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        mHeaderContent.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    /** 打开时底部恢复成“上拉加载更多”，关闭时底部隐藏 */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Also clears any load in progress, so switching load-more on or off ends the loading
        // state without a call to stopLoadMore.
        mPullLoading = false;
        mFooterContent.setVisibility(enable ? VISIBLE : GONE);
        mFooterText.setText(R.string.ptr_pullup_to_load);
        mFooterProgress.setVisibility(GONE);
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    public void stopRefresh() {
        // Acts only while a refresh is running, so extra calls do nothing. The flag is cleared
        // before resetHeaderHeight so that the header collapses to 0 instead of resting open.
        if (mPullRefreshing) {
            mPullRefreshing = false;
            mHeaderText.setText(R.string.ptr_pull_to_refresh);
            mHeaderProgress.setVisibility(GONE);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterText.setText(R.string.ptr_pullup_to_load);
            mFooterProgress.setVisibility(GONE);
        }
    }

    private void startLoadMore() {
        // Both the footer click and a release past the threshold end up here; this guard keeps
        // only one load running at a time.
        if (!mEnablePullLoad || mPullLoading) {
            return;
        }
        mPullLoading = true;
        mFooterText.setText(R.string.ptr_loading);
        mFooterProgress.setVisibility(VISIBLE);
        mListener.onLoadMore();
    }

    private int getVisibleHeight() {
        return mHeaderView.getLayoutParams().height;
    }

    private void setVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        // Clamped at 0 so that a fast upward move cannot give the header a negative height.
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
    }

    /** 刷新中停在头部高度，否则收起 */
    private void resetHeaderHeight() {
        // Cancelling the old animation first stops it from competing with the new one over the
        // header height.
        if (mHeaderAnimator != null) {
            mHeaderAnimator.cancel();
        }
        // The target depends on mPullRefreshing at the time of the call. At density 1, a header
        // released at 90px animates to 60 while refreshing, and otherwise to 0.
        mHeaderAnimator = ValueAnimator.ofInt(getVisibleHeight(), mPullRefreshing ? mHeaderHeight : 0);
        mHeaderAnimator.setDuration(200);
        mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setVisibleHeight((Integer) animation.getAnimatedValue());
            }
        });
        mHeaderAnimator.start();
    }

    private void setFooterPull(int pull) {
        // The footer's pull distance is kept as its bottom padding, clamped at 0.
        mFooterView.setPadding(0, 0, 0, Math.max(0, pull));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Gives a first delta of 0 when a move arrives before this view has seen a down event.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        boolean atTop = getFirstVisiblePosition() == 0;
        // getCount includes the header and footer rows, so this is true when the footer row is
        // visible.
        boolean atBottom = getLastVisiblePosition() == getCount() - 1;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // An already open header can be pushed back up by upward moves, but a closed
                // header only opens on a downward move.
                if (mEnablePullRefresh && !mPullRefreshing && atTop && (getVisibleHeight() > 0 || deltaY > 0)) {
                    // Finger travel is divided by 1.8, so a 90px drag grows the header by 50px.
                    setVisibleHeight((int) (getVisibleHeight() + deltaY / OFFSET_RADIO));
                    mHeaderText.setText(getVisibleHeight() > mHeaderHeight
                            ? R.string.ptr_release_to_refresh : R.string.ptr_pull_to_refresh);
                    // Keeps the list pinned at its first row while the header grows.
                    setSelection(0);
                } else if (mEnablePullLoad && !mPullLoading && atBottom
                        && (mFooterView.getPaddingBottom() > 0 || deltaY < 0)) {
                    // Upward moves have a negative delta, so subtracting grows the padding; a
                    // delta of -90px adds 50px.
                    setFooterPull((int) (mFooterView.getPaddingBottom() - deltaY / OFFSET_RADIO));
                    mFooterText.setText(mFooterView.getPaddingBottom() > mPullLoadDelta
                            ? R.string.ptr_release_to_load : R.string.ptr_pullup_to_load);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastY = -1;
                // A refresh starts only if the header was released beyond its own height; at
                // density 2, for example, the pull must exceed 120px.
                if (atTop && mEnablePullRefresh && !mPullRefreshing && getVisibleHeight() > mHeaderHeight) {
                    mPullRefreshing = true;
                    mHeaderText.setText(R.string.ptr_refreshing);
                    mHeaderProgress.setVisibility(VISIBLE);
                    mListener.onRefresh();
                }
                // This runs after the refresh flag is set, so the header settles at mHeaderHeight
                // when a refresh started and collapses otherwise.
                if (getVisibleHeight() > 0) {
                    resetHeaderHeight();
                }
                // The padding is read before setFooterPull(0) resets it; swapping these two steps
                // would mean a release never starts a load.
                if (mFooterView.getPaddingBottom() > mPullLoadDelta) {
                    startLoadMore();
                }
                setFooterPull(0);
                break;
            default:
                break;
        }
        // The event is always passed to ListView as well, so normal scrolling and item clicks
        // still work.
        return super.onTouchEvent(ev);
    }

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
