/*
 * Holds the endpoint addresses the app's HTTP layer uses, as named string constants. Each address
 * is built by adding a path to one of two private base hosts, and the constants are grouped by
 * feature. The help and agreement pages near the middle are written out in full instead. The
 * object keeps no state and has no call order, so any caller can read a constant directly instead
 * of building the URL itself.
 */
package com.dorromex.qiyeforandroid.main.http

/**
 * HTTP请求地址
 */
object Api {

    /* IP配置 */
    private const val BASE_URL = "https://api.sample-site.example" //网络请求URL
    /**
     * This second host is used only by the website constants near the end, so changing BASE_URL
     * does not move those endpoints.
     */
    private const val BASE_URL2 = "https://web.sample-site.example" //网络请求URL
    /**
     * This is public and ends with a slash, so a caller can append a relative file path directly.
     * For example, PIC_IP + "a.jpg" gives the full file address.
     */
    const val PIC_IP = "http://files.sample-site.example/" //图片地址
    /*一、登录注册模块*/
    const val LOGIN = "$BASE_URL/login/userLogin"//登录
    const val REGISTER = "$BASE_URL/login/userRegister"//注册
    const val CHECK_TOKEN = "$BASE_URL/login/checkToken"//校验登录是否有效
    const val SET_PWD = "$BASE_URL/login/setPwd"//第三方登录设置密码
    const val WX_LOGIN = "$BASE_URL/login/wxLogin"//微信登录
    const val LOGIN_BIND = "$BASE_URL/login/loginBind"//微信登录绑定已有账号
    const val GET_BIND_THIRD_ACCOUNT = "$BASE_URL/login/getBindThirdAccount"//获取绑定的第三方账号信息
    const val GET_INVITE_CODE = "$BASE_URL/login/findInviteUserInfo"//获取用户邀请码

    /*二、消息模块*/
    const val FIND_FOLLOW_MSG_LIST = "$BASE_URL/msg/findFollowMsgList"//获取关注消息列表
    const val FIND_LEAVE_MSG_LIST = "$BASE_URL/msg/findLeaveMsgList"//获取留言消息列表
    const val DELETE_MSG = "$BASE_URL/msg/deleteMsg"//删除消息列表
    const val READ_MSG_INFO = "$BASE_URL/msg/readMsgInfo"//修改消息阅读状态
    const val FIND_DISCUSS_MSG_LIST = "$BASE_URL/msg/findDiscussMsgList"//获取评论消息列表
    const val MESSAGE_DISPOSE = "$BASE_URL/msg/deal"//消息处理
    const val FIND_PRAISE_MSG_LIST = "$BASE_URL/msg/findPraiseMsgList"//获取点赞消息列表
    const val CUSTOMER_FEEDBACK = "$BASE_URL/msg/findAllMsgList"//获取普通消息

    /*三、分享模块*/
    const val SHARE_ARTICLE = "$BASE_URL/article/shareArticle"//分享文章

    /*四、文章模块*/
    const val RELEASE_ARTICLE = "$BASE_URL/article/saveArticleInfo"//发表文章
    const val FIND_USER_ARTICLE_LIST = "$BASE_URL/article/findUserArticleList"//查找用户文章列表
    const val DELETE_ARTICLE = "$BASE_URL/article/deleteArticleById"//删除文章
    const val GET_ARTICLE_DETAILS = "$BASE_URL/article/findArticleById"//获取文章详情
    const val ARTICLE_PRAISE = "$BASE_URL/article/praiseArticle"//文章点赞
    const val GET_PRAISE_LIST = "$BASE_URL/article/findArticlePraiseList"//获取文章点赞列表
    /**
     * The name says article, but this path sits under /recommend rather than /article.
     */
    const val GET_ALL_ARTICLE = "$BASE_URL/recommend/findRecommendList"//获取所有文章
    const val GET_FOLLOW_ARTICLE = "$BASE_URL/article/findFollowArticleList"//获取关注文章
    const val GET_ARTICLE_DATA = "$BASE_URL/article/getArticleUserData"//获取文章数据统计
    const val SEARCH_ARTICLE = "$BASE_URL/article/searchArticleList"//文章搜索

    /*五、评论模块*/
    const val DELETE_COMMENT = "$BASE_URL/discuss/deleteDiscussInfo"//删除评论
    const val COMMENT = "$BASE_URL/discuss/saveDiscussInfo"//评论
    const val COMMENT_PRAISE = "$BASE_URL/discuss/praiseDiscuss"//评论点赞
    const val COMMENT_LIST = "$BASE_URL/discuss/findDiscussInfoList"//评论列表
    const val SECOND_COMMENT_LIST = "$BASE_URL/discuss/findSubDiscussInfoList"//二级评论列表

