/*
 * Imports a BIMXML building structure into the smart office tree and exports the tree back into
 * that format, using SWT file dialogs to pick the file. Import checks the file against a local XML
 * schema, parses it with JDOM and walks sites, buildings, folders, floors and spaces, creating one
 * model node per element and attaching each finished site to the tree root. Export walks the model
 * from the root down with the matching add methods and writes the same element names. Floor and
 * space labels carry their index in square brackets, which export parses back into separate
 * attributes.
 */
package com.selvevio.smartOffice.controller;

import com.selvevio.ReleaseInfo;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FolderBuildingRoomAutomationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FolderBuildingTechnicsNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FolderNode;
import com.selvevio.smartOffice.model.smartOfficeModel.LocationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.Charset;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import brivano.view.smartOffice.SmartOfficePerspectiveController;

import org.apache.commons.lang3.RandomStringUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;
import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.jdom2.input.SAXBuilder;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import resources.Localization;

public class BimXmlHandler {

	/**
	 * Dialog title and the two error texts, read from Localization once in the constructor and
	 * reused by every dialog and returned error message.
	 */
	private String title = null;
	private String xmlNotFound = null;
	private String invalidXml = null;
	

	public BimXmlHandler() {
		this.title = Localization.BimXmlHandler_0;
		this.xmlNotFound = Localization.BimXmlHandler_1;
		this.invalidXml = Localization.BimXmlHandler_2;
	}
	
	public void importBimXmlFile() {
		// The import runs only while the smart office controller reports its configuration as
		// locked; otherwise the dialog shows Localization.BimXmlHandler_3 and no file is asked
		// for.
		if (SmartOfficeController.getSmartOfficeController().isConfigLocked()) {
			FileDialog fd = new FileDialog(SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell(), SWT.OPEN);
			String path = fd.open();
			// A null path means the dialog was cancelled, so nothing is validated or shown.
			if (path != null ) {
				// Validation and import share one convention: null means success, and any other
				// value is the text shown to the user, so a file that fails the schema never
				// reaches the parser.
				String errorMessage = validateBimXmlFile(path);
				if (errorMessage == null) {
					errorMessage = importStructure(path);
					if (errorMessage != null) {
						MessageDialog.openError(SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell(), title, errorMessage);
					}
				}
				else {
					MessageDialog.openError(SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell(), title, errorMessage);
				}
			}
		}
		else {
			MessageDialog.openError(SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell(), title, Localization.BimXmlHandler_3);
		}
	}
	
	public void exportBimXmlFile() {
		FileDialog fd = new FileDialog(SmartOfficePerspectiveController.getSmartOfficePerspectiveController().getShell(),
                SWT.SAVE);
		fd.setFilterExtensions(new String[] { "*.xml" });
	    String path = fd.open();
		if (path != null) {
			exportStructure(path);
		}
	}
	
	private String validateBimXmlFile(String bimXmlPath) {
		// The schema is read from a path relative to the process working directory; if it cannot
		// be loaded there, newSchema throws and the catch below returns the invalid-XML text.
		File schemaFile = new File("./resources/ms_bimxml-001.xsd");
		Source xmlFile = new StreamSource(new File(bimXmlPath));
		SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		try {
			Schema schema = schemaFactory.newSchema(schemaFile);
			Validator validator = schema.newValidator();
			// do not resolve external DTDs of the imported file
			validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			// validate throws on the first schema violation or read error; the catch turns that,
			// or a failure loading the schema, into the invalid-XML text followed by the
			// exception's message.
			validator.validate(xmlFile);
		}
		catch (Exception e) {
			return invalidXml + "\n\n" + e.getLocalizedMessage();
		}
		return null;
	}
	
	/**
	 * Element names shared by import and export, so a file written by exportStructure uses the
	 * same tags that importStructure looks for.
	 */
	private static String projectNodeName = "BIMProject";
	private static String applicationNodeName = "BIMApplication";
	private static String siteNodeName = "BIMSite";
	private static String buildingNodeName = "BIMBldg";
	private static String folderRoomAutomationNodeName = "BIMFolderRoomAutomation";
	private static String folderTechnicsNodeName = "BIMFolderTechnics";
	private static String folderNodeName = "BIMFolder";
	private static String floorNodeName = "BIMFloor";
	private static String spaceNodeName = "BIMSpace";

