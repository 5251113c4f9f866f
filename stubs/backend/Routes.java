// Stand-in for the app's backend: the JSON endpoints (see BackendServer). Each answers from the
// server's state; a refusal throws BackendServer.Refuse with the code and msg the screen shows.
package backend;

import backend.BackendServer.Article;
import backend.BackendServer.Call;
import backend.BackendServer.Company;
import backend.BackendServer.CustomerMsg;
import backend.BackendServer.Discuss;
import backend.BackendServer.Feedback;
import backend.BackendServer.Follow;
import backend.BackendServer.Msg;
import backend.BackendServer.Order;
import backend.BackendServer.Plan;
import backend.BackendServer.Region;
import backend.BackendServer.Route;
import backend.BackendServer.Subscription;
import backend.BackendServer.Trade;
import backend.BackendServer.Trend;
import backend.BackendServer.User;
import backend.BackendServer.Visit;

import com.google.gson.reflect.TypeToken;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import static backend.BackendServer.refuse;

final class Routes {

    private static final long SMS_VALID_MS = 10 * 60_000L;
    private final BackendServer s;

    Routes(BackendServer s) {
        this.s = s;
    }

    void register(Map<String, Route> r) {
        // ---- SMS service (used by the SMSSDK stand-in) and push service (JPush stand-in) ----
        r.put("/sms/send", c -> {
            String phone = c.p("phone"), zone = c.p("zone").replace("+", "");
            boolean mainland = zone.isEmpty() || zone.equals("86");
            if (!phone.matches(mainland ? "1\\d{10}" : "\\d{5,15}")) throw refuse(400, "手机号格式不正确");
            String code = s.digits(4);
            s.smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
            // The code is only printed to the server's standard output and is never sent to the
            // phone as a text message.
            System.out.println("[SMS] +" + (zone.isEmpty() ? "86" : zone) + " " + phone
                    + ": 【企动圈】您的验证码是 " + code + "，10分钟内有效。");
            c.msg = "验证码已发送";
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("phone", phone);
            m.put("expiresIn", SMS_VALID_MS / 1000);
            return m;
        });
        r.put("/push/pull", c -> {
            // Nothing is pushed to the device: it fetches its own queue, and the queue is removed
            // on that first fetch, so each queued push is handed out once.
            List<Map<String, Object>> queue = s.pushes.remove(c.p("registrationId"));
            return queue == null ? new ArrayList<>() : queue;
        });

        // ---- login and account ----
        r.put("/login/userLogin", c -> {
            String account = c.p("account"), password = c.p("password");
            if (account.isEmpty() || password.isEmpty()) throw refuse(400, "请输入账号和密码");
            User u = null;
            for (User x : s.users.values()) if (account.equals(x.phone) || account.equals(x.account)) u = x;
            if (u == null) throw refuse(404, "账号不存在");
            if (u.password == null || u.password.isEmpty()) throw refuse(400, "该账号未设置密码，请用验证码登录");
            if (!u.password.equals(password)) throw refuse(400, "账号或密码错误");
            c.msg = "登录成功";
            return login(u, c);
        });
        r.put("/login/userRegister", c -> {
            String phone = c.p("phone"), password = c.p("password"), invite = c.p("inviteCode");
            if (!phone.matches("1\\d{10}")) throw refuse(400, "手机号格式不正确");
            checkPassword(password);
            if (s.userByPhone(phone) != null) throw refuse(400, "该手机号已注册");
            User inviter = null;
            if (!invite.isEmpty()) {
                for (User x : s.users.values()) if (invite.equalsIgnoreCase(x.inviteCode)) inviter = x;
                if (inviter == null) throw refuse(400, "邀请码无效");
            }
            checkSms(phone, c.p("code"));
            User u = newUser(phone);
            u.password = password;
            u.invitedBy = inviter == null ? null : inviter.userId;
            c.msg = "注册成功";
            return login(u, c);
        });
        r.put("/login/loginBind", c -> {
            String phone = c.p("phone"), openid = c.p("openid");
            if (!phone.matches("1\\d{10}")) throw refuse(400, "手机号格式不正确");
            User u = s.userByPhone(phone);
            if (!openid.isEmpty()) {
                User other = byOpenid(openid);
                if (other != null && other != u) throw refuse(400, "该微信已绑定其他账号");
            }
            checkSms(phone, c.p("code"));
            if (u == null) u = newUser(phone);
            if (!openid.isEmpty()) bindWeixin(u, openid, c.p("unionid"));
            c.msg = "登录成功";
            return login(u, c);
        });
        r.put("/login/wxLogin", c -> {
            if (c.p("openid").isEmpty() || c.p("access_token").isEmpty()) throw refuse(400, "微信授权失败");
            User u = byOpenid(c.p("openid"));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("resCode", u == null ? 1 : 0);
            m.put("data", u == null ? null : login(u, c));
            c.msg = u == null ? "请绑定手机号" : "登录成功";
            return m;
        });
        r.put("/login/setPwd", c -> {
            String phone = c.p("phone"), password = c.p("password");
            if (!phone.matches("\\d{5,15}")) throw refuse(400, "手机号格式不正确");
            checkPassword(password);
            User u = s.userByPhone(phone);
            if (u == null) throw refuse(404, "该手机号未注册");
            checkSms(phone, c.p("code"));
            u.password = password;
            c.msg = "密码设置成功";
            // The signed-in user keeps the token it holds (SetPasswordActivity keeps it); a new one only when none.
            return u.token == null ? login(u, c) : session(u, c);
        });
        r.put("/login/changePassword", c -> {
            User u = s.auth(c);
            checkPassword(c.p("newPassword"));
            u.password = c.p("newPassword");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("user", login(u, c));
            m.put("company", companyList(u));
            c.msg = "密码修改成功";
            return m;
        });
        r.put("/login/checkToken", c -> {
            s.auth(c);
            c.msg = "登录有效";
            return null;
        });
        r.put("/login/getBindThirdAccount", c -> {
            User u = s.auth(c);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("weixin", u.openid == null ? null : weixinJson(u));
            return m;
        });
        r.put("/user/bindWeiXin", c -> {
            User u = s.auth(c);
            String openid = c.p("openid");
            if (openid.isEmpty() || c.p("access_token").isEmpty()) throw refuse(400, "微信授权失败");
            User other = byOpenid(openid);
            if (other != null && other != u) throw refuse(400, "该微信已绑定其他账号");
            bindWeixin(u, openid, "");
            c.msg = "绑定成功";
            return weixinJson(u);
        });
        r.put("/user/unbindWeiXin", c -> {
            User u = s.auth(c);
            if (u.openid == null) throw refuse(400, "未绑定微信");
            u.openid = u.unionid = u.wxNickname = null;
            c.msg = "解绑成功";
            return null;
        });
        r.put("/user/setHeadPic", c -> {
            User u = s.auth(c);
            if (c.p("headPic").isEmpty()) throw refuse(400, "请选择头像");
            u.userPic = s.resource(c.p("headPic"));
            c.msg = "头像已更新";
            return s.userJson(u);
        });
        r.put("/user/editUserInfo", c -> {
            User u = s.auth(c);
            if (c.p("userName").isEmpty()) throw refuse(400, "请输入昵称");
            u.userName = c.p("userName");
            c.msg = "修改成功";
            return s.userJson(u);
        });
        r.put("/login/findInviteUserInfo", c -> {
            User u = s.auth(c);
            if (u.inviteCode == null) u.inviteCode = "Q" + u.userId.toUpperCase(Locale.ROOT);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("inviteCode", u.inviteCode);
            m.put("title", s.inviteTitle);
            m.put("description", s.inviteDescription);
            m.put("shareUrl", s.url() + "/invite/" + u.inviteCode);
            m.put("userName", s.name(u));
            m.put("userId", u.userId);
            m.put("account", u.account);
            return m;
        });
        r.put("/appVersion/getLastVersion", c -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("createDate", s.version.createDate);
            m.put("required", s.version.required);
            m.put("title", s.version.title);
            m.put("content", s.version.content);
            m.put("url", s.abs(s.version.path));
            m.put("versionCode", s.version.versionCode);
            m.put("versionId", s.version.versionId);
            m.put("versionName", s.version.versionName);
            return m;
        });
        r.put("/resource/getUpLoadToken", c -> {
            User u = s.auth(c);
            long deadline = System.currentTimeMillis() / 1000 + 3600;
            String policy = "{\"scope\":\"app\",\"deadline\":" + deadline + "}";
            String token = "backend:" + s.token() + ":" + Base64.getUrlEncoder()
                    .encodeToString(policy.getBytes(StandardCharsets.UTF_8));
            s.uploadTokens.put(token, new Object[]{u.userId, deadline});
            Map<String, String> m = new LinkedHashMap<>();
            m.put("uploadToken", token);
            return m;
        });
        r.put("/feedback/saveFeedbackInfo", c -> {
            if (c.p("content").isEmpty()) throw refuse(400, "请输入反馈内容");
            User u = s.viewer(c);
            Feedback f = new Feedback();
            f.userId = u == null ? null : u.userId;
            f.content = c.p("content");
            f.contact = c.p("contact");
            f.pics = c.p("pics");
            f.createDate = s.now();
            s.feedbacks.add(f);
            c.msg = "提交成功";
            return null;
        });

