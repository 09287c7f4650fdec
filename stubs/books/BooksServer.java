/*
 * Answers only from the rows of catalogue.tsv and the files in covers/, so any volume or cover not
 * listed there gives no item or a 404, and plain search words are matched only against title,
 * subtitle and authors.
 */
package stubs.books;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * STAND-IN for the book look-up web service (the volumes API that api/GoogleBooksSource calls),
 * which cannot be reached here. A small local HTTP server that searches the catalogue file
 * catalogue.tsv beside it and serves the placeholder covers in covers/:
 * <ul>
 * <li>GET /books/v1/volumes?q=isbn:N finds the volume with that ISBN-10 or ISBN-13;</li>
 * <li>GET /books/v1/volumes?q=words finds the volumes with all the words in title, subtitle or
 * authors;</li>
 * <li>GET /books/v1/volumes/{id} gives one volume; GET /covers/{file} one cover. Ids and file names
 * match in any case, since the app may change the case of what it reads.</li>
 * </ul>
 * A "key" parameter is ignored. Start it with: java stubs/books/BooksServer.java [port] and point
 * the app at it with -Dcodex.booksServer=http://localhost:port/books/v1/volumes
 */
public final class BooksServer {

    private static final String VOLUMES = "/books/v1/volumes";

    private final File folder;
    private final List<String[]> catalogue = new ArrayList<>();
    private final HttpServer server;

    private BooksServer(File folder, int port) throws IOException {
        this.folder = folder;
        for (String line : Files.readAllLines(new File(folder, "catalogue.tsv").toPath(), StandardCharsets.UTF_8)) {
            if (!line.startsWith("#") && !line.trim().isEmpty()) {
                catalogue.add(line.split("\t", -1));
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on the port, 0 for a free one, with the catalogue in the folder.
     */
    public static BooksServer start(File folder, int port) throws IOException {
        return new BooksServer(folder, port);
    }

    public String volumesUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + VOLUMES;
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BooksServer server = start(new File(args.length > 1 ? args[1] : "stubs/books"),
                args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Books stand-in: " + server.volumesUrl());
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        if (path.equals(VOLUMES)) {
            String q = parameter(exchange.getRequestURI().getRawQuery(), "q");
            if (q == null || q.trim().isEmpty()) {
                send(exchange, 400, "text/plain", "q is missing".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StringBuilder items = new StringBuilder();
            int count = 0;
            for (String[] book : catalogue) {
                // Returns at most the first 10 matches in catalogue order; maxResults and
                // startIndex are never read here, unlike the real volumes API, which honours them.
                if (count < 10 && matches(book, q)) {
                    items.append(count++ == 0 ? "" : ",").append(volume(book, base, false));
                }
            }
            String json = "{\"kind\":\"books#volumes\",\"totalItems\":" + count
                    + (count > 0 ? ",\"items\":[" + items + "]" : "") + "}";
            send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith(VOLUMES + "/")) {
            String id = path.substring(VOLUMES.length() + 1);
            for (String[] book : catalogue) {
                if (book[0].equalsIgnoreCase(id)) {
                    send(exchange, 200, "application/json; charset=UTF-8",
                            volume(book, base, true).getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            send(exchange, 404, "text/plain", "no such volume".getBytes(StandardCharsets.UTF_8));
        } else {
            File cover = null;
            File[] covers = new File(folder, "covers").listFiles();
            if (path.toLowerCase(Locale.ROOT).startsWith("/covers/") && covers != null) {
                for (File file : covers) {
                    if (file.getName().equalsIgnoreCase(path.substring("/covers/".length()))) {
                        cover = file;
                    }
                }
            }
            if (cover == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "image/png", Files.readAllBytes(cover.toPath()));
            }
        }
    }

    private static String parameter(String query, String name) {
        if (query != null) {
            for (String pair : query.split("&")) {
                if (pair.startsWith(name + "=")) {
                    return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
                }
            }
        }
        return null;
    }

    private static boolean matches(String[] book, String q) {
        if (q.startsWith("isbn:")) {
            String isbn = q.substring(5).replaceAll("[^0-9Xx]", "").toUpperCase(Locale.ROOT);
            return !isbn.isEmpty() && (isbn.equals(book[1]) || isbn.equals(book[2]));
        }
        String text = (book[3] + " " + book[4] + " " + book[5]).toLowerCase(Locale.ROOT);
        for (String word : q.toLowerCase(Locale.ROOT).split("\\s+")) {
            if (!word.isEmpty() && !text.contains(word)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A volume as JSON: the search form has title, subtitle, authors and images; the full form
     * every field. Empty fields are left out.
     */
    private static String volume(String[] book, String base, boolean full) {
        StringBuilder info = new StringBuilder();
        field(info, "title", book[3]);
        field(info, "subtitle", book[4]);
        info.append(",\"authors\":").append(array(book[5]));
        // Search items here carry only title, subtitle, authors and image links, whereas the real
        // API's search results also include fields such as publisher and industry identifiers.
        if (full) {
            field(info, "publisher", book[6]);
            field(info, "publishedDate", book[7]);
            info.append(",\"pageCount\":").append(book[8]);
            // Always BOOK here, unlike the real API, which gives each volume its own print type.
            field(info, "printType", "BOOK");
            info.append(",\"categories\":").append(array(book[9]));
            field(info, "language", book[10]);
            field(info, "description", book[11]);
            info.append(",\"industryIdentifiers\":[{\"type\":\"ISBN_13\",\"identifier\":").append(quote(book[1]))
                    .append('}');
            if (!book[2].isEmpty()) {
                info.append(",{\"type\":\"ISBN_10\",\"identifier\":").append(quote(book[2])).append('}');
            }
            info.append(']');
        }
        if (!book[12].isEmpty()) {
            String cover = base + "/covers/" + book[12];
            info.append(",\"imageLinks\":{\"smallThumbnail\":").append(quote(cover))
                    .append(",\"thumbnail\":").append(quote(cover)).append('}');
        }
        return "{\"kind\":\"books#volume\",\"id\":" + quote(book[0]) + ",\"volumeInfo\":{" + info.substring(1) + "}}";
    }

    private static void field(StringBuilder json, String name, String value) {
        if (!value.isEmpty()) {
            json.append(",\"").append(name).append("\":").append(quote(value));
        }
    }

    private static String array(String values) {
        StringBuilder json = new StringBuilder("[");
        for (String value : values.split(";")) {
            json.append(json.length() > 1 ? "," : "").append(quote(value.trim()));
        }
        return json.append(']').toString();
    }

    private static String quote(String value) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') {
                json.append('\\').append(c);
            } else if (c < ' ') {
                json.append(String.format("\\u%04x", (int) c));
            } else {
                json.append(c);
            }
        }
        return json.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
