/*
 * Supplies the text, icon and text colour of smart office nodes in the tree viewer. Icons are
 * found by the image name SmartNodeImages gives a node or node class. They are loaded from the
 * icon folder on the class path and cached by name until dispose.
 */
package com.selvevio.smartOffice.views.smartOfficeTree;

import com.selvevio.smartOffice.model.smartOfficeModel.DeviceNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.views.SmartNodeImages;

import java.net.URL;
import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Shows a smart office node with its label (devices with their IP address), the icon of its kind
 * and, for nodes in warning or alarm, a warning or alarm colour.
 */
public class SmartOfficeTreeLabelProvider extends LabelProvider implements IColorProvider {

	private static final String ICON_FOLDER = "/icons/o_collection_office/16x16/";

	/**
	 * Owned images keyed by image name, created on first use, so all nodes of one kind share one
	 * image.
	 */
	private final HashMap<String, Image> images = new HashMap<>();

	@Override
	public String getText(Object element) {
		// A device with an address shows it in brackets, e.g. label Boiler becomes "Boiler
		// [address]"; a device without one falls through to the plain label.
		if (element instanceof DeviceNode && ((DeviceNode) element).getDeviceIpAddress() != null)
			return ((DeviceNode) element).getLabel() + " [" + ((DeviceNode) element).getDeviceIpAddress() + "]";
		if (element instanceof SmartOfficeNode)
			return ((SmartOfficeNode) element).getLabel();
		return super.getText(element);
	}

	@Override
	public Image getImage(Object element) {
		if (!(element instanceof SmartOfficeNode))
			return null;
		String name = SmartNodeImages.getSmartNodeImageName((SmartOfficeNode) element);
		return images.computeIfAbsent(name, key -> getImageDescriptor(key).createImage(false));
	}

	/**
	 * The icon of a kind of node, for menus and buttons.
	 */
	public ImageDescriptor getImageDescriptor(Class<? extends SmartOfficeNode> nodeClass) {
		return getImageDescriptor(SmartNodeImages.getSmartNodeImageName(nodeClass));
	}

	private ImageDescriptor getImageDescriptor(String imageName) {
		URL url = SmartOfficeTreeLabelProvider.class.getResource(ICON_FOLDER + imageName);
		// An absent resource yields the missing-image descriptor, so getImage always has a
		// descriptor to create an image from.
		return url != null ? ImageDescriptor.createFromURL(url) : ImageDescriptor.getMissingImageDescriptor();
	}

	@Override
	public Color getForeground(Object element) {
		if (element instanceof SmartOfficeNode) {
			switch (((SmartOfficeNode) element).getGeneralNodeStatus()) {
			case ALARM:
				// Display.getCurrent() is null off the UI thread, which leaves the default colour;
				// system colours belong to the display and are not disposed here.
				return Display.getCurrent() != null ? Display.getCurrent().getSystemColor(SWT.COLOR_RED) : null;
			case WARNING:
				return Display.getCurrent() != null ? Display.getCurrent().getSystemColor(SWT.COLOR_DARK_YELLOW) : null;
			default:
				return null;
			}
		}
		return null;
	}

	@Override
	public Color getBackground(Object element) {
		return null;
	}

	@Override
	public void dispose() {
		for (Image image : images.values()) {
			if (image != null && !image.isDisposed())
				image.dispose();
		}
		// Emptied after disposal so a later getImage creates fresh images instead of returning
		// disposed ones.
		images.clear();
		super.dispose();
	}
}
