package com.solratec.util;

public class URLUtil {
    /**
     * Unlike every getter below, this is an instance field, so it can only be read through a
     * URLUtil object. It holds only the path and query of the account-info endpoint, with no host;
     * getUrlQueryPlayer puts the domain in front of the same path.
     */
    public final String QUERY_URL = "/openplatformplayercenter/api/player/getaccountinfo?api-version=1";

    public static String getUrlToken() {
        // Uses the separate token host rather than the general domain, so this address can point
        // at a different server from the player-center calls below.
        return DomainUtil.getTokenDomainName() + "/connect/token?api-version=1";
    }

    // 注册接口
    public static String getUrlRegist() {
        // Player-center endpoints share the /openplatformplayercenter service path and already
        // carry api-version=1 in the query string, so any parameters a caller appends must start
        // with & rather than ?.
        return DomainUtil.getDomainName() + "/openplatformplayercenter/api/Player/Regist?api-version=1";
    }

    //检测手机号
    public static String getUrlQueryMobile() {
        return DomainUtil.getDomainName() + "/openplatformplayercenter/api/Player/CheckPhoneRegisted?api-version=1";
    }

    //账号信息查询接口
    public static String getUrlQueryPlayer() {
        return DomainUtil.getDomainName() + "/openplatformplayercenter/api/player/getaccountinfo?api-version=1";
    }

    //绑定手机接口
    public static String getUrlBinding() {
        return DomainUtil.getDomainName() + "/openplatformplayercenter/api/player/binding?api-version=1";
    }

    //重置密码接口
    public static String getUrlResetPassword() {
        return DomainUtil.getDomainName() + "/openplatformplayercenter/api/Player/ResetPassword?api-version=1";
    }

    //修改密码接口
    public static String getUrlUpdatePassword() {
        return DomainUtil.getDomainName() + "/openplatformplayercenter/api/player/updatepassword?api-version=1";
    }

    // 发送验证码接口
    public static String getUrlSms() {
        return DomainUtil.getDomainName() + "/openplatformplayercenter/api/VerifyCode/sms?api-version=1";
    }

    // 票据接口
    public static String getUrlTicket() {
        return DomainUtil.getDomainName() + "/openplatformplayercenter/api/Player/Ticket?api-version=1";
    }

    // 按应用注销账号接口
    public static String getUrlCanclellationApp() {
        // Path casing differs between endpoints (Player vs player) and is sent exactly as written,
        // so keep each segment's case as it is when editing.
        return DomainUtil.getDomainName() + "/openplatformplayercenter/api/player/CancellationAppId?api-version=1";
    }

    // 注销账号接口
    public static String getUrlCanclellation() {
        return DomainUtil.getDomainName() + "/openplatformplayercenter/api/player/Cancellation?api-version=1";
    }

    // 热云SDK首次启动
    public static String getUrlReyunOpenFirst() {
        // The data-report endpoints sit under /openplatformdatareport/api/ReYun and differ only in
        // their final action segment.
        return DomainUtil.getDomainName() + "/openplatformdatareport/api/ReYun/ReYunRecordUserFirstStartup?api-version=1";
    }

    // 热云SDK启动
    public static String getUrlReyunOpen() {
        return DomainUtil.getDomainName() + "/openplatformdatareport/api/ReYun/ReYunRecordUserStartup?api-version=1";
    }

    // 热云SDK注册
    public static String getUrlReyunRegist() {
        return DomainUtil.getDomainName() + "/openplatformdatareport/api/ReYun/ReYunRecordUserRegister?api-version=1";
    }

    // 热云SDK登录
    public static String getUrlReyunLogin() {
        return DomainUtil.getDomainName() + "/openplatformdatareport/api/ReYun/ReYunRecordUserLogin?api-version=1";
    }

    // 热云SDK充值
    public static String getUrlReyunPay() {
        return DomainUtil.getDomainName() + "/openplatformdatareport/api/ReYun/ReYunRecordUserPayment?api-version=1";
    }

    //选择渠道及充值方式接口
    public static String getUrlRechargeWay() {
        // Payment endpoints under /openplatformstrategypayapi carry no api-version parameter, so a
        // query string added by a caller starts with ?.
        return DomainUtil.getDomainName() + "/openplatformstrategypayapi/pay/way";
    }

    //充值接口
    public static String getUrlRecharge() {
        // The version sits in the path as v2 rather than in the query string.
        return DomainUtil.getDomainName() + "/openplatformstrategypayapi/v2/pay";
    }

    //兑换商品列表接口
    public static String getUrlGoodList() {
        return DomainUtil.getDomainName() + "/openplatformredeemmall/api/goods/getgoodslist?api-version=1";
    }

    // 实名认证接口
    public static String getUrlBindIdcard() {
        return DomainUtil.getDomainName() + "/openplatformplayercenter/api/player/RealNameAuthentication?api-version=1";
    }

    // 广告配置接口
    public static String getUrlADMsg() {
        return DomainUtil.getDomainName() + "/openplatformadvertise/api/AdvertiserPlace/getClientConfig?api-version=1";
    }

    // 广告回调接口
    public static String getUrlADMsgBack() {
        return DomainUtil.getDomainName() + "/openplatformadvertise/api/advertiser/advertisercallback?api-version=1";
    }

