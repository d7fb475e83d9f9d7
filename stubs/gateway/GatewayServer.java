// Stand-in for the VAS gateway, which can't be had here: an HTTP server on the loopback port of VASGATE_URL
// (cfg/gcbmenu.properties) that verifies an ID against stubs/gateway/register.csv.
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

public class GatewayServer {

    public static void main(String[] args) throws IOException {
        URL vasgate = new URL(DataPipe.property.getProperty("VASGATE_URL"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", vasgate.getPort()), 0);
        server.createContext(vasgate.getPath(), GatewayServer::verify);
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
