package com.fenrevex.zerodiners.base;

/**
 * 业务页面的基类
 */
public abstract class BaseBusinessActivity extends BaseActivity {
}
