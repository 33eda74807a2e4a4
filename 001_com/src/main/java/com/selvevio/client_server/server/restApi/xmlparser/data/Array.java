package com.selvevio.client_server.server.restApi.xmlparser.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * An array of a struct, named after its size constant (such as "DEVICE_NO_OF_PORTS"); each
 * parameter of the struct holds one value per index.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Array {
    @XmlAttribute
    private String name;
    /**
     * With field access, this is read from a child element named "struct". It stays null when
     * there is none.
     */
    private Struct struct;

    public String getName() {
        return name;
    }

    public Struct getStruct() {
        return struct;
    }
}
