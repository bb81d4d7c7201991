/*
 * Lets the user edit one line of memo text and hands it back to the screen that opened it.
 * initData reads a "name" string and a "position" int from the launching Intent, and initView puts
 * that text into the edit box. Tapping the right top-bar button returns the trimmed text under
 * "name" and the position under "index" with RESULT_OK, then closes the screen. This happens only
 * if the text has changed.
 */
package com.fenrevex.zerodiners.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;
import com.fenrevex.zerodiners.view.TopView;

/**
 * 编辑备注Activity
 */
public class EditBeiZhuActivity extends BaseBusinessActivity{

    TopView topView;
    EditText edit_bei_zhu;
    /**
     * Holds the incoming text; it is both the prefill and the baseline the save handler compares
     * against, so it must be set before initView runs.
     */
    String name = "";
    /**
     * Not used here except to be echoed back, letting the caller tell which item was edited.
     */
    int position = 0;
    @Override
    protected void initData() {
        super.initData();

        Bundle bundle = getIntent().getExtras();
        // With no extras, the defaults "" and 0 stay, so the box starts empty.
        if (bundle != null){
            name = bundle.getString("name");
            position = bundle.getInt("position");
        }
    }

    @Override
    protected void initView() {
        super.initView();

        setContentView(R.layout.activity_edit_bei_zhu);

        topView = (TopView) findViewById(R.id.top_view);
        topView.setLeftImage(1);
        topView.setTitle(getResources().getString(R.string.edit_memo));
        topView.setRightOneText(getResources().getString(R.string.save));

        edit_bei_zhu = (EditText) findViewById(R.id.edit_bei_zhu);
        if(!"".equals(name)){
            edit_bei_zhu.setText(name);
            // Moves the cursor to the end of the prefilled text, e.g. "abc" gives selection 3.
            edit_bei_zhu.setSelection(edit_bei_zhu.getText().toString().length());
        }
        edit_bei_zhu.isInputMethodTarget();

    }

    @Override
    protected void initWidgetActions() {
        super.initWidgetActions();

        topView.setTopBarTitleViewListener(new TopView.TopBarTitleViewListener() {
            @Override
            public void onClickRight(View right_view) {
                // If the trimmed text equals the original, including when they differ only by
                // surrounding spaces, the tap does nothing and the screen stays open.
                if(!name.equals(edit_bei_zhu.getText().toString().trim())){
                    Intent intent = new Intent();
                    intent.putExtra("name",edit_bei_zhu.getText().toString().trim());
                    // The caller must read the position back under the key "index", not
                    // "position".
                    intent.putExtra("index",position);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }
}
