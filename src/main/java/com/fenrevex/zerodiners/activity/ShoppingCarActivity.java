/*
 * Sets the activity_shopping_car layout as its content and adds no other behaviour.
 */
package com.fenrevex.zerodiners.activity;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.base.BaseBusinessActivity;

public class ShoppingCarActivity extends BaseBusinessActivity {

    @Override
    protected void initView() {
        super.initView();
        setContentView(R.layout.activity_shopping_car);
    }

}
