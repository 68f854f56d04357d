/*
 * Builds an XML-RPC methodCall document from a method name and a parameter array, posts it over
 * HTTP to the endpoint given at construction, and returns the raw response body as a string. The
 * timeouts are plain fields that each call reads, so a setter takes effect on the next call. call
 * first builds the XML through the recursive writeValue, which passes every name and string
 * through escape, and then sends it and reads the reply. Nothing is parsed here, so callers
 * receive faults and results alike as text.
 */
package com.fc2.blog.xmlrpc;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * XML-RPC client. Posts a methodCall and returns the response body as text (JSON, since the
 * endpoint URLs end with "?json").
 * 
 */

public class XmlRpcClient {

    /** Endpoint URL. */
    private String mUrl;

    /** Connection timeout in milliseconds (0: none). */
    private int mConnectionTimeout;

    /** Socket timeout in milliseconds (0: none). */
    private int mSocketTimeout;

    /**
     * Constructor.
     * 
     * @param url
     *            Endpoint URL.
     */
    public XmlRpcClient(final String url) {
        mUrl = url;
    }

    /**
     * Sets the connection timeout.
     */
    public void setConnectionTimeout(final int millisecond) {
        mConnectionTimeout = millisecond;
    }

    /**
     * Sets the socket timeout.
     */
    public void setSocketTimeout(final int millisecond) {
        mSocketTimeout = millisecond;
    }

    /**
     * Calls the method. A fault is returned as text like any other HTTP 200 body.
     * 
     * @param method
     *            Method name.
     * @param params
     *            Parameters.
     * @return Response body.
     * @throws XmlRpcException
     *             I/O error or HTTP status other than 200.
     */
    public String call(final String method, final Object[] params) throws XmlRpcException {
        // Declared outside the try so the finally block can disconnect it whether the call returns
        // or throws.
        HttpURLConnection conn = null;
        try {
            StringBuilder xml = new StringBuilder();
            xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            xml.append("<methodCall><methodName>").append(escape(method)).append("</methodName>");
            xml.append("<params>");
            for (Object param : params) {
                xml.append("<param>");
                writeValue(xml, param);
                xml.append("</param>");
            }
            xml.append("</params></methodCall>");
            // The whole document is built and encoded before connecting because fixed-length
            // streaming needs the byte count up front. The count is of UTF-8 bytes, not
            // characters.
            byte[] body = xml.toString().getBytes("UTF-8");

            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(mConnectionTimeout);
            conn.setReadTimeout(mSocketTimeout);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            conn.setRequestProperty("User-Agent", "FC2BLOG/android");
            // Declares exactly body.length bytes, so the stream written below must carry precisely
            // the encoded body.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }

            // The status is read only after the output stream is closed. Any status but 200
            // becomes an XmlRpcException that carries the code, so a 404, for example, never
            // reaches the body-reading step.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new XmlRpcException("HTTP status " + code, code);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                int n;
                // Collects the raw bytes in 8192-byte chunks and decodes them only once at the
                // end, so a multi-byte UTF-8 character split across two reads still decodes
                // correctly.
                while ((n = in.read(b)) != -1) {
                    buf.write(b, 0, n);
                }
                return buf.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Connection, write and read failures, timeouts included, are rethrown wrapped in an
            // XmlRpcException.
            throw new XmlRpcException(e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Writes one value element.
     */
    private static void writeValue(final StringBuilder xml, final Object value) {
        // Integer, Short and Byte become int, Boolean becomes 1 or 0, Double and Float become
        // double, and byte arrays become unwrapped Base64. Any other type, including Long, String
        // and null, falls to the last branch as an escaped String.valueOf, so null is written as
        // the text null.
        xml.append("<value>");
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            xml.append("<int>").append(value).append("</int>");
        } else if (value instanceof Boolean) {
            xml.append("<boolean>").append(((Boolean) value) ? "1" : "0").append("</boolean>");
        } else if (value instanceof Double || value instanceof Float) {
            xml.append("<double>").append(value).append("</double>");
        } else if (value instanceof byte[]) {
            xml.append("<base64>").append(Base64.encodeToString((byte[]) value, Base64.NO_WRAP))
                    .append("</base64>");
        } else if (value instanceof Map) {
            xml.append("<struct>");
            // Map keys are stringified and escaped. Members follow the map's own iteration order,
            // and values recurse, so nesting works at any depth.
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                xml.append("<member><name>").append(escape(String.valueOf(entry.getKey())))
                        .append("</name>");
                writeValue(xml, entry.getValue());
                xml.append("</member>");
            }
            xml.append("</struct>");
        } else if (value instanceof List || value instanceof Object[]) {
            // A List is copied to an array so both shapes share one loop. For example, a list of
            // "a" and 1 yields a string value followed by an int value.
            Object[] items = value instanceof List ? ((List<?>) value).toArray() : (Object[]) value;
            xml.append("<array><data>");
            for (Object item : items) {
                writeValue(xml, item);
            }
            xml.append("</data></array>");
        } else {
            xml.append("<string>").append(escape(String.valueOf(value))).append("</string>");
        }
        xml.append("</value>");
    }

    /**
     * Escapes text for XML.
     */
    private static String escape(final String text) {
        // Only &, < and > are replaced. For example, a<b&c becomes a&lt;b&amp;c, and non-ASCII
        // characters pass through unchanged into the UTF-8 body.
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                default:
                    sb.append(c);
                    break;
            }
        }
        return sb.toString();
    }
}
