/*
 * Lets a user edit the FTP server's settings in a modal Swing dialog. The settings come from a
 * Configuration and from a separate logging properties file that the configuration points to, and
 * both are written back when the user confirms. The constructor first copies every value into
 * plain fields (initParams, initLogParams). It then checks the socket factory class: for a
 * recognised class it builds the tabbed form (initComponents) and fills it from those fields
 * (postInitComponents); for any other class it only shows the expert-mode prompt. On OK,
 * doOKCommand validates the form, writes the values into the main configuration, its "backup"
 * subset and the log configuration, saves both files and sets okPerformed. SSL settings live in
 * the main configuration while SSL is on, and are moved into the backup subset while it is off so
 * they can be shown again later.
 */
package org.apache.ftpserver.gui;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.apache.ftpserver.config.PropertiesConfiguration;
import org.apache.ftpserver.ftplet.Configuration;
import org.apache.ftpserver.util.IoUtils;
import org.apache.ftpserver.util.OSStartup;

/**
 * The package-private fields below are a snapshot of the loaded settings, filled before any widget
 * exists. The private Swing fields at the end of the class are assigned only by initComponents, so
 * they stay null when the constructor takes the expert-mode branch.
 */
public class JDialogConfig extends JDialog {

    /**
     * Placeholder shown in the host field when no bind address is configured. doOKCommand treats
     * this text the same as a blank field and removes the address key.
     */
    public static final String STRING_AVAILABLE_HOST = "Use any available IP address";
    /**
     * These three values are indexes into the jComboBoxSecurity model, so they must match the
     * order of the three strings given to that model in initComponents.
     */
    public static final int SECURITY_FTP_NO_SSL = 0;
    public static final int SECURITY_FTP_AND_EXPLICIT_SSL = 1;
    public static final int SECURITY_IMPLICIT_SSL = 2;
    public static String SECURITY_STRING_FTP_NO_SSL = "Regular FTP only, no TSL/SSL sessions";
    public static String SECURITY_STRING_FTP_AND_EXPLICIT_SSL = "Allow TSL/SSL sessions and regular sessions";
    public static String SECURITY_STRING_IMPLICIT_SSL = "Allow only TSL/SSL sessions";
    /**
     * Main configuration. It is edited in place by doOKCommand and saved to the file given by
     * ServerFrame.getFileFTPD.
     */
    Configuration config = null;
    /**
     * Obtained from config.subset("backup") in initParams. While SSL is switched off it holds the
     * last keystore settings, so re-enabling SSL can show them again.
     */
    Configuration backupConfig = null;
    /**
     * Loaded from the logging properties file by initLogParams. It stays null when the file cannot
     * be opened, and in that case doOKCommand skips saving log settings.
     */
    Configuration logConfig = null;
    /**
     * Set to true only as the last step of a completed doOKCommand, after both saves have been
     * called.
     */
    boolean okPerformed = false;
    String configSocketFactoryClass = null;
    String configSocketFactoryAddress = null;
    /**
     * Replaced in initParams by the configured port, or by a default of 21 on Windows and 8021
     * elsewhere.
     */
    int configSocketFactoryPort = 21;
    /**
     * The populated ssl fields are read from the socket-factory.ssl keys with "" as the default.
     * This lets postInitComponents test them with equals("") and never meet null.
     */
    String sslKeystoreFile = null;
    String sslKeystorePassword = null;
    String sslKeystoreType = null;
    String sslKeystoreAlgorithm = null;
    String sslKeystoreSSLProtocol = null;
    boolean sslClientAuthentication = false;
    String sslKeyPassword = null;
    /**
     * Keystore settings read from the backup subset. Their defaults are the keystore path and
     * password from ServerFrame, and "TLS" as the protocol.
     */
    String backupKeystoreFile = null;
    String backupKeystorePassword = null;
    String backupKeystoreType = null;
    String backupKeystoreAlgorithm = null;
    String backupKeystoreSSLProtocol = null;
    boolean backupClientAuthentication = false;
    String backupKeyPassword = null;
    /**
     * Data-connection SSL settings. Each one falls back to the matching control-connection value
     * when its own key is absent.
     */
    String dataKeystoreFile = null;
    String dataKeystorePassword = null;
    String dataKeystoreType = null;
    String dataKeystoreAlgorithm = null;
    String dataKeystoreSSLProtocol = null;
    boolean dataClientAuthentication = false;
    String dataKeyPassword = null;
    /**
     * Defaults used only if initParams is never reached; initParams overwrites them with the same
     * defaults when the keys are missing.
     */
    boolean enableBonjour = true;
    String listEncoding = "UTF-8";
    /**
     * Connection limits and timeouts, in the units shown on the General tab (idle values are in
     * seconds).
     */
    int connectionMaxConnection = 20;
    int connectionMaxLogin = 10;
    boolean connectionAnonymousLoginEnabled = true;
    int connectionMaxAnonymousLogin = 10;
    int connectionDefaultIdleTime = 60;
    int connectionPollInterval = 60;
    String connectionPASVPorts = null;
    String connectionPASVExternalAddress = null;
    String userManagerClass = null;
    String userManagerAdmin = null;
    String userManagerPropFile = null;
    boolean userManagerPasswordEncryt = true;
    /**
     * Logging settings. They keep these defaults if initLogParams cannot read the log file, and
     * the form is then filled from the defaults.
     */
    boolean enableLogging = true;
    String logHandlers = "java.util.logging.FileHandler";
    String logFile = "%h/.acmeserver/server.log";
    String logFomatter = "java.util.logging.SimpleFormatter";
    String logLevel = "INFO";
    int fileLimit = 50000;
    int logCount = 5;
    /**
     * Recorded by the constructor. It is true only when the form was built, and false when the
     * expert-mode prompt was shown instead.
     */
    boolean normalMode = false;

    /**
     * Lets the caller find out, after construction, whether the form exists. When it returns false
     * the widgets are null and the dialog has no content.
     */
    public boolean isNormalMode() {
        return normalMode;
    }

