/* Stand-in for the web hosts of lesson plans (no network here): a small local HTTP server that serves
 * lesson-plan pages from a folder whatever host is asked for. Programs reach it as their HTTP proxy
 * (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=<port>), so it answers absolute-URI requests such as
 * "GET http://www.sample-lessons.example HTTP/1.1" as well as plain paths; "/" serves index.html. */
package lessonserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Serves the files of one folder over HTTP (GET and HEAD) for any host.
 * Usage: <code>LessonServer [port (8089)] [folder (data/lessonplans)]</code>.
 */
public class LessonServer implements Runnable {
    private static Log log = LogFactory.getLog(LessonServer.class);

    public static final int DEFAULT_PORT = 8089;

    public static final String DEFAULT_FOLDER = "data/lessonplans";

    private final File folder;

    private ServerSocket serverSocket;

    public LessonServer(File folder) {
        this.folder = folder;
    }

    /** Starts serving on the given port (0 picks a free one) and returns the port used. */
    public int start(int port) throws IOException {
        serverSocket = new ServerSocket(port);
        new Thread(this, "LessonServer").start();
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                try {
                    answer(socket);
                } finally {
                    socket.close();
                }
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    log.error("Failed to answer a request.", e);
                }
            }
        }
    }

    private void answer(Socket socket) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
        String requestLine = in.readLine();
        if (requestLine == null) {
            return;
        }
        for (String header = in.readLine(); header != null && header.length() > 0; header = in.readLine()) {
            // headers are not needed
        }
        String[] parts = requestLine.split(" ");
        String method = parts[0];
        // the path of "http://host/a/b.html", "http://host" and "/a/b.html" alike
        String path = null;
        try {
            path = parts.length > 1 ? new URI(parts[1]).getPath() : null;
        } catch (Exception e) {
            log.error("Bad request line: " + requestLine);
        }
        if (path == null || path.length() == 0) {
            path = "/";
        }
        if (path.endsWith("/")) {
            path += "index.html";
        }
        File file = new File(folder, path.substring(1));
        boolean found = !path.contains("..") && file.isFile()
                && ("GET".equals(method) || "HEAD".equals(method));
        log.info(requestLine + (found ? " -> " + file : " -> 404"));

        byte[] body = found ? Files.readAllBytes(file.toPath())
                : ("Not found: " + requestLine).getBytes("UTF-8");
        String name = file.getName().toLowerCase();
        String type = !found ? "text/plain; charset=UTF-8"
                : name.endsWith(".html") || name.endsWith(".htm") ? "text/html; charset=UTF-8"
                : name.endsWith(".txt") ? "text/plain; charset=UTF-8" : "application/octet-stream";
        OutputStream out = socket.getOutputStream();
        out.write(((found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
        if (!"HEAD".equals(method)) {
            out.write(body);
        }
        out.flush();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        File folder = new File(args.length > 1 ? args[1] : DEFAULT_FOLDER);
        port = new LessonServer(folder).start(port);
        System.out.println("Serving " + folder.getAbsolutePath() + " for any host on port " + port);
    }
}
