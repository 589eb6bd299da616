// Stand-in for the game server behind api.sample-games.example. GET /weixin/userInfo answers
// {"code":0,"data":{...}} with data made from the query, or an error with no data when the code is
// empty; any other path gets a 404. It listens on
// this machine and is reached through settings alone: it is the JVM's HTTPS proxy, and the trust
// store it writes holds its certificate for api.sample-games.example.
package stubs;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONException;
import org.json.JSONObject;

public class GameServer implements Closeable {
    private static final String HOST = "api.sample-games.example";
    private static final String PASSWORD = "game-server";
    private final MockWebServer server = new MockWebServer();

    public GameServer() throws IOException, GeneralSecurityException {
        HeldCertificate certificate = new HeldCertificate.Builder().addSubjectAlternativeName(HOST).build();
        server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true);
        server.setDispatcher(new Dispatcher() {
            // The tunnel for a proxied HTTPS request: its CONNECT is answered, then TLS starts.
            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }

            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod())) {
                    return peek();
                }
                HttpUrl url = request.getRequestUrl();
                if (!"GET".equals(request.getMethod()) || !"/weixin/userInfo".equals(url.encodedPath())) {
                    return new MockResponse().setResponseCode(404);
                }
                try {
                    if (url.queryParameter("code").isEmpty()) {
                        return new MockResponse().setBody(new JSONObject().put("code", 1).put("msg", "no code").toString());
                    }
                    JSONObject data = new JSONObject()
                            .put("openid", "openid-" + url.queryParameter("code"))
                            .put("gameId", url.queryParameter("gameId"))
                            .put("channelId", url.queryParameter("channelId"));
                    return new MockResponse().setBody(new JSONObject().put("code", 0).put("data", data).toString());
                } catch (JSONException e) {
                    return new MockResponse().setResponseCode(500);
                }
            }
        });
        server.start();

        KeyStore trustStore = KeyStore.getInstance("PKCS12");
        trustStore.load(null, null);
        trustStore.setCertificateEntry(HOST, certificate.certificate());
        File file = File.createTempFile("game-server", ".p12");
        file.deleteOnExit();
        try (OutputStream out = new FileOutputStream(file)) {
            trustStore.store(out, PASSWORD.toCharArray());
        }
        System.setProperty("javax.net.ssl.trustStore", file.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        System.setProperty("https.proxyHost", server.getHostName());
        System.setProperty("https.proxyPort", String.valueOf(server.getPort()));
    }

    /**
     * Stops listening; the settings stay, so the server is then unreachable.
     */
    @Override
    public void close() throws IOException {
        server.shutdown();
    }
}
