package com.selvevio.client_server.server.restApi.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A group of parameters (such as "system" or "port"): plain parameters, structs and arrays. The
 * trait "hidden" keeps a group off the client's tabs.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Group {
    @XmlAttribute
    private String name;
    /**
     * Null when the attribute is absent.
     */
    @XmlAttribute
    private String trait;
    /**
     * Each list collects the repeated children of its element name. The lists start empty, so a
     * group without pars, structs or arrays yields empty lists, not null.
     */
    @XmlElement(name = "par")
    private List<Par> par = new ArrayList<>();
    @XmlElement(name = "struct")
    private List<Struct> struct = new ArrayList<>();
    @XmlElement(name = "array")
    private List<Array> array = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getTrait() {
        return trait;
    }

    public List<Par> getPar() {
        return par;
    }

    public List<Struct> getStruct() {
        return struct;
    }

    public List<Array> getArray() {
        return array;
    }
}