    /**
     * Creates new form JDialogConfig
     */
    public JDialogConfig(java.awt.Frame parent, boolean modal, Configuration config) {
        // Sets the title and modality first, because the error message and expert prompt below use
        // this dialog as their parent.
        super(parent, "Server Configuration", modal);
        this.config = config;
        // With no configuration nothing can be loaded, so the dialog is disposed and only an error
        // message is shown. All fields keep their declared defaults.
        if (config == null) {
            this.dispose();
            GuiUtils.showErrorMessage(this, "Config is not loaded");
        } else {
            // The order matters: initParams sets configSocketFactoryClass, which isNormalConfig
            // reads. Reversing the two calls would compare a null field.
            initParams(config);
            initLogParams(config);
            // Widgets are built before postInitComponents runs, because that method writes
            // straight into them.
            if (isNormalConfig(config)) {
                initComponents();
                postInitComponents();
                normalMode = true;
            } else {
                expertMode();
                normalMode = false;
            }
        }
    }

    /**
     * Copies the fields loaded by initParams and initLogParams into the widgets. It needs
     * initComponents to have run, and it needs configSocketFactoryClass and the ssl string fields
     * to be non-null, which initParams guarantees through its defaults.
     */
    public void postInitComponents() {
        //close the dialog when Escape is pressed
        BasicAction.installAction(jTabbedPane1, new CancelAction(this), JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);

        //populate
        jTextFieldHost.setText(configSocketFactoryAddress == null ? STRING_AVAILABLE_HOST : configSocketFactoryAddress);
        // Spinners hold Integer values, and isInputValid later casts getValue() back to Integer,
        // so the value type must stay Integer.
        jSpinnerPort.setValue(new Integer(configSocketFactoryPort));

        jSpinnerMaxConnection.setValue(new Integer(connectionMaxConnection));
        jSpinnerMaxLogin.setValue(new Integer(connectionMaxLogin));
        jSpinnerIdleTime.setValue(new Integer(connectionDefaultIdleTime));
        jSpinnerIdleTimeout.setValue(new Integer(connectionPollInterval));
        // Picks the security mode. The plain factory with a keystore file gives explicit SSL
        // (index 1). The plain factory without a keystore file gives no SSL (index 0). Any other
        // class gives implicit SSL (index 2), and only SSLFtpSocketFactory can reach that branch
        // because isNormalConfig let the form be built. setSelectedIndex fires the combo's action
        // listener, which enables or disables the keystore widgets to match.
        if (configSocketFactoryClass.equals("org.apache.ftpserver.socketfactory.FtpSocketFactory")) {
            if (!sslKeystoreFile.equals("")) {
                jComboBoxSecurity.setSelectedIndex(SECURITY_FTP_AND_EXPLICIT_SSL);
            } else {
                jComboBoxSecurity.setSelectedIndex(SECURITY_FTP_NO_SSL);
            }
        } else {
            jComboBoxSecurity.setSelectedIndex(SECURITY_IMPLICIT_SSL);
        }

        // Each SSL widget falls back to the parked backup value when the main value is empty. For
        // example, with SSL off and a backup keystore file set, the keystore field shows that
        // file, greyed out, ready for when SSL is turned back on.
        if (!sslKeystoreSSLProtocol.equals("")) {
            jComboBoxSSLProtocol.setSelectedItem(sslKeystoreSSLProtocol);
        } else {
            jComboBoxSSLProtocol.setSelectedItem(backupKeystoreSSLProtocol);
        }
        if (!sslKeystoreFile.equals("")) {
            jTextFieldKeystore.setText(sslKeystoreFile);
        } else {
            jTextFieldKeystore.setText(backupKeystoreFile);
        }
        // The fallback here is the backup key password. doOKCommand stores the same password text
        // under both the keystore password and key password keys.
        if (!sslKeystorePassword.equals("")) {
            jPasswordField.setText(sslKeystorePassword);
        } else {
            jPasswordField.setText(backupKeyPassword);
        }

        jCheckBoxLogEnabled.setSelected(enableLogging);
        jTextFieldLogFile.setText(logFile);
        jComboBoxLogLevel.setSelectedItem(logLevel);
        jSpinnerFileLimit.setValue(new Integer(fileLimit));
        jSpinnerLogCount.setValue(new Integer(logCount));

        // A missing PASV key is shown as an empty field. On OK, an empty field removes the key
        // again, so an absent setting stays absent across edits.
        jTextFieldPASVPortRange.setText(connectionPASVPorts == null ? "" : connectionPASVPorts);
        jTextFieldPASVExternalAddress.setText(connectionPASVExternalAddress == null ? "" : connectionPASVExternalAddress);

        jCheckBoxEnableBonjourService.setSelected(enableBonjour);
        // The encoding combo is not editable. If the loaded name is not among the available
        // charsets, setSelectedItem leaves the current selection unchanged.
        jComboBoxDirectoryListEncoding.setSelectedItem(this.listEncoding);
    }

    /**
     * Shows a yes/no prompt naming the configuration file to edit by hand; Yes opens the online
     * manual in a browser. It is reached from the constructor when the socket factory class is not
     * recognised, and from the Expert Mode button.
     */
    public void expertMode() {
        int result = JOptionPane.showConfirmDialog(this, new StringBuffer().append("Please modify the following configuration file only when you know what you are doing:\n").append(ServerFrame.getFileFTPD(this).getPath()).append("\nPress Yes to go to online help.").toString(), "Export mode", JOptionPane.YES_NO_OPTION);
        if (result == JOptionPane.YES_OPTION) {
            ServerFrame.browseWebPage("http://www.vendor.example/servermanual.htm");
        }

    }

