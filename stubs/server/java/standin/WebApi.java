// Stand-in for the outside FC2 ID sign-up, blog ranking, support form, Twitter-user ping and image
// host, used in tests only. Start: StandInServer.start() (see StandInServer).
package standin;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import standin.StandInServer.Req;
import standin.StandInServer.Res;
import standin.Store.Account;
import standin.Store.Blog;
import standin.Store.Genre;
import standin.Store.Media;

final class WebApi {
    private static final String XML = "text/xml; charset=utf-8", HTML = "text/html; charset=utf-8";
    private static final String MAIL = "[\\w.\\-+]+@(?:[\\w\\-]+\\.)+[\\w\\-]+";
    private final Store s;

    WebApi(Store s) { this.s = s; }

    // ---- signup_api.php / register_api.php (form-urlencoded or multipart; mode or method) ----

    Res signup(Req r) {
        String mode = r.params.containsKey("mode") ? r.param("mode") : r.param("method");
        String email = r.param("email"), blogId = r.param("blog_id");
        StringBuilder x = new StringBuilder();
        synchronized (s) {
            switch (mode) {
            case "check_availability": {
                int code = blogIdError(blogId);
                if (code == 0) return xml("<status>1</status>");
                x.append("<status>0</status><code>").append(code).append("</code>");
                if (code == 30206) {
                    int n = 2;
                    while (s.blogs.containsKey(blogId + n)) n++;
                    x.append("<candidature>").append(blogId).append(n).append("</candidature>");
                }
                return xml(x.toString());
            }
            case "regist_service": {
                String pass = r.param("pass1");
                List<String[]> errors = new ArrayList<>();
                if (!email.matches(MAIL)) errors.add(new String[] {"10101", "Enter a valid mail address."});
                for (Account a : s.accounts) {
                    if (a.email.equalsIgnoreCase(email)) errors.add(new String[] {"10105", "This mail address is already registered."});
                }
                if (!pass.matches("[a-zA-Z0-9]{6,16}")) errors.add(new String[] {"10301", "Use 6 to 16 letters and digits for the password."});
                else if (!pass.equals(r.param("pass2"))) errors.add(new String[] {"10303", "The passwords do not match."});
                int code = blogIdError(blogId);
                if (code != 0) errors.add(new String[] {String.valueOf(code), code == 30206 ? "This blog ID is already used." : "Use 2 to 20 lowercase letters and digits for the blog ID."});
                if (errors.isEmpty()) {
                    int no = 1000;
                    for (Account a : s.accounts) no = Math.max(no, a.no);
                    newBlog(s.account(no + 1, email, pass), blogId);
                }
                return answer(errors, "");
            }
            case "loginid": {
                Account acc = null;
                for (Account a : s.accounts) if (a.email.equalsIgnoreCase(email)) acc = a;
                List<String[]> errors = new ArrayList<>();
                if (acc == null) errors.add(new String[] {"80101", "This mail address is not registered."});
                else if (!acc.password.equals(r.param("pass"))) errors.add(new String[] {"80102", "The password is wrong."});
                else acc.mcc = UUID.randomUUID().toString().replace("-", "");
                return answer(errors, acc == null || acc.mcc == null || !errors.isEmpty() ? ""
                        : "<id>" + acc.no + "</id><mcc>" + acc.mcc + "</mcc>");
            }
            case "add_blog": {
                Account acc = null;
                for (Account a : s.accounts) {
                    if (String.valueOf(a.no).equals(r.param("id")) && a.mcc != null && a.mcc.equals(r.param("mcc"))) acc = a;
                }
                List<String[]> errors = new ArrayList<>();
                int code = blogIdError(blogId);
                if (acc == null) errors.add(new String[] {"30101", "The FC2 ID could not be confirmed."});
                else if (code != 0) errors.add(new String[] {String.valueOf(code), code == 30206 ? "This blog ID is already used." : "Use 2 to 20 lowercase letters and digits for the blog ID."});
                else newBlog(acc, blogId);
                return answer(errors, "");
            }
            default:
                return answer(java.util.Collections.singletonList(new String[] {"1", "Unknown mode."}), "");
            }
        }
    }

    private int blogIdError(String blogId) {
        if (!blogId.matches("[a-z0-9]{2,20}")) return 20101;
        return s.blogs.containsKey(blogId) ? 30206 : 0;
    }

    private void newBlog(Account a, String blogId) {
        s.blog(blogId, a, blogId, blogId, "http://" + blogId + ".blog.fc2.com/");
        Store.Category c = new Store.Category();
        c.blogId = blogId;
        c.id = s.nextCategoryId();
        c.name = "未分類";
        s.categories.add(c);
    }

