package brivano.view;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.gui.MsgBox;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

/**
 * This class handles the loading of the splash image and the information and error messages
 */
public class SplashScreen
{
	// Set the message level codes to define the color of the messages
	public static int MESSAGE_INFO = SWT.COLOR_BLACK;
	/**
	 * The levels are SWT system color constants and are passed directly to getSystemColor.
	 */
	public static int MESSAGE_OK = SWT.COLOR_DARK_GREEN;
	public static int MESSAGE_ERROR = SWT.COLOR_RED;

	// This is the plugins name
	private String pluginId = "BrivaNo"; //$NON-NLS-1$

	// This is the path to the splash screen image
	private String splashPath = "/images/splash.png"; //$NON-NLS-1$

	// New shell used as splash screen
	private Shell splashShell = null;

	// This is the text label to update for information messages on startup
	private Label textLabel = null;

	// This is an temporary string to hold the latest message in case the text label is not yet established
	private String nextMessage = null;

	// Public constructor
	public SplashScreen()
	{
		// Check if this is the NMP or the SBM product
		if (ReleaseInfo.isProductIni())
		{
			// Use the SBM splash image if the software class is SBM
			if (Nmpv2LicenseManager.Definitions.SOFTWARE_CLASS.SBM.equals(Nmpv2LicenseManager.Definitions.SOFTWARE_CLASS.valueOf(ReleaseInfo.getReleaseInfo().getSoftwareClass())))
			{
				// valueOf throws IllegalArgumentException if the software class name is not a
				// SOFTWARE_CLASS constant.
				splashPath = "/images/splash_sbm.png"; //$NON-NLS-1$
			}

			else
			{
				// Without a product ini, the default splash path set above stays in use.
				splashPath = "/images/splash.png"; //$NON-NLS-1$
			}
		}
	}

	// Start to create the gui of the splash screen
	public void open()
	{
		// If the plugin id is not set
		if (pluginId == null) throw new IllegalStateException("The SplashPluginId has not been set."); //$NON-NLS-1$

		// If the path to the splash imgage is not set
		if (splashPath == null) throw new IllegalStateException("The SplashImagePath has not been set."); //$NON-NLS-1$

		// Create the splash shell for the splash screen image
		splashShell = createSplashShell();

		// Open the new splash screen
		splashShell.open();

		// Set the applications state message
		setMessage("Init", MESSAGE_INFO); //$NON-NLS-1$
	}

	// Wait for incoming events
	public void waitForEvents()
	{
		// Runs the event loop on the calling thread until the splash shell is disposed, so it must
		// be called from the display thread.
		while (!splashShell.isDisposed())
		{
			if (!splashShell.getDisplay().readAndDispatch()) splashShell.getDisplay().sleep();
		}
	}

	// The splash screen shell and its icon
	private Shell shell = null;
	/**
	 * The icon is disposed by the shell's dispose listener.
	 */
	private Image ico = null;

