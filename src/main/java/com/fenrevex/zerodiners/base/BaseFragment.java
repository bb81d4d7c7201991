/*
 * Splits fragment view creation into three steps that onCreateView runs in order. The subclass
 * returns its root view, then finds its child views in it, then sets listeners. The context
 * captured in onAttach is available to all three steps. startActivityUpDownForResult opens a
 * screen with the same bottom-up animation as BaseActivity and routes the result back to this
 * fragment.
 */
package com.fenrevex.zerodiners.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrevex.zerodiners.R;

/**
 * Fragment 基类: onCreateView 依次调用 initView(inflater...) 得到根布局、initView(view)、initWidgetActions
 */
public abstract class BaseFragment extends Fragment {

    protected Context mContext;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for subclasses; it is null until the fragment is attached.
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = initView(inflater, container, savedInstanceState);
        initView(view);
        initWidgetActions();
        return view;
    }

    /**
     * 返回根布局
     */
    protected abstract View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 查找控件
     */
    protected void initView(View view) {
    }

    /**
     * 设置控件事件
     */
    protected void initWidgetActions() {
    }

    /**
     * 从下往上打开页面, 结果回到本 Fragment 的 onActivityResult
     */
    public void startActivityUpDownForResult(Intent intent, int requestCode) {
        startActivityForResult(intent, requestCode);
        // The animation is set on the host activity, so the null check skips it when there is
        // none.
        if (getActivity() != null) {
            getActivity().overridePendingTransition(R.anim.dialog_enter, 0);
        }
    }
}
