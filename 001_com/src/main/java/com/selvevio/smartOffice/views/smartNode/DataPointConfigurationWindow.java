package com.selvevio.smartOffice.views.smartNode;

import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Edits the settings of one data point: name, custom id, value range, whether its history is
 * saved and whether value changes are logged.
 */
public class DataPointConfigurationWindow {

	private final DataPoint dataPoint;

	public DataPointConfigurationWindow(DataPoint dataPoint) {
		this.dataPoint = dataPoint;
	}

	public void open(Shell parent) {
		// The shell is application modal, and open does not return until it is disposed, through
		// the event loop below.
		Shell shell = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(dataPoint.getName());
		shell.setLayout(new GridLayout(2, false));

		Text name = field(shell, "Name", dataPoint.getName());
		Text customId = field(shell, "Custom id", dataPoint.getCustomId());
		Text minValue = field(shell, "Min. value", Double.toString(dataPoint.getMinValue()));
		Text maxValue = field(shell, "Max. value", Double.toString(dataPoint.getMaxValue()));
		Button saveHistory = new Button(shell, SWT.CHECK);
		saveHistory.setText("Save history");
		saveHistory.setSelection(dataPoint.isSaveHistory());
		saveHistory.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		Button logOnValueChange = new Button(shell, SWT.CHECK);
		logOnValueChange.setText("Log value changes");
		logOnValueChange.setSelection(dataPoint.isLogOnValueChange());
		logOnValueChange.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		Button ok = new Button(shell, SWT.PUSH);
		ok.setText("OK");
		Button cancel = new Button(shell, SWT.PUSH);
		cancel.setText("Cancel");
		ok.addListener(SWT.Selection, event -> {
			double min;
			double max;
			// Both numbers are parsed before anything is written, so a bad value leaves the data
			// point unchanged. Double.parseDouble also accepts forms such as "1e3".
			try {
				min = Double.parseDouble(minValue.getText().trim());
				max = Double.parseDouble(maxValue.getText().trim());
			} catch (NumberFormatException e) {
				MessageDialog.openWarning(shell, shell.getText(), "Min. and max. value must be numbers.");
				return;
			}
			// A blank name keeps the dialog open without a message.
			if (name.getText().trim().isEmpty())
				return;
			dataPoint.setName(name.getText().trim());
			// A blank custom id is stored as null.
			dataPoint.setCustomId(customId.getText().trim().isEmpty() ? null : customId.getText().trim());
			dataPoint.setMinValue(min);
			dataPoint.setMaxValue(max);
			dataPoint.setSaveHistory(saveHistory.getSelection());
			dataPoint.setLogOnValueChange(logOnValueChange.getSelection());
			SmartOfficeModelController.getSmartOfficeModelController().saveDatapoint(dataPoint);
			shell.close();
		});
		cancel.addListener(SWT.Selection, event -> shell.close());
		// Pressing Enter triggers OK.
		shell.setDefaultButton(ok);
		shell.pack();
		shell.open();
		Display display = shell.getDisplay();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	private static Text field(Shell shell, String label, String value) {
		new Label(shell, SWT.NONE).setText(label);
		Text text = new Text(shell, SWT.BORDER);
		// SWT Text rejects null text, so a missing value shows as an empty field.
		text.setText(value != null ? value : "");
		text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return text;
	}
}
