// Stand-in for the outside blog service's XML-RPC endpoint (xmlrpc.php?json), used in tests only.
// Start: StandInServer.start() (see StandInServer).
package standin;

import static standin.XmlRpc.map;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import standin.Store.Blog;
import standin.Store.Category;
import standin.Store.Comment;
import standin.Store.Entry;
import standin.Store.Media;
import standin.Store.Trackback;

/** The XML-RPC methods the app calls, answered as JSON text computed from the store. */
final class BlogService {
    static final int MAX_FILE = 5 * 1024 * 1024;

    static final class Fault extends Exception {
        private static final long serialVersionUID = 1L;
        final int code;
        Fault(int code, String message) { super(message); this.code = code; }
    }

    private final Store s;

    BlogService(Store s) { this.s = s; }

    String handle(byte[] body) {
        XmlRpc call;
        try {
            call = XmlRpc.parse(body);
        } catch (Exception e) {
            return fault(-32700, "Parse error.");
        }
        synchronized (s) {
            s.requests.add("xmlrpc " + call.method);
            try {
                return call(call.method, call.params);
            } catch (Fault f) {
                return fault(f.code, f.getMessage());
            } catch (RuntimeException e) {
                return fault(-32602, "Invalid params: " + e);
            }
        }
    }

    static String fault(int code, String message) {
        return XmlRpc.json(map("faultCode", code, "message", message));
    }

