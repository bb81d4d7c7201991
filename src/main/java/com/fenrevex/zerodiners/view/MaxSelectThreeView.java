/*
 * Shows up to three picked images in fixed slots, with an add tile in the first empty slot and a
 * remove button on each filled one. listpath holds the image paths in slot order. refreshDate
 * replaces them and each remove button drops one path, and both then call refreshView. refreshView
 * redraws the slots and sets current to the add tile's index. A tap on the add tile only calls the
 * OnAddListener; this view adds no paths itself.
 */
package com.fenrevex.zerodiners.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.fenrevex.zerodiners.R;

import java.util.ArrayList;
import java.util.List;

public class MaxSelectThreeView extends LinearLayout {

    ImageView image1;
    ImageView image2;
    ImageView image3;

    ImageView x1;
    ImageView x2;
    ImageView x3;


    /**
     * Index of the slot that shows the add tile, equal to the path count; 3 means no slot takes
     * adds.
     */
    int current = 0;

    /**
     * Public, so callers can read the chosen paths. Direct changes show only after refreshView
     * runs.
     */
    public List<String> listpath = new ArrayList<>();

    Context context;

    public MaxSelectThreeView(Context context) {
        super(context);
        this.context = context;
        initView(context);
    }

    public MaxSelectThreeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView(context);
    }

    public MaxSelectThreeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView(context);
    }


    public void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mac_select_three_view, this, true);
        image1 = (ImageView) findViewById(R.id.image1);
        image2 = (ImageView) findViewById(R.id.image2);
        image3 = (ImageView) findViewById(R.id.image3);
        x1 = (ImageView) findViewById(R.id.x1);
        x2 = (ImageView) findViewById(R.id.x2);
        x3 = (ImageView) findViewById(R.id.x3);
        refreshView();
        // Removing an index shifts later paths forward before the redraw. Example: with [a, b, c],
        // a tap on x1 leaves [b, c], so slots one and two show b and c and slot three becomes the
        // add tile.
        x1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listpath.size() > 0) {
                    listpath.remove(0);
                    refreshView();
                }
            }
        });

        x2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listpath.size() > 1) {
                    listpath.remove(1);
                    refreshView();
                }
            }
        });

        x3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listpath.size() > 2) {
                    listpath.remove(2);
                    refreshView();
                }
            }
        });

        // Each image acts as an add button only while it is the add tile; taps on a filled slot do
        // nothing.
        image1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (current == 0) {
                    startSelectActivity();
                }
            }
        });

        image2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (current == 1) {
                    startSelectActivity();
                }
            }
        });

        image3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (current == 2) {
                    startSelectActivity();
                }
            }
        });
    }

    public void startSelectActivity() {
        if(listener != null){
            listener.AddClick();
        }

    }

    /**
     * The list is cleared before copying, so newpath replaces the old paths instead of adding to
     * them.
     */
    public void refreshDate(List<String> newpath) {
        listpath.clear();
        listpath.addAll(newpath);
        refreshView();
    }

    public void refreshView() {
        current = listpath.size();
        // Only counts from 0 to 3 have a case. Example: two paths fill slots one and two with
        // remove buttons, and slot three shows the add tile. current is then 2, so only image3
        // calls the listener.
        switch (listpath.size()) {
            case 0:
                viewIsVisible(image1, x1, false, VISIBLE, "");
                viewIsVisible(image2, x2, false, GONE, "");
                viewIsVisible(image3, x3, false, GONE, "");
                break;
            case 1:
                viewIsVisible(image1, x1, true, VISIBLE, listpath.get(0));
                viewIsVisible(image2, x2, false, VISIBLE, "");
                viewIsVisible(image3, x3, false, GONE, "");
                break;
            case 2:
                viewIsVisible(image1, x1, true, VISIBLE, listpath.get(0));
                viewIsVisible(image2, x2, true, VISIBLE, listpath.get(1));
                viewIsVisible(image3, x3, false, VISIBLE, "");
                break;
            case 3:
                viewIsVisible(image1, x1, true, VISIBLE, listpath.get(0));
                viewIsVisible(image2, x2, true, VISIBLE, listpath.get(1));
                viewIsVisible(image3, x3, true, VISIBLE, listpath.get(2));
                break;
        }
    }

    /**
     * Only visibility == VISIBLE shows the slot. Any other value, such as the GONE used above, hides
     * both the image and its remove button.
     */
    public void viewIsVisible(ImageView image, ImageView x, boolean isImage, int visibility, String path) {
        // The add tile's word (tv_add, in the image's slot) shows on the add tile only.
        ((View) image.getParent()).findViewById(R.id.tv_add).setVisibility(visibility == VISIBLE && !isImage ? VISIBLE : GONE);
        // A visible slot shows either a loaded path with its remove button, or the max_three_pic
        // drawable as the add tile without one.
        if (visibility == VISIBLE) {
            image.setVisibility(VISIBLE);
            if (isImage) {
                Glide.with(context).load(path).asBitmap().into(image);
                x.setVisibility(VISIBLE);
            } else {
                Glide.with(context).load(R.drawable.max_three_pic).asBitmap().into(image);
                x.setVisibility(GONE);
            }
        } else {
            image.setVisibility(GONE);
            x.setVisibility(GONE);
        }
    }

    public interface OnAddListener {
        void AddClick();
    }

    /**
     * Null until setOnAddListener is called, and add taps are ignored without it.
     */
    private OnAddListener listener;

    public void setOnAddListener(OnAddListener listener) {
        this.listener = listener;
    }

}
