/*
 * Defines the integer error codes reported by the SDK layer as constants in an interface, so each
 * field is implicitly public static final and is inlined into callers at compile time; changing a
 * value means rebuilding every module that reads it. Each code is a group base plus a small
 * offset: 2010000 for initialisation and early login setup, 2050000 for account, payment, sharing,
 * login and push results, and 2060000 for Apple purchase results, including the SKError-named
 * codes at offsets 6000 to 6019. For example ERR_ACTIVITY_NULL is 2010000 + 1 = 2010001, and
 * ERR_APPLE_SKErrorPaymentCancelled is 2060000 + 6002 = 2066002.
 */
package com.solratec.constants;

/**
 * 底层代码常量
 */
public interface ZSCodeConstants {

    /**
     * Offsets in this group run 1 to 11 in declaration order, giving the values 2010001 to
     * 2010011.
     */
    int ERR_ACTIVITY_NULL = 2010000 + 1;
    int ERR_INIT_LISTENER_NULL = 2010000 + 2;
    int ERR_READ_PROPERTIES_FAILED = 2010000 + 3;
    int ERR_URL_ERROR = 2010000 + 4;
    int ERR_WECHAT_AUTH_FAIL = 2010000 + 5;
    int ERR_WECHAT_AUTH_CANCLE = 2010000 + 6;
    int ERR_LOGING_VISITOR_LOADING = 2010000 + 7;
    int ERR_SDK_INITIALIZING = 2010000 + 8;
    int ERR_QQ_INIT_FAIL = 2010000 + 9;
    int ERR_QQ_AUTH_CANCLE = 2010000 + 10;
    int ERR_QQ_AUTH_FAIL = 2010000 + 11;

    /**
     * 账号相关错误码
     */
    int ERR_PAY_CANCLE = 2050000 + 4;
    /**
     * The 2050000 group is not declared in offset order: +4 and +5 come before +1 and +2, and
     * further down +18 and +38 sit among higher offsets, so search the whole block for an offset
     * before giving it to a new code.
     */
    int ERR_PAY_FAIL = 2050000 + 5;
    int ERR_WX_INIT_FAIL = 2050000 + 1;
    int ERR_WX_NOT_INSTALL = 2050000 + 2;

    int ERR_LOGIN_CANCLE = 2050000 + 6;
    int ERR_LOGIN_WX_ERROR = 2050000 + 7;
    int ERR_PAY_WX_CONFIG = 2050000 + 8;
    int ERR_PAY_ALIPAY_CONFIG = 2050000 + 9;
    int ERR_SHARE_FAIL = 2050000 + 10;
    int ERR_SHARE_CANCLE = 2050000 + 11;
    int ERR_SHOW_ADVERT_FAIL = 2050000 + 12;
    int ERR_LOGIN_THIRD_FAIL = 2050000 + 13;
    int ERR_PLUGIN_INIT_FAIL = 2050000 + 14;
    int ERR_NOT_SUPPORT_FUNCTION = 2050000 + 15;
    int ERR_INIT_CHANNEL_FAIL = 2050000 + 16;
    int ERR_PARAMETER_ABNORMAL = 2050000 + 17;
    int ERR_EXCEPTION_FAIL = 2050000 + 19;
    int ERR_UNLOGIN = 2050000 + 20;
    int ERR_REALNAME_IDCARD = 2050000 + 21;
    int ERR_PLATFORMPUBLICKEY = 2050000 + 22;
    int ERR_PAY_UNKUNOW = 2050000 + 23;
    int ERR_PAY_DELIVER_GOODS = 2050000 + 24;
    int ERR_EXIT_CANCLE = 2050000 + 25;
    int ERR_PAYCHANNEL_CONFIG = 2050000 + 26;
    int ERR_LOGOUT_CANCLE = 2050000 + 27;
    int ERR_LOGOUT_FAIL = 2050000 + 28;
    int ERR_LOGIN_NEED_REGISTER_REALNAME = 2050000 + 29;
    int ERR_LOGIN_REALNAME_FAIL = 2050000 + 30;
    int ERR_LOGIN_REALNAME_INFO_GET_FAIL = 2050000 + 31;
    int ERR_SWITCH_ACCOUNT_FAIL = 2050000 + 32;
    int ERR_SWITCH_ACCOUNT_CANCLE = 2050000 + 33;
    int ERR_PAY_REPEAT = 2050000 + 34;
    int ERR_LOGIN_REALNAME_AUTHENTICATED = 2050000 + 35;
    int ERR_TOKEN_INVALID = 2050000 + 36;
    int ERR_WEIBO_NOT_INSTALL = 2050000 + 37;
    /**
     * Offset 18 appears here between 37 and 39, so ERR_ACCOUNT_INFO_FAIL is 2050018 despite its
     * position in the list.
     */
    int ERR_ACCOUNT_INFO_FAIL = 2050000 + 18; // 获取账号账户信息失败
    int ERR_API_INVALID_RESPONSE = 2050000 + 39; // 接口返回数据错误
    int ERR_OS_VERSION_TOO_OLD = 2050000 + 40; // 操作系统存在安全问题
    int ERR_CACHE_USER_INFO_FAIL = 2050000 + 38; // 用户信息缓存失败
    int ERR_ORDER_PURCHASING = 2050000 + 41; // 重复请求，支付中
    int ERR_PURCHASE_PRODUCT_NOT_EXIST = 2050000 + 42; // 支付商品错误
    int ERR_CACHE_ORDER_FAIL = 2050000 + 43; // 订单缓存失败
    int ERR_AUTHORIZATION_CANCELED = 2050000 + 44; // Apple 登录用户取消授权

