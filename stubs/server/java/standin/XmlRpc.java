// Stand-in for the outside blog service (XML-RPC request parsing, JSON replies), used in tests only.
// Start: StandInServer.start() (see StandInServer).
package standin;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Reads a standard methodCall with DOM and writes compact JSON (non-ASCII as \\u escapes). */
final class XmlRpc {
    final String method;
    final List<Object> params = new ArrayList<>();

    private XmlRpc(String method) { this.method = method; }

    static XmlRpc parse(byte[] body) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(body)).getDocumentElement();
        XmlRpc call = new XmlRpc(child(root, "methodName").getTextContent().trim());
        Element params = child(root, "params");
        if (params != null) {
            for (Element p : children(params)) call.params.add(value(child(p, "value")));
        }
        return call;
    }

    static Element child(Element e, String name) {
        for (Element c : children(e)) if (c.getTagName().equals(name)) return c;
        return null;
    }

    static List<Element> children(Element e) {
        List<Element> list = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) list.add((Element) n);
        }
        return list;
    }

    /** string, int/i4, boolean, double, base64, struct, array; a value without a type is a string. */
    static Object value(Element v) {
        if (v == null) return null;
        List<Element> kids = children(v);
        if (kids.isEmpty()) return v.getTextContent();
        Element t = kids.get(0);
        String s = t.getTextContent();
        // dateTime.iso8601, which the XML-RPC format defines, reaches the default case and comes
        // back as its raw text, not as a date.
        switch (t.getTagName()) {
        case "int": case "i4": case "i8":
            try {
                // i8 is read as a 32-bit int here, so a larger value falls to the catch and comes
                // back as text.
                return Integer.valueOf(s.trim());
            } catch (NumberFormatException e) {
                return s.trim(); // e.g. <int>false</int> from a hand-built request
            }
        // XML-RPC booleans are 0 or 1; this stub also takes true in any letter case and reads
        // every other text as false instead of rejecting it.
        case "boolean": return "1".equals(s.trim()) || "true".equalsIgnoreCase(s.trim());
        case "double": return Double.valueOf(s.trim());
        case "base64": return Base64.getMimeDecoder().decode(s.trim());
        case "struct": {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Element member : children(t)) {
                m.put(child(member, "name").getTextContent(), value(child(member, "value")));
            }
            return m;
        }
        case "array": {
            List<Object> l = new ArrayList<>();
            Element data = child(t, "data");
            if (data != null) for (Element e : children(data)) l.add(value(e));
            return l;
        }
        default: return s;
        }
    }

    static String json(Object o) {
        StringBuilder sb = new StringBuilder();
        write(sb, o);
        return sb.toString();
    }

    private static void write(StringBuilder sb, Object o) {
        if (o == null) {
            sb.append("null");
        } else if (o instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                if (!first) sb.append(',');
                first = false;
                write(sb, String.valueOf(e.getKey()));
                sb.append(':');
                write(sb, e.getValue());
            }
            sb.append('}');
        } else if (o instanceof Collection) {
            sb.append('[');
            boolean first = true;
            for (Object e : (Collection<?>) o) {
                if (!first) sb.append(',');
                first = false;
                write(sb, e);
            }
            sb.append(']');
        } else if (o instanceof Number || o instanceof Boolean) {
            sb.append(o);
        } else {
            String s = o.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') sb.append('\\').append(c);
                else if (c == '\n') sb.append("\\n");
                else if (c == '\r') sb.append("\\r");
                else if (c == '\t') sb.append("\\t");
                else if (c < 0x20 || c > 0x7e) sb.append(String.format("\\u%04x", (int) c));
                else sb.append(c);
            }
            sb.append('"');
        }
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }
}
