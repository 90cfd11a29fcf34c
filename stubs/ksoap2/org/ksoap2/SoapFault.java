// Stand-in for the ksoap2 library (not served by any registry): a small SOAP 1.1 client with only the members this app calls.
package org.ksoap2;

import java.io.IOException;

/**
 * A soap:Fault returned by the server; the message is the faultstring.
 */
public class SoapFault extends IOException {
    private static final long serialVersionUID = 1L;

    /** The fault's faultcode, e.g. "soap:Server". */
    public String faultcode;

    /** The fault's faultstring, a human-readable reason. */
    public String faultstring;

    /** Creates a fault from its faultcode and faultstring. */
    public SoapFault(String faultcode, String faultstring) {
        super(faultstring);
        this.faultcode = faultcode;
        this.faultstring = faultstring;
    }
}
