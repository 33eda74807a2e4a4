package com.selvevio.client_server.server.restApi.xmlparser.data;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * The config or status element of a document, holding the group it describes.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class Frame {
    /**
     * Read from the child element "group". Null when the frame has none.
     */
    private Group group;

    public Group getGroup() {
        return group;
    }
}