	private String importStructure(String xmlFilePath) {
		File xmlFile = new File(xmlFilePath);
		if (xmlFile.exists()) {
			SAXBuilder builder = new SAXBuilder();
			// reject DOCTYPE declarations to prevent external entity resolution
			builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			try {
				Document document = builder.build(xmlFile);
				Element projectNode = document.getRootElement();
				// Only the local name of the root is compared. A file whose root has any other
				// name parses fine but imports nothing and still returns null, which the caller
				// treats as success.
				if (projectNode.getName().equals(projectNodeName)) {
					getSites(projectNode);
				}
			}
			catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				return invalidXml + "\n\n" + e.getLocalizedMessage();
			}
		}
		else {
			return xmlNotFound;
		}
		return null;
	}
	
	private void getSites(Element projctNode) {
		// Children are looked up in the root's own namespace, and each lower level follows the
		// same rule, so all elements must share the root element's namespace to be found.
		List<Element> sites = projctNode.getChildren(siteNodeName, projctNode.getNamespace());
		for (int i = 0; i < sites.size(); i++) {
			Element siteNode = sites.get(i);
			LocationNode location = new LocationNode();
			// An unnamed site is labeled from its zero-based position among the sites, e.g. the
			// third unnamed site becomes "Site 2".
			location.setLabel((siteNode.getAttribute("Name") != null) ? siteNode.getAttributeValue("Name") : "Site " + i);
			// Only the site node gets the tree's model-change listener; nodes beneath it are
			// attached with addChild.
			location.addTopologyModelChangeListener(SmartOfficeTreeController.getSmartOfficeTreeController().getModelChangeListener());
	    	// add child buildings to node
			getBuildings(siteNode, location);
	    	// add site to the tree root
			SmartOfficeTreeController.getSmartOfficeTreeController().addTreeNode(SmartOfficeModelController.getSmartOfficeModelController().getRoot(), location);
		}
	}

	private void getBuildings(Element siteNode, LocationNode location) {
		List<Element> buildings = siteNode.getChildren(buildingNodeName, siteNode.getNamespace());
		for (int i = 0; i < buildings.size(); i++) {
			Element buildingNode = buildings.get(i);
			BuildingNode building = new BuildingNode();
			// Same fallback as for sites: an unnamed building is labeled "Building " plus its
			// zero-based position.
			building.setLabel((buildingNode.getAttribute("Name") != null) ? buildingNode.getAttributeValue("Name") : "Building " + i);
			// add child building folders to node
			getBuildingFolders(buildingNode, building);
			location.addChild(building);
		}
	}
	
	private void getBuildingFolders(Element buildingNode, BuildingNode building) {
		// getChild returns only the first matching element, so at most one room automation folder
		// and one technics folder are imported per building, and any further ones are ignored.
		Element folderRoomAutomationNode = buildingNode.getChild(folderRoomAutomationNodeName, buildingNode.getNamespace());
		if (folderRoomAutomationNode != null) {
			FolderBuildingRoomAutomationNode folderBuildingRoomAutomationNode = new FolderBuildingRoomAutomationNode();
			folderBuildingRoomAutomationNode.setLabel((folderRoomAutomationNode.getAttribute("Name") != null) ? folderRoomAutomationNode.getAttributeValue("Name") : Localization.SmartOfficeModelController_13);
			// add child floors to node
			getFloors(folderRoomAutomationNode, folderBuildingRoomAutomationNode);
			building.addChild(folderBuildingRoomAutomationNode);
		}
		Element folderTechnicsNode = buildingNode.getChild(folderTechnicsNodeName, buildingNode.getNamespace());
		if (folderTechnicsNode != null) {
			FolderBuildingTechnicsNode folderBuildingTechnicsNode = new FolderBuildingTechnicsNode();
			folderBuildingTechnicsNode.setLabel((folderTechnicsNode.getAttribute("Name") != null) ? folderTechnicsNode.getAttributeValue("Name") : Localization.SmartOfficeModelController_14);
			// add child folders to node
			getFolders(folderTechnicsNode, folderBuildingTechnicsNode);
			building.addChild(folderBuildingTechnicsNode);
		}
	}
	
	/**
	 * Recurses once per nesting level of BIMFolder elements, filling each folder with its own
	 * children before adding it to its parent; every unnamed folder is labeled just "Folder", with
	 * no position.
	 */
	private void getFolders(Element folderXmlNode, FolderNode folderSmartOfficeNode) {
		List<Element> folders = folderXmlNode.getChildren(folderNodeName, folderXmlNode.getNamespace());
		for (int i = 0; i < folders.size(); i++) {
			Element folderNode = folders.get(i);
			FolderNode folder = new FolderNode();
			folder.setLabel((folderNode.getAttribute("Name") != null) ? folderNode.getAttributeValue("Name") : "Folder");
			// add child folders to node
			getFolders(folderNode, folder);
			folderSmartOfficeNode.addChild(folder);
		}
	}
	
	private void getFloors(Element folderRoomAutomationNode, FolderBuildingRoomAutomationNode folderBuildingRoomAutomationNode) {
		List<Element> floors = folderRoomAutomationNode.getChildren(floorNodeName, folderRoomAutomationNode.getNamespace());
		for (int i = 0; i < floors.size(); i++) {
			Element floorNode = floors.get(i);
			FloorNode floor = new FloorNode();
			// The label joins Name and FloorIndex as "Name [index]", e.g. "Ground" and "0" give
			// "Ground [0]", a form addFloors splits apart again. Without a Name, FloorIndex is
			// ignored and the label is "Floor " plus the position.
			floor.setLabel((floorNode.getAttribute("Name") != null) ? floorNode.getAttributeValue("Name") + ((floorNode.getAttribute("FloorIndex") != null) ? " [" + floorNode.getAttributeValue("FloorIndex") + "]" : "") : "Floor " + i);
			// add child rooms to node
			getSpaces(floorNode, floor);
			folderBuildingRoomAutomationNode.addChild(floor);
		}
	}
	
	private void getSpaces(Element floorNode, FloorNode floor) {
		List<Element> spaces = floorNode.getChildren(spaceNodeName, floorNode.getNamespace());
		for (int i = 0; i < spaces.size(); i++) {
			Element spaceNode = spaces.get(i);
			RoomNode room = new RoomNode();
			// Rooms use the same form: Name "Lab" with SpaceNumber "1.01" becomes "Lab [1.01]",
			// and a space without a Name becomes "Space " plus its position.
			room.setLabel((spaceNode.getAttribute("Name") != null) ? spaceNode.getAttributeValue("Name") + ((spaceNode.getAttribute("SpaceNumber") != null) ? " [" + spaceNode.getAttributeValue("SpaceNumber") + "]" : "") : "Space " + i);
			floor.addChild(room);
		}
	}
	
	/**
	 * The whole document is built in memory before the writer is opened, so an exception before
	 * that point leaves the target file untouched; every exception is only sent to the debug log.
	 */
	private void exportStructure(String xmlFilePath) {
		try {
			Document doc = new Document();
			// Root element of the structure
			Namespace xmlns = Namespace.getNamespace("http://www.bimxml.org/xsd/001");
			Namespace xsi = Namespace.getNamespace("xsi","http://www.w3.org/2001/XMLSchema-instance");
			Element project = new Element(projectNodeName);
			project.setNamespace(xmlns);
			project.addNamespaceDeclaration(xsi);
			project.setAttribute("schemaLocation","http://www.bimxml.org/xsd/001 http://www.bimxml.org/xsd/001/bimxml-001.xsd",xsi);
			// RandomStringUtils.random(22, true, true) draws 22 characters from letters and
			// digits, so each export produces new GlobalIds even for an unchanged tree.
			project.setAttribute(new Attribute("GlobalId", RandomStringUtils.random(22, true, true)));
			// Application
			Element application = new Element(applicationNodeName, xmlns);
			application.setAttribute(new Attribute("Name", "Example Suite"));
			application.setAttribute(new Attribute("Version", ReleaseInfo.getReleaseInfo().getProductVersion()));
			application.setAttribute(new Attribute("Developer", "Example Vendor"));
			project.addContent(application);
			Element defaultSite = null;
			// Root node of the tree
			SmartOfficeNode rootNode = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
			List<SmartOfficeNode> rootChildren = rootNode.getChildren();
			for (SmartOfficeNode rootChild : rootChildren) {
				if (rootChild instanceof LocationNode) {
					Element site = new Element(siteNodeName, xmlns);
					site.setAttribute(new Attribute("Name", rootChild.getLabel()));
					site.setAttribute(new Attribute("GlobalId", RandomStringUtils.random(22, true, true)));
					addBuildings((LocationNode) rootChild, site);
					project.addContent(site);
				}
				else if (rootChild instanceof BuildingNode) {
					// Buildings that sit directly under the root share one "Default Site", created
					// on the first such building and appended after every real site, wherever
					// those buildings appeared among the root children.
					if (defaultSite == null) {
						defaultSite = new Element(siteNodeName, xmlns);
						defaultSite.setAttribute(new Attribute("Name", "Default Site"));
						defaultSite.setAttribute(new Attribute("GlobalId", RandomStringUtils.random(22, true, true)));
					}
					Element building = new Element(buildingNodeName, xmlns);
					building.setAttribute(new Attribute("Name", rootChild.getLabel()));
					building.setAttribute(new Attribute("GlobalId", RandomStringUtils.random(22, true, true)));
					addFolders((BuildingNode) rootChild, building);
					defaultSite.addContent(building);
				}
			}
			if (defaultSite != null) {
				project.addContent(defaultSite);
			}
			doc.setRootElement(project);
			FileWriter fw = new FileWriter(xmlFilePath);
			Format format = Format.getPrettyFormat();
			// The declared encoding is the platform default charset, the same one FileWriter uses,
			// so the XML declaration matches the bytes written.
			format.setEncoding(Charset.defaultCharset().name());
			XMLOutputter xmlOutput = new XMLOutputter();
			xmlOutput.setFormat(format);
			xmlOutput.output(doc, fw);
			fw.close();
		}
		catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	private void addBuildings(LocationNode locationNode, Element site) {
		List<SmartOfficeNode> buildingNodes = locationNode.getChildren();
		for (SmartOfficeNode buildingNode : buildingNodes) {
			if (buildingNode instanceof BuildingNode) {
				// Site children that are not buildings are skipped. Each new element takes its
				// parent's namespace, which keeps the whole output in the BIMXML namespace set on
				// the root.
				Element building = new Element(buildingNodeName, site.getNamespace());
				building.setAttribute(new Attribute("Name", buildingNode.getLabel()));
				building.setAttribute(new Attribute("GlobalId", RandomStringUtils.random(22, true, true)));
				addFolders((BuildingNode) buildingNode, building);
				site.addContent(building);
			}
		}
	}
	
	private void addFolders(SmartOfficeNode node, Element element) {
		List<SmartOfficeNode> folderNodes = node.getChildren();
		for (SmartOfficeNode folderNode : folderNodes) {
			// The two specific folder types are tested before FolderNode.
			// FolderBuildingTechnicsNode is passed as a FolderNode in getFolders, so testing
			// FolderNode first would write technics folders as plain BIMFolder elements.
			if (folderNode instanceof FolderBuildingRoomAutomationNode) {
				Element folder = new Element(folderRoomAutomationNodeName, element.getNamespace());
				folder.setAttribute(new Attribute("Name", folderNode.getLabel()));
				folder.setAttribute(new Attribute("GlobalId", RandomStringUtils.random(22, true, true)));
				addFloors((FolderBuildingRoomAutomationNode) folderNode, folder);
				element.addContent(folder);
			}
			else if (folderNode instanceof FolderBuildingTechnicsNode) {
				Element folder = new Element(folderTechnicsNodeName, element.getNamespace());
				folder.setAttribute(new Attribute("Name", folderNode.getLabel()));
				folder.setAttribute(new Attribute("GlobalId", RandomStringUtils.random(22, true, true)));
				addFolders(folderNode, folder);
				element.addContent(folder);
			}
			else if (folderNode instanceof FolderNode) {
				Element folder = new Element(folderNodeName, element.getNamespace());
				folder.setAttribute(new Attribute("Name", folderNode.getLabel()));
				folder.setAttribute(new Attribute("GlobalId", RandomStringUtils.random(22, true, true)));
				addFolders(folderNode, folder);
				element.addContent(folder);
			}
		}
	}
	
	private void addFloors(FolderBuildingRoomAutomationNode folderNode, Element folder) {
		List<SmartOfficeNode> floorNodes = folderNode.getChildren();
		// floorIdx counts only FloorNode children, so it is the floor's position among floors and
		// becomes the FloorIndex when the label has no parsable index.
		int floorIdx = 0;
		for (SmartOfficeNode floorNode : floorNodes) {
			if (floorNode instanceof FloorNode) {
				String label = floorNode.getLabel();
				String name = label;
				String index = String.valueOf(floorIdx);
				// Splits "Name [index]" back into its parts, e.g. "Ground [3] west" gives index
				// "3" and name "Ground west", and "[02]" gives "2". If the bracket text is not an
				// integer, as in "Lab [A]", parseInt throws before name changes, so the whole
				// label stays the name.
				if (label.contains("[") && label.contains("]") && label.indexOf("[") < label.indexOf("]")) {
					try {
						int idx = Integer.parseInt(label.substring(label.indexOf("[") + 1, label.indexOf("]")));
						index = idx + "";
						name = label.substring(0, label.indexOf("[")).replaceAll("[ ]$", "") + label.substring(label.indexOf("]") + 1).replaceAll("[ ]$", "");
					}
					catch (Exception e) {
						// use defaults
					}
				}
				Element floor = new Element(floorNodeName, folder.getNamespace());
				floor.setAttribute(new Attribute("Name", name));
				floor.setAttribute(new Attribute("FloorIndex", index));
				floor.setAttribute(new Attribute("GlobalId", RandomStringUtils.random(22, true, true)));
				addRooms((FloorNode) floorNode, floor);
				folder.addContent(floor);
				floorIdx++;
			}
		}
	}
	
	private void addRooms(FloorNode floorNode, Element floor) {
		List<SmartOfficeNode> roomNodes = floorNode.getChildren();
		int spaceNumber = 0;
		for (SmartOfficeNode roomNode : roomNodes) {
			if (roomNode instanceof RoomNode) {
				String label = roomNode.getLabel();
				String name = label;
				String index = String.valueOf(spaceNumber);
				// Rooms are parsed as floors are. An imported "Lab [1.01]" is not an integer
				// inside the brackets, so the full label stays the Name and the room's position
				// among rooms becomes the SpaceNumber.
				if (label.contains("[") && label.contains("]") && label.indexOf("[") < label.indexOf("]")) {
					try {
						int idx = Integer.parseInt(label.substring(label.indexOf("[") + 1, label.indexOf("]")));
						index = idx + "";
						name = label.substring(0, label.indexOf("[")).replaceAll("[ ]$", "") + label.substring(label.indexOf("]") + 1).replaceAll("[ ]$", "");
					}
					catch (Exception e) {
						// use defaults
					}
				}
				Element room = new Element(spaceNodeName, floor.getNamespace());
				room.setAttribute(new Attribute("Name", name));
				room.setAttribute(new Attribute("SpaceNumber", index));
				room.setAttribute(new Attribute("GlobalId", RandomStringUtils.random(22, true, true)));
				floor.addContent(room);
				spaceNumber++;
			}
		}
	}
	
}
