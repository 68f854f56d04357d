// Stand-in for the outside Twitter sign-in and status API (as twitter4j 3.0.6 calls it on
// https://api.twitter.com), used in tests only. Signatures are not checked; tokens are.
// Start: StandInServer.start() (see StandInServer).
package standin;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import standin.StandInServer.Req;
import standin.StandInServer.Res;
import standin.Store.Tweet;
import standin.Store.TwitterUser;

final class Twitter {
    private static final String JSON = "application/json; charset=utf-8";
    private final Store s;
    /** request token -> {secret, callback, verifier, screen name} */
    private final Map<String, String[]> pending = new HashMap<>();
    /** access token -> screen name (besides the seeded tokens) */
    private final Map<String, String> tokens = new HashMap<>();

    Twitter(Store s) { this.s = s; }

    Res handle(Req r) {
        Map<String, String> oauth = new HashMap<>(r.params);
        if (r.authorization != null) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(r.authorization);
            while (m.find()) oauth.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
        }
        synchronized (s) {
            switch (r.path) {
            case "/oauth/request_token": {
                String token = random(), secret = random();
                pending.put(token, new String[] {secret, oauth.get("oauth_callback"), null, null});
                return Res.of(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
            }
            case "/oauth/authorize": {
                String token = r.param("oauth_token");
                String[] p = pending.get(token);
                // Unlike Twitter, whose authorize page waits for the user to sign in and approve,
                // this stub approves at once as the first stored Twitter user and redirects
                // straight to the callback.
                TwitterUser u = s.twitterUsers.isEmpty() ? null : s.twitterUsers.get(0);
                if (p == null || u == null) return Res.of(403, "text/html", "<html><body>Invalid request token.</body></html>");
                p[2] = random().substring(0, 12);
                p[3] = u.screenName;
                String back = p[1] + (p[1].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + p[2];
                return Res.of(200, "text/html; charset=utf-8", "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + back
                        + "\"></head><body><a id=\"allow\" href=\"" + back + "\">Authorize app as @" + u.screenName + "</a></body></html>");
            }
            case "/oauth/access_token": {
                String[] p = pending.get(oauth.get("oauth_token"));
                if (p == null || p[2] == null || !p[2].equals(oauth.get("oauth_verifier"))) {
                    return Res.of(401, "text/plain", "Invalid request token");
                }
                pending.remove(oauth.get("oauth_token"));
                TwitterUser u = user(p[3]);
                String token = u.id + "-" + random(), secret = random();
                tokens.put(token, u.screenName);
                return Res.of(200, "text/plain", "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + u.id
                        + "&screen_name=" + u.screenName);
            }
            default:
                break;
            }
            TwitterUser u = null;
            for (TwitterUser t : s.twitterUsers) if (t.token.equals(oauth.get("oauth_token"))) u = t;
            if (u == null) u = user(tokens.get(oauth.get("oauth_token")));
            if (u == null) return error(401, 89, "Invalid or expired token");
            switch (r.path) {
            case "/1.1/account/verify_credentials.json":
                return Res.of(200, JSON, XmlRpc.json(user(u)));
            case "/1.1/statuses/update.json": case "/1.1/statuses/update_with_media.json": {
                String text = r.param("status");
                if (text.isEmpty()) return error(403, 170, "Missing required parameter: status");
                if (text.codePointCount(0, text.length()) > 140) return error(403, 186, "Status is over 140 characters.");
                for (Tweet t : s.tweets) if (t.screenName.equals(u.screenName) && t.text.equals(text)) return error(403, 187, "Status is a duplicate.");
                Tweet t = new Tweet();
                // Ids count up from 1000 by the number of stored tweets, where Twitter issues
                // large time-based ids.
                t.id = 1000 + s.tweets.size();
                t.screenName = u.screenName;
                t.text = text;
                t.date = date(new Date());
                t.media = r.files.get("media[]");
                if (r.path.contains("media") && t.media == null) return error(403, 189, "Error creating status.");
                s.tweets.add(t);
                return Res.of(200, JSON, XmlRpc.json(XmlRpc.map("id", t.id, "id_str", String.valueOf(t.id), "text", t.text,
                        "created_at", t.date, "source", "web", "truncated", false, "user", user(u))));
            }
            default:
                return error(404, 34, "Sorry, that page does not exist");
            }
        }
    }

    private TwitterUser user(String screenName) {
        for (TwitterUser t : s.twitterUsers) if (t.screenName.equals(screenName)) return t;
        return null;
    }

    private static Map<String, Object> user(TwitterUser u) {
        // The follower, friend and status counts are always 0 and created_at is always the epoch,
        // where Twitter reports the account's real values.
        return XmlRpc.map("id", u.id, "id_str", String.valueOf(u.id), "name", u.name, "screen_name", u.screenName,
                "created_at", date(new Date(0)), "protected", false, "followers_count", 0, "friends_count", 0, "statuses_count", 0);
    }

    private static Res error(int status, int code, String message) {
        return Res.of(status, JSON, XmlRpc.json(XmlRpc.map("errors", java.util.Collections.singletonList(XmlRpc.map("message", message, "code", code)))));
    }

    private static String date(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static String random() { return UUID.randomUUID().toString().replace("-", ""); }
}
