package com.selvevio.network;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends e-mail notifications (JavaMail) with the SMTP settings of the application configuration
 * (smtpAddr, smtpPort, smtpEncrypt 0 none / 1 SSL / 2 STARTTLS, smtpAuthReq, smtpUser, smtpPass,
 * sender smtpMail, recipients smtpRec1..3). Event notifications are queued and sent together by
 * a timer once a minute; sendMessageNow sends at once.
 */
public class EmailDelivery {

	private static final long DELIVERY_PERIOD_MS = 60000;
	private static final int TIMEOUT_MS = 20000;

	private static EmailDelivery instance = null;

	private final List<String> queue = new ArrayList<String>();
	private Timer timer = null;
	private Properties smtpProperties = null;
	private String user = null;
	private String password = null;
	private String sender = null;
	private final List<String> recipients = new ArrayList<String>();

	private EmailDelivery() {
	}

	/**
	 * @param stopping true at shutdown: the instance is returned without starting the delivery
	 *            timer
	 */
	public static synchronized EmailDelivery getEmailDelivery(boolean stopping) {
		// Created and configured once; later calls keep these settings until setupEmailDelivery is
		// called again.
		if (instance == null) {
			instance = new EmailDelivery();
			instance.setupEmailDelivery();
		}
		if (!stopping) {
			// Creates the timer only when none runs, so repeated calls add no second timer.
			instance.startEmailDeliveryTimer();
		}
		return instance;
	}

	/** Reads the SMTP settings again (after they were changed). */
	public synchronized void setupEmailDelivery() {
		HashMap<String, String> cfg = ApplicationLogic.getApplicationLogicInstance().getApplicationConfigData();
		Properties p = new Properties();
		p.put("mail.smtp.host", value(cfg, "smtpAddr", ""));
		p.put("mail.smtp.port", value(cfg, "smtpPort", "25"));
		// Bounds the connect and read waits at 20 s each, since sending holds this object's lock.
		p.put("mail.smtp.connectiontimeout", String.valueOf(TIMEOUT_MS));
		p.put("mail.smtp.timeout", String.valueOf(TIMEOUT_MS));
		String encryption = value(cfg, "smtpEncrypt", "0");
		if (encryption.equals("1")) {
			p.put("mail.smtp.ssl.enable", "true");
		} else if (encryption.equals("2")) {
			p.put("mail.smtp.starttls.enable", "true");
			p.put("mail.smtp.starttls.required", "true");
		}
		boolean auth = value(cfg, "smtpAuthReq", "0").equals("1");
		p.put("mail.smtp.auth", String.valueOf(auth));
		// A null user makes sendMessageNow open a session without an Authenticator.
		user = auth ? value(cfg, "smtpUser", "") : null;
		password = auth ? value(cfg, "smtpPass", "") : null;
		sender = value(cfg, "smtpMail", "");
		recipients.clear();
		for (String key : new String[] { "smtpRec1", "smtpRec2", "smtpRec3" }) {
			// Empty recipient entries are skipped.
			String r = value(cfg, key, "").trim();
			if (!r.isEmpty()) {
				recipients.add(r);
			}
		}
		smtpProperties = p;
	}

	private static String value(HashMap<String, String> cfg, String key, String def) {
		String v = cfg != null ? cfg.get(key) : null;
		return v != null ? v : def;
	}

	/**
	 * Sends a message to the configured recipients at once.
	 * @return null when sent, else the reason it was not
	 */
	public synchronized String sendMessageNow(String subject, String text) {
		if (smtpProperties == null) {
			setupEmailDelivery();
		}
		if (recipients.isEmpty()) {
			return "No e-mail recipient configured";
		}
		try {
			// The Authenticator keeps these values, so a later setupEmailDelivery does not change
			// a session already built.
			final String u = user;
			final String pw = password;
			Session session = u != null ? Session.getInstance(smtpProperties, new Authenticator() {
				@Override
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(u, pw);
				}
			}) : Session.getInstance(smtpProperties);
			MimeMessage message = new MimeMessage(session);
			message.setFrom(new InternetAddress(sender));
			for (String r : recipients) {
				message.addRecipient(Message.RecipientType.TO, new InternetAddress(r));
			}
			message.setSubject(subject);
			message.setSentDate(new Date());
			message.setText(text);
			Transport.send(message);
			return null;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			// Never returns null on failure, as null means sent.
			return e.getMessage() != null ? e.getMessage() : e.toString();
		}
	}

	/** Queues a notification text for the next delivery. */
	public void addMessage(String text) {
		synchronized (queue) {
			queue.add(text);
		}
	}

	/** Sends the queued notifications in one message; they stay queued when sending fails. */
	void deliverQueued() {
		List<String> pending;
		synchronized (queue) {
			if (queue.isEmpty()) {
				return;
			}
			// Sent from a copy outside the queue lock, so addMessage does not wait for SMTP; texts
			// added meanwhile go out in the next round.
			pending = new ArrayList<String>(queue);
		}
		String error = sendMessageNow("NMP event notification", String.join(System.lineSeparator(), pending));
		// On failure all texts stay queued and are tried again a minute later together with new
		// ones.
		if (error == null) {
			synchronized (queue) {
				queue.removeAll(pending);
			}
		}
	}

	private synchronized void startEmailDeliveryTimer() {
		if (timer == null) {
			// Daemon thread, so it does not keep the JVM running; the first delivery comes one
			// minute after the start.
			timer = new Timer("E-mail delivery", true);
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					deliverQueued();
				}
			}, DELIVERY_PERIOD_MS, DELIVERY_PERIOD_MS);
		}
	}

	/** Stops the timer (at shutdown), sending what is still queued. */
	public void stopEmailDeliveryTimer() {
		synchronized (this) {
			if (timer == null) {
				return;
			}
			timer.cancel();
			timer = null;
		}
		// Runs in the calling thread after the timer is gone, so texts still queued are sent at
		// shutdown.
		deliverQueued();
	}
}
