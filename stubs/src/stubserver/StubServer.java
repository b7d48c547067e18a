// Stand-in for the app's three servers (catalog.example, media-host.example over https, store-host.example),
// which can't be had here. Every answer is built from the data files under stubs/data: songs/<category>/<song>.mp3
// and effects/<name>/ (a theme laid out as the app's theme folder expects). The JVM reaches it through the hosts
// file stubs/hosts (-Djdk.net.hosts.file) that maps the three names to 127.0.0.1.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import app.video.maker.core.util.ResponseKeys;

public class StubServer {
    static final String STORE = "http://store-host.example/photovideoeffects/";
    static File data = new File(System.getProperty("stubs.data", "stubs/data"));
    static HttpServer http;
    static HttpsServer https;

    /**
     * Starts both servers once per JVM and makes https clients trust the certificate made here. Each Robolectric
     * sandbox loads this class anew: there port 80 is already taken by the servers another sandbox started.
     */
    public static synchronized void start() throws Exception {
        if (http != null) return;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        } catch (BindException e) {
            return;
        }
        http.createContext("/lyricalmoivemaker/get_all_products.php", e -> send(e, products()));
        http.createContext("/photovideoeffects/get_all_products.php", e -> send(e, storeItems()));
        http.createContext("/photovideoeffects/", StubServer::effectFile);
        http.start();
        SSLContext ssl = sslContext();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/lyricalmoivemaker/get_all_products.php", e -> send(e, products()));
        https.createContext("/lyricalmoivemaker/image/", e -> send(e, Files.readAllBytes(song(e).toPath())));
        https.start();
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    /** One product a song, in category order: uid (the category's number), category and mp3file. */
    static byte[] products() {
        StringBuilder json = new StringBuilder("{\"products\":[");
        File[] categories = sorted(new File(data, "songs"));
        for (int uid = 0; uid < categories.length; uid++) {
            for (File song : sorted(categories[uid])) {
                if (json.charAt(json.length() - 1) == '}') json.append(',');
                json.append("{\"uid\":").append(uid + 1).append(",\"category\":").append(quote(categories[uid].getName()))
                        .append(",\"mp3file\":").append(quote(song.getName())).append('}');
            }
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** One item an effect: its zip as path, its cover as thumbnail (type). */
    static byte[] storeItems() {
        StringBuilder json = new StringBuilder("{").append(quote(ResponseKeys.ITEMS)).append(":[");
        for (File effect : sorted(new File(data, "effects"))) {
            String name = effect.getName();
            if (json.charAt(json.length() - 1) == '}') json.append(',');
            json.append('{').append(quote(ResponseKeys.NAME)).append(':').append(quote(name))
                    .append(',').append(quote(ResponseKeys.EXTRA)).append(":\"\"")
                    .append(',').append(quote(ResponseKeys.PATH)).append(':').append(quote(STORE + name + ".zip"))
                    .append(',').append(quote(ResponseKeys.TYPE)).append(':').append(quote(STORE + name + "/" + cover(effect)))
                    .append(',').append(quote(ResponseKeys.MIME)).append(":\"application/zip\"")
                    .append(",\"effect_folder_name\":").append(quote(name)).append('}');
        }
        return json.append("]}").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** /photovideoeffects/<name>.zip zips effects/<name> (entries under <name>/); other paths are its files. */
    static void effectFile(HttpExchange e) throws IOException {
        String path = e.getRequestURI().getPath().substring("/photovideoeffects/".length());
        File effects = new File(data, "effects");
        if (path.endsWith(".zip")) {
            File effect = new File(effects, path.substring(0, path.length() - 4));
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
                zipFolder(zip, effect, effect.getName() + "/");
            }
            send(e, bytes.toByteArray());
        } else {
            send(e, Files.readAllBytes(inside(effects, path).toPath()));
        }
    }

    static void zipFolder(ZipOutputStream zip, File folder, String prefix) throws IOException {
        zip.putNextEntry(new ZipEntry(prefix));
        for (File f : sorted(folder)) {
            if (f.isDirectory()) {
                zipFolder(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
            }
        }
    }

    static File song(HttpExchange e) throws IOException {
        String name = e.getRequestURI().getPath().substring("/lyricalmoivemaker/image/".length());
        for (File category : sorted(new File(data, "songs"))) {
            File song = new File(category, name);
            if (song.isFile()) return song;
        }
        throw new IOException("no song " + name);
    }

    static File inside(File root, String path) throws IOException {
        File f = new File(root, path);
        if (!f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator)) throw new IOException(path);
        return f;
    }

    static String cover(File effect) {
        for (File f : sorted(effect)) if (f.isFile()) return f.getName();
        return "";
    }

    static File[] sorted(File folder) {
        File[] files = folder.listFiles();
        if (files == null) return new File[0];
        Arrays.sort(files);
        return files;
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange e, byte[] body) throws IOException {
        e.sendResponseHeaders(200, body.length);
        try (OutputStream out = e.getResponseBody()) {
            out.write(body);
        }
    }

    /** A key pair and self-signed certificate for media-host.example, made by the JDK's keytool. */
    static SSLContext sslContext() throws Exception {
        File store = File.createTempFile("stub-server", ".p12");
        store.delete();
        char[] password = "stubserver".toCharArray();
        Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                "-genkeypair", "-alias", "media", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=media-host.example", "-ext", "SAN=dns:media-host.example", "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(password)).inheritIO().start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(store)) {
            keys.load(in, password);
        }
        store.delete();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keys);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        return ssl;
    }
}
