package quarivia;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Hashtable;

/**
 * Stand-in for the provisioning server (outside code). It answers GET /provision?opcode=CODE from a
 * data file of "operatorcode=serveraddress" lines with "serveraddress=ADDRESS", or 404 for a code
 * the file lacks. Run: java -cp target/quarivia.jar quarivia.ProvisioningServer PORT FILE
 */
public class ProvisioningServer {
    HttpServer server;

    public ProvisioningServer(int port, String dataFile) throws Exception {
        Hashtable<String, String> servers = new Hashtable<String, String>();
        Engine.readNameValues(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8), servers);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/provision", exchange -> {
            String query = exchange.getRequestURI().getQuery() == null ? "" : exchange.getRequestURI().getQuery();
            String code = "";
            for (String pair : query.split("&")) {
                if (pair.startsWith("opcode=")) code = pair.substring(7).toLowerCase();
            }
            String address = servers.get(code);
            byte[] body = (address == null ? "unknown operator code" : "serveraddress=" + address + "\r\n").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(address == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws Exception {
        ProvisioningServer s = new ProvisioningServer(Integer.parseInt(args[0]), args[1]);
        System.out.println("provisioning stand-in on 127.0.0.1:" + s.port());
    }
}
