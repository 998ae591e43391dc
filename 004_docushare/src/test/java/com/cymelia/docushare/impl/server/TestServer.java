/*
 * Lazily starts one backend server per JVM and hands the same instance to every caller. The first
 * call picks a free port and drops the test schema in the local PostgreSQL database. It then
 * writes a temporary home folder holding a job-service settings file, and starts the server with
 * its port, home, schema and admin password overriding the loaded settings. The method is
 * synchronized, so concurrent callers cannot start two servers.
 */
package com.cymelia.docushare.impl.server;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Properties;

/**
 * Starts one object server for the tests of this JVM: on a free port, with its own folder and
 * its own schema (the system property test.schema, else "dstest") in the machine's PostgreSQL
 * database "test", emptied first.
 */
public class TestServer {

    private static final String SCHEMA = System.getProperty("test.schema", "dstest");
    private static BackendServerImpl server = null;
    public static int port;

    public static synchronized BackendServerImpl get() throws Exception {
        if (server == null) {
            // Binding to port 0 lets the operating system choose a free port. The socket is closed
            // before the server binds that port itself.
            try (ServerSocket s = new ServerSocket(0)) {
                port = s.getLocalPort();
            }
            try (Connection c = DriverManager.getConnection("jdbc:postgresql://127.0.0.1:5432/test", "postgres", "");
                 Statement st = c.createStatement()) {
                // CASCADE drops the schema together with everything in it, so the server starts
                // against an empty schema each run.
                st.execute("DROP SCHEMA IF EXISTS " + SCHEMA + " CASCADE");
            }
            System.setProperty("com.cymelia.docushare.rmi.port", String.valueOf(port));
            Properties p = BackendServerImpl.loadSettings();
            p.setProperty("com.cymelia.docushare.rmi.port", String.valueOf(port));
            File home = Files.createTempDirectory("dshome").toFile();
            new File(home, "config").mkdirs();
            // The job service is given a check interval of one second.
            Files.write(new File(home, "config/jobservice.properties").toPath(),
                "jobCheckIntervalSeconds=1\n".getBytes("UTF-8"));
            p.setProperty("ds.home", home.getPath());
            p.setProperty("db.schema", SCHEMA);
            p.setProperty("admin.password", "admin");
            server = BackendServerImpl.start(p);
        }
        return server;
    }

    /**
     * Reads the install folder from a system property, not the temporary home made in get. If the
     * property is unset, new File(null) throws NullPointerException.
     */
    public static File home() {
        return new File(System.getProperty("com.cymelia.docushare.install"));
    }
}