    /**
     * Reads every value the form can edit, plus a few it cannot, from the configuration into the
     * fields, supplying a default for each missing key. It must run before isNormalConfig and
     * postInitComponents, which both depend on the fields it sets.
     */
    protected void initParams(Configuration config) {
        //load configs
        configSocketFactoryClass = config.getString("socket-factory.class", "org.apache.ftpserver.socketfactory.FtpSocketFactory");
        configSocketFactoryAddress = config.getString("socket-factory.address", null);
        // The default port depends on the platform. On Windows a missing key yields 21; on other
        // systems it yields 8021.
        int defaultPort = 21;
        if (!OSStartup.isWindowsOS()) {
            defaultPort = 8021;
        }
        configSocketFactoryPort = config.getInt("socket-factory.port", defaultPort);

        sslKeystoreFile = config.getString("socket-factory.ssl.keystore-file", "");
        sslKeystorePassword = config.getString("socket-factory.ssl.keystore-password", "");
        sslKeystoreSSLProtocol = config.getString("socket-factory.ssl.ssl-protocol", "");
        // When no key password is configured, it defaults to the keystore password that was just
        // read.
        sslKeyPassword = config.getString("socket-factory.ssl.key-password", sslKeystorePassword);

        // The backup subset is read on every load, even when SSL is on, so that postInitComponents
        // can fall back to it for any empty main SSL value.
        backupConfig = config.subset("backup");
        backupKeystoreFile = backupConfig.getString("socket-factory.ssl.keystore-file", ServerFrame.getKeystorePath(this));
        backupKeystorePassword = backupConfig.getString("socket-factory.ssl.keystore-password", ServerFrame.KEYSTORE_PASSWORD);
        backupKeystoreSSLProtocol = backupConfig.getString("socket-factory.ssl.ssl-protocol", "TLS");
        backupKeyPassword = backupConfig.getString("socket-factory.ssl.key-password", backupKeystorePassword);

        // Data-connection SSL keys inherit the control-connection values when absent. doOKCommand
        // writes both groups with identical values whenever SSL is enabled.
        dataKeystoreFile = config.getString("data-connection.ssl.keystore-file", sslKeystoreFile);
        dataKeystorePassword = config.getString("data-connection.ssl.keystore-password", sslKeystorePassword);
        dataKeystoreSSLProtocol = config.getString("data-connection.ssl.ssl-protocol", "TLS");
        dataKeyPassword = config.getString("data-connection.ssl.key-password", dataKeystorePassword);

        enableBonjour = config.getBoolean("data-connection.enableBonjour", true);
        listEncoding = config.getString("data-connection.listEncoding", "UTF-8");

        // A null default keeps "not configured" distinct from an empty string, and
        // postInitComponents turns null into an empty field.
        connectionPASVPorts = config.getString("data-connection.passive.ports", null);
        connectionPASVExternalAddress = config.getString("data-connection.passive.external-address", null);

        connectionMaxConnection = config.getInt("connection-service.max-connection", 20);
        connectionMaxLogin = config.getInt("connection-manager.max-login", 10);
        connectionAnonymousLoginEnabled = config.getBoolean("connection-service.anonymous-login-enabled", true);
        connectionMaxAnonymousLogin = config.getInt("connection-service.max-anonymous-login", 10);
        connectionDefaultIdleTime = config.getInt("connection-service.default-idle-time", 60);
        // The key name must stay exactly as written, because doOKCommand writes the same key and
        // the two must match for the value to round-trip.
        connectionPollInterval = config.getInt("connection-service.connection-poll-inverval", 60);

        userManagerClass = config.getString("user-manager.class", "org.apache.ftpserver.usermanager.PropertiesUserManager");
        userManagerAdmin = config.getString("user-manager.admin", "Admin");
        userManagerPropFile = config.getString("user-manager.prop-file", ServerFrame.getUserPropFilePath(this));
        userManagerPasswordEncryt = config.getBoolean("user-manager.prop-password-encrypt", true);
    }

    /**
     * Finds the logging properties file through the "java.util.logging.config.file" key, or
     * ServerFrame's default path when the key is missing, and loads it into logConfig. File
     * logging counts as enabled when the handlers list contains FileHandler anywhere. For example,
     * "java.util.logging.ConsoleHandler, java.util.logging.FileHandler" gives true, while
     * "java.util.logging.ConsoleHandler" alone gives false.
     */
    public void initLogParams(Configuration config) {
        String logPropFile = config.getString("java.util.logging.config.file", ServerFrame.getLogFilePropPath(this));
        InputStream in = null;
        try {
            in = new FileInputStream(logPropFile);
            // If opening the file fails, the exception comes before this assignment, so logConfig
            // stays null and doOKCommand later skips the log save.
            logConfig = new PropertiesConfiguration(in, "");
            logHandlers = logConfig.getString("handlers", "java.util.logging.FileHandler");
            // logHandlers keeps the full original list, so that doOKCommand can write it back
            // unchanged when the checkbox is not toggled.
            if (logHandlers.indexOf("java.util.logging.FileHandler") >= 0) {
                enableLogging = true;
            } else {
                enableLogging = false;
            }
            logFile = logConfig.getString("java.util.logging.FileHandler.pattern", "%h/.acmeserver/server.log");
            logLevel = (logConfig.getString(".level", "INFO"));
            fileLimit = logConfig.getInt("java.util.logging.FileHandler.limit", 50000);
            logCount = logConfig.getInt("java.util.logging.FileHandler.count", 5);
            logFomatter = (logConfig.getString("java.util.logging.FileHandler.formatter", "java.util.logging.SimpleFormatter"));
        } catch (Exception ex) {
            GuiUtils.showErrorMessage(this, "Cannot load log config file.");
        } finally {
            // The stream is closed in every case once it has been opened, whether loading
            // succeeded or failed.
            if (in != null) {
                IoUtils.close(in);
            }
        }
    }

