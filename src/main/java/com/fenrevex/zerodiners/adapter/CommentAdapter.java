/*
 * Shows one list row per comment, with the rows reused through a ViewHolder kept in each view's
 * tag. refreshData either appends a page of comments or replaces the list, and getView binds the
 * item at each position. updateView fills the avatar, the name or an anonymous label, the time,
 * the spec text and the content. It also shows up to three images, taken from a "@_@"-separated
 * URL string, plus the first sub-comment as a reply. Tapping an image opens ShowImagesActivity
 * with the full URL list and that image's index.
 */
package com.fenrevex.zerodiners.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.activity.ShowImagesActivity;
import com.fenrevex.zerodiners.bean.CommentListModel;
import com.fenrevex.zerodiners.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentAdapter extends BaseAdapter {

    private Context mContext;
    private List<CommentListModel.CommentItem> mComments = new ArrayList<>();

    public CommentAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mComments != null ? mComments.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions yield a boxed Integer 0 rather than null.
        return mComments != null && position < mComments.size() ? mComments.get(position) : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comment_activity, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        if (mComments != null && position < mComments.size()) {
            viewHolder.updateView(mContext, mComments.get(position));
        }

        return convertView;
    }
    /**
     * With append true, new items go after the existing ones; otherwise they replace them, and
     * null clears the list. For example, 10 shown plus an appended page of 10 gives 20, while the
     * same page with append false gives 10.
     */
    public void refreshData(List<CommentListModel.CommentItem> 	commentItems,boolean append) {
        if(commentItems != null) {
            if(append) {
                mComments.addAll(commentItems);
            }else {
                mComments.clear();
                mComments.addAll(commentItems);
            }
        } else {
            mComments.clear();
        }
        notifyDataSetChanged();
    }

    private static final class ViewHolder {
        ImageView icon;
        TextView name;
        TextView date;
        TextView time;
        TextView comment;
        TextView norm;
        TextView reply;

        View imagesLayout;

        ImageView image0;
        ImageView image1;
        ImageView image2;

        private ViewHolder(View convertView) {
            // With a null view every field stays null, so updateView would then fail on its first
            // use.
            if (convertView != null) {
                icon = (ImageView)convertView.findViewById(R.id.icon);
                name = (TextView)convertView.findViewById(R.id.name);
                date = (TextView)convertView.findViewById(R.id.date);
                time = (TextView)convertView.findViewById(R.id.time);
                comment = (TextView)convertView.findViewById(R.id.comment);
                norm = (TextView)convertView.findViewById(R.id.norm);
                reply = (TextView)convertView.findViewById(R.id.comment_reply);

                imagesLayout = convertView.findViewById(R.id.comment_images_layout);

                image0 = (ImageView)convertView.findViewById(R.id.image0);
                image1 = (ImageView)convertView.findViewById(R.id.image1);
                image2 = (ImageView)convertView.findViewById(R.id.image2);
            }
        }

        private void updateView(final Context context, final CommentListModel.CommentItem commentItem) {
            Glide.with(context)
                    .load(commentItem.icon)
                    .placeholder(R.drawable.icon_default_image)
                    .into(icon);

            // An is_anonymous of exactly "0" shows the anonymous label; any other value, including
            // null, shows nick_name.
            name.setText( "0".equals(commentItem.is_anonymous)? context.getResources().getString(R.string.anonymous_comment) : commentItem.nick_name );
            // date must be a decimal long. A null or unparseable value throws, and the time then
            // shows DateUtil.getFormatTime(0) instead.
            try {
                time.setText(DateUtil.getFormatTime(Long.parseLong(commentItem.date)));
            } catch (Exception e) {
                e.printStackTrace();
                time.setText(DateUtil.getFormatTime(0));
            }
            // Always hidden; the time view carries the formatted date.
            date.setVisibility(View.GONE);

            norm.setText(context.getResources().getString(R.string.gui_ge) + commentItem.display_name);
            comment.setText(commentItem.content);
            if(TextUtils.isEmpty(commentItem.urls)) {
                imagesLayout.setVisibility(View.GONE);
            }else {
                // For example, "a@_@b@_@c" gives three URLs and shows all three images. With four
                // URLs only three are shown, but the viewer still gets all four. A string made
                // only of separators splits to an empty array and hides the images layout.
                String[] urls= commentItem.urls.split("@_@");
                final ArrayList<String> urlList=new ArrayList<>();
                // The URLs are copied into an ArrayList, which is Serializable and can therefore
                // travel as the "imagelist" extra.
                for (int i = 0;i <urls.length;i++)
                {
                    urlList.add(urls[i]);
                }
                if(urls.length > 0) {
                    imagesLayout.setVisibility(View.VISIBLE);
                    // 第一张图片
                    Glide.with(context)
                            .load(urls[0])
                            .crossFade()
                            .placeholder(R.drawable.icon_default_image)
                            .into(image0);
                    image0.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The view is disabled only while startActivity runs and is enabled
                            // again right after.
                            v.setEnabled(false);
                            Intent intent = new Intent(context, ShowImagesActivity.class);
                            intent.putExtra("imagelist",  urlList);
                            intent.putExtra("position", 0);
                            context.startActivity(intent);
                            v.setEnabled(true);
                        }
                    });
                    // Visibility is set on every bind, so a reused row that showed three images
                    // hides the extra ones when the new comment has fewer.
                    image1.setVisibility(urls.length > 1 ? View.VISIBLE : View.GONE);
                    image2.setVisibility(urls.length > 2 ? View.VISIBLE : View.GONE);
                    // Listeners for image1 and image2 are set only when those images exist;
                    // otherwise the views are GONE and cannot be tapped.
                    if(urls.length > 1) {
                        // 第二张图片
                        Glide.with(context)
                                .load(urls[1])
                                .crossFade()
                                .placeholder(R.drawable.icon_default_image)
                                .into(image1);
                        image1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                v.setEnabled(false);
                                Intent intent = new Intent(context, ShowImagesActivity.class);
                                intent.putExtra("imagelist",  urlList);
                                intent.putExtra("position", 1);
                                context.startActivity(intent);
                                v.setEnabled(true);
                            }
                        });
                        if(urls.length > 2) {
                            // 第三张图片
                            Glide.with(context)
                                    .load(urls[2])
                                    .crossFade()
                                    .placeholder(R.drawable.icon_default_image)
                                    .into(image2);
                            image2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    v.setEnabled(false);
                                    Intent intent = new Intent(context, ShowImagesActivity.class);
                                    intent.putExtra("imagelist",  urlList);
                                    intent.putExtra("position", 2);
                                    context.startActivity(intent);
                                    v.setEnabled(true);
                                }
                            });
                        }
                    }
                }else {
                    imagesLayout.setVisibility(View.GONE);
                }

            }

            // Only the first sub-comment is shown, even when there are more.
            if(commentItem.subComments != null
                    && commentItem.subComments.size() > 0) {
                reply.setVisibility(View.VISIBLE);
                reply.setText(commentItem.subComments.get(0).content);
            }else {
                reply.setVisibility(View.GONE);
            }
        }
    }
}
