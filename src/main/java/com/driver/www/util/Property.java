/*
 * Holds the driver app's fixed settings: credentials, the backend success and expired-token codes,
 * the charset, the server and action paths, and the string codes that name each backend operation,
 * each described by its own comment. The only logic is imgprefix(), which lets the JVM property
 * driver.baseUrl redirect photo URLs at run time. Every other value is a static final String
 * constant, which Java inlines into calling classes, so changing one means recompiling its callers
 * and not just this class.
 */
package com.driver.www.util;

public class Property {
    // 秘钥APPSECRET String
    public static final String APPSECRET = "YOUR_APP_SECRET";
    //微信appid
    public static final String wx_app_id="YOUR_WECHAT_APP_ID";
    /**
     * 后台返回是否调用成功
     */
    public static final String SUCCESSCODE="1000";

    /**
     * 用户无效的token 2009  重新登录
     */
    public static final String TOKEN_PAST_DUE="2009";

    /**
     * 无效的token code值
     */
     public static final String INVALIDTOKENCODE="TOKEN-9999";

    /**
     * 数据加密秘钥
     */
    public static final String SECRETKEY="YOUR_SECRET_KEY";
    /**
     * 环境编码
     */
    public static final String CHARSET="utf-8";

    /**
     * appkey
     */
    public static final String APPKEY = "YOUR_APP_KEY";
    /**
     * Fixed at compile time and ends in a slash; in this class driver.baseUrl is read only by
     * imgprefix(), so this server root does not follow that property.
     */
    public static final String baseUrl="http://203.0.113.10:886/lsm/";
    /**
     * Relative names with no leading slash: since baseUrl ends in '/', plain concatenation such as
     * baseUrl + baseAction forms a single path with no doubled or missing separator.
     */
    public static final String baseAction="api.action";
    public static final String uploadAction="upload.action";
    /**
     * A field and a method may share a name in Java; code reading this field directly skips the
     * driver.baseUrl override, so photo URLs that must follow it should call imgprefix().
     */
    public  static  final String imgprefix="http://img.example:886/lsm/photo/";

    /**
     * 照片地址前缀：JVM 属性 driver.baseUrl 指向别处时（运行和测试指向后台替身）为其下的 photo/，否则为 {@link #imgprefix}
     */
    public static String imgprefix() {
        // Read on every call rather than cached, so setting the property at run time affects the
        // very next call.
        String base = System.getProperty("driver.baseUrl");
        // Null means the property is unset, so the fixed prefix is used; otherwise "photo/" is
        // appended as is, so a base ending in "/lsm/" gives "/lsm/photo/", while a base without a
        // trailing slash would glue "photo/" onto its last segment.
        return base == null ? imgprefix : base + "photo/";
    }
//   上传文件
    public static final String UPLOADINFO="LSM_DIRVER_UPLOAD";
    /**
     * 密码登陆
     */
    public static final String PASSWORDLOGIN="LSM_LOGIN_ACCOUNT";
    /**
     * 验证码登陆
     */
    public static final String SERCURITYCODELOGIN="LSM_LOGIN_MESSAGES";
    /**
     * 发送 驾驶员验证码--注册
     */
    public static final String REGISTERSENDMESSAGE="LSM_APP_REGIST";
    /**
     * 发送 司机验证码 --登录
     */
    public static final String LOGINSENDMESSAGE="LSM_APP_LOGIN";
    /**
     * 驾驶员用户名注册
     */
    public static final String REGISTER="LSM_REGISTER_PHONE";
    /**
     * 发送 驾驶员验证码--忘记密码
     */
    public static final String FORGETSENDMESSAGE="LSM_APP_FORGETPSW";
    /**
     * 重置驾驶员登录密码
     */
    public static final String RESETPASSWORD="LSM_FORGET_PASSWORD";
    /**
     * 查询运单信息
     */
    public static final  String LSM_DIRVER_WAYBILL_STATUS="LSM_DIRVER_WAYBILL_STATUS";
    /**
     * 根据ID查询运单信息
     */
    public static final  String LSM_DIRVER_SEARCH_WAYBILL_BYID="LSM_DIRVER_SEARCH_WAYBILL_BYID";
    /**
     * 发送验证码--绑定司机账号
     */
    public static final  String SENDMESSAGE="LSM_SENDMESSAGES";
    /**
     * 分页查询运单
     */
    public static final  String LSM_DCW_FINDCUSTOMERWAYBILLINFOLIST="LSM_DCW_FINDCUSTOMERWAYBILLINFOLIST";
    /**
     * 上传司机头像
     */
    public static final  String LSM_DIRVER_UPLOAD_HEADPORTRAIT="LSM_DIRVER_UPLOAD_HEADPORTRAIT";
    /**
     * 上传身份证照片
     */
    public static final  String LSM_DIRVER_UPLOAD_IDCARD="LSM_DIRVER_UPLOAD_IDCARD";
    /**
     * 上传车辆准运证校验照片
     */
    public static final  String LSM_DIRVER_UPLOAD_VEHICLE="LSM_DIRVER_UPLOAD_VEHICLE";
    /**
     * 查询车辆信息
     */
    public static final  String LSM_DIRVER_FINDCARINFO="LSM_DIRVER_FINDCARINFO";
    /**
     * 查询司机信息
     */
    public static final  String LSM_DIRVER_FINDDRIVERINFO="LSM_DIRVER_FINDDRIVERINFO";
    /**
     * 提交司机运单签收状态
     */
    public static final  String LSM_DIRVER_WAYBILL_ONGOING="LSM_DIRVER_WAYBILL_ONGOING";
    /**
     * 提交司机位置信息
     */
    public static final String LSM_DRIVER_LOCATION="LSM_DRIVER_LOCATION";
    /**
     * 提交运单位置信息
     */
    public static final  String LSM_WAYBILL_LOCATION="LSM_WAYBILL_LOCATION";