    private Res answer(List<String[]> errors, String extra) {
        if (errors.isEmpty()) return xml("<status>1</status>" + extra);
        StringBuilder x = new StringBuilder("<status>0</status><errorcount>" + errors.size() + "</errorcount>");
        for (String[] e : errors) x.append("<error><code>").append(e[0]).append("</code><msg>").append(esc(e[1])).append("</msg></error>");
        return xml(x.toString());
    }

    private static Res xml(String inner) { return Res.of(200, XML, "<response>" + inner + "</response>"); }

    // ---- api/blogranking.php ----

    Res ranking(Req r) {
        synchronized (s) {
            StringBuilder x = new StringBuilder("<ranking>");
            List<Blog> all = new ArrayList<>(s.blogs.values());
            if (r.param("allranking").equals("1")) {
                x.append(items("allranking", ranked(all, 0, 0, false), 100));
            } else {
                Blog me = s.blogs.get(r.param("id"));
                if (me == null) return Res.of(404, XML, "<ranking></ranking>");
                if (!r.param("genre").isEmpty()) {
                    x.append(items("genrerank", ranked(all, Integer.parseInt(r.param("genre")), 0, false), 100));
                } else if (!r.param("subgenre").isEmpty()) {
                    x.append(items("subgenrerank", ranked(all, 0, Integer.parseInt(r.param("subgenre")), false), 100));
                } else if (me.genre == 0) {
                    // a blog without a genre has no rank of its own: the reply holds nothing
                } else {
                    List<Blog> g = ranked(all, me.genre, 0, false), sg = ranked(all, 0, me.subgenre, false);
                    x.append("<mydata><rank><rank>").append(rank(g, me, false)).append("</rank><subrank>").append(rank(sg, me, false))
                            .append("</subrank><rank_yesterday>").append(rank(ranked(all, me.genre, 0, true), me, true))
                            .append("</rank_yesterday><subrank_yesterday>").append(rank(ranked(all, 0, me.subgenre, true), me, true))
                            .append("</subrank_yesterday></rank></mydata>");
                    Genre gi = s.genre(me.genre, 0), si = s.genre(me.subgenre, me.genre);
                    x.append("<genredata><genre><no>").append(me.genre).append("</no><name>").append(esc(gi == null ? "" : gi.name))
                            .append("</name><adult>").append(gi != null && gi.adult ? 1 : 0).append("</adult><community_no>")
                            .append(gi == null ? 0 : gi.communityNo).append("</community_no><num>").append(g.size())
                            .append("</num><rank>").append(gi == null ? 0 : gi.order).append("</rank></genre><subgenre><no>")
                            .append(me.subgenre).append("</no><genre_no>").append(me.genre).append("</genre_no><name>")
                            .append(esc(si == null ? "" : si.name)).append("</name><num>").append(sg.size()).append("</num><rank>")
                            .append(rank(sg, me, false)).append("</rank></subgenre></genredata>");
                    x.append(items("genre", g, 20)).append(items("subgenre", sg, 20));
                    x.append(items("neighbors_genre", neighbors(g, me), 20)).append(items("neighbors_subgenre", neighbors(sg, me), 20));
                }
            }
            return Res.of(200, XML, x.append("</ranking>").toString());
        }
    }

    /** Blogs of a genre (or sub-genre; 0 = any), best first by today's (or yesterday's) points. */
    private static List<Blog> ranked(List<Blog> all, int genre, int subgenre, boolean yesterday) {
        List<Blog> l = new ArrayList<>();
        for (Blog b : all) if ((genre == 0 || b.genre == genre) && (subgenre == 0 || b.subgenre == subgenre)) l.add(b);
        l.sort(Comparator.comparingInt((Blog b) -> yesterday ? -b.pointsYesterday : -b.points).thenComparingInt(b -> b.rankId));
        return l;
    }

    /** 1 + number of blogs with more points; ties share a rank. */
    private static int rank(List<Blog> ranked, Blog me, boolean yesterday) {
        int n = 1;
        for (Blog b : ranked) if ((yesterday ? b.pointsYesterday - me.pointsYesterday : b.points - me.points) > 0) n++;
        return n;
    }

    private static List<Blog> neighbors(List<Blog> ranked, Blog me) {
        int i = ranked.indexOf(me);
        return ranked.subList(Math.max(0, i - 5), Math.min(ranked.size(), i + 6));
    }

