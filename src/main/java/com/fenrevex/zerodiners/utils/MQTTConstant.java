/*
 * Holds constants shared by broadcast code: an intent action with its message and extras keys, a
 * key for the shop car count, a filter and a type key for push broadcasts, and integer codes that
 * say which update a broadcast asks for.
 */
package com.fenrevex.zerodiners.utils;

public class MQTTConstant {

    public static final int ADD_EXPRESSION = 1;


    public static final String MESSAGE_RECEIVED_ACTION = "com.example.friendpsh.MESSAGE_RECEIVED_ACTION";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_EXTRAS = "extras";

    public static final String SHOP_CAR_COUNT = "shop_car_count";

    /**
     * 推送广播的过滤器与类型键
     */
    public static final String MQTT_BROADCAST_SECRET_INTENT_FILTER = "mqtt_broadcast_zero_intent_filter";
    public static final String MQTT_BROADCAST_SECRET_PUSH_TYPE_KEY = "mqtt_broadcast_zero_push_type_key";

    /**
     * These codes run from 100 to 105 without 102. A new code needs a value not already used here.
     */
    public static final int MQTT_LOG_OUT = 100;//退出
    public static final int UPDATE_SHOPCAR_COUNT = 101;//更新购物车的角标
    public static final int REFRESHPOINT = 103;
    public static final int REFRESHCOLLECTION = 104;//刷新收藏
    public static final int OtherLogin = 105;

}