	/**
	 * Order matters: the size comes from the image, and getMonitorCenter reads the shell bounds,
	 * so the size must be set before positioning.
	 */
	private Shell createSplashShell()
	{
		// Create a splash screen shell without trim
		shell = new Shell(SWT.NO_TRIM);

		// Load the splash image
		Image image = createBackgroundImage(shell);

		// The software class from the release.ini determines the title bar text (NMP or SBM)
		shell.setText(ReleaseInfo.getReleaseInfo().getSoftwareClassName());

		// Set the background image
		shell.setBackgroundImage(image);

		// SWT.INHERIT_DEFAULT lets the child controls inherit the background of the shell
		shell.setBackgroundMode(SWT.INHERIT_DEFAULT);

		// Load the icon for the shell
		try
		{
			InputStream is = getClass().getResourceAsStream("/images/app_img/app.ico"); //$NON-NLS-1$

			if (is != null)
			{
				// If the image cannot be built the stream stays open; an IOException is ignored
				// and the shell just has no icon.
				ico = new Image(shell.getDisplay(), is);
				is.close();
			}
		}
		catch (IOException e1)
		{}

		// Set the new icon for the shell
		if (ico != null) shell.setImage(ico);

		// Create a grid layout
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 3;
		layout.horizontalSpacing = 0;
		shell.setLayout(layout);

		// Create the text label in the splash image
		textLabel = createTextLabel(shell);

		// Create the progress bar
		createProgressBar(shell);

		// Get the image boundaries of the splash image
		Rectangle imageBounds = image.getBounds();

		// Set this bounds as the initial splash screen shell bounds
		shell.setSize(imageBounds.width, imageBounds.height);

		// Reposition the splash screen near the center of the main monitor
		shell.setLocation(getMonitorCenter(shell));

		// Add dispose listener to the shell to dispose the created icon on exit
		shell.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				if (ico != null && !ico.isDisposed()) ico.dispose();
			}
		});

		// Return the new shell
		return shell;
	}

	/**
	 * Returns null until open() has created the shell.
	 */
	public Shell getSplashShell()
	{
		return shell;
	}

	// Create the splash screen to display
	private Image createBackgroundImage(Shell parent)
	{
		// Load the splash screen image for NMP or SBM
		final Image splashImage = getImageDescriptor(pluginId, splashPath).createImage();

		// Add dispose listener to the parent to free the resources on exit
		parent.addDisposeListener(new DisposeListener()
		{
			@Override
			public void widgetDisposed(DisposeEvent e)
			{
				// The image is owned by the shell and freed with it.
				splashImage.dispose();
			}
		});

		// Return the image object
		return splashImage;
	}

	/**
	 * Builds a platform URL, e.g. "BrivaNo" and "images/splash.png" give
	 * "platform:/plugin/BrivaNo/images/splash.png". Both failures become RuntimeExceptions naming
	 * the path and bundle.
	 */
	private ImageDescriptor getImageDescriptor(String pluginId, String path)
	{
		try
		{
			// Convert the path to a URL
			if (!path.startsWith("/")) path = "/" + path; //$NON-NLS-1$ //$NON-NLS-2$
			URL url = new URL("platform:/plugin/" + pluginId + path); //$NON-NLS-1$

			// Return an image description by using the given URL
			url = FileLocator.resolve(url);
			return ImageDescriptor.createFromURL(url);
		}
		catch (MalformedURLException e)
		{
			String msg = NLS.bind("The image path {0} in not a valid location the bundle {1}.", path, pluginId); //$NON-NLS-1$
			throw new RuntimeException(msg, e);
		}
		catch (IOException e)
		{
			String msg = NLS.bind("The image {0} was not found in the bundle {1}.", path, pluginId); //$NON-NLS-1$
			throw new RuntimeException(msg, e);
		}
	}

	private Label createTextLabel(Composite parent)
	{
		Label label = new Label(parent, SWT.WRAP);
		// Fills the width and sits at the bottom above the progress bar; WRAP lets long messages
		// break into lines.
		GridData gd = new GridData(GridData.FILL, GridData.END, true, true);
		label.setLayoutData(gd);
		label.setForeground(parent.getDisplay().getSystemColor(SWT.COLOR_BLACK));
		label.setFont(parent.getDisplay().getSystemFont());

		// Check if there is an pending message
		if (nextMessage != null) label.setText(nextMessage);

		// Return the text label
		return label;
	}

	private ProgressBar createProgressBar(Composite parent)
	{
		ProgressBar progressBar = new ProgressBar(parent, SWT.HORIZONTAL | SWT.INDETERMINATE | SWT.SMOOTH);
		GridData gd = new GridData(GridData.FILL, GridData.END, true, false);
		progressBar.setLayoutData(gd);
		return progressBar;
	}

	private Point getMonitorCenter(Shell shell)
	{
		// Get the primary monitor
		Monitor primary = shell.getDisplay().getPrimaryMonitor();

		// Calculate the region where to set the splash screen
		Rectangle bounds = primary.getBounds();

		// Get the shell bounds because it is already set
		Rectangle rect = shell.getBounds();

		// Calculate the corner coordinates for best position
		int x = bounds.x + (bounds.width - rect.width) / 2;
		// The shell is centered on the primary monitor, e.g. monitor x 0, width 1920 and a shell
		// width of 600 give x = 660. A shell larger than the monitor gets a negative offset.
		int y = bounds.y + (bounds.height - rect.height) / 2;

		// Return the control points
		return new Point(x, y);
	}

	// Closes the splash screen
	public void close()
	{
		if (splashShell != null && !splashShell.isDisposed())
		{
			// syncExec lets close be called from a non-UI thread.
			splashShell.getDisplay().syncExec(new Runnable()
			{
				@Override
				public void run()
				{
					splashShell.close();
				}
			});
		}
	}

	// Set the information or the error message to the splash screens text label
	public void setMessage(final String message, final int message_level)
	{
		// Set the message, if the label is defined
		if (textLabel != null && !textLabel.isDisposed())
		{
			// Access the UI thread by using synchExec()
			splashShell.getDisplay().syncExec(new Runnable()
			{
				@Override
				public void run()
				{
					// message_level must be one of the SWT color constants such as MESSAGE_INFO.
					textLabel.setForeground(textLabel.getDisplay().getSystemColor(message_level));
					textLabel.setText(message);
					splashShell.layout();
					// update forces an immediate repaint, since the UI thread may be busy with
					// startup and not process paint events.
					splashShell.update();
				}
			});
		}

		// There is no actual label to store the message, so we remember it
		else
		{
			// Only the latest message is kept; createTextLabel shows it once the label exists.
			nextMessage = message;
		}
	}

	// Display errors during initialization
	public void displayInitErrors(ArrayList<String> initErrors)
	{
		// Check if the error array contains elements
		if (initErrors == null || initErrors.size() == 0) return;

		// Create a error message out of the received error list
		String msg = ApplicationLogic.getApplicationLogicInstance().bundle.getString("init.errorBegining") + "\n\n"; //$NON-NLS-1$ //$NON-NLS-2$

		// Each error is put on its own line after the heading.
		for (String string : initErrors)
			msg += string + "\n"; //$NON-NLS-1$

		// Display the message box
		MsgBox.displayBox(splashShell, 1, ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error"), msg); //$NON-NLS-1$
	}

	// Display an error message in case the application data path could not be created
	public void displayAppDataPathErrorMessage(String appDataPath)
	{
		// Display a message on the splash screen in case something went wrong creating the application data path
		MsgBox.displayBox(splashShell, 1, ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error"), "Could not find or create the " //$NON-NLS-1$ //$NON-NLS-2$
				+ appDataPath
				+ " directory...\nDefault directory for NMP data files is: " + ApplicationLogic.getApplicationLogicInstance().getStaticAppPath()); //$NON-NLS-1$
	}

	// Report that no product ini could be found
	public void displayNoProductIniWarningMessage()
	{
		// Display a message on the splash screen in case something went wrong verifying the product ini existence
		MsgBox.displayBox(splashShell, 1, ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error"), "Could not determine software class (NMP/SBM). Check your installation!"); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
