package com.selvevio.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.Versionization;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceOperationLogic.SelvevioUdpFunctionMap;
import com.selvevio.eventManager.EventManager;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.network.EmailDelivery;
import com.selvevio.network.NetworkInterfaces;
import com.selvevio.tools.SoundPlayer;

import java.io.File;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;

public class GuiLogicAndAdditionalWindows {
    public ApplicationLogic al;
    
    public void displayApplicationSettingsWindow(Shell parentShell, int selectTab) {
        if (al.nmpClientMode && ClientCommands.getClientCommands().connectionStatus) {
            int client_rights = ClientLoginManager.getInstance().getRights();
            if (client_rights == 0 || client_rights == 7) {
                Properties serverProperties = ClientCommands.getClientCommands().getRemoteConfiguration().getServerProperties(false, false);
                al.importServerDefaultNewDeviceSettings(serverProperties);
            }
        }
        final Shell shell = new Shell(parentShell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
        shell.setImage(parentShell.getImage());
        shell.setText(al.bundle.getString("main.menu.appSett"));
        shell.setLocation((parentShell.getLocation().x + parentShell.getSize().x / 2) - 300, 10);
        GridLayout gl = new GridLayout();
        gl.marginHeight = 5;
        gl.marginWidth = 5;
        gl.makeColumnsEqualWidth = true;
        gl.numColumns = 1;
        shell.setLayout(gl);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
        CTabFolder folder = new CTabFolder(shell, SWT.NONE);
        folder.setSimple(false);
        folder.setLayoutData(gd);
        final Text[] txtAdminPass = new Text[1];
        final Text[] txtAdminPassRe = new Text[1];
        final Text[] txtUserPass = new Text[1];
        final Text[] txtUserPassRe = new Text[1];
        if (!al.nmpClientMode) {
            //
            // Global security settings panel
            //
            CTabItem item = new CTabItem(folder, SWT.NONE);
            item.setText(al.bundle.getString("config.txt1"));
            Composite composite = new Composite(folder, SWT.NONE);
            item.setControl(composite);
            GridLayout cGl = new GridLayout();
            cGl.numColumns = 1;
            composite.setLayout(cGl);
            GridData cGd = new GridData();
            cGd.grabExcessHorizontalSpace = true;
            cGd.grabExcessVerticalSpace = true;
            cGd.horizontalAlignment = GridData.CENTER;
            cGd.verticalAlignment = GridData.CENTER;
            Group secGroup = new Group(composite, SWT.NONE);
            secGroup.setLayoutData(cGd);
            GridLayout secGl = new GridLayout();
            secGl.numColumns = 2;
            secGl.marginHeight = 5;
            secGl.marginWidth = 5;
            secGl.horizontalSpacing = 10;
            secGl.verticalSpacing = 15;
            secGroup.setLayout(secGl);
            GridData secGd = new GridData();
            Label l = new Label(secGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt2") + ":");
            l.setLayoutData(secGd);
            secGd = new GridData();
            secGd.widthHint = 150;
            secGd.horizontalAlignment = SWT.FILL;
            txtAdminPass[0] = new Text(secGroup, SWT.NONE | SWT.BORDER);
            txtAdminPass[0].setEchoChar('*');
            txtAdminPass[0].addMouseListener(new MouseListener() {
                @Override
                public void mouseUp(MouseEvent e) {
                }
                
                @Override
                public void mouseDown(MouseEvent e) {
                }
                
                @Override
                public void mouseDoubleClick(MouseEvent e) {
                    if (al.nmpClientMode) {
                        if (ClientLoginManager.getInstance().getRights() >= 2) {
                            return;
                        }
                    } else {
                        if (!al.getAdminLoggedStatus()) return;
                    }
                    if (((Text) e.widget).getEchoChar() == '*') ((Text) e.widget).setEchoChar('\u0000');
                    else ((Text) e.widget).setEchoChar('*');
                }
            });
            txtAdminPass[0].setText((String) al.getApplicationConfigData().get("admPass"));
            txtAdminPass[0].setLayoutData(secGd);
            secGd = new GridData();
            l = new Label(secGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt3") + ":");
            l.setLayoutData(secGd);
            secGd = new GridData();
            secGd.widthHint = 150;
            secGd.horizontalAlignment = SWT.FILL;
            txtAdminPassRe[0] = new Text(secGroup, SWT.NONE | SWT.BORDER);
            txtAdminPassRe[0].setEchoChar('*');
            txtAdminPassRe[0].addMouseListener(new MouseListener() {
                @Override
                public void mouseUp(MouseEvent e) {
                }
                
                @Override
                public void mouseDown(MouseEvent e) {
                }
                
                @Override
                public void mouseDoubleClick(MouseEvent e) {
                    if (al.nmpClientMode) {
                        if (ClientLoginManager.getInstance().getRights() >= 2) {
                            return;
                        }
                    } else {
                        if (!al.getAdminLoggedStatus()) return;
                    }
                    if (((Text) e.widget).getEchoChar() == '*') ((Text) e.widget).setEchoChar('\u0000');
                    else ((Text) e.widget).setEchoChar('*');
                }
            });
            txtAdminPassRe[0].setText((String) al.getApplicationConfigData().get("admPass"));
            txtAdminPassRe[0].setLayoutData(secGd);
            secGd = new GridData();
            l = new Label(secGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt4") + ":");
            l.setLayoutData(secGd);
            secGd = new GridData();
            secGd.widthHint = 150;
            secGd.horizontalAlignment = SWT.FILL;
            txtUserPass[0] = new Text(secGroup, SWT.NONE | SWT.BORDER);
            txtUserPass[0].setEchoChar('*');
            txtUserPass[0].addMouseListener(new MouseListener() {
                @Override
                public void mouseUp(MouseEvent e) {
                }
                
                @Override
                public void mouseDown(MouseEvent e) {
                }
                
                @Override
                public void mouseDoubleClick(MouseEvent e) {
                    if (al.nmpClientMode) {
                        if (ClientLoginManager.getInstance().getRights() >= 2) {
                            return;
                        }
                    } else {
                        if (!al.getAdminLoggedStatus()) return;
                    }
                    if (((Text) e.widget).getEchoChar() == '*') ((Text) e.widget).setEchoChar('\u0000');
                    else ((Text) e.widget).setEchoChar('*');
                }
            });
            txtUserPass[0].setText((String) al.getApplicationConfigData().get("usrPass"));
            txtUserPass[0].setLayoutData(secGd);
            secGd = new GridData();
            l = new Label(secGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt5") + ":");
            l.setLayoutData(secGd);
            secGd = new GridData();
            secGd.widthHint = 150;
            secGd.horizontalAlignment = SWT.FILL;
            txtUserPassRe[0] = new Text(secGroup, SWT.NONE | SWT.BORDER);
            txtUserPassRe[0].setEchoChar('*');
            txtUserPassRe[0].addMouseListener(new MouseListener() {
                @Override
                public void mouseUp(MouseEvent e) {
                }
                
                @Override
                public void mouseDown(MouseEvent e) {
                }
                
                @Override
                public void mouseDoubleClick(MouseEvent e) {
                    if (al.nmpClientMode) {
                        if (ClientLoginManager.getInstance().getRights() >= 2) {
                            return;
                        }
                    } else {
                        if (!al.getAdminLoggedStatus()) return;
                    }
                    if (((Text) e.widget).getEchoChar() == '*') ((Text) e.widget).setEchoChar('\u0000');
                    else ((Text) e.widget).setEchoChar('*');
                }
            });
            txtUserPassRe[0].setText((String) al.getApplicationConfigData().get("usrPass"));
            txtUserPassRe[0].setLayoutData(secGd);
            secGroup.pack();
        }
        //
        // Global device defaults panel
        //
        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.setText(al.bundle.getString("config.txt6"));
        ScrolledComposite sc = new ScrolledComposite(folder, SWT.H_SCROLL | SWT.V_SCROLL);
        item.setControl(sc);
        Composite composite = new Composite(sc, SWT.NONE);
        GridLayout cGl = new GridLayout();
        cGl.numColumns = 1;
        composite.setLayout(cGl);
        GridData cGd = new GridData();
        cGd.grabExcessHorizontalSpace = true;
        cGd.grabExcessVerticalSpace = true;
        cGd.horizontalAlignment = SWT.FILL;
        cGd.verticalAlignment = GridData.CENTER;
        Group devGroup = new Group(composite, SWT.NONE);
        devGroup.setLayoutData(cGd);
        devGroup.setText(al.bundle.getString("main.menu.allDev.auth"));
        GridLayout devGl = new GridLayout();
        devGl.numColumns = 2;
        devGl.makeColumnsEqualWidth = false;
        devGl.marginHeight = 5;
        devGl.marginWidth = 5;
        devGl.horizontalSpacing = 30;
        devGroup.setLayout(devGl);
        //
        // SNMPv3
        //
        Label infoSeparator = new Label(devGroup, SWT.NONE);
        infoSeparator.setText("SNMPv3");
        infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        infoSeparator.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
        infoSeparator = new Label(devGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
        infoSeparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
        //
        // usm user
        GridData devGd = new GridData();
        Label l = new Label(devGroup, SWT.NONE);
        l.setText("USM " + al.bundle.getString("info.txt788"));
        l.setLayoutData(devGd);
        devGd = new GridData();
        devGd.widthHint = 150;
        devGd.horizontalAlignment = SWT.FILL;
        final Text txtUsmUser = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtUsmUser.setText((String) al.getApplicationConfigData().get("defSnmpUsmUser"));
        txtUsmUser.setLayoutData(devGd);
        // authentication
        devGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt927"));
        l.setLayoutData(devGd);
        devGd = new GridData();
        devGd.widthHint = 150;
        final Combo cbAuthAlg = new Combo(devGroup, SWT.NONE | SWT.BORDER | SWT.READ_ONLY);
        cbAuthAlg.add("NoAuth");
        cbAuthAlg.add("MD5");
        cbAuthAlg.add("SHA");
        cbAuthAlg.setLayoutData(devGd);
        if (cbAuthAlg.indexOf((String) al.getApplicationConfigData().get("defSnmpAuthAlg")) != -1) {
            cbAuthAlg.select(cbAuthAlg.indexOf((String) al.getApplicationConfigData().get("defSnmpAuthAlg")));
        } else {
            cbAuthAlg.select(0);
        }
        devGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt928"));
        l.setLayoutData(devGd);
        devGd = new GridData();
        devGd.widthHint = 150;
        devGd.horizontalAlignment = SWT.FILL;
        final Text txtAuthPass = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtAuthPass.setEchoChar('*');
        txtAuthPass.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
            }
            
            @Override
            public void mouseDown(MouseEvent e) {
            }
            
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                if (al.nmpClientMode) {
                    if (ClientLoginManager.getInstance().getRights() >= 2) {
                        return;
                    }
                } else {
                    if (!al.getAdminLoggedStatus()) return;
                }
                if (((Text) e.widget).getEchoChar() == '*') ((Text) e.widget).setEchoChar('\u0000');
                else ((Text) e.widget).setEchoChar('*');
            }
        });
        txtAuthPass.setText((String) al.getApplicationConfigData().get("defSnmpAuthPass"));
        txtAuthPass.setLayoutData(devGd);
        // privacy
        devGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt929"));
        l.setLayoutData(devGd);
        devGd = new GridData();
        devGd.widthHint = 150;
        final Combo cbPrivAlg = new Combo(devGroup, SWT.NONE | SWT.BORDER | SWT.READ_ONLY);
        cbPrivAlg.add("NoPriv");
        cbPrivAlg.add("DES");
        cbPrivAlg.add("AES");
        cbPrivAlg.add("AES192");
        cbPrivAlg.add("AES256");
        cbPrivAlg.add("3DES");
        if (cbPrivAlg.indexOf((String) al.getApplicationConfigData().get("defSnmpPrivAlg")) != -1) {
            cbPrivAlg.select(cbPrivAlg.indexOf((String) al.getApplicationConfigData().get("defSnmpPrivAlg")));
        } else {
            cbPrivAlg.select(0);
        }
        cbPrivAlg.setLayoutData(devGd);
        devGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt930"));
        l.setLayoutData(devGd);
        devGd = new GridData();
        devGd.widthHint = 150;
        devGd.horizontalAlignment = SWT.FILL;
        final Text txtPrivPass = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtPrivPass.setEchoChar('*');
        txtPrivPass.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
            }
            
            @Override
            public void mouseDown(MouseEvent e) {
            }
            
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                if (al.nmpClientMode) {
                    if (ClientLoginManager.getInstance().getRights() >= 2) {
                        return;
                    }
                } else {
                    if (!al.getAdminLoggedStatus()) return;
                }
                if (((Text) e.widget).getEchoChar() == '*') ((Text) e.widget).setEchoChar('\u0000');
                else ((Text) e.widget).setEchoChar('*');
            }
        });
        txtPrivPass.setText((String) al.getApplicationConfigData().get("defSnmpPrivPass"));
        txtPrivPass.setLayoutData(devGd);
        cbAuthAlg.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (cbAuthAlg.getSelectionIndex() == 0) {
                    txtAuthPass.setText("");
                    txtAuthPass.setEnabled(false);
                    cbPrivAlg.select(0);
                    cbPrivAlg.setEnabled(false);
                    txtPrivPass.setText("");
                    txtPrivPass.setEnabled(false);
                } else {
                    txtAuthPass.setEnabled(true);
                    cbPrivAlg.setEnabled(true);
                }
            }
        });
        cbPrivAlg.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (cbPrivAlg.getSelectionIndex() == 0) {
                    txtPrivPass.setText("");
                    txtPrivPass.setEnabled(false);
                } else {
                    txtPrivPass.setEnabled(true);
                }
            }
        });
        cbAuthAlg.notifyListeners(SWT.Selection, null);
        cbPrivAlg.notifyListeners(SWT.Selection, null);
        // context
        devGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt931"));
        l.setLayoutData(devGd);
        devGd = new GridData();
        devGd.widthHint = 150;
        devGd.horizontalAlignment = SWT.FILL;
        final Text txtContext = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtContext.setText((String) al.getApplicationConfigData().get("defSnmpContext"));
        txtContext.setLayoutData(devGd);
        //
        // SNMPv1 / SNMPv2c
        //
        infoSeparator = new Label(devGroup, SWT.NONE);
        infoSeparator.setText("SNMPv1 / SNMPv2c");
        infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        infoSeparator.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
        infoSeparator = new Label(devGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
        infoSeparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
        // read community
        devGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("global.default") + " " + al.bundle.getString("snmp.get") + ":");
        l.setLayoutData(devGd);
        devGd = new GridData();
        devGd.widthHint = 150;
        devGd.horizontalAlignment = SWT.FILL;
        final Text txtGetComm = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtGetComm.setText((String) al.getApplicationConfigData().get("defSnmpGet"));
        txtGetComm.setLayoutData(devGd);
        // write community
        devGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("global.default") + " " + al.bundle.getString("snmp.set") + ":");
        l.setLayoutData(devGd);
        devGd = new GridData();
        devGd.widthHint = 150;
        devGd.horizontalAlignment = SWT.FILL;
        final Text txtSetComm = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtSetComm.setEchoChar('*');
        txtSetComm.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
            }
            
            @Override
            public void mouseDown(MouseEvent e) {
            }
            
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                if (al.nmpClientMode) {
                    if (ClientLoginManager.getInstance().getRights() >= 2) {
                        return;
                    }
                } else {
                    if (!al.getAdminLoggedStatus()) return;
                }
                if (((Text) e.widget).getEchoChar() == '*') ((Text) e.widget).setEchoChar('\u0000');
                else ((Text) e.widget).setEchoChar('*');
            }
        });
        txtSetComm.setText((String) al.getApplicationConfigData().get("defSnmpSet"));
        txtSetComm.setLayoutData(devGd);
        //
        // FTP
        //
        infoSeparator = new Label(devGroup, SWT.NONE);
        infoSeparator.setText("FTP (Access Management Module: MS416020-B)");
        infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        infoSeparator.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
        infoSeparator = new Label(devGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
        infoSeparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
        // ftp login
        devGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("ftp.login.def") + ":");
        l.setLayoutData(devGd);
        devGd = new GridData();
        devGd.widthHint = 150;
        devGd.horizontalAlignment = SWT.FILL;
        final Text txtFtpLog = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtFtpLog.setText((String) al.getApplicationConfigData().get("defFtpLog"));
        txtFtpLog.setLayoutData(devGd);
        // ftp pass
        devGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("ftp.pass.def") + ":");
        l.setLayoutData(devGd);
        devGd = new GridData();
        devGd.widthHint = 150;
        devGd.horizontalAlignment = SWT.FILL;
        final Text txtFtpPass = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtFtpPass.setEchoChar('*');
        txtFtpPass.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
            }
            
            @Override
            public void mouseDown(MouseEvent e) {
            }
            
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                if (al.nmpClientMode) {
                    if (ClientLoginManager.getInstance().getRights() >= 2) {
                        return;
                    }
                } else {
                    if (!al.getAdminLoggedStatus()) return;
                }
                if (((Text) e.widget).getEchoChar() == '*') ((Text) e.widget).setEchoChar('\u0000');
                else ((Text) e.widget).setEchoChar('*');
            }
        });
        txtFtpPass.setText((String) al.getApplicationConfigData().get("defFtpPass"));
        txtFtpPass.setLayoutData(devGd);
        //
        // G5 switches
        //
        infoSeparator = new Label(devGroup, SWT.NONE);
        infoSeparator.setText(al.bundle.getString("deviceFamily.msG5Switches"));
        infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        infoSeparator.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
        infoSeparator = new Label(devGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
        infoSeparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
        // UMAC login
        GridData umacGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("communicationParameters.securedSessionUserName"));
        l.setLayoutData(umacGd);
        umacGd = new GridData();
        umacGd.widthHint = 150;
        final Text txtUmacUser = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtUmacUser.setText("local");
        txtUmacUser.setEnabled(false);
        txtUmacUser.setLayoutData(umacGd);
        // UMAC pass
        umacGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("communicationParameters.securedSessionUserPass"));
        l.setLayoutData(umacGd);
        umacGd = new GridData();
        umacGd.widthHint = 150;
        final Text txtUmacPass = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtUmacPass.setEchoChar('*');
        txtUmacPass.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
            }
            
            @Override
            public void mouseDown(MouseEvent e) {
            }
            
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                if (al.nmpClientMode) {
                    if (ClientLoginManager.getInstance().getRights() >= 2) {
                        return;
                    }
                } else {
                    if (!al.getAdminLoggedStatus()) return;
                }
                if (((Text) e.widget).getEchoChar() == '*') ((Text) e.widget).setEchoChar('\u0000');
                else ((Text) e.widget).setEchoChar('*');
            }
        });
        txtUmacPass.setText((String) al.getApplicationConfigData().get("ssPass"));
        txtUmacPass.setLayoutData(umacGd);
        //
        // G6 switches
        //
        infoSeparator = new Label(devGroup, SWT.NONE);
        infoSeparator.setText(al.bundle.getString("deviceFamily.msG6Switches"));
        infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        infoSeparator.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
        infoSeparator = new Label(devGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
        infoSeparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
        // UMAC login
        umacGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("communicationParameters.securedSessionUserName"));
        l.setLayoutData(umacGd);
        umacGd = new GridData();
        umacGd.widthHint = 150;
        final Text txtUmacUserG6 = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtUmacUserG6.setText((String) al.getApplicationConfigData().get("ssUnameG6"));
        txtUmacUserG6.setLayoutData(umacGd);
        // UMAC pass
        umacGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("communicationParameters.securedSessionUserPass"));
        l.setLayoutData(umacGd);
        umacGd = new GridData();
        umacGd.widthHint = 150;
        final Text txtUmacPassG6 = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtUmacPassG6.setEchoChar('*');
        txtUmacPassG6.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
            }
            
            @Override
            public void mouseDown(MouseEvent e) {
            }
            
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                if (al.nmpClientMode) {
                    if (ClientLoginManager.getInstance().getRights() >= 2) {
                        return;
                    }
                } else {
                    if (!al.getAdminLoggedStatus()) return;
                }
                if (((Text) e.widget).getEchoChar() == '*') ((Text) e.widget).setEchoChar('\u0000');
                else ((Text) e.widget).setEchoChar('*');
            }
        });
        txtUmacPassG6.setText((String) al.getApplicationConfigData().get("ssPassG6"));
        txtUmacPassG6.setLayoutData(umacGd);
        //
        // global device defaults
        //
        cGd = new GridData();
        cGd.grabExcessHorizontalSpace = true;
        cGd.grabExcessVerticalSpace = true;
        cGd.horizontalAlignment = SWT.FILL;
        cGd.verticalAlignment = GridData.CENTER;
        devGroup = new Group(composite, SWT.NONE);
        devGroup.setLayoutData(cGd);
        devGroup.setText(al.bundle.getString("main.menu.allDev.comm"));
        devGl = new GridLayout();
        devGl.numColumns = 3;
        devGl.makeColumnsEqualWidth = false;
        devGl.marginHeight = 5;
        devGl.marginWidth = 5;
        devGl.horizontalSpacing = 30;
        devGroup.setLayout(devGl);
        // timeout
        devGd = new GridData();
        Label lSt = new Label(devGroup, SWT.NONE);
        lSt.setText(al.bundle.getString("config.txt7") + " [sec]:");
        lSt.setLayoutData(devGd);
        devGd = new GridData();
        devGd.horizontalAlignment = GridData.BEGINNING;
        devGd.horizontalSpan = 2;
        final Combo comboTimeOut = new Combo(devGroup, SWT.NONE | SWT.BORDER | SWT.READ_ONLY);
        comboTimeOut.add("1");
        comboTimeOut.add("2");
        comboTimeOut.add("3");
        comboTimeOut.add("4");
        comboTimeOut.add("5");
        comboTimeOut.add("6");
        comboTimeOut.select(Integer.parseInt((String) al.getApplicationConfigData().get("defSnmpTO")) - 1);
        comboTimeOut.setLayoutData(devGd);
        // retries
        devGd = new GridData();
        Label lSr = new Label(devGroup, SWT.NONE);
        lSr.setText(al.bundle.getString("config.txt8") + ":");
        lSr.setLayoutData(devGd);
        devGd = new GridData();
        devGd.horizontalAlignment = GridData.BEGINNING;
        devGd.horizontalSpan = 2;
        final Combo comboRet = new Combo(devGroup, SWT.NONE | SWT.BORDER | SWT.READ_ONLY);
        comboRet.add("1");
        comboRet.add("2");
        comboRet.add("3");
        comboRet.add("4");
        comboRet.add("5");
        comboRet.add("6");
        comboRet.select(Integer.parseInt((String) al.getApplicationConfigData().get("defSnmpRet")) - 1);
        comboRet.setLayoutData(devGd);
        // auto pooling
        devGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("config.txt9") + ":");
        l.setLayoutData(devGd);
        devGd = new GridData();
        devGd.horizontalSpan = 2;
        final Button btAutoRef = new Button(devGroup, SWT.CHECK);
        btAutoRef.setText(al.bundle.getString("global.enable"));
        btAutoRef.setLayoutData(devGd);
        if (((String) al.getApplicationConfigData().get("poolAuto")).equals("1")) {
            btAutoRef.setSelection(true);
        }
        devGd = new GridData();
        Label lSa = new Label(devGroup, SWT.NONE);
        lSa.setText(al.bundle.getString("addNew.txt2") + ":");
        lSa.setLayoutData(devGd);
        devGd = new GridData();
        devGd.horizontalAlignment = GridData.BEGINNING;
        devGd.horizontalSpan = 2;
        final String valuesTxt[] = { "1 min", "5 min", "10 min", "15 min", "20 min", "30 min", "45 min", "1 h", "2 h", "5 h", "12 h", "24 h" };
        final int valuesMin[] = { 1, 5, 10, 15, 20, 30, 45, 60, 120, 300, 720, 1440 };
        final Combo comboAuto = new Combo(devGroup, SWT.NONE | SWT.BORDER | SWT.READ_ONLY);
        for (int i = 0; i < valuesTxt.length; i++)
            comboAuto.add(valuesTxt[i]);
        comboAuto.select(2); // default if unknown value in settings file
        try {
            int currentValue = Integer.parseInt((String) al.getApplicationConfigData().get("poolAutoInt"));
            boolean test = ArrayUtils.contains(valuesMin, currentValue);
            if (test) {
                int index = ArrayUtils.indexOf(valuesMin, currentValue);
                if (index != -1) {
                    comboAuto.select(index);
                }
            }
        } catch (Exception e) {
        }
        comboAuto.setLayoutData(devGd);
        if (!btAutoRef.getSelection()) comboAuto.setEnabled(false);
        btAutoRef.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (btAutoRef.getSelection()) comboAuto.setEnabled(true);
                else comboAuto.setEnabled(false);
            }
        });
        devGroup.pack();
        composite.pack();
        sc.setContent(composite);
        //
        // application settings panel
        //
        item = new CTabItem(folder, SWT.NONE);
        item.setText(al.bundle.getString("main.menu.appSett"));
        sc = new ScrolledComposite(folder, SWT.H_SCROLL | SWT.V_SCROLL);
        item.setControl(sc);
        composite = new Composite(sc, SWT.NONE);
        cGl = new GridLayout();
        cGl.numColumns = 1;
        composite.setLayout(cGl);
        cGd = new GridData();
        cGd.grabExcessHorizontalSpace = true;
        cGd.grabExcessVerticalSpace = true;
        cGd.horizontalAlignment = SWT.FILL;
        cGd.verticalAlignment = SWT.FILL;
        Group pathGroup = new Group(composite, SWT.NONE);
        pathGroup.setLayoutData(cGd);
        GridLayout pathGl = new GridLayout();
        pathGl.numColumns = 3;
        pathGl.makeColumnsEqualWidth = false;
        pathGl.marginHeight = 5;
        pathGl.marginWidth = 5;
        pathGl.verticalSpacing = 15;
        pathGl.horizontalSpacing = 10;
        pathGroup.setLayout(pathGl);
        GridData pathGd = new GridData();
        l = new Label(pathGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt829") + ": ");
        l.setLayoutData(pathGd);
        pathGd = new GridData();
        pathGd.widthHint = 200;
        final Text pathTxt = new Text(pathGroup, SWT.NONE | SWT.BORDER | SWT.READ_ONLY);
        pathTxt.setLayoutData(pathGd);
        pathTxt.setText(al.getAppDataPath());
        pathGd = new GridData();
        final Button pathBt = new Button(pathGroup, SWT.PUSH);
        pathBt.setLayoutData(pathGd);
        pathBt.setText(al.bundle.getString("info.txt830"));
        pathBt.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dlg = new DirectoryDialog(shell);
                dlg.setText(al.bundle.getString("info.txt830"));
                dlg.setMessage(al.bundle.getString("info.txt831"));
                String path = dlg.open();
                if (path != null) {
                    String oldPath = al.getAppDataPath();
                    File mapBgDir = new File(oldPath + "/MapsBg");
                    al.setAppDataPath(path);
                    boolean test = al.checkAppDataPath();
                    if (test) {
                        String[] bgList = mapBgDir.list();
                        if (bgList != null && bgList.length > 0) {
                            al.copyDirectory(mapBgDir, new File(path + "/MapsBg"));
                        }
                        al.getApplicationConfigData().put("app_path", path);
                        pathTxt.setText(path);
                    } else {
                        al.setAppDataPath(oldPath);
                        MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
                        mb.setText(al.bundle.getString("global.error"));
                        mb.setMessage(al.bundle.getString("info.txt832"));
                        mb.open();
                    }
                }
            }
        });
        pathGd = new GridData();
        l = new Label(pathGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt1167") + ": ");
        l.setLayoutData(pathGd);
        pathGd = new GridData();
        pathGd.horizontalSpan = 2;
        final Button btDlAutoSave = new Button(pathGroup, SWT.CHECK);
        btDlAutoSave.setLayoutData(pathGd);
        if (((String) al.getApplicationConfigData().get("dlAutosave")).equals("1")) {
            btDlAutoSave.setSelection(true);
        }
        cGd = new GridData();
        cGd.grabExcessHorizontalSpace = true;
        cGd.grabExcessVerticalSpace = true;
        cGd.horizontalAlignment = SWT.FILL;
        cGd.verticalAlignment = SWT.FILL;
        Group appGroup = new Group(composite, SWT.NONE);
        appGroup.setLayoutData(cGd);
        GridLayout appGl = new GridLayout();
        appGl.numColumns = 2;
        appGl.makeColumnsEqualWidth = false;
        appGl.marginHeight = 5;
        appGl.marginWidth = 5;
        appGl.verticalSpacing = 15;
        appGl.horizontalSpacing = 10;
        appGroup.setLayout(appGl);
        GridData appGd = new GridData();
        l = new Label(appGroup, SWT.NONE);
        l.setText("[IPv4] " + al.bundle.getString("config.txt13") + ":");
        l.setLayoutData(appGd);
        appGd = new GridData();
        appGd.grabExcessHorizontalSpace = false;
        appGd.horizontalAlignment = GridData.BEGINNING;
        final Combo cbIPv4Interf = new Combo(appGroup, SWT.NONE | SWT.BORDER | SWT.READ_ONLY);
        cbIPv4Interf.setLayoutData(appGd);
        cbIPv4Interf.add("0.0.0.0");
        try {
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface netint : Collections.list(nets)) {
                Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();
                for (InetAddress inetAddress : Collections.list(inetAddresses)) {
                    if (inetAddress instanceof Inet4Address && inetAddress.toString().indexOf("127.0.0.1") == -1) {
                        cbIPv4Interf.add(inetAddress.toString().replaceAll("/", ""));
                    }
                }
            }
        } catch (SocketException e1) {
        }
        cbIPv4Interf.setText((String) al.getApplicationConfigData().get("defSnmpTrapInterface"));
        appGd = new GridData();
        l = new Label(appGroup, SWT.NONE);
        l.setText("[IPv6] " + al.bundle.getString("config.txt13") + ":");
        l.setLayoutData(appGd);
        appGd = new GridData();
        appGd.grabExcessHorizontalSpace = false;
        appGd.horizontalAlignment = GridData.BEGINNING;
        final Combo cbIPv6Interf = new Combo(appGroup, SWT.NONE | SWT.BORDER | SWT.READ_ONLY);
        cbIPv6Interf.setLayoutData(appGd);
        cbIPv6Interf.add(al.bundle.getString("info.txt425"));
        cbIPv6Interf.add("0:0:0:0:0:0:0:0");
        try {
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface netint : Collections.list(nets)) {
                Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();
                for (InetAddress inetAddress : Collections.list(inetAddresses)) {
                    if (inetAddress instanceof Inet6Address && inetAddress.toString().indexOf("0:0:0:0:0:0:0:1") == -1 && inetAddress.toString().indexOf("::1") == -1) {
                        if (inetAddress.toString().indexOf("%") != -1) { // drop the scope id suffix
                            cbIPv6Interf.add(inetAddress.toString().replaceAll("/", "").substring(0, inetAddress.toString().indexOf("%") - 1));
                        } else {
                            cbIPv6Interf.add(inetAddress.toString().replaceAll("/", ""));
                        }
                    }
                }
            }
        } catch (SocketException e1) {
        }
        if (((String) al.getApplicationConfigData().get("ipv6Enabled")).equals("1")) {
            int ifIdx = cbIPv6Interf.indexOf((String) al.getApplicationConfigData().get("ipv6Interface"));
            if (ifIdx != -1) {
                cbIPv6Interf.select(ifIdx);
            } else {
                cbIPv6Interf.select(1);
            }
        } else {
            cbIPv6Interf.select(0);
        }
        cGd = new GridData();
        cGd.grabExcessHorizontalSpace = true;
        cGd.grabExcessVerticalSpace = true;
        cGd.horizontalAlignment = SWT.FILL;
        cGd.verticalAlignment = SWT.FILL;
        final Button btEnTrap[] = new Button[1];
        final Button btEnBootpListener[] = new Button[1];
        if (!al.nmpClientMode) {
            appGroup = new Group(composite, SWT.NONE);
            appGroup.setLayoutData(cGd);
            appGl = new GridLayout();
            appGl.numColumns = 2;
            appGl.makeColumnsEqualWidth = false;
            appGl.marginHeight = 5;
            appGl.marginWidth = 5;
            appGl.verticalSpacing = 15;
            appGl.horizontalSpacing = 10;
            appGroup.setLayout(appGl);
            appGd = new GridData();
            l = new Label(appGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt11") + ":");
            l.setLayoutData(appGd);
            appGd = new GridData();
            appGd.widthHint = 150;
            btEnTrap[0] = new Button(appGroup, SWT.CHECK);
            btEnTrap[0].setLayoutData(appGd);
            if (((String) al.getApplicationConfigData().get("defSnmpTrapStart")).equals("1")) {
                btEnTrap[0].setSelection(true);
            }
            appGd = new GridData();
            l = new Label(appGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt42") + ":");
            l.setLayoutData(appGd);
            appGd = new GridData();
            appGd.widthHint = 150;
            btEnBootpListener[0] = new Button(appGroup, SWT.CHECK);
            btEnBootpListener[0].setLayoutData(appGd);
            if (((String) al.getApplicationConfigData().get("defBootpListenerStart")).equals("1")) {
                btEnBootpListener[0].setSelection(true);
            }
        }
        final Button[] btUseCommandMap = new Button[1];
        final Spinner[] maxThreadSpin = new Spinner[1];
        final Button[] btSearchForNonMsSnmpDevices = new Button[1];
        final Combo[] cbAutoDiscoveryIpv4Interface = new Combo[1];
        final Combo[] cbAutoDiscoveryIpv6Interface = new Combo[1];
        final Button[] btVlanManagerDataOnPoll = new Button[1];
        cGd = new GridData();
        cGd.grabExcessHorizontalSpace = true;
        cGd.grabExcessVerticalSpace = true;
        cGd.horizontalAlignment = SWT.FILL;
        cGd.verticalAlignment = GridData.CENTER;
        appGroup = new Group(composite, SWT.NONE);
        appGroup.setLayoutData(cGd);
        appGl = new GridLayout();
        appGl.numColumns = 2;
        appGl.makeColumnsEqualWidth = false;
        appGl.marginHeight = 5;
        appGl.marginWidth = 5;
        appGl.verticalSpacing = 15;
        appGl.horizontalSpacing = 10;
        appGroup.setLayout(appGl);
        if (!al.nmpClientMode) {
            appGd = new GridData();
            l = new Label(appGroup, SWT.NONE);
            l.setText(al.bundle.getString("info.txt834"));
            l.setLayoutData(appGd);
            appGd = new GridData();
            appGd.grabExcessHorizontalSpace = true;
            appGd.horizontalAlignment = GridData.CENTER;
            btUseCommandMap[0] = new Button(appGroup, SWT.CHECK);
            btUseCommandMap[0].setLayoutData(appGd);
            if (((String) al.getApplicationConfigData().get("swCommandMapUse")).equals("1")) {
                btUseCommandMap[0].setSelection(true);
            }
            appGd = new GridData();
            l = new Label(appGroup, SWT.NONE);
            l.setText(al.bundle.getString("info.txt835"));
            l.setLayoutData(appGd);
            appGd = new GridData();
            appGd.grabExcessHorizontalSpace = true;
            appGd.horizontalAlignment = GridData.CENTER;
            Button btClearCommandMap = new Button(appGroup, SWT.PUSH);
            btClearCommandMap.setText(al.bundle.getString("info.txt836"));
            btClearCommandMap.setLayoutData(appGd);
            btClearCommandMap.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    SelvevioUdpFunctionMap.getSelvevioUdpFunctionMapInstance().pmMap.clear();
                }
            });
        }
        // how many threads can be started to poll devices
        appGd = new GridData();
        l = new Label(appGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt837"));
        l.setLayoutData(appGd);
        appGd = new GridData();
        appGd.grabExcessHorizontalSpace = true;
        appGd.horizontalAlignment = GridData.CENTER;
        maxThreadSpin[0] = new Spinner(appGroup, SWT.NONE | SWT.BORDER);
        maxThreadSpin[0].setMinimum(1);
        maxThreadSpin[0].setMaximum(al.nmpClientMode ? 10 : 200);
        maxThreadSpin[0].setIncrement(1);
        maxThreadSpin[0].setPageIncrement(1);
        maxThreadSpin[0].setLayoutData(appGd);
        try {
            int val = Integer.parseInt((String) al.getApplicationConfigData().get("maxPollThread"));
            maxThreadSpin[0].setSelection(val);
        } catch (NumberFormatException e1) {
            maxThreadSpin[0].setSelection(al.nmpClientMode ? 5 : 150);
        }
        // interface used for Auto Discovery process
        if (!al.nmpClientMode) {
            appGd = new GridData();
            l = new Label(appGroup, SWT.NONE);
            l.setText("[IPv4] " + al.bundle.getString("info.txt1155_1") + ":");
            l.setLayoutData(appGd);
            appGd = new GridData();
            appGd.grabExcessHorizontalSpace = false;
            appGd.horizontalAlignment = GridData.BEGINNING;
            cbAutoDiscoveryIpv4Interface[0] = new Combo(appGroup, SWT.NONE | SWT.BORDER | SWT.READ_ONLY);
            cbAutoDiscoveryIpv4Interface[0].setLayoutData(appGd);
            cbAutoDiscoveryIpv4Interface[0].add("0.0.0.0");
            try {
                Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
                for (NetworkInterface netint : Collections.list(nets)) {
                    Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();
                    for (InetAddress inetAddress : Collections.list(inetAddresses)) {
                        if (inetAddress instanceof Inet4Address && inetAddress.toString().indexOf("127.0.0.1") == -1) {
                            cbAutoDiscoveryIpv4Interface[0].add(inetAddress.toString().replaceAll("/", ""));
                        }
                    }
                }
            } catch (SocketException e1) {
            }
            cbAutoDiscoveryIpv4Interface[0].setText((String) al.getApplicationConfigData().get("ipv4DiscoveryInterface"));
            appGd = new GridData();
            l = new Label(appGroup, SWT.NONE);
            l.setText("[IPv6] " + al.bundle.getString("info.txt1155_1") + ":");
            l.setLayoutData(appGd);
            appGd = new GridData();
            appGd.grabExcessHorizontalSpace = false;
            appGd.horizontalAlignment = GridData.BEGINNING;
            cbAutoDiscoveryIpv6Interface[0] = new Combo(appGroup, SWT.NONE | SWT.BORDER | SWT.READ_ONLY);
            cbAutoDiscoveryIpv6Interface[0].setLayoutData(appGd);
            cbAutoDiscoveryIpv6Interface[0].add(al.bundle.getString("info.txt425"));
            cbAutoDiscoveryIpv6Interface[0].add("0:0:0:0:0:0:0:0");
            try {
                Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
                for (NetworkInterface netint : Collections.list(nets)) {
                    Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();
                    for (InetAddress inetAddress : Collections.list(inetAddresses)) {
                        if (inetAddress instanceof Inet6Address && inetAddress.toString().indexOf("0:0:0:0:0:0:0:1") == -1 && inetAddress.toString().indexOf("::1") == -1) {
                            if (inetAddress.toString().indexOf("%") != -1) { // drop the scope id suffix
                                cbAutoDiscoveryIpv6Interface[0].add(inetAddress.toString().replaceAll("/", "").substring(0, inetAddress.toString().indexOf("%") - 1));
                            } else {
                                cbAutoDiscoveryIpv6Interface[0].add(inetAddress.toString().replaceAll("/", ""));
                            }
                        }
                    }
                }
            } catch (SocketException e1) {
            }
            if (((String) al.getApplicationConfigData().get("ipv6DiscoveryEnabled")).equals("1")) {
                int ifIdx = cbAutoDiscoveryIpv6Interface[0].indexOf((String) al.getApplicationConfigData().get("ipv6DiscoveryInterface"));
                if (ifIdx != -1) {
                    cbAutoDiscoveryIpv6Interface[0].select(ifIdx);
                } else {
                    cbAutoDiscoveryIpv6Interface[0].select(1);
                }
            } else {
                cbAutoDiscoveryIpv6Interface[0].select(0);
            }
        }
        // search for non-MS/SNMP devices
        appGd = new GridData();
        l = new Label(appGroup, SWT.NONE);
        l.setText(al.bundle.getString("appSettings.searchForNonMsSnmpDevices"));
        l.setLayoutData(appGd);
        appGd = new GridData();
        appGd.grabExcessHorizontalSpace = true;
        appGd.horizontalAlignment = GridData.CENTER;
        btSearchForNonMsSnmpDevices[0] = new Button(appGroup, SWT.CHECK);
        btSearchForNonMsSnmpDevices[0].setLayoutData(appGd);
        if (((String) al.getApplicationConfigData().get("disoverNonMsSnmpDevices")).equals("true")) {
            btSearchForNonMsSnmpDevices[0].setSelection(true);
        }
        // VLAN Manager Data on Poll
        appGd = new GridData();
        l = new Label(appGroup, SWT.NONE);
        l.setText("VLAN Manager Data on Poll");
        l.setLayoutData(appGd);
        appGd = new GridData();
        appGd.grabExcessHorizontalSpace = true;
        appGd.horizontalAlignment = GridData.CENTER;
        btVlanManagerDataOnPoll[0] = new Button(appGroup, SWT.CHECK);
        btVlanManagerDataOnPoll[0].setLayoutData(appGd);
        if (((String) al.getApplicationConfigData().get("vlanManagerDataOnPoll")).equals("true")) {
            btVlanManagerDataOnPoll[0].setSelection(true);
        }
        cGd = new GridData();
        cGd.grabExcessHorizontalSpace = true;
        cGd.grabExcessVerticalSpace = true;
        cGd.horizontalAlignment = SWT.FILL;
        cGd.verticalAlignment = GridData.CENTER;
        appGroup = new Group(composite, SWT.NONE);
        appGroup.setLayoutData(cGd);
        appGl = new GridLayout();
        appGl.numColumns = 2;
        appGl.makeColumnsEqualWidth = false;
        appGl.marginHeight = 5;
        appGl.marginWidth = 5;
        appGl.verticalSpacing = 15;
        appGl.horizontalSpacing = 10;
        appGroup.setLayout(appGl);
        appGd = new GridData();
        l = new Label(appGroup, SWT.NONE);
        l.setText(al.bundle.getString("guiTree.expandOnDragOver") + ":");
        l.setLayoutData(appGd);
        appGd = new GridData();
        appGd.widthHint = 150;
        final Button btExpanTreeOnDragOver = new Button(appGroup, SWT.CHECK);
        btExpanTreeOnDragOver.setLayoutData(appGd);
        if (((String) al.getApplicationConfigData().get("expTreeOnDragOver")).equals("1")) {
            btExpanTreeOnDragOver.setSelection(true);
        }
        appGd = new GridData();
        l = new Label(appGroup, SWT.NONE);
        l.setText(al.bundle.getString("config.txt15") + ":");
        l.setLayoutData(appGd);
        appGd = new GridData();
        appGd.widthHint = 150;
        final Combo comboDispIp = new Combo(appGroup, SWT.READ_ONLY);
        comboDispIp.add(al.bundle.getString("ipReq.ip"));
        comboDispIp.add(al.bundle.getString("info.txt708"));
        comboDispIp.add(al.bundle.getString("ipReq.ip") + "/" + al.bundle.getString("info.txt708"));
        comboDispIp.add(al.bundle.getString("label.hostname"));
        comboDispIp.add(al.bundle.getString("ipReq.ip") + "/" + al.bundle.getString("label.hostname"));
        if (((String) al.getApplicationConfigData().get("displayTree")).equals("3")) comboDispIp.select(2); else if (((String) al.getApplicationConfigData().get("displayTree")).equals("2")) comboDispIp.select(1); else if (((String) al.getApplicationConfigData().get("displayTree")).equals("4")) comboDispIp.select(3); else if (((String) al.getApplicationConfigData().get("displayTree")).equals("5")) comboDispIp.select(4);
        else comboDispIp.select(0);
        appGroup.pack();
        final Button[] btAutoLockDeviceList = new Button[1];
        if (al.nmpClientMode) {
            cGd = new GridData();
            cGd.grabExcessHorizontalSpace = true;
            cGd.grabExcessVerticalSpace = true;
            cGd.horizontalAlignment = SWT.FILL;
            cGd.verticalAlignment = GridData.CENTER;
            appGroup = new Group(composite, SWT.NONE);
            appGroup.setLayoutData(cGd);
            appGl = new GridLayout();
            appGl.numColumns = 2;
            appGl.makeColumnsEqualWidth = false;
            appGl.marginHeight = 5;
            appGl.marginWidth = 5;
            appGl.verticalSpacing = 15;
            appGl.horizontalSpacing = 10;
            appGroup.setLayout(appGl);
            appGd = new GridData();
            l = new Label(appGroup, SWT.NONE);
            l.setText(al.bundle.getString("autoLockDeviceList") + ":");
            l.setLayoutData(appGd);
            btAutoLockDeviceList[0] = new Button(appGroup, SWT.CHECK);
            btAutoLockDeviceList[0].setLayoutData(new GridData());
            if (((String) al.getApplicationConfigData().get("autoLockDeviceList")).equals("1")) {
                btAutoLockDeviceList[0].setSelection(true);
            }
            appGroup.pack();
        }
        composite.pack();
        sc.setContent(composite);
        //
        // logging settings panel
        //
        item = new CTabItem(folder, SWT.NONE);
        item.setText(al.nmpClientMode ? al.bundle.getString("config.txt21_1") : al.bundle.getString("config.txt21"));
        sc = new ScrolledComposite(folder, SWT.H_SCROLL | SWT.V_SCROLL);
        item.setControl(sc);
        composite = new Composite(sc, SWT.NONE);
        cGl = new GridLayout();
        cGl.numColumns = 1;
        composite.setLayout(cGl);
        cGd = new GridData();
        cGd.grabExcessHorizontalSpace = true;
        cGd.grabExcessVerticalSpace = true;
        cGd.horizontalAlignment = SWT.FILL;
        cGd.verticalAlignment = SWT.FILL;
        Group logGroup = new Group(composite, SWT.NONE);
        logGroup.setLayoutData(cGd);
        GridLayout logGl = new GridLayout();
        logGl.numColumns = 2;
        logGl.makeColumnsEqualWidth = false;
        logGl.marginHeight = 5;
        logGl.marginWidth = 5;
        logGl.verticalSpacing = 15;
        logGl.horizontalSpacing = 10;
        logGroup.setLayout(logGl);
        GridData logGd = new GridData();
        l = new Label(logGroup, SWT.NONE);
        l.setText(al.bundle.getString("config.txt22") + ":");
        l.setLayoutData(logGd);
        logGd = new GridData();
        final Button btEnLog = new Button(logGroup, SWT.CHECK);
        btEnLog.setLayoutData(logGd);
        if (((String) al.getApplicationConfigData().get("logEnabled")).equals("1")) {
            btEnLog.setSelection(true);
        }
        logGd = new GridData();
        l = new Label(logGroup, SWT.NONE);
        l.setText(al.bundle.getString("config.txt23") + " [MB]:");
        l.setLayoutData(logGd);
        logGd = new GridData();
        logGd.widthHint = 25;
        final Spinner spinLogSize = new Spinner(logGroup, SWT.NONE | SWT.BORDER);
        spinLogSize.setLayoutData(logGd);
        spinLogSize.setMinimum(50);
        spinLogSize.setMaximum(200);
        try {
            spinLogSize.setSelection(Integer.parseInt((String) al.getApplicationConfigData().get("logSize")));
        } catch (NumberFormatException e1) {
            spinLogSize.setSelection(50);
        }
        logGd = new GridData();
        l = new Label(logGroup, SWT.NONE);
        l.setText(al.bundle.getString("config.txt24_1"));
        l.setLayoutData(logGd);
        logGd = new GridData();
        logGd.widthHint = 25;
        final Spinner spinLogFilesCount = new Spinner(logGroup, SWT.NONE | SWT.BORDER);
        spinLogFilesCount.setMinimum(5);
        spinLogFilesCount.setMaximum(20);
        spinLogFilesCount.setLayoutData(logGd);
        try {
            spinLogFilesCount.setSelection(Integer.parseInt((String) al.getApplicationConfigData().get("logFileCount")));
        } catch (NumberFormatException e1) {
            spinLogFilesCount.setSelection(5);
        }
        logGd = new GridData();
        l = new Label(logGroup, SWT.NONE);
        l.setText(al.bundle.getString("config.txt27") + ":");
        l.setLayoutData(logGd);
        logGd = new GridData();
        final Combo comboLog = new Combo(logGroup, SWT.READ_ONLY);
        comboLog.add(al.bundle.getString("config.txt30"));
        comboLog.add(al.bundle.getString("config.txt29"));
        comboLog.select(0);
        comboLog.setLayoutData(logGd);
        if (((String) al.getApplicationConfigData().get("logType")).equals("1")) comboLog.select(0); else if (((String) al.getApplicationConfigData().get("logType")).equals("2")) comboLog.select(1);
        if (!btEnLog.getSelection()) {
            spinLogSize.setEnabled(false);
            spinLogFilesCount.setEnabled(false);
            comboLog.setEnabled(false);
        }
        btEnLog.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!btEnLog.getSelection()) {
                    spinLogSize.setEnabled(false);
                    spinLogFilesCount.setEnabled(false);
                    comboLog.setEnabled(false);
                } else {
                    spinLogSize.setEnabled(true);
                    spinLogFilesCount.setEnabled(true);
                    comboLog.setEnabled(true);
                }
            }
        });
        final Button[] btEnMail = new Button[1];
        final Text[] txtSmtpServ = new Text[1];
        final Text[] txtSMTPUser = new Text[1];
        final Text[] txtSMTPPass = new Text[1];
        final Button[] btAuthRequired = new Button[1];
        final Combo[] cbSmtpEncryption = new Combo[1];
        final Text[] txtSMTPPort = new Text[1];
        final Text[] txtSMTPEmailFrom = new Text[1];
        final Text[] txtSMTPEmailRec1 = new Text[1];
        final Text[] txtSMTPEmailRec2 = new Text[1];
        final Text[] txtSMTPEmailRec3 = new Text[1];
        if (!al.nmpClientMode) {
            // E-Mail notifications
            cGd = new GridData();
            cGd.grabExcessHorizontalSpace = true;
            cGd.grabExcessVerticalSpace = true;
            cGd.horizontalAlignment = SWT.FILL;
            cGd.verticalAlignment = SWT.FILL;
            logGroup = new Group(composite, SWT.NONE);
            logGroup.setLayoutData(cGd);
            logGl = new GridLayout();
            logGl.numColumns = 3;
            logGl.makeColumnsEqualWidth = false;
            logGl.marginHeight = 5;
            logGl.marginWidth = 5;
            logGl.verticalSpacing = 15;
            logGl.horizontalSpacing = 10;
            logGroup.setLayout(logGl);
            logGd = new GridData();
            l = new Label(logGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt31") + ":");
            l.setLayoutData(logGd);
            logGd = new GridData();
            logGd.grabExcessHorizontalSpace = true;
            btEnMail[0] = new Button(logGroup, SWT.CHECK);
            btEnMail[0].setLayoutData(logGd);
            if (Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant()) {
                if (((String) al.getApplicationConfigData().get("smtpEnable")).equals("1")) {
                    btEnMail[0].setSelection(true);
                }
            } else {
                btEnMail[0].setSelection(false);
                btEnMail[0].setEnabled(false);
                if (GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro") != null) {
                    btEnMail[0].setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro"));
                }
            }
            logGd = new GridData();
            logGd.grabExcessHorizontalSpace = false;
            logGd.horizontalAlignment = GridData.END;
            final Button btTestEmail = new Button(logGroup, SWT.PUSH);
            btTestEmail.setText(al.bundle.getString("info.txt1072"));
            btTestEmail.setLayoutData(logGd);
            logGd = new GridData();
            l = new Label(logGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt33") + ":");
            l.setLayoutData(logGd);
            logGd = new GridData();
            logGd.widthHint = 150;
            logGd.horizontalSpan = 2;
            txtSmtpServ[0] = new Text(logGroup, SWT.NONE | SWT.BORDER);
            txtSmtpServ[0].setLayoutData(logGd);
            txtSmtpServ[0].setText((String) al.getApplicationConfigData().get("smtpAddr"));
            logGd = new GridData();
            l = new Label(logGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt34") + ":");
            l.setLayoutData(logGd);
            logGd = new GridData();
            logGd.widthHint = 150;
            logGd.horizontalSpan = 2;
            txtSMTPUser[0] = new Text(logGroup, SWT.NONE | SWT.BORDER);
            txtSMTPUser[0].setLayoutData(logGd);
            txtSMTPUser[0].setText((String) al.getApplicationConfigData().get("smtpUser"));
            logGd = new GridData();
            l = new Label(logGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt35") + ":");
            l.setLayoutData(logGd);
            logGd = new GridData();
            logGd.widthHint = 150;
            logGd.horizontalSpan = 2;
            txtSMTPPass[0] = new Text(logGroup, SWT.NONE | SWT.PASSWORD | SWT.BORDER);
            txtSMTPPass[0].setLayoutData(logGd);
            txtSMTPPass[0].setText((String) al.getApplicationConfigData().get("smtpPass"));
            logGd = new GridData();
            l = new Label(logGroup, SWT.NONE);
            l.setText(al.bundle.getString("emailNotification.authenticationRequired") + ":");
            l.setLayoutData(logGd);
            logGd = new GridData();
            logGd.widthHint = 150;
            logGd.horizontalSpan = 2;
            btAuthRequired[0] = new Button(logGroup, SWT.CHECK);
            btAuthRequired[0].setLayoutData(logGd);
            if (((String) al.getApplicationConfigData().get("smtpAuthReq")).equals("1")) {
                btAuthRequired[0].setSelection(true);
            }
            logGd = new GridData();
            l = new Label(logGroup, SWT.NONE);
            l.setText(al.bundle.getString("emailNotification.encryptionMethod") + ":");
            l.setLayoutData(logGd);
            logGd = new GridData();
            logGd.widthHint = 150;
            logGd.horizontalSpan = 2;
            cbSmtpEncryption[0] = new Combo(logGroup, SWT.BORDER | SWT.READ_ONLY);
            cbSmtpEncryption[0].setLayoutData(logGd);
            cbSmtpEncryption[0].add("NO_ENCRYPTION");
            cbSmtpEncryption[0].add("SSL");
            cbSmtpEncryption[0].add("TLS");
            if (((String) al.getApplicationConfigData().get("smtpEncrypt")).equals("0")) {
                cbSmtpEncryption[0].select(0);
            } else if (((String) al.getApplicationConfigData().get("smtpEncrypt")).equals("1")) {
                cbSmtpEncryption[0].select(1);
            } else if (((String) al.getApplicationConfigData().get("smtpEncrypt")).equals("2")) {
                cbSmtpEncryption[0].select(2);
            } else {
                cbSmtpEncryption[0].select(0);
            }
            logGd = new GridData();
            l = new Label(logGroup, SWT.NONE);
            l.setText(al.bundle.getString("emailNotification.smtpPort") + ":");
            l.setLayoutData(logGd);
            logGd = new GridData();
            logGd.widthHint = 150;
            logGd.horizontalSpan = 2;
            txtSMTPPort[0] = new Text(logGroup, SWT.NONE | SWT.BORDER);
            txtSMTPPort[0].setLayoutData(logGd);
            txtSMTPPort[0].setText((String) al.getApplicationConfigData().get("smtpPort"));
            logGd = new GridData();
            l = new Label(logGroup, SWT.NONE);
            l.setText(al.bundle.getString("emailNotification.senderEmailAddress") + ":");
            l.setLayoutData(logGd);
            logGd = new GridData();
            logGd.widthHint = 150;
            logGd.horizontalSpan = 2;
            txtSMTPEmailFrom[0] = new Text(logGroup, SWT.NONE | SWT.BORDER);
            txtSMTPEmailFrom[0].setLayoutData(logGd);
            txtSMTPEmailFrom[0].setText((String) al.getApplicationConfigData().get("smtpMail"));
            logGd = new GridData();
            l = new Label(logGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt37") + " 1 " + al.bundle.getString("config.txt38") + ":");
            l.setLayoutData(logGd);
            logGd = new GridData();
            logGd.widthHint = 150;
            logGd.horizontalSpan = 2;
            txtSMTPEmailRec1[0] = new Text(logGroup, SWT.NONE | SWT.BORDER);
            txtSMTPEmailRec1[0].setLayoutData(logGd);
            txtSMTPEmailRec1[0].setText((String) al.getApplicationConfigData().get("smtpRec1"));
            logGd = new GridData();
            l = new Label(logGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt37") + " 2 " + al.bundle.getString("config.txt38") + ":");
            l.setLayoutData(logGd);
            logGd = new GridData();
            logGd.widthHint = 150;
            logGd.horizontalSpan = 2;
            txtSMTPEmailRec2[0] = new Text(logGroup, SWT.NONE | SWT.BORDER);
            txtSMTPEmailRec2[0].setLayoutData(logGd);
            txtSMTPEmailRec2[0].setText((String) al.getApplicationConfigData().get("smtpRec2"));
            logGd = new GridData();
            l = new Label(logGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt37") + " 3 " + al.bundle.getString("config.txt38") + ":");
            l.setLayoutData(logGd);
            logGd = new GridData();
            logGd.widthHint = 150;
            logGd.horizontalSpan = 2;
            txtSMTPEmailRec3[0] = new Text(logGroup, SWT.NONE | SWT.BORDER);
            txtSMTPEmailRec3[0].setLayoutData(logGd);
            txtSMTPEmailRec3[0].setText((String) al.getApplicationConfigData().get("smtpRec3"));
            if (!btEnMail[0].getSelection()) {
                txtSmtpServ[0].setEnabled(false);
                txtSMTPUser[0].setEnabled(false);
                txtSMTPPass[0].setEnabled(false);
                btAuthRequired[0].setEnabled(false);
                cbSmtpEncryption[0].setEnabled(false);
                txtSMTPPort[0].setEnabled(false);
                txtSMTPEmailFrom[0].setEnabled(false);
                txtSMTPEmailRec1[0].setEnabled(false);
                txtSMTPEmailRec2[0].setEnabled(false);
                txtSMTPEmailRec3[0].setEnabled(false);
                btTestEmail.setEnabled(false);
            }
            btEnMail[0].addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (!btEnMail[0].getSelection()) {
                        txtSmtpServ[0].setEnabled(false);
                        txtSMTPUser[0].setEnabled(false);
                        txtSMTPPass[0].setEnabled(false);
                        btAuthRequired[0].setEnabled(false);
                        cbSmtpEncryption[0].setEnabled(false);
                        txtSMTPPort[0].setEnabled(false);
                        txtSMTPEmailFrom[0].setEnabled(false);
                        txtSMTPEmailRec1[0].setEnabled(false);
                        txtSMTPEmailRec2[0].setEnabled(false);
                        txtSMTPEmailRec3[0].setEnabled(false);
                        btTestEmail.setEnabled(false);
                    } else {
                        txtSmtpServ[0].setEnabled(true);
                        txtSMTPUser[0].setEnabled(true);
                        txtSMTPPass[0].setEnabled(true);
                        btAuthRequired[0].setEnabled(true);
                        cbSmtpEncryption[0].setEnabled(true);
                        txtSMTPPort[0].setEnabled(true);
                        txtSMTPEmailFrom[0].setEnabled(true);
                        txtSMTPEmailRec1[0].setEnabled(true);
                        txtSMTPEmailRec2[0].setEnabled(true);
                        txtSMTPEmailRec3[0].setEnabled(true);
                        btTestEmail.setEnabled(true);
                    }
                }
            });
            btTestEmail.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    al.getApplicationConfigData().put("smtpAddr", txtSmtpServ[0].getText());
                    al.getApplicationConfigData().put("smtpUser", txtSMTPUser[0].getText());
                    al.getApplicationConfigData().put("smtpPass", txtSMTPPass[0].getText());
                    al.getApplicationConfigData().put("smtpAuthReq", btAuthRequired[0].getSelection() ? "1" : "0");
                    al.getApplicationConfigData().put("smtpEncrypt", "" + cbSmtpEncryption[0].getSelectionIndex());
                    try {
                        int port = Integer.parseInt(txtSMTPPort[0].getText());
                        al.getApplicationConfigData().put("smtpPort", "" + port);
                    } catch (Exception e2) {
                        if (cbSmtpEncryption[0].getSelectionIndex() == 0) {
                            al.getApplicationConfigData().put("smtpPort", "25");
                        } else if (cbSmtpEncryption[0].getSelectionIndex() == 1) {
                            al.getApplicationConfigData().put("smtpPort", "465");
                        } else if (cbSmtpEncryption[0].getSelectionIndex() == 2) {
                            al.getApplicationConfigData().put("smtpPort", "587");
                        }
                    }
                    al.getApplicationConfigData().put("smtpMail", txtSMTPEmailFrom[0].getText());
                    al.getApplicationConfigData().put("smtpRec1", txtSMTPEmailRec1[0].getText());
                    al.getApplicationConfigData().put("smtpRec2", txtSMTPEmailRec2[0].getText());
                    al.getApplicationConfigData().put("smtpRec3", txtSMTPEmailRec3[0].getText());
                    Thread r = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String mailMessage = "Test message from NMP...";
                            final EmailDelivery ed = EmailDelivery.getEmailDelivery(false);
                            ed.setupEmailDelivery();
                            String test = ed.sendMessageNow("Message from " + Versionization.getBrandingData("company") + " NMP", mailMessage);
                            if (test != null) {
                                MsgBox.displayBox(parentShell, SWT.ICON_ERROR, "Error", "Couldn't send email notification... Check SMTP settings (maybe your server needs authentication to send email).\n\n" + test);
                            } else {
                                MsgBox.displayBox(parentShell, SWT.ICON_INFORMATION, "Ok", "Email notification sent...");
                            }
                        }
                    });
                    r.start();
                }
            });
        }
        cGd = new GridData();
        cGd.grabExcessHorizontalSpace = true;
        cGd.grabExcessVerticalSpace = false;
        cGd.horizontalAlignment = SWT.FILL;
        cGd.verticalAlignment = GridData.BEGINNING;
        logGroup = new Group(composite, SWT.NONE);
        logGroup.setLayoutData(cGd);
        logGl = new GridLayout();
        logGl.numColumns = 2;
        logGl.makeColumnsEqualWidth = false;
        logGl.marginHeight = 5;
        logGl.marginWidth = 5;
        logGl.verticalSpacing = 15;
        logGl.horizontalSpacing = 10;
        logGroup.setLayout(logGl);
        logGd = new GridData();
        l = new Label(logGroup, SWT.NONE);
        l.setText(al.bundle.getString("label.focusLogTableOnUnackMsg") + ":");
        l.setLayoutData(logGd);
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
        final Button btFocusLogTable = new Button(logGroup, SWT.CHECK);
        btFocusLogTable.setLayoutData(logGd);
        if (((String) al.getApplicationConfigData().get("focusLogTable")).equals("1")) {
            btFocusLogTable.setSelection(true);
        }
        logGd = new GridData();
        l = new Label(logGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt1158") + ":");
        l.setLayoutData(logGd);
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
        final Button btEnBlinkingAlarmIndicator = new Button(logGroup, SWT.CHECK);
        btEnBlinkingAlarmIndicator.setLayoutData(logGd);
        if (((String) al.getApplicationConfigData().get("blinkAlarm")).equals("1")) {
            btEnBlinkingAlarmIndicator.setSelection(true);
        }
        logGd = new GridData();
        l = new Label(logGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt1165") + ":");
        l.setLayoutData(logGd);
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
        final Button btAutoCreateAlarmList = new Button(logGroup, SWT.CHECK);
        btAutoCreateAlarmList.setLayoutData(logGd);
        if (Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant()) {
            if (((String) al.getApplicationConfigData().get("autoAlarmList")).equals("1")) {
                btAutoCreateAlarmList.setSelection(true);
            }
        } else {
            btAutoCreateAlarmList.setSelection(false);
            btAutoCreateAlarmList.setEnabled(false);
            if (GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro") != null) {
                btAutoCreateAlarmList.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro"));
            }
        }
        logGd = new GridData();
        l = new Label(logGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt1166") + ":");
        l.setLayoutData(logGd);
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
        final Button btAutoRemoveAlarmList = new Button(logGroup, SWT.CHECK);
        btAutoRemoveAlarmList.setLayoutData(logGd);
        btAutoRemoveAlarmList.setEnabled(btAutoCreateAlarmList.getSelection());
        if (Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant()) {
            if (((String) al.getApplicationConfigData().get("autoRemoveAlarmList")).equals("1")) {
                btAutoRemoveAlarmList.setSelection(true);
            }
        } else {
            btAutoRemoveAlarmList.setSelection(false);
            btAutoRemoveAlarmList.setEnabled(false);
            if (GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro") != null) {
                btAutoRemoveAlarmList.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro"));
            }
        }
        btAutoCreateAlarmList.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                btAutoRemoveAlarmList.setEnabled(btAutoCreateAlarmList.getSelection());
            }
        });
        cGd = new GridData();
        cGd.grabExcessHorizontalSpace = true;
        cGd.grabExcessVerticalSpace = false;
        cGd.horizontalAlignment = SWT.FILL;
        cGd.verticalAlignment = GridData.BEGINNING;
        logGroup = new Group(composite, SWT.NONE);
        logGroup.setLayoutData(cGd);
        logGl = new GridLayout();
        logGl.numColumns = 2;
        logGl.makeColumnsEqualWidth = false;
        logGl.marginHeight = 5;
        logGl.marginWidth = 5;
        logGl.verticalSpacing = 15;
        logGl.horizontalSpacing = 10;
        logGroup.setLayout(logGl);
        logGd = new GridData();
        l = new Label(logGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt1153") + ":");
        l.setLayoutData(logGd);
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
        final Button btEnSoundAlarm = new Button(logGroup, SWT.CHECK);
        btEnSoundAlarm.setLayoutData(logGd);
        if (((String) al.getApplicationConfigData().get("soundAlarm")).equals("1")) {
            btEnSoundAlarm.setSelection(true);
        }
        Composite sndBar = new Composite(logGroup, SWT.NONE);
        sndBar.setLayout(new GridLayout(3, false));
        sndBar.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING, true, false, 2, 1));
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
        final Button btErrorSound = new Button(sndBar, SWT.PUSH);
        btErrorSound.setText(al.bundle.getString("info.txt1156"));
        btErrorSound.setLayoutData(logGd);
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
        final Button btDefaultErrorSound = new Button(sndBar, SWT.PUSH);
        btDefaultErrorSound.setText(al.bundle.getString("global.default"));
        btDefaultErrorSound.setLayoutData(logGd);
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
        Button btTestSound = new Button(sndBar, SWT.PUSH);
        btTestSound.setText(al.bundle.getString("info.txt1154"));
        btTestSound.setLayoutData(logGd);
        btTestSound.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                SoundPlayer.playError();
            }
        });
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 2, 1);
        final Label errorSoundFileName = new Label(logGroup, SWT.NONE);
        if (!((String) al.getApplicationConfigData().get("soundErrorPath")).equals("")) {
            errorSoundFileName.setText(al.bundle.getString("info.txt291") + ": " + al.pathLengthShortener((String) al.getApplicationConfigData().get("soundErrorPath"), 80));
        } else {
            errorSoundFileName.setText(al.bundle.getString("info.txt291") + ": " + al.bundle.getString("global.default"));
        }
        errorSoundFileName.setLayoutData(logGd);
        btDefaultErrorSound.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                al.getApplicationConfigData().put("soundErrorPath", "");
                errorSoundFileName.setText(al.bundle.getString("global.default"));
                errorSoundFileName.pack();
            }
        });
        btErrorSound.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog fd = new FileDialog(shell, SWT.OPEN);
                fd.setText(al.bundle.getString("info.txt1156"));
                fd.setFilterExtensions(new String[] { "*.wav" });
                String path = fd.open();
                if (path != null) {
                    al.getApplicationConfigData().put("soundErrorPath", path);
                    errorSoundFileName.setText(al.pathLengthShortener(path, 80));
                    errorSoundFileName.pack();
                }
            }
        });
        sndBar = new Composite(logGroup, SWT.NONE);
        sndBar.setLayout(new GridLayout(3, false));
        sndBar.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING, true, false, 2, 1));
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
        final Button btAlarmSound = new Button(sndBar, SWT.PUSH);
        btAlarmSound.setText(al.bundle.getString("info.txt1157"));
        btAlarmSound.setLayoutData(logGd);
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
        final Button btDefaultAlarmSound = new Button(sndBar, SWT.PUSH);
        btDefaultAlarmSound.setText(al.bundle.getString("global.default"));
        btDefaultAlarmSound.setLayoutData(logGd);
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
        btTestSound = new Button(sndBar, SWT.PUSH);
        btTestSound.setText(al.bundle.getString("info.txt1154"));
        btTestSound.setLayoutData(logGd);
        btTestSound.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                SoundPlayer.playAlarm();
            }
        });
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 2, 1);
        final Label alarmSoundFileName = new Label(logGroup, SWT.NONE);
        if (!((String) al.getApplicationConfigData().get("soundAlarmPath")).equals("")) {
            alarmSoundFileName.setText(al.bundle.getString("info.txt291") + ": " + al.pathLengthShortener((String) al.getApplicationConfigData().get("soundAlarmPath"), 80));
        } else {
            alarmSoundFileName.setText(al.bundle.getString("info.txt291") + ": " + al.bundle.getString("global.default"));
        }
        alarmSoundFileName.setLayoutData(logGd);
        btDefaultAlarmSound.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                al.getApplicationConfigData().put("soundAlarmPath", "");
                alarmSoundFileName.setText(al.bundle.getString("global.default"));
                alarmSoundFileName.pack();
            }
        });
        btAlarmSound.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog fd = new FileDialog(shell, SWT.OPEN);
                fd.setText(al.bundle.getString("info.txt1157"));
                fd.setFilterExtensions(new String[] { "*.wav" });
                String path = fd.open();
                if (path != null) {
                    al.getApplicationConfigData().put("soundAlarmPath", path);
                    alarmSoundFileName.setText(al.pathLengthShortener(path, 80));
                    alarmSoundFileName.pack();
                }
            }
        });
        logGroup.pack();
        composite.pack();
        sc.setContent(composite);
        //
        // Topology tooltip options
        //
        item = new CTabItem(folder, SWT.NONE);
        item.setText("Misc");
        Composite container = new Composite(folder, SWT.NONE);
        container.setLayout(new GridLayout(1, true));
        item.setControl(container);
        sc = new ScrolledComposite(container, SWT.H_SCROLL | SWT.V_SCROLL);
        sc.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
        composite = new Composite(sc, SWT.NONE);
        cGl = new GridLayout();
        cGl.numColumns = 1;
        composite.setLayout(cGl);
        cGd = new GridData();
        cGd.grabExcessHorizontalSpace = true;
        cGd.grabExcessVerticalSpace = true;
        cGd.horizontalAlignment = SWT.FILL;
        cGd.verticalAlignment = SWT.FILL;
        Group topologyManagerGroup = new Group(composite, SWT.NONE);
        topologyManagerGroup.setLayoutData(cGd);
        topologyManagerGroup.setText(al.bundle.getString("main.menu.tools.topology"));
        GridLayout topologyManagerGroupGl = new GridLayout();
        topologyManagerGroupGl.numColumns = 2;
        topologyManagerGroupGl.marginHeight = 5;
        topologyManagerGroupGl.marginWidth = 5;
        topologyManagerGroupGl.horizontalSpacing = 15;
        topologyManagerGroupGl.verticalSpacing = 5;
        topologyManagerGroup.setLayout(topologyManagerGroupGl);
        l = new Label(topologyManagerGroup, SWT.NONE);
        l.setText(al.bundle.getString("tmLinkTooltipDataColumns"));
        l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 2, 1));
        l = new Label(topologyManagerGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
        l.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
        // device name
        l = new Label(topologyManagerGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt708"));
        l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
        final Button[] miscTmToolTipDeviceNameBt = { new Button(topologyManagerGroup, SWT.CHECK) };
        miscTmToolTipDeviceNameBt[0].setSelection(((String) al.getApplicationConfigData().getOrDefault("TM_TOOLTIP_DEVICENAME", "1")).equals("1"));
        // module
        l = new Label(topologyManagerGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt1199"));
        l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
        final Button[] miscTmToolTipModuleBt = { new Button(topologyManagerGroup, SWT.CHECK) };
        miscTmToolTipModuleBt[0].setSelection(((String) al.getApplicationConfigData().getOrDefault("TM_TOOLTIP_MODULE", "1")).equals("1"));
        // slot
        l = new Label(topologyManagerGroup, SWT.NONE);
        l.setText(al.bundle.getString("slot"));
        l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
        final Button[] miscTmToolTipSlotBt = { new Button(topologyManagerGroup, SWT.CHECK) };
        miscTmToolTipSlotBt[0].setSelection(((String) al.getApplicationConfigData().getOrDefault("TM_TOOLTIP_SLOT", "1")).equals("1"));
        // port
        l = new Label(topologyManagerGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt151"));
        l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
        final Button[] miscTmToolTipPortBt = { new Button(topologyManagerGroup, SWT.CHECK) };
        miscTmToolTipPortBt[0].setSelection(((String) al.getApplicationConfigData().getOrDefault("TM_TOOLTIP_PORT", "1")).equals("1"));
        // port alias
        l = new Label(topologyManagerGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt712"));
        l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
        final Button[] miscTmToolTipPortAliasBt = { new Button(topologyManagerGroup, SWT.CHECK) };
        miscTmToolTipPortAliasBt[0].setSelection(((String) al.getApplicationConfigData().getOrDefault("TM_TOOLTIP_PORTALIAS", "1")).equals("1"));
        // tx
        l = new Label(topologyManagerGroup, SWT.NONE);
        l.setText("TX " + al.bundle.getString("info.txt110"));
        l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
        final Button[] miscTmToolTipTxPowerBt = { new Button(topologyManagerGroup, SWT.CHECK) };
        miscTmToolTipTxPowerBt[0].setSelection(((String) al.getApplicationConfigData().getOrDefault("TM_TOOLTIP_TXPOWER", "1")).equals("1"));
        // rx
        l = new Label(topologyManagerGroup, SWT.NONE);
        l.setText("RX " + al.bundle.getString("info.txt110"));
        l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
        final Button[] miscTmToolTipRxPowerBt = { new Button(topologyManagerGroup, SWT.CHECK) };
        miscTmToolTipRxPowerBt[0].setSelection(((String) al.getApplicationConfigData().getOrDefault("TM_TOOLTIP_RXPOWER", "1")).equals("1"));
        topologyManagerGroup.pack();
        composite.pack();
        sc.setContent(composite);
        //
        // button bar
        //
        int tabCount = folder.getItemCount();
        if (tabCount == 6 && selectTab >= 2) selectTab++;
        folder.setSelection(selectTab);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = SWT.FILL;
        Group grp = new Group(shell, SWT.NONE);
        grp.setLayoutData(gd);
        GridLayout acGl = new GridLayout();
        acGl.makeColumnsEqualWidth = true;
        acGl.marginHeight = 5;
        acGl.marginWidth = 5;
        acGl.numColumns = 2;
        grp.setLayout(acGl);
        GridData acGd = new GridData();
        acGd.grabExcessHorizontalSpace = true;
        acGd.horizontalAlignment = SWT.FILL;
        Button btApply = new Button(grp, SWT.PUSH);
        btApply.setText(al.bundle.getString("global.buttonApply"));
        btApply.setLayoutData(acGd);
        btApply.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (txtAdminPass[0] != null && txtAdminPassRe[0] != null) {
                    if (!txtAdminPass[0].getText().equals(txtAdminPassRe[0].getText())) {
                        MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
                        mb.setText(al.bundle.getString("global.error"));
                        mb.setMessage(al.bundle.getString("config.txt39"));
                        mb.open();
                        return;
                    }
                }
                if (txtUserPass[0] != null && txtUserPassRe[0] != null) {
                    if (!txtUserPass[0].getText().equals(txtUserPassRe[0].getText())) {
                        MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
                        mb.setText(al.bundle.getString("global.error"));
                        mb.setMessage(al.bundle.getString("config.txt40"));
                        mb.open();
                        return;
                    }
                }
                if ((txtAuthPass.isEnabled() && txtAuthPass.getText().length() < 8) || (txtPrivPass.isEnabled() && txtPrivPass.getText().length() < 8)) {
                    MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
                    mb.setText(al.bundle.getString("global.error"));
                    mb.setMessage(al.bundle.getString("info.txt932"));
                    mb.open();
                    return;
                }
                if (txtAdminPass[0] != null) al.getApplicationConfigData().put("admPass", txtAdminPass[0].getText());
                if (txtUserPass[0] != null) al.getApplicationConfigData().put("usrPass", txtUserPass[0].getText());
                al.getApplicationConfigData().put("defSnmpTO", comboTimeOut.getText() + "");
                al.getApplicationConfigData().put("defSnmpRet", comboRet.getText() + "");
                al.getApplicationConfigData().put("defSnmpUsmUser", txtUsmUser.getText());
                al.getApplicationConfigData().put("defSnmpAuthAlg", cbAuthAlg.getText());
                al.getApplicationConfigData().put("defSnmpAuthPass", txtAuthPass.getText());
                al.getApplicationConfigData().put("defSnmpPrivAlg", cbPrivAlg.getText());
                al.getApplicationConfigData().put("defSnmpPrivPass", txtPrivPass.getText());
                al.getApplicationConfigData().put("defSnmpContext", txtContext.getText());
                al.getApplicationConfigData().put("defSnmpGet", txtGetComm.getText());
                al.getApplicationConfigData().put("defSnmpSet", txtSetComm.getText());
                if (btAutoRef.getSelection()) al.getApplicationConfigData().put("poolAuto", "1");
                else al.getApplicationConfigData().put("poolAuto", "0");
                try {
                    al.getApplicationConfigData().put("poolAutoInt", valuesMin[comboAuto.getSelectionIndex()] + "");
                } catch (Exception e2) {
                    al.getApplicationConfigData().put("poolAutoInt", valuesMin[2] + "");
                }
                String oldInterface_v4 = (String) al.getApplicationConfigData().get("defSnmpTrapInterface");
                al.getApplicationConfigData().put("defSnmpTrapInterface", cbIPv4Interf.getText());
                String ipv6_prevState = (String) al.getApplicationConfigData().get("ipv6Enabled");
                String ipv6_prevInterface = (String) al.getApplicationConfigData().get("ipv6Interface");
                if (cbIPv6Interf.getSelectionIndex() == 0) {
                    al.getApplicationConfigData().put("ipv6Enabled", "0");
                } else {
                    al.getApplicationConfigData().put("ipv6Enabled", "1");
                    al.getApplicationConfigData().put("ipv6Interface", cbIPv6Interf.getText());
                }
                String ipv6_newState = (String) al.getApplicationConfigData().get("ipv6Enabled");
                String ipv6_newInterface = (String) al.getApplicationConfigData().get("ipv6Interface");
                boolean restartDeviceCommnuicationInterface = (!oldInterface_v4.equals(cbIPv4Interf.getText())) || (ipv6_newState.equals("1") && (!ipv6_newState.equals(ipv6_prevState) || (!ipv6_prevInterface.equals(ipv6_newInterface))));
                boolean restartSnmpTrapListener = false;
                if (!al.nmpClientMode) {
                    if (btEnTrap[0] != null) {
                        boolean prevState = ((String) al.getApplicationConfigData().get("defSnmpTrapStart")).equals("1");
                        if (btEnTrap[0].getSelection()) {
                            al.getApplicationConfigData().put("defSnmpTrapStart", "1");
                        } else {
                            al.getApplicationConfigData().put("defSnmpTrapStart", "0");
                        }
                        restartSnmpTrapListener = prevState ^ btEnTrap[0].getSelection();
                    }
                }
                boolean restartBootPListener = false;
                if (!al.nmpClientMode) {
                    if (btEnBootpListener[0] != null) {
                        boolean prevState = ((String) al.getApplicationConfigData().get("defBootpListenerStart")).equals("1");
                        if (btEnBootpListener[0].getSelection()) {
                            al.getApplicationConfigData().put("defBootpListenerStart", "1");
                        } else {
                            al.getApplicationConfigData().put("defBootpListenerStart", "0");
                        }
                        restartBootPListener = prevState ^ btEnBootpListener[0].getSelection();
                    }
                }
                if (btDlAutoSave.getSelection()) al.getApplicationConfigData().put("dlAutosave", "1");
                else al.getApplicationConfigData().put("dlAutosave", "0");
                if (btUseCommandMap[0] != null) {
                    if (btUseCommandMap[0].getSelection()) al.getApplicationConfigData().put("swCommandMapUse", "1");
                    else al.getApplicationConfigData().put("swCommandMapUse", "0");
                }
                if (maxThreadSpin[0] != null) {
                    al.getApplicationConfigData().put("maxPollThread", maxThreadSpin[0].getSelection() + "");
                    GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(maxThreadSpin[0].getSelection());
                }
                boolean restartDeviceDiscoveryListeners = false;
                if (!al.nmpClientMode) {
                    if (cbAutoDiscoveryIpv4Interface[0] != null) {
                        String oldDiscoveryInterface_v4 = (String) al.getApplicationConfigData().get("ipv4DiscoveryInterface");
                        al.getApplicationConfigData().put("ipv4DiscoveryInterface", cbAutoDiscoveryIpv4Interface[0].getText());
                        restartDeviceDiscoveryListeners = !oldDiscoveryInterface_v4.equals(cbAutoDiscoveryIpv4Interface[0].getText());
                    }
                    if (cbAutoDiscoveryIpv6Interface[0] != null) {
                        String ipv6_discovery_prevState = (String) al.getApplicationConfigData().get("ipv6DiscoveryEnabled");
                        String ipv6_discovery_prevInterface = (String) al.getApplicationConfigData().get("ipv6DiscoveryInterface");
                        if (cbAutoDiscoveryIpv6Interface[0].getSelectionIndex() == 0) {
                            al.getApplicationConfigData().put("ipv6DiscoveryEnabled", "0");
                        } else {
                            al.getApplicationConfigData().put("ipv6DiscoveryEnabled", "1");
                            al.getApplicationConfigData().put("ipv6DiscoveryInterface", cbAutoDiscoveryIpv6Interface[0].getText());
                        }
                        String ipv6_discovery_newState = (String) al.getApplicationConfigData().get("ipv6DiscoveryEnabled");
                        String ipv6_discovery_newInterface = (String) al.getApplicationConfigData().get("ipv6DiscoveryInterface");
                        restartDeviceDiscoveryListeners = restartDeviceDiscoveryListeners || (ipv6_discovery_newState.equals("1") && (!ipv6_discovery_newState.equals(ipv6_discovery_prevState) || (!ipv6_discovery_prevInterface.equals(ipv6_discovery_newInterface))));
                    }
                }
                if (btSearchForNonMsSnmpDevices[0] != null) {
                    if (btSearchForNonMsSnmpDevices[0].getSelection()) al.getApplicationConfigData().put("disoverNonMsSnmpDevices", "true");
                    else al.getApplicationConfigData().put("disoverNonMsSnmpDevices", "false");
                }
                if (btVlanManagerDataOnPoll[0] != null) {
                    if (btVlanManagerDataOnPoll[0].getSelection()) al.getApplicationConfigData().put("vlanManagerDataOnPoll", "true");
                    else al.getApplicationConfigData().put("vlanManagerDataOnPoll", "false");
                }
                if (btExpanTreeOnDragOver.getSelection()) al.getApplicationConfigData().put("expTreeOnDragOver", "1"); else al.getApplicationConfigData().put("expTreeOnDragOver", "0");
                if (comboDispIp.getSelectionIndex() == 2) al.getApplicationConfigData().put("displayTree", "3"); else if (comboDispIp.getSelectionIndex() == 1) al.getApplicationConfigData().put("displayTree", "2"); else if (comboDispIp.getSelectionIndex() == 3) al.getApplicationConfigData().put("displayTree", "4"); else if (comboDispIp.getSelectionIndex() == 4) al.getApplicationConfigData().put("displayTree", "5");
                else al.getApplicationConfigData().put("displayTree", "1");
                if (btAutoLockDeviceList[0] != null) {
                    if (btAutoLockDeviceList[0].getSelection()) al.getApplicationConfigData().put("autoLockDeviceList", "1");
                    else al.getApplicationConfigData().put("autoLockDeviceList", "0");
                }
                if (btEnLog.getSelection()) {
                    al.getApplicationConfigData().put("logEnabled", "1");
                    EventManager.getEventManager().registerRecipient_logFile(EventManager.EVENT_RECIPIENT_STANDARD_NMP_LOG_FILE_ID);
                } else {
                    al.getApplicationConfigData().put("logEnabled", "0");
                    EventManager.getEventManager().unregisterRecipient(EventManager.EVENT_RECIPIENT_STANDARD_NMP_LOG_FILE_ID);
                }
                al.getApplicationConfigData().put("logSize", spinLogSize.getSelection() + "");
                al.getApplicationConfigData().put("logFileCount", spinLogFilesCount.getSelection() + "");
                if (comboLog.getSelectionIndex() == 0) al.getApplicationConfigData().put("logType", "1"); else if (comboLog.getSelectionIndex() == 1) al.getApplicationConfigData().put("logType", "2");
                else al.getApplicationConfigData().put("logType", "1");
                if (!al.nmpClientMode) {
                    if (btEnMail[0].getSelection()) {
                        al.getApplicationConfigData().put("smtpEnable", "1");
                    } else {
                        al.getApplicationConfigData().put("smtpEnable", "0");
                    }
                    al.getApplicationConfigData().put("smtpAddr", txtSmtpServ[0].getText());
                    al.getApplicationConfigData().put("smtpUser", txtSMTPUser[0].getText());
                    al.getApplicationConfigData().put("smtpPass", txtSMTPPass[0].getText());
                    al.getApplicationConfigData().put("smtpAuthReq", btAuthRequired[0].getSelection() ? "1" : "0");
                    al.getApplicationConfigData().put("smtpEncrypt", "" + cbSmtpEncryption[0].getSelectionIndex());
                    try {
                        int port = Integer.parseInt(txtSMTPPort[0].getText());
                        al.getApplicationConfigData().put("smtpPort", "" + port);
                    } catch (Exception e2) {
                        if (cbSmtpEncryption[0].getSelectionIndex() == 0) {
                            al.getApplicationConfigData().put("smtpPort", "25");
                        } else if (cbSmtpEncryption[0].getSelectionIndex() == 1) {
                            al.getApplicationConfigData().put("smtpPort", "465");
                        } else if (cbSmtpEncryption[0].getSelectionIndex() == 2) {
                            al.getApplicationConfigData().put("smtpPort", "587");
                        }
                    }
                    al.getApplicationConfigData().put("smtpMail", txtSMTPEmailFrom[0].getText());
                    al.getApplicationConfigData().put("smtpRec1", txtSMTPEmailRec1[0].getText());
                    al.getApplicationConfigData().put("smtpRec2", txtSMTPEmailRec2[0].getText());
                    al.getApplicationConfigData().put("smtpRec3", txtSMTPEmailRec3[0].getText());
                }
                al.getApplicationConfigData().put("defFtpLog", txtFtpLog.getText());
                al.getApplicationConfigData().put("defFtpPass", txtFtpPass.getText());
                al.getApplicationConfigData().put("ssUname", txtUmacUser.getText());
                al.getApplicationConfigData().put("ssPass", txtUmacPass.getText());
                al.getApplicationConfigData().put("ssUnameG6", txtUmacUserG6.getText());
                al.getApplicationConfigData().put("ssPassG6", txtUmacPassG6.getText());
                if (btFocusLogTable.getSelection()) al.getApplicationConfigData().put("focusLogTable", "1"); else al.getApplicationConfigData().put("focusLogTable", "0");
                if (btEnBlinkingAlarmIndicator.getSelection()) {
                    al.getApplicationConfigData().put("blinkAlarm", "1");
                    DevicesGuiTree.getDevicesTreeInstance().startTreeTimer();
                } else {
                    al.getApplicationConfigData().put("blinkAlarm", "0");
                    DevicesGuiTree.getDevicesTreeInstance().stopTreeTimer();
                }
                if (btAutoCreateAlarmList.getSelection()) al.getApplicationConfigData().put("autoAlarmList", "1"); else al.getApplicationConfigData().put("autoAlarmList", "0");
                if (btAutoRemoveAlarmList.getSelection()) al.getApplicationConfigData().put("autoRemoveAlarmList", "1"); else al.getApplicationConfigData().put("autoRemoveAlarmList", "0");
                if (btEnSoundAlarm.getSelection()) al.getApplicationConfigData().put("soundAlarm", "1"); else al.getApplicationConfigData().put("soundAlarm", "0");
                DevicesGuiTree.getDevicesTreeInstance().updateTreeItemsText();
                EmailDelivery.getEmailDelivery(false).setupEmailDelivery();
                if (restartDeviceCommnuicationInterface || restartSnmpTrapListener || restartBootPListener || restartDeviceDiscoveryListeners) {
                    NetworkInterfaces.restartNmpProfessionalNetworkServices(restartDeviceCommnuicationInterface, restartSnmpTrapListener, restartBootPListener, restartDeviceDiscoveryListeners);
                }
                // topology manager tooltip items
                al.getApplicationConfigData().put("TM_TOOLTIP_DEVICENAME", miscTmToolTipDeviceNameBt[0].getSelection() ? "1" : "0");
                al.getApplicationConfigData().put("TM_TOOLTIP_MODULE", miscTmToolTipModuleBt[0].getSelection() ? "1" : "0");
                al.getApplicationConfigData().put("TM_TOOLTIP_SLOT", miscTmToolTipSlotBt[0].getSelection() ? "1" : "0");
                al.getApplicationConfigData().put("TM_TOOLTIP_PORTALIAS", miscTmToolTipPortAliasBt[0].getSelection() ? "1" : "0");
                al.getApplicationConfigData().put("TM_TOOLTIP_PORT", miscTmToolTipPortBt[0].getSelection() ? "1" : "0");
                al.getApplicationConfigData().put("TM_TOOLTIP_TXPOWER", miscTmToolTipTxPowerBt[0].getSelection() ? "1" : "0");
                al.getApplicationConfigData().put("TM_TOOLTIP_RXPOWER", miscTmToolTipRxPowerBt[0].getSelection() ? "1" : "0");
                // send "default new device properties" to server if user have sufficient rights
                if (al.nmpClientMode && ClientCommands.getClientCommands().connectionStatus) {
                    int client_rights = ClientLoginManager.getInstance().getRights();
                    if (client_rights == 0 || client_rights == 7) {
                        Properties defaultNewDeviceProperties = al.exportDefaultNewDeviceSettingsToProperties();
                        ClientCommands.getClientCommands().getRemoteConfiguration().setServerDefaultNewDeviceProperties(defaultNewDeviceProperties);
                    }
                }
                shell.close();
            }
        });
        acGd = new GridData();
        acGd.grabExcessHorizontalSpace = true;
        acGd.horizontalAlignment = SWT.FILL;
        Button btClose = new Button(grp, SWT.PUSH);
        btClose.setText(al.bundle.getString("global.buttonClose"));
        btClose.setLayoutData(acGd);
        btClose.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                shell.close();
            }
        });
        Point windowSize = GuiActions.calculateWindowSize(shell);
        if (windowSize == null) {
            shell.pack();
        } else {
            shell.setSize(windowSize);
        }
        shell.setMinimumSize(400, 300);
        shell.open();
        while (!shell.isDisposed()) {
            if (!parentShell.getDisplay().readAndDispatch()) parentShell.getDisplay().sleep();
        }
    }

}
