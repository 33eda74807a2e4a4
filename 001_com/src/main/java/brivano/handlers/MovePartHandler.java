package brivano.handlers;

import javax.inject.Named;

import org.eclipse.e4.core.di.annotations.Execute;
import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.model.application.MApplication;
import org.eclipse.e4.ui.model.application.ui.MElementContainer;
import org.eclipse.e4.ui.model.application.ui.MUIElement;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EModelService;

/**
 * Menu handler of the view menu's items, which move the panes of the classic window: the part of the parameter
 * goes to a window of its own (unpin), or into the part stack of the second parameter (the log to a tab beside the
 * device status, or back to its own panel).
 */
public class MovePartHandler {

	@SuppressWarnings("unchecked")
	@Execute
	public void execute(MApplication application, EModelService modelService, @Named("brivano.commandparameter.partId") String partId,
			@Optional @Named("brivano.commandparameter.partStackId") String partStackId) {
		MPart part = (MPart) modelService.find(partId, application);
		if (partStackId == null) {
			modelService.detach(part, 20, 20, 700, 400);
		} else {
			modelService.move(part, (MElementContainer<MUIElement>) modelService.find(partStackId, application));
		}
	}
}