        // ---- circle: articles ----
        r.put("/recommend/findRecommendList", c -> {
            User v = s.viewer(c);
            String mark = c.p("queryMark");
            Set<String> given = s.recommendMarks.get(mark);
            int page = c.i("page", 0);
            if (given == null) {
                mark = s.id("rec");
                s.recommendMarks.put(mark, given = new LinkedHashSet<>());
                page = 0;
            }
            List<Map<String, Object>> batch = new ArrayList<>();
            String lastKey = c.p("lastKey");
            for (Article a : newestFirst(liveArticles())) {
                if (batch.size() == 10) break;
                if (given.add(a.articleId)) {
                    batch.add(s.articleJson(a, v));
                    lastKey = a.articleId;
                }
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("lastKey", lastKey.isEmpty() ? null : lastKey);
            m.put("page", batch.isEmpty() ? page : page + 1);
            m.put("queryMark", mark);
            m.put("articles", batch);
            c.msg = batch.isEmpty() ? "暂无新的推荐" : "为你推荐" + batch.size() + "篇文章";
            return m;
        });
        r.put("/article/findFollowArticleList", c -> {
            User u = s.auth(c);
            List<Article> list = new ArrayList<>();
            for (Article a : liveArticles()) if (s.follows(u.userId, a.userId)) list.add(a);
            return articleList(olderThan(list, c.l("queryTime", 0), c.i("num", 10)), u);
        });
        r.put("/article/searchArticleList", c -> {
            User v = s.viewer(c);
            String key = c.p("queryKey").toLowerCase(Locale.ROOT);
            List<Article> list = new ArrayList<>();
            if (!key.isEmpty()) {
                for (Article a : newestFirst(liveArticles())) {
                    StringBuilder text = new StringBuilder(a.bigTitle).append('\n').append(s.name(s.users.get(a.userId)));
                    for (Map<String, String> item : a.contentList) {
                        if (!"img".equals(item.get("tag"))) text.append('\n').append(item.get("content"));
                    }
                    if (text.toString().toLowerCase(Locale.ROOT).contains(key)) list.add(a);
                }
            }
            return articleList(page(list, c.i("page", 1), c.i("pageSize", 10)), v);
        });
        r.put("/article/findUserArticleList", c -> {
            User v = s.viewer(c);
            String userId = c.p("userId").isEmpty() && v != null ? v.userId : c.p("userId");
            if (!s.users.containsKey(userId)) throw refuse(404, "用户不存在");
            List<Article> list = new ArrayList<>();
            for (Article a : liveArticles()) if (a.userId.equals(userId)) list.add(a);
            return articleList(olderThan(list, c.l("queryTime", 0), c.i("pageSize", 10)), v);
        });
        r.put("/article/getArticleUserData", c -> {
            User v = s.viewer(c);
            Article a = s.liveArticle(c.p("articleId"));
            if (v == null || !v.userId.equals(a.userId)) a.browseNum++;
            User author = s.users.get(a.userId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("articleId", a.articleId);
            m.put("viewUrl", s.url() + "/article/view/");
            m.put("userId", a.userId);
            m.put("userName", s.name(author));
            m.put("browseNum", a.browseNum);
            m.put("discussNum", s.discussNum(a));
            m.put("praise", v != null && a.praises.containsKey(v.userId));
            m.put("praiseNum", a.praises.size());
            m.put("card", s.cardJson(author, v));
            m.put("shareNum", a.shareNum);
            return m;
        });
        r.put("/article/findArticleById", c -> s.articleJson(s.liveArticle(c.p("articleId")), s.viewer(c)));
        r.put("/article/praiseArticle", c -> {
            User u = s.auth(c);
            Article a = s.liveArticle(c.p("articleId"));
            boolean praised = s.praiseArticle(u, a, s.now());
            c.msg = praised ? "点赞成功" : "已取消点赞";
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("praiseNum", a.praises.size());
            m.put("isPraised", praised ? 1 : 0);
            return m;
        });
        r.put("/article/shareArticle", c -> {
            Article a = s.liveArticle(c.p("articleId"));
            a.shareNum++;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("shareNum", a.shareNum);
            return m;
        });
        r.put("/article/deleteArticleById", c -> {
            User u = s.auth(c);
            Article a = s.liveArticle(c.p("articleId"));
            if (!a.userId.equals(u.userId)) throw refuse(403, "只能删除自己的文章");
            a.deleted = true;
            c.msg = "删除成功";
            return null;
        });
        r.put("/article/findArticlePraiseList", c -> {
            s.viewer(c);
            Article a = s.liveArticle(c.p("sourceId"));
            List<Map.Entry<String, Long>> all = new ArrayList<>(a.praises.entrySet());
            Collections.reverse(all);
            List<Map<String, Object>> lists = new ArrayList<>();
            for (Map.Entry<String, Long> e : page(all, c.i("page", 1), c.i("pageSize", 20))) {
                User from = s.users.get(e.getKey());
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("createDate", e.getValue());
                m.put("fromUserId", e.getKey());
                m.put("fromUserName", s.name(from));
                m.put("fromUserPic", from == null ? "" : s.abs(from.userPic));
                m.put("isDel", "0");
                m.put("praiseId", a.articleId + "-" + e.getKey());
                m.put("sourceId", a.articleId);
                m.put("updateDate", e.getValue());
                lists.add(m);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("count", all.size());
            m.put("lists", lists);
            return m;
        });
        r.put("/article/saveArticleInfo", c -> {
            User u = s.auth(c);
            String title = c.p("bigTitle");
            if (title.isEmpty()) throw refuse(400, "请输入文章标题");
            List<Map<String, String>> content;
            try {
                content = s.gson.fromJson(c.p("content"), new TypeToken<List<Map<String, String>>>() {}.getType());
            } catch (RuntimeException e) {
                throw refuse(400, "文章内容格式错误");
            }
            List<Map<String, String>> items = new ArrayList<>();
            if (content != null) {
                for (Map<String, String> item : content) {
                    if (item == null || item.get("content") == null || item.get("content").trim().isEmpty()) continue;
                    Map<String, String> m = new LinkedHashMap<>();
                    m.put("tag", item.get("tag") == null ? "p" : item.get("tag"));
                    m.put("content", item.get("content"));
                    items.add(m);
                }
            }
            if (items.isEmpty()) throw refuse(400, "请输入文章内容");
            Article a;
            String articleId = c.p("articleId");
            if (articleId.isEmpty()) {
                a = new Article();
                a.articleId = s.id("a");
                a.userId = u.userId;
                a.createDate = s.now();
                s.articles.put(a.articleId, a);
            } else {
                a = s.liveArticle(articleId);
                if (!a.userId.equals(u.userId)) throw refuse(403, "只能编辑自己的文章");
            }
            a.bigTitle = title;
            a.contentList = items;
            a.templateId = s.template.templateId;
            a.showBcard = c.i("showBcard", 0) == 1 ? 1 : 0;
            a.updateDate = s.now();
            a.articleDesc = "";
            String firstImage = "";
            for (Map<String, String> item : items) {
                if ("p".equals(item.get("tag")) && a.articleDesc.isEmpty()) {
                    String t = item.get("content").trim();
                    a.articleDesc = t.length() > 60 ? t.substring(0, 60) : t;
                }
                if ("img".equals(item.get("tag")) && firstImage.isEmpty()) firstImage = item.get("content");
            }
            a.coverPic = c.p("coverPic").isEmpty() ? firstImage : c.p("coverPic");
            c.msg = "发布成功";
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("articleId", a.articleId);
            m.put("linkUrl", s.url() + "/article/share/" + a.articleId);
            m.put("viewUrl", s.url() + "/article/view/");
            return m;
        });
        r.put("/template/findDefaultTemplate", c -> s.templateJson(s.template.templateId));

        // ---- circle: comments ----
        r.put("/discuss/findDiscussInfoList", c -> {
            User v = s.viewer(c);
            Article a = s.liveArticle(c.p("sourceId"));
            Discuss high = "yes".equals(c.p("isHigh")) ? s.discusses.get(c.p("discussId")) : null;
            if (high != null && (!s.live(high) || high.headId != null || !a.articleId.equals(high.articleId))) high = null;
            List<Discuss> list = new ArrayList<>();
            for (Discuss d : s.discusses.values()) {
                if (s.live(d) && d.headId == null && a.articleId.equals(d.articleId) && d != high) list.add(d);
            }
            list = olderThanD(list, c.l("queryTime", 0), c.i("num", 20));
            List<Map<String, Object>> out = new ArrayList<>();
            if (high != null) out.add(commentJson(high, v, true));
            for (Discuss d : list) out.add(commentJson(d, v, false));
            return out;
        });
        r.put("/discuss/findSubDiscussInfoList", c -> {
            User v = s.viewer(c);
            Discuss head = s.discusses.get(c.p("sourceId"));
            if (!s.live(head)) throw refuse(404, "评论不存在或已删除");
            if (head.headId != null) head = s.discusses.get(head.headId);
            Discuss high = "yes".equals(c.p("isHigh")) ? s.discusses.get(c.p("discussId")) : null;
            if (high != null && (!s.live(high) || !head.discussId.equals(high.headId))) high = null;
            List<Discuss> replies = new ArrayList<>();
            for (Discuss d : replies(head)) if (d != high) replies.add(d);
            List<Map<String, Object>> out = new ArrayList<>();
            if (high != null) out.add(replyJson(high, v, true));
            for (Discuss d : olderThanD(replies, c.l("queryTime", 0), c.i("num", 20))) out.add(replyJson(d, v, false));
            Map<String, Object> m = replyJson(head, v, false);
            m.put("count", replies(head).size());
            m.put("discussList", out);
            return m;
        });
        r.put("/discuss/saveDiscussInfo", c -> {
            User u = s.auth(c);
            String content = c.p("content");
            if (content.isEmpty()) throw refuse(400, "请输入评论内容");
            Discuss d = s.addDiscuss(u, c.p("sourceId"), content, c.p("toUserId"), s.now());
            User to = s.users.get(d.toUserId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("content", d.content);
            m.put("count", d.headId == null ? s.discussNum(s.articles.get(d.articleId))
                    : replies(s.discusses.get(d.headId)).size());
            m.put("createDate", d.createDate);
            m.put("createId", u.userId);
            m.put("discussId", d.discussId);
            m.put("fromUserId", u.userId);
            m.put("fromUserName", s.name(u));
            m.put("originId", d.articleId);
            m.put("sourceCode", d.headId == null ? "ARTICLE" : "DISCUSS");
            m.put("sourceId", d.headId == null ? d.articleId : d.headId);
            m.put("toUserId", d.toUserId);
            m.put("userPic", s.abs(u.userPic));
            m.put("toUserName", s.name(to));
            c.msg = "评论成功";
            return m;
        });
        r.put("/discuss/praiseDiscuss", c -> {
            User u = s.auth(c);
            Discuss d = s.discusses.get(c.p("discussId"));
            if (!s.live(d)) throw refuse(404, "评论不存在或已删除");
            boolean praised = s.praiseDiscuss(u, d, s.now());
            c.msg = praised ? "点赞成功" : "已取消点赞";
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("isPraised", praised ? 1 : 0);
            m.put("praiseNum", d.praises.size());
            return m;
        });
        r.put("/discuss/deleteDiscussInfo", c -> {
            User u = s.auth(c);
            Discuss d = s.discusses.get(c.p("discussId"));
            if (!s.live(d)) throw refuse(404, "评论不存在或已删除");
            Article a = s.articles.get(d.articleId);
            if (!u.userId.equals(d.fromUserId) && (a == null || !u.userId.equals(a.userId))) {
                throw refuse(403, "只能删除自己的评论");
            }
            d.deleted = true;
            c.msg = "删除成功";
            return null;
        });

        // ---- follows ----
        r.put("/follow/saveFollowInfo", c -> {
            User u = s.auth(c);
            c.msg = s.follow(u, c.p("toId"), s.now()) ? "关注成功" : "已关注";
            return null;
        });
        r.put("/follow/cancelFollow", c -> {
            User u = s.auth(c);
            String toId = c.p("toId");
            for (Follow f : new ArrayList<>(s.follows)) {
                if (f.fromId.equals(u.userId) && f.toId.equals(toId)) s.follows.remove(f);
            }
            c.msg = "已取消关注";
            return null;
        });
        r.put("/follow/findMyFansList", c -> fansList(c, true));
        r.put("/follow/findMyFollowList", c -> fansList(c, false));

        // ---- messages ----
        r.put("/msg/findFollowMsgList", c -> msgList(c, "FOLLOW"));
        r.put("/msg/findDiscussMsgList", c -> msgList(c, "DISCUSS"));
        r.put("/msg/findPraiseMsgList", c -> msgList(c, "PRAISE"));
        r.put("/msg/findLeaveMsgList", c -> msgList(c, "LEAVE"));
        r.put("/msg/deleteMsg", c -> {
            s.msgs.remove(ownMsg(c).msgId);
            c.msg = "删除成功";
            return null;
        });
        r.put("/msg/readMsgInfo", c -> {
            ownMsg(c).isRead = 1;
            c.msg = "已读";
            return null;
        });

        // ---- card, regions ----
        r.put("/card/findCardByUserId", c -> {
            User v = s.viewer(c);
            User u = s.users.get(c.p("userId").isEmpty() && v != null ? v.userId : c.p("userId"));
            if (u == null) throw refuse(404, "名片不存在");
            return s.cardJson(u, v);
        });
        r.put("/card/saveCardInfo", c -> {
            User u = s.auth(c);
            String name = c.p("userName"), phone = c.p("phone"), email = c.p("email");
            if (name.isEmpty()) throw refuse(400, "请输入姓名");
            if (!phone.isEmpty() && !phone.matches("1\\d{10}")) throw refuse(400, "手机号格式不正确");
            if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw refuse(400, "邮箱格式不正确");
            String province = code(c.p("provinceCode")), city = code(c.p("cityCode"));
            if ((!province.isEmpty() && s.region(province) == null) || (!city.isEmpty() && s.region(city) == null)) {
                throw refuse(400, "所选地区不存在");
            }
            if (!c.p("cardId").isEmpty() && !c.p("cardId").equals(u.card.cardId)) throw refuse(403, "只能修改自己的名片");
            u.userName = name;
            if (!c.p("userPic").isEmpty()) u.userPic = c.p("userPic");
            u.card.phone = phone;
            u.card.weixinNo = c.p("weixinNo");
            u.card.weixinQr = c.p("weixinQr");
            u.card.qq = c.p("qq");
            u.card.email = email;
            u.card.firmName = c.p("firmName");
            u.card.firmPost = c.p("firmPost");
            u.card.provinceCode = province;
            u.card.cityCode = city;
            u.card.address = c.p("address");
            u.card.serviceDesc = c.p("serviceDesc");
            c.msg = "保存成功";
            return s.cardJson(u, null);
        });
        r.put("/region/findRegionListByPid", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Region g : s.regions) {
                if (String.valueOf(g.pid).equals(c.p("pid"))) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("cityName", g.name);
                    m.put("id", g.id);
                    out.add(m);
                }
            }
            return out;
        });
        r.put("/region/findRegionByDistrict", c -> {
            String name = c.p("cityName");
            if (name.isEmpty()) throw refuse(400, "请输入城市名称");
            for (Region g : s.regions) {
                Region parent = s.region(String.valueOf(g.pid));
                if (parent == null) continue; // provinces: the city or district is asked for
                if (!(g.name.equals(name) || strip(g.name).equals(strip(name)))) continue;
                Region city = parent.pid == 0 ? g : parent;
                Region district = parent.pid == 0 ? null : g;
                Region province = s.region(String.valueOf(city.pid));
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("cityName", city.name);
                m.put("cityCode", city.id);
                m.put("districtName", district == null ? "" : district.name);
                m.put("districtCode", district == null ? -1 : district.id);
                m.put("provinceName", province.name);
                m.put("provinceCode", province.id);
                return m;
            }
            throw refuse(404, "未找到该城市");
        });

        // ---- websites and companies ----
        r.put("/website/getWebsites", c -> {
            User u = s.auth(c);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Company co : s.companiesOf(u)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("domain", co.domain);
                m.put("logo", s.abs(co.logo));
                m.put("websiteName", co.name);
                m.put("websiteUrl", s.siteUrl(co));
                out.add(m);
            }
            return out;
        });
        r.put("/website/getInitPics", c -> {
            List<Map<String, Object>> out = new ArrayList<>();
            for (Map<String, String> p : s.initPics) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("ossId", p.get("ossId"));
                m.put("url", s.abs(p.get("path")));
                m.put("path", "");
                m.put("isNative", false);
                out.add(m);
            }
            return out;
        });
        r.put("/website/checkDomain", c -> {
            s.auth(c);
            checkDomain(c.p("domain"));
            c.msg = "该域名可以使用";
            return null;
        });
        r.put("/website/websiteFastCreate", c -> {
            User u = s.auth(c);
            String domain = c.p("domain").toLowerCase(Locale.ROOT);
            checkDomain(domain);
            if (c.p("companyName").isEmpty()) throw refuse(400, "请输入公司名称");
            String province = code(c.p("provinceCode")), city = code(c.p("cityCode")), district = code(c.p("districtCode"));
            if (s.region(province) == null || s.region(city) == null) throw refuse(400, "请选择公司所在地区");
            Company co = new Company();
            co.companyId = s.id("co");
            co.ownerId = u.userId;
            co.name = c.p("companyName");
            co.domain = domain;
            co.intro = c.p("companyIntro");
            co.provinceCode = province;
            co.cityCode = city;
            co.districtCode = district;
            co.phone = u.phone;
            for (String ossId : c.p("sysPics").split(",")) {
                for (Map<String, String> p : s.initPics) if (p.get("ossId").equals(ossId.trim())) co.pics.add(p.get("path"));
            }
            for (String id : c.p("uploadPics").split(",")) if (!id.trim().isEmpty()) co.pics.add(s.resource(id.trim()));
            co.logo = co.pics.isEmpty() ? "" : co.pics.get(0);
            co.createDate = s.now();
            co.abortDate = co.createDate + 365L * 24 * 3600_000L;
            s.companies.put(co.companyId, co);
            if (u.currentCompanyId == null) u.currentCompanyId = co.companyId;
            c.msg = "网站创建成功";
            return s.companyJson(co);
        });
        r.put("/website/leaveMessage", c -> {
            Company co = null;
            for (Company x : s.companies.values()) if (x.domain.equalsIgnoreCase(c.p("domain")) || x.companyId.equals(c.p("companyId"))) co = x;
            if (co == null) throw refuse(404, "网站不存在");
            String type = c.p("msgType").isEmpty() ? "CUS_CONSULTATION" : c.p("msgType");
            if (!type.matches("CUS_CONSULTATION|CUS_ADVICE|CUS_COMPLAIN")) throw refuse(400, "留言类型不正确");
            if (c.p("leaveName").isEmpty() || c.p("contact").isEmpty() || c.p("issue").isEmpty()) {
                throw refuse(400, "请填写姓名、联系方式和留言内容");
            }
            Msg m = s.leaveMessage(co, c.p("leaveName"), c.p("contact"), c.p("issue"), type);
            c.msg = "留言成功";
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("msgId", m.msgId);
            return out;
        });
        r.put("/company/switchCompany", c -> {
            User u = s.auth(c);
            Company co = s.companies.get(c.p("companyId"));
            if (co == null || !u.userId.equals(co.ownerId)) throw refuse(403, "无权切换到该公司");
            u.currentCompanyId = co.companyId;
            c.msg = "切换成功";
            return s.companyJson(co);
        });
        r.put("/company/companyProfile", c -> {
            User v = s.viewer(c);
            Company co = s.companies.get(c.p("companyId"));
            if (co == null) throw refuse(404, "公司不存在");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("businessScope", co.businessScope);
            m.put("companyId", co.companyId);
            m.put("content", co.intro);
            m.put("domain", co.domain);
            m.put("email", co.email);
            m.put("extPhone", null);
            m.put("industryType", co.industryType);
            m.put("isFollow", v != null && co.followers.contains(v.userId));
            m.put("logo", s.abs(co.logo));
            m.put("name", co.name);
            m.put("phone", co.phone);
            m.put("pic", co.pics.isEmpty() ? "" : s.abs(co.pics.get(0)));
            return m;
        });
        r.put("/follow/addFollow", c -> companyFollow(c, true));
        r.put("/follow/unFollow", c -> companyFollow(c, false));
        r.put("/trends/trendsArticleDetail", c -> {
            User v = s.viewer(c);
            Trend t = s.trends.get(c.p("articleId"));
            if (t == null) throw refuse(404, "动态不存在");
            Company co = s.companies.get(t.companyId);
            List<String> pics = new ArrayList<>();
            for (String p : t.pics) pics.add(s.abs(p));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("articleId", t.articleId);
            m.put("bigTitle", t.bigTitle);
            m.put("companyId", t.companyId);
            m.put("companyName", co.name);
            m.put("shareUrl", s.url() + "/trends/" + t.articleId + ".html");
            m.put("createDate", t.createDate);
            m.put("description", t.description);
            m.put("entryName", t.entryName);
            m.put("isFollow", v != null && co.followers.contains(v.userId));
            m.put("updateDate", t.createDate);
            m.put("companyLogo", s.abs(co.logo));
            m.put("content", t.content);
            m.put("pics", pics);
            return m;
        });

        // ---- console: statistics, customer messages ----
        r.put("/browse/browseState", c -> {
            Company co = s.currentCompany(s.auth(c));
            Map<String, Integer> n = new LinkedHashMap<>();
            for (String ch : new String[]{"pc", "wap", "mp", "app"}) n.put(ch, 0);
            long updated = co.createDate;
            for (Visit v : s.visits) {
                if (!v.companyId.equals(co.companyId)) continue;
                n.put(v.channel, n.get(v.channel) + 1);
                updated = Math.max(updated, v.time);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("app", n.get("app"));
            m.put("browseStatId", "bs" + co.companyId);
            m.put("companyId", co.companyId);
            m.put("isDel", "0");
            m.put("createDate", new SimpleDateFormat("yyyy-MM-dd").format(co.createDate));
            m.put("mp", n.get("mp"));
            m.put("pc", n.get("pc"));
            m.put("updateDate", updated);
            m.put("wap", n.get("wap"));
            m.put("wpa", 0);
            m.put("total", (long) (n.get("pc") + n.get("wap") + n.get("mp") + n.get("app")));
            return m;
        });
        r.put("/browse/browseDayOfMonthState", c -> {
            Company co = s.currentCompany(s.auth(c));
            Calendar cal = Calendar.getInstance();
            int today = cal.get(Calendar.DAY_OF_MONTH);
            String[] channels = {"pc", "wap", "mp", "app"};
            String[] names = {"PC", "手机", "小程序", "APP"};
            int[][] counts = new int[channels.length][today];
            Calendar t = Calendar.getInstance();
            for (Visit v : s.visits) {
                t.setTimeInMillis(v.time);
                if (!v.companyId.equals(co.companyId) || t.get(Calendar.YEAR) != cal.get(Calendar.YEAR)
                        || t.get(Calendar.MONTH) != cal.get(Calendar.MONTH)) continue;
                for (int i = 0; i < channels.length; i++) {
                    if (channels[i].equals(v.channel)) counts[i][t.get(Calendar.DAY_OF_MONTH) - 1]++;
                }
            }
            List<Map<String, Object>> series = new ArrayList<>();
            for (int i = 0; i < channels.length; i++) {
                List<Integer> data = new ArrayList<>();
                for (int d : counts[i]) data.add(d);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("name", names[i]);
                m.put("smooth", true);
                m.put("type", "line");
                m.put("data", data);
                series.add(m);
            }
            List<String> days = new ArrayList<>();
            for (int d = 1; d <= today; d++) days.add(String.valueOf(d));
            Map<String, Object> m = new LinkedHashMap<>();
            List<String> legend = new ArrayList<>();
            Collections.addAll(legend, names);
            m.put("legendData", legend);
            m.put("series", series);
            m.put("xAxisData", days);
            return m;
        });
        r.put("/msg/findAllMsgList", c -> {
            User u = s.auth(c);
            Company co = c.p("companyId").isEmpty() ? s.currentCompany(u) : s.companies.get(c.p("companyId"));
            if (co == null || !u.userId.equals(co.ownerId)) throw refuse(403, "无权查看该公司的消息");
            long from = day(c.p("startDate"), 0), to = day(c.p("endDate"), 1);
            List<CustomerMsg> list = new ArrayList<>();
            for (CustomerMsg m : s.customerMsgs.values()) {
                if (m.companyId.equals(co.companyId) && (c.p("msgType").isEmpty() || c.p("msgType").equals(m.msgType))
                        && (from < 0 || m.createDate >= from) && (to < 0 || m.createDate < to)) list.add(m);
            }
            list.sort((a, b) -> Long.compare(b.createDate, a.createDate));
            List<Map<String, Object>> lists = new ArrayList<>();
            for (CustomerMsg m : page(list, c.i("page", 1), c.i("pageSize", 10))) lists.add(customerJson(m));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("count", list.size());
            m.put("lists", lists);
            return m;
        });
        r.put("/msg/deal", c -> {
            User u = s.auth(c);
            CustomerMsg m = s.customerMsgs.get(c.p("msgId"));
            Company co = m == null ? null : s.companies.get(m.companyId);
            if (co == null || !u.userId.equals(co.ownerId)) throw refuse(404, "消息不存在");
            if (c.p("dealResult").isEmpty()) throw refuse(400, "请输入处理结果");
            m.dealFlag = 1;
            m.dealResult = c.p("dealResult");
            m.updateDate = s.now();
            c.msg = "处理成功";
            return customerJson(m);
        });

        // ---- account, services, orders ----
        r.put("/account/getWithdrawalAccountInfo", c -> {
            User u = s.auth(c);
            int balance = balance(u);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("account", u.account);
            m.put("balance", balance);
            m.put("alipayAccount", u.alipayAccount);
            m.put("alipayRealName", u.alipayRealName);
            m.put("sex", 0);
            m.put("userId", u.userId);
            m.put("withdrawalBalance", balance);
            return m;
        });
        r.put("/account/bindAlipayAccount", c -> {
            User u = s.auth(c);
            if (c.p("alipayAccount").isEmpty() || c.p("alipayRealName").isEmpty()) throw refuse(400, "请输入支付宝账号和真实姓名");
            u.alipayAccount = c.p("alipayAccount");
            u.alipayRealName = c.p("alipayRealName");
            c.msg = "绑定成功";
            return null;
        });
        r.put("/account/applyWithdrawal", c -> {
            User u = s.auth(c);
            int amount;
            try {
                amount = Integer.parseInt(c.p("amount"));
            } catch (NumberFormatException e) {
                throw refuse(400, "请输入正确的金额");
            }
            if (amount <= 0) throw refuse(400, "请输入正确的金额");
            if (u.alipayAccount == null) throw refuse(400, "请先绑定支付宝账号");
            if (amount > balance(u)) throw refuse(400, "余额不足");
            Trade t = new Trade();
            t.tradeId = s.id("t");
            t.userId = u.userId;
            t.tradeType = "WITHDRAWAL";
            t.tradeState = "INIT";
            t.tradeDesc = "提现到支付宝 " + u.alipayAccount;
            t.tradeAmount = amount;
            t.tradeDate = s.now();
            s.trades.add(t);
            c.msg = "提现申请已提交，等待审核";
            return null;
        });
        r.put("/account/getAccountTradeRecordList", c -> {
            User u = s.auth(c);
            List<Trade> mine = new ArrayList<>();
            for (Trade t : s.trades) if (t.userId.equals(u.userId)) mine.add(t);
            mine.sort(Comparator.comparingLong(t -> t.tradeDate));
            List<Map<String, Object>> all = new ArrayList<>();
            int running = 0;
            for (Trade t : mine) {
                running += counted(t) ? ("IN_COIN".equals(t.tradeType) ? t.tradeAmount : -t.tradeAmount) : 0;
                if (!"ALL".equals(c.p("tradeType")) && !c.p("tradeType").isEmpty() && !c.p("tradeType").equals(t.tradeType)) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("createDate", t.tradeDate);
                m.put("createId", u.userId);
                m.put("finishTime", t.finishTime == 0 ? null : t.finishTime);
                m.put("isDel", "0");
                m.put("payeeAccountType", "WITHDRAWAL".equals(t.tradeType) ? "ALIPAY" : "BALANCE");
                m.put("remark", t.remark);
                m.put("tradeAmount", t.tradeAmount);
                m.put("tradeBalance", running);
                m.put("tradeDate", t.tradeDate);
                m.put("tradeDesc", t.tradeDesc);
                m.put("tradeId", t.tradeId);
                m.put("tradeNumber", "TN" + t.tradeId.toUpperCase(Locale.ROOT));
                m.put("tradeState", t.tradeState);
                m.put("tradeTargetId", u.userId);
                m.put("tradeType", t.tradeType);
                m.put("updateDate", t.finishTime == 0 ? t.tradeDate : t.finishTime);
                m.put("userId", u.userId);
                all.add(m);
            }
            Collections.reverse(all);
            return page(all, c.i("page", 1), c.i("pageSize", 10));
        });
        r.put("/mcPro/getProCompanyList", c -> {
            Company co = s.currentCompany(s.auth(c));
            List<Map<String, Object>> out = new ArrayList<>();
            for (Plan p : s.plans) {
                Subscription sub = null;
                for (Subscription x : s.subscriptions) if (x.companyId.equals(co.companyId) && x.proId.equals(p.proId)) sub = x;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("abortDate", sub == null ? null : sub.abortDate);
                m.put("originPrice", p.originPrice);
                m.put("price", p.price);
                m.put("proId", p.proId);
                m.put("proLevel", p.proLevel);
                m.put("proName", p.proName);
                m.put("startDate", sub == null ? null : sub.startDate);
                m.put("status", sub == null ? "UNOPENED" : (sub.abortDate < System.currentTimeMillis() ? "ARREAR" : sub.status));
                m.put("isAuth", sub != null && sub.isAuth);
                m.put("proList", p.proList);
                out.add(m);
            }
            return out;
        });
        r.put("/order/createOrderAndPay", c -> {
            User u = s.auth(c);
            Company co = s.currentCompany(u);
            String payType = c.p("payType");
            if (!"ALIPAY".equals(payType) && !"WXPAY".equals(payType)) throw refuse(400, "请选择支付方式");
            List<Map<String, Object>> goods;
            try {
                goods = s.gson.fromJson(c.p("goodsListStr"), new TypeToken<List<Map<String, Object>>>() {}.getType());
            } catch (RuntimeException e) {
                goods = null;
            }
            if (goods == null || goods.isEmpty()) throw refuse(400, "请选择服务");
            Order o = new Order();
            o.businessOrderNo = "BO" + System.currentTimeMillis() + s.digits(4);
            StringBuilder detail = new StringBuilder();
            for (Map<String, Object> g : goods) {
                Plan plan = null;
                for (Plan p : s.plans) if (p.proId.equals(String.valueOf(g.get("goodsId")))) plan = p;
                int num = g.get("num") instanceof Number ? ((Number) g.get("num")).intValue() : 0;
                if (plan == null || num <= 0) throw refuse(400, "所选服务不存在");
                double price = plan.price * num;
                for (BackendServer.Option option : plan.proList) if (option.buyPeriod == num) price = option.price;
                o.proId = plan.proId;
                o.num = num;
                o.price += price;
                detail.append(detail.length() == 0 ? "" : "，").append(plan.proName).append(" ").append(num).append("年");
            }
            o.userId = u.userId;
            o.companyId = co.companyId;
            o.orderDetail = detail.toString();
            o.payType = payType;
            o.terminalType = c.p("terminalType");
            o.orderStatus = "UNPAID";
            o.orderBusinessId = s.orders.size() + 1;
            o.createDate = s.now();
            s.orders.add(o);
            String nonce = s.token().substring(0, 16);
            Map<String, Object> wx = new LinkedHashMap<>();
            wx.put("appid", "wx-backend-stand-in");
            wx.put("noncestr", nonce);
            wx.put("packageName", "Sign=WXPay");
            wx.put("partnerid", "backend");
            wx.put("prepayid", "wx" + o.businessOrderNo);
            // The sign is a fresh random token, not a signature computed over the other fields the
            // way WeChat Pay signs app payment parameters.
            wx.put("sign", s.token().toUpperCase(Locale.ROOT));
            wx.put("timestamp", String.valueOf(o.createDate / 1000));
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("businessOrderNo", o.businessOrderNo);
            m.put("payType", payType);
            m.put("wxAppInfo", wx);
            // The sign value here is the same random nonce, not an RSA signature over the order
            // string as Alipay's app payment requires.
            m.put("alipayInfo", "app_id=backend-stand-in&method=alipay.trade.app.pay&out_trade_no=" + o.businessOrderNo
                    + "&total_amount=" + String.format(Locale.ROOT, "%.2f", o.price) + "&sign=" + nonce);
            m.put("wxpayInfo", "");
            c.msg = "订单已创建";
            return m;
        });
        r.put("/order/findAppOrderRecordList", c -> {
            User u = s.auth(c);
            List<Order> mine = new ArrayList<>();
            for (Order o : s.orders) if (o.userId.equals(u.userId)) mine.add(0, o);
            List<Map<String, Object>> out = new ArrayList<>();
            for (Order o : page(mine, c.i("page", 1), c.i("pageSize", 10))) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("businessOrderNo", o.businessOrderNo);
                m.put("companyId", o.companyId);
                m.put("createDate", o.createDate);
                m.put("createId", o.userId);
                m.put("createUser", s.name(u));
                m.put("isDel", "0");
                m.put("orderBusinessId", o.orderBusinessId);
                m.put("orderCreateDate", o.createDate);
                m.put("orderDetail", o.orderDetail);
                m.put("orderPrice", o.price);
                m.put("orderProId", o.proId);
                m.put("orderStatus", o.orderStatus);
                m.put("paySuccessDate", 0L);
                m.put("payType", o.payType);
                m.put("terminalType", o.terminalType);
                m.put("totalPrice", o.price);
                m.put("updateDate", o.createDate);
                out.add(m);
            }
            return out;
        });
    }

    // ---- helpers ----

    private Map<String, Object> login(User u, Call c) {
        u.token = s.token();
        return session(u, c);
    }

    /** The user as a login answers it, with the device's push id when one is sent. */
    private Map<String, Object> session(User u, Call c) {
        if (!c.p("registrationId").isEmpty()) u.registrationId = c.p("registrationId");
        return s.userJson(u);
    }

    private User newUser(String phone) {
        User u = new User();
        u.userId = s.id("u");
        u.account = phone;
        u.phone = phone;
        u.userName = "用户" + phone.substring(phone.length() - 4);
        u.createDate = s.now();
        u.inviteCode = "Q" + u.userId.toUpperCase(Locale.ROOT);
        u.card.cardId = "c" + u.userId;
        u.card.phone = phone;
        s.users.put(u.userId, u);
        return u;
    }

    private static void checkPassword(String password) {
        if (password.length() < 6) throw refuse(400, "密码至少6位");
    }

    /** Checks the code last sent to the phone; a right code is used up. */
    private void checkSms(String phone, String code) {
        String[] sent = s.smsCodes.get(phone);
        if (code.isEmpty()) throw refuse(400, "请输入验证码");
        if (sent == null) throw refuse(400, "请先获取验证码");
        if (System.currentTimeMillis() - Long.parseLong(sent[1]) > SMS_VALID_MS) {
            s.smsCodes.remove(phone);
            throw refuse(400, "验证码已过期，请重新获取");
        }
        if (!sent[0].equals(code)) throw refuse(400, "验证码错误");
        s.smsCodes.remove(phone);
    }

    private User byOpenid(String openid) {
        for (User u : s.users.values()) if (openid.equals(u.openid)) return u;
        return null;
    }

    /** Binds a WeChat account; its unionid and nickname are those the sign-in service gives it. */
    private void bindWeixin(User u, String openid, String unionid) {
        u.openid = openid;
        u.unionid = unionid.isEmpty() ? "union-" + openid : unionid;
        u.wxNickname = "wx_" + openid;
    }

    private Map<String, Object> weixinJson(User u) {
        Map<String, String> result = new LinkedHashMap<>();
        result.put("openid", u.openid);
        result.put("unionid", u.unionid);
        result.put("name", u.wxNickname);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("result", result);
        m.put("openid", u.openid);
        m.put("unionid", u.unionid);
        m.put("nickname", u.wxNickname);
        m.put("screen_name", u.wxNickname);
        return m;
    }

    private List<Map<String, Object>> companyList(User u) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Company co : s.companiesOf(u)) out.add(s.companyJson(co));
        return out;
    }

    private List<Article> liveArticles() {
        List<Article> list = new ArrayList<>();
        for (Article a : s.articles.values()) if (!a.deleted) list.add(a);
        return list;
    }

    private static List<Article> newestFirst(List<Article> list) {
        list.sort((a, b) -> Long.compare(b.createDate, a.createDate));
        return list;
    }

    /** Newest first, those older than queryTime (when given), at most num. */
    private static List<Article> olderThan(List<Article> list, long queryTime, int num) {
        List<Article> out = new ArrayList<>();
        for (Article a : newestFirst(list)) {
            if (out.size() >= Math.max(num, 1)) break;
            if (queryTime <= 0 || a.createDate < queryTime) out.add(a);
        }
        return out;
    }

    private static List<Discuss> olderThanD(List<Discuss> list, long queryTime, int num) {
        list.sort((a, b) -> Long.compare(b.createDate, a.createDate));
        List<Discuss> out = new ArrayList<>();
        for (Discuss d : list) {
            if (out.size() >= Math.max(num, 1)) break;
            if (queryTime <= 0 || d.createDate < queryTime) out.add(d);
        }
        return out;
    }

    private static <T> List<T> page(List<T> list, int page, int size) {
        page = Math.max(page, 1);
        size = Math.max(size, 1);
        int from = (page - 1) * size;
        if (from >= list.size()) return new ArrayList<>();
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
    }

    private List<Map<String, Object>> articleList(List<Article> list, User viewer) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Article a : list) out.add(s.articleJson(a, viewer));
        return out;
    }

    private List<Discuss> replies(Discuss head) {
        List<Discuss> out = new ArrayList<>();
        for (Discuss d : s.discusses.values()) if (head.discussId.equals(d.headId) && s.live(d)) out.add(d);
        out.sort((a, b) -> Long.compare(b.createDate, a.createDate));
        return out;
    }

    /** A first-level comment as the comment list reads it (model Comment). */
    private Map<String, Object> commentJson(Discuss d, User v, boolean high) {
        User from = s.users.get(d.fromUserId);
        List<Discuss> replies = replies(d);
        List<Map<String, Object>> shown = new ArrayList<>();
        if (!replies.isEmpty()) shown.add(replyJson(replies.get(0), v, false));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("content", d.content);
        m.put("count", replies.size());
        m.put("createDate", d.createDate);
        m.put("praise", v != null && d.praises.containsKey(v.userId));
        m.put("discussId", d.discussId);
        m.put("fromUserId", d.fromUserId);
        m.put("fromUserName", s.name(from));
        m.put("praiseNum", d.praises.size());
        m.put("toUserId", d.toUserId);
        m.put("isHigh", high ? "yes" : "no");
        m.put("userPic", from == null ? "" : s.abs(from.userPic));
        m.put("discussList", shown);
        return m;
    }

    /** A comment or reply as the reply screen reads it (models SecondComment, Discuss). */
    private Map<String, Object> replyJson(Discuss d, User v, boolean high) {
        User from = s.users.get(d.fromUserId);
        User to = s.users.get(d.toUserId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("content", d.content);
        m.put("count", 0);
        m.put("praise", v != null && d.praises.containsKey(v.userId));
        m.put("createDate", d.createDate);
        m.put("createId", d.fromUserId);
        m.put("discussId", d.discussId);
        m.put("discussList", new ArrayList<>());
        m.put("fromUserId", d.fromUserId);
        m.put("fromUserName", s.name(from));
        m.put("isHigh", high ? "yes" : "no");
        m.put("originId", d.articleId);
        m.put("praiseNum", d.praises.size());
        m.put("sourceId", d.headId == null ? d.articleId : d.headId);
        m.put("toUserId", d.toUserId);
        m.put("toUserName", s.name(to));
        m.put("updateDate", d.createDate);
        m.put("userPic", from == null ? "" : s.abs(from.userPic));
        return m;
    }

    private Map<String, Object> fansList(Call c, boolean fans) {
        User u = s.auth(c);
        List<Follow> list = new ArrayList<>();
        for (Follow f : s.follows) if ((fans ? f.toId : f.fromId).equals(u.userId)) list.add(0, f);
        List<Map<String, Object>> lists = new ArrayList<>();
        for (Follow f : page(list, c.i("page", 1), c.i("pageSize", 20))) {
            User other = s.users.get(fans ? f.fromId : f.toId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("followId", f.followId);
            m.put("fromId", f.fromId);
            m.put("isFollow", !fans || s.follows(u.userId, f.fromId));
            m.put("userName", s.name(other));
            m.put("toId", f.toId);
            m.put("serviceDesc", other == null ? "" : other.card.serviceDesc);
            m.put("userPic", other == null ? "" : s.abs(other.userPic));
            lists.add(m);
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("count", list.size());
        m.put("lists", lists);
        return m;
    }

    private List<Map<String, Object>> msgList(Call c, String type) {
        User u = s.auth(c);
        List<Msg> list = new ArrayList<>();
        for (Msg m : s.msgs.values()) if (m.userId.equals(u.userId) && type.equals(m.msgType)) list.add(m);
        list.sort((a, b) -> Long.compare(b.createDate, a.createDate));
        long queryTime = c.l("queryTime", 0);
        int num = Math.max(c.i("num", 20), 1);
        List<Map<String, Object>> out = new ArrayList<>();
        for (Msg m : list) {
            if (out.size() >= num) break;
            if (queryTime <= 0 || m.createDate < queryTime) out.add(s.msgJson(m, u));
        }
        return out;
    }

    private Msg ownMsg(Call c) {
        User u = s.auth(c);
        Msg m = s.msgs.get(c.p("msgId"));
        if (m == null || !m.userId.equals(u.userId)) throw refuse(404, "消息不存在");
        return m;
    }

    private Object companyFollow(Call c, boolean follow) {
        User u = s.auth(c);
        Company co = s.companies.get(c.p("companyId"));
        if (co == null) throw refuse(404, "公司不存在");
        if (follow) co.followers.add(u.userId);
        else co.followers.remove(u.userId);
        c.msg = follow ? "关注成功" : "已取消关注";
        return null;
    }

    private Map<String, Object> customerJson(CustomerMsg m) {
        Map<String, Object> j = new LinkedHashMap<>();
        j.put("companyId", m.companyId);
        j.put("name", m.name);
        j.put("content", m.content);
        j.put("createDate", m.createDate);
        j.put("dealFlag", m.dealFlag);
        j.put("msgId", m.msgId);
        j.put("msgType", m.msgType);
        j.put("phone", m.phone);
        j.put("updateDate", m.updateDate);
        j.put("dealResult", m.dealResult);
        j.put("wechat", m.wechat);
        return j;
    }

    private void checkDomain(String domain) {
        String label = domain.contains(".") ? domain.substring(0, domain.indexOf('.')) : domain;
        if (label.isEmpty()) throw refuse(400, "请输入域名");
        if (!label.matches("[A-Za-z0-9][A-Za-z0-9-]{1,29}")) throw refuse(400, "域名只能包含字母、数字和-，2到30位");
        for (Company co : s.companies.values()) if (co.domain.equalsIgnoreCase(domain)) throw refuse(400, "该域名已被占用");
    }

    /** INIT/DEALING withdrawals hold their amount; failed ones do not; income counts once done. */
    private static boolean counted(Trade t) {
        return "IN_COIN".equals(t.tradeType) ? "SUCCESS".equals(t.tradeState) : !"FAIL".equals(t.tradeState);
    }

    private int balance(User u) {
        int b = 0;
        for (Trade t : s.trades) {
            if (t.userId.equals(u.userId) && counted(t)) b += "IN_COIN".equals(t.tradeType) ? t.tradeAmount : -t.tradeAmount;
        }
        return b;
    }

    /** A region code as the app sends it; "-1", "null" and "0" mean none. */
    private static String code(String v) {
        return v.equals("-1") || v.equals("null") || v.equals("0") ? "" : v;
    }

    private static String strip(String name) {
        return name.replaceAll("(市|区|县|省)$", "");
    }

    /** Start of a "yyyy-MM-dd" day plus offset days, or -1 when none is given. */
    private static long day(String date, int offset) {
        if (date.isEmpty()) return -1;
        try {
            Calendar cal = Calendar.getInstance();
            cal.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
            cal.add(Calendar.DAY_OF_MONTH, offset);
            return cal.getTimeInMillis();
        } catch (ParseException e) {
            throw refuse(400, "日期格式不正确");
        }
    }
}
