package com.selvevio.client_server.server.restApi.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A parameter with its values; a parameter of an array holds one value per index.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Par {
    @XmlAttribute
    private String name;
    /**
     * One entry per "val" child, in document order. The list is empty, not null, when the
     * parameter has none.
     */
    @XmlElement(name = "val")
    private List<Val> val = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<Val> getVal() {
        return val;
    }
}
