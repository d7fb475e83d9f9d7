// Stand-in for the VAS gateway and the payment bridge, which can't be had here: an HTTP server on the loopback
// port of VASGATE_URL (cfg/gcbmenu.properties) that verifies an ID against stubs/gateway/register.csv and, on the
// path of MG_BRIDGE_URL, acknowledges a TAMMD transfer.
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.test.general.util.DataPipe;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class GatewayServer {

    static final Logger log = Logger.getLogger(GatewayServer.class);

    // TAMMD*<app id> <alias> CA <bank code> <account> <number to debit> <amount> <scrambled PIN>
    static final Pattern TAMMD = Pattern.compile("\\?=TAMMD\\*(\\S+) (\\S+) CA (\\S+) (\\S+) (\\S+) (\\d+(?:\\.\\d+)?) (\\S+)");

    public static void main(String[] args) throws IOException {
        BasicConfigurator.configure();
        URL vasgate = new URL(DataPipe.property.getProperty("VASGATE_URL"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", vasgate.getPort()), 0);
        server.createContext(vasgate.getPath(), GatewayServer::verify);
        server.createContext(new URL(DataPipe.property.getProperty("MG_BRIDGE_URL")).getPath(), GatewayServer::transfer);
        server.start();
        System.out.println("Gateway stand-in listening on " + server.getAddress());
    }

    static void verify(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String id = form.get("ID_TYPE") + " " + form.get("ID_NUMBER");
        String answer = "No record found for " + id;
        for (String line : Files.readAllLines(Paths.get("stubs/gateway/register.csv"))) {
            String[] field = line.split(",");
            if (field.length == 3 && id.equals(field[0] + " " + field[1])) {
                answer = id + " verified: " + field[2];
            }
        }
        reply(exchange, 200, answer);
    }

    static void transfer(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        log.info("Bridge received from " + query.get("id") + ": " + query.get("msg"));
        Matcher tammd = TAMMD.matcher(String.valueOf(query.get("msg")));
        if (!tammd.matches()) {
            reply(exchange, 400, "Message not understood");
            return;
        }
        reply(exchange, 200, String.format("TAMMD accepted for %s (%s): %s debited %s to account %s at bank %s",
                tammd.group(2), tammd.group(1), tammd.group(5), tammd.group(6), tammd.group(4), tammd.group(3)));
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : String.valueOf(encoded).split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
