package com.selvevio.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.applicationLogic.SelvevioMibDataResolver;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.device.modularSystem.crossbar.CrossbarAlarmSettingsWindow;
import com.selvevio.device.modularSystem.crossbar.CrossbarDeviceInfoWindow;
import com.selvevio.device.modularSystem.crossbar.CrossbarOperationModeSettingsWindow;
import com.selvevio.device.modularSystem.crossbar.CrossbarRetimerSettingsWindow;
import com.selvevio.device.modularSystem.geam.GeamSettingsWindow;
import com.selvevio.deviceDataBeans.DeviceObject;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * Builds the modal module information dialog of a modular device from one map of plug-in values;
 * the method reads al throughout.
 */
public class GuiLogicAndAdditionalWindows {

    /**
     * Must be assigned before displayModuleInformationWindow runs, since every caption is taken
     * from al.bundle.
     */
    public ApplicationLogic al;

    /**
     * Shows a modal dialog with the data of one slot, or of slot and slot + 1 when tdm is true.
     * Values come from hmParPlug, keyed by a prefix plus an index. The method runs its own event
     * loop and only returns once the dialog is closed.
     */
    protected void displayModuleInformationWindow(Shell sShell, String networkAddress, DeviceObject deviceObject, HashMap<String, String> hmParPlug, int slot, boolean tdm) {
        // slot is reassigned for agent modules further down, so it is not effectively final and
        // cannot be captured by the anonymous listeners. This copy keeps the slot number the
        // method was called with for the crossbar and GEAM windows.
        int slotNoFin = slot;
        //single slot logic
        if (tdm == false) {
            // With no map, or with an absent or "unknown" article number for the slot, the method
            // returns without showing anything.
            if ((hmParPlug != null) && (hmParPlug.get("artNo." + slot) != null) && (!hmParPlug.get("artNo." + slot).equals("unknown"))) {
                GridLayout gl = new GridLayout();
                gl.numColumns = 1;
                gl.makeColumnsEqualWidth = true;
                gl.marginHeight = 3;
                gl.marginWidth = 3;
                final Shell moduleInfoShell = new Shell(sShell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE);
                moduleInfoShell.setText(al.bundle.getString("info.txt119") + " - slot: " + slot);
                // The dialog sits at a fixed height of 20 and is roughly centred for a 300 pixel
                // wide dialog. A parent at x 100 with width 800 gives x = 100 + 400 - 150 = 350.
                moduleInfoShell.setLocation(sShell.getLocation().x + (sShell.getSize().x / 2) - 150, 20);
                moduleInfoShell.setImage(sShell.getImage());
                moduleInfoShell.setLayout(gl);

                GridData gd = new GridData();
                gd.grabExcessHorizontalSpace = true;
                gd.horizontalAlignment = GridData.FILL;
                GridLayout glGeneralInfo = new GridLayout();
                glGeneralInfo.numColumns = 2;
                glGeneralInfo.makeColumnsEqualWidth = false;
                glGeneralInfo.marginHeight = 10;
                glGeneralInfo.marginWidth = 10;
                glGeneralInfo.horizontalSpacing = 25;
                Group grp = new Group(moduleInfoShell, SWT.NONE);
                grp.setText(al.bundle.getString("info.txt1"));
                grp.setLayoutData(gd);
                grp.setLayout(glGeneralInfo);
                //general Infos                
                String[] labels = {al.bundle.getString("ipReq.art"), al.bundle.getString("ipReq.ser"), al.bundle.getString("config.txt16")};
                // Map keys are a prefix plus the slot number, for example "artNo.3". labels and
                // keysGeneral are paired by index.
                String[] keysGeneral = {"artNo.", "serNo.", "description."};
                for (int i = 0; i < keysGeneral.length; i++) {
                    Label l = new Label(grp, SWT.NONE);
                    l.setText(labels[i]);
                    l.pack();
                    GridData gdGeneralInfo = new GridData();
                    // pack runs first because the label size is only known after it. The caption
                    // column takes the caption width, and the value column below takes at least
                    // 200 pixels.
                    gdGeneralInfo.widthHint = l.getSize().x;
                    gdGeneralInfo.horizontalAlignment = GridData.FILL;
                    l.setLayoutData(gdGeneralInfo);
                    l = new Label(grp, SWT.NONE);
                    if (hmParPlug.get(keysGeneral[i] + slot) != null) {
                        l.setText(hmParPlug.get(keysGeneral[i] + slot));
                    } else {
                        l.setText(al.bundle.getString("info.txt68"));
                    }
                    l.pack();
                    gdGeneralInfo = new GridData();
                    gdGeneralInfo.widthHint = Math.max(l.getSize().x, 200);
                    gdGeneralInfo.horizontalAlignment = GridData.BEGINNING;
                    l.setLayoutData(gdGeneralInfo);
                }
                //additional port infos 
                gd = new GridData();
                gd.grabExcessHorizontalSpace = true;
                gd.horizontalAlignment = GridData.FILL;
                GridLayout glPortAddInfo = new GridLayout();
                glPortAddInfo.numColumns = 2;
                glPortAddInfo.makeColumnsEqualWidth = false;
                glPortAddInfo.marginHeight = 10;
                glPortAddInfo.marginWidth = 10;
                glPortAddInfo.horizontalSpacing = 25;
                // Article lists are compared in two ways. exceptions and the group lists below use
                // exact equals, while noSupport and configurable use startsWith, so "MS416195M"
                // also matches longer article numbers with that prefix. An article only reaches
                // the agent, power, fan or modem handling if it is also listed in exceptions.
                String[] exceptions = {"MS416020", "MS416020-B", "MS416004M", "MS416005M", "MS416005M-24", "MS416050", "MS416051", "MS416040M"};
                String[] noSupport = {"MS41522"};
                String[] configurable = {"MS416195M", "MS416453MR"};
                String[] agents = {"MS416020", "MS416020-B"};
                String[] modems = {"MS416050", "MS416051"};
                String[] power = {"MS416004M", "MS416005M", "MS416005M-24"};
                String[] fan = {"MS416040M"};
                boolean exception = false;
                boolean support = true;
                boolean config = false;
                for (String article : exceptions) {
                    if ((hmParPlug.get("artNo." + slot) != null) && (hmParPlug.get("artNo." + slot).equals(article))) {
                        exception = true;
                        break;
                    }
                }
                for (String article : noSupport) {
                    if ((hmParPlug.get("artNo." + slot) != null) && (hmParPlug.get("artNo." + slot).startsWith(article))) {
                        support = false;
                        break;
                    }
                }
                for (String article : configurable) {
                    if ((hmParPlug.get("artNo." + slot) != null) && (hmParPlug.get("artNo." + slot).startsWith(article))) {
                        config = true;
                        break;
                    }
                }
                grp = new Group(moduleInfoShell, SWT.NONE);
                grp.setLayoutData(gd);
                grp.setLayout(glPortAddInfo);
                // When support is false neither branch runs, and the port group is added without
                // title or content.
                if ((exception == false) && (support == true)) {
                    grp.setText(al.bundle.getString("info.txt120"));
                    //default device port data
                    if ((hmParPlug.get("artNo." + slot) == null) || (hmParPlug.get("artNo." + slot).indexOf("MS416195") == -1)) {
                        // The first four keys are link states and the last four the matching port
                        // values at index i + 4. Moving an entry breaks that pairing.
                        String[] keysPort = {"tpLink1.", "fbLink1.", "tpLink2.", "fbLink2.", "tpPort1.", "fbPort1.", "tpPort2.", "fbPort2."};
                        int count = 1;
                        for (int i = 0; i < 4; i++) {
                            String link = hmParPlug.get(keysPort[i] + slot);
                            String port = hmParPlug.get(keysPort[i + 4] + slot);

                            // "-255" marks an absent port; such pairs are skipped and do not
                            // advance count. Visible ports are therefore numbered without gaps,
                            // for example 1 and 2 when only tpLink1 and tpLink2 are present.
                            if ((link != null) && (port != null) && (!link.equals("-255")) && (!port.equals("-255"))) {
                                //General port data
                                Label l = new Label(grp, SWT.NONE);
                                l.setText(al.bundle.getString("info.txt104") + " " + count + ":");
                                l.pack();
                                GridData gdGeneralInfo = new GridData();
                                gdGeneralInfo.widthHint = l.getSize().x;
                                gdGeneralInfo.horizontalAlignment = GridData.FILL;
                                l.setLayoutData(gdGeneralInfo);
                                l = new Label(grp, SWT.NONE);
                                // Link "0" is drawn red and "1" dark green; any other value keeps
                                // the default colour.
                                if (link.equals("0")) {
                                    l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_RED));
                                } else if (link.equals("1")) {
                                    l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
                                }
                                l.setText(SelvevioMibDataResolver.linkStatusResolver(link));
                                l.pack();
                                gdGeneralInfo = new GridData();
                                gdGeneralInfo.widthHint = Math.max(l.getSize().x, 200);
                                gdGeneralInfo.horizontalAlignment = GridData.BEGINNING;
                                l.setLayoutData(gdGeneralInfo);
                                //speed data
                                l = new Label(grp, SWT.NONE);
                                l.setText(al.bundle.getString("info.txt151") + " " + count + ":");
                                l.pack();
                                gdGeneralInfo = new GridData();
                                gdGeneralInfo.widthHint = l.getSize().x;
                                gdGeneralInfo.horizontalAlignment = GridData.FILL;
                                l.setLayoutData(gdGeneralInfo);
                                l = new Label(grp, SWT.NONE);
                                // MS416453MR shows the fixed text "SFP" instead of a resolved port
                                // value.
                                if ((hmParPlug.get("artNo." + slot) == null) || (hmParPlug.get("artNo." + slot).equals("MS416453MR"))) {
                                    l.setText("SFP");
                                } else {
                                    // Indices 0 and 2 are the tpLink entries and pass true to
                                    // portResolver; the fbLink entries pass false.
                                    if (i == 0 || i == 2) {
                                        l.setText(SelvevioMibDataResolver.portResolver(port, true));
                                    } else {
                                        l.setText(SelvevioMibDataResolver.portResolver(port, false));
                                    }
                                }
                                l.pack();
                                gdGeneralInfo = new GridData();
                                gdGeneralInfo.widthHint = Math.max(l.getSize().x, 200);
                                gdGeneralInfo.horizontalAlignment = GridData.BEGINNING;
                                l.setLayoutData(gdGeneralInfo);
                                count++;
                            }
                        }
                        //additional geam ports
                    } else {
                        // Channel data is only scanned when index 1 exists. Indices 1 to 84 are
                        // checked, and anything above 84 is ignored. Slot ids are compared as
                        // text, so "03" would not match slot 3.
                        if (hmParPlug.containsKey("geamChannelSlotId.1")) {
                            ArrayList<String> indexList = new ArrayList<String>();
                            for (int i = 1; i <= 84; i++) {
                                String slotId = hmParPlug.get("geamChannelSlotId." + i);
                                if ((slotId != null) && (slotId.equals("" + slot))) {
                                    indexList.add("" + i);
                                }
                            }
                            //geam ports data fill
                            if (indexList.size() > 0) {
                                int count = 1;
                                for (int i = 0; i < indexList.size(); i++) {
                                    // A channel needs both an FX and a TX link entry; otherwise it
                                    // is skipped and does not take a number.
                                    if ((hmParPlug.containsKey("geamChannelFxLink." + indexList.get(i))) && (hmParPlug.containsKey("geamChannelTxLink." + indexList.get(i)))) {
                                        String fxLink = hmParPlug.get("geamChannelFxLink." + indexList.get(i));
                                        String txLink = hmParPlug.get("geamChannelTxLink." + indexList.get(i));

                                        Label l = new Label(grp, SWT.NONE);
                                        l.setText(al.bundle.getString("info.txt924") + " " + count + " FX Link:");
                                        l.pack();
                                        GridData gdGeneralInfo = new GridData();
                                        gdGeneralInfo.grabExcessHorizontalSpace = false;
                                        gdGeneralInfo.horizontalAlignment = GridData.FILL;
                                        l.setLayoutData(gdGeneralInfo);
                                        l = new Label(grp, SWT.NONE);
                                        // "2" shows off in red and "1" on in dark green; any other
                                        // value leaves the label empty.
                                        if (fxLink.equals("2")) {
                                            l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_RED));
                                            l.setText("off");
                                        } else if (fxLink.equals("1")) {
                                            l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
                                            l.setText("on");
                                        }
                                        l.pack();
                                        gdGeneralInfo = new GridData();
                                        gdGeneralInfo.grabExcessHorizontalSpace = true;
                                        gdGeneralInfo.horizontalAlignment = GridData.BEGINNING;
                                        l.setLayoutData(gdGeneralInfo);
                                        //right side
                                        l = new Label(grp, SWT.NONE);
                                        l.setText(al.bundle.getString("info.txt924") + " " + count + " TX Link:");
                                        l.pack();
                                        gdGeneralInfo = new GridData();
                                        gdGeneralInfo.grabExcessHorizontalSpace = false;
                                        gdGeneralInfo.horizontalAlignment = GridData.FILL;
                                        l.setLayoutData(gdGeneralInfo);
                                        l = new Label(grp, SWT.NONE);
                                        if (txLink.equals("2")) {
                                            l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_RED));
                                            l.setText("off");
                                        } else if (txLink.equals("1")) {
                                            l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
                                            l.setText("on");
                                        }
                                        l.pack();
                                        gdGeneralInfo = new GridData();
                                        gdGeneralInfo.grabExcessHorizontalSpace = true;
                                        gdGeneralInfo.horizontalAlignment = GridData.BEGINNING;
                                        l.setLayoutData(gdGeneralInfo);
                                        count++;
                                    }
                                }
                            }
                        }
                    }
                    // Additional SFP data                    
                    if (hmParPlug.containsKey("extPortSlotId.1")) {
                        ArrayList<String> indexList = new ArrayList<String>();
                        for (int i = 1; i <= 112; i++) {
                            String slotId = hmParPlug.get("extPortSlotId." + i);
                            if ((slotId != null) && (slotId.equals("" + slot))) {
                                indexList.add("" + i);
                            }
                        }
                        //get sfps data
                        if (indexList.size() > 0) {
                            gd = new GridData();
                            gd.grabExcessHorizontalSpace = true;
                            gd.horizontalAlignment = GridData.FILL;
                            GridLayout glSfpInfo = new GridLayout();
                            // The grid has one caption column plus one column per SFP found for
                            // this slot. With two SFPs it has 3 columns and 9 rows, one row per
                            // entry of keysSfp.
                            glSfpInfo.numColumns = indexList.size() + 1;
                            glSfpInfo.makeColumnsEqualWidth = false;
                            glSfpInfo.marginHeight = 10;
                            glSfpInfo.marginWidth = 10;
                            glSfpInfo.horizontalSpacing = 15;
                            grp = new Group(moduleInfoShell, SWT.NONE);
                            grp.setText("SFP " + al.bundle.getString("info.txt225"));
                            grp.setLayoutData(gd);
                            grp.setLayout(glSfpInfo);
                            // labelsSfp and keysSfp are paired by index, so both arrays must keep
                            // the same length and order.
                            String[] labelsSfp = new String[]{al.bundle.getString("info.txt69"), al.bundle.getString("ipReq.art"), al.bundle.getString("ipReq.ser"), al.bundle.getString("info.txt122"), al.bundle.getString("info.txt85"), "TX-" + al.bundle.getString("info.txt110") + " [dBm]:", "RX-" + al.bundle.getString("info.txt110") + " [dBm]:", al.bundle.getString("info.txt123"), al.bundle.getString("info.txt124")};
                            String[] keysSfp = new String[]{"extPortNumber.", "extPortArticleNumber.", "extPortSerialNumber.", "extPortWaveLength.", "extPortLaserCurrent.", "extPortTransmittedPower.", "extPortReceivedPower.", "extPortLaserTemperature.", "extPortModuleVoltage."};
                            for (int i = 0; i < labelsSfp.length; i++) {
                                GridData gdSfp = new GridData();
                                gdSfp.grabExcessHorizontalSpace = false;
                                gdSfp.horizontalAlignment = GridData.BEGINNING;
                                Label l = new Label(grp, SWT.NONE);
                                l.setText(labelsSfp[i]);
                                l.setLayoutData(gdSfp);
                                for (int j = 0; j < indexList.size(); j++) {
                                    gdSfp = new GridData();
                                    gdSfp.grabExcessHorizontalSpace = false;
                                    gdSfp.horizontalAlignment = GridData.BEGINNING;
                                    l = new Label(grp, SWT.NONE);
                                    // The label is created even when the value is missing, so
                                    // every row keeps one cell per SFP column. Skipping it would
                                    // shift all following values into the wrong columns.
                                    if (hmParPlug.get(keysSfp[i] + indexList.get(j)) != null) {
                                        // "-255" stands for an absent reading and is replaced by a
                                        // translated text.
                                        if (hmParPlug.get(keysSfp[i] + indexList.get(j)).equals("-255")) {
                                            l.setText(al.bundle.getString("info.txt67"));
                                        } else {
                                            l.setText(hmParPlug.get(keysSfp[i] + indexList.get(j)));
                                        }
                                    }
                                    l.setLayoutData(gdSfp);
                                }
                            }
                        }
                    } else {
                        // This box opens before the info window itself. MessageBox.open blocks
                        // until the user dismisses it, and the info window still opens afterwards.
                        if ((hmParPlug.get("artNo." + slot) != null) && (hmParPlug.get("artNo." + slot).equals("MS416453MR")) && (!hmParPlug.containsKey("ocbIndex.1"))) {
                            MessageBox mb = new MessageBox(moduleInfoShell, SWT.ICON_ERROR);
                            mb.setText(al.bundle.getString("info.txt125"));
                            mb.setMessage(al.bundle.getString("info.txt126") + "\n\n" + al.bundle.getString("info.txt139") + "\n" + al.bundle.getString("info.txt140"));
                            mb.open();
                        }
                    }
                } else if ((exception == true) && (support == true)) {
                    grp.setText(al.bundle.getString("stock.txt4"));
                    String labelsAgent[] = {al.bundle.getString("info.txt37"), al.bundle.getString("info.txt105"), "GSM " + al.bundle.getString("info.txt103"), "GSM " + al.bundle.getString("info.txt128"), "GSM " + al.bundle.getString("info.txt129")};
                    String keysAgent[] = {"agentVersion.", "agentSpeed.", "agentGsmMode.", "agentGsmLocalPhone.", "agentGsmRemotePhone."};
                    String labelsPower[] = {al.bundle.getString("info.txt130"), al.bundle.getString("info.txt131"), al.bundle.getString("info.txt132")};
                    String keysPower[] = {"modulePower.", "modulePowerLoad.", "modulePowerStat."};
                    String labelsOther[] = {al.bundle.getString("info.txt133")};
                    // With an empty prefix the lookup key is the bare slot number, for example "5"
                    // for slot 5. Fan, modem and unmatched articles show the entry stored under
                    // that key.
                    String keysOther[] = {""};
                    String labelsAdd[] = {""};
                    String keysAdd[] = {""};
                    boolean match = false;
                    if (!match) {
                        for (String article : agents) {
                            if ((hmParPlug.get("artNo." + slot) != null) && (hmParPlug.get("artNo." + slot).equals(article))) {
                                match = true;
                                labelsAdd = labelsAgent;
                                keysAdd = keysAgent;
                                // From here on, agent values are read from keys ending in "0"
                                // instead of the slot number. The diagnosis rows below therefore
                                // read "moduleTemp.0" and "moduleAlarm.0". The listeners use
                                // slotNoFin, which still holds the caller's slot.
                                slot = 0;
                                break;
                            }
                        }
                    }
                    if (!match) {
                        for (String article : power) {
                            if ((hmParPlug.get("artNo." + slot) != null) && (hmParPlug.get("artNo." + slot).equals(article))) {
                                match = true;
                                labelsAdd = labelsPower;
                                keysAdd = keysPower;
                                break;
                            }
                        }
                    }
                    if (!match) {
                        for (String article : fan) {
                            if ((hmParPlug.get("artNo." + slot) != null) && (hmParPlug.get("artNo." + slot).equals(article))) {
                                match = true;
                                labelsAdd = labelsOther;
                                keysAdd = keysOther;
                                break;
                            }
                        }
                    }
                    if (!match) {
                        for (String article : modems) {
                            if ((hmParPlug.get("artNo." + slot) != null) && (hmParPlug.get("artNo." + slot).equals(article))) {
                                match = true;
                                labelsAdd = labelsOther;
                                keysAdd = keysOther;
                                break;
                            }
                        }
                    }
                    // Articles listed in exceptions but in none of the groups fall back to the
                    // single row of labelsOther.
                    if (!match) {
                        labelsAdd = labelsOther;
                        keysAdd = keysOther;
                    }

                    for (int i = 0; i < labelsAdd.length; i++) {
                        Label l = new Label(grp, SWT.NONE);
                        l.setText(labelsAdd[i]);
                        GridData gdGeneralInfo = new GridData();
                        gdGeneralInfo.grabExcessHorizontalSpace = true;
                        gdGeneralInfo.horizontalAlignment = GridData.FILL;
                        l.setLayoutData(gdGeneralInfo);
                        l.pack();
                        gdGeneralInfo = new GridData();
                        gdGeneralInfo.horizontalAlignment = GridData.BEGINNING;
                        l = new Label(grp, SWT.NONE);
                        if (hmParPlug.get(keysAdd[i] + slot) != null) {
                            //power supply status
                            if ((keysAdd == keysPower) && (keysAdd[i].equals("modulePowerStat."))) {
                                if (hmParPlug.get(keysAdd[i] + slot).equals("0")) {
                                    l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_RED));
                                } else if (hmParPlug.get(keysAdd[i] + slot).equals("1")) {
                                    l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
                                }
                                String val = hmParPlug.get(keysAdd[i] + slot);
                                String str = SelvevioMibDataResolver.powerStatusResolver(val);
                                l.setText(str);
                                //gsm mode
                            } else if ((keysAdd == keysAgent) && (keysAdd[i].equals("agentGsmMode."))) {
                                String val = hmParPlug.get(keysAdd[i] + slot);
                                String str = SelvevioMibDataResolver.gsmModeResolver(val);
                                l.setText(str);
                            } else {
                                l.setText(hmParPlug.get(keysAdd[i] + slot));
                            }
                            // The label has not been packed yet, so its size is still 0 and the
                            // hint comes out as 200.
                            gdGeneralInfo.widthHint = Math.max(l.getSize().x, 200);
                        } else {
                            l.setText("");
                            gdGeneralInfo.widthHint = l.getSize().x;
                        }
                        l.pack();
                        l.setLayoutData(gdGeneralInfo);
                    }
                }
                //diagnosis data
                gd = new GridData();
                gd.grabExcessHorizontalSpace = true;
                gd.horizontalAlignment = GridData.FILL;
                GridLayout glDiagInfo = new GridLayout();
                glDiagInfo.numColumns = 2;
                glDiagInfo.makeColumnsEqualWidth = false;
                glDiagInfo.marginHeight = 10;
                glDiagInfo.marginWidth = 10;
                glDiagInfo.horizontalSpacing = 25;
                grp = new Group(moduleInfoShell, SWT.NONE);
                grp.setText(al.bundle.getString("info.txt134"));
                grp.setLayoutData(gd);
                grp.setLayout(glGeneralInfo);
                String[] labelsDiag = {al.bundle.getString("info.txt40"), al.bundle.getString("global.status")};
                String[] keysDiag = {"moduleTemp.", "moduleAlarm."};
                for (int i = 0; i < keysDiag.length; i++) {
                    Label l = new Label(grp, SWT.NONE);
                    l.setText(labelsDiag[i]);
                    l.pack();
                    GridData gdGeneralInfo = new GridData();
                    gdGeneralInfo.widthHint = l.getSize().x;
                    gdGeneralInfo.horizontalAlignment = GridData.FILL;
                    l.setLayoutData(gdGeneralInfo);
                    l = new Label(grp, SWT.NONE);
                    if (hmParPlug.get(keysDiag[i] + slot) != null) {
                        //alarm status
                        if (i == 1) {
                            String str = SelvevioMibDataResolver.alarmResolver(hmParPlug.get(keysDiag[i] + slot));
                            // Alarm colours run the other way round from link colours: "0" is dark
                            // green, "1" red and "2" dark yellow. Other values keep the default
                            // colour.
                            if (hmParPlug.get(keysDiag[i] + slot).equals("0")) {
                                l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
                            } else if (hmParPlug.get(keysDiag[i] + slot).equals("1")) {
                                l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_RED));
                            } else if (hmParPlug.get(keysDiag[i] + slot).equals("2")) {
                                l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW));
                            }
                            l.setText(str);
                        } else {
                            l.setText(hmParPlug.get(keysDiag[i] + slot));
                        }
                    } else {
                        l.setText(al.bundle.getString("info.txt68"));
                    }
                    l.pack();
                    gdGeneralInfo = new GridData();
                    gdGeneralInfo.widthHint = Math.max(l.getSize().x, 200);
                    gdGeneralInfo.horizontalAlignment = GridData.BEGINNING;
                    l.setLayoutData(gdGeneralInfo);
                }
                if (config == true) {

                    //check edit rights
                    boolean validate = false;
                    // In client mode the edit right comes from the login manager, otherwise from
                    // the local admin login. Without it, no configuration group is added.
                    if (al.nmpClientMode) {
                        if (ClientLoginManager.getInstance().getDeviceDataEditRights()) {
                            validate = true;
                        }
                    } else {
                        if (al.getAdminLoggedStatus()) {
                            validate = true;
                        }
                    }
                    if (validate) {
                        gd = new GridData();
                        gd.grabExcessHorizontalSpace = true;
                        gd.horizontalAlignment = GridData.FILL;
                        // MS416453MR needs an exact match here, while MS416195M modules are
                        // matched by prefix.
                        if ((hmParPlug.get("artNo." + slot) != null) && (hmParPlug.get("artNo." + slot).equals("MS416453MR"))) {
                            final GridLayout glDiagAction = new GridLayout();
                            glDiagAction.numColumns = 2;
                            glDiagAction.makeColumnsEqualWidth = true;
                            glDiagAction.marginHeight = 5;
                            glDiagAction.marginWidth = 5;
                            grp = new Group(moduleInfoShell, SWT.NONE);
                            grp.setLayoutData(gd);
                            grp.setText(al.bundle.getString("popup.dev.txt2"));
                            grp.setLayout(glDiagAction);
                            GridData gdConf = new GridData();
                            gdConf.grabExcessHorizontalSpace = true;
                            gdConf.horizontalAlignment = GridData.FILL;
                            Button bt1 = new Button(grp, SWT.PUSH);
                            bt1.setText(al.bundle.getString("info.txt135"));
                            bt1.setLayoutData(gdConf);
                            gdConf = new GridData();
                            gdConf.grabExcessHorizontalSpace = true;
                            gdConf.horizontalAlignment = GridData.FILL;
                            Button bt3 = new Button(grp, SWT.PUSH);
                            bt3.setText(al.bundle.getString("info.txt136"));
                            bt3.setLayoutData(gdConf);
                            gdConf = new GridData();
                            gdConf.grabExcessHorizontalSpace = true;
                            gdConf.horizontalAlignment = GridData.FILL;
                            Button bt4 = new Button(grp, SWT.PUSH);
                            bt4.setText(al.bundle.getString("info.txt137"));
                            bt4.setLayoutData(gdConf);
                            gdConf = new GridData();
                            gdConf.grabExcessHorizontalSpace = true;
                            gdConf.horizontalAlignment = GridData.FILL;
                            Button bt5 = new Button(grp, SWT.PUSH);
                            bt5.setText(al.bundle.getString("info.txt138"));
                            bt5.setLayoutData(gdConf);
                            // The listeners capture hmParPlug, deviceObject and moduleInfoShell,
                            // so these must stay effectively final.
                            bt1.addSelectionListener(new SelectionAdapter() {
                                @Override
                                public void widgetSelected(SelectionEvent e) {
                                    // The check runs on each click against the shared map. The
                                    // window opens if ocbIndex.1, ocbPortIndex.1 and
                                    // ocbAlarmIndex.1 are present at that moment, not when the
                                    // dialog was built. All four crossbar buttons use the same
                                    // check.
                                    if ((hmParPlug.get("ocbIndex.1") == null) || (hmParPlug.get("ocbPortIndex.1") == null) || (hmParPlug.get("ocbAlarmIndex.1") == null)) {
                                        MessageBox mb = new MessageBox(moduleInfoShell, SWT.ICON_ERROR);
                                        mb.setText(al.bundle.getString("info.txt125"));
                                        mb.setMessage(al.bundle.getString("info.txt139") + "\n" + al.bundle.getString("info.txt140"));
                                        mb.open();
                                    } else {
                                        new CrossbarDeviceInfoWindow().crossbarDeviceInfoWindow(moduleInfoShell, slotNoFin, hmParPlug);
                                    }
                                }
                            });
                            bt3.addSelectionListener(new SelectionAdapter() {
                                @Override
                                public void widgetSelected(SelectionEvent e) {
                                    if ((hmParPlug.get("ocbIndex.1") == null) || (hmParPlug.get("ocbPortIndex.1") == null) || (hmParPlug.get("ocbAlarmIndex.1") == null)) {
                                        MessageBox mb = new MessageBox(moduleInfoShell, SWT.ICON_ERROR);
                                        mb.setText(al.bundle.getString("info.txt125"));
                                        mb.setMessage(al.bundle.getString("info.txt139") + "\n" + al.bundle.getString("info.txt140"));
                                        mb.open();
                                    } else {
                                        new CrossbarOperationModeSettingsWindow().crossbarOperationModeWindow(moduleInfoShell, slotNoFin, deviceObject, hmParPlug);
                                    }
                                }
                            });
                            bt4.addSelectionListener(new SelectionAdapter() {
                                @Override
                                public void widgetSelected(SelectionEvent e) {
                                    if ((hmParPlug.get("ocbIndex.1") == null) || (hmParPlug.get("ocbPortIndex.1") == null) || (hmParPlug.get("ocbAlarmIndex.1") == null)) {
                                        MessageBox mb = new MessageBox(moduleInfoShell, SWT.ICON_ERROR);
                                        mb.setText(al.bundle.getString("info.txt125"));
                                        mb.setMessage(al.bundle.getString("info.txt139") + "\n" + al.bundle.getString("info.txt140"));
                                        mb.open();
                                    } else {
                                        new CrossbarAlarmSettingsWindow().crossbarAlarmSettingsWindow(moduleInfoShell, slotNoFin, deviceObject, hmParPlug);
                                    }
                                }
                            });
                            bt5.addSelectionListener(new SelectionAdapter() {
                                @Override
                                public void widgetSelected(SelectionEvent e) {
                                    if ((hmParPlug.get("ocbIndex.1") == null) || (hmParPlug.get("ocbPortIndex.1") == null) || (hmParPlug.get("ocbAlarmIndex.1") == null)) {
                                        MessageBox mb = new MessageBox(moduleInfoShell, SWT.ICON_ERROR);
                                        mb.setText(al.bundle.getString("info.txt125"));
                                        mb.setMessage(al.bundle.getString("info.txt139") + "\n" + al.bundle.getString("info.txt140"));
                                        mb.open();
                                    } else {
                                        new CrossbarRetimerSettingsWindow().crossbarRetimerSettingsWindow(moduleInfoShell, slotNoFin, deviceObject, hmParPlug);
                                    }
                                }
                            });
                        } else if ((hmParPlug.get("artNo." + slot) != null) && (hmParPlug.get("artNo." + slot).startsWith("MS416195M")))
                        {
                            final GridLayout glDiagAction = new GridLayout();
                            glDiagAction.numColumns = 1;
                            glDiagAction.makeColumnsEqualWidth = true;
                            glDiagAction.marginHeight = 5;
                            glDiagAction.marginWidth = 5;
                            grp = new Group(moduleInfoShell, SWT.NONE);
                            grp.setLayoutData(gd);
                            grp.setText(al.bundle.getString("popup.dev.txt2"));
                            grp.setLayout(glDiagAction);
                            GridData gdConf = new GridData();
                            gdConf.grabExcessHorizontalSpace = true;
                            gdConf.horizontalAlignment = GridData.FILL;
                            Button bt1 = new Button(grp, SWT.PUSH);
                            bt1.setText(al.bundle.getString("main.menu.devConfig"));
                            bt1.setLayoutData(gdConf);
                            bt1.addSelectionListener(new SelectionAdapter() {
                                @Override
                                public void widgetSelected(SelectionEvent e) {
                                    new GeamSettingsWindow().settingsWindow(moduleInfoShell, slotNoFin, deviceObject, hmParPlug);
                                }
                            });
                            // Without GEAM channel data the configuration button stays visible but
                            // disabled.
                            if (hmParPlug.get("geamChannelIndex.1") == null) {
                                bt1.setEnabled(false);
                            }
                        }
                    }
                }
                //close button
                gd = new GridData();
                gd.grabExcessHorizontalSpace = true;
                gd.horizontalAlignment = GridData.FILL;
                // The close button gets its own group so it always stays below every data group.
                final GridLayout glDiagAction = new GridLayout();
                glDiagAction.numColumns = 1;
                glDiagAction.makeColumnsEqualWidth = false;
                glDiagAction.marginHeight = 5;
                glDiagAction.marginWidth = 5;
                grp = new Group(moduleInfoShell, SWT.NONE);
                grp.setLayoutData(gd);
                grp.setLayout(glDiagAction);
                GridData gdA = new GridData();
                gdA.horizontalAlignment = GridData.FILL;
                gdA.grabExcessHorizontalSpace = true;
                Button btClose = new Button(grp, SWT.PUSH);
                btClose.setText(al.bundle.getString("global.buttonClose"));
                btClose.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        moduleInfoShell.close();
                    }
                });
                btClose.setLayoutData(gdA);
                // pack sizes the shell to all groups, so it must run after the last widget is
                // added.
                moduleInfoShell.pack();
                // open does not block. The loop below keeps dispatching events until the shell is
                // disposed, which close() on the shell brings about, so the method only returns
                // after the dialog is gone.
                moduleInfoShell.open();
                //wait until the module info window is closed
                while (!moduleInfoShell.isDisposed()) {
                    //check if some of task(s) are waiting for execution
                    if (!GuiDisplay.getDisplayInstance().readAndDispatch()) {
                        // sleep waits for the next event so the loop does not spin while the
                        // dialog is idle.
                        GuiDisplay.getDisplayInstance().sleep();
                    }
                }
            }
            //tdm logic
        } else {
            // Two columns place the two slot groups side by side. If one slot is skipped, the
            // other takes the first column.
            GridLayout gl = new GridLayout();
            gl.numColumns = 2;
            gl.makeColumnsEqualWidth = false;
            gl.marginHeight = 3;
            gl.marginWidth = 3;
            final Shell moduleInfoShell = new Shell(sShell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE);
            // The tdm view always covers slot and slot + 1 and reads hmParPlug without a null
            // check, so a map must be passed.
            moduleInfoShell.setText(al.bundle.getString("info.txt119") + " - slots: " + slot + " & " + (slot + 1));
            moduleInfoShell.setImage(sShell.getImage());
            moduleInfoShell.setLayout(gl);
            //slot loop
            for (int slNo = 0; slNo < 2; slNo++) {

                // Each slot is skipped when its article number is missing or "unknown". The dialog
                // still opens, holding only the close button if both slots are skipped.
                if ((hmParPlug.get("artNo." + (slot + slNo)) != null) && (!hmParPlug.get("artNo." + (slot + slNo)).equals("unknown"))) {

                    GridData shellGd = new GridData();
                    shellGd.grabExcessHorizontalSpace = true;
                    shellGd.horizontalAlignment = GridData.FILL;

                    GridLayout glMainGrp = new GridLayout();
                    glMainGrp.numColumns = 1;
                    glMainGrp.makeColumnsEqualWidth = false;

                    Group mainGrp = new Group(moduleInfoShell, SWT.NONE);
                    // slNo 0 is slot, shown as the upper one; slNo 1 is slot + 1, shown as the
                    // lower one.
                    mainGrp.setText(slNo == 0 ? "Upper Slot" : "Lower Slot");
                    mainGrp.setLayoutData(shellGd);
                    mainGrp.setLayout(glMainGrp);

                    //General info

                    GridLayout glGeneralInfo = new GridLayout();
                    glGeneralInfo.numColumns = 2;
                    glGeneralInfo.makeColumnsEqualWidth = false;
                    glGeneralInfo.marginHeight = 10;
                    glGeneralInfo.marginWidth = 10;
                    glGeneralInfo.horizontalSpacing = 25;
                    GridData gd = new GridData();
                    gd.grabExcessHorizontalSpace = true;
                    gd.horizontalAlignment = GridData.FILL;

                    Group grp = new Group(mainGrp, SWT.NONE);
                    grp.setText(al.bundle.getString("info.txt1"));
                    grp.setLayoutData(gd);

                    grp.setLayout(glGeneralInfo);

                    //general Infos                
                    String[] labels = {al.bundle.getString("ipReq.art"), al.bundle.getString("ipReq.ser"), al.bundle.getString("config.txt16")};
                    String[] keysGeneral = {"artNo.", "serNo.", "description."};
                    for (int i = 0; i < keysGeneral.length; i++) {

                        Label l = new Label(grp, SWT.NONE);
                        l.setText(labels[i]);
                        l.pack();
                        GridData gdGeneralInfo = new GridData();
                        gdGeneralInfo.horizontalAlignment = GridData.FILL;
                        l.setLayoutData(gdGeneralInfo);
                        l = new Label(grp, SWT.NONE);
                        if (hmParPlug.get(keysGeneral[i] + (slot + slNo)) != null) {
                            l.setText(hmParPlug.get(keysGeneral[i] + (slot + slNo)));

                        } else {
                            l.setText(al.bundle.getString("info.txt68"));
                        }
                        l.pack();
                        gdGeneralInfo = new GridData();
                        gdGeneralInfo.horizontalAlignment = GridData.BEGINNING;
                        l.setLayoutData(gdGeneralInfo);
                    }

                    //port data

                    gd = new GridData();
                    gd.grabExcessHorizontalSpace = true;
                    gd.horizontalAlignment = GridData.FILL;
                    GridLayout glPortAddInfo = new GridLayout();
                    glPortAddInfo.numColumns = 2;
                    glPortAddInfo.makeColumnsEqualWidth = true;
                    grp = new Group(mainGrp, SWT.NONE);
                    grp.setLayoutData(gd);
                    grp.setLayout(glPortAddInfo);
                    grp.setText(al.bundle.getString("info.txt120"));
                    // count runs 1 to 3 together with i, so the captions Line, Local GBE1 and
                    // Local GBE2 belong to tpLink1, fbLink1 and tpLink2 in that order. Unlike the
                    // single slot view, every entry is shown, "-255" values included.
                    String[] keysPort = {"tpLink1.", "fbLink1.", "tpLink2."};

                    int count = 1;

                    for (int i = 0; i < 3; i++) {
                        String link = hmParPlug.get(keysPort[i] + (slot + slNo));

                        Label l = new Label(grp, SWT.NONE);
                        if (count == 1) {
                            l.setText("Line link:");
                        }
                        if (count == 2) {
                            l.setText("Local GBE1 link:");
                        }
                        if (count == 3) {
                            l.setText("Local GBE2 link:");
                        }
                        l.pack();
                        GridData gdGeneralInfo = new GridData();
                        gdGeneralInfo.grabExcessHorizontalSpace = true;
                        gdGeneralInfo.horizontalAlignment = GridData.FILL;
                        l.setLayoutData(gdGeneralInfo);
                        l = new Label(grp, SWT.NONE);

                        // The null check only guards the colour; the raw value, null included,
                        // still goes to linkStatusResolver.
                        if (link != null) {
                            if (link.equals("0")) {
                                l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_RED));
                            } else if (link.equals("1")) {
                                l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
                            }
                        }
                        l.setText(SelvevioMibDataResolver.linkStatusResolver(link));
                        l.pack();
                        gdGeneralInfo = new GridData();
                        gdGeneralInfo.grabExcessHorizontalSpace = true;
                        gdGeneralInfo.horizontalAlignment = GridData.BEGINNING;
                        l.setLayoutData(gdGeneralInfo);

                        count++;
                    }

                    // Additional SFP data                    
                    if (hmParPlug.containsKey("extPortSlotId.1")) {
                        ArrayList<String> indexList = new ArrayList<String>();

                        for (int i = 1; i <= 112; i++) {
                            String slotId = hmParPlug.get("extPortSlotId." + i);
                            // Matches the SFP entries of whichever of the two slots is being
                            // built.
                            if ((slotId != null) && (slotId.equals("" + (slot + slNo)))) {
                                indexList.add("" + i);
                            }
                        }

                        //get sfps data
                        if (indexList.size() > 0) {
                            gd = new GridData();
                            gd.grabExcessHorizontalSpace = true;
                            gd.horizontalAlignment = GridData.FILL;
                            GridLayout glSfpInfo = new GridLayout();
                            glSfpInfo.numColumns = indexList.size() + 1;
                            glSfpInfo.makeColumnsEqualWidth = false;
                            glSfpInfo.marginHeight = 10;
                            glSfpInfo.marginWidth = 10;
                            glSfpInfo.horizontalSpacing = 15;
                            grp = new Group(mainGrp, SWT.NONE);
                            grp.setText("SFP " + al.bundle.getString("info.txt225"));
                            grp.setLayoutData(gd);
                            grp.setLayout(glSfpInfo);
                            String[] labelsSfp = new String[]{al.bundle.getString("info.txt69"), al.bundle.getString("ipReq.art"), al.bundle.getString("ipReq.ser"), al.bundle.getString("info.txt122"), al.bundle.getString("info.txt85"), "TX-" + al.bundle.getString("info.txt110") + " [dBm]:", "RX-" + al.bundle.getString("info.txt110") + " [dBm]:", al.bundle.getString("info.txt123"), al.bundle.getString("info.txt124")};
                            String[] keysSfp = new String[]{"extPortNumber.", "extPortArticleNumber.", "extPortSerialNumber.", "extPortWaveLength.", "extPortLaserCurrent.", "extPortTransmittedPower.", "extPortReceivedPower.", "extPortLaserTemperature.", "extPortModuleVoltage."};
                            for (int i = 0; i < labelsSfp.length; i++) {
                                GridData gdSfp = new GridData();
                                gdSfp.grabExcessHorizontalSpace = false;
                                gdSfp.horizontalAlignment = GridData.BEGINNING;
                                Label l = new Label(grp, SWT.NONE);
                                l.setText(labelsSfp[i]);
                                l.setLayoutData(gdSfp);
                                for (int j = 0; j < indexList.size(); j++) {
                                    gdSfp = new GridData();
                                    gdSfp.grabExcessHorizontalSpace = false;
                                    gdSfp.horizontalAlignment = GridData.BEGINNING;
                                    l = new Label(grp, SWT.NONE);
                                    if (hmParPlug.get(keysSfp[i] + indexList.get(j)) != null) {
                                        if (hmParPlug.get(keysSfp[i] + indexList.get(j)).equals("-255")) {
                                            l.setText(al.bundle.getString("info.txt67"));
                                        } else {
                                            l.setText(hmParPlug.get(keysSfp[i] + indexList.get(j)));
                                        }
                                    }
                                    l.setLayoutData(gdSfp);
                                }
                            }
                        }
                    }
                    //diagnosis data
                    gd = new GridData();
                    gd.grabExcessHorizontalSpace = true;
                    gd.horizontalAlignment = GridData.FILL;
                    GridLayout glDiagInfo = new GridLayout();
                    glDiagInfo.numColumns = 2;
                    glDiagInfo.makeColumnsEqualWidth = true;
                    grp = new Group(mainGrp, SWT.NONE);
                    grp.setText(al.bundle.getString("info.txt134"));
                    grp.setLayoutData(gd);
                    grp.setLayout(glGeneralInfo);
                    String[] labelsDiag = {al.bundle.getString("info.txt40"), al.bundle.getString("global.status")};
                    String[] keysDiag = {"moduleTemp.", "moduleAlarm."};
                    for (int i = 0; i < keysDiag.length; i++) {
                        Label l = new Label(grp, SWT.NONE);
                        l.setText(labelsDiag[i]);
                        l.pack();
                        GridData gdGeneralInfo = new GridData();
                        gdGeneralInfo.grabExcessHorizontalSpace = true;
                        gdGeneralInfo.horizontalAlignment = GridData.FILL;
                        l.setLayoutData(gdGeneralInfo);
                        l = new Label(grp, SWT.NONE);
                        if (hmParPlug.get(keysDiag[i] + (slot + slNo)) != null) {
                            //alarm status
                            if (i == 1) {
                                String str = SelvevioMibDataResolver.alarmResolver(hmParPlug.get(keysDiag[i] + (slot + slNo)));
                                if (hmParPlug.get(keysDiag[i] + (slot + slNo)).equals("0")) {
                                    l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
                                } else if (hmParPlug.get(keysDiag[i] + (slot + slNo)).equals("1")) {
                                    l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_RED));
                                } else if (hmParPlug.get(keysDiag[i] + (slot + slNo)).equals("2")) {
                                    l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW));
                                }
                                l.setText(str);
                            } else {
                                l.setText(hmParPlug.get(keysDiag[i] + (slot + slNo)));
                            }
                        } else {
                            l.setText(al.bundle.getString("info.txt68"));
                        }
                        l.pack();
                        gdGeneralInfo = new GridData();
                        gdGeneralInfo.grabExcessHorizontalSpace = true;
                        gdGeneralInfo.horizontalAlignment = GridData.BEGINNING;
                        l.setLayoutData(gdGeneralInfo);
                    }
                }
            }
            //close button
            GridData gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalAlignment = GridData.FILL;
            // Spans both columns so the close button sits under both slot groups.
            gd.horizontalSpan = 2;

            final GridLayout glDiagAction = new GridLayout();
            glDiagAction.numColumns = 1;
            glDiagAction.makeColumnsEqualWidth = false;
            glDiagAction.marginHeight = 5;
            glDiagAction.marginWidth = 5;

            Group grp = new Group(moduleInfoShell, SWT.NONE);

            grp.setLayoutData(gd);
            grp.setLayout(glDiagAction);
            GridData gdA = new GridData();
            gdA.horizontalAlignment = GridData.FILL;
            gdA.grabExcessHorizontalSpace = true;
            Button btClose = new Button(grp, SWT.PUSH);
            btClose.setText(al.bundle.getString("global.buttonClose"));
            btClose.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    moduleInfoShell.close();
                }
            });
            btClose.setLayoutData(gdA);
            moduleInfoShell.pack();
            moduleInfoShell.open();
            //wait until the module info window is closed
            while (!moduleInfoShell.isDisposed()) {
                //check if some of task(s) are waiting for execution
                if (!GuiDisplay.getDisplayInstance().readAndDispatch()) {
                    GuiDisplay.getDisplayInstance().sleep();
                }
            }
        }
    }

}
