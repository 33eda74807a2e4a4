package com.selvevio.tools.printer;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Shell;

/**
 * Prints plain text on the printer the user picks: one-inch margins, lines wrapped at the right
 * margin, tabs expanded, new pages as needed.
 */
public class TextPrinter {

	private static final int TAB_SIZE = 4;
	private final Shell parentShell;

	public TextPrinter(Shell parentShell) {
		this.parentShell = parentShell;
	}

	/** Returns false when the user cancelled the print dialog or printing could not start. */
	public boolean printText(String text) {
		PrintDialog dialog = new PrintDialog(parentShell, SWT.NONE);
		PrinterData data = dialog.open();
		if (data == null) {
			return false;
		}
		Printer printer = new Printer(data);
		try {
			// If the job cannot start, the outer finally still disposes the printer.
			if (!printer.startJob("NMP")) {
				return false;
			}
			GC gc = new GC(printer);
			try {
				// Each tab becomes four spaces; tab stops are not aligned.
				print(printer, gc, text.replace("\t", " ".repeat(TAB_SIZE)));
			} finally {
				gc.dispose();
			}
			printer.endJob();
			return true;
		} finally {
			printer.dispose();
		}
	}

	private void print(Printer printer, GC gc, String text) {
		Rectangle area = printer.getClientArea();
		Rectangle trim = printer.computeTrim(0, 0, 0, 0);
		// One inch equals the DPI in printer pixels. The trim offsets make the margins count from
		// the paper edge, e.g. 600 dpi with trim.x of -50 gives left = 550.
		int left = printer.getDPI().x + trim.x;
		int top = printer.getDPI().y + trim.y;
		int right = area.width - printer.getDPI().x + trim.x + trim.width;
		int bottom = area.height - printer.getDPI().y + trim.y + trim.height;
		int lineHeight = gc.getFontMetrics().getHeight();
		int y = top;
		printer.startPage();
		// The -1 limit keeps trailing empty lines. An empty line still prints as a blank line
		// because the do-while runs once.
		for (String line : text.split("\r?\n", -1)) {
			String rest = line;
			do {
				// the longest part of the line that fits between the margins, at least one character
				int end = rest.length();
				// end never drops below 1, so a glyph wider than the printable width still prints
				// and the loop always advances.
				while (end > 1 && gc.textExtent(rest.substring(0, end)).x > right - left) {
					end--;
				}
				// A new page starts before a line that would cross the bottom margin.
				if (y + lineHeight > bottom) {
					printer.endPage();
					printer.startPage();
					y = top;
				}
				gc.drawString(rest.substring(0, end), left, y, true);
				y += lineHeight;
				rest = rest.substring(end);
			} while (!rest.isEmpty());
		}
		// At least one page is always produced, even for empty text.
		printer.endPage();
	}
}
