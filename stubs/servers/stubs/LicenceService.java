// Stand-in for the licence/SMS web service (CallExecution with GetLicenseKey). It always refuses:
// its result holds returncode 8 (no payment found for the phone number) and no licence key.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

final class LicenceService implements HttpHandler {
    private static final String NAMESPACE = "http://sms-service.example/smsservice";

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        StandInServer.soapResult(exchange, NAMESPACE, "CallExecution", "<results><result>"
                + "<softname></softname><productkey></productkey><licensekey></licensekey>"
                + "<expiredate></expiredate><registernumber></registernumber><money></money>"
                + "<returncode>8</returncode></result></results>");
    }
}
