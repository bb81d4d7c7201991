/*
 * Wraps each backend endpoint in a static method. Every request method builds a NetAPIService
 * through api(), calls the matching endpoint with its arguments in the same order, and hands that
 * call and the observer to NetworkManager.setSubscribe, returning the Subscription it gives back.
 * The server address is read again through baseUrl() on every request, and UdeskUtils also builds
 * its page addresses from baseUrl(). Unsubscribing the returned Subscription stops further calls
 * to the observer.
 */
package com.fenrevex.zerodiners.utils.network;

import com.fenrevex.zerodiners.R;
import com.fenrevex.zerodiners.ZeroDinersApplication;
import com.fenrevex.zerodiners.bean.AddToShoppingCarModel;
import com.fenrevex.zerodiners.bean.AliOSSAuthModel;
import com.fenrevex.zerodiners.bean.BaseModel;
import com.fenrevex.zerodiners.bean.CheckUpdateModel;
import com.fenrevex.zerodiners.bean.CommentListModel;
import com.fenrevex.zerodiners.bean.CommodityDetailModel;
import com.fenrevex.zerodiners.bean.CommodityNormsModel;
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
import com.fenrevex.zerodiners.utils.SpManager;

import rx.Observer;
import rx.Subscription;

/**
 * 接口调用入口：每个方法建好 NetAPIService 的请求，交给 NetworkManager.setSubscribe 执行，
 * 结果在主线程回调 observer。
 */
public final class APIService {

    /**
     * Private constructor: the class only offers static methods and is not meant to be
     * instantiated.
     */
    private APIService() { }

    /**
     * 服务器地址：先读系统属性 zerodiners.base.url，没有则用 R.string.base_url。
     */
    public static String baseUrl() {
        // A system property set at run time overrides the string resource; with
        // zerodiners.base.url unset, R.string.base_url is used. Relative paths are appended to the
        // result directly, so it is expected to end with a slash.
        String url = System.getProperty("zerodiners.base.url");
        return url != null ? url : ZeroDinersApplication.getInstance().getString(R.string.base_url);
    }

    private static NetAPIService api() {
        // The interface proxy is created again on each call from the Retrofit object
        // NetworkManager returns for the base URL read at that moment.
        return NetworkManager.getInstance().getRetrofit(baseUrl()).create(NetAPIService.class);
    }

    /**
     * Needs no arguments besides the observer, which receives the CheckUpdateModel.
     */
    public static Subscription check_update(Observer<CheckUpdateModel> observer) {
        return NetworkManager.setSubscribe(api().check_update(), observer);
    }

    /**
     * Sends no parameters; the observer receives GetClassesRequstModel.
     */
    public static Subscription getClassify(Observer<GetClassesRequstModel> observer) {
        return NetworkManager.setSubscribe(api().getClassify(), observer);
    }

    public static Subscription getHomePage(Observer<GetHomeRequstModel> observer) {
        return NetworkManager.setSubscribe(api().getHomePage(), observer);
    }

    /**
     * Takes no search text; searchCommodity is the separate call that takes an index.
     */
    public static Subscription getHotKey(Observer<GetHotKeyRequestModel> observer) {
        return NetworkManager.setSubscribe(api().getHotKey(), observer);
    }

    /**
     * offset is an int here, unlike the String offsets of getCommodityList, searchCommodity and
     * getGroupSaleCommodityList.
     */
    public static Subscription getCommentList(Observer<CommentListModel> observer, String id, int offset) {
        return NetworkManager.setSubscribe(api().getCommentList(id, offset), observer);
    }

    public static Subscription getCommodityDetail(Observer<CommodityDetailModel> observer, String id) {
        return NetworkManager.setSubscribe(api().getCommodityDetail(id), observer);
    }

    /**
     * Separate from getCommodityDetail, so a screen needing both details and norms issues two
     * requests and holds two Subscriptions.
     */
    public static Subscription getCommodityNorms(Observer<CommodityNormsModel> observer, String id) {
        return NetworkManager.setSubscribe(api().getCommodityNorms(id), observer);
    }

    /**
     * time is forwarded as a String to the endpoint named getList; the collect list arrives as
     * GetCollectListResponse.
     */
    public static Subscription getList(Observer<GetCollectListResponse> observer, String time) {
        return NetworkManager.setSubscribe(api().getList(time), observer);
    }

    /**
     * Adds by commodityId, while deleteCollect takes an id; both report back only a BaseModel.
     */
    public static Subscription addCollect(Observer<BaseModel> observer, String commodityId) {
        return NetworkManager.setSubscribe(api().addCollect(commodityId), observer);
    }

