/*
 * Loads Application.e4xmi from the test classpath with EMF and walks every object in the model
 * once. During the walk it gathers all element ids, the ids of parts without a contribution URI,
 * and the class names from this bundle's bundleclass URIs that the test class loader cannot find.
 * It then checks that the listed ids exist, that no class is missing, and that exactly two parts,
 * in model order, lack a class.
 */
package brivano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.e4.ui.internal.workbench.E4XMIResourceFactory;
import org.eclipse.e4.ui.model.application.MApplicationElement;
import org.eclipse.e4.ui.model.application.MContribution;
import org.eclipse.e4.ui.model.application.impl.ApplicationPackageImpl;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.junit.jupiter.api.Test;

/**
 * The application model the workbench loads (plugin.xml's applicationXMI) holds every element the
 * client looks up by id, and each contribution of the client's bundle names a class it has.
 */
class ApplicationModelTest {

	@Test
	void modelHoldsLookedUpElementsAndContributedClasses() throws Exception {
		// Registers the application model package so EMF can create the model's types while
		// parsing.
		ApplicationPackageImpl.init();
		ResourceSetImpl resourceSet = new ResourceSetImpl();
		// Maps the "e4xmi" extension to the workbench's XMI factory, so getResource parses the
		// file with it.
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put("e4xmi", new E4XMIResourceFactory());
		// true makes getResource load the file at once; a missing resource makes
		// getClass().getResource return null and the test fails at toString.
		Resource model = resourceSet.getResource(URI.createURI(getClass().getResource("/Application.e4xmi").toString()), true);

		Set<String> ids = new HashSet<String>();
		List<String> missingClasses = new ArrayList<String>();
		List<String> partsWithoutClass = new ArrayList<String>();
		// getAllContents visits every object contained in the model at any depth, not only the
		// top-level ones.
		for (TreeIterator<EObject> it = model.getAllContents(); it.hasNext();) {
			EObject element = it.next();
			if (element instanceof MApplicationElement) {
				ids.add(((MApplicationElement) element).getElementId());
			}
			// Only contributions carry a URI; other elements get null here.
			String uri = (element instanceof MContribution) ? ((MContribution) element).getContributionURI() : null;
			if (element instanceof MPart && uri == null) {
				partsWithoutClass.add(((MPart) element).getElementId());
			}
			// URIs naming any other bundle are not checked.
			if (uri != null && uri.startsWith("bundleclass://BrivaNo/")) {
				String className = uri.substring("bundleclass://BrivaNo/".length());
				try {
					// false loads the class without running its static initializers.
					Class.forName(className, false, getClass().getClassLoader());
				} catch (ClassNotFoundException e) {
					missingClasses.add(className);
				}
			}
		}
		// On failure the message lists every id that was found.
		assertTrue(ids.containsAll(Arrays.asList("main_menu", "brivano.trimbar", "brivano.toolbar.netAdminPerspective",
				"brivano.toolbar.smartOfficePerspective", "brivano.toolbar.userManagementPerspective",
				"brivano.perspective.networkElementManager", "brivano.perspective.smartOfficeAdministration", "brivano.perspective.userManagement",
				"brivano.part.deviceStatus", "brivano.part.deviceVisualization", "brivano.part.events", "brivano.part.activeAlarms",
				"brivano.menu.toolbariconsize", "brivano.handledmenuitem.toolbariconsize.16", "brivano.handledmenuitem.toolbariconsize.32",
				"brivano.handledmenuitem.force_poll_selected_item", "brivano.handledtoolitem.inventory", "brivano.handledtoolitem.search",
				"brivano.handledtoolitem.scheduler", "brivano.handledtoolitem.smartOffice.configLocker", "brivano.menu.showView")), ids.toString());
		// Comparing with an empty list makes a failure show the names of the missing classes.
		assertEquals(new ArrayList<String>(), missingClasses);
		// The room control part is always hidden and the control panel designer is never shown.
		assertEquals(Arrays.asList("brivano.part.smartOffice.roomControl", "brivano.part.smartOffice.smartOfficeControlPanelDesigner"), partsWithoutClass);
	}
}
