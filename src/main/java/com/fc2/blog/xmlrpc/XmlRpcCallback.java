/*
 * Receives the outcome of an asynchronous XML-RPC call: a response or a failure.
 */
package com.fc2.blog.xmlrpc;

public interface XmlRpcCallback {
    void onCallFinished(XmlRpcResponse response);

    void onException(Exception ex);
}
