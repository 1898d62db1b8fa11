// A plain stand-in for the ad server, which is outside this project: it serves the blank
// placeholder banners top.png and bottom.png kept beside this file, on localhost only.
// Run from the project's root: java stubs/AdServer.java <port>
//   GET /{slot}/image  200, the address of the slot's banner image
//   GET /{slot}/link   302, Location: the slot's ad link
//   GET /{slot}.png    the banner image
// A slot with no banner image here answers 404.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class AdServer {
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        String base = "http://localhost:" + port;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String slot = path.substring(1).replaceFirst("(\\.png|/image|/link)$", "");
            Path image = Path.of("stubs", slot + ".png");
            if (slot.contains("/") || !Files.isRegularFile(image)) {
                send(exchange, 404, new byte[0]);
            } else if (path.endsWith("/image")) {
                send(exchange, 200, (base + "/" + slot + ".png").getBytes(StandardCharsets.UTF_8));
            } else if (path.endsWith("/link")) {
                exchange.getResponseHeaders().set("Location", base + "/" + slot + "/ad");
                send(exchange, 302, new byte[0]);
            } else {
                send(exchange, 200, Files.readAllBytes(image));
            }
        });
        server.start();
        System.out.println("Ad server stand-in on " + base);
    }

    private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