    /**
     * Decides from the field configSocketFactoryClass, set earlier by initParams. Exactly two
     * factory classes lead to the simple form; any other class sends the user to expert mode.
     */
    public boolean isNormalConfig(Configuration config) {
        if (configSocketFactoryClass.equals("org.apache.ftpserver.socketfactory.FtpSocketFactory")) {
            return true;
        }

        if (configSocketFactoryClass.equals("org.apache.ftpserver.socketfactory.SSLFtpSocketFactory")) {
            return true;
        }

        return false;
    }

//return false if the input is not valid
    public boolean isInputValid() {
        // Trims the host field in place, so the text that doOKCommand later compares against the
        // placeholder has no surrounding spaces.
        this.jTextFieldHost.setText(this.jTextFieldHost.getText().trim());
        try {
            // The port must lie between 1 and 65535. For example, 0 and 65536 are both rejected,
            // while 21 and 8021 pass.
            int port = ((Integer) jSpinnerPort.getValue()).intValue();
            if (port <= 0 || port >= 65536) {
                GuiUtils.showErrorMessage(this, "The port field is out of range (0 ~ 65535)!");
                return false;
            }
        } catch (NumberFormatException ex) {
            GuiUtils.showErrorMessage(this, "The port field should be a number!");
            return false;
        }
        // The checks run in a fixed order. The first failing field shows its own message and stops
        // validation, so only one error appears at a time.
        try {
            int maxLogin = ((Integer) jSpinnerMaxLogin.getValue()).intValue();
            if (maxLogin <= 0) {
                GuiUtils.showErrorMessage(this, "The Max Login field should be bigger than zero!");
                return false;
            }
        } catch (NumberFormatException ex) {
            GuiUtils.showErrorMessage(this, "The Max Login field should be a number!");
            return false;
        }
        try {
            int maxConnection = ((Integer) jSpinnerMaxConnection.getValue()).intValue();
            if (maxConnection <= 0) {
                GuiUtils.showErrorMessage(this, "The Max Connection field should be bigger than zero!");
                return false;
            }
        } catch (NumberFormatException ex) {
            GuiUtils.showErrorMessage(this, "The Max Connection field should be a number!");
            return false;
        }

        try {
            int idleTime = ((Integer) jSpinnerIdleTime.getValue()).intValue();
            if (idleTime <= 0) {
                GuiUtils.showErrorMessage(this, "The Idle Time field should be bigger than zero!");
                return false;
            }
        } catch (NumberFormatException ex) {
            GuiUtils.showErrorMessage(this, "The Idle Time field should be a number!");
            return false;
        }
        try {
            int idleTimeOut = ((Integer) jSpinnerIdleTimeout.getValue()).intValue();
            if (idleTimeOut <= 0) {
                GuiUtils.showErrorMessage(this, "The Idle Timeout field should be bigger than zero!");
                return false;
            }
        } catch (NumberFormatException ex) {
            GuiUtils.showErrorMessage(this, "The Idle Timeout field should be a number!");
            return false;
        }

        // Keystore checks apply to both SSL modes, but not to plain FTP. They run in this order:
        // the path must not be blank, the password must not be empty, and the path must name an
        // existing file.
        if (jComboBoxSecurity.getSelectedIndex() != SECURITY_FTP_NO_SSL) {
            if (jTextFieldKeystore.getText().trim().equals("")) {
                GuiUtils.showErrorMessage(this, "The keystore should be specified correctly!");
                return false;
            }
            if (jPasswordField.getPassword().length == 0) {
                GuiUtils.showErrorMessage(this, "The password should be specified correctly!");
                return false;
            }

            File keystore = new File(jTextFieldKeystore.getText());
            if (!keystore.exists()) {
                GuiUtils.showErrorMessage(this, "The keystore file does not exist!");
                return false;
            }
        }
        return true;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Builds all widgets and lays out the four tabs and the button bar. It runs only in normal
        // mode, and it runs before postInitComponents puts the loaded values into these widgets.
        jPanelBot = new JPanel();
        jButtonOK = new JButton();
        jButtonCancel = new JButton();
        jButtonExpert = new JButton();
        jTabbedPane1 = new JTabbedPane();
        jPanelGeneral = new JPanel();
        jLabelServerHost = new JLabel();
        jTextFieldHost = new JTextField();
        jLabelPort = new JLabel();
        jLabelMaxConnection = new JLabel();
        jLabelMaxLogin = new JLabel();
        jLabelIdleTime = new JLabel();
        jLabelIdleTimeout = new JLabel();
        jSpinnerPort = new JSpinner();
        jSpinnerMaxLogin = new JSpinner();
        jSpinnerMaxConnection = new JSpinner();
        jSpinnerIdleTime = new JSpinner();
        jSpinnerIdleTimeout = new JSpinner();
        jLabel1 = new JLabel();
        jLabelBlankForAll = new JLabel();
        jPanelSecurity = new JPanel();
        jPasswordField = new JPasswordField();
        jLabelPassword = new JLabel();
        jLabelKeystoreFile = new JLabel();
        jComboBoxSecurity = new JComboBox<>();
        jLabelSecurity = new JLabel();
        jLabelSSLProtocol = new JLabel();
        jComboBoxSSLProtocol = new JComboBox<>();
        jButtonGenerateKeystore = new JButton();
        jPanelKeystore = new JPanel();
        jTextFieldKeystore = new JTextField();
        jButtonBrowseKeystore = new JButton();
        jLabelEmpty2_1 = new JLabel();
        jLabelEmpty2_2 = new JLabel();
        jLabelEmpty2_3 = new JLabel();
        jPanelLogging = new JPanel();
        jLabelLogFile = new JLabel();
        jTextFieldLogFile = new JTextField();
        jButtonBrowseLogFile = new JButton();
        jLabelLogLevel = new JLabel();
        jComboBoxLogLevel = new JComboBox<>();
        jCheckBoxLogEnabled = new JCheckBox();
        jLabelLogEnabled = new JLabel();
        jLabelFileLimit = new JLabel();
        jSpinnerFileLimit = new JSpinner();
        jLabelInstruct = new JLabel();
        jLabelEmpty3_2 = new JLabel();
        jLabelLogCount = new JLabel();
        jSpinnerLogCount = new JSpinner();
        jPanelAdvanced = new JPanel();
        jCheckBoxEnableBonjourService = new JCheckBox();
        jLabel2 = new JLabel();
        // Charset.availableCharsets returns a sorted map, so the encoding names appear in the
        // combo in alphabetical order. The array is sized from the key set before it is filled.
        java.util.Set charsetKeys = java.nio.charset.Charset.availableCharsets().keySet();
        String[] charsetNames = new String[charsetKeys.size()];
        java.util.Iterator charsetIt = charsetKeys.iterator();
        int i = 0;
        while (charsetIt.hasNext()) {
            String charsetName = (String) charsetIt.next();
            charsetNames[i++] = charsetName;
        }

        jComboBoxDirectoryListEncoding = new JComboBox<>(charsetNames);
        jLabel3 = new JLabel();
        jLabelPASVPort = new JLabel();
        jTextFieldPASVPortRange = new JTextField();
        jLabelPASVIPAddress = new JLabel();
        jTextFieldPASVExternalAddress = new JTextField();

        // Closing the window with its frame button disposes the dialog without writing anything,
        // so okPerformed stays false.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        jPanelBot.setLayout(new GridBagLayout());

        jButtonOK.setText("OK");
        // OK runs validation and then the save path. Cancel and Expert Mode, wired below, only
        // dispose the dialog; Expert Mode also shows its prompt.
        jButtonOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doOKCommand(evt);
            }
        });

        // One constraints variable is reused, but it is given a fresh object before each add, so
        // settings such as fill or anchor never carry over from one component to the next.
        java.awt.GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(2, 8, 2, 8);
        jPanelBot.add(jButtonOK, gridBagConstraints1);

        jButtonCancel.setText("Cancel");
        jButtonCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doCancelCommand(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(2, 8, 2, 8);
        jPanelBot.add(jButtonCancel, gridBagConstraints1);

        jButtonExpert.setText("Expert Mode");
        jButtonExpert.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doExpertModeCommand(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(2, 2, 2, 2);
        jPanelBot.add(jButtonExpert, gridBagConstraints1);

        // The button bar sits at the bottom of the dialog, and the tabbed pane fills the centre.
        getContentPane().add(jPanelBot, java.awt.BorderLayout.SOUTH);

        // General tab grid: labels are in column 0 and inputs in column 1. The rows are host (0),
        // port (1), a spacer (2), max login (3), max connection (4), idle time (5) and idle
        // timeout (6).
        jPanelGeneral.setLayout(new GridBagLayout());

        jLabelServerHost.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelServerHost.setText("Server Host");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(10, 3, 3, 3);
        jPanelGeneral.add(jLabelServerHost, gridBagConstraints1);

        jTextFieldHost.setText(STRING_AVAILABLE_HOST);
        jTextFieldHost.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(10, 3, 3, 3);
        jPanelGeneral.add(jTextFieldHost, gridBagConstraints1);

        jLabelPort.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelPort.setText("Port");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelGeneral.add(jLabelPort, gridBagConstraints1);

        jLabelMaxConnection.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelMaxConnection.setText("Max Connection");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelGeneral.add(jLabelMaxConnection, gridBagConstraints1);

        jLabelMaxLogin.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelMaxLogin.setText("Max Login");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelGeneral.add(jLabelMaxLogin, gridBagConstraints1);

        jLabelIdleTime.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelIdleTime.setText("Idle Time (sec)");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelGeneral.add(jLabelIdleTime, gridBagConstraints1);

        jLabelIdleTimeout.setText("Idle Timeout (sec)");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 10, 3);
        jPanelGeneral.add(jLabelIdleTimeout, gridBagConstraints1);

        jSpinnerPort.setMinimumSize(new java.awt.Dimension(80, 28));
        jSpinnerPort.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelGeneral.add(jSpinnerPort, gridBagConstraints1);

        jSpinnerMaxLogin.setMinimumSize(new java.awt.Dimension(80, 28));
        jSpinnerMaxLogin.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelGeneral.add(jSpinnerMaxLogin, gridBagConstraints1);

        jSpinnerMaxConnection.setMinimumSize(new java.awt.Dimension(80, 28));
        jSpinnerMaxConnection.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelGeneral.add(jSpinnerMaxConnection, gridBagConstraints1);

        jSpinnerIdleTime.setMinimumSize(new java.awt.Dimension(80, 28));
        jSpinnerIdleTime.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelGeneral.add(jSpinnerIdleTime, gridBagConstraints1);

        jSpinnerIdleTimeout.setMinimumSize(new java.awt.Dimension(80, 28));
        jSpinnerIdleTimeout.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 10, 3);
        jPanelGeneral.add(jSpinnerIdleTimeout, gridBagConstraints1);

        jLabel1.setText(" ");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelGeneral.add(jLabel1, gridBagConstraints1);

        jLabelBlankForAll.setText("(blank for all)");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(10, 3, 3, 3);
        jPanelGeneral.add(jLabelBlankForAll, gridBagConstraints1);

        jTabbedPane1.addTab("General", jPanelGeneral);

        jPanelSecurity.setLayout(new GridBagLayout());

        // This text is replaced in postInitComponents by the loaded or backup password.
        jPasswordField.setText("jPasswordField1");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelSecurity.add(jPasswordField, gridBagConstraints1);

        jLabelPassword.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelPassword.setText("Keystore Password");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelSecurity.add(jLabelPassword, gridBagConstraints1);

        jLabelKeystoreFile.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelKeystoreFile.setText("Keystore");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelSecurity.add(jLabelKeystoreFile, gridBagConstraints1);

        // The entry order here defines the SECURITY_* index values that postInitComponents,
        // isInputValid, doOKCommand and jComboBoxSecurityActionPerformed all rely on.
        jComboBoxSecurity.setModel(new DefaultComboBoxModel<>(new String[]{"Regular FTP only, no TSL/SSL sessions", "Allow TSL/SSL sessions and regular sessions", "Allow only TSL/SSL sessions"}));
        // Registered before postInitComponents selects the loaded mode, so that selection already
        // updates the enabled state of the keystore widgets.
        jComboBoxSecurity.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboBoxSecurityActionPerformed(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(10, 3, 3, 3);
        jPanelSecurity.add(jComboBoxSecurity, gridBagConstraints1);

        jLabelSecurity.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelSecurity.setText("Security");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(10, 3, 3, 3);
        jPanelSecurity.add(jLabelSecurity, gridBagConstraints1);

        jLabelSSLProtocol.setHorizontalAlignment(SwingConstants.TRAILING);
        jLabelSSLProtocol.setText("Security Protocol");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelSecurity.add(jLabelSSLProtocol, gridBagConstraints1);

        // The chosen text is stored as-is under the ssl-protocol keys. A loaded protocol that is
        // not in this list leaves the first entry selected.
        jComboBoxSSLProtocol.setModel(new DefaultComboBoxModel<>(new String[]{"TLS", "SSL"}));
        jComboBoxSSLProtocol.setPreferredSize(new java.awt.Dimension(90, 22));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelSecurity.add(jComboBoxSSLProtocol, gridBagConstraints1);

        // The Generate button sits in column 2, beside the keystore row, and is enabled or
        // disabled together with the other SSL widgets.
        jButtonGenerateKeystore.setText("Generate");
        jButtonGenerateKeystore.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doKeystoreGenerateCommand(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelSecurity.add(jButtonGenerateKeystore, gridBagConstraints1);

        // The keystore path field stretches in the centre of its own panel, and its browse button
        // is pinned to the east edge.
        jPanelKeystore.setLayout(new java.awt.BorderLayout());

        jPanelKeystore.add(jTextFieldKeystore, java.awt.BorderLayout.CENTER);

        jButtonBrowseKeystore.setText("...");
        jButtonBrowseKeystore.setMaximumSize(new java.awt.Dimension(23, 23));
        jButtonBrowseKeystore.setMinimumSize(new java.awt.Dimension(23, 23));
        jButtonBrowseKeystore.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Both browse buttons share doBrowseCommand, which works out from the event source
                // which text field to fill.
                doBrowseCommand(evt);
            }
        });

        jPanelKeystore.add(jButtonBrowseKeystore, java.awt.BorderLayout.EAST);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelSecurity.add(jPanelKeystore, gridBagConstraints1);

        jLabelEmpty2_1.setText(" ");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelSecurity.add(jLabelEmpty2_1, gridBagConstraints1);

        jLabelEmpty2_2.setText(" ");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelSecurity.add(jLabelEmpty2_2, gridBagConstraints1);

        jLabelEmpty2_3.setText(" ");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 10, 3);
        jPanelSecurity.add(jLabelEmpty2_3, gridBagConstraints1);

        jTabbedPane1.addTab("Security", jPanelSecurity);

        // Logging tab rows: enable checkbox (0), log file with browse button (1), level (2), file
        // count (3), size limit (4), and the restart notice (5).
        jPanelLogging.setLayout(new GridBagLayout());

        jLabelLogFile.setText("Log File");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelLogging.add(jLabelLogFile, gridBagConstraints1);

        jTextFieldLogFile.setPreferredSize(new java.awt.Dimension(200, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelLogging.add(jTextFieldLogFile, gridBagConstraints1);

        jButtonBrowseLogFile.setText("...");
        jButtonBrowseLogFile.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doBrowseCommand(evt);
            }
        });

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 2;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelLogging.add(jButtonBrowseLogFile, gridBagConstraints1);

        jLabelLogLevel.setText("Log Level");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelLogging.add(jLabelLogLevel, gridBagConstraints1);

        // These are java.util.logging level names. If the loaded level is not among them, the
        // first entry stays selected, and that is the value OK writes back.
        jComboBoxLogLevel.setModel(new DefaultComboBoxModel<>(new String[]{"SEVERE", "WARNING", "INFO", "CONFIG", "FINE", "FINER", "FINEST"}));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelLogging.add(jComboBoxLogLevel, gridBagConstraints1);

        jCheckBoxLogEnabled.setMargin(new java.awt.Insets(0, 0, 0, 0));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(10, 3, 3, 3);
        jPanelLogging.add(jCheckBoxLogEnabled, gridBagConstraints1);

        jLabelLogEnabled.setText("Enable File Logging");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(10, 3, 3, 3);
        jPanelLogging.add(jLabelLogEnabled, gridBagConstraints1);

        jLabelFileLimit.setText("Size Limit (bytes)");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelLogging.add(jLabelFileLimit, gridBagConstraints1);

        jSpinnerFileLimit.setMinimumSize(new java.awt.Dimension(80, 28));
        jSpinnerFileLimit.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelLogging.add(jSpinnerFileLimit, gridBagConstraints1);

        jLabelInstruct.setText("This page takes effect after restart the program");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 5;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelLogging.add(jLabelInstruct, gridBagConstraints1);

        jLabelEmpty3_2.setText(" ");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 6;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 10, 3);
        jPanelLogging.add(jLabelEmpty3_2, gridBagConstraints1);

        jLabelLogCount.setText("Log File Count");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelLogging.add(jLabelLogCount, gridBagConstraints1);

        jSpinnerLogCount.setMinimumSize(new java.awt.Dimension(80, 28));
        jSpinnerLogCount.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelLogging.add(jSpinnerLogCount, gridBagConstraints1);

        jTabbedPane1.addTab("Logging", jPanelLogging);

        // Advanced tab: PASV port range, external PASV address, directory-listing encoding on row
        // 2, and the Bonjour checkbox on row 3.
        jPanelAdvanced.setLayout(new GridBagLayout());

        jCheckBoxEnableBonjourService.setText("Enable");
        jCheckBoxEnableBonjourService.setMargin(new java.awt.Insets(0, 0, 0, 0));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelAdvanced.add(jCheckBoxEnableBonjourService, gridBagConstraints1);

        jLabel2.setText("Directory List Encoding:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelAdvanced.add(jLabel2, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelAdvanced.add(jComboBoxDirectoryListEncoding, gridBagConstraints1);

        jLabel3.setText("Bonjour  (ZeroConf) Service:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelAdvanced.add(jLabel3, gridBagConstraints1);

        // No grid cell is given, so GridBagLayout places this label and the next text field
        // relative to the components added before them.
        jLabelPASVPort.setText("PASV Port Range:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelAdvanced.add(jLabelPASVPort, gridBagConstraints1);

        jTextFieldPASVPortRange.setPreferredSize(new java.awt.Dimension(150, 28));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(4, 4, 4, 4);
        jPanelAdvanced.add(jTextFieldPASVPortRange, gridBagConstraints1);

        jLabelPASVIPAddress.setText("External PASV IP Address:");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelAdvanced.add(jLabelPASVIPAddress, gridBagConstraints1);

        jTextFieldPASVExternalAddress.setMinimumSize(new java.awt.Dimension(150, 28));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new java.awt.Insets(3, 3, 3, 3);
        jPanelAdvanced.add(jTextFieldPASVExternalAddress, gridBagConstraints1);

        jTabbedPane1.addTab("Advanced", jPanelAdvanced);

        getContentPane().add(jTabbedPane1, java.awt.BorderLayout.CENTER);

        // Sizes the dialog to the preferred sizes of all tabs. It must come after every component
        // has been added.
        pack();
    }

    /**
     * Only opens the manual's section on generating certificates; no keystore file is created
     * here.
     */
    private void doKeystoreGenerateCommand(ActionEvent evt) {
        ServerFrame.browseWebPage("http://www.vendor.example/servermanual.htm#certificate_generate");
    }

    /**
     * Opens a file chooser that starts at the path currently in the matching field. On approval it
     * writes the chosen file's canonical path into that field. Events from any other source are
     * ignored.
     */
    private void doBrowseCommand(ActionEvent evt) {
        JTextField jTextField = null;
        if (evt.getSource() == this.jButtonBrowseKeystore) {
            jTextField = this.jTextFieldKeystore;
        } else if (evt.getSource() == this.jButtonBrowseLogFile) {
            jTextField = this.jTextFieldLogFile;
        } else {
            return;
        }
        File sourceFile = new File(jTextField.getText());
        JFileChooser fc = new JFileChooser(sourceFile);
        fc.setMultiSelectionEnabled(false);
        int result = fc.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            File file = fc.getSelectedFile();
            // If the canonical path cannot be resolved, the IOException is swallowed and the field
            // keeps its previous text.
            try {
                jTextField.setText(file.getCanonicalPath());
            } catch (IOException ex) {
            }

        }
    }

    /**
     * Index 0 (plain FTP) disables every keystore-related widget, and either SSL mode enables them
     * all. The values stay in the widgets so that doOKCommand can park them in the backup subset.
     */
    private void jComboBoxSecurityActionPerformed(ActionEvent evt) {
        if (jComboBoxSecurity.getSelectedIndex() == SECURITY_FTP_NO_SSL) {
            jComboBoxSSLProtocol.setEnabled(false);
            jTextFieldKeystore.setEnabled(false);
            jButtonBrowseKeystore.setEnabled(false);
            jButtonGenerateKeystore.setEnabled(false);
            jPasswordField.setEnabled(false);
        } else {
            jComboBoxSSLProtocol.setEnabled(true);
            jTextFieldKeystore.setEnabled(true);
            jButtonBrowseKeystore.setEnabled(true);
            jButtonGenerateKeystore.setEnabled(true);
            jPasswordField.setEnabled(true);
        }
    }

    /**
     * Closes the form without saving, then shows the expert-mode prompt; okPerformed remains
     * false.
     */
    private void doExpertModeCommand(ActionEvent evt) {
        this.dispose();
        expertMode();
    }

    private void doCancelCommand(ActionEvent evt) {
        this.dispose();
    }

    /**
     * Writes the form back to both files. It does nothing if validation fails. okPerformed is set
     * only after the saves have been called.
     */
    private void doOKCommand(ActionEvent evt) {
        // Validation runs before any write, so a rejected form leaves config, backupConfig and
        // logConfig untouched.
        if (!isInputValid()) {
            return;
        }
        //ssl
        String password = new String(jPasswordField.getPassword());
        // With plain FTP, the form's SSL values are parked in the backup subset and all SSL keys
        // are removed from the main configuration. A later load therefore finds an empty keystore
        // file and selects plain FTP again. With either SSL mode, the values are written to both
        // the socket-factory and data-connection groups, and the parked backup copies are removed.
        switch (jComboBoxSecurity.getSelectedIndex()) {
            case SECURITY_FTP_NO_SSL:
                backupConfig.setString("socket-factory.ssl.keystore-file", jTextFieldKeystore.getText());
                backupConfig.setString("socket-factory.ssl.keystore-password", password);
                backupConfig.setString("socket-factory.ssl.ssl-protocol", jComboBoxSSLProtocol.getSelectedItem().toString());
                backupConfig.setString("socket-factory.ssl.key-password", password);

                config.removeKey("socket-factory.ssl.keystore-file");
                config.removeKey("socket-factory.ssl.keystore-password");
                config.removeKey("socket-factory.ssl.ssl-protocol");
                config.removeKey("socket-factory.ssl.key-password");

                config.removeKey("data-connection.ssl.keystore-file");
                config.removeKey("data-connection.ssl.keystore-password");
                config.removeKey("data-connection.ssl.ssl-protocol");
                config.removeKey("data-connection.ssl.key-password");
                break;
            case SECURITY_IMPLICIT_SSL:
            case SECURITY_FTP_AND_EXPLICIT_SSL:
                config.setString("socket-factory.ssl.keystore-file", jTextFieldKeystore.getText());
                config.setString("socket-factory.ssl.keystore-password", password);
                config.setString("socket-factory.ssl.ssl-protocol", jComboBoxSSLProtocol.getSelectedItem().toString());
                config.setString("socket-factory.ssl.key-password", password);

                config.setString("data-connection.ssl.keystore-file", jTextFieldKeystore.getText());
                config.setString("data-connection.ssl.keystore-password", password);
                config.setString("data-connection.ssl.ssl-protocol", jComboBoxSSLProtocol.getSelectedItem().toString());
                config.setString("data-connection.ssl.key-password", password);

                backupConfig.removeKey("socket-factory.ssl.keystore-file");
                backupConfig.removeKey("socket-factory.ssl.keystore-password");
                backupConfig.removeKey("socket-factory.ssl.ssl-protocol");
                backupConfig.removeKey("socket-factory.ssl.key-password");
                break;
        }
        //impicit ssl only
        if (jComboBoxSecurity.getSelectedIndex() == SECURITY_IMPLICIT_SSL) {
            config.setString("socket-factory.class", "org.apache.ftpserver.socketfactory.SSLFtpSocketFactory");
        } else {
            config.setString("socket-factory.class", "org.apache.ftpserver.socketfactory.FtpSocketFactory");
        }
        // A blank host or the placeholder removes the address key. initParams then reads null, and
        // the placeholder is shown again next time.
        if (!jTextFieldHost.getText().trim().equals("") && !jTextFieldHost.getText().trim().equals(STRING_AVAILABLE_HOST)) {
            config.setString("socket-factory.address", jTextFieldHost.getText().trim());
        } else {
            config.removeKey("socket-factory.address");
        }
        // Spinner values are stored as decimal strings, which initParams reads back with getInt.
        config.setString("socket-factory.port", jSpinnerPort.getValue().toString());

        config.setString("connection-manager.max-login", jSpinnerMaxLogin.getValue().toString());
        config.setString("connection-service.max-connection", jSpinnerMaxConnection.getValue().toString());

        config.setString("connection-service.default-idle-time", jSpinnerIdleTime.getValue().toString());
        config.setString("connection-service.connection-poll-inverval", jSpinnerIdleTimeout.getValue().toString());

        // An empty PASV field removes the key instead of storing an empty string, matching the
        // null defaults used in initParams.
        if (jTextFieldPASVPortRange.getText().trim().equals("")) {
            config.removeKey("data-connection.passive.ports");
        } else {
            config.setString("data-connection.passive.ports", jTextFieldPASVPortRange.getText().trim());
        }
        if (jTextFieldPASVExternalAddress.getText().trim().equals("")) {
            config.removeKey("data-connection.passive.external-address");
        } else {
            config.setString("data-connection.passive.external-address", jTextFieldPASVExternalAddress.getText().trim());
        }
        config.setString("data-connection.enableBonjour", jCheckBoxEnableBonjourService.isSelected() ? "true" : "false");
        // Falls back to UTF-8 if no encoding is selected, so the key is always written with a
        // value.
        String strEncoding = "UTF-8";
        if (jComboBoxDirectoryListEncoding.getSelectedItem() != null) {
            strEncoding = jComboBoxDirectoryListEncoding.getSelectedItem().toString();
        }
        config.setString("data-connection.listEncoding", strEncoding);
        // The main configuration is saved before the log configuration. A failure in the log
        // branch cannot undo this save.
        IoUtils.saveConfig(config, ServerFrame.getFileFTPD(this), "Acme Server Configuration File");

        //save log config
        if (logConfig != null) {
            // If the checkbox is unchanged, the original handlers list is written back with all
            // its entries. Turning logging on replaces the list with FileHandler alone; turning it
            // off writes an empty list. For example, a loaded "ConsoleHandler, FileHandler" is
            // kept as-is when untouched, but becomes "" when unchecked.
            if (jCheckBoxLogEnabled.isSelected() != enableLogging) {
                if (jCheckBoxLogEnabled.isSelected()) {
                    logConfig.setString("handlers", "java.util.logging.FileHandler");
                } else {
                    logConfig.setString("handlers", "");
                }
            } else {
                logConfig.setString("handlers", logHandlers);
            }
            logConfig.setString("java.util.logging.FileHandler.pattern", jTextFieldLogFile.getText());
            Object levelItem = jComboBoxLogLevel.getSelectedItem();
            // If no level is selected, the level that was loaded from the file is written back.
            logConfig.setString(".level", levelItem == null ? logLevel : levelItem.toString());
            logConfig.setString("java.util.logging.FileHandler.limit", jSpinnerFileLimit.getValue().toString());
            logConfig.setString("java.util.logging.FileHandler.count", jSpinnerLogCount.getValue().toString());
            // The formatter has no widget, so the value read by initLogParams is written back
            // unchanged.
            logConfig.setString("java.util.logging.FileHandler.formatter", logFomatter);
            // The target path is worked out the same way as in initLogParams, so the file that was
            // read is the file that gets overwritten.
            IoUtils.saveConfig(logConfig, new File(config.getString("java.util.logging.config.file", ServerFrame.getLogFilePropPath(this))), "Acme Server Log Configuration, see JDK1.4 logger properties for help");
        }


        // The flag is set only after both save calls, just before the dialog closes.
        okPerformed = true;
        this.dispose();
    }

    /**
     * return true if ok is performed
     */
    public boolean isOkPerformed() {
        // Meaningful once the modal dialog has closed. It is true only if OK passed validation and
        // reached the end of doOKCommand.
        return okPerformed;
    }

    /**
     * Binds the Escape key to closing the dialog. postInitComponents installs it on the tabbed
     * pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so Escape works while focus is anywhere inside
     * the tabs.
     */
    protected static class CancelAction extends BasicAction {

        private final JDialogConfig dialog;

        protected CancelAction(JDialogConfig dialog) {
            // The key stroke is Escape with no modifier keys.
            super("Cancel", null, "Cancel", null, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
            this.dialog = dialog;
        }

        public void actionPerformed(ActionEvent e) {
            // Uses the same path as the Cancel button: the dialog is disposed and nothing is
            // written.
            dialog.doCancelCommand(e);
        }
    }

    /**
    * @param args the command line arguments
    */
    public static void main(String args[]) {
        // Creates and shows the dialog on the Swing event thread.
        java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                // The configuration passed here is null, so the constructor takes its error branch
                // and the form is never built.
                new JDialogConfig(new JFrame(), true, null).setVisible(true);
            }
        });
    }

    /**
     * These widget fields are assigned only in initComponents, so in expert mode every one of them
     * stays null.
     */
    private JButton jButtonBrowseKeystore;
    private JButton jButtonBrowseLogFile;
    private JButton jButtonCancel;
    private JButton jButtonExpert;
    private JButton jButtonGenerateKeystore;
    private JButton jButtonOK;
    private JCheckBox jCheckBoxEnableBonjourService;
    private JCheckBox jCheckBoxLogEnabled;
    private JComboBox jComboBoxDirectoryListEncoding;
    private JComboBox jComboBoxLogLevel;
    private JComboBox jComboBoxSSLProtocol;
    private JComboBox jComboBoxSecurity;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabelBlankForAll;
    private JLabel jLabelEmpty2_1;
    private JLabel jLabelEmpty2_2;
    private JLabel jLabelEmpty2_3;
    private JLabel jLabelEmpty3_2;
    private JLabel jLabelFileLimit;
    private JLabel jLabelIdleTime;
    private JLabel jLabelIdleTimeout;
    private JLabel jLabelInstruct;
    private JLabel jLabelKeystoreFile;
    private JLabel jLabelLogCount;
    private JLabel jLabelLogEnabled;
    private JLabel jLabelLogFile;
    private JLabel jLabelLogLevel;
    private JLabel jLabelMaxConnection;
    private JLabel jLabelMaxLogin;
    private JLabel jLabelPASVIPAddress;
    private JLabel jLabelPASVPort;
    private JLabel jLabelPassword;
    private JLabel jLabelPort;
    private JLabel jLabelSSLProtocol;
    private JLabel jLabelSecurity;
    private JLabel jLabelServerHost;
    private JPanel jPanelAdvanced;
    private JPanel jPanelBot;
    private JPanel jPanelGeneral;
    private JPanel jPanelKeystore;
    private JPanel jPanelLogging;
    private JPanel jPanelSecurity;
    private JPasswordField jPasswordField;
    private JSpinner jSpinnerFileLimit;
    private JSpinner jSpinnerIdleTime;
    private JSpinner jSpinnerIdleTimeout;
    private JSpinner jSpinnerLogCount;
    private JSpinner jSpinnerMaxConnection;
    private JSpinner jSpinnerMaxLogin;
    private JSpinner jSpinnerPort;
    private JTabbedPane jTabbedPane1;
    private JTextField jTextFieldHost;
    private JTextField jTextFieldKeystore;
    private JTextField jTextFieldLogFile;
    private JTextField jTextFieldPASVExternalAddress;
    private JTextField jTextFieldPASVPortRange;
}
