// Stand-in for the ksoap2 library (not served by any registry): a small SOAP 1.1 client with only the members this app calls.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A SOAP 1.1 envelope that writes one SoapObject and reads back a text result.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {
    /** When true the properties inherit the method's namespace, as ASMX services expect. */
    public boolean dotNet;

    private SoapObject bodyOut;

    /** Creates an envelope; this stand-in writes SOAP 1.1 (SoapEnvelope.VER11) only. */
    public SoapSerializationEnvelope(int version) {
    }

    /** Sets the call to send; it must be a SoapObject. */
    public void setOutputSoapObject(Object soapObject) {
        bodyOut = (SoapObject) soapObject;
    }

    @Override
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(ENV).append('"')
                .append(" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"")
                .append(" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>");
        sb.append('<').append(bodyOut.getName())
                .append(" xmlns=\"").append(escape(bodyOut.getNamespace())).append("\">");
        for (int i = 0; i < bodyOut.getPropertyCount(); i++) {
            String prop = bodyOut.getPropertyName(i);
            sb.append('<').append(prop).append(dotNet ? "" : " xmlns=\"\"").append('>')
                    .append(escape(bodyOut.getPropertyValue(i)))
                    .append("</").append(prop).append('>');
        }
        sb.append("</").append(bodyOut.getName()).append('>');
        return sb.append("</soap:Body></soap:Envelope>").toString();
    }

    /**
     * Returns the text of the response element's first child element (or of the response
     * element itself if it has none), or null if nothing was received.
     */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        if (!(bodyIn instanceof Element)) {
            return null;
        }
        Element response = (Element) bodyIn;
        for (Node n = response.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                return n.getTextContent();
            }
        }
        return response.getTextContent();
    }

    private static String escape(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
