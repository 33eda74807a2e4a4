package brivano.handlers;

import com.selvevio.smartOffice.controller.BimXmlHandler;

import org.eclipse.e4.core.di.annotations.Execute;

/**
 * Tool handler that exports the Smart Office configuration as a BIM XML file.
 */
public class BimExportHandler {

	@Execute
	public void execute() {
		// A new BimXmlHandler is made for each export; none is kept.
		new BimXmlHandler().exportBimXmlFile();
	}
}
