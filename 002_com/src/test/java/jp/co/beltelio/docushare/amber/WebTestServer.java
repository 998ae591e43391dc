/*
 * Keeps one web app per JVM. start is synchronized and guarded by the jetty field: it first starts
 * the object server and passes that server's port to the web app through a system property. It
 * then deploys the web app on a free port and records the port actually bound. admin opens a
 * session straight to the object server, while request and Client build HTTP calls to the web app,
 * so start must run before either of those is used.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.server.TestServer;

import java.net.CookieManager;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Arrays;

import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * Starts the object server (TestServer) and the web app from src/main/webapp, with its JSPs, in a
 * Jetty on a free port, once for the tests of this JVM; a Client talks to it with its own cookies.
 */
public class WebTestServer {

    /**
     * Null until the first start; the check on it makes later calls return at once.
     */
    private static Server jetty = null;
    /**
     * Port the web app actually listens on; 0 until start has run.
     */
    public static int port;

    public static synchronized void start() throws Exception {
        if (jetty == null) {
            TestServer.get();
            // The object server's port is published as server.port before the web app is started.
            System.setProperty("server.port", String.valueOf(TestServer.port));
            // Port 0 asks for any free port; the real one is read back after start.
            jetty = new Server(0);
            WebAppContext app = new WebAppContext("src/main/webapp", "/");
            // Classes are looked up in the test class path before the web app's own.
            app.setParentLoaderPriority(true);
            // the admin pages are JSPs
            app.setAttribute("org.eclipse.jetty.containerInitializers",
                Arrays.asList(new ContainerInitializer(new JettyJasperInitializer(), null)));
            // Starts the registered container initializers, including the JSP one, together with
            // the app.
            app.addBean(new ServletContainerInitializersStarter(app), true);
            jetty.setHandler(app);
            jetty.start();
            port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
        }
    }

    public static DSSession admin() throws Exception {
        // Signs in as admin of the Local domain directly on the object server's port, not through
        // the web app.
        return DSFactory.createServer("localhost", TestServer.port).createSession("Local", "admin", "admin");
    }

    /** A browser: keeps its cookies, follows no redirects. */
    public static class Client {
        /**
         * Public so tests can inspect or seed cookies; each Client has its own store.
         */
        public final CookieManager cookies = new CookieManager();
        /**
         * Redirects are never followed, so tests see the 302 and its Location header themselves.
         */
        private final HttpClient http = HttpClient.newBuilder().cookieHandler(cookies)
            .followRedirects(HttpClient.Redirect.NEVER).build();

        public HttpResponse<String> send(HttpRequest.Builder request) throws Exception {
            // Builds the request and reads the whole body as a String.
            return http.send(request.build(), HttpResponse.BodyHandlers.ofString());
        }

        public HttpResponse<String> get(String path) throws Exception {
            return send(request(path));
        }

        public HttpResponse<String> post(String path, String form) throws Exception {
            return send(request(path).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)));
        }

        public HttpResponse<String> signIn() throws Exception {
            // Same admin account as admin(), but through the web login form.
            return post("/dsweb/ApplyLogin", "username=admin&password=admin&domain=Local");
        }
    }

    public static HttpRequest.Builder request(String path) {
        // Every path is resolved against localhost and the port set by start.
        return HttpRequest.newBuilder(URI.create("http://localhost:" + port + path));
    }
}