    public static Subscription deleteCollect(Observer<BaseModel> observer, String id) {
        return NetworkManager.setSubscribe(api().deleteCollect(id), observer);
    }

    /**
     * The three Strings go in the order id, sku_id, join_count, so a count such as "2" is sent as
     * text.
     */
    public static Subscription addToShoppingCar(Observer<AddToShoppingCarModel> observer, String id, String sku_id, String join_count) {
        return NetworkManager.setSubscribe(api().addToShoppingCar(id, sku_id, join_count), observer);
    }

    /**
     * Sends no arguments, whereas deleteShoppingCar removes only the given skuIds.
     */
    public static Subscription clearShoppingCar(Observer<BaseModel> observer) {
        return NetworkManager.setSubscribe(api().clearShoppingCar(), observer);
    }

    public static Subscription getShoppingCarList(Observer<ShoppingCarListModel> observer) {
        return NetworkManager.setSubscribe(api().getShoppingCarList(), observer);
    }

    /**
     * Four Strings in the order classifyIdOne, classifyIdTwo, sortBy, offset; since all share one
     * type, a swapped argument still compiles but sends the wrong values.
     */
    public static Subscription getCommodityList(Observer<GetCommodityListRequestModel> observer, String classifyIdOne, String classifyIdTwo, String sortBy, String offset) {
        return NetworkManager.setSubscribe(api().getCommodityList(classifyIdOne, classifyIdTwo, sortBy, offset), observer);
    }

    public static Subscription editShoppingCar(Observer<BaseModel> observer, String style) {
        return NetworkManager.setSubscribe(api().editShoppingCar(style), observer);
    }

    /**
     * skuIds is passed on as a single String.
     */
    public static Subscription deleteShoppingCar(Observer<BaseModel> observer, String skuIds) {
        return NetworkManager.setSubscribe(api().deleteShoppingCar(skuIds), observer);
    }

    public static Subscription moveToCollect(Observer<BaseModel> observer, String id) {
        return NetworkManager.setSubscribe(api().moveToCollect(id), observer);
    }

    /**
     * condition is passed before addressId.
     */
    public static Subscription getOrderData(Observer<GetOrderDataModel> observer, String condition, String addressId) {
        return NetworkManager.setSubscribe(api().getOrderData(condition, addressId), observer);
    }

    /**
     * Three Strings in the order index, offset, sortType.
     */
    public static Subscription searchCommodity(Observer<GetSearchListRequestModel> observer, String index, String offset, String sortType) {
        return NetworkManager.setSubscribe(api().searchCommodity(index, offset, sortType), observer);
    }

    /**
     * type is an int sent after countryCode and cellphone, the same leading pair that
     * forgetPassword, login, register and modifyLoginMobile use.
     */
    public static Subscription sendSms(Observer<BaseModel> observer, String countryCode, String cellphone, int type) {
        return NetworkManager.setSubscribe(api().sendSms(countryCode, cellphone, type), observer);
    }

    /**
     * password is passed before authCode here, while register takes authCode before password.
     */
    public static Subscription forgetPassword(Observer<BaseModel> observer, String countryCode, String cellphone, String password, String authCode) {
        return NetworkManager.setSubscribe(api().forgetPassword(countryCode, cellphone, password, authCode), observer);
    }

    /**
     * login passes unionId before channelType, and register takes them the other way round, so the
     * order must follow each method.
     */
    public static Subscription login(Observer<LoginResponse> observer, String countryCode, String cellphone, String password, String unionId, String channelType) {
        return NetworkManager.setSubscribe(api().login(countryCode, cellphone, password, unionId, channelType), observer);
    }

    public static Subscription register(Observer<RegisterResponse> observer, String countryCode, String cellphone, String authCode, String password, String channelType, String unionId) {
        return NetworkManager.setSubscribe(api().register(countryCode, cellphone, authCode, password, channelType, unionId), observer);
    }

    public static Subscription exitLogin(Observer<BaseModel> observer) {
        return NetworkManager.setSubscribe(api().exitLogin(), observer);
    }

    /**
     * orderDate is passed before type.
     */
    public static Subscription getOrderList(Observer<OrderResponse> observer, String orderDate, String type) {
        return NetworkManager.setSubscribe(api().getOrderList(orderDate, type), observer);
    }

    public static Subscription getOrderInfo(Observer<OrderDetailResponse> observer, String orderId) {
        return NetworkManager.setSubscribe(api().getOrderInfo(orderId), observer);
    }

