/*
 * Shared top-level constants: preference keys that `AppDataIniter` reads and writes through
 * `SPUtil`, extra keys, numeric request codes for editor actions, and the source-type strings that
 * tell message categories apart.
 */
package com.dorromex.qiyeforandroid.main

/**
 * 定义常量
 */
const val FLAG = "flag"

const val TOKEN = "token"

const val COMPANY_ID = "companyId"
/**
 * 用来保存当前用户信息
 */
const val CURRENT_USER = "current_user"
/**
 * `autoLogin` reads these two keys to rebuild its login form.
 */
const val ACCOUNT = "account"
const val PASSWORD = "password"

const val DOMAIN_TAG = "check"

/**
 * 上一次登录时间
 */
const val TOKEN_TIME = "token_time"

/**
 * `autoLogin` stores `true` under this key after a successful request.
 */
const val IS_LOGIN = "isLogin"
const val FIRST_LOGIN = "first_login"
const val GUIDE_PAGE_VERSION = "first_login"


/**
 * 极光推送，接收消息的参数
 */
const val MESSAGE_FILTER = "JPUSH_message_filter"

const val WEB_CACHE = "/webcache"

const val UPLOAD_TOKEN = "upload_token"

const val WEB_URL = "webUrl"
const val ARTICLE_ID = "articleId"
const val MESSAGE_TYPE = "message_type"
const val PUSH_MESSAGE = "push_message"
const val NOTIFICATION = "Notification"

/**
 * These three-digit codes stand for the editor's add actions.
 */
const val ADD_TXT = 101 //添加文本
const val ADD_SUB = 102//添加小标题
const val ADD_IMG = 103//添加图片

/**
 * Each change code is the matching add code with one more digit (101→1011, 103→1031 and 1032), so
 * it can never equal an add code.
 */
const val CHANGE_TXT = 1011 //修改文本
const val CHANGE_IMG = 1031//修改图片
const val CHANGE_COVERPIC = 1032//修改封面图片

/**咨询类型*/
const val CUS_CONSULTATION = "CUS_CONSULTATION"
/**投诉类型*/
const val CUS_COMPLAIN = "CUS_COMPLAIN"
/**建议类型*/
const val CUS_ADVICE = "CUS_ADVICE"


//回复,评论,阅读,被关注,消息
const val SYS = "SYS"

const val SOURCE_DISCUSS_PRAISE = "DISCUSS_PRAISE" //  途径评论点赞

const val SOURCE_ARTICLE_READ = "ARTICLE_ARTICLE_READ" //   内容阅读

const val SOURCE_DISCUSS_DISCUSS = "DISCUSS_DISCUSS" //    评论回复

const val SOURCE_ARTICLE_DISCUSS = "ARTICLE_DISCUSS" //     内容评论

const val SOURCE_PRAISE = "PRAISE" //     点赞

const val SOURCE_LEAVE = "LEAVE" //     留言

const val SOURCE_FOLLOW = "FOLLOW" //   关注

const val FOLLOW_TRENDS = "FOLLOW_TRENDS"    //   最新

const val FOLLOWED = "FOLLOWED" //   登录用户被关注

const val SOURCE_DISCUSS = "DISCUSS" //    评论

const val SOURCE_ARTICLE_PRAISE = "ARTICLE_PRAISE" //   内容通知点赞

/**
 * The seeded help row uses this value both as its id and as its type.
 */
const val MSG_TYPE_HELP = "HELP" //   HELP消息类型

const val RECOMMEND = "RECOMMEND" //  推荐