    private String call(String method, List<Object> p) throws Fault {
        Blog b;
        switch (method) {
        case "blogger.getUsersBlogs":
            b = auth(p, 1);
            return XmlRpc.json(one(map("url", b.url, "blogid", b.id, "blogName", b.name)));
        case "fc2.getBlogInfo":
            b = auth(p, 1);
            boolean paid = b.paid && b.paidExpireDate.replaceAll("[^0-9]", "").compareTo(Store.now().substring(0, 8)) >= 0;
            return XmlRpc.json(map("blogid", b.id, "blogName", b.name, "url", b.url, "nickname", b.nickname,
                    "paid", paid ? 1 : 0, "paidExpireDate", b.paidExpireDate, "jno", b.genre));
        case "metaWeblog.getRecentPosts": {
            b = auth(p, 1);
            List<Object> out = new ArrayList<>();
            for (Entry e : page(sorted(entries(b.id)), p.size() > 3 ? p.get(3) : null)) out.add(post(e));
            return list(out);
        }
        case "metaWeblog.getPost":
            b = auth(p, 1);
            return XmlRpc.json(post(entry(b, p.get(0), true)));
        case "metaWeblog.newPost": {
            b = auth(p, 1);
            Entry e = new Entry();
            e.blogId = b.id;
            e.id = s.nextEntryId(b.id);
            apply(e, struct(p, 3), p.size() > 4 ? p.get(4) : 0);
            s.entries.add(e);
            return String.valueOf(e.id);
        }
        case "metaWeblog.editPost": {
            b = auth(p, 1);
            Entry e = entry(b, p.get(0), false);
            if (e == null) return "\"notexist\"";
            apply(e, struct(p, 3), p.size() > 4 ? p.get(4) : 0);
            return "true";
        }
        case "blogger.deletePost": {
            b = auth(p, 2);
            Entry e = entry(b, p.get(1), true);
            s.entries.remove(e);
            s.comments.removeIf(c -> c.blogId.equals(e.blogId) && c.entryId == e.id);
            s.trackbacks.removeIf(t -> t.blogId.equals(e.blogId) && t.entryId == e.id);
            return "true";
        }
        case "mt.getCategoryList": {
            b = auth(p, 1);
            List<Object> out = new ArrayList<>();
            for (Category c : s.categories) if (c.blogId.equals(b.id)) out.add(category(c));
            return list(out);
        }
        case "mt.getPostCategories": {
            b = auth(p, 1);
            Entry e = entry(b, p.get(0), true);
            List<Object> out = new ArrayList<>();
            Category c = category(b, e.category);
            if (c != null) out.add(category(c));
            return list(out);
        }
        case "fc2.addCategory": {
            b = auth(p, 1);
            String name = str(struct(p, 3).get("name")).trim();
            if (name.isEmpty()) throw new Fault(-32602, "Category name is empty.");
            Category c = new Category();
            c.blogId = b.id;
            c.id = s.nextCategoryId();
            c.name = name;
            s.categories.add(c);
            return String.valueOf(c.id);
        }
        case "fc2.modifyCategory": {
            b = auth(p, 1);
            Map<String, Object> st = struct(p, 3);
            Category c = category(b, str(st.get("fc2_category")));
            String name = str(st.get("name")).trim();
            if (c == null || name.isEmpty()) return "false";
            c.name = name;
            return "true";
        }
        case "fc2.deleteCategory":
            b = auth(p, 1);
            return String.valueOf(s.categories.remove(category(b, str(struct(p, 3).get("fc2_category")))));
        case "fc2.orderCategory": {
            b = auth(p, 1);
            List<Category> order = new ArrayList<>();
            for (Object id : (List<?>) struct(p, 3).get("fc2_category")) {
                Category c = category(b, str(id));
                if (c == null) throw new Fault(-32602, "Unknown category: " + id);
                order.add(c);
            }
            int i = 0;
            for (int k = 0; k < s.categories.size(); k++) {
                if (s.categories.get(k).blogId.equals(b.id) && order.contains(s.categories.get(k))) s.categories.set(k, order.get(i++));
            }
            return "true";
        }
        case "fc2.getRecentComments": {
            b = auth(p, 1);
            List<Comment> all = new ArrayList<>();
            for (Comment c : s.comments) if (c.blogId.equals(b.id) && c.status != 9) all.add(c);
            all.sort(Comparator.comparing((Comment c) -> c.date).thenComparingInt(c -> c.id).reversed());
            List<Object> out = new ArrayList<>();
            for (Comment c : page(all, p.size() > 3 ? p.get(3) : null)) {
                out.add(map("commentId", c.id, "entryId", c.entryId, "status", c.status, "dateCreated", c.date,
                        "title", c.title, "name", c.name, "description", c.body, "host", c.host, "mail", c.mail,
                        "url", c.url, "secret", c.secret ? "1" : "0"));
            }
            return list(out);
        }
        case "fc2.editComment": {
            b = auth(p, 1);
            Comment c = comment(b, p.get(0));
            if (c == null) return "false";
            c.status = num(p.get(3));
            return "true";
        }
        case "fc2.deleteComment":
            b = auth(p, 1);
            return String.valueOf(s.comments.remove(comment(b, p.get(0))));
        case "fc2.resComment":
            b = auth(p, 1);
            reply(b, struct(p, 3));
            return "true";
        case "fc2.getRecentTrackbacks": {
            b = auth(p, 1);
            List<Trackback> all = new ArrayList<>();
            for (Trackback t : s.trackbacks) if (t.blogId.equals(b.id) && t.status != 9) all.add(t);
            all.sort(Comparator.comparing((Trackback t) -> t.date).thenComparingInt(t -> t.id).reversed());
            List<Object> out = new ArrayList<>();
            for (Trackback t : page(all, p.size() > 3 ? p.get(3) : null)) {
                out.add(map("trackabckId", t.id, "entryId", t.entryId, "dateCreated", t.date, "title", t.title,
                        "blogName", t.blogName, "url", t.url, "status", t.status, "description", t.excerpt));
            }
            return list(out);
        }
        case "fc2.editTrackback": {
            b = auth(p, 1);
            Trackback t = trackback(b, p.get(0));
            if (t == null) return "false";
            t.status = num(p.get(3));
            return "true";
        }
        case "fc2.deleteTrackback":
            b = auth(p, 1);
            return String.valueOf(s.trackbacks.remove(trackback(b, p.get(0))));
        case "fc2.newMediaObject":
            b = auth(p, 1);
            return upload(b, struct(p, 3));
        case "fc2.getMediaObjects": {
            b = auth(p, 1);
            Map<String, Object> st = struct(p, 3);
            int pageNo = Math.max(1, st.containsKey("page") ? num(st.get("page")) : 1);
            int per = Math.max(1, st.containsKey("perpage") ? num(st.get("perpage")) : 20);
            List<Media> all = new ArrayList<>();
            for (Media m : s.media) if (m.blogId.equals(b.id)) all.add(0, m);
            List<Object> files = new ArrayList<>();
            for (Media m : page(all, ((pageNo - 1) * per) + "," + per)) {
                Map<String, Object> f = map("name", m.name, "description", "", "date", m.date, "url", m.url,
                        "thumbnail", one(m.thumbUrl != null ? m.thumbUrl : m.url));
                if (m.thumbUrl != null) f.put("children", map("url", m.thumbUrl));
                files.add(f);
            }
            return XmlRpc.json(map("page", pageNo, "perpage", per, "total", all.size(),
                    "totalpage", String.valueOf((all.size() + per - 1) / per), "fileList", files));
        }
        default:
            throw new Fault(2, "Method not found.");
        }
    }

