// Stand-in for the app's backend: the plain web pages the app opens (article pages, the article
// template, websites, agreements and help), the Qiniu form upload (multipart POST as the Qiniu SDK
// sends it) with the uploaded files served back under /files/<key>, and the APK download.
package backend;

import backend.BackendServer.Article;
import backend.BackendServer.Call;
import backend.BackendServer.Company;
import backend.BackendServer.Discuss;
import backend.BackendServer.StoredFile;
import backend.BackendServer.Trend;
import backend.BackendServer.User;
import backend.BackendServer.Visit;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Pages {

    private final BackendServer s;

    Pages(BackendServer s) {
        this.s = s;
    }

    void handle(Call c, String multipartType) throws IOException {
        String path = c.path;
        if (multipartType != null && "POST".equals(c.ex.getRequestMethod())) {
            upload(c, multipartType);
            return;
        }
        if (!"GET".equals(c.ex.getRequestMethod()) && !"HEAD".equals(c.ex.getRequestMethod())) {
            s.json(c, x -> {
                throw BackendServer.refuse(404, "接口不存在");
            });
            return;
        }
        String html = null, type = "text/html; charset=utf-8";
        byte[] bytes = null;
        synchronized (s.lock) {
            if (path.startsWith("/files/")) {
                StoredFile f = s.files.get(path.substring("/files/".length()));
                if (f != null) {
                    bytes = f.bytes;
                    type = f.type;
                }
            } else if (path.endsWith(".apk")) {
                c.ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"qiyequan-"
                        + s.version.versionName + ".apk\"");
                bytes = apk();
                type = "application/vnd.android.package-archive";
            } else if (path.equals("/v2/query") || path.equals("/v3/query")) {
                bytes = zone().getBytes(StandardCharsets.UTF_8);
                type = "application/json; charset=utf-8";
            } else if (path.startsWith("/article/view/") || path.startsWith("/article/share/")) {
                html = article(path);
            } else if (path.startsWith("/template/")) {
                html = page(s.template.templateName,
                        "<p>文章模板：标题、正文、小标题、图片和作者名片由应用填入本页。</p>"
                                + "<div id=\"article\"></div><div id=\"card\"></div>");
            } else if (path.startsWith("/site/")) {
                html = site(c, path.substring("/site/".length()));
            } else if (path.startsWith("/invite/")) {
                html = invite(path.substring("/invite/".length()));
            } else if (path.startsWith("/trends/")) {
                Trend t = s.trends.get(path.substring("/trends/".length()).replace(".html", ""));
                html = t == null ? null : page(t.bigTitle, "<p>" + esc(t.entryName) + "</p><div>" + t.content + "</div>");
            } else if (s.pages.containsKey(path)) {
                String[] p = s.pages.get(path);
                html = page(p[0], "<p>" + esc(p[1]).replace("\n", "</p><p>") + "</p>");
            }
        }
        if (bytes != null) {
            BackendServer.send(c.ex, 200, type, bytes);
        } else if (html == null) {
            BackendServer.send(c.ex, 404, type, page("页面不存在", "<p>" + esc(path) + "</p>")
                    .getBytes(StandardCharsets.UTF_8));
        } else {
            BackendServer.send(c.ex, 200, type, html.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The Qiniu SDK's region query (v2 and v3 shapes): every upload host is this server. */
    private String zone() {
        String host = s.url().substring("http://".length());
        String hosts = "[\"" + host + "\"]";
        String v2Domain = "{\"main\":" + hosts + ",\"backup\":" + hosts + ",\"info\":\"stand-in\"}";
        return "{\"ttl\":86400,\"io\":{\"src\":{\"main\":" + hosts + "}},\"up\":{\"acc\":" + v2Domain
                + ",\"old_acc\":" + v2Domain + ",\"src\":" + v2Domain + ",\"old_src\":" + v2Domain + "},"
                + "\"hosts\":[{\"region\":\"z0\",\"ttl\":86400,\"io\":{\"domains\":" + hosts + "},"
                + "\"up\":{\"domains\":" + hosts + ",\"old\":" + hosts + "},\"uc\":{\"domains\":" + hosts + "},"
                + "\"rs\":{\"domains\":" + hosts + "},\"rsf\":{\"domains\":" + hosts + "},\"api\":{\"domains\":" + hosts + "}}]}";
    }

    // ---- pages ----

    private String article(String path) {
        String[] parts = path.split("/"); // "", "article", "view"|"share", id[, token]
        Article a = parts.length > 3 ? s.articles.get(parts[3]) : null;
        if (a == null || a.deleted) return null;
        if (path.startsWith("/article/share/")) a.browseNum++; // a reader from outside the app
        User author = s.users.get(a.userId);
        StringBuilder b = new StringBuilder();
        b.append("<p class=\"author\">").append(esc(s.name(author))).append(" · ")
                .append(esc(author == null ? "" : author.card.firmName)).append("</p>");
        for (Map<String, String> item : s.contentJson(a)) {
            String tag = item.get("tag"), text = item.get("content");
            if ("img".equals(tag)) b.append("<p><img style=\"max-width:100%\" src=\"").append(esc(text)).append("\"></p>");
            else if ("h4".equals(tag)) b.append("<h4>").append(esc(text)).append("</h4>");
            else b.append("<p>").append(esc(text)).append("</p>");
        }
        b.append("<p class=\"counts\">阅读 ").append(a.browseNum).append(" · 赞 ").append(a.praises.size())
                .append(" · 评论 ").append(s.discussNum(a)).append(" · 分享 ").append(a.shareNum).append("</p>");
        if (a.showBcard == 1 && author != null) {
            b.append("<div class=\"card\"><b>").append(esc(s.name(author))).append("</b> ")
                    .append(esc(author.card.firmPost)).append("<br>").append(esc(author.card.phone)).append("</div>");
        }
        b.append("<h4>评论</h4><ul id=\"discuss\">");
        for (Discuss d : s.discusses.values()) {
            if (s.live(d) && d.headId == null && a.articleId.equals(d.articleId)) {
                b.append("<li>").append(esc(s.name(s.users.get(d.fromUserId)))).append("：").append(esc(d.content)).append("</li>");
            }
        }
        return page(a.bigTitle, b.append("</ul>").toString());
    }

    private String site(Call c, String domain) {
        Company co = null;
        for (Company x : s.companies.values()) if (x.domain.equalsIgnoreCase(domain)) co = x;
        if (co == null) return null;
        Visit v = new Visit();
        v.companyId = co.companyId;
        String from = c.p("from"), agent = c.header("User-Agent");
        v.channel = from.matches("app|mp|wap|pc") ? from : (agent.contains("Mobile") || agent.contains("Android") ? "wap" : "pc");
        v.time = s.now();
        s.visits.add(v);
        StringBuilder b = new StringBuilder("<p>").append(esc(co.intro)).append("</p>");
        for (String pic : co.pics) b.append("<p><img style=\"max-width:100%\" src=\"").append(esc(s.abs(pic))).append("\"></p>");
        b.append("<p>电话：").append(esc(co.phone)).append("</p>")
                .append("<h4>在线留言</h4><form method=\"post\" action=\"").append(s.url()).append("/website/leaveMessage\">")
                .append("<input type=\"hidden\" name=\"domain\" value=\"").append(esc(co.domain)).append("\">")
                .append("<p><select name=\"msgType\"><option value=\"CUS_CONSULTATION\">咨询</option>")
                .append("<option value=\"CUS_ADVICE\">建议</option><option value=\"CUS_COMPLAIN\">投诉</option></select></p>")
                .append("<p><input name=\"leaveName\" placeholder=\"您的称呼\"></p>")
                .append("<p><input name=\"contact\" placeholder=\"联系方式\"></p>")
                .append("<p><textarea name=\"issue\" placeholder=\"留言内容\"></textarea></p>")
                .append("<p><button type=\"submit\">提交留言</button></p></form>");
        return page(co.name, b.toString());
    }

    private String invite(String code) {
        for (User u : s.users.values()) {
            if (code.equalsIgnoreCase(u.inviteCode)) {
                return page(s.inviteTitle, "<p>" + esc(s.inviteDescription) + "</p><p>" + esc(s.name(u))
                        + " 邀请你加入，注册时填写邀请码：<b>" + esc(u.inviteCode) + "</b></p>");
            }
        }
        return null;
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>" + esc(title)
                + "</title></head><body><h2>" + esc(title) + "</h2>" + body + "</body></html>";
    }

    static String esc(String v) {
        if (v == null) return "";
        return v.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- Qiniu form upload ----

    /** Fields token (from resource/getUpLoadToken), key, file and x:token (the user's token). */
    private void upload(Call c, String type) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        Map<String, byte[]> data = new LinkedHashMap<>();
        Map<String, String> types = new LinkedHashMap<>();
        multipart(c.body, type, fields, data, types);
        c.params.putAll(fields);
        s.json(c, x -> {
            // The upload token is looked up among the ones this server handed out, and only its
            // stored deadline is checked; Qiniu instead verifies the token's signature against the
            // account's keys and reads the deadline from the signed policy.
            Object[] token = s.uploadTokens.get(x.p("token"));
            if (token == null || (Long) token[1] < System.currentTimeMillis() / 1000) {
                throw BackendServer.refuse(401, "上传凭证无效或已过期");
            }
            User u = s.users.get((String) token[0]);
            // Qiniu passes x: custom variables through without checking them, whereas here a
            // non-empty x:token must equal the login token of the user the upload token was issued
            // to.
            if (!x.p("x:token").isEmpty() && (u == null || !x.p("x:token").equals(u.token))) {
                throw BackendServer.refuse(401, "登录已失效，请重新登录");
            }
            byte[] file = data.get("file");
            if (file == null || file.length == 0) throw BackendServer.refuse(400, "请选择要上传的文件");
            // A file sent without a key gets a server-made id as its key, whereas Qiniu names such
            // an upload after the file's hash when the policy sets no saveKey.
            String key = x.p("key").isEmpty() ? s.id("upload") : x.p("key");
            StoredFile f = new StoredFile();
            f.bytes = file;
            String t = types.get("file");
            f.type = t == null || t.equals("application/octet-stream") ? guess(key) : t;
            // An existing file under the same key is simply replaced; Qiniu, for a token whose
            // scope names only the bucket, refuses a key that is already taken.
            s.files.put(key, f);
            x.msg = "上传成功";
            // The answer carries resourceId, resourceUrl and key and is built by the server's json
            // wrapper, while Qiniu by default answers with only the file's hash and key unless the
            // token's policy sets a returnBody.
            Map<String, Object> m = new LinkedHashMap<>();
            String path = "/files/" + URLEncoder.encode(key, "UTF-8").replace("+", "%20"), id = s.id("r");
            s.resources.put(id, path);
            m.put("resourceId", id);
            m.put("resourceUrl", s.url() + path);
            m.put("key", key);
            return m;
        });
    }

    private static String guess(String key) {
        String k = key.toLowerCase();
        if (k.endsWith(".png")) return "image/png";
        if (k.endsWith(".gif")) return "image/gif";
        if (k.endsWith(".webp")) return "image/webp";
        return k.endsWith(".jpg") || k.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
    }

    /** Splits a multipart/form-data body into text fields and file parts (with their types). */
    static void multipart(byte[] body, String contentType, Map<String, String> fields, Map<String, byte[]> files,
                          Map<String, String> types) {
        String boundary = null;
        for (String p : contentType.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) boundary = p.substring(9).replace("\"", "");
        }
        if (boundary == null) return;
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            int contentStart = headerEnd + 4, contentEnd = next - 2; // CRLF before the delimiter
            String name = null, filename = null, partType = null;
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    name = attribute(line, "name");
                    filename = attribute(line, "filename");
                } else if (lower.startsWith("content-type:")) {
                    partType = line.substring(line.indexOf(':') + 1).trim();
                }
            }
            if (name != null && contentEnd >= contentStart) {
                byte[] content = new byte[contentEnd - contentStart];
                System.arraycopy(body, contentStart, content, 0, content.length);
                if (filename != null) {
                    files.put(name, content);
                    types.put(name, partType);
                } else {
                    fields.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attribute(String header, String attr) {
        for (String p : header.split(";")) {
            p = p.trim();
            if (p.startsWith(attr + "=")) return p.substring(attr.length() + 1).replace("\"", "");
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---- generated bytes: seed images and the update's APK ----

    /** A solid PNG in the given colour (RRGGBB): square, or 16:9 for covers and banners. */
    static byte[] png(String hex, boolean wide) {
        BufferedImage image = new BufferedImage(wide ? 320 : 120, wide ? 180 : 120, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(Integer.parseInt(hex, 16)).getRGB();
        for (int y = 0; y < image.getHeight(); y++) for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** The update's package: a zip that names the version (not an installable app). */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("META-INF/version.txt"));
            zip.write(("versionName=" + s.version.versionName + "\nversionCode=" + s.version.versionCode + "\n")
                    .getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("assets/changes.txt"));
            zip.write(s.version.content.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return out.toByteArray();
    }
}
