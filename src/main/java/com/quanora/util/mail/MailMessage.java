/*
 * Holds the values SendMail.sendMail reads to send one email: SMTP host, optional login, sender
 * address and display name, recipients, subject and body. It offers only plain getters and setters
 * and does no checking of its own.
 */
package com.quanora.util.mail;

/**
 * The values {@link SendMail#sendMail(MailMessage)} needs to send one email.
 */
public class MailMessage
{
    private String smtpServer;
    /**
     * When a username is set, the tests show SendMail logs in and refuses to send unless the
     * server offers STARTTLS.
     */
    private String username;
    private String password;
    private String from;
    private String fromPersonal;
    /**
     * A comma-separated address list; the tests show that empty pieces such as those in "a,,b,"
     * add no recipient.
     */
    private String to;
    private String cc;
    /**
     * Addresses here receive the message, yet in the tests no delivered copy contains them,
     * including the Bcc recipient's own copy.
     */
    private String bcc;
    private String subject;
    private String body;

    public String getSmtpServer()
    {
        return smtpServer;
    }

    public void setSmtpServer(String smtpServer)
    {
        this.smtpServer = smtpServer;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getFrom()
    {
        return from;
    }

    public void setFrom(String from)
    {
        this.from = from;
    }

    public String getFromPersonal()
    {
        return fromPersonal;
    }

    public void setFromPersonal(String fromPersonal)
    {
        this.fromPersonal = fromPersonal;
    }

    public String getTo()
    {
        return to;
    }

    public void setTo(String to)
    {
        this.to = to;
    }

    public String getCc()
    {
        return cc;
    }

    public void setCc(String cc)
    {
        this.cc = cc;
    }

    public String getBcc()
    {
        return bcc;
    }

    public void setBcc(String bcc)
    {
        this.bcc = bcc;
    }

    public String getSubject()
    {
        return subject;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public String getBody()
    {
        return body;
    }

    public void setBody(String body)
    {
        this.body = body;
    }
}
