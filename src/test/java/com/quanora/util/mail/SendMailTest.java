/*
 * Runs SendMail.sendMail against an embedded SubEtha SMTP server on a free port and keeps each
 * delivered message by recipient. The tests check recipient parsing, that a Bcc address appears in
 * no delivered text, and that login happens only over STARTTLS with the right credentials. The
 * port reaches SendMail through the mail.smtp.port system property. All system properties are
 * therefore copied when the test instance is built and restored after each test, once the server
 * is stopped.
 */
package com.quanora.util.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.After;
import org.junit.Test;
import org.subethamail.smtp.auth.EasyAuthenticationHandlerFactory;
import org.subethamail.smtp.auth.LoginFailedException;
import org.subethamail.smtp.helper.SimpleMessageListener;
import org.subethamail.smtp.server.SMTPServer;

/**
 * Sends through a real SMTP server on loopback.
 */
public class SendMailTest {

    /**
     * JUnit builds a new instance per test, so this copy is taken before the test changes any
     * property.
     */
    private final Properties savedProperties = (Properties) System.getProperties().clone();
    /** The raw message each recipient received. */
    private final Map<String, String> received = new ConcurrentHashMap<String, String>();
    private SMTPServer server;

    /**
     * Every recipient is accepted, and deliver runs once per recipient, so the map's keys show
     * exactly who got a copy. The map is concurrent because the server delivers on its own threads
     * while the test thread reads.
     */
    private final SimpleMessageListener listener = new SimpleMessageListener() {
        public boolean accept(String from, String recipient) {
            return true;
        }

        public void deliver(String from, String recipient, InputStream data) throws java.io.IOException {
            // ISO-8859-1 maps each byte to one character, so any message bytes decode without
            // error.
            received.put(recipient, new String(data.readAllBytes(), StandardCharsets.ISO_8859_1));
        }
    };

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
        System.setProperties(savedProperties);
    }

    /**
     * Port 0 lets the system choose a free port; getPortAllocated gives the real one only after
     * start, so the property is set afterwards.
     */
    private void start(SMTPServer.Builder builder) {
        server = builder.simpleMessageListener(listener).build();
        server.start();
        System.setProperty("mail.smtp.port", String.valueOf(server.getPortAllocated()));
    }

    /**
     * No username is set, so this base message sends without logging in.
     */
    private static MailMessage message() {
        MailMessage m = new MailMessage();
        m.setSmtpServer("localhost");
        m.setFrom("logger@example.org");
        m.setFromPersonal("Data Logger");
        m.setTo("a@example.org");
        m.setSubject("Reading alert");
        m.setBody("Battery low");
        return m;
    }

    @Test
    public void sendsToEveryRecipientWithoutBccHeader() {
        start(SMTPServer.port(0));
        MailMessage m = message();
        // The empty pieces between the commas add no recipient. Every copy names b in its headers,
        // but none names d, not even d's own copy.
        m.setTo("a@example.org,,b@example.org,");
        m.setCc("c@example.org");
        m.setBcc("d@example.org");

        SendMail.sendMail(m);

        assertEquals(new HashSet<String>(Arrays.asList("a@example.org", "b@example.org", "c@example.org", "d@example.org")),
                received.keySet());
        for (String text : received.values()) {
            assertTrue(text, text.contains("Subject: Reading alert"));
            assertTrue(text, text.contains("Battery low"));
            assertTrue(text, text.contains("b@example.org"));
            assertFalse(text, text.contains("d@example.org"));
        }
    }

    @Test
    public void authenticatedSendRequiresStartTls() {
        // This server offers no TLS. With credentials set, sendMail throws rather than log in over
        // a plain connection, and nothing is delivered.
        start(SMTPServer.port(0));
        MailMessage m = message();
        m.setUsername("logger");
        m.setPassword("secret");
        try {
            SendMail.sendMail(m);
            fail("sent without STARTTLS");
        } catch (RuntimeException expected) {
        }
        assertTrue(received.isEmpty());
    }

    @Test
    public void authenticatedSendOverStartTls() throws Exception {
        // The server accepts only the one user and password, and demands both TLS and login before
        // it takes mail.
        start(SMTPServer.port(0)
                .authenticationHandlerFactory(new EasyAuthenticationHandlerFactory((user, password, context) -> {
                    if (!"logger".equals(user) || !"secret".equals(password)) {
                        throw new LoginFailedException();
                    }
                }))
                .requireAuth()
                .enableTLS()
                .requireTLS()
                .startTlsSocketFactory(serverSslContext()));
        // This JavaMail property makes the client accept the certificate presented by localhost,
        // which no authority has signed.
        System.setProperty("mail.smtp.ssl.trust", "localhost");
        MailMessage m = message();
        m.setUsername("logger");
        m.setPassword("secret");

        SendMail.sendMail(m);
        assertTrue(received.get("a@example.org").contains("Battery low"));

        // A wrong password makes sendMail throw, and b receives nothing.
        m.setTo("b@example.org");
        m.setPassword("wrong");
        try {
            SendMail.sendMail(m);
            fail("sent with a wrong password");
        } catch (RuntimeException expected) {
        }
        assertFalse(received.containsKey("b@example.org"));
    }

    /** A key pair for localhost, made with the JDK's keytool. */
    private static SSLContext serverSslContext() throws Exception {
        // keytool from the running JDK writes a new RSA key for CN=localhost into a PKCS12 store.
        // The old store is deleted first because keytool will not generate a key under an alias
        // that already exists. An exit code of 0 confirms it worked.
        File store = new File("target/smtp-test.p12");
        store.delete();
        String keytool = System.getProperty("java.home") + "/bin/keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "smtp", "-keyalg", "RSA", "-dname", "CN=localhost",
                "-validity", "1", "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit")
                .inheritIO().start();
        assertEquals(0, p.waitFor());

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        // The server needs only its own key, so the trust managers and random source are left
        // null, which selects the defaults.
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    @Test
    public void parseToRecipientsKeepsPiecesAsFound() {
        // Pieces split at commas are kept untrimmed, as in " b@y", and empty or blank pieces are
        // dropped. A string that starts with a comma comes back whole as one piece.
        assertEquals(Arrays.asList("a@x", " b@y"), SendMail.parseToRecipients("a@x, b@y,, ,"));
        assertEquals(Arrays.asList("a@x"), SendMail.parseToRecipients("a@x"));
        assertEquals(Arrays.asList(",a@x"), SendMail.parseToRecipients(",a@x"));
    }
}
