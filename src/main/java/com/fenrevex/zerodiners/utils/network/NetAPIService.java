/*
 * Declares the shop's HTTP endpoints for Retrofit: each method becomes a POST to the given path
 * and returns an unexecuted Call whose JSON reply is parsed into the named model by the Gson
 * converter that NetworkManager installs. Methods marked @FormUrlEncoded send their @Field
 * arguments as a form body, in parameter order; the rest send an empty body. Paths starting with
 * "/" resolve against the host root, while those without it resolve relative to the base URL's
 * path. With a base URL whose path is /v1/, getHotKey reaches /v1/api/getHotKey but check_update
 * reaches /api/check_update.
 */
package com.fenrevex.zerodiners.utils.network;

import com.fenrevex.zerodiners.bean.AddToShoppingCarModel;
import com.fenrevex.zerodiners.bean.AliOSSAuthModel;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.CheckUpdateModel;
import com.fenrevex.zerodiners.bean.CommentListModel;
import com.fenrevex.zerodiners.bean.CommodityDetailModel;
import com.fenrevex.zerodiners.bean.CommodityNormsModel;
import com.fenrevex.zerodiners.bean.CreateOrderDataModel;
import com.fenrevex.zerodiners.bean.GetClassesRequstModel;
import com.fenrevex.zerodiners.bean.GetCommodityListRequestModel;
import com.fenrevex.zerodiners.bean.GetHomeRequstModel;
import com.fenrevex.zerodiners.bean.GetHotKeyRequestModel;
import com.fenrevex.zerodiners.bean.GetSearchListRequestModel;
import com.fenrevex.zerodiners.bean.PayResultModel;
import com.fenrevex.zerodiners.bean.RefundListModel;
import com.fenrevex.zerodiners.bean.ShoppingCarListModel;
import com.fenrevex.zerodiners.bean.UrlBean;
import com.fenrevex.zerodiners.bean.net.AddAddressModel;
import com.fenrevex.zerodiners.bean.net.CreateConfrimOrderModel;
import com.fenrevex.zerodiners.bean.net.GetAddressResponse;
import com.fenrevex.zerodiners.bean.net.GetCollectListResponse;
import com.fenrevex.zerodiners.bean.net.GetFootProintResponse;
import com.fenrevex.zerodiners.bean.net.GetOrderDataModel;
import com.fenrevex.zerodiners.bean.net.GetProgressInfoRequestModel;
import com.fenrevex.zerodiners.bean.net.GetRefundInfoRequestModel;
import com.fenrevex.zerodiners.bean.net.LoginResponse;
import com.fenrevex.zerodiners.bean.net.OnlineConfigResponse;
import com.fenrevex.zerodiners.bean.net.OrderDetailResponse;
import com.fenrevex.zerodiners.bean.net.OrderResponse;
import com.fenrevex.zerodiners.bean.net.PersonModel;
import com.fenrevex.zerodiners.bean.net.RegisterResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface NetAPIService {
    @POST("/api/check_update")
    Call<CheckUpdateModel> check_update();

    /**
     * getClassify, getHomePage and getHotKey, with getCommodityList, searchCommodity,
     * submitLogisticInfo and the refund list, progress and info calls, use relative paths, so they
     * follow the base URL's path.
     */
    @POST("api/getClassify")
    Call<GetClassesRequstModel> getClassify();

    @POST("api/getHomePage")
    Call<GetHomeRequstModel> getHomePage();

    @POST("api/getHotKey")
    Call<GetHotKeyRequestModel> getHotKey();

    /**
     * Int fields are written as decimal text, so offset 20 goes out as offset=20.
     */
    @FormUrlEncoded
    @POST("/api/getCommentList")
    Call<CommentListModel> getCommentList(@Field("id") String id, @Field("offset") int offset);

    /**
     * The method is named getCommodityDetail but posts to getCommodityInfo.
     */
    @FormUrlEncoded
    @POST("/api/getCommodityInfo")
    Call<CommodityDetailModel> getCommodityDetail(@Field("id") String id);

    @FormUrlEncoded
    @POST("/api/ware/getCommodityNorms")
    Call<CommodityNormsModel> getCommodityNorms(@Field("id") String id);

    /**
     * time is passed as text exactly as the caller formats it.
     */
    @FormUrlEncoded
    @POST("/api/collect/getList")
    Call<GetCollectListResponse> getList(@Field("time") String time);

    /**
     * The commodityId argument is sent under the form name id.
     */
    @FormUrlEncoded
    @POST("/api/collect/addCollect")
    Call<BaseModel> addCollect(@Field("id") String commodityId);

    @FormUrlEncoded
    @POST("/api/collect/deleteCollect")
    Call<BaseModel> deleteCollect(@Field("id") String id);

    /**
     * Three fields in order id, sku_id, join_count; join_count travels as text, not a number.
     */
    @FormUrlEncoded
    @POST("/api/shoppingCart/add")
    Call<AddToShoppingCarModel> addToShoppingCar(@Field("id") String id, @Field("sku_id") String sku_id, @Field("join_count") String join_count);

    /**
     * clearShoppingCar and getShoppingCarList carry no fields, so the only per-user data sent is
     * in the headers NetworkManager adds, such as token and customer-id.
     */
    @POST("/api/shoppingCart/clear")
    Call<BaseModel> clearShoppingCar();

    @POST("/api/shoppingCart/list")
    Call<ShoppingCarListModel> getShoppingCarList();

    /**
     * Retrofit omits a field whose value is null, so passing null for classifyIdTwo sends only the
     * other three.
     */
    @FormUrlEncoded
    @POST("api/getCommodityList")
    Call<GetCommodityListRequestModel> getCommodityList(@Field("classifyIdOne") String classifyIdOne, @Field("classifyIdTwo") String classifyIdTwo, @Field("sortBy") String sortBy, @Field("offset") String offset);

    /**
     * style is a single string field; the reply is only the BaseModel status.
     */
    @FormUrlEncoded
    @POST("/api/shoppingCart/edit")
    Call<BaseModel> editShoppingCar(@Field("style") String style);

    /**
     * skuIds is one string; any joining of several ids is up to the caller.
     */
    @FormUrlEncoded
    @POST("/api/shoppingCart/delete")
    Call<BaseModel> deleteShoppingCar(@Field("skuIds") String skuIds);

    @FormUrlEncoded
    @POST("/api/shoppingCart/moveToCollect")
    Call<BaseModel> moveToCollect(@Field("id") String id);

    /**
     * Same path as createOrderData; the two differ only in the condition type and the model the
     * reply is parsed into.
     */
    @FormUrlEncoded
    @POST("/api/order/getOrderData")
    Call<GetOrderDataModel> getOrderData(@Field("condition") String condition, @Field("addressId") String addressId);

    @FormUrlEncoded
    @POST("api/searchCommodity")
    Call<GetSearchListRequestModel> searchCommodity(@Field("index") String index, @Field("offset") String offset, @Field("sortType") String sortType);

    @FormUrlEncoded
    @POST("/api/sendSms")
    Call<BaseModel> sendSms(@Field("countryCode") String countryCode, @Field("cellphone") String cellphone, @Field("type") int type);

    /**
     * Field order here puts password before authCode, while register sends authCode before
     * password, so positional arguments must follow each method's own order.
     */
    @FormUrlEncoded
    @POST("/api/login/forgetPassword")
    Call<BaseModel> forgetPassword(@Field("countryCode") String countryCode, @Field("cellphone") String cellphone, @Field("password") String password, @Field("authCode") String authCode);

    /**
     * login sends unionId before channelType, while register sends them the other way round.
     */
    @FormUrlEncoded
    @POST("/api/login/login")
    Call<LoginResponse> login(@Field("countryCode") String countryCode, @Field("cellphone") String cellphone, @Field("password") String password, @Field("unionId") String unionId, @Field("channelType") String channelType);

    @FormUrlEncoded
    @POST("/api/register/register")
    Call<RegisterResponse> register(@Field("countryCode") String countryCode, @Field("cellphone") String cellphone, @Field("authCode") String authCode, @Field("password") String password, @Field("channelType") String channelType, @Field("unionId") String unionId);

    /**
     * No fields; the current token and customer-id still go out in the headers.
     */
    @POST("/api/login/exitLogin")
    Call<BaseModel> exitLogin();

    @FormUrlEncoded
    @POST("/api/order/getOrderList")
    Call<OrderResponse> getOrderList(@Field("orderDate") String orderDate, @Field("type") String type);

    /**
     * getOrderInfo keys on orderId, while getPayInfo, cancelOrder and waitSellerConfirm key on
     * snfId.
     */
    @FormUrlEncoded
    @POST("/api/order/getOrderInfo")
    Call<OrderDetailResponse> getOrderInfo(@Field("orderId") String orderId);

    @FormUrlEncoded
    @POST("/api/pay/getPayInfo")
    Call<PayResultModel> getPayInfo(@Field("snfId") String snfId, @Field("payType") String payType);

    @POST("/api/init/getDomainName")
    Call<UrlBean> getDomainName();

    @POST("/api/init/getOnlineConfig")
    Call<OnlineConfigResponse> getOnlineConfig();

    @FormUrlEncoded
    @POST("/api/address/list")
    Call<GetAddressResponse> list(@Field("country") String country);

    @FormUrlEncoded
    @POST("/api/address/del")
    Call<BaseModel> del(@Field("addressId") String addressId);

    /**
     * Nine fields in fixed order; like any field, addressId is dropped from the form when null,
     * and isDefault is an int sent as decimal text.
     */
    @FormUrlEncoded
    @POST("/api/address/set")
    Call<AddAddressModel> set(@Field("addressId") String addressId, @Field("receiverName") String receiverName, @Field("cellphone") String cellphone, @Field("country") String country, @Field("province") String province, @Field("city") String city, @Field("district") String district, @Field("address") String address, @Field("isDefault") int isDefault);

    @FormUrlEncoded
    @POST("/api/address/setDefault")
    Call<BaseModel> setDefault(@Field("addressId") String addressId);

    @FormUrlEncoded
    @POST("/api/order/cancelOrder")
    Call<BaseModel> cancelOrder(@Field("snfId") String snfId);

    @FormUrlEncoded
    @POST("/api/feedback")
    Call<BaseModel> feedback(@Field("content") String content);

    /**
     * Six string fields; refundCommodityData and refundImage are single strings, so any list must
     * be encoded into text by the caller.
     */
    @FormUrlEncoded
    @POST("/api/refund/submitRefundApply")
    Call<BaseModel> submitRefundApply(@Field("refundCommodityData") String refundCommodityData, @Field("refundReason") String refundReason, @Field("refundDescription") String refundDescription, @Field("refundImage") String refundImage, @Field("refundType") String refundType, @Field("refundCount") String refundCount);

    @FormUrlEncoded
    @POST("/api/order/waitSellerConfirm")
    Call<BaseModel> waitSellerConfirm(@Field("snfId") String snfId);

    @FormUrlEncoded
    @POST("/api/order/confirmReceiveCommodity")
    Call<BaseModel> confirmReceiveCommodity(@Field("orderId") String orderId);

    /**
     * offset is text here, unlike the int offset of getCommentList.
     */
    @FormUrlEncoded
    @POST("/api/getGroupSaleCommodityList")
    Call<GetCommodityListRequestModel> getGroupSaleCommodityList(@Field("offset") String offset);


    @FormUrlEncoded
    @POST("api/refund/getRefundList")
    Call<RefundListModel> getRefundList(@Field("lastDate") String lastDate);

    @FormUrlEncoded
    @POST("api/refund/getProgressInfo")
    Call<GetProgressInfoRequestModel> getProgressInfo(@Field("refundId") String refundId);

    @FormUrlEncoded
    @POST("api/refund/getRefundInfo")
    Call<GetRefundInfoRequestModel> getRefundInfo(@Field("refundId") String refundId);

    /**
     * lockCountString is sent as amount, next to snfId.
     */
    @FormUrlEncoded
    @POST("/api/pay/lockCredits")
    Call<BaseModel> lockCredits(@Field("amount") String lockCountString, @Field("snfId") String snfId);

    @FormUrlEncoded
    @POST("api/refund/submitLogisticInfo")
    Call<BaseModel> submitLogisticInfo(@Field("refundId") String refundId, @Field("logisticCompany") String logisticCompany, @Field("logisticNumber") String logisticNumber, @Field("refundDescription") String refundDescription);

    /**
     * condition is an Object; the form value is its toString() result, since the Gson converter
     * factory supplies no string converter.
     */
    @FormUrlEncoded
    @POST("/api/order/getOrderData")
    Call<CreateOrderDataModel> createOrderData(@Field("condition") Object condition, @Field("addressId") String addressId);

    /**
     * Eight string fields in fixed order; amounts and rates such as payCash and rateValue are
     * passed as text already formatted by the caller.
     */
    @FormUrlEncoded
    @POST("/api/order/createOrder")
    Call<CreateConfrimOrderModel> createOrder(@Field("commodityInfo") String commodityInfo, @Field("addressId") String addressId, @Field("payCash") String payCash, @Field("rateId") String rateId, @Field("rateValue") String rateValue, @Field("payCredits") String payCredits, @Field("rateIdC2U") String rateIdC2U, @Field("rateValueC2U") String rateValueC2U);

    /**
     * star_count and isAnonymous are strings, not numbers or booleans; ware_id and star_count use
     * snake_case names on the wire.
     */
    @FormUrlEncoded
    @POST("/api/order/submitComment")
    Call<BaseModel> submitComment(@Field("orderId") String orderId, @Field("orderAttrId") String orderAttrId, @Field("ware_id") String ware_id, @Field("content") String content, @Field("urls") String urls, @Field("star_count") String  star_count, @Field("isAnonymous") String isAnonymous);

    @FormUrlEncoded
    @POST("/api/order/ignoreComment")
    Call<BaseModel> ignoreComment(@Field("orderId") String orderId);

    @FormUrlEncoded
    @POST("/api/accountManage/modifyLoginMobile")
    Call<BaseModel> modifyLoginMobile(@Field("countryCode") String countryCode, @Field("cellphone") String cellphone, @Field("authCode") String authCode);

    /**
     * The newPassword argument is sent under the form name password.
     */
    @FormUrlEncoded
    @POST("/api/accountManage/modifyLoginPwdByMobile")
    Call<BaseModel> modifyLoginPwdByMobile(@Field("countryCode") String countryCode, @Field("cellphone") String cellphone, @Field("authCode") String authCode, @Field("password") String newPassword);

    /**
     * newPasswordLeft goes out as newPassword and newPasswordRight as newPasswordAgain.
     */
    @FormUrlEncoded
    @POST("/api/accountManage/modifyLoginPwdByPwd")
    Call<BaseModel> modifyLoginPwdByPwd(@Field("oldPassword") String oldPassword, @Field("newPassword") String newPasswordLeft, @Field("newPasswordAgain") String newPasswordRight);

    @FormUrlEncoded
    @POST("/api/accountManage/modifyThirdAccount")
    Call<BaseModel> modifyThirdAccount(@Field("channelType") String channelType, @Field("unionId") String unionId);

    @FormUrlEncoded
    @POST("/api/order/deleteOrder")
    Call<BaseModel> deleteOrder(@Field("orderId") String orderId);

    @POST("/api/init/aliOSSAuth")
    Call<AliOSSAuthModel> aliOSSAuth();


    @POST("/api/getPersonData")
    Call<PersonModel> getPersonData();

    /**
     * completeBirthdayValue is sent as birthday; a null argument drops that field from the form.
     */
    @FormUrlEncoded
    @POST("/api/modifyPersonData")
    Call<BaseModel> modifyPersonData(@Field("nickName") String nickName, @Field("sex") String sex, @Field("birthday") String completeBirthdayValue, @Field("icon") String icon);

    @POST("/api/order/noPayOrderClose")
    Call<BaseModel> noPayOrderClose();

    @FormUrlEncoded
    @POST("/api/address/setCountry")
    Call<BaseModel> setCountry(@Field("country") String country);

    /**
     * The currentIndex argument is sent as offset.
     */
    @FormUrlEncoded
    @POST("/api/footprint/getList")
    Call<GetFootProintResponse> getZuJiList(@Field("offset") String currentIndex);

}
