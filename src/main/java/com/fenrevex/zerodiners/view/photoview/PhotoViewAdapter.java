/*
 * A PagerAdapter that creates one PhotoView per URL, loaded by Glide. Each page's view is also the
 * key ViewPager keeps for that page. The single OnItemChangeListener serves two purposes: it
 * receives long clicks on every page and a call when the primary page changes.
 */
package com.fenrevex.zerodiners.view.photoview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.List;

import uk.co.senab.photoview.PhotoView;

/**
 * 全屏看图：每页一张可双指缩放的网络图片。当前页变化时回调 onItemChange，长按图片回调 onLongClick。
 */
public class PhotoViewAdapter extends PagerAdapter {

    private final Context mContext;
    private final List<String> mUrls;
    private OnItemChangeListener mOnItemChangeListener;
    /**
     * -1 matches no real page, so the first setPrimaryItem always reports.
     */
    private int mCurrentPosition = -1;

    public PhotoViewAdapter(Context context, List<String> urls) {
        mContext = context;
        mUrls = urls;
    }

    public void setOnItemChangeListener(OnItemChangeListener onItemChangeListener) {
        mOnItemChangeListener = onItemChangeListener;
    }

    @Override
    public int getCount() {
        return mUrls == null ? 0 : mUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so identity is the match.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(mContext);
        // PhotoView 不支持淡入动画的 TransitionDrawable
        Glide.with(mContext).load(mUrls.get(position)).dontAnimate().into(photoView);
        // The listener is copied into each page when the page is created. A listener set later
        // only reaches pages created after it was set.
        photoView.setOnLongClickListener(mOnItemChangeListener);
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // ViewPager 每次定位当前页都会调用这里，只在页码变化时回调
        if (position != mCurrentPosition) {
            // The position is recorded even when no listener is set, so a listener set later only
            // hears the next change.
            mCurrentPosition = position;
            if (mOnItemChangeListener != null) {
                mOnItemChangeListener.onItemChange(position);
            }
        }
    }

    public interface OnItemChangeListener extends View.OnLongClickListener {
        void onItemChange(int currentPosition);
    }
}