    /**
     * Together with ERR_AUTHORIZATION_CANCELED above, offsets 44 to 48 hold the Apple sign-in
     * authorization results as 2050044 to 2050048, inside the 2050000 group rather than the
     * 2060000 group.
     */
    int ERR_AUTHORIZATION_FAILED = 2050000 + 45; // Apple 登录授权请求失败
    int ERR_AUTHORIZATION_INVALID_RESPONSE = 2050000 + 46; // Apple 登录授权请求无效
    int ERR_AUTHORIZATION_NOT_HANDLED = 2050000 + 47; // Apple 登录授权请求未处理
    int ERR_AUTHORIZATION_ERROR_UNKNOWN = 2050000 + 48; // Apple 登录授权请求未知错误

    /**
     * 推送相关错误码
     */

    int ERR_TURNON_PUSH_ERROR = 2050000 + 49;
    /**
     * Push codes continue the same 2050000 sequence at offsets 49 to 54, so they share one numeric
     * range with the account and payment codes and differ from them only by offset.
     */
    int ERR_TURNOFF_PUSH_ERROR = 2050000 + 50;
    int ERR_SUBSCRIBE_PUSH_ERROR = 2050000 + 51;
    int ERR_UNSUBSCRIBE_PUSH_ERROR = 2050000 + 52;
    int ERR_GET_PUSH_TOKEN_ERROR = 2050000 + 53;
    int ERR_DELETE_PUSH_TOKEN_ERROR = 2050000 + 54;


    /**
     * APPLE 内购 ErrorCode
     */
    int ERR_APPLE_DEVICE_CAN_NOT_MAKE_PAYMENTS = 2060000 + 3;
    /**
     * The three plain Apple codes are listed as +3, +2, +1, and these low offsets stay far below
     * the SKError block that starts at +6000, which is 2066000.
     */
    int ERR_APPLE_JAILBROKEN_PURCHASE = 2060000 + 2;
    int ERR_APPLE_OS_NOT_SUPPORT_SINGE_IN_WITH_APPLE = 2060000 + 1;

    /**
     * SK 前缀：SKError
     */

    //未知错误
    int ERR_APPLE_SKErrorUnknown = 2060000 + 6000;

    //客户端无效
    int ERR_APPLE_SKErrorClientInvalid = 2060000 + 6001;

    //支付取消
    int ERR_APPLE_SKErrorPaymentCancelled = 2060000 + 6002;

    //支付无效
    int ERR_APPLE_SKErrorPaymentInvalid = 2060000 + 6003;

    //设备不允许支付
    int ERR_APPLE_SKErrorPaymentNotAllowed = 2060000 + 6004;

    //商品不可用
    int ERR_APPLE_SKErrorStoreProductNotAvailable = 2060000 + 6005;

    //无法访问云服务信息的权限已拒绝
    int ERR_APPLE_SKErrorCloudServicePermissionDenied = 2060000 + 6006;

    //无法连接到网络
    int ERR_APPLE_SKErrorCloudServiceNetworkConnectionFailed = 2060000 + 6007;

    //撤销用户访问云服务信息的权限
    int ERR_APPLE_SKErrorCloudServiceRevoked = 2060000 + 6008;

    //发生隐私确认错误
    int ERR_APPLE_SKErrorPrivacyAcknowledgementRequired = 2060000 + 6009;

    //未授权的请求数据
    int ERR_APPLE_SKErrorUnauthorizedRequestData = 2060000 + 6010;

    //优惠标识符无效
    int ERR_APPLE_SKErrorInvalidOfferIdentifier = 2060000 + 6011;

    //优惠价格无效
    int ERR_APPLE_SKErrorInvalidOfferPrice = 2060000 + 6012;

    //优惠签名无效
    int ERR_APPLE_SKErrorInvalidSignature = 2060000 + 6013;

    //缺少优惠参数
    int ERR_APPLE_SKErrorMissingOfferParams = 2060000 + 6014;

    //不符合促销优惠资格
    int ERR_APPLE_SKErrorIneligibleForOffer = 2060000 + 6015;

    //用户在提示框取消（覆盖）
    int ERR_APPLE_SKErrorOverlayCancelled = 2060000 + 6016;

    //覆盖层参数配置不正确
    int ERR_APPLE_SKErrorOverlayInvalidConfiguration = 2060000 + 6017;

    //WebKit 的加载超时
    int ERR_APPLE_SKErrorOverlayTimeout = 2060000 + 6018;

    //不支持的平台
    int ERR_APPLE_SKErrorUnsupportedPlatform = 2060000 + 6019;

}
