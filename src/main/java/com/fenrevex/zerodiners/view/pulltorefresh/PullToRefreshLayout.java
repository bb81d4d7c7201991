/*
 * Wraps scrollable content, the third child, between an inflated header and footer, and offsets
 * all of them by mPullY during layout. Touch handling starts a drag only when the content cannot
 * scroll further in the pull direction. The move moves mPullY by half the finger travel, and the
 * state switches to release-ready once the header or footer is fully shown. On release, a listener
 * call starts refreshing or loading, with the view held open at the header or footer height. The
 * owner must then call the matching finish method, which shows the result, waits a second, and
 * animates back to 0. Any other release just springs back.
 */
package com.fenrevex.zerodiners.view.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;

/**
 * 下拉刷新、上拉加载更多的容器，里面放一个可滚动的 View（PullableListView 等）。
 * 内容滚到顶时下拉，超过头部高度松手即刷新（onRefresh）；滚到底时上拉，超过底部高度松手即加载（onLoadMore）。
 * 结束后调用 refreshFinish / loadmoreFinish，结果 0 为成功、1 为失败；没在刷新或加载时调用不起作用。
 */
public class PullToRefreshLayout extends FrameLayout {

    /**
     * Only this value counts as success; any other result shows the failure text.
     */
    private static final int SUCCEED = 0;

    // 状态
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    /**
     * While the state is not INIT, startDrag refuses new drags, so a refresh or load cannot be
     * interrupted by another pull.
     */
    private int state = INIT;
    private OnPullListener mListener;
    private boolean mPullDownEnable = true;
    private boolean mPullUpEnable = true;
    // 内容下移的距离：正数露出头部，负数露出底部
    private float mPullY;
    private float mDownX, mDownY, mLastY;
    private boolean mDragging;
    // 本次拖动是下拉（true）还是上拉
    private boolean mPullDown;
    private final int mTouchSlop;
    private ValueAnimator mAnimator;

