/*
 * Opens a modal dialog with one text field for each language code in the node's localization map,
 * plus one for the application language, prefilled with the label if missing. On OK the
 * application language's text becomes the node's label, and every non-empty field goes into a new
 * localization map. The node is then persisted and its tree entry updated. Nodes that cannot be
 * renamed get no dialog.
 */
package com.selvevio.smartOffice.views.smartOfficeTree;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.controller.SmartOfficeTreeController;
import com.selvevio.smartOffice.model.smartOfficeModel.NodeProperties;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Renames a node: its label and its name in each language it has a name in, the application
 * language always among them. An emptied language field drops that language.
 */
public class SmartOfficeNodeLocalization {

	private final SmartOfficeNode node;

	public SmartOfficeNodeLocalization(SmartOfficeNode node) {
		this.node = node;
	}

	public void open(Shell parent) {
		if (!node.canBeRenamed())
			return;
		Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Name of " + node.getLabel());
		shell.setLayout(new GridLayout(2, false));

		// Language codes are compared in upper case, for example "de" becomes "DE", so this key
		// has to match the case used in the stored map.
		String currentLanguage = ApplicationLogic.getApplicationLogicInstance().locale.getLanguage().toUpperCase();
		// A TreeMap sorts the languages, so the fields appear in alphabetical order of their
		// codes.
		TreeMap<String, String> names = new TreeMap<>();
		if (node.getNodeProperties() != null && node.getNodeProperties().getLocalization() != null)
			names.putAll(node.getNodeProperties().getLocalization());
		// Guarantees a field for the application language; lookups of that key when OK is pressed
		// depend on this.
		names.putIfAbsent(currentLanguage, node.getLabel());

		// Insertion-ordered, so the new localization map keeps the same alphabetical order.
		LinkedHashMap<String, Text> fields = new LinkedHashMap<>();
		for (Map.Entry<String, String> name : names.entrySet()) {
			new Label(shell, SWT.NONE).setText(name.getKey());
			Text text = new Text(shell, SWT.BORDER);
			text.setText(name.getValue() != null ? name.getValue() : "");
			text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			fields.put(name.getKey(), text);
		}

		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		ok.addListener(SWT.Selection, event -> {
			String label = fields.get(currentLanguage).getText().trim();
			// An empty name in the application language leaves the dialog open and nothing saved.
			if (label.isEmpty())
				return;
			LinkedHashMap<String, String> localization = new LinkedHashMap<>();
			// A blank field drops that language: a node with DE and EN whose EN field is cleared
			// keeps only DE.
			fields.forEach((language, text) -> {
				if (!text.getText().trim().isEmpty())
					localization.put(language, text.getText().trim());
			});
			node.setLabel(label);
			NodeProperties properties = node.getNodeProperties();
			properties.setLocalization(localization);
			// The new label and names are persisted first, then the tree entry is refreshed to
			// show them.
			SmartOfficeModelController.getSmartOfficeModelController().persistNode(node);
			SmartOfficeTreeController.getSmartOfficeTreeController().updateTreeNode(node);
			shell.close();
		});
		cancel.addListener(SWT.Selection, event -> shell.close());
		// Enter in a text field triggers OK.
		shell.setDefaultButton(ok);
		shell.pack();
		shell.open();
		Display display = shell.getDisplay();
		// Blocks here until the shell is disposed by OK, Cancel or the window close button.
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
}
