/*
 * Stand-in for the app's fixed servers (its site, its download host, the recitation site), which
 * cannot be had here. It answers GET http://HOST/PATH with the file FOLDER/HOST/PATH, and 404 when
 * there is none. The app reaches it through the JVM's http.proxyHost and http.proxyPort settings,
 * so its URLs stay as they are. It serves only what a run or a test puts in its folder.
 *
 * Start: java -cp target/classes fileserver.FileServer FOLDER PORT
 */
package fileserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class FileServer {

    public static HttpServer start(final File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            String host = uri.getHost() != null ? uri.getHost()
                    : exchange.getRequestHeaders().getFirst("Host").split(":")[0];
            File file = new File(new File(folder, host), uri.getPath());
            if (file.isFile()) {
                exchange.sendResponseHeaders(200, file.length());
                try (OutputStream body = exchange.getResponseBody()) {
                    Files.copy(file.toPath(), body);
                }
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " on 127.0.0.1:" + server.getAddress().getPort());
    }
}
