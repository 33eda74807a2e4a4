package com.selvevio.device.teraMileChassis.lmmpConfiguratorPanels;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.lmmpProcessor.LmmpMsg;

import java.awt.Color;
import java.awt.Component;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

import org.eclipse.swt.custom.CTabFolder;

/**
 * Base of the LMMP configurator panels. Each panel draws its Swing widgets into MyPanel (null
 * layout, absolute positions) which the subclass embeds into an SWT tab, asks the module for its
 * data in RefreshContents() and shows the replies that the configurator hands to
 * HandleLMMPMessage().
 */
public abstract class TabItemBase {

	/** the Swing panel all widgets of the tab are placed on */
	public JPanel MyPanel = new JPanel();

	/** the configurator of the module the tab shows */
	public LmmpConfigurator lmmpConfigurator = null;

	/** for panels created with the no-argument constructor and initialised through Init() */
	public TabItemBase() {
	}

	/**
	 * Init runs before the subclass's field initialisers, so an override of Init must not rely on
	 * them.
	 */
	public TabItemBase(CTabFolder tabbedPane, LmmpConfigurator mySEElet) {
		Init(tabbedPane, mySEElet);
	}

	/** Binds the tab to its configurator; the subclass then adds its tab item to tabbedPane. */
	public void Init(CTabFolder tabbedPane, LmmpConfigurator mySEElet) {
		lmmpConfigurator = mySEElet;
		// Without a configurator the tab is not registered, and SendLMMPMessage has nowhere to
		// send.
		if (mySEElet != null) mySEElet.addTab(this);
	}

	public abstract void GUIInit() throws Exception;

	/** Sends the requests whose replies fill the tab. */
	public abstract void RefreshContents();

	/** Shows a message received from the module. */
	public abstract void HandleLMMPMessage(LmmpMsg msg);

	/**
	 * Writes the tab's settings to the unit. Tabs that hold no settings have nothing to write and
	 * read the unit's data again instead.
	 */
	public void UpdateContent() {
		RefreshContents();
	}

	/** Sends msg to the module of this tab. */
	public void SendLMMPMessage(LmmpMsg msg) {
		lmmpConfigurator.sendLmmpMessage(msg);
	}

	/** Formats a number of seconds as "d days hh:mm:ss" (days only when there are any). */
	public String valueToTime(int seconds) {
		// Negative seconds show as 00:00:00.
		if (seconds < 0) seconds = 0;
		// For example, 90061 s gives 1 day with 3661 s left, shown as "1 day 01:01:01". The hours
		// stay below 24.
		int days = seconds / 86400;
		int rest = seconds % 86400;
		String time = String.format("%02d:%02d:%02d", rest / 3600, (rest % 3600) / 60, rest % 60);
		return days > 0 ? days + (days == 1 ? " day " : " days ") + time : time;
	}

	// ---------------------------------------------------------------------------------------
	// widget factories: each places the widget at x, y with size w, h on parent (when given)
	// ---------------------------------------------------------------------------------------

	private static String html(String text, boolean multiLine) {
		// A null text gives an empty label or button rather than the text "null".
		if (text == null) return "";
		// Only html text wraps and interprets <br>. Plain text is shown literally on one line.
		return multiLine ? "<html>" + text + "</html>" : text;
	}

	private static <T extends Component> T place(T c, int x, int y, int w, int h, JPanel parent) {
		c.setBounds(x, y, w, h);
		// Without a parent only the bounds are set, and the caller adds the widget later. Bounds
		// matter because the panels use null layout.
		if (parent != null) parent.add(c);
		return c;
	}

	/** A titled frame drawn around a group of widgets. */
	public JLabel CreateDefaultFrame(int x, int y, int w, int h, String title, JPanel parent) {
		JLabel frame = new JLabel();
		// Without a title the frame gets an etched border with no caption.
		frame.setBorder(title == null ? BorderFactory.createEtchedBorder() : BorderFactory.createTitledBorder(title));
		return place(frame, x, y, w, h, parent);
	}

	/** A panel with null layout that holds other widgets; a title gives it a titled border. */
	public JPanel CreateDefaultPanel(int x, int y, int w, int h, String title, JPanel parent) {
		// Null layout: the children keep the bounds that place() gives them.
		JPanel panel = new JPanel(null);
		if (title != null) panel.setBorder(BorderFactory.createTitledBorder(title));
		return place(panel, x, y, w, h, parent);
	}

	/** A label naming a value; multiLine lets the text wrap (and take &lt;br&gt;). */
	public JLabel CreateDefaultValueDescription(int x, int y, int w, int h, String text, boolean multiLine, JPanel parent) {
		JLabel label = new JLabel(html(text, multiLine));
		// Multi-line text starts at the top of its box instead of being centred vertically.
		label.setVerticalAlignment(SwingConstants.TOP);
		return place(label, x, y, w, h, parent);
	}

	/** A read-only field showing a value; the text is its tool tip. */
	public JTextPane CreateDefaultValueDisplay(int x, int y, int w, int h, String toolTip, JPanel parent) {
		JTextPane pane = new JTextPane();
		pane.setEditable(false);
		pane.setBackground(Color.white);
		pane.setBorder(BorderFactory.createLineBorder(Color.gray));
		pane.setToolTipText(toolTip);
		return place(pane, x, y, w, h, parent);
	}

	/** An editable field; the text is its tool tip. */
	public JTextPane CreateDefaultEditableValueDisplay(int x, int y, int w, int h, String toolTip, JPanel parent) {
		JTextPane pane = CreateDefaultValueDisplay(x, y, w, h, toolTip, parent);
		// Built by the read-only factory so both kinds of field look the same.
		pane.setEditable(true);
		return pane;
	}

	public JButton CreateDefaultButton(int x, int y, int w, int h, String text, boolean multiLine, String toolTip, JPanel parent) {
		JButton button = new JButton(html(text, multiLine));
		button.setToolTipText(toolTip);
		return place(button, x, y, w, h, parent);
	}

	public JCheckBox CreateDefaultCheckBox(int x, int y, int w, int h, String text, boolean multiLine, String toolTip, JPanel parent) {
		JCheckBox box = new JCheckBox(html(text, multiLine));
		// Not opaque, so the surrounding panel's background shows through.
		box.setOpaque(false);
		box.setToolTipText(toolTip);
		return place(box, x, y, w, h, parent);
	}

	public JComboBox CreateDefaultComboBox(int x, int y, int w, int h, Vector<String> items, String toolTip, JPanel parent) {
		// Null items give an empty combo box to be filled later.
		JComboBox box = items == null ? new JComboBox() : new JComboBox(items);
		box.setToolTipText(toolTip);
		return place(box, x, y, w, h, parent);
	}

	/** A LED of the given colour; blinkPeriod in ms (0: never blinks), initially on or off. */
	public LED CreateDefaultLED(int x, int y, int w, int h, Color color, int blinkPeriod, boolean on, String toolTip, JPanel parent) {
		LED led = new LED(color, blinkPeriod);
		led.setState(on);
		led.setToolTipText(toolTip);
		return place(led, x, y, w, h, parent);
	}
}
