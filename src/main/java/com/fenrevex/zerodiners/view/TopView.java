/*
 * A reusable title bar that inflates its own layout, caches the child views, and wires click
 * handlers. The left area calls the registered left listener if one is set, and otherwise finishes
 * the hosting Activity. The right area forwards clicks only to the title-view listener. The
 * setters switch each slot between showing text, showing an image, or hiding. Handlers read the
 * listener fields when clicked, so listeners can be set at any time after construction.
 */
package com.fenrevex.zerodiners.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrevex.zerodiners.R;

public class TopView extends RelativeLayout {
	private TextView title;
	private RelativeLayout rl_left;
	private RelativeLayout rl_left2;
	private RelativeLayout rl_right1;
	private TextView tv_left;
	private TextView tv_right1;
	private ImageView iv_left;
	private ImageView iv_right1;

	private Activity mContext;
	private TopBarLeftListener leftListener;
	private TopBarTitleViewListener listener;

	int type = 0;

	public TopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public TopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public TopView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// The context must be an Activity, or this cast throws ClassCastException while the view
		// is being built.
		mContext = (Activity) context;
		// Inflating with attachToRoot true adds the children to this layout, which is why the
		// findViewById calls below can find them.
		LayoutInflater.from(context)
				.inflate(R.layout.view_top_title, this, true);
		rl_left = (RelativeLayout) findViewById(R.id.rl_left);
		rl_left2 = (RelativeLayout) findViewById(R.id.rl_left2);
		rl_right1 = (RelativeLayout) findViewById(R.id.rl_right1);
		title = (TextView) findViewById(R.id.title);
		tv_right1 = (TextView) findViewById(R.id.tv_right1);
		tv_left = (TextView) findViewById(R.id.tv_left);
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_right1 = (ImageView) findViewById(R.id.iv_right1);

		rl_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Without a left listener, the left area works as a back button by finishing the
				// Activity.
				if (leftListener != null)
					leftListener.onClickLeft();
				else
					mContext.finish();
			}
		});
		rl_right1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The click is ignored when no listener is set; the listener receives the right
				// container, not the inner text or image.
				if (listener != null)
					listener.onClickRight(rl_right1);
			}
		});
		tv_left.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Unlike rl_left, this has no finish fallback, so a click does nothing until a
				// left listener is set.
				if (leftListener != null)
					leftListener.onClickLeft();
			}
		});
		rl_left2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Always closes the Activity, whatever listeners are registered.
				mContext.finish();
			}
		});

	}

	public void setTitle(String title){
		this.title.setText(title);
	}

	public void setTitle(int res){
		title.setText(res);
	}
	
	public void setTitleDrawable(int res){
		// Looked up on every call rather than cached, and made visible on the first call.
		ImageView imageTitle = (ImageView) findViewById(R.id.title_imageview);
		imageTitle.setVisibility(View.VISIBLE);
		imageTitle.setImageResource(res);
	}

	public void setRightTextEnable(boolean enable) {
		rl_right1.setClickable(enable);
		rl_right1.setEnabled(enable);
	}

	/**
	 * 设置右边图片
	 */
	public void setRightOneImage(int res) {
		rl_right1.setVisibility(View.VISIBLE);
		iv_right1.setVisibility(View.VISIBLE);
		tv_right1.setVisibility(View.GONE);
		// Applied as a background rather than an image source, so it is sized to the view's
		// bounds.
		iv_right1.setBackgroundResource(res);
	}
	/**
	 * 右边什么都不显示
	 */
	public void setRightOneImageGone() {
		rl_right1.setVisibility(View.GONE);
		iv_right1.setVisibility(View.GONE);
		tv_right1.setVisibility(View.GONE);
		
	}

	/**
	 * 设置右侧文字
	 */
	public void setRightOneText(String rightText) {
		rl_right1.setVisibility(View.VISIBLE);
		tv_right1.setVisibility(View.VISIBLE);
		iv_right1.setVisibility(View.GONE);
		tv_right1.setText(rightText);
	}

	public void setRl_leftOneText(String leftText) {
		// Null or "" hides the whole left area; otherwise it shows text and hides the icon.
		if (TextUtils.isEmpty(leftText)) {
			rl_left.setVisibility(View.GONE);
		}else{
			rl_left.setVisibility(View.VISIBLE);
			tv_left.setVisibility(View.VISIBLE);
			iv_left.setVisibility(View.GONE);
			tv_left.setText(leftText);
		}
	}

	public void setCloseText(int mode) {
		// Any nonzero mode, such as 1 or -1, shows the close area.
		if (mode == 0) {
			rl_left2.setVisibility(View.GONE);
		} else {
			rl_left2.setVisibility(View.VISIBLE);
		}
	}

	@TargetApi(17)
	public void setLeftImage(int mode) {
		// These defaults are set first so that each case starts with the image shown and the text
		// hidden; case 0 then overrides them. For example, mode 3 hides the image and shows the
		// cancel string.
		rl_left.setVisibility(View.VISIBLE);
		iv_left.setVisibility(View.VISIBLE);
		tv_left.setVisibility(View.GONE);
		switch (mode) {
		case 0:  // 隐藏左边按钮
			rl_left.setVisibility(View.GONE);
			iv_left.setVisibility(View.GONE);
			break;
		case 1:
			iv_left.setImageResource(R.drawable.back);
			break;
		case 2:
			// Clears only the background; any image resource set earlier stays.
			iv_left.setBackground(null);
			break;
		case 3:
			iv_left.setVisibility(View.GONE);
			tv_left.setVisibility(View.VISIBLE);
			tv_left.setText(R.string.cancel);
			break;
		// An unknown mode keeps the defaults: the left area and image are visible with whatever
		// image they already had.
		default:
			break;
		}
	}

	public interface TopBarLeftListener {
		public void onClickLeft();
	}

	/**
	 * Passing null brings back the default of finishing the Activity on a left-area click.
	 */
	public void setTopBarLeftListener(TopBarLeftListener l) {
		leftListener = l;
	}

	public interface TopBarTitleViewListener {
		public void onClickRight(View v);
	}

	public void setTopBarTitleViewListener(TopBarTitleViewListener l) {
		listener = l;
	}
}