    /** Username at index i, password at i + 1; five wrong passwords lock the blog until reset(). */
    private Blog auth(List<Object> p, int i) throws Fault {
        Blog b = s.blogs.get(str(p.get(i)));
        if (b != null && b.failures >= 5) throw new Fault(101, "Incorrect password too many times.");
        if (b == null || !b.account.password.equals(str(p.get(i + 1)))) {
            if (b != null) b.failures++;
            throw new Fault(100, "Incorrect password.");
        }
        b.failures = 0;
        return b;
    }

    private void apply(Entry e, Map<String, Object> st, Object publish) {
        e.title = str(st.getOrDefault("title", e.title));
        e.description = str(st.getOrDefault("description", e.description));
        e.more = str(st.getOrDefault("mt_text_more", e.more));
        if (st.containsKey("fc2_category")) e.category = str(st.get("fc2_category"));
        if (e.category == null) e.category = "";
        String date = str(st.get("dateCreated"));
        if (e.date == null || (!date.isEmpty() && !date.equals("0"))) e.date = date.isEmpty() || date.equals("0") ? Store.now() : date;
        int pub = num(publish);
        e.property = pub == 1 ? "y" : pub == 2 ? "f" : "n";
    }

    private static Map<String, Object> post(Entry e) {
        return map("postid", String.valueOf(e.id), "title", e.title, "description", e.description,
                "mt_text_more", e.more, "category", e.category, "dateCreated", e.date, "property", e.property);
    }

    private static Map<String, Object> category(Category c) {
        return map("categoryId", String.valueOf(c.id), "categoryName", c.name);
    }

    private void reply(Blog b, Map<String, Object> st) throws Fault {
        Entry e = null;
        for (Entry x : s.entries) if (x.blogId.equals(b.id) && x.id == num(st.get("eno"))) e = x;
        if (e == null) throw new Fault(110, "Entry not found.");
        Comment c = new Comment();
        c.blogId = b.id; c.id = s.nextCommentId(); c.entryId = e.id; c.status = 0; c.date = Store.now();
        c.name = str(st.get("name")); c.title = str(st.get("title")); c.body = str(st.get("body"));
        c.mail = str(st.get("email")); c.url = str(st.get("url")); c.host = "127.0.0.1";
        if (c.body.trim().isEmpty()) throw new Fault(215, "Body is null.");
        if (c.name.length() > 100) throw new Fault(210, "Name is too long.");
        if (c.title.length() > 100) throw new Fault(211, "Title is too long.");
        if (c.body.length() > 10000) throw new Fault(212, "Body is too long.");
        if (c.mail.length() > 100) throw new Fault(213, "Email is too long.");
        if (c.url.length() > 200) throw new Fault(214, "URL is too long.");
        s.comments.add(c);
    }

