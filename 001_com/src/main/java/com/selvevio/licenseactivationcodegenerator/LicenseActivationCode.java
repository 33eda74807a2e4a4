package com.selvevio.licenseactivationcodegenerator;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * The activation code (unique system key) of this machine, to which a licence can be bound. It is
 * made from the hardware addresses of the machine's network interfaces (sorted, loopback and
 * virtual ones left out), hashed and shown as five groups of four hex digits. Without any hardware
 * address there is no code (null).
 */
public class LicenseActivationCode {

	/**
	 * The code is computed once, in the constructor, so later network changes do not alter it
	 * while the process runs.
	 */
	private static LicenseActivationCode licenseActivationCode = null;

	private String activationCode = null;

	private LicenseActivationCode() {
		activationCode = computeActivationCode();
	}

	public static synchronized LicenseActivationCode getlicenseActivationCodeInstance() {
		if (licenseActivationCode == null)
			licenseActivationCode = new LicenseActivationCode();
		return licenseActivationCode;
	}

	public String getActivationCode() {
		return activationCode;
	}

	private static String computeActivationCode() {
		try {
			List<String> addresses = new ArrayList<String>();
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				byte[] mac = ni.getHardwareAddress();
				// Interfaces without a hardware address are skipped as well.
				if (ni.isLoopback() || ni.isVirtual() || mac == null || mac.length == 0)
					continue;
				StringBuilder sb = new StringBuilder();
				for (byte b : mac)
					sb.append(String.format("%02X", b));
				addresses.add(sb.toString());
			}
			if (addresses.isEmpty())
				return null;
			// Sorting makes the code independent of the order in which interfaces are enumerated.
			Collections.sort(addresses);
			byte[] digest = MessageDigest.getInstance("SHA-256")
					.digest(String.join(";", addresses).getBytes(StandardCharsets.UTF_8));
			StringBuilder code = new StringBuilder();
			// Only the first 10 of the 32 digest bytes are used, with a dash before every second
			// byte: XXXX-XXXX-XXXX-XXXX-XXXX, 24 characters.
			for (int i = 0; i < 10; i++) {
				if (i > 0 && i % 2 == 0)
					code.append('-');
				code.append(String.format("%02X", digest[i]));
			}
			return code.toString();
		} catch (Exception e) {
			// Any failure, such as a SocketException or no SHA-256 provider, gives null, the same
			// as having no address.
			return null;
		}
	}
}
