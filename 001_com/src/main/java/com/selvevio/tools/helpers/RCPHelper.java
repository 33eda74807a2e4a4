package com.selvevio.tools.helpers;

import java.net.URL;

import org.eclipse.jface.resource.ImageDescriptor;

/** Helpers for the Eclipse 4 (RCP) parts of the client. */
public class RCPHelper {

	private static final String ICON_FOLDER = "/icons/o_collection_office/16x16/";

	/** The descriptor of a 16x16 icon of the office icon collection, by file name. */
	public static ImageDescriptor getImageDescriptor(String fileName) {
		URL url = RCPHelper.class.getResource(ICON_FOLDER + fileName);
		// A missing file gives the missing-image descriptor rather than null, so callers need no
		// null check.
		return url != null ? ImageDescriptor.createFromURL(url) : ImageDescriptor.getMissingImageDescriptor();
	}
}
