package com.fc2.blog.xmlrpc;

/**
 * XML-RPC failure processing.
 * 
 */

public class XmlRpcException extends Exception {

    /** Version number for serialization */
    private static final long serialVersionUID = 1975446170652935574L;

    /** Failure code */
    private int mFaultCode;

    /** Failure message. */
    private String mFaultMessage;

    /** Failure of entire JSON. */
    private String mFaultJson;

    /**
     * Constructor.
     * 
     * @param e
     *            Exception of occurrence.
     */
    public XmlRpcException(final Exception e) {
        super(e);
    }

    /**
     * Constructor.
     * 
     * @param faultMessage
     *            Failure message.
     */
    public XmlRpcException(final String faultMessage) {
        super(faultMessage);
    }

    /**
     * Constructor.
     * 
     * @param faultMessage
     *            Failure message.
     * @param faultCode
     *            Failure code.
     */
    public XmlRpcException(final String faultMessage, final int faultCode) {
        this(faultMessage, faultCode, null);
    }

    /**
     * Constructor.
     * 
     * @param faultMessage
     *            Failure message.
     * @param faultCode
     *            Failure code.
     * @param faultJson
     *            All string of JSON of failure.
     */
    public XmlRpcException(final String faultMessage, final int faultCode, final String faultJson) {
        super("XML-RPC Fault : (" + faultCode + ") " + faultMessage);
        mFaultMessage = faultMessage;
        mFaultCode = faultCode;
        mFaultJson = faultJson;
    }

    /**
     * Sets the error code.
     * 
     * @param errCode
     *            Error code.
     */
    public void setErrorCode(final int errCode) {
        mFaultCode = errCode;
    }

    /**
     * Obtains a error message.
     * 
     * @return Error message.
     */
    public String getFaultMessage() {
        return mFaultMessage;
    }

    /**
     * Obtains JSON of error.
     * 
     * @return JSON of error.
     */
    public String getJson() {
        return mFaultJson;
    }

    /**
     * Obtains an error code.
     * 
     * @return Error code.
     */
    public int getFaultCode() {
        return mFaultCode;
    }
}
