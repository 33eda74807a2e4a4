package brivano.handlers;

import com.selvevio.smartOffice.controller.BimXmlHandler;

import org.eclipse.e4.core.di.annotations.Execute;

/**
 * Tool handler that imports a BIM XML file into the Smart Office configuration.
 */
public class BimImportHandler {

	@Execute
	public void execute() {
		// A new BimXmlHandler is made for each import; none is kept.
		new BimXmlHandler().importBimXmlFile();
	}
}