    private final View mHeadView;
    private final View mFootView;
    private final TextView mHeadText;
    private final TextView mFootText;
    private final View mHeadProgress;
    private final View mFootProgress;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The touch slop is how far a finger must travel before a move counts as a drag rather
        // than a tap.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 头部、底部是第 0、1 个子 View，布局里写的内容从第 2 个起
        mHeadView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_head, this, false);
        mFootView = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_foot, this, false);
        addView(mHeadView);
        addView(mFootView);
        mHeadText = (TextView) mHeadView.findViewById(R.id.ptr_head_text);
        mFootText = (TextView) mFootView.findViewById(R.id.ptr_foot_text);
        mHeadProgress = mHeadView.findViewById(R.id.ptr_head_progress);
        mFootProgress = mFootView.findViewById(R.id.ptr_foot_progress);
    }

    public void setOnPullListener(OnPullListener listener) {
        mListener = listener;
    }

    public void setPullDownEnable(boolean enable) {
        mPullDownEnable = enable;
    }

    public void setPullUpEnable(boolean enable) {
        mPullUpEnable = enable;
    }

    public void refreshFinish(int refreshResult) {
        if (state == REFRESHING) {
            finish(mHeadText, mHeadProgress, refreshResult == SUCCEED ? R.string.ptr_refresh_succeed : R.string.ptr_refresh_fail);
        }
    }

    public void loadmoreFinish(int refreshResult) {
        if (state == LOADING) {
            finish(mFootText, mFootProgress, refreshResult == SUCCEED ? R.string.ptr_load_succeed : R.string.ptr_load_fail);
        }
    }

    /** 显示结果一秒后收起 */
    private void finish(TextView text, View progress, int resultText) {
        // DONE is set directly, without updateState, so the progress view is hidden by hand and
        // the result text stays visible during the wait.
        state = DONE;
        text.setText(resultText);
        progress.setVisibility(GONE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                state = INIT;
                // The state becomes INIT before the animation starts, so the update listener
                // resets the texts once mPullY reaches 0.
                animateTo(0);
            }
        }, 1000);
    }

    /** 该方向的拉动已打开，且内容已滚到顶（下拉）或到底（上拉） */
    private boolean canPull(boolean down) {
        View content = getChildAt(2);
        // canScrollVertically(-1) is true while the content can still scroll up, that is, while it
        // is not at the top. Pulling down therefore needs it to be false.
        return down ? mPullDownEnable && !content.canScrollVertically(-1)
                : mPullUpEnable && !content.canScrollVertically(1);
    }

    /** 竖向移动超过 touchSlop 且内容已到头时开始拖动 */
    private boolean startDrag(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        // All must hold to start a drag: the state is idle, nothing is still offset, the finger
        // has moved past the slop, the movement is mostly vertical, and the content is at that
        // end. Example with a 24 px slop: 30 px down and 10 px sideways starts a pull-down if the
        // content is at the top.
        if (state != INIT || mPullY != 0 || Math.abs(dy) <= mTouchSlop
                || Math.abs(dy) < Math.abs(ev.getX() - mDownX) || !canPull(dy > 0)) {
            return false;
        }
        // The damped offset is measured from this point, not from DOWN, so the slop distance is
        // not added to the pull.
        mLastY = ev.getY();
        // The direction is fixed for the rest of the drag, and onTouchEvent clamps against it.
        mPullDown = dy > 0;
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                // Each new gesture starts undecided, even if the last one was a drag.
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    mDragging = startDrag(ev);
                }
                break;
            default:
                break;
        }
        // Returning true steals the rest of the gesture from the child, which receives CANCEL, and
        // sends the following events to onTouchEvent.
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!mDragging) {
                    // 没有子 View 接收触摸时，事件直接到这里
                    mDragging = startDrag(ev);
                    break;
                }
                // 阻尼：手指移动的一半
                float y = mPullY + (ev.getY() - mLastY) / 2;
                // Example: a finger travel of 200 px moves mPullY by 100. Pushing back past 0
                // stops at 0 instead of flipping to the other side.
                mPullY = mPullDown ? Math.max(0, y) : Math.min(0, y);
                mLastY = ev.getY();
                if (mPullDown) {
                    // Example: with a 150 px header, a pull of 150 or more means releasing will
                    // refresh.
                    updateState(mPullY >= mHeadView.getHeight() ? RELEASE_TO_REFRESH : INIT);
                } else {
                    updateState(-mPullY >= mFootView.getHeight() ? RELEASE_TO_LOAD : INIT);
                }
                // Layout reads mPullY, so each move repositions the header, content and footer.
                requestLayout();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // Releasing is tied to an active drag, so a tap that never started one leaves
                    // the state alone.
                    release();
                }
                mDragging = false;
                break;
            default:
                break;
        }
        // Always consuming lets the layout keep getting MOVE events even when no child took the
        // DOWN.
        return true;
    }

    private void updateState(int newState) {
        state = newState;
        // The progress views follow the state on every update, so they show only while refreshing
        // or loading.
        mHeadProgress.setVisibility(state == REFRESHING ? VISIBLE : GONE);
        mFootProgress.setVisibility(state == LOADING ? VISIBLE : GONE);
        switch (state) {
            case RELEASE_TO_REFRESH:
                mHeadText.setText(R.string.ptr_release_to_refresh);
                break;
            case REFRESHING:
                mHeadText.setText(R.string.ptr_refreshing);
                break;
            case RELEASE_TO_LOAD:
                mFootText.setText(R.string.ptr_release_to_load);
                break;
            case LOADING:
                mFootText.setText(R.string.ptr_loading);
                break;
            default:
                // Every other state, in practice INIT, restores both prompt texts together.
                mHeadText.setText(R.string.ptr_pull_to_refresh);
                mFootText.setText(R.string.ptr_pullup_to_load);
                break;
        }
    }

    /** 松手：够距离就刷新或加载（停在头部、底部的高度），否则弹回 */
    private void release() {
        // With no listener set, a pull past the threshold still springs back, because the else
        // branch resets the state.
        if (state == RELEASE_TO_REFRESH && mListener != null) {
            updateState(REFRESHING);
            animateTo(mHeadView.getHeight());
            // The listener is called after the state becomes REFRESHING, so calling refreshFinish
            // from inside it is accepted.
            mListener.onRefresh(this);
        } else if (state == RELEASE_TO_LOAD && mListener != null) {
            updateState(LOADING);
            animateTo(-mFootView.getHeight());
            mListener.onLoadMore(this);
        } else {
            updateState(INIT);
            animateTo(0);
        }
    }

    private void animateTo(float target) {
        if (mAnimator != null) {
            // Cancelling the previous animation stops two animators from writing mPullY at the
            // same time.
            mAnimator.cancel();
        }
        // The animation starts from the current offset, so a release in mid-pull continues
        // smoothly.
        mAnimator = ValueAnimator.ofFloat(mPullY, target);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mPullY = (Float) animation.getAnimatedValue();
                // The prompt texts are restored only once the view is fully closed and idle, so a
                // result message stays visible while it collapses.
                if (mPullY == 0 && state == INIT) {
                    updateState(INIT);
                }
                requestLayout();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Positive values push everything down and show the header; negative values pull
        // everything up and show the footer.
        int offset = (int) mPullY;
        int width = right - left;
        // The header's bottom edge sits at the offset. Example: offset 120 with a 150 px header
        // places it from -30 to 120.
        mHeadView.layout(0, offset - mHeadView.getMeasuredHeight(), width, offset);
        int contentBottom = offset;
        for (int i = 2; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children from index 2 on are placed at the top-left padding, moved by the offset;
            // gravity and margins are not applied.
            child.layout(getPaddingLeft(), offset + getPaddingTop(),
                    getPaddingLeft() + child.getMeasuredWidth(), offset + getPaddingTop() + child.getMeasuredHeight());
            contentBottom = Math.max(contentBottom, child.getBottom());
        }
        // The footer sits under the lowest content child, so with a negative offset it rises into
        // view as the content moves up.
        mFootView.layout(0, contentBottom, width, contentBottom + mFootView.getMeasuredHeight());
    }

    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
