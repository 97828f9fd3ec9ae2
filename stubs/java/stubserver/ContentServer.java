/*
 * Stand-in for the content server that the app's services call (configuration, publications,
 * issues, articles, home screens, the "integration" and "paywall" zips, article assets, IMBO
 * images and push registration), which cannot be had. It binds to 127.0.0.1 only and answers from
 * a data folder of sample content that it reads on every request; the only fixed things here are
 * the URL shapes. Wherever a data file holds {{base}}, the server's own base URL goes
 * ("http://localhost:<port>").
 *
 * It speaks HTTP/1.1 over a plain java.net.ServerSocket rather than com.sun.net.httpserver: that
 * server rewrites every response header name to "Etag" / "Content-type", while the app looks up
 * the stored headers "ETag" (ResourceServiceImpl) and "Content-Type" (ResourceResponse)
 * case-sensitively. One request per connection ("Connection: close").
 *
 * Data folder layout and the URLs that serve it (query parameters are ignored, save accessToken):
 *   config.json                       GET  /config
 *   homescreens.json                  GET  /homescreens
 *   publications/<pubId>.json         GET  /pub/<pubId>
 *   issues/<pubId>/<issueId>.json     GET  /pub/<pubId>/issue/<issueId>
 *   articles/<articleId>.json         GET  /pub/<pubId>/issue/<issueId>/article/<articleId>
 *                                          (found by article id alone: related articles come with
 *                                          publication and issue id "related")
 *   zips/<name>/...                   GET  /zips/<name>.zip  (zipped at request time; index.html
 *                                          at its root) and GET /zips/<name>/<file> (the same
 *                                          files one by one; a path ending in / gives index.html)
 *   assets/...                        GET  /assets/<path>
 *   images/...                        GET  /images/<file>  (plain, e.g. pre-sized images)
 *   images/<identifier>.png           GET  /imbo/<identifier>.jpg?t[]=...&accessToken=<token>
 *                                          token = lowercase hex HMAC-SHA256, keyed with
 *                                          imbo_private_key, over the URL as the app built it
 *                                          (http://<Host header><path>?<query before
 *                                          &accessToken=>); a wrong or missing one gives 403
 *   server.properties                 imbo_private_key=<key>
 *   (no file)                         POST /push/<os>/<token>  replies {}
 * Every 200 carries an ETag (the quoted SHA-1 of the body) and becomes a 304 when If-None-Match
 * equals it. An unknown publication, issue, article or file gives 404.
 *
 * Run: java -cp target/classes stubserver.ContentServer [port] [data folder]
 * (defaults 8089 and stubs/content).
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class ContentServer {

    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String ACCESS_TOKEN = "&accessToken=";
    /** A fixed entry time keeps a zip of unchanged files byte for byte the same, and so its ETag. */
    private static final long ZIP_ENTRY_TIME = 1420070400000L;

    private final int port;
    private final File dataDir;
    private ServerSocket serverSocket;
    private ExecutorService workers;

    public ContentServer(int port, File dataDir) {
        this.port = port;
        this.dataDir = dataDir;
    }

    public void start() throws IOException {
        serverSocket = new ServerSocket();
        // A test restarts the server on the same port with other content.
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
        workers = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "ContentServer-worker");
                thread.setDaemon(true);
                return thread;
            }
        });
        final ServerSocket listening = serverSocket;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!listening.isClosed()) {
                    try {
                        final Socket socket = listening.accept();
                        workers.execute(new Runnable() {
                            @Override
                            public void run() {
                                handle(socket);
                            }
                        });
                    } catch (IOException e) {
                        if (!listening.isClosed()) {
                            System.err.println("ContentServer: accept failed: " + e);
                        }
                    }
                }
            }
        }, "ContentServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public void stop() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
        if (workers != null) {
            workers.shutdownNow();
        }
    }

    public String baseUrl() {
        return "http://localhost:" + (serverSocket != null ? serverSocket.getLocalPort() : port);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File dir = new File(args.length > 1 ? args[1] : "stubs/content");
        ContentServer server = new ContentServer(port, dir);
        server.start();
        System.out.println("ContentServer: serving " + dir.getAbsolutePath() + " at " + server.baseUrl()
                + " (config: " + server.baseUrl() + "/config)");
        Thread.currentThread().join();
    }

    private static class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private void handle(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null || requestLine.isEmpty()) {
                return;
            }
            Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                }
            }
            readBody(in, headers);

            String[] parts = requestLine.split(" ");
            String method = parts[0];
            String target = parts.length > 1 ? parts[1] : "/";
            Reply reply;
            try {
                reply = route(method, target, headers);
            } catch (IOException | RuntimeException e) {
                reply = text(500, "Server error: " + e);
            }
            String etag = reply.status == 200 ? "\"" + hex(digest("SHA-1", reply.body)) + "\"" : null;
            String ifNoneMatch = headers.get("If-None-Match");
            int status = reply.status;
            if (etag != null && ifNoneMatch != null && !ifNoneMatch.isEmpty() && ifNoneMatch.equals(etag)) {
                status = 304;
            }
            System.out.println("ContentServer: " + method + " " + target + " -> " + status);

            StringBuilder head = new StringBuilder();
            head.append("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
            if (etag != null) {
                head.append("ETag: ").append(etag).append("\r\n");
            }
            if (status != 304) {
                head.append("Content-Type: ").append(reply.contentType).append("\r\n");
                head.append("Content-Length: ").append(reply.body.length).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            OutputStream out = s.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            if (status != 304 && !method.equals("HEAD")) {
                out.write(reply.body);
            }
            out.flush();
        } catch (IOException e) {
            System.err.println("ContentServer: " + e);
        }
    }

    private Reply route(String method, String target, Map<String, String> headers) throws IOException {
        int q = target.indexOf('?');
        String path = q >= 0 ? target.substring(0, q) : target;
        if (!path.startsWith("/")) {
            return text(404, "Not found");
        }
        String[] seg = path.substring(1).split("/", -1);

        if (seg.length == 3 && seg[0].equals("push")) {
            return method.equals("POST") ? new Reply(200, JSON_TYPE, "{}".getBytes(StandardCharsets.UTF_8))
                    : text(405, "Method not allowed");
        }
        if (!method.equals("GET") && !method.equals("HEAD")) {
            return text(405, "Method not allowed");
        }

        if (path.equals("/config")) {
            return json(file("", "config.json"));
        }
        if (path.equals("/homescreens")) {
            return json(file("", "homescreens.json"));
        }
        if (seg[0].equals("pub")) {
            if (seg.length == 2) {
                return json(file("publications", seg[1] + ".json"));
            }
            if (seg.length == 4 && seg[2].equals("issue")) {
                return json(file("issues", seg[1] + "/" + seg[3] + ".json"));
            }
            if (seg.length == 6 && seg[2].equals("issue") && seg[4].equals("article")) {
                return json(file("articles", seg[5] + ".json"));
            }
        }
        if (seg[0].equals("zips") && seg.length == 2 && seg[1].endsWith(".zip")) {
            return zip(file("zips", seg[1].substring(0, seg[1].length() - ".zip".length())));
        }
        if (seg[0].equals("zips") && seg.length > 2) {
            String rest = path.substring(("/zips/" + seg[1] + "/").length());
            return plain(file("zips", seg[1] + "/" + (rest.isEmpty() || rest.endsWith("/") ? rest + "index.html" : rest)));
        }
        if ((seg[0].equals("assets") || seg[0].equals("images")) && seg.length > 1) {
            return plain(file(seg[0], path.substring(seg[0].length() + 2)));
        }
        if (seg[0].equals("imbo") && seg.length == 2 && seg[1].endsWith(".jpg")) {
            return imbo(seg[1].substring(0, seg[1].length() - ".jpg".length()), target, headers);
        }
        return text(404, "Not found");
    }

    /**
     * Checks the access token the app appended to the IMBO URL, then answers with the image
     * file named after the identifier.
     */
    private Reply imbo(String identifier, String target, Map<String, String> headers) throws IOException {
        int t = target.lastIndexOf(ACCESS_TOKEN);
        if (t < 0) {
            return text(403, "Missing accessToken");
        }
        String token = target.substring(t + ACCESS_TOKEN.length());
        if (token.indexOf('&') >= 0) {
            token = token.substring(0, token.indexOf('&'));
        }
        String host = headers.get("Host");
        String signedUrl = (host != null ? "http://" + host : baseUrl()) + target.substring(0, t);
        if (!hmacSha256Hex(imboKey(), signedUrl).equals(token)) {
            return text(403, "Wrong accessToken");
        }
        return plain(file("images", identifier + ".png"));
    }

    private String imboKey() throws IOException {
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(new File(dataDir, "server.properties"))) {
            properties.load(in);
        }
        return properties.getProperty("imbo_private_key", "");
    }

    /**
     * A file of the given folder of the data folder, or null when it does not exist or lies outside
     * that folder.
     */
    private File file(String folder, String relativePath) throws IOException {
        File root = new File(dataDir, folder).getCanonicalFile();
        File f = new File(root, relativePath).getCanonicalFile();
        return f.getPath().startsWith(root.getPath() + File.separator) && f.exists() ? f : null;
    }

    private Reply json(File f) throws IOException {
        if (f == null || !f.isFile()) {
            return text(404, "Not found");
        }
        String body = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).replace("{{base}}", baseUrl());
        return new Reply(200, JSON_TYPE, body.getBytes(StandardCharsets.UTF_8));
    }

    private Reply plain(File f) throws IOException {
        if (f == null || !f.isFile()) {
            return text(404, "Not found");
        }
        return new Reply(200, contentType(f.getName()), Files.readAllBytes(f.toPath()));
    }

    /** Zips the folder at request time, its files at the zip root (sub-folders kept as paths). */
    private Reply zip(File dir) throws IOException {
        if (dir == null || !dir.isDirectory()) {
            return text(404, "Not found");
        }
        List<String> names = new ArrayList<String>();
        listFiles(dir, "", names);
        Collections.sort(names);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(ZIP_ENTRY_TIME);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(new File(dir, name).toPath()));
                zip.closeEntry();
            }
        }
        return new Reply(200, "application/zip", bytes.toByteArray());
    }

    private static void listFiles(File dir, String prefix, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                listFiles(f, prefix + f.getName() + "/", names);
            } else {
                names.add(prefix + f.getName());
            }
        }
    }

    private static Reply text(int status, String message) {
        return new Reply(status, "text/plain; charset=utf-8", message.getBytes(StandardCharsets.UTF_8));
    }

    /** Every type with a parameter has the key=value form that ResourceResponse splits. */
    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".css")) {
            return "text/css; charset=utf-8";
        } else if (n.endsWith(".html") || n.endsWith(".htm")) {
            return "text/html; charset=utf-8";
        } else if (n.endsWith(".js")) {
            return "application/javascript; charset=utf-8";
        } else if (n.endsWith(".json")) {
            return JSON_TYPE;
        } else if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".svg")) {
            return "image/svg+xml";
        } else if (n.endsWith(".otf")) {
            return "font/otf";
        }
        return "application/octet-stream";
    }

    private static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 304: return "Not Modified";
            case 403: return "Forbidden";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            default: return "Internal Server Error";
        }
    }

    /** Reads one header line (ISO-8859-1) without its CRLF; null at end of stream. */
    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                int len = sb.length();
                return len > 0 && sb.charAt(len - 1) == '\r' ? sb.substring(0, len - 1) : sb.toString();
            }
            sb.append((char) c);
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    /** Reads and drops the request body, so that closing the connection does not reset it. */
    private static void readBody(InputStream in, Map<String, String> headers) throws IOException {
        String length = headers.get("Content-Length");
        if (length != null) {
            long remaining = Long.parseLong(length.trim());
            while (remaining > 0 && in.read() != -1) {
                remaining--;
            }
        } else if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
            String sizeLine;
            while ((sizeLine = readLine(in)) != null) {
                int semicolon = sizeLine.indexOf(';');
                int size = Integer.parseInt((semicolon >= 0 ? sizeLine.substring(0, semicolon) : sizeLine).trim(), 16);
                if (size == 0) {
                    while ((sizeLine = readLine(in)) != null && !sizeLine.isEmpty()) {
                        // trailer lines
                    }
                    return;
                }
                for (int i = 0; i < size; i++) {
                    in.read();
                }
                readLine(in);
            }
        }
    }

    private static String hmacSha256Hex(String key, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
