/*
 * Binds a category element by field: its name attribute and each group child element, unmarshalled
 * in document order into the group list.
 */
package com.selvevio.client_server.server.restApi.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * A category of the device overview, listing its groups.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Category {
    @XmlAttribute
    private String name;
    /**
     * Starts empty, so a category with no group elements reads as an empty list.
     */
    @XmlElement(name = "group")
    private List<Group> group = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<Group> getGroup() {
        return group;
    }
}
