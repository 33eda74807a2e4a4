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
 * Menu handler of the view menu's items, which move the panes of the classic window: the part of the parameter goes
 * into the part stack of the second parameter (the log to a tab beside the device status, or back to its own panel).
 * An unpin item takes the part from that stack, its own, to a window of its own, and back again when it is there.
 */
public class MovePartHandler {

	/**
	 * find returns a plain element, so the stack is cast to a generic container.
	 */
	@SuppressWarnings("unchecked")
	@Execute
	public void execute(MApplication application, EModelService modelService, @Named("brivano.commandparameter.partId") String partId,
			@Named("brivano.commandparameter.partStackId") String partStackId, @Optional @Named("brivano.commandparameter.unpin") String unpin) {
		MPart part = (MPart) modelService.find(partId, application);
		MElementContainer<MUIElement> partStack = (MElementContainer<MUIElement>) modelService.find(partStackId, application);
		// An unpin item detaches only a part already in the given stack; from anywhere else it
		// moves the part back into it.
		if (unpin != null && part.getParent() == partStack) {
			// Opens the part in a new window at x 20, y 20, 700 by 400 pixels.
			modelService.detach(part, 20, 20, 700, 400);
		} else {
			// Also covers a part sitting in a detached window, which returns to the stack.
			modelService.move(part, partStack);
		}
	}
}