    private String upload(Blog b, Map<String, Object> st) throws Fault {
        Object bits = st.get("bits");
        String name = str(st.get("name")).trim();
        if (!(bits instanceof byte[]) || ((byte[]) bits).length == 0) throw new Fault(224, "This file is null.");
        if (name.isEmpty()) throw new Fault(221, "File name is empty.");
        if (name.length() > 100) throw new Fault(222, "File name is too long.");
        if (!Store.ext(name).matches("jpe?g|png|gif")) throw new Fault(220, "Illegal file type.");
        if (((byte[]) bits).length > MAX_FILE) throw new Fault(104, "This file is too big.");
        boolean overwrite = !Boolean.FALSE.equals(st.get("overwrite"));
        for (Iterator<Media> it = s.media.iterator(); it.hasNext();) {
            Media m = it.next();
            if (!m.blogId.equals(b.id) || !m.name.equals(name)) continue;
            if (!overwrite) throw new Fault(223, "Duplicate file name.");
            it.remove();
        }
        boolean thumb = Boolean.TRUE.equals(st.get("thumbnail"));
        int tw = st.containsKey("thumbnailWidth") ? num(st.get("thumbnailWidth")) : 300;
        int th = st.containsKey("thumbnailHeight") ? num(st.get("thumbnailHeight")) : 200;
        Media m = s.addMedia(b, name, Store.now(), (byte[]) bits, thumb ? tw : 0, thumb ? th : 0);
        return XmlRpc.json(map("url", m.url, "thumbnail_url", m.thumbUrl == null ? "" : m.thumbUrl));
    }

    private List<Entry> entries(String blogId) {
        List<Entry> l = new ArrayList<>();
        for (Entry e : s.entries) if (e.blogId.equals(blogId)) l.add(e);
        return l;
    }

    static List<Entry> sorted(List<Entry> l) {
        l.sort(Comparator.comparing((Entry e) -> e.date).thenComparingInt(e -> e.id).reversed());
        return l;
    }

    private Entry entry(Blog b, Object id, boolean required) throws Fault {
        for (Entry e : s.entries) if (e.blogId.equals(b.id) && String.valueOf(e.id).equals(str(id).trim())) return e;
        if (required) throw new Fault(110, "Entry not found.");
        return null;
    }

    private Category category(Blog b, String id) {
        for (Category c : s.categories) if (c.blogId.equals(b.id) && String.valueOf(c.id).equals(id)) return c;
        return null;
    }

    private Comment comment(Blog b, Object id) {
        for (Comment c : s.comments) if (c.blogId.equals(b.id) && c.id == num(id)) return c;
        return null;
    }

    private Trackback trackback(Blog b, Object id) {
        for (Trackback t : s.trackbacks) if (t.blogId.equals(b.id) && t.id == num(id)) return t;
        return null;
    }

    /** "offset,count" (or a plain count) applied to a list; default 0,20. */
    private static <T> List<T> page(List<T> all, Object range) {
        String r = range == null ? "20" : str(range).trim();
        int off = 0, count;
        int comma = r.indexOf(',');
        if (comma >= 0) {
            off = Integer.parseInt(r.substring(0, comma).trim());
            count = Integer.parseInt(r.substring(comma + 1).trim());
        } else {
            count = Integer.parseInt(r);
        }
        return all.subList(Math.min(off, all.size()), Math.min(off + count, all.size()));
    }

    /** A JSON array, or the literal null when empty. */
    private static String list(List<Object> l) {
        return l.isEmpty() ? "null" : XmlRpc.json(l);
    }

    private static List<Object> one(Object o) {
        List<Object> l = new ArrayList<>();
        l.add(o);
        return l;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> struct(List<Object> p, int i) {
        return (Map<String, Object>) p.get(i);
    }

    static String str(Object o) {
        return o == null ? "" : o instanceof byte[] ? new String((byte[]) o) : o.toString();
    }

    static int num(Object o) {
        if (o instanceof Number) return ((Number) o).intValue();
        if (o instanceof Boolean) return (Boolean) o ? 1 : 0;
        String t = str(o).trim();
        return t.equals("true") ? 1 : t.matches("-?[0-9]+") ? Integer.parseInt(t) : 0;
    }
}
