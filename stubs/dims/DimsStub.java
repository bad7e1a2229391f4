// Stand-in for the dealer's DIMS SOAP service (ServiceDealerDIMS.asmx): it demands NTLM, checks the
// credentials it was started with, and answers FindFile from the request's own fields.
package dims;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import jcifs.ntlmssp.Type1Message;
import jcifs.ntlmssp.Type2Message;
import jcifs.ntlmssp.Type3Message;
import jcifs.util.Base64;

public class DimsStub {

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
    }

    public static HttpServer start(int port, String domain, String user, String password) throws IOException {
        Map<InetSocketAddress, Type2Message> challenges = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", ex -> {
            String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            byte[] msg = auth != null && auth.startsWith("NTLM ") ? Base64.decode(auth.substring(5)) : null;
            if (msg != null && msg[8] == 1) {
                byte[] challenge = new byte[8];
                new SecureRandom().nextBytes(challenge);
                Type2Message t2 = new Type2Message(new Type1Message(msg), challenge, null);
                challenges.put(ex.getRemoteAddress(), t2);
                reply(ex, 401, "WWW-Authenticate", "NTLM " + Base64.encode(t2.toByteArray()), "");
            } else if (msg == null || msg[8] != 3 || !valid(new Type3Message(msg), challenges.remove(ex.getRemoteAddress()), domain, user, password)) {
                reply(ex, 401, "WWW-Authenticate", "NTLM", "");
            } else if (!"\"http://tempuri.org/FindFile\"".equals(ex.getRequestHeaders().getFirst("SOAPAction"))) {
                reply(ex, 500, "Content-Type", "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown SOAPAction</faultstring></soap:Fault>"));
            } else {
                StringBuilder result = new StringBuilder();
                for (String field : new String[] {"dealerCode", "fileType", "status", "dateIni", "dateFim"}) {
                    Matcher m = Pattern.compile("<(\\w+:)?" + field + ">([^<]*)<").matcher(body);
                    result.append("<" + field + ">" + (m.find() ? m.group(2) : "") + "</" + field + ">");
                }
                reply(ex, 200, "Content-Type", "text/xml; charset=utf-8", envelope("<FindFileResponse xmlns=\"http://tempuri.org/\"><FindFileResult>" + result + "</FindFileResult></FindFileResponse>"));
            }
        });
        server.start();
        return server;
    }

    // The type-3 answer must be the LMv2 response that the password gives for this connection's challenge.
    private static boolean valid(Type3Message t3, Type2Message t2, String domain, String user, String password) {
        byte[] lm = t3.getLMResponse();
        return t2 != null && user.equalsIgnoreCase(t3.getUser()) && domain.equalsIgnoreCase(t3.getDomain()) && lm != null && lm.length == 24
                && Arrays.equals(lm, Type3Message.getLMv2Response(t2, t3.getDomain(), t3.getUser(), password, Arrays.copyOfRange(lm, 16, 24)));
    }

    private static String envelope(String content) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + content + "</soap:Body></soap:Envelope>";
    }

    private static void reply(HttpExchange ex, int status, String header, String value, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        ex.getResponseHeaders().set(header, value);
        ex.sendResponseHeaders(status, bytes.length > 0 ? bytes.length : -1);
        ex.getResponseBody().write(bytes);
        ex.close();
    }
}