    private String items(String tag, List<Blog> ranked, int max) {
        StringBuilder x = new StringBuilder("<" + tag + ">");
        List<Blog> all = new ArrayList<>(s.blogs.values());
        for (Blog b : ranked.subList(0, Math.min(max, ranked.size()))) {
            x.append("<item><id>").append(b.rankId).append("</id><rank>")
                    .append(rank(ranked(all, tag.startsWith("all") ? 0 : b.genre, tag.contains("sub") ? b.subgenre : 0, false), b, false))
                    .append("</rank><yesterday_rank>")
                    .append(rank(ranked(all, tag.startsWith("all") ? 0 : b.genre, tag.contains("sub") ? b.subgenre : 0, true), b, true))
                    .append("</yesterday_rank><genre>").append(b.genre).append("</genre><subgenre>").append(b.subgenre)
                    .append("</subgenre><user><blogname>").append(esc(b.name)).append("</blogname><url>").append(esc(b.url))
                    .append("</url></user></item>");
        }
        return x.append("</").append(tag).append(">").toString();
    }

    // ---- api/twitter_smartphone_application.php ----

    Res ping(Req r) {
        if (!r.method.equals("POST") || r.param("blog_id").isEmpty() || !r.param("status").matches("[12]")) {
            return Res.of(400, "text/plain", "bad request");
        }
        synchronized (s) {
            s.twitterPings.put(r.param("blog_id"), r.param("status"));
        }
        return Res.of(200, "text/plain", "ok");
    }

    // ---- support form: /form_cell/ on form.support.example ----

    Res support(Req r) {
        if (r.path.endsWith("sended.php")) {
            return Res.of(200, HTML, "<html><body><p>Thank you. Inquiry " + esc(r.param("id")) + " was sent.</p></body></html>");
        }
        Map<String, String> fields = new LinkedHashMap<>(r.params);
        for (String k : new String[] {"id", "Submit1", "Submit2", "return"}) fields.remove(k);
        List<String> errors = new ArrayList<>();
        // Field names as SupportForm sends them, from the app's key_* string resources (name, mail_address, text_body).
        if (!fields.getOrDefault("mail_address", "").trim().matches(MAIL)) errors.add("メールアドレスが正しくありません");
        if (fields.getOrDefault("name", "").trim().isEmpty()) errors.add("お名前が未入力です");
        if (fields.getOrDefault("text_body", "").trim().isEmpty()) errors.add("お問い合わせ内容が未入力です");
        if (!errors.isEmpty()) {
            StringBuilder h = new StringBuilder("<html><body>\n");
            for (String e : errors) h.append("<table><tr><td class='td-error'>" + e + "</td></tr></table>\n");
            return Res.of(200, HTML, h.append("</body></html>\n").toString());
        }
        if (!r.params.containsKey("Submit2")) {
            StringBuilder h = new StringBuilder("<html><body>\n<form method='post' action=''><table>\n");
            for (Map.Entry<String, String> f : fields.entrySet()) {
                h.append("<tr><th>").append(esc(f.getKey())).append("</th><td>").append(esc(f.getValue())).append("</td></tr>\n");
            }
            return Res.of(200, HTML, h.append("</table></form>\n</body></html>\n").toString());
        }
        Store.Inquiry q = new Store.Inquiry();
        synchronized (s) {
            q.id = 100001 + s.inquiries.size();
            q.fields = fields;
            s.inquiries.add(q);
        }
        return Res.of(200, HTML, "<html><head><meta http-equiv='refresh' content='0;url=sended.php?id=" + q.id + "'></head></html>");
    }

    // ---- blog-imgs host: uploaded media and thumbnails ----

    Res image(Req r) {
        synchronized (s) {
            for (Media m : s.media) {
                byte[] bytes = r.path.equals(path(m.url)) ? m.bytes : m.thumbUrl != null && r.path.equals(path(m.thumbUrl)) ? m.thumb : null;
                if (bytes == null) continue;
                String ext = Store.ext(m.name);
                Res res = new Res();
                res.type = "image/" + (ext.equals("jpg") ? "jpeg" : ext);
                res.body = bytes;
                return res;
            }
        }
        return Res.of(404, "text/plain", "not found");
    }

    private static String path(String url) { return url.replaceFirst("^https?://[^/]+", ""); }

    /** XML/HTML text escape; non-ASCII as character references so any client charset reads it. */
    static String esc(String s) {
        StringBuilder b = new StringBuilder();
        s.codePoints().forEach(c -> {
            if (c == '<') b.append("&lt;");
            else if (c == '>') b.append("&gt;");
            else if (c == '&') b.append("&amp;");
            else if (c == '"') b.append("&quot;");
            else if (c > 0x7e) b.append("&#").append(c).append(';');
            else b.append((char) c);
        });
        return b.toString();
    }
}
