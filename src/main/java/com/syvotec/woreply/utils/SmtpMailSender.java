package com.syvotec.woreply.utils;

import android.content.Context;

import com.sun.mail.util.MailSSLSocketFactory;
import com.syvotec.woreply.domain.SendMailRequest;

import java.security.GeneralSecurityException;
import java.util.Date;
import java.util.Properties;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Extends Authenticator so it can pass itself to Session.getInstance and supply its own
 * credentials.
 */
public class SmtpMailSender extends Authenticator {
    private String host = "";
    private String port = "";
    private String senderName = "";
    private String username = "";
    private String password = "";
    private String fromAddress = "";
    private String subject = "";
    private String body = "";

    private SendMailRequest mailRequest;

    private boolean authEnabled = true;
    private boolean useSsl;

    private boolean verbose = false;

    private Multipart multipart = new MimeMultipart();

    private String[] recipients;

    private Context context;

    /**
     * Registers content handlers on the process-wide default CommandMap so JavaMail can write
     * HTML, plain text, multipart and rfc822 parts. Every construction repeats this. The cast
     * assumes the default map is a MailcapCommandMap.
     */
    public SmtpMailSender() {
        MailcapCommandMap mc = (MailcapCommandMap) CommandMap
                .getDefaultCommandMap();

        mc.addMailcap("text/html;; x-java-content-handler=com.sun.mail.handlers.text_html");
        mc.addMailcap("text/xml;; x-java-content-handler=com.sun.mail.handlers.text_xml");
        mc.addMailcap("text/plain;; x-java-content-handler=com.sun.mail.handlers.text_plain");
        mc.addMailcap("multipart/*;; x-java-content-handler=com.sun.mail.handlers.multipart_mixed");
        mc.addMailcap("message/rfc822;; x-java-content-handler=com.sun.mail.handlers.message_rfc822");

        CommandMap.setDefaultCommandMap(mc);
    }

    public SmtpMailSender(String host, int port, String username, String password, boolean useSSL) {
        this();
        this.host = host;
        this.port = String.valueOf(port);
        this.username = username;
        this.password = password;
        // The login name doubles as the From address, so it must be a full mail address.
        this.fromAddress = username;

        this.useSsl = useSSL;

    }

    private Properties createProperties() throws GeneralSecurityException {
        Properties props = new Properties();

        props.put("mail.smtp.host", host);
        props.put("mail.smtp.port", port);
        props.put("mail.smtp.user", username);

        props.put("mail.host", host);
        props.put("mail.user", username);
        props.put("mail.password", password);

        if (authEnabled) {
            props.put("mail.smtp.auth", "true");
        }

        props.put("mail.smtp.port", port);

        props.setProperty("mail.transport.protocol", "smtp");

        // With SSL, both smtps.* and smtp.* keys are set. The SSL path sends through the "smtps"
        // transport, which reads the smtps.* keys.
        if (useSsl) {
            final MailSSLSocketFactory sf;
            sf = new MailSSLSocketFactory();
            props.put("mail.smtps.ssl.socketFactory", sf);
            props.put("mail.smtps.ssl.checkserveridentity", "true");
            props.put("mail.smtp.ssl.checkserveridentity", "true");

            props.put("mail.smtps.host", host);
            props.put("mail.smtps.port", port);
            props.put("mail.smtps.user", username);

            props.put("mail.smtp.socketFactory.fallback", "false");
            props.put("mail.smtp.starttls.enable", "true");
            props.put("mail.smtp.ssl.enable", "true");
            // With quitwait false, close does not wait for the server's reply to QUIT.
            props.setProperty("mail.smtp.quitwait", "false");
        }

        // The EHLO name changes on every call: "AADD" followed by the current millis.
        props.put("mail.smtp.localhost", "AADD" + System.currentTimeMillis());

        return props;
    }

    private boolean sendViaGmail(String recipient, String subject, String message) {

        String from = this.fromAddress;
        final String user = this.username;
        final String pass = this.password;



        // Creating properties
        Properties props = new Properties();

        props.put("mail.smtp.auth", "true");
        props.put("mail.smtp.starttls.enable", "true");
        props.put("mail.smtp.host", "smtp.gmail.com");
        props.put("mail.smtp.port", "587");


        // Creating a new session
        Session session = Session.getInstance(props, new Authenticator() {
            @Override
            protected PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication(user, pass);
            }
        });


        try {

            // Creating a new message
            Message msg = new MimeMessage(session);

            // Setting the FROM and TO fields
            msg.setFrom(new InternetAddress(from));
            msg.setRecipients(Message.RecipientType.TO,
                    InternetAddress.parse(recipient));
            msg.setSubject(subject);
            msg.setText(message);

            // Sending the email
            Transport.send(msg);
            AppLog.logDebug("Sent message successfully....");

        } catch (MessagingException ex) {
            throw new RuntimeException(ex);
        }
        return true;
    }

    public boolean sendMail(String recipient, String subject, String body) throws MessagingException, GeneralSecurityException {
        if (host.equals("smtp.gmail.com")) {
            return sendViaGmail(recipient, subject, body);
        }
        this.body = body;
        this.subject = subject;
        this.recipients = new String[]{recipient};
        // Properties are built before the checks below, so an SSL factory failure throws even for
        // requests that would be rejected.
        Properties props = createProperties();

        // Any empty credential, sender, subject or body returns false without contacting the
        // server.
        if (username.equals("") || (password.equals("")) || (recipients.length <= 0)
                || (fromAddress.equals("")) || subject.equals("") || body.equals("")) {
            return false;
        }

        Session session = Session.getInstance(props, this);

        MimeMessage msg = new MimeMessage(session);

        msg.setFrom(new InternetAddress(fromAddress));

        InternetAddress[] addressTo = new InternetAddress[recipients.length];
        for (int i = 0; i < recipients.length; i++) {
            addressTo[i] = new InternetAddress(recipients[i]);
        }
        msg.setRecipients(MimeMessage.RecipientType.TO, addressTo);

        msg.setSubject(this.subject);
        msg.setSentDate(new Date());

        // setup message body
        MimeBodyPart messageBodyPart = new MimeBodyPart();
        messageBodyPart.setText(this.body);
        messageBodyPart.setHeader("Content-Type", "text/html;charset=UTF-8");
        multipart = new MimeMultipart();
        multipart.addBodyPart(messageBodyPart);

        // Put parts in message

        msg.setContent(multipart, "text/html;charset=UTF-8");

        // send email

        if (!useSsl) {
            // Transport.send takes the session properties and gets credentials from this
            // Authenticator.
            Transport.send(msg);
        } else {
            //SMTP设置
            Transport transport = session.getTransport("smtps");

            // The SSL path connects explicitly with host, port and login, so a non-numeric port
            // throws NumberFormatException here.
            transport.connect(host,
                    Integer.parseInt(port),
                    username, password);

            try {
                transport.sendMessage(msg, msg.getAllRecipients());
            } finally {
                //最后关闭。
                transport.close();
            }


        }

        EmailHelper.removeTodo(context, this.mailRequest);
        EmailHelper.incrementSmtpCount(context);
        AppLog.logDebug("send mail really ok:" + recipient + "///" + subject + "///" + body);
        return true;

    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setMailRequest(SendMailRequest mailRequest) {
        this.mailRequest = mailRequest;
    }

    @Override
    public PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(username, password);
    }

}