    /**
     * snfId and payType go to the payment endpoint; the answer arrives as PayResultModel.
     */
    public static Subscription getPayInfo(Observer<PayResultModel> observer, String snfId, String payType) {
        return NetworkManager.setSubscribe(api().getPayInfo(snfId, payType), observer);
    }

    /**
     * Calls the endpoint named getDomainName; the domain arrives in a UrlBean.
     */
    public static Subscription getServerDomainName(Observer<UrlBean> observer) {
        return NetworkManager.setSubscribe(api().getDomainName(), observer);
    }

    public static Subscription getOnlineConfig(Observer<OnlineConfigResponse> observer) {
        return NetworkManager.setSubscribe(api().getOnlineConfig(), observer);
    }

    /**
     * type 为地址页的模式：1 是确认订单里选收货地址，只列出当前目的国家（KEY_COUNTRY）的地址；
     * 其他模式发空的 country，列出全部地址。
     */
    public static Subscription list(Observer<GetAddressResponse> observer, int type) {
        // When KEY_COUNTRY has never been saved, the SpManager lookup falls back to "China": type
        // 1 then sends "China", while type 2 sends "".
        return NetworkManager.setSubscribe(api().list(type == 1 ? SpManager.getInstance().getString(SpManager.KEY_COUNTRY, "China") : ""), observer);
    }

    public static Subscription del(Observer<BaseModel> observer, String addressId) {
        return NetworkManager.setSubscribe(api().del(addressId), observer);
    }

    /**
     * Nine values are forwarded in the order addressId, receiverName, cellphone, country,
     * province, city, district, address, isDefault, and isDefault is the only int.
     */
    public static Subscription set(Observer<AddAddressModel> observer, String addressId, String receiverName, String cellphone, String country, String province, String city, String district, String address, int isDefault) {
        return NetworkManager.setSubscribe(api().set(addressId, receiverName, cellphone, country, province, city, district, address, isDefault), observer);
    }

    /**
     * Only the addressId is sent; the result carries no address data, just a BaseModel.
     */
    public static Subscription setDefault(Observer<BaseModel> observer, String addressId) {
        return NetworkManager.setSubscribe(api().setDefault(addressId), observer);
    }

    /**
     * Cancels by snfId, the same key that waitSellerConfirm and lockCredits use.
     */
    public static Subscription cancelOrder(Observer<BaseModel> observer, String snfId) {
        return NetworkManager.setSubscribe(api().cancelOrder(snfId), observer);
    }

    public static Subscription feedback(Observer<BaseModel> observer, String content) {
        return NetworkManager.setSubscribe(api().feedback(content), observer);
    }

    /**
     * Six Strings in the order refundCommodityData, refundReason, refundDescription, refundImage,
     * refundType, refundCount; because they share one type, the compiler cannot catch a swap.
     */
    public static Subscription submitRefundApply(Observer<BaseModel> observer, String refundCommodityData, String refundReason, String refundDescription, String refundImage, String refundType, String refundCount) {
        return NetworkManager.setSubscribe(api().submitRefundApply(refundCommodityData, refundReason, refundDescription, refundImage, refundType, refundCount), observer);
    }

    public static Subscription waitSellerConfirm(Observer<BaseModel> observer, String snfId) {
        return NetworkManager.setSubscribe(api().waitSellerConfirm(snfId), observer);
    }

    /**
     * Uses orderId, while cancelOrder and waitSellerConfirm take snfId.
     */
    public static Subscription confirmReceiveCommodity(Observer<BaseModel> observer, String orderId) {
        return NetworkManager.setSubscribe(api().confirmReceiveCommodity(orderId), observer);
    }

    /**
     * offset is a String, as in getCommodityList, and the result shares the
     * GetCommodityListRequestModel type.
     */
    public static Subscription getGroupSaleCommodityList(Observer<GetCommodityListRequestModel> observer, String offset) {
        return NetworkManager.setSubscribe(api().getGroupSaleCommodityList(offset), observer);
    }

    /**
     * lastDate is the only parameter passed to getRefundList.
     */
    public static Subscription getRefundList(Observer<RefundListModel> observer, String lastDate) {
        return NetworkManager.setSubscribe(api().getRefundList(lastDate), observer);
    }

    /**
     * Takes the same refundId as getRefundInfo but yields the progress model.
     */
    public static Subscription getProgressInfo(Observer<GetProgressInfoRequestModel> observer, String refundId) {
        return NetworkManager.setSubscribe(api().getProgressInfo(refundId), observer);
    }

    public static Subscription getRefundInfo(Observer<GetRefundInfoRequestModel> observer, String refundId) {
        return NetworkManager.setSubscribe(api().getRefundInfo(refundId), observer);
    }

