package com.selvevio.client_server.server.restApi.xmlparser.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

/**
 * One value of a parameter, with its array index and list index where it has them.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Val {
    @XmlAttribute
    private String idx;
    @XmlAttribute
    private String li;
    /**
     * The element's text content. idx and li stay null when their attributes are absent.
     */
    @XmlValue
    private String text;

    public String getIdx() {
        return idx;
    }

    public String getLi() {
        return li;
    }

    public String getText() {
        return text;
    }
}