    /*六、反馈及其他*/
    const val CREATE_FEEDBACK = "$BASE_URL/feedback/saveFeedbackInfo"//新建反馈
    /**
     * This is the same string as CREATE_FEEDBACK, so both constants reach the same endpoint.
     */
    const val FEEDBACK = "$BASE_URL/feedback/saveFeedbackInfo"//反馈
    const val HELP_PROBLEM = "docs.sample-site.example/qdq_help.html"//常见问题,使用帮助
    const val SERVICE_AGREEMENT = "docs.sample-site.example/serviceforios.html"//服务协议
    const val PRIVACY_AGREEMENT = "docs.sample-site.example/privacy-policy.html"//隐私协议
    /**
     * These two use no base constant, so changing BASE_URL or PIC_IP leaves them unchanged.
     */
    const val APP_USER_HELP = "http://files.sample-site.example/instruction.html"//启动页用户使用说明
    const val COMMON_PROBLEM = "http://files.sample-site.example/FAQ.html"//常见问题

    /*七、业务人员模块*/
    const val GET_SERVICE_LIST = "$BASE_URL/mcPro/getProCompanyList"//获取业务人员服务的公司列表
    const val SAVE_FOLLOW_INFO = "$BASE_URL/follow/saveFollowInfo"//更新用户跟进状态
    const val REQUEST_FOLLOW = "$BASE_URL/follow/addFollow"//添加跟进客户
    const val REQUEST_UNFOLLOW = "$BASE_URL/follow/unFollow"//取消跟进客户
    const val CANCEL_FOLLOW = "$BASE_URL/follow/cancelFollow"//取消关注
    const val MY_FOLLOW_LIST = "$BASE_URL/follow/findMyFollowList"//我跟进的客户
    const val FOLLOW_ME_LIST = "$BASE_URL/follow/findMyFansList"//跟进我的客户
    /*八、动态模块*/
    const val DYNAMIC_LIST = "$BASE_URL/trends/trendsArticleList"//获取动态列表
    const val DYNAMIC_DETAIL = "$BASE_URL/trends/trendsArticleDetail"//获取动态详情
    /*九、切换公司m模块*/
    const val SWITCH_COMPANY = "$BASE_URL/company/switchCompany"//切换公司
    const val EDIT_USER_INFO = "$BASE_URL/user/editUserInfo"//修改个人信息\修改默认公司
    const val SET_HEAD_PIC = "$BASE_URL/user/setHeadPic"//修改头像
    const val COMPANY_PROFILE = "$BASE_URL/company/companyProfile"//公司简介
    /*十、设置模块*/
    const val BIND_WEIXIN = "$BASE_URL/user/bindWeiXin"//绑定微信
    const val UN_BIND_WEIXIN = "$BASE_URL/user/unbindWeiXin"//解绑微信
    const val GET_APP_VERSION = "$BASE_URL/appVersion/getLastVersion"//检查APP版本
    const val EDIT_PASSWORD = "$BASE_URL/login/changePassword"//修改密码

    /*十一、统计模块*/
    const val TOTAL_BROWSE = "$BASE_URL/browse/browseState"//总浏览统计
    const val MONTH_BROWSE = "$BASE_URL/browse/browseDayOfMonthState"//月浏览统计

    /*十二、名片模块*/
    const val GET_CARD = "$BASE_URL/card/findCardByUserId"//读取名片
    /**
     * This is the same string as GET_CARD, so either name reads the same endpoint.
     */
    const val FIND_CARD_BY_USER_ID = "$BASE_URL/card/findCardByUserId"//读取用户名片
    const val SAVE_BUSINESS_CAR = "$BASE_URL/card/saveCardInfo"//修改名片

    /*其他*/
    const val GET_UPLOAD_TOKEN = "$BASE_URL/resource/getUpLoadToken"//获取上传文件token

    //快速建站
    const val FAST_CREATE_WEBSITE = "$BASE_URL2/website/websiteFastCreate"

    //根据userid获取域名
    const val GET_WEBSITE_URL = "$BASE_URL2/website/getWebsites"

    /**
     * Like the website constants above, this is served from BASE_URL2, not BASE_URL.
     */
    const val DEFAULT_PICTURE = "$BASE_URL2/website/getInitPics"//获取默认头像地址,banner

    const val DOMAIN_CHECK = "$BASE_URL2/website/checkDomain"//域名验证

    /*十三、钱包模块*/
    const val GET_PAYMENT_HISTORY = "$BASE_URL/order/findAppOrderRecordList"//获取支付记录
    const val GET_TRADE_HISTORY = "$BASE_URL/account/getAccountTradeRecordList"//获取交易记录
    const val GET_WITHDRAW_ACCOUNT = "$BASE_URL/account/getWithdrawalAccountInfo"//获取提现账号
    const val APPLY_WITHDRAW = "$BASE_URL/account/applyWithdrawal"//申请提现
    const val BIND_ALIPAY = "$BASE_URL/account/bindAlipayAccount"//绑定支付宝账号
    const val REQUEST_PAY = "$BASE_URL/order/createOrderAndPay"//创建订单并支付
    /*十四、模板模块*/
    const val GET_TEMPLATE = "$BASE_URL/template/findDefaultTemplate"//获取默认模板

    /*十五、地区模块*/
    const val FIND_REGION_LIST = "$BASE_URL/region/findRegionListByPid"//获取某个地区下的子地区
    const val FIND_REGION_CODE = "$BASE_URL/region/findRegionByDistrict"//根据地区查找地区信息


}
