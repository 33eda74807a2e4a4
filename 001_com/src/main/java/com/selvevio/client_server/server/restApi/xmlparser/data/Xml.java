package com.selvevio.client_server.server.restApi.xmlparser.data;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of a G6 device document: the header, then the configuration or status frame, or (in the
 * "__config" overview) the categories that list the device's groups.
 */
@XmlRootElement(name = "xml")
@XmlAccessorType(XmlAccessType.FIELD)
public class Xml {
    private Header header;
    /**
     * config and status are read from elements of those names. Each is null when the document
     * lacks it.
     */
    private Frame config;
    private Frame status;
    /**
     * One entry per "category" child. The list is empty, not null, in documents without
     * categories.
     */
    @XmlElement(name = "category")
    private List<Category> category = new ArrayList<>();

    public Header getHeader() {
        return header;
    }

    public Frame getConfig() {
        return config;
    }

    public Frame getStatus() {
        return status;
    }

    public List<Category> getCategory() {
        return category;
    }
}
