// Stand-in for the ksoap2 library (not served by any registry): a small SOAP 1.1 client with only the members this app calls.
package org.ksoap2;

/**
 * Base of a SOAP envelope: the version constant and the two hooks HttpTransportSE uses.
 */
public abstract class SoapEnvelope {
    /** SOAP 1.1. */
    public static final int VER11 = 110;

    /** Namespace of the SOAP 1.1 envelope. */
    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** What came back: the response element (an org.w3c.dom.Element), a SoapFault, or null. */
    public Object bodyIn;

    /** Returns the whole request envelope as XML text. */
    public abstract String toXml();
}
