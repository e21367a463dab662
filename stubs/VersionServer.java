/*
 * Stand-in for the service's version server, which can't be had here (not part of the app). An HTTPS server on this
 * machine's loopback address that answers GET /tablet/version.check.php with the XML that ConfigParser reads: one
 * review element holding the update flag, version and message and the main-layer popup fields, all from the values
 * that whoever starts it gives. The host name of the app's URL is pointed at this machine by the run (stubs/hosts),
 * and its certificate is the self-signed one that the build makes (target/stub-keystore.p12).
 *
 * Start: java stubs/VersionServer.java KEYSTORE PASSWORD PORT FLAG VERSION MESSAGE [POPUP_FLAG POPUP_IMAGE POPUP_LINK]
 */
package com.normelix.stub;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class VersionServer {

    private static final String[] TAGS = {
            "udpate_flag_android", "udpate_version_android", "udpate_msg_android",
            "mainLayer_flag_android", "mainLayer_img_android", "mainLayer_link_android"
    };

    /**
     * Starts the server; values are the flag, version and message, then optionally the popup flag, image and link.
     */
    public static HttpsServer start(String keystore, String password, int port, String... values) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);

        byte[] reply = xml(values).getBytes(StandardCharsets.UTF_8);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/tablet/version.check.php", exchange -> {
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(reply);
            }
        });
        server.start();
        return server;
    }

    static String xml(String... values) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<config>\n<review>\n");
        for (int i = 0; i < TAGS.length; i++) {
            String value = i < values.length ? values[i] : "";
            xml.append('<').append(TAGS[i]).append('>')
                    .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(TAGS[i]).append(">\n");
        }
        return xml.append("</review>\n</config>\n").toString();
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 6) {
            System.err.println("usage: java stubs/VersionServer.java KEYSTORE PASSWORD PORT FLAG VERSION MESSAGE [POPUP_FLAG POPUP_IMAGE POPUP_LINK]");
            System.exit(2);
        }
        String[] values = java.util.Arrays.copyOfRange(args, 3, args.length);
        start(args[0], args[1], Integer.parseInt(args[2]), values);
        System.out.println("version server stand-in on port " + args[2] + ":\n" + xml(values));
    }

}