    /**
     * 提交司机换班信息
     */
    public static final  String LSM_WAYBILL_CHANGE_SHIFTS="LSM_WAYBILL_CHANGE_SHIFTS";
    /**
     * 提交加油报告
     */
    public static final  String LSM_DRR_INSERTREFUELINGREPORT="LSM_DRR_INSERTREFUELINGREPORT";

    /**
     * 提交卸货信息
     */
    public static final  String LSM_WAYBILL_UPDATE_WAYBILLSTATUS="LSM_WAYBILL_UPDATE_WAYBILLSTATUS";

    /**
     * 插入司机账户信息
     */
    public static final  String LSM_DRIVER_INSERTACCOUNTPASSWORD="LSM_DRIVER_INSERTACCOUNTPASSWORD";

    /**
     *上传司机信息
     */
    public static final  String LSM_DRIVERINFO="LSM_DRIVERINFO";
    /**
     *查询账户密码
     */
    public static final  String LSM_DRIVER_FINDACCOUNTPASSWORD="LSM_DRIVER_FINDACCOUNTPASSWORD";
    /**
     *提交异常反馈
     */
    public static final  String LSM_EXCEPTION_FEEDBACK="LSM_EXCEPTION_FEEDBACK";
    /**
     *修改运单合同签收信息
     */
    public static final  String LSM_MSG_UPDATEWAYBILLCONTRACTSIGNING="LSM_MSG_UPDATEWAYBILLCONTRACTSIGNING";
    /**
     * 修改司机账户信息
     */
    public static final  String LSM_DRIVER_UPDATEACCOUNTPASSWORD="LSM_DRIVER_UPDATEACCOUNTPASSWORD";

    /**
     *司机支付宝预支付
     */
    public static final  String LSM_PAY_ALIPAYPREPAY="LSM_PAY_ALIPAYPREPAY";
    /**
     *司机微信预支付
     */
    public static final  String LSM_PAY_WECHATPREPAY="LSM_PAY_WECHATPREPAY";
    /**
     *司机提现申请
     */
    public static final  String LSM_PAY_NEWCASHAPPLYINFO="LSM_PAY_NEWCASHAPPLYINFO";
    /**
     *查询司机钱包余额
     */
    public static final  String LSM_PAY_QUERYDRIVERWALLET="LSM_PAY_QUERYDRIVERWALLET";
    /**
     *查询司机钱包记录
     */
    public static final  String LSM_PAY_FINDDRIVERWALLETRECORD="LSM_PAY_FINDDRIVERWALLETRECORD";
    /**
     *司机个人消息列表
     */
    public static final  String LSM_MSG_FINDPERSONALMESSAGERECORD="LSM_MSG_FINDPERSONALMESSAGERECORD";
    /**
     *司机系统消息列表
     */
    public static final  String LSM_MSG_FINDNOTICEMESSAGERECORD="LSM_MSG_FINDNOTICEMESSAGERECORD";
    /**
     *查询数据字典
     */
    public static final  String LSM_FIND_DATA_DICTIONARY="LSM_FIND_DATA_DICTIONARY";
    /**
     *绑定银行卡
     */
    public static final  String LSM_DRIVER_INSERTDRIVERBANKCARD="LSM_DRIVER_INSERTDRIVERBANKCARD";
    /**
     *查询司机的银行卡
     */
    public static final  String LSM_DRIVER_FINDDRIVERBANKCARD="LSM_DRIVER_FINDDRIVERBANKCARD";
    /**
     *删除司机绑定的银行卡
     */
    public static final  String LSM_DRIVER_DELETEDRIVERBANKCARD="LSM_DRIVER_DELETEDRIVERBANKCARD";
}
