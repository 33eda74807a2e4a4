package com.selvevio.device.teraMileChassis.gui.tabs;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.lmmpProcessor.LmmpMsg;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Base of the SWT module tabs of a TeraMile module. The constructor adds a tab item titled
 * tabTitle to the folder with a scrollable moduleComposite as its content; the subclass builds
 * its view into moduleComposite in createModuleView(), which it calls itself once its own fields
 * are initialised. The configurator hands the module's messages to handleLmmpMessage().
 */
public abstract class TabBase {

	protected LmmpConfigurator lmmpConfigurator = null;
	protected Composite moduleComposite = null;
	protected Font tabFont = null;
	protected CTabItem tabItem = null;

	public TabBase(CTabFolder tabFolder, String tabTitle, LmmpConfigurator lmmpConfigurator) {
		this.lmmpConfigurator = lmmpConfigurator;
		tabFont = tabFolder.getFont();
		tabItem = new CTabItem(tabFolder, SWT.NONE);
		tabItem.setText(tabTitle);
		// Lets code that holds only the CTabItem get back to this tab.
		tabItem.setData("object", this);
		final ScrolledComposite scrolled = new ScrolledComposite(tabFolder, SWT.H_SCROLL | SWT.V_SCROLL);
		moduleComposite = new Composite(scrolled, SWT.NONE);
		moduleComposite.setBackground(tabFolder.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		scrolled.setContent(moduleComposite);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		// the content is laid out by createModuleView(); the scroll area follows its size
		moduleComposite.addListener(SWT.Resize, e -> scrolled.setMinSize(moduleComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT)));
		// Also recomputed on paint, so widgets added after the last resize still widen the scroll
		// range.
		moduleComposite.addPaintListener(e -> scrolled.setMinSize(moduleComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT)));
		tabItem.setControl(scrolled);
		// Registration happens in the base constructor, before the subclass has built its view
		// with createModuleView.
		if (lmmpConfigurator != null) lmmpConfigurator.addTab(this);
	}

	/** Builds the widgets of the tab into moduleComposite. */
	protected abstract void createModuleView();

	/** Sends the requests whose replies fill the tab. */
	public abstract void refreshContents();

	/** Shows a message received from the module. */
	public abstract void handleLmmpMessage(LmmpMsg msg);

	/** Sends msg to the module of this tab. */
	protected void sendLmmpMessage(LmmpMsg msg) {
		lmmpConfigurator.sendLmmpMessage(msg);
	}

	public boolean isDisposed() {
		// A tab whose composite was never created also counts as disposed.
		return moduleComposite == null || moduleComposite.isDisposed();
	}

	public Display getDisplay() {
		// SWT throws on a disposed widget, so callers check isDisposed first, as the configurator
		// does.
		return moduleComposite.getDisplay();
	}
}
