/*
 * Builds and sends one plain-text email through JavaMail's SMTP transport, using the server,
 * credentials, sender, recipients, subject and body held in a MailMessage. sendMail writes SMTP
 * settings into the JVM system properties, opens a session and transport, and makes up to two
 * connection attempts. It then adds To, Cc and Bcc recipients, splitting comma-separated lists
 * with parseToRecipients, and sends to all of them. Any failure is logged at debug level and
 * rethrown inside a RuntimeException. Once a transport has been obtained, it is closed whether or
 * not the send succeeded.
 */
package com.quanora.util.mail;

import com.sun.mail.smtp.SMTPMessage;
import com.sun.mail.smtp.SMTPTransport;

import java.util.ArrayList;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;

import org.apache.log4j.Logger;

/**
 * Class with a single static method <code>sendMail</code> for sending 
 * emails from the server. 
 */
public class SendMail
{
    private static Logger logger = Logger.getLogger(SendMail.class);

    /**
     * Encoding applied to both the subject and the body text.
     */
    public static final String MESSAGE_CHARSET = "iso-8859-1";
    
    // The character to use as a separator of multiple email recipient addresses.
    public static final char TO_SEPARATOR = ',';

    /**
     * Private constructor (all methods are static)
     */
    private SendMail() {}

    /**
     * Send an email from the server.
     * @param mailMessage a {@link MailMessage} object containing all of the 
     * information needed to send the message. 
     */
    public static void sendMail(MailMessage mailMessage)
    {
        // Declared outside the try so the catch block can read the last server response and the
        // finally block can close the transport.
        Session session = null;
        SMTPTransport smtpTransport = null;
        try
        {
            // This is the live JVM-wide Properties object, so every put below changes settings for
            // the whole process and stays for later calls. For example, mail.smtp.auth remains
            // "true" after one authenticated send, because nothing here removes it.
            Properties props = System.getProperties();

            // Authentication is chosen only by a non-null username; the password is passed as
            // given, even if it is null.
            boolean bAuth = (mailMessage.getUsername() != null);

            String strHost = mailMessage.getSmtpServer();
            // With no server on the message, the host falls back to any mail.smtp.host already set
            // in the system properties.
            if (strHost == null)
                strHost = (String)props.get("mail.smtp.host");
            else
                props.put("mail.smtp.host", strHost);

            // With authentication, STARTTLS becomes required, so the connection fails if the
            // server does not offer it; without authentication it is only enabled.
            if (bAuth)
            {
                props.put("mail.smtp.auth", "true");
                props.put("mail.smtp.starttls.required", "true");                
            }
            props.put("mail.transport.protocol", "smtp");

            // Enable TLS used for connections.
            props.put("mail.smtp.starttls.enable", "true");
            
            logger.debug("Mail props: mail.smtp.host = " + props.get("mail.smtp.host") +
                            ", mail.smtp.auth = " + props.get("mail.smtp.auth") + 
                    ", mail.transport.protocol = " + props.get("mail.transport.protocol"));

            session = Session.getInstance(props);
            // JavaMail protocol tracing is switched on only when the system property
            // mail.smtp.debug equals "true", ignoring case.
            if ("true".equalsIgnoreCase(props.getProperty("mail.smtp.debug")))
                session.setDebug(true);            
            logger.debug("Got mail session.");

            // The cast to SMTPTransport gives access to getLastServerResponse, which the catch
            // block uses.
            smtpTransport = (SMTPTransport)session.getTransport("smtp");
            logger.debug("Got smtpTransport.");            
            
            // Retry the connection once if the first attempt fails.
            try
            {
                // The authenticated connect passes strHost explicitly, while connect() with no
                // arguments takes the host from the session properties.
                if (bAuth)
                    smtpTransport.connect(strHost, mailMessage.getUsername(), mailMessage.getPassword());
                else
                    smtpTransport.connect();
                logger.debug("Successfully connected to smtpTransport on 1st attempt.");            
            }
            catch (MessagingException e) 
            {
                logger.debug("Exception connecting to SMTP server... trying again.", e);
                // A failure on this second attempt is not caught here; it goes to the outer catch
                // and is rethrown.
                if (bAuth)
                    smtpTransport.connect(strHost, mailMessage.getUsername(), mailMessage.getPassword());
                else
                    smtpTransport.connect();
                logger.debug("Successfully connected to smtpTransport on 2nd attempt.");            
            }
            
            ArrayList<String> toList = new ArrayList<String>();
            // A list is split only when a comma appears after the first character. "a@x,b@y" gives
            // two entries, while "a@x" leaves the list empty and is added whole further down.
            if (mailMessage.getTo() != null && mailMessage.getTo().indexOf(TO_SEPARATOR) > 0)
                toList = parseToRecipients(mailMessage.getTo());

            ArrayList<String> ccList = new ArrayList<String>();
            if (mailMessage.getCc() != null && mailMessage.getCc().indexOf(TO_SEPARATOR) > 0)
                ccList = parseToRecipients(mailMessage.getCc());

            ArrayList<String> bccList = new ArrayList<String>();
            if (mailMessage.getBcc() != null && mailMessage.getBcc().indexOf(TO_SEPARATOR) > 0)
                bccList = parseToRecipients(mailMessage.getBcc());

            SMTPMessage message = new SMTPMessage(session);
            // The display name is used only when it is non-empty; an unsupported encoding for it
            // throws, and the outer catch handles that.
            if (mailMessage.getFromPersonal() != null && mailMessage.getFromPersonal().length() > 0)
                message.setFrom(new InternetAddress(mailMessage.getFrom(), mailMessage.getFromPersonal()));
            else
                message.setFrom(new InternetAddress(mailMessage.getFrom()));
            logger.debug("Mail from: " + mailMessage.getFrom());
            
            // Return-Path is set only when the sender contains this domain, compared in lower
            // case.
            if (mailMessage.getFrom() != null && 
                    mailMessage.getFrom().toLowerCase().contains("sensorportal.example"))
            {                
                logger.debug("Setting Return-Path header");
                message.setHeader("Return-Path", mailMessage.getFrom());                
            }
            
            // Message recipients can be multiple separated by commas, or a single recipient.
            if (toList.size() > 0)
            {
                logger.debug("Multiple mail recipients");
                for (String recipient : toList)
                {
                    message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
                    logger.debug("Mail to recipient: " + recipient);
                }
            }
            else if (mailMessage.getTo() != null && mailMessage.getTo().length() > 0)
            {
                logger.debug("Mail to recipient: " + mailMessage.getTo());                
                message.addRecipient(Message.RecipientType.TO, new InternetAddress(mailMessage.getTo()));
            }

            if (ccList.size() > 0)
            {
                logger.debug("Multiple cc mail recipients");
                for (String recipient : ccList)
                {
                    message.addRecipient(Message.RecipientType.CC, new InternetAddress(recipient));
                    logger.debug("Mail cc recipient: " + recipient);
                }
            }
            else if (mailMessage.getCc() != null && mailMessage.getCc().length() > 0)
            {
                logger.debug("Mail cc recipient: " + mailMessage.getCc());                
                message.addRecipient(Message.RecipientType.CC, new InternetAddress(mailMessage.getCc()));
            }

            
            if (bccList.size() > 0)
            {
                logger.debug("Multiple bcc mail recipients");
                for (String recipient : bccList)
                {
                    message.addRecipient(Message.RecipientType.BCC, new InternetAddress(recipient));
                    logger.debug("Mail bcc recipient: " + recipient);
                }
            }
            else if (mailMessage.getBcc() != null && mailMessage.getBcc().length() > 0)
            {
                logger.debug("Mail bcc recipient: " + mailMessage.getBcc());                
                message.addRecipient(Message.RecipientType.BCC, new InternetAddress(mailMessage.getBcc()));
            }
            message.setSubject(mailMessage.getSubject(), MESSAGE_CHARSET);
            message.setText(mailMessage.getBody(), MESSAGE_CHARSET);

            logger.debug("Sending message: " + mailMessage.getBody() + ", with subject: " + mailMessage.getSubject());
            // getAllRecipients gathers the TO, CC and BCC addresses added above, so each of them
            // is sent the message.
            smtpTransport.sendMessage(message, message.getAllRecipients());
            logger.debug("Message sent OK.");
            
        }
        catch (Exception ex)
        {      
            logger.debug("Exception sending email.", ex);
            if (smtpTransport != null)
                logger.debug("Last SMTP server response: " + smtpTransport.getLastServerResponse());
            
            // Checked exceptions are wrapped so callers need no throws clause; the original
            // exception is kept as the cause.
            throw new RuntimeException(ex);
        }
        finally
        {
            if (smtpTransport != null)
            {
                try
                {
                    // A failure while closing is only printed, so it cannot replace an exception
                    // already thrown from the try block.
                    smtpTransport.close();
                    logger.debug("SMTP transport closed.");
                }
                catch (MessagingException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    
    /**
     * If there are multiple email recipients, decompose them into the list.
     * @param strTo a string representing the recipients separated by the 
     * <code>TO_SEPARATOR</code> character. 
     * @return an ArrayList representing the individual recipients in the 
     * list.
     */
    public static ArrayList parseToRecipients(String strTo)
    {
        // Pieces are kept as found, with their spaces, and blank ones are dropped: "a@x, b@y,,"
        // gives "a@x" and " b@y".
        ArrayList toList = new ArrayList();
        
        int iBeginIndex = 0;
        int iEndIndex = -1;
        do
        {
            // Each pass starts just after the previous comma. For "a@x,b@y", the first pass reads
            // from 0 up to the comma at 3 and gives "a@x". The second pass starts at 4, finds no
            // comma (-1), takes the rest "b@y", and the loop ends.
            iBeginIndex = (iEndIndex+1);            
            iEndIndex = strTo.indexOf(TO_SEPARATOR, iBeginIndex);
            String strToRecip = null;
            // Testing > 0 instead of >= 0 ignores a separator at index 0: ",a" yields ",a" whole.
            if (iEndIndex > 0)
                strToRecip = strTo.substring(iBeginIndex, iEndIndex);
            else
                strToRecip = strTo.substring(iBeginIndex, strTo.length());
            if (strToRecip.trim().length() > 0)
                toList.add(strToRecip);
        }
        while (iEndIndex > 0);
        
        // The list is raw but holds only Strings; sendMail assigns it to ArrayList<String> through
        // an unchecked conversion.
        return toList;
    }
    
    
}
