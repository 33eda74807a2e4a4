/*
 * Binds a struct element by field: its name attribute and its par child elements, kept in document
 * order.
 */
package com.selvevio.client_server.server.restApi.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A named set of parameters inside a group or array.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Struct {
    @XmlAttribute
    private String name;
    /**
     * Starts empty, so a struct with no par elements reads as an empty list.
     */
    @XmlElement(name = "par")
    private List<Par> par = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<Par> getPar() {
        return par;
    }
}