    // 登录配置接口
    public static String getUrlLoginConfig() {
        return DomainUtil.getDomainName() + "/openplatformmerchantcenter/api/LoginConfig/channelSubpackage/product/Loginconfig?api-version=1";
    }

    // 第三方实名信息接口
    public static String getUrlUpdateThirdRealName() {
        return DomainUtil.getDomainName() + "/openplatformplayercenter/api/player/thirdpartyrealnameinfo?api-version=1";
    }

    // 产品日志上报接口
    public static String getUrlLogProduct() {
        return DomainUtil.getDomainName() + "/openplatformdatareport/api/Product/report?api-version=1";
    }

    // 平台日志上报接口
    public static String getUrlLogPlatform() {
        return DomainUtil.getDomainName() + "/openplatformdatareport/api/Log/report?api-version=1";
    }

    // 平台日志批量上报接口
    public static String getUrlBatchLogPlatform() {
        // Same as getUrlLogPlatform with /batch appended to the path.
        return DomainUtil.getDomainName() + "/openplatformdatareport/api/Log/report/batch?api-version=1";
    }

    //360用户信息URl
    public static String getUrQiHooGetInfo() {
        // This is the only address here that ends in a slash, so text appended to it becomes a new
        // path segment after user/.
        return DomainUtil.getDomainName() + "/openplatformthirdpartyoauth/api/openapi360/user/";
    }

    //酷派登录验证URl
    public static String getUrCoolpadGetInfo() {
        return DomainUtil.getDomainName() + "/openplatformthirdpartyoauth/api/openapi/userinfo";
    }

    //小米登录验证URl
    public static String getUrXiaoMiGetInfo() {
        return DomainUtil.getDomainName() + "/openplatformthirdpartyoauth/api/openapi/mi/loginvalid";
    }

    //华为充值回调地址urL
    public static String getUrPayBackHuawei() {
        // Payment notify addresses all take the form /openplatformstrategypayapi/notify/ plus a
        // per-channel key, with no query string. The key does not always repeat the getter's name,
        // so match a channel by its path rather than by the method name.
        return DomainUtil.getDomainName() + "/openplatformstrategypayapi/notify/hms";
    }

    //支付宝充值回调地址URl
    public static String getUrPayBackAlipay() {
        return DomainUtil.getDomainName() + "/openplatformstrategypayapi/notify/alipay";
    }

    //微信支付回调地址urL
    public static String getUrlPayBackWeChat() {
        return DomainUtil.getDomainName() + "/openplatformstrategypayapi/notify/wechatpay";
    }

    //qihoo充值回调地址urL
    public static String getUrlPayBackQihoo() {
        return DomainUtil.getDomainName() + "/openplatformstrategypayapi/notify/360";
    }

    //baidu充值回调地址urL
    public static String getUrlPayBackBaidu() {
        return DomainUtil.getDomainName() + "/openplatformstrategypayapi/notify/baidu";
    }

    //duoku充值回调地址urL
    public static String getUrlPayBackDuoku() {
        return DomainUtil.getDomainName() + "/openplatformstrategypayapi/notify/baiduduoku";
    }

    //xiaomi充值回调地址urL
    public static String getUrlPayBackXiaoMi() {
        return DomainUtil.getDomainName() + "/openplatformstrategypayapi/notify/mi";
    }

    //UC充值回调地址urL
    public static String getUrlPayBackUC() {
        return DomainUtil.getDomainName() + "/openplatformstrategypayapi/notify/uc";
    }

    //Sougou充值回调地址urL
    public static String getUrlPayBackSougou() {
        return DomainUtil.getDomainName() + "/openplatformstrategypayapi/notify/sougou";
    }

    //Ysdk充值回调地址urL
    public static String getUrlPayBackYsdk() {
        return DomainUtil.getDomainName() + "/openplatformstrategypayapi/notify/yyb";
    }

    //Oppo充值回调地址urL
    public static String getUrlPayBackOppo() {
        return DomainUtil.getDomainName() + "/openplatformstrategypayapi/notify/oppo";
    }

    //vivo充值回调地址urL
    public static String getUrlPayBackVivo() {
        return DomainUtil.getDomainName() + "/openplatformstrategypayapi/notify/vivo";
    }

    //kupai充值回调地址urL
    public static String getUrlPayBackCoolpad() {
        return DomainUtil.getDomainName() + "/openplatformstrategypayapi/notify/kupai";
    }

    //联想充值回调地址urL
    public static String getUrlPayBackLenovo() {
        return DomainUtil.getDomainName() + "/openplatformstrategypayapi/notify/lenovo";
    }

    //谷歌充值回调地址urL
    public static String getUrlPayBackGoogle() {
        return DomainUtil.getDomainName() + "/openplatformstrategypayapi/notify/google";
    }

    //SDK更新检测
    public static String getUrlCheckUpdate() {
        // Takes its host from a third source, ZSUpdateDomainUtil, so the update check can point
        // somewhere other than both the general and the token domains.
        return ZSUpdateDomainUtil.getDomainName() + "/openplatformsdkupdate/api/sdk/checkupdate?api-version=1";
    }

    public static String getUrlIp() {
        // This address ignores every domain helper, so changing the configured domain does not
        // move this lookup.
        return "https://ipv4.platform-four.example/";
    }
}
