package com.selvevio.client_server.server.restApi.services;

import org.springframework.stereotype.Component;

/**
 * Conversions between dotted IPv4 addresses and their numeric value, used to compare and walk
 * address ranges.
 */
@Component
public class DeviceHelpers {

    /**
     * "192.168.0.1" gives 3232235521. Text that is not four dotted numbers gives -1.
     */
    public long ipToLong(String ipAddress) {
        if (ipAddress == null) {
            return -1;
        }
        String[] octets = ipAddress.trim().split("\\.");
        if (octets.length != 4) {
            return -1;
        }
        long result = 0;
        try {
            for (String octet : octets) {
                int value = Integer.parseInt(octet);
                if (value < 0 || value > 255) {
                    return -1;
                }
                result = (result << 8) | value;
            }
        } catch (NumberFormatException e) {
            return -1;
        }
        return result;
    }

    /**
     * 3232235521 gives "192.168.0.1".
     */
    public String longToIp(long ip) {
        return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
    }
}
