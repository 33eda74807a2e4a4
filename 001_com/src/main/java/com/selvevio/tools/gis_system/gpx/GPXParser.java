package com.selvevio.tools.gis_system.gpx;

import com.selvevio.tools.gis_system.gpx.beans.Waypoint;

import java.io.File;
import java.util.ArrayList;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** Reads the points of a GPX (GPS exchange format) file. */
public class GPXParser {

	private static final Logger logger = Logger.getLogger(GPXParser.class.getName());

	/**
	 * The path the file describes: its track points in file order, or its route points when it
	 * has no track, or else its waypoints.
	 */
	public ArrayList<Waypoint> parsePath(File gpxFile) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness lets getElementsByTagNameNS("*", …) match the point tags in any
		// namespace.
		factory.setNamespaceAware(true);
		// GPX files come from users: no external entities or DTDs
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document document = builder.parse(gpxFile);
		// The order sets the precedence. The first kind yielding at least one valid point wins.
		for (String tag : new String[] { "trkpt", "rtept", "wpt" }) {
			ArrayList<Waypoint> points = readPoints(document.getElementsByTagNameNS("*", tag));
			if (!points.isEmpty()) {
				logger.fine(gpxFile + ": " + points.size() + " " + tag + " points");
				return points;
			}
		}
		logger.fine(gpxFile + ": no points");
		// Returns an empty list, never null. GisDataHandler treats this as an error.
		return new ArrayList<Waypoint>();
	}

	private ArrayList<Waypoint> readPoints(NodeList nodes) {
		ArrayList<Waypoint> points = new ArrayList<Waypoint>();
		for (int i = 0; i < nodes.getLength(); i++) {
			Element element = (Element) nodes.item(i);
			try {
				// The first name element under the point is used, or null when there is none.
				NodeList names = element.getElementsByTagNameNS("*", "name");
				points.add(new Waypoint(Double.valueOf(element.getAttribute("lat")), Double.valueOf(element.getAttribute("lon")),
						names.getLength() > 0 ? names.item(0).getTextContent() : null));
			} catch (NumberFormatException e) {
				logger.warning("point without valid lat/lon skipped: " + e.getMessage());
			}
		}
		return points;
	}
}
