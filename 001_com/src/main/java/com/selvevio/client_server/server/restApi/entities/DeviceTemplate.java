package com.selvevio.client_server.server.restApi.entities;

import com.fasterxml.jackson.annotation.JsonAutoDetect;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * A named set of communication settings (SNMP, FTP and secured session credentials, timeouts,
 * polling) that the web client applies when it adds devices. Stored in the common database and
 * sent as JSON field by field.
 */
@Entity
@Table(name = "DeviceTemplate", schema = "APP")
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class DeviceTemplate {
    /**
     * Null until the template is persisted. The database assigns it on insert.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;
    /**
     * Without getters, Jackson reads and writes these private fields directly through the field
     * visibility above, and every field appears in the JSON.
     */
    private String name;
    private String usmUser;
    private String authAlgorithm;
    private String authPassword;
    private String privacyAlgorithm;
    private String privacyPassword;
    private String contextName;
    private String snmpGetCommunityString;
    private String snmpSetCommunityString;
    private String ftpLogin;
    private String ftpPassword;
    private String securedSessionUserNameG345;
    private String securedSessionPasswordG345;
    private String securedSessionUserNameG6;
    private String securedSessionPasswordG6;
    /**
     * Sent and stored as given, with no range check or unit conversion here.
     */
    private int connectionTimeOut;
    private int connectionRetries;
    private boolean autorefresh;
    private int dataAutoPollTimeInterval;
}
