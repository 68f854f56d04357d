// Stand-in for the outside blog/ID/ranking/support/Twitter services, used in tests only.
// In-memory state, loaded from stubs/server/seed.txt. Start: StandInServer.start() (see StandInServer).
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

/** All state of the stand-in. Every access goes through synchronized (store). */
public final class Store {
    public static final class Account { public int no; public String email, password, mcc; }
    public static final class Blog {
        public String id, name, nickname, url, paidExpireDate; public Account account; public boolean paid;
        public int rankId, genre, subgenre, points, pointsYesterday, failures;
    }
    public static final class Entry { public int id; public String blogId, date, property, category, title, description, more; }
    public static final class Category { public int id; public String blogId, name; }
    public static final class Comment {
        public int id, entryId, status; public boolean secret;
        public String blogId, date, name, title, body, mail, url, host;
    }
    public static final class Trackback { public int id, entryId, status; public String blogId, date, blogName, title, excerpt, url; }
    public static final class Media { public String blogId, name, date, url, thumbUrl; public byte[] bytes, thumb; }
    /** A genre (genreNo == 0) or a sub-genre of genre genreNo. */
    public static final class Genre { public int no, genreNo, communityNo, order; public boolean adult; public String name; }
    public static final class Inquiry { public int id; public Map<String, String> fields; }
    public static final class TwitterUser { public long id; public String screenName, name, token, secret; }
    public static final class Tweet { public long id; public String screenName, text, date; public byte[] media; }

    static final String DATE = "yyyyMMdd'T'HH:mm:ss";

    final Map<String, Blog> blogs = new LinkedHashMap<>();
    final List<Account> accounts = new ArrayList<>();
    final List<Entry> entries = new ArrayList<>();
    final List<Category> categories = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Trackback> trackbacks = new ArrayList<>();
    final List<Media> media = new ArrayList<>();
    final List<Genre> genres = new ArrayList<>();
    final List<Inquiry> inquiries = new ArrayList<>();
    final List<TwitterUser> twitterUsers = new ArrayList<>();
    final List<Tweet> tweets = new ArrayList<>();
    final Map<String, String> twitterPings = new LinkedHashMap<>();
    final List<String> requests = new ArrayList<>();

    static String now() { return new SimpleDateFormat(DATE).format(new Date()); }

