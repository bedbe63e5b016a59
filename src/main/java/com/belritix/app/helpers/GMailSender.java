package com.belritix.app.helpers;

import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends a plain-text mail over SMTP, authenticating with the given user and password. The server is
 * the setting "support.smtp.host" / "support.smtp.port" (system properties), Gmail's by default.
 */
public class GMailSender {

    private final Session session;

    public GMailSender(final String user, final String password) {
        Properties props = new Properties();
        props.put("mail.smtp.host", System.getProperty("support.smtp.host", "smtp.gmail.com"));
        props.put("mail.smtp.port", System.getProperty("support.smtp.port", "587"));
        // Login is required. STARTTLS is turned on, so the session upgrades the connection to TLS
        // when the server offers it.
        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        // The session asks this authenticator for the user and password each time it has to log
        // in.
        session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, password);
            }
        });
    }

    /**
     * Sends on a worker thread (no network on the main thread) and waits for it; a failure is
     * thrown to the caller. recipients may hold several addresses separated by commas.
     */
    public void sendMail(String subject, String body, String sender, String recipients) throws Exception {
        // A one-slot array, because the lambda cannot assign a local variable. The worker stores
        // its failure here for the calling thread to rethrow.
        final Exception[] failure = new Exception[1];
        Thread thread = new Thread(() -> {
            try {
                MimeMessage message = new MimeMessage(session);
                message.setFrom(new InternetAddress(sender));
                message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(recipients));
                message.setSubject(subject);
                message.setText(body);
                Transport.send(message);
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        thread.start();
        // After join returns, the worker's write to failure[0] is visible to this thread. The
        // caller stays blocked until the send ends.
        thread.join();
        // Any exception from building or sending the message reaches the caller unchanged.
        if (failure[0] != null) throw failure[0];
    }
}
