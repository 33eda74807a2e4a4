/*
 * Parses two inline XML documents through XmlService.getXmlFromData and checks the typed tree it
 * returns, then serialises a parsed configuration with getDataFromJson and parses that output
 * again. The second test therefore depends on both directions agreeing: an attribute or element
 * the writer drops shows up as a failed read of the re-parsed tree.
 */
package com.selvevio.client_server.server.restApi.xmlparser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvevio.client_server.server.restApi.xmlparser.data.Array;
import com.selvevio.client_server.server.restApi.xmlparser.data.Group;
import com.selvevio.client_server.server.restApi.xmlparser.data.Xml;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * A G6 status document is read the way the devices controller reads it (header versions, the
 * port array), and a configuration read from a device is written back with its values for upload.
 */
class XmlServiceTest {

    private static final String STATUS = "<?xml version=\"1.0\"?><xml>"
            + "<header><version>6.1</version><version_group>3</version_group><version_tool>2</version_tool></header>"
            + "<status><group name=\"hardware\"><par name=\"num_of_ports\"><val>2</val></par>"
            + "<array name=\"DEVICE_NO_OF_PORTS\"><struct name=\"port_info\">"
            + "<par name=\"user_slot\"><val idx=\"0\">1</val><val idx=\"1\">1</val></par>"
            + "<par name=\"user_port\"><val idx=\"0\">1</val><val idx=\"1\">2</val></par>"
            + "</struct></array></group></status></xml>";

    private static final String CONFIG = "<xml><header><version>6.1</version>"
            + "<write><app>NMP</app><user>admin</user><date>NOW</date></write></header>"
            + "<config><group name=\"ip\" trait=\"hidden\"><par name=\"hostname\"><val>switch-1</val></par>"
            + "<struct name=\"v4_config\"><par name=\"static_device_ip\"><val>10.0.0.2</val></par></struct>"
            + "</group></config></xml>";

    private final XmlService service = new XmlService();

    /**
     * Feeds a document to getXmlFromData as a UTF-8 byte stream; both tests, and the re-read of
     * the written output, go through it.
     */
    private Xml read(String xml) throws Exception {
        return service.getXmlFromData(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    void readsStatusDocumentAsTheDevicesControllerUsesIt() throws Exception {
        Xml xml = read(STATUS);
        assertEquals("6.1", xml.getHeader().getVersion());
        assertEquals("2", xml.getHeader().getVersion_tool());
        assertEquals("3", xml.getHeader().getVersion_group());
        Group group = xml.getStatus().getGroup();
        // The first par of the hardware group is num_of_ports, whose single val holds 2.
        assertEquals("2", group.getPar().get(0).getVal().get(0).getText());
        Array ports = group.getArray().get(0);
        assertEquals("DEVICE_NO_OF_PORTS", ports.getName());
        // Par index 1 is user_port, and its val at index 1 carries both the text 2 and the idx
        // attribute 1, so list order and the idx attribute are checked together.
        assertEquals("2", ports.getStruct().getPar().get(1).getVal().get(1).getText());
        assertEquals("1", ports.getStruct().getPar().get(1).getVal().get(1).getIdx());
    }

    @Test
    void writesConfigurationBackForUpload() throws Exception {
        // The write block with its user element must survive serialisation; the failure message
        // prints the whole written text.
        String written = new String(service.getDataFromJson(read(CONFIG)), StandardCharsets.UTF_8);
        assertTrue(written.contains("<user>admin</user>"), written);
        Xml again = read(written);
        Group group = again.getConfig().getGroup();
        // The trait attribute on the group, the par placed directly in the group and the par
        // nested in a struct are each read back from the written output.
        assertEquals("hidden", group.getTrait());
        assertEquals("switch-1", group.getPar().get(0).getVal().get(0).getText());
        assertEquals("10.0.0.2", group.getStruct().get(0).getPar().get(0).getVal().get(0).getText());
    }
}