    /** Clears everything and loads the seed file (line format described in seed.txt). */
    synchronized void load(String path) throws Exception {
        // Each load empties every list and map, including the request log, so whatever earlier
        // tests wrote is gone, whereas the real services keep their data between sessions.
        blogs.clear(); accounts.clear(); entries.clear(); categories.clear(); comments.clear(); trackbacks.clear();
        media.clear(); genres.clear(); inquiries.clear(); twitterUsers.clear(); tweets.clear();
        twitterPings.clear(); requests.clear();
        for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8)) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].replace("\\n", "\n");
            switch (f[0]) {
            case "account": account(Integer.parseInt(f[1]), f[2], f[3]); break;
            case "blog": {
                Blog b = blog(f[1], account(Integer.parseInt(f[2])), f[3], f[4], f[5]);
                b.paid = "1".equals(f[6]); b.paidExpireDate = f[7];
                b.genre = Integer.parseInt(f[8]); b.subgenre = Integer.parseInt(f[9]);
                b.points = Integer.parseInt(f[10]); b.pointsYesterday = Integer.parseInt(f[11]);
                break;
            }
            case "genre": case "subgenre": {
                Genre g = new Genre();
                g.no = Integer.parseInt(f[1]);
                if (f[0].equals("genre")) {
                    g.name = f[2]; g.adult = "1".equals(f[3]); g.communityNo = Integer.parseInt(f[4]); g.order = Integer.parseInt(f[5]);
                } else {
                    g.genreNo = Integer.parseInt(f[2]); g.name = f[3];
                }
                genres.add(g);
                break;
            }
            case "category": {
                Category c = new Category(); c.blogId = f[1]; c.id = Integer.parseInt(f[2]); c.name = f[3];
                categories.add(c);
                break;
            }
            case "entry": {
                Entry e = new Entry(); e.blogId = f[1]; e.id = Integer.parseInt(f[2]); e.date = f[3]; e.property = f[4];
                e.category = f[5]; e.title = f[6]; e.description = f[7]; e.more = f[8];
                entries.add(e);
                break;
            }
            case "comment": {
                Comment c = new Comment(); c.blogId = f[1]; c.id = Integer.parseInt(f[2]); c.entryId = Integer.parseInt(f[3]);
                c.status = Integer.parseInt(f[4]); c.date = f[5]; c.name = f[6]; c.title = f[7]; c.body = f[8]; c.mail = f[9];
                c.url = f[10]; c.host = f[11]; c.secret = "1".equals(f[12]);
                comments.add(c);
                break;
            }
            case "trackback": {
                Trackback t = new Trackback(); t.blogId = f[1]; t.id = Integer.parseInt(f[2]); t.entryId = Integer.parseInt(f[3]);
                t.status = Integer.parseInt(f[4]); t.date = f[5]; t.blogName = f[6]; t.title = f[7]; t.excerpt = f[8]; t.url = f[9];
                trackbacks.add(t);
                break;
            }
            case "media": addMedia(blogs.get(f[1]), f[2], f[3], png(Integer.parseInt(f[4]), Integer.parseInt(f[5]), f[6]), 72, 72);
                break;
            case "twitter": {
                TwitterUser u = new TwitterUser(); u.id = Long.parseLong(f[1]); u.screenName = f[2]; u.name = f[3];
                u.token = f[4]; u.secret = f[5];
                twitterUsers.add(u);
                break;
            }
            default: throw new IllegalArgumentException("seed: unknown line " + line);
            }
        }
    }

    Account account(int no, String email, String password) {
        Account a = new Account(); a.no = no; a.email = email; a.password = password;
        accounts.add(a);
        return a;
    }

    Account account(int no) {
        for (Account a : accounts) if (a.no == no) return a;
        throw new IllegalArgumentException("seed: no account " + no);
    }

    Blog blog(String id, Account a, String name, String nickname, String url) {
        Blog b = new Blog(); b.id = id; b.account = a; b.name = name; b.nickname = nickname; b.url = url;
        b.paidExpireDate = "";
        int rank = 0;
        for (Blog o : blogs.values()) rank = Math.max(rank, o.rankId);
        b.rankId = rank + 1;
        blogs.put(id, b);
        return b;
    }

    int nextEntryId(String blogId) {
        int n = 0;
        for (Entry e : entries) if (e.blogId.equals(blogId)) n = Math.max(n, e.id);
        return n + 1;
    }

    int nextCategoryId() { int n = 0; for (Category c : categories) n = Math.max(n, c.id); return n + 1; }
    int nextCommentId() { int n = 0; for (Comment c : comments) n = Math.max(n, c.id); return n + 1; }

    Genre genre(int no, int genreNo) {
        for (Genre g : genres) if (g.no == no && g.genreNo == genreNo) return g;
        return null;
    }

    /** Stores bytes under a blog-imgs URL; a thumbnail (bounded by tw x th) when the bytes decode as an image. */
    Media addMedia(Blog b, String name, String date, byte[] bytes, int tw, int th) {
        Media m = new Media(); m.blogId = b.id; m.name = name; m.date = date; m.bytes = bytes;
        String dir = "http://blog-imgs-1.fc2.com/" + b.id.charAt(0) + "/" + b.id.charAt(1) + "/" + b.id + "/";
        m.url = dir + name;
        if (tw > 0 && th > 0) {
            m.thumb = scale(bytes, ext(name), tw, th);
            int dot = name.lastIndexOf('.');
            if (m.thumb != null) m.thumbUrl = dir + name.substring(0, dot) + "s" + name.substring(dot);
        }
        media.add(m);
        return m;
    }

    static String ext(String name) {
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    static byte[] scale(byte[] src, String ext, int w, int h) {
        try {
            BufferedImage im = ImageIO.read(new ByteArrayInputStream(src));
            if (im == null) return null;
            double r = Math.min(1.0, Math.min((double) w / im.getWidth(), (double) h / im.getHeight()));
            int tw = Math.max(1, (int) Math.round(im.getWidth() * r)), th = Math.max(1, (int) Math.round(im.getHeight() * r));
            BufferedImage t = new BufferedImage(tw, th, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = t.createGraphics();
            g.drawImage(im, 0, 0, tw, th, null);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(t, ext.equals("png") || ext.equals("gif") ? ext : "jpg", out);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    /** A solid-colour PNG for seeded media (colour as rrggbb hex). */
    static byte[] png(int w, int h, String rgb) throws Exception {
        BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = im.createGraphics();
        g.setColor(new Color(Integer.parseInt(rgb, 16)));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(im, "png", out);
        return out.toByteArray();
    }
}
