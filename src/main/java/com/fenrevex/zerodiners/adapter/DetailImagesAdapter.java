/*
 * Shows a vertical list of images loaded from URLs, each scaled to the full display width with its
 * aspect ratio kept. Tapping an image opens a full-screen viewer at that image. The adapter holds
 * no images until refreshData supplies a list, which it copies into its own list before redrawing.
 * The display width is read at construction into a static field, and the image holder uses it when
 * each bitmap arrives.
 */
package com.fenrevex.zerodiners.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.ShowImagesActivity;
import com.fenrevex.zerodiners.utils.PhoneUtil;

import java.util.ArrayList;
import java.util.List;

public class DetailImagesAdapter extends BaseAdapter{

    private Context mContext;
    private List<String> mImageUrls;
    /**
     * Static, so all instances of this adapter share it, and the display width of the most
     * recently constructed adapter applies to every one of them.
     */
    private static int mWiDth;
    public DetailImagesAdapter(Context context) {
        mContext = context;
        mWiDth = PhoneUtil.getDisplayWidth(mContext);
    }

    @Override
    public int getCount() {
        // Before the first refreshData call the list is null, so the adapter reports no rows.
        return mImageUrls != null ? mImageUrls.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mImageUrls != null && position < mImageUrls.size() ? mImageUrls.get(position):null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_list_commodity_detail,null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // A position beyond the current list is not rebound, and the row is returned as it is.
        if(holder != null && mImageUrls != null && position < mImageUrls.size()){
            holder.updateView(mContext,mImageUrls.get(position));
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped view is disabled while the viewer is started and enabled again
                    // right after, within the same click.
                    v.setEnabled(false);
                    Intent intent = new Intent(mContext, ShowImagesActivity.class);
                    // The cast holds because refreshData always creates the list as an ArrayList.
                    // The viewer receives the whole list plus the tapped position.
                    intent.putExtra("imagelist", (ArrayList)mImageUrls);
                    intent.putExtra("position", position);
                    mContext.startActivity(intent);
                    v.setEnabled(true);
                }
            });
        }


        return convertView;
    }

    /**
     * A null argument is ignored and the current images stay. Otherwise the contents are copied,
     * so later changes to the caller's list do not reach the adapter.
     */
    public void refreshData(List<String> imageUrls){
        if(imageUrls != null){
            if(mImageUrls == null){
                mImageUrls = new ArrayList<>();
            }else{
                mImageUrls.clear();
            }
            mImageUrls.addAll(imageUrls);
            notifyDataSetChanged();
        }
    }

    private static final class ViewHolder {
        private ImageView imageView ;

        private ViewHolder(View view){
            imageView = (ImageView) view.findViewById(R.id.image);
        };

        private void updateView(Context context,String imageUrl){
            Glide.with(context)
                    .load(imageUrl).asBitmap().placeholder(R.drawable.icon_default_image)
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        public void onResourceReady(final Bitmap bitmap, final GlideAnimation<? super Bitmap> glideAnimation) {
                            // The height is scaled by the same factor that stretches the width to
                            // the display. For example, a 540 by 300 bitmap on a 1080-wide display
                            // gives a factor of 2.0 and a 1080 by 600 view.
                            int width = bitmap.getWidth();
                            int heigth = bitmap.getHeight();
                            float be = (mWiDth / (float)width);
                            ViewGroup.LayoutParams para = imageView.getLayoutParams();
                            para.height = (int) (heigth*be);
                            para.width = mWiDth;
                            // The layout params are changed before the superclass sets the bitmap,
                            // so the image is drawn at the new size.
                            super.onResourceReady(bitmap, glideAnimation);
                        }
                    });

        }
    }
}
