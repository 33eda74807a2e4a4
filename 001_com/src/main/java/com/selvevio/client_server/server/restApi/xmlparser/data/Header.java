package com.selvevio.client_server.server.restApi.xmlparser.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * Document header: the versions that pick the matching template, and who wrote the document last.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Header {
    private String version;
    /**
     * Element names come from the field names, underscores included. Renaming a field changes
     * which element is read and written.
     */
    private String version_group;
    private String version_tool;
    /**
     * Null when the header has no "write" element.
     */
    private Write write;

    public String getVersion() {
        return version;
    }

    public String getVersion_group() {
        return version_group;
    }

    public String getVersion_tool() {
        return version_tool;
    }

    public Write getWrite() {
        return write;
    }

    /**
     * Application, user and date of the last write.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    public static class Write {
        private String app;
        private String user;
        private String date;

        public String getApp() {
            return app;
        }

        public String getUser() {
            return user;
        }

        public String getDate() {
            return date;
        }
    }
}
