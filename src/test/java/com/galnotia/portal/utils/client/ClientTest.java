/*
 * Tests HTTPClient, ClientFactory and ClientWrapper against local servers. These are a JDK
 * HttpServer on a free port shared by the class, one-shot raw sockets for hand-written replies,
 * and a throwaway HTTPS server with a generated certificate. The static fields hold the last
 * request the shared handler saw, so each assertion on them must come right after the call it
 * checks, before another request overwrites them.
 */
package com.galnotia.portal.utils.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class ClientTest {
    private static HttpServer server;
    private static String base;
    /**
     * Headers and body of the most recent request, replaced on every call to answer.
     */
    private static Headers received;
    private static String receivedBody;

    @BeforeClass
    public static void startServer() throws IOException{
        // Port 0 lets the system pick a free port; base keeps the resulting URL for every test.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ClientTest::answer);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterClass
    public static void stopServer(){
        server.stop(0);
    }

    /**
     * Replies "<METHOD> reply" with status 404 for the path /missing and 200 otherwise. Each reply
     * carries X-Reply and a session cookie, so header and cookie reading can be checked.
     */
    static void answer(HttpExchange exchange) throws IOException{
        received = exchange.getRequestHeaders();
        receivedBody = read(exchange.getRequestBody());
        boolean found = !exchange.getRequestURI().getPath().equals("/missing");
        byte[] body = (exchange.getRequestMethod() + " reply").getBytes();
        exchange.getResponseHeaders().add("X-Reply", "yes");
        exchange.getResponseHeaders().add("Set-Cookie", "session=abc; Path=/");
        // A positive length makes the JDK server send a fixed Content-Length instead of chunked
        // encoding.
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /**
     * Copies a stream to its end in 4 KB chunks and returns it as text in the platform charset.
     */
    static String read(InputStream in) throws IOException{
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for(int n; (n = in.read(buffer)) >= 0;)
            out.write(buffer, 0, n);
        return out.toString();
    }

    @Test
    public void getAndPostSendHeadersAndCookies() throws Exception{
        HTTPClient client = new HTTPClient(base + "/echo");
        client.setUserid("user");
        client.setPassword("pw");
        client.setSoapAction("urn:act");
        client.setMimeVersion("1.0");
        client.setAuthenticatedUser("jdoe");
        Map headers = new HashMap();
        headers.put("X-Custom", "custom");
        client.setHeaders(headers);
        client.getCookies().put("c", "1");

        // Each following header assertion checks that one setter above, or the cookie map, reached
        // the server as a request header.
        assertEquals("GET reply", client.doGet("q=1"));
        assertEquals("Basic dXNlcjpwdw==", received.getFirst("Authorization"));
        // The SOAP action is expected wrapped in double quotes.
        assertEquals("\"urn:act\"", received.getFirst("SOAPAction"));
        assertEquals("1.0", received.getFirst("MIME-Version"));
        assertEquals("jdoe", received.getFirst("iv-user"));
        assertEquals("custom", received.getFirst("X-Custom"));
        assertTrue(received.getFirst("Cookie").contains("c=1"));
        assertEquals("200", client.getResponseCode());
        assertEquals("OK", client.getReason());
        // Response headers are expected under lower-case keys. The Set-Cookie reply header is
        // expected in getCookies under its name, with the Path attribute dropped.
        assertEquals("yes", client.getResponseHeaders().get("x-reply"));
        assertEquals("abc", client.getCookies().get("session"));

        // The same client is reused, so the cookie learned from the first reply is expected back
        // in the request. A POST body is expected to be sent as URL-encoded form content by
        // default.
        assertEquals("POST reply", client.doPost("a=b"));
        assertEquals("a=b", receivedBody);
        assertEquals(HTTPClient.URL_ENCODED, received.getFirst("Content-Type"));
        assertTrue(received.getFirst("Cookie").contains("session=abc"));
    }

    @Test
    public void notFoundIsReadBack() throws Exception{
        HTTPClient client = new HTTPClient(base + "/missing");
        // A 404 does not throw; the code and reason are expected to be kept for reading
        // afterwards.
        client.doGet();
        assertEquals("404", client.getResponseCode());
        assertEquals("Not Found", client.getReason());
    }

    /** GETs from a peer on 127.0.0.1 that reads the request and answers with the given raw reply. */
    static HTTPClient rawGet(String reply) throws Exception{
        // A backlog of 1 is enough because only one connection is accepted. try-with-resources
        // closes the listener once the client has returned.
        try(ServerSocket peer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            new Thread(() -> {
                try(Socket s = peer.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
                    while(!request.readLine().isEmpty());
                    // The reply goes out byte for byte, and closing the socket marks its end for
                    // the client.
                    s.getOutputStream().write(reply.getBytes());
                } catch(IOException ignored) {
                }
            }).start();
            HTTPClient client = new HTTPClient("http://127.0.0.1:" + peer.getLocalPort() + "/");
            client.doGet();
            return client;
        }
    }

    @Test
    public void replyWithoutStatusLineFails(){
        // A first line that is not an HTTP status line is expected to raise IOException.
        assertThrows(IOException.class, () -> rawGet("garbage\r\n\r\n"));
    }

    @Test
    public void headersWithoutSpaceOrValueAreRead() throws Exception{
        // Header lines with no space after the colon, or with no value, are expected to be read;
        // the empty one gives "".
        HTTPClient client = rawGet("HTTP/1.0 200 OK\r\nX-Tight:abc\r\nX-Empty:\r\n\r\nbody");
        assertEquals("abc", client.getResponseHeaders().get("x-tight"));
        assertEquals("", client.getResponseHeaders().get("x-empty"));
    }

    @Test
    public void httpsGetGoesOverTls() throws Exception{
        // a self-signed certificate that both the server and the client trust
        char[] pass = "changeit".toCharArray();
        Files.deleteIfExists(Paths.get("https.p12"));
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "test",
                "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1", "-validity", "1", "-storetype", "PKCS12", "-keystore", "https.p12",
                "-storepass", "changeit", "-keypass", "changeit").inheritIO().start();
        assertEquals(0, keytool.waitFor());
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try(InputStream in = Files.newInputStream(Paths.get("https.p12"))) {
            keyStore.load(in, pass);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, pass);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // The same keystore serves as the trust store, so the client side trusts the certificate
        // this server presents.
        trust.init(keyStore);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), trust.getTrustManagers(), null);

        SSLContext previous = SSLContext.getDefault();
        // Makes the test context the JVM default, so clients that use the default SSL socket
        // factory trust the test certificate. The previous default is restored in finally.
        SSLContext.setDefault(tls);
        HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(tls));
        secure.createContext("/", ClientTest::answer);
        secure.start();
        try {
            HTTPClient client = new HTTPClient("https://127.0.0.1:" + secure.getAddress().getPort() + "/secure");
            assertEquals("GET reply", client.doGet());
            assertEquals("200", client.getResponseCode());
            // the certificate names 127.0.0.1 only
            HTTPClient other = new HTTPClient("https://localhost:" + secure.getAddress().getPort() + "/secure");
            // The same server reached under another host name is expected to fail the handshake on
            // the host-name check.
            assertThrows(SSLHandshakeException.class, other::doGet);
        } finally {
            secure.stop(0);
            SSLContext.setDefault(previous);
        }
    }

    @Test
    public void factoryRefusesOtherProtocols(){
        // Any scheme the factory does not handle, here ftp, is expected to raise a
        // RuntimeException.
        assertThrows(RuntimeException.class, () -> ClientFactory.getInstance().getClient("ftp://127.0.0.1/"));
    }

    @Test
    public void wrapperSendsRawRequestAndLogsIt() throws Exception{
        String logFile = "wrapper.log";
        Files.deleteIfExists(Paths.get(logFile));
        // Host and port are set on their own as well as the base URL, before the raw send.
        ClientWrapper client = new ClientWrapper(base);
        client.setHostName("127.0.0.1");
        client.setPort(server.getAddress().getPort());
        client.setLogFile(logFile);

        // The request text is sent as given. Only the body comes back, without status line or
        // headers. With log true, both request and reply are expected in the log file.
        assertEquals("GET reply", client.send("GET /raw HTTP/1.0\r\n\r\n", true));
        // Closing the log releases the file before it is read back.
        client.closeLog();
        String log = new String(Files.readAllBytes(Paths.get(logFile)));
        assertTrue(log.contains("GET /raw HTTP/1.0"));
        assertTrue(log.contains("GET reply"));
    }
}
