/*
 * A full-area placeholder that switches between a spinning loading icon with text and a no-network
 * panel with a reload button. It inflates view_home_loading into itself. setCurrenttype picks the
 * state, and taps on the reload text are passed to onReloadListener.
 */
package com.fenrevex.zerodiners.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;

public class HomeLoadingView extends RelativeLayout {

    private TextView tv_reload;
    private TextView tv_loading;
    private LinearLayout ll_no_net;
    private ImageView loading;
    private RotateAnimation reverseUpAnimation;
    private Activity mContext;

    public final static  int ISLOADING =0;
    public final static  int ISFAIL =1;

    public HomeLoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public HomeLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public HomeLoadingView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // The context must be an Activity, or this cast throws during construction.
        mContext = (Activity) context;
        LayoutInflater.from(context).inflate(R.layout.view_home_loading,this,true) ;
        tv_reload = (TextView) findViewById(R.id.tv_reload);
        tv_loading = (TextView) findViewById(R.id.tv_loading);
        ll_no_net = (LinearLayout) findViewById(R.id.ll_no_net);
        loading = (ImageView) findViewById(R.id.loading);
        tv_reload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.reload();
                }
            }
        });
    }

    /**
     * Any value other than ISLOADING, not only ISFAIL, shows the failure panel.
     */
    public void setCurrenttype(int type){

        if(type == ISLOADING){
            // A fresh rotation is loaded on each call. The linear interpolator and infinite repeat
            // make it spin at constant speed until cleared.
            reverseUpAnimation = (RotateAnimation) AnimationUtils.loadAnimation(mContext, R.anim.totate);
            reverseUpAnimation.setInterpolator(new LinearInterpolator());
            reverseUpAnimation.setRepeatCount(RotateAnimation.INFINITE);
            // setAnimation attaches the rotation so it runs when the now-visible icon is drawn.
            loading.setAnimation(reverseUpAnimation);
            loading.setVisibility(View.VISIBLE);
            tv_loading.setVisibility(View.VISIBLE);
            ll_no_net.setVisibility(View.GONE);
        }else{
            // The spin is stopped before the icon is hidden, so the animation does not keep
            // running in the failure state.
            loading.clearAnimation();
            ll_no_net.setVisibility(View.VISIBLE);
            loading.setVisibility(View.GONE);
            tv_loading.setVisibility(View.GONE);
        }
    }

    private onReloadListener listener;

    public void setOnReloadListener(onReloadListener listener) {
        this.listener = listener;
    }

    public interface onReloadListener{
        void reload();
    }
}
