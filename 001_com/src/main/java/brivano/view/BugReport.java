/*
 * Writes crash reports to log files in the application data directory and shows them in a modal
 * dialog. processBugReport turns a Throwable into a timestamped nmp_error_report file holding
 * release, license and branding details plus the stack trace, then opens the dialog on it.
 * processUnreportedBugReport looks for a leftover nmp_error_report.log, renames it to the same
 * timestamped form and shows that. The dialog shows the file's text and lets the user copy the
 * file elsewhere, open the bug-report address, or close. The static errorWindowDisplayed flag
 * allows one dialog at a time: it is set when the dialog opens and cleared when its shell is
 * disposed.
 */
package brivano.view;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.Versionization;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.log.NmpLogManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.apache.commons.io.FileUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class BugReport {

    /**
     * The leftover file has the fixed name nmp_error_report.log. After renaming it becomes
     * nmp_error_report_DD_MM_YYYY_<epoch millis>.log, so repeated reports on the same day still
     * get distinct names.
     */
    public static void processUnreportedBugReport() {
        File error_log = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/nmp_error_report.log");
        if(error_log.exists())
        {
            Calendar now = Calendar.getInstance();
            SimpleDateFormat formatterDate = new SimpleDateFormat("_dd_MM_yyyy");
            String date = formatterDate.format(now.getTime());
            File renamed_file = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/nmp_error_report" + date + "_" + now.getTimeInMillis() + ".log");
            
            // renameTo returns false on failure, and then no dialog opens and the file keeps its
            // fixed name for a later call.
            boolean rename_test = error_log.renameTo(renamed_file); 
            
            if(rename_test)
                displayErrorReportWindow(renamed_file);
        }
    }

    /**
     * A null file means writing failed and the error was already logged, so no dialog is shown.
     */
    public static void processBugReport(Throwable exception) {
        File bugReport = saveErrorReport(exception);
        if (bugReport != null) {
            displayErrorReportWindow(bugReport);
        }
    }

    /**
     * Any exception while writing is caught, passed to debugLog, and turned into a null result.
     */
    private static File saveErrorReport(Throwable exception) {
        try {

        	Calendar now = Calendar.getInstance();
            SimpleDateFormat formatterDate = new SimpleDateFormat("_dd_MM_yyyy");
            String date = formatterDate.format(now.getTime());
            File bugReport = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/nmp_error_report" + date + "_" + now.getTimeInMillis() + ".log");

            // PrintStream(File) creates the file, or truncates it if it exists.
            PrintStream filePrintStream = new PrintStream(bugReport);

            // The formatter is replaced here because the file name uses _dd_MM_yyyy while the
            // header uses dd.MM.yyyy and HH:mm:ss. Both come from the same instant now, so the
            // header matches the millis in the file name.
            formatterDate = new SimpleDateFormat("dd.MM.yyyy");
            SimpleDateFormat formatterTime = new SimpleDateFormat("HH:mm:ss");
            String time = formatterTime.format(now.getTime());
            date = formatterDate.format(now.getTime());

            filePrintStream.println("Version: " + ReleaseInfo.getReleaseInfo().getVersion());
        	filePrintStream.println("Build number: " + ReleaseInfo.getReleaseInfo().getBuildNumber());
        	filePrintStream.println("Software class: " + ReleaseInfo.getReleaseInfo().getSoftwareClassName());
        	filePrintStream.println("Software variant: " + ReleaseInfo.getReleaseInfo().getSoftwareVariantName());
            filePrintStream.println("Date: " + date);
            filePrintStream.println("Time: " + time);
            filePrintStream.println("License holder: " + Nmpv2LicenseManager.getLicenseManager().getProductLicenseHolder());
            filePrintStream.println("Report to: " + Versionization.getBrandingData("bug_report"));

            filePrintStream.println("----------------------------------");
            filePrintStream.println("Error Stack Trace");
            filePrintStream.println();
            
            // The stack trace goes into the report file and is also sent to the debug log.
            exception.printStackTrace(filePrintStream);
            
            NmpLogManager.getLogManager().debugLog(exception);

            filePrintStream.close();

            return bugReport;
        }
        catch (Exception e1) {
        	NmpLogManager.getLogManager().debugLog(e1);
        	return null;
        }
    }

    /**
     * Set only in displayErrorReportWindow and cleared only by the dispose listener. While it is
     * true, new reports are still written to disk but no further dialog appears.
     */
    private static boolean errorWindowDisplayed = false;

    private static void displayErrorReportWindow(final File reportFile) {

        // A call made while a dialog is already open returns without showing anything.
        if (!errorWindowDisplayed) {

            errorWindowDisplayed = true;
            
            final ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

            // The shell has no parent and is application modal. It creates widgets, so this has to
            // run on the SWT UI thread.
            final Shell sh = new Shell(SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL | SWT.TOOL);
              sh.setText(al.bundle.getString("info.txt1048") + "...");

            // Three columns: the text, link and separator each span all three, and the Save,
            // Report and Close buttons take one column each in the last row.
            GridLayout gl = new GridLayout(3, false);
              sh.setLayout(gl);

            final GridData gd = new GridData(SWT.FILL , SWT.BEGINNING, true, false,3,1);
                gd.heightHint = 300;
                gd.widthHint = 500;

            final Text txt = new Text(sh, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.READ_ONLY);
                txt.setBackground(sh.getDisplay().getSystemColor(SWT.COLOR_WHITE));
                txt.setLayoutData(gd);

            // If reading fails, the error is logged and the dialog still opens with whatever text
            // was read before the failure.
            StringBuilder contents = new StringBuilder();
            try {
                //use buffering, reading one line at a time
                //FileReader always assumes default encoding is OK!
                BufferedReader input =  new BufferedReader(new FileReader(reportFile));
                try {
                    String line = null; //not declared within while loop
            /*
            * readLine is a bit quirky :
            * it returns the content of a line MINUS the newline.
            * it returns null only for the END of the stream.
            * it returns an empty String if two newlines appear in a row.
            */
                    while (( line = input.readLine()) != null){
                        contents.append(line);
                        // readLine drops line endings, so the platform separator is added back to
                        // keep the report's layout.
                        contents.append(System.getProperty("line.separator"));
                    }
                }
                finally {
                    input.close();
                }
            }
            catch (IOException ex){
                NmpLogManager.getLogManager().debugLog(ex);
            }
            txt.setText(contents.toString());

            final Link l = new Link(sh, SWT.NONE);
                // The <a> markup makes the bug-report address the clickable part of the link text.
                l.setText(al.bundle.getString("info.txt1054") + " <a>" + Versionization.getBrandingData("bug_report") + "</a>");
                l.setLayoutData(new GridData(GridData.BEGINNING , GridData.CENTER, false, false,3,1));
                l.addSelectionListener(new SelectionAdapter() {

                    @Override
                        public void widgetSelected(SelectionEvent e) {
                            Program.launch(Versionization.getBrandingData("bug_report"));
                        }
                });

            Label l1 = new Label(sh,SWT.SEPARATOR | SWT.HORIZONTAL);
                l1.setLayoutData(new GridData(SWT.FILL , SWT.BEGINNING, true, false,3,1));

            final Button btSave = new Button(sh,  SWT.PUSH);
                btSave.setText(al.bundle.getString("global.save"));
                // Only the Save cell grabs extra width, and END alignment inside it pushes all
                // three buttons to the right edge.
                btSave.setLayoutData(new GridData(GridData.END , GridData.CENTER, true, false,1,1));
                btSave.addSelectionListener(new SelectionAdapter() {

                    public void widgetSelected(SelectionEvent e) {
                        // The report file is copied to the chosen path. The dialog closes
                        // afterwards even if the user cancels or the copy fails.
                        FileDialog fd=new FileDialog(btSave.getShell(),SWT.SAVE);
                        fd.setText(al.bundle.getString("global.save"));
                        fd.setFileName(reportFile.getName());
                        String[] filterExt = { "*.log"};
                        fd.setFilterExtensions(filterExt);
                        String selected=fd.open();

                        if(selected != null){
                            try {
                                FileUtils.copyFile(reportFile, new File(selected));
                            } catch (IOException ex) {
                                NmpLogManager.getLogManager().debugLog(ex);
                            }
                        }

                        sh.close();
                    }
                });

            final Button btReport = new Button(sh,  SWT.PUSH);
                btReport.setText(al.bundle.getString("info.txt1052"));
                btReport.setLayoutData(new GridData(GridData.END , GridData.CENTER, false, false,1,1));
                btReport.addSelectionListener(new SelectionAdapter() {

                    public void widgetSelected(SelectionEvent e) {
                             // Opens the bug-report address but leaves the dialog open.
                             Program.launch(Versionization.getBrandingData("bug_report"));
                    }
                });

            final Button btClose = new Button(sh,  SWT.PUSH);
                btClose.setText(al.bundle.getString("global.buttonClose"));
                btClose.setLayoutData(new GridData(GridData.END , GridData.CENTER, false, false,1,1));
                btClose.addSelectionListener(new SelectionAdapter() {

                    public void widgetSelected(SelectionEvent e) {
                        sh.close();
                    }
                });

                // Clearing the flag on dispose covers every way the shell closes, whether through
                // the Save or Close buttons or the window frame.
                sh.addDisposeListener(new DisposeListener() {

                    public void widgetDisposed(DisposeEvent e) {
                        errorWindowDisplayed = false;
                    }
                });

            // pack sizes the shell to its contents, with the text area following its 500 by 300
            // size hints.
            sh.pack();
            sh.open();
        }
    }
}
