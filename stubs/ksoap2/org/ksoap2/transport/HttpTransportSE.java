// Stand-in for the ksoap2 library (not served by any registry): a small SOAP 1.1 client with only the members this app calls.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Sends a SOAP 1.1 envelope by HTTP POST and reads the reply into it.
 */
public class HttpTransportSE {
    private static final int TIMEOUT_MS = 20000;

    private final String url;

    /** Creates a transport for the service at {@code url}. */
    public HttpTransportSE(String url) {
        this.url = url;
    }

    /**
     * POSTs the envelope with the given SOAPAction; throws SoapFault for a soap:Fault and
     * IOException for a non-2xx status, an unreadable reply or a connection failure.
     */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        envelope.bodyIn = null;
        byte[] request = envelope.toXml().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(request.length);
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            conn.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
            OutputStream out = conn.getOutputStream();
            try {
                out.write(request);
            } finally {
                out.close();
            }
            int code = conn.getResponseCode();
            boolean ok = code >= 200 && code < 300;
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP " + code);
            }
            Element root;
            try {
                root = parse(in).getDocumentElement();
            } catch (Exception e) {
                throw new IOException(ok ? "Unparsable SOAP response" : "HTTP " + code, e);
            } finally {
                in.close();
            }
            Element body = child(root, SoapEnvelope.ENV, "Body");
            Element response = body == null ? null : child(body, null, null);
            if (response != null && SoapEnvelope.ENV.equals(response.getNamespaceURI())
                    && "Fault".equals(response.getLocalName())) {
                SoapFault fault = new SoapFault(text(child(response, null, "faultcode")),
                        text(child(response, null, "faultstring")));
                envelope.bodyIn = fault;
                throw fault;
            }
            if (!ok) {
                throw new IOException("HTTP " + code);
            }
            if (response == null) {
                throw new IOException("No response element in the SOAP Body");
            }
            envelope.bodyIn = response;
        } finally {
            conn.disconnect();
        }
    }

    private static org.w3c.dom.Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(new DefaultHandler()); // throw on fatal errors, print nothing
        return builder.parse(in);
    }

    /** First child element with the given namespace and local name; null matches any. */
    private static Element child(Element parent, String ns, String localName) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE
                    && (ns == null || ns.equals(n.getNamespaceURI()))
                    && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String text(Element e) {
        return e == null ? null : e.getTextContent().trim();
    }
}