    /**
     * lockCountString is passed before snfId.
     */
    public static Subscription lockCredits(Observer<BaseModel> observer, String lockCountString, String snfId) {
        return NetworkManager.setSubscribe(api().lockCredits(lockCountString, snfId), observer);
    }

    /**
     * Four Strings in the order refundId, logisticCompany, logisticNumber, refundDescription.
     */
    public static Subscription submitLogisticInfo(Observer<BaseModel> observer, String refundId, String logisticCompany, String logisticNumber, String refundDescription) {
        return NetworkManager.setSubscribe(api().submitLogisticInfo(refundId, logisticCompany, logisticNumber, refundDescription), observer);
    }

    /**
     * Eight Strings: commodityInfo, addressId, payCash, then the rateId and rateValue pair,
     * payCredits, then the rateIdC2U and rateValueC2U pair.
     */
    public static Subscription createOrder(Observer<CreateConfrimOrderModel> observer, String commodityInfo, String addressId, String payCash, String rateId, String rateValue, String payCredits, String rateIdC2U, String rateValueC2U) {
        return NetworkManager.setSubscribe(api().createOrder(commodityInfo, addressId, payCash, rateId, rateValue, payCredits, rateIdC2U, rateValueC2U), observer);
    }

    /**
     * Seven Strings in the order orderId, orderAttrId, ware_id, content, urls, star_count,
     * isAnonymous; star_count and isAnonymous travel as text.
     */
    public static Subscription submitComment(Observer<BaseModel> observer, String orderId, String orderAttrId, String ware_id, String content, String urls, String star_count, String isAnonymous) {
        return NetworkManager.setSubscribe(api().submitComment(orderId, orderAttrId, ware_id, content, urls, star_count, isAnonymous), observer);
    }

    public static Subscription ignoreComment(Observer<BaseModel> observer, String orderId) {
        return NetworkManager.setSubscribe(api().ignoreComment(orderId), observer);
    }

    public static Subscription modifyLoginMobile(Observer<BaseModel> observer, String countryCode, String cellphone, String authCode) {
        return NetworkManager.setSubscribe(api().modifyLoginMobile(countryCode, cellphone, authCode), observer);
    }

    /**
     * authCode is passed before newPassword, as opposed to forgetPassword, where the password
     * comes first.
     */
    public static Subscription modifyLoginPwdByMobile(Observer<BaseModel> observer, String countryCode, String cellphone, String authCode, String newPassword) {
        return NetworkManager.setSubscribe(api().modifyLoginPwdByMobile(countryCode, cellphone, authCode, newPassword), observer);
    }

    /**
     * The old password and both new entries are all forwarded as separate arguments.
     */
    public static Subscription modifyLoginPwdByPwd(Observer<BaseModel> observer, String oldPassword, String newPasswordLeft, String newPasswordRight) {
        return NetworkManager.setSubscribe(api().modifyLoginPwdByPwd(oldPassword, newPasswordLeft, newPasswordRight), observer);
    }

    public static Subscription modifyThirdAccount(Observer<BaseModel> observer, String channelType, String unionId) {
        return NetworkManager.setSubscribe(api().modifyThirdAccount(channelType, unionId), observer);
    }

    public static Subscription aliOSSAuth(Observer<AliOSSAuthModel> observer) {
        return NetworkManager.setSubscribe(api().aliOSSAuth(), observer);
    }

    public static Subscription getPersonData(Observer<PersonModel> observer) {
        return NetworkManager.setSubscribe(api().getPersonData(), observer);
    }

    /**
     * Four Strings in the order nickName, sex, completeBirthdayValue, icon.
     */
    public static Subscription modifyPersonData(Observer<BaseModel> observer, String nickName, String sex, String completeBirthdayValue, String icon) {
        return NetworkManager.setSubscribe(api().modifyPersonData(nickName, sex, completeBirthdayValue, icon), observer);
    }

    public static Subscription noPayOrderClose(Observer<BaseModel> observer) {
        return NetworkManager.setSubscribe(api().noPayOrderClose(), observer);
    }

    /**
     * Only sends the country to the server; this method does not write KEY_COUNTRY, the value that
     * list reads for type 1.
     */
    public static Subscription setCountry(Observer<BaseModel> observer, String country) {
        return NetworkManager.setSubscribe(api().setCountry(country), observer);
    }

    /**
     * currentIndex is the only parameter, passed as a String.
     */
    public static Subscription getZuJiList(Observer<GetFootProintResponse> observer, String currentIndex) {
        return NetworkManager.setSubscribe(api().getZuJiList(currentIndex), observer);
    }
}
