package brivano.view;

import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.licenseManager.v2.licenseManagerGUI.LicenseManagerGUI;
import com.selvevio.log.NmpLogManager;
import com.selvevio.taskExecutorService.NmpThreadExecutorService;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import brivano.NmpV2GuiController;

import org.eclipse.e4.ui.model.application.ui.SideValue;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Transform;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

import resources.Localization;

/**
 * This class implements the view of the applications license manager violation indicator displayed in the main window
 */
public class LicenseViolationInfoPanel
{
	/**
	 * Created by injection with no arguments; all widgets are built later in createGui once the
	 * parent composite is available.
	 */
	@Inject
	public LicenseViolationInfoPanel()
	{
	}

	private Composite logoContainer = null;
	private Font boldFont = null;
	private Canvas licenseViolationLabel = null;
	private ScheduledFuture<?> blinkTask = null;
	private ScheduledFuture<?> messageTask = null;
	private boolean rotate = false;
	/**
	 * Set by the canvas dispose listener and checked by every UI path and background task, so
	 * queued work skips widgets being torn down.
	 */
	private boolean isDisposing = false;

	/**
	 * Builds a hidden, bordered canvas showing the violation text, rotated when the toolbar is
	 * vertical, then registers this panel with the license manager.
	 */
	@PostConstruct
	public void createGui(Composite parent)
	{
		// Load the complete base string
		final String licenseMismatch = Localization.LicenseViolationInfoPanel_0;

		// Get the position of the toolbar
		SideValue side = NmpV2GuiController.getNmpV2GuiController().toolbarPositionSelected();

		// If the toolbar is at the left or right side, the text must be rotated, we add an flag
		if (side == SideValue.LEFT || side == SideValue.RIGHT) rotate = true;

		// Prepare the parents grid layout
		GridLayout gl = new GridLayout(1, true);

		// Prepare the outer insets (bottom, left, right, top)
		gl.marginBottom = 1;
		gl.marginLeft = 1;
		gl.marginRight = 1;
		gl.marginTop = 1;

		// Prepare the insets (height, width)
		gl.marginHeight = 0;
		gl.marginWidth = 0;

		// Create the composite for the label and set the calculated grid layout
		logoContainer = new Composite(parent, SWT.NONE);
		logoContainer.setLayout(gl);

		/*
		 * Label in SWT does not support rotation, so we use a canvas
		 */

		// Create the new graphical context as canvas
		licenseViolationLabel = new Canvas(logoContainer, SWT.BORDER);

		// Calculate the size of the padded text
		final GC gc = new GC(licenseViolationLabel);
		// The four-space padding on each side must match the string drawn in the paint listener,
		// since this extent sizes the canvas.
		final Point size = gc.stringExtent("    " + licenseMismatch + "    "); //$NON-NLS-1$ //$NON-NLS-2$
		gc.dispose();

		// Create new grid layout data
		GridData gd = new GridData(GridData.CENTER, GridData.CENTER, true, true);

		// Set the graphical size of the canvas
		gd.widthHint = rotate ? size.y + 3 : size.x + 2;
		// Width and height swap for the rotated text, e.g. an extent of 200x15 gives a 18x202
		// canvas instead of 202x18.
		gd.heightHint = rotate ? size.x + 2 : size.y + 3;

		// Set the layout data for the canvas
		licenseViolationLabel.setLayoutData(gd);

		// In the beginning the label is hidden
		licenseViolationLabel.setVisible(false);

		// Set the background color
		licenseViolationLabel.setBackground(logoContainer.getDisplay().getSystemColor(SWT.COLOR_WHITE));

		// Set the foreground color
		licenseViolationLabel.setForeground(logoContainer.getDisplay().getSystemColor(SWT.COLOR_RED));

		// Create a new paint listener
		licenseViolationLabel.addPaintListener(new PaintListener()
		{
			@Override
			public void paintControl(PaintEvent e)
			{
				// A paint arriving after disposal started draws nothing.
				if (!isDisposing)
				{
					// If the label should be rotated
					if (rotate)
					{
						// Create a new transform object
						Transform transform = new Transform(licenseViolationLabel.getDisplay());

						// Move the begin of the rotation to an better position
						transform.translate((size.y - 10) / 2, size.x);

						// Set the rotate angle
						transform.rotate(-90f);

						// Set the transformation
						e.gc.setTransform(transform);

						// Draw the text into the canvas
						e.gc.drawText("    " + licenseMismatch + "    ", 0, 0);

						// Dispose the transformation object
						transform.dispose();
					}

					else
					{
						// Draw the text into the canvas
						e.gc.drawText("    " + licenseMismatch + "    ", 0, 0);
					}
				}
			}
		});

		// Add an listener for the disposal of the composite
		licenseViolationLabel.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				// Set first, so tasks already queued on the executor see the flag before the
				// widgets and font go away.
				isDisposing = true;
				// Unregister the information panel from the class responsible carrying out the license check tasks
				Nmpv2LicenseManager.getLicenseManager().unregisterLicenseViolationInfoPanel();

				// If the screen blinking task is running we cancel it
				if (blinkTask != null)
				{
					// cancel(true) also interrupts a run in progress.
					blinkTask.cancel(true);
					blinkTask = null;
				}

				// If the message task is running we cancel it
				if (messageTask != null)
				{
					messageTask.cancel(true);
					messageTask = null;
				}

				// Disposing the font object
				if (boldFont != null && !boldFont.isDisposed()) boldFont.dispose();

				// Dispose the graphical information
				if (!gc.isDisposed()) gc.dispose();
			}
		});

		// Pack the logo container composite
		logoContainer.pack();

		// Register the information panel to the license class instance
		Nmpv2LicenseManager.getLicenseManager().registerLicenseViolationInfoPanel(this);
	}

	/**
	 * Remembers whether the running message task uses the short interval, so a change of mode
	 * reschedules it.
	 */
	private boolean isAnnoyingIndicator = false;

	/**
	 * Shows or hides the indicator; may be called off the UI thread. Widget changes go through
	 * syncExec, while tasks are scheduled on the calling thread. Any exception is only logged at
	 * debug level.
	 */
	public void setWarningIndicator(final boolean visible, final boolean annoying)
	{
		try
		{
			if (!isDisposing)
			{
				// If the  license mismatch label is defined and ready to use
				if (licenseViolationLabel != null && !licenseViolationLabel.isDisposed())
				{
					// syncExec blocks the caller until the UI thread has applied the font and
					// visibility. The bold font is created once while shown and disposed when
					// hidden.
					licenseViolationLabel.getDisplay().syncExec(new Runnable()
					{
						@Override
						public void run()
						{
							if (!isDisposing)
							{
								// Make the text bold
								if (visible && boldFont == null)
								{
									// Create an new bold font
									FontDescriptor boldDescriptor = FontDescriptor.createFrom(licenseViolationLabel.getDisplay().getSystemFont())
											.setStyle(SWT.BOLD);

									// Create an new font based on the description of the bold font
									boldFont = boldDescriptor.createFont(licenseViolationLabel.getDisplay());

									// Set the font for the warning icon of the the license information panel
									licenseViolationLabel.setFont(boldFont);
								}

								// If the warning is turned off the font of the warning icon is reset to 'null'
								if (!visible && boldFont != null && !boldFont.isDisposed())
								{
									// Disposing the font object
									boldFont.dispose();

									// Set the font to null
									boldFont = null;

									// Reset the font
									licenseViolationLabel.setFont(null);
								}

								// Set the warning visibility
								licenseViolationLabel.setVisible(visible);
							}
						}
					});

					if (visible)
					{
						// Repeated calls while visible keep the one blink task already running.
						if (blinkTask == null)
						{
							// Start a blinking task for the visibility of the indicator
							Runnable blinkTask = new Runnable()
							{
								@Override
								public void run()
								{
									blinkWarning();
								}
							};

							// The local Runnable shadows the field, hence this. for the
							// assignment. The first toggle comes after 1 s, then every second.
							this.blinkTask = NmpThreadExecutorService.getNmpThreadExecutorService().scheduleAtFixedRate(blinkTask, 1, 1, TimeUnit.SECONDS);
						}

						// If no message task is running or if the annoying state has changed
						if (messageTask == null || (messageTask != null && annoying != isAnnoyingIndicator))
						{
							// Check if there is something but has to be replaced
							if (messageTask != null) messageTask.cancel(true);

							// This is the message box task
							Runnable messageTask = new Runnable()
							{
								@Override
								public void run()
								{
									licenseViolationMessageBox();
								}
							};

							// The first dialog comes after 5 s, then every 900 s (15 min) when
							// annoying, else 7200 s (120 min). The dialog blocks inside the task,
							// so with fixed delay the wait counts from its dismissal.
							this.messageTask = NmpThreadExecutorService.getNmpThreadExecutorService().scheduleWithFixedDelay(messageTask, 5, annoying ? 15
									* 60 : 120 * 60, TimeUnit.SECONDS);
						}

						// Now prepare the annoying state for the next run, if necessary
						isAnnoyingIndicator = annoying;
					}
					else
					{
						if (blinkTask != null)
						{
							blinkTask.cancel(true);
							blinkTask = null;
						}

						if (messageTask != null)
						{
							messageTask.cancel(true);
							messageTask = null;
						}

						// Cleared so the next show starts a fresh message task.
						isAnnoyingIndicator = false;
					}
				}
			}
		}
		catch (Exception e)
		{
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	/**
	 * The main task to perform the blinking of the warning icon in the main toolbar of the application
	 */
	private void blinkWarning()
	{
		// Runs on an executor thread, once per second while the warning is visible.
		if (!isDisposing)
		{
			// If the  license mismatch label is defined and ready to use
			if (licenseViolationLabel != null && !licenseViolationLabel.isDisposed())
			{
				// The disposal check is repeated inside, because the label can be disposed before
				// the UI thread runs this.
				licenseViolationLabel.getDisplay().syncExec(new Runnable()
				{
					@Override
					public void run()
					{
						// If the label  is defined and ready to use
						if (licenseViolationLabel != null && !licenseViolationLabel.isDisposed())
						{
							// If the current foreground color is red, we interchange colors
							if (licenseViolationLabel.getForeground().equals(logoContainer.getDisplay().getSystemColor(SWT.COLOR_RED)))
							{
								licenseViolationLabel.setBackground(logoContainer.getDisplay().getSystemColor(SWT.COLOR_RED));
								licenseViolationLabel.setForeground(logoContainer.getDisplay().getSystemColor(SWT.COLOR_WHITE));
							}

							else
							{
								licenseViolationLabel.setBackground(logoContainer.getDisplay().getSystemColor(SWT.COLOR_WHITE));
								licenseViolationLabel.setForeground(logoContainer.getDisplay().getSystemColor(SWT.COLOR_RED));
							}
						}
					}
				});
			}
		}
	}

	/**
	 * This task will show the license information dialog box periodically
	 */
	private void licenseViolationMessageBox()
	{

		// Runs on an executor thread; the dialog and license manager open on the UI thread.
		if (!isDisposing)
		{
			if (licenseViolationLabel != null && !licenseViolationLabel.isDisposed())
			{
				licenseViolationLabel.getDisplay().syncExec(new Runnable()
				{
					@Override
					public void run()
					{
						try
						{
							MessageDialog dialog = new MessageDialog(licenseViolationLabel.getShell(), Localization.LicenseViolationInfoPanel_7,
									licenseViolationLabel.getShell().getImage(), Localization.LicenseViolationInfoPanel_8 + "\n" //$NON-NLS-1$
											+ Localization.LicenseViolationInfoPanel_10 + "\n\n" + Localization.LicenseViolationInfoPanel_12, MessageDialog.ERROR, //$NON-NLS-1$
									0, new String[] { "OK" }); //$NON-NLS-1$
							// Blocks until the user dismisses the dialog; then the license manager
							// opens unless one is already registered. Exceptions here are ignored.
							dialog.setBlockOnOpen(true);
							dialog.open();

							// Make sure that the license manager is not already opened
							if (!Nmpv2LicenseManager.getLicenseManager().isLicenseManagerGUIRegistered())
							{
								// Launch the license manager gui
								LicenseManagerGUI lmg = new LicenseManagerGUI();
								lmg.openLicenseManagerGUI(licenseViolationLabel.getShell());
							}
						}

						catch (Exception e)
						{}
					}
				});
			}
		}
	}
}
