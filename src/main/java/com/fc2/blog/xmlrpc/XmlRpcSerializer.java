package com.fc2.blog.xmlrpc;

import java.util.Map;

/**
 * XmlRpc Params Serialize.
 * 
 */
public interface XmlRpcSerializer {

    /**
     * Serializes this object.
     * @return Hash map.
     */
    Map<String, Object> serialize();
}
