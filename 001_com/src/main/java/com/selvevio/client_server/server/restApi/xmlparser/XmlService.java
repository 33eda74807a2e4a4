package com.selvevio.client_server.server.restApi.xmlparser;

import com.selvevio.client_server.server.restApi.xmlparser.data.Xml;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.springframework.stereotype.Service;

/**
 * Reads the XML documents of G6 devices (configuration, status and their templates) into the
 * {@link Xml} model that the web client gets as JSON, and writes that model back to XML for
 * upload to a device.
 */
@Service
public class XmlService {

    private static JAXBContext context;

    /**
     * Built once on first use and then shared, since a JAXBContext is thread-safe and costly to
     * create. Marshallers and unmarshallers are not thread-safe, so each call creates its own.
     */
    private static synchronized JAXBContext getContext() throws JAXBException {
        if (context == null) {
            context = JAXBContext.newInstance(Xml.class);
        }
        return context;
    }

    public Xml getXmlFromData(InputStream in) throws JAXBException {
        return (Xml) getContext().createUnmarshaller().unmarshal(in);
    }

    public byte[] getDataFromJson(Xml xml) throws JAXBException {
        Marshaller marshaller = getContext().createMarshaller();
        // The XML declaration names UTF-8 and the bytes are written in UTF-8.
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        marshaller.marshal(xml, out);
        return out.toByteArray();
    }
}
