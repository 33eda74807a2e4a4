package com.selvevio.gui;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Control;

public class GuiLogicAndAdditionalWindows {

   /**
    * Registers a paint listener that, on every repaint of module, fills green rectangles over the
    * LEDs and ports whose status in deviceData is on. Coordinates are fixed pixels in the
    * control's own area, so they line up only with a module image of the expected layout and size.
    */
   protected void addTdmMuxLinksAndLeds(Control module, HashMap <String, String> deviceData, int devType) {
       // deviceData is read when painting, not when the listener is added, so later changes to the
       // same map show up on the next repaint.
       module.addPaintListener(new PaintListener() {
       public void paintControl(PaintEvent e) { 
           // Every fill uses this one color. An off state draws nothing and leaves whatever is
           // already painted visible.
           e.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
           // A null map or a missing key counts as off. Values are compared as exact strings, so
           // only "1" lights the LED; "01" or " 1" leave it dark.
           if (deviceData != null && deviceData.containsKey("unitPowerSupply1Status.0") && deviceData.get("unitPowerSupply1Status.0").equals("1")) {
               e.gc.fillRectangle(155, 62, 6, 3);
           }
           if (deviceData != null && deviceData.containsKey("unitPowerSupply2Status.0") && deviceData.get("unitPowerSupply2Status.0").equals("1")) {
               e.gc.fillRectangle(155, 70, 6, 3);
           }
           // Each uplink fills its port area and its own LED at x 226, which is y 62 for link 1
           // and y 70 for link 2.
           if (deviceData != null && deviceData.containsKey("uplLinkStatus.1") && deviceData.get("uplLinkStatus.1").equals("1")) {
               e.gc.fillRectangle(166, 61, 22, 11);
               e.gc.fillRectangle(226, 62, 6, 3);
               // Both LEDs at x 235 are drawn by either uplink, so they are lit when at least one
               // uplink is up.
               e.gc.fillRectangle(235, 62, 6, 3);
               e.gc.fillRectangle(235, 70, 6, 3);
           }
           if (deviceData != null && deviceData.containsKey("uplLinkStatus.2") && deviceData.get("uplLinkStatus.2").equals("1")) {
               e.gc.fillRectangle(195, 61, 22, 11);
               e.gc.fillRectangle(226, 70, 6, 3);
               e.gc.fillRectangle(235, 62, 6, 3);
               e.gc.fillRectangle(235, 70, 6, 3);
           }
           // Ethernet ports sit in two rows. Odd ports are at the top with the tab above the body
           // (y 29 to 47). Even ports mirror them below, with the body above the tab (y 56 to 74).
           // Ports 3 and 4 repeat ports 1 and 2 shifted 34 px right, for example x 299 becomes
           // 333.
           if (deviceData != null && deviceData.containsKey("ethLinkStatus.1") && deviceData.get("ethLinkStatus.1").equals("1")) {
               e.gc.fillRectangle(304, 30, 12, 5);
               e.gc.fillRectangle(299, 35, 22, 12);
               e.gc.fillRectangle(317, 29, 6, 3);
               // The speed LED is nested in the link check, so it stays dark while the link is
               // down. It lights only for the exact string "1000"; any other speed value leaves it
               // dark.
               if (deviceData != null && deviceData.containsKey("ethSpeed.1") && deviceData.get("ethSpeed.1").equals("1000")) {
                   e.gc.fillRectangle(297, 29, 6, 3);
               }  
           }
           if (deviceData != null && deviceData.containsKey("ethLinkStatus.2") && deviceData.get("ethLinkStatus.2").equals("1")) {
               e.gc.fillRectangle(304, 68, 12, 5);
               e.gc.fillRectangle(299, 56, 22, 12);
               e.gc.fillRectangle(317, 71, 6, 3);
               if (deviceData != null && deviceData.containsKey("ethSpeed.2") && deviceData.get("ethSpeed.2").equals("1000")) {
                   e.gc.fillRectangle(297, 71, 6, 3);
               }  
           }
           if (deviceData != null && deviceData.containsKey("ethLinkStatus.3") && deviceData.get("ethLinkStatus.3").equals("1")) {
               e.gc.fillRectangle(338, 30, 12, 5);
               e.gc.fillRectangle(333, 35, 22, 12);
               e.gc.fillRectangle(351, 29, 6, 3);
               if (deviceData != null && deviceData.containsKey("ethSpeed.3") && deviceData.get("ethSpeed.3").equals("1000")) {
                   e.gc.fillRectangle(331, 29, 6, 3);
               }  
           }
           if (deviceData != null && deviceData.containsKey("ethLinkStatus.4") && deviceData.get("ethLinkStatus.4").equals("1")) {
               e.gc.fillRectangle(338, 68, 12, 5);
               e.gc.fillRectangle(333, 56, 22, 12);
               e.gc.fillRectangle(351, 71, 6, 3);
               if (deviceData != null && deviceData.containsKey("ethSpeed.4") && deviceData.get("ethSpeed.4").equals("1000")) {
                   e.gc.fillRectangle(331, 71, 6, 3);
               }  
           }
           // Interface ports are drawn only for these two device types, and both use the same
           // eight positions. A port whose keys are absent from the map stays dark. Columns step
           // by 34 or 35 px: the bodies start at x 430, 464, 499 and 533, with odd ports in the
           // top row and even ports in the bottom row.
           if (devType == DeviceTypeAndStatus.GTDM_MUX_4 || devType == DeviceTypeAndStatus.GTDM_MUX_8) {
               if (deviceData != null && deviceData.containsKey("ifLinkStatus.1") && deviceData.get("ifLinkStatus.1").equals("1")) {
                   e.gc.fillRectangle(435, 31, 12, 5);
                   e.gc.fillRectangle(430, 36, 22, 12);
                   e.gc.fillRectangle(428, 30, 6, 3);
                   // The AIS LED is nested in the link check, so it is never lit while the link is
                   // down, whatever ifAISStatus reports.
                   if (deviceData != null && deviceData.containsKey("ifAISStatus.1") && deviceData.get("ifAISStatus.1").equals("1")) {
                       e.gc.fillRectangle(448, 30, 6, 3);
                   }  
               }
               if (deviceData != null && deviceData.containsKey("ifLinkStatus.2") && deviceData.get("ifLinkStatus.2").equals("1")) {
                   e.gc.fillRectangle(435, 69, 12, 5);
                   e.gc.fillRectangle(430, 57, 22, 12);
                   e.gc.fillRectangle(428, 72, 6, 3);
                   if (deviceData != null && deviceData.containsKey("ifAISStatus.2") && deviceData.get("ifAISStatus.2").equals("1")) {
                       e.gc.fillRectangle(448, 72, 6, 3);
                   } 
               }
               if (deviceData != null && deviceData.containsKey("ifLinkStatus.3") && deviceData.get("ifLinkStatus.3").equals("1")) {
                   e.gc.fillRectangle(469, 31, 12, 5);
                   e.gc.fillRectangle(464, 36, 22, 12);
                   e.gc.fillRectangle(462, 30, 6, 3);
                   if (deviceData != null && deviceData.containsKey("ifAISStatus.3") && deviceData.get("ifAISStatus.3").equals("1")) {
                       e.gc.fillRectangle(482, 30, 6, 3);
                   } 
               }
               if (deviceData != null && deviceData.containsKey("ifLinkStatus.4") && deviceData.get("ifLinkStatus.4").equals("1")) {
                   e.gc.fillRectangle(469, 69, 12, 5);
                   e.gc.fillRectangle(464, 57, 22, 12);
                   e.gc.fillRectangle(462, 72, 6, 3);
                   if (deviceData != null && deviceData.containsKey("ifAISStatus.4") && deviceData.get("ifAISStatus.4").equals("1")) {
                       e.gc.fillRectangle(482, 72, 6, 3);
                   } 
               }
               if (deviceData != null && deviceData.containsKey("ifLinkStatus.5") && deviceData.get("ifLinkStatus.5").equals("1")) {
                   e.gc.fillRectangle(504, 31, 12, 5);
                   e.gc.fillRectangle(499, 36, 22, 12);
                   e.gc.fillRectangle(497, 30, 6, 3);
                   if (deviceData != null && deviceData.containsKey("ifAISStatus.5") && deviceData.get("ifAISStatus.5").equals("1")) {
                       e.gc.fillRectangle(517, 30, 6, 3);
                   } 
               }
               if (deviceData != null && deviceData.containsKey("ifLinkStatus.6") && deviceData.get("ifLinkStatus.6").equals("1")) {
                   e.gc.fillRectangle(504, 69, 12, 5);
                   e.gc.fillRectangle(499, 57, 22, 12);
                   e.gc.fillRectangle(497, 72, 6, 3);
                   if (deviceData != null && deviceData.containsKey("ifAISStatus.6") && deviceData.get("ifAISStatus.6").equals("1")) {
                       e.gc.fillRectangle(517, 72, 6, 3);
                   } 
               }
               if (deviceData != null && deviceData.containsKey("ifLinkStatus.7") && deviceData.get("ifLinkStatus.7").equals("1")) {
                   e.gc.fillRectangle(538, 31, 12, 5);
                   e.gc.fillRectangle(533, 36, 22, 12);
                   e.gc.fillRectangle(531, 30, 6, 3);
                   if (deviceData != null && deviceData.containsKey("ifAISStatus.7") && deviceData.get("ifAISStatus.7").equals("1")) {
                       e.gc.fillRectangle(551, 30, 6, 3);
                   } 
               }
               if (deviceData != null && deviceData.containsKey("ifLinkStatus.8") && deviceData.get("ifLinkStatus.8").equals("1")) {
                   e.gc.fillRectangle(538, 69, 12, 5);
                   e.gc.fillRectangle(533, 57, 22, 12);
                   e.gc.fillRectangle(531, 72, 6, 3);
                   if (deviceData != null && deviceData.containsKey("ifAISStatus.8") && deviceData.get("ifAISStatus.8").equals("1")) {
                       e.gc.fillRectangle(551, 72, 6, 3);
                   }
               }
           }
       }});
   }
   
   // Maps an article number to the name of its LED schematic; empty if none applies.
   private String ledsSchematCheck(String artNo) {
       // Stays empty for a null article number or for one that no branch matches.
       String schem = "";
       if (artNo != null) {
           // Branches are tested top to bottom and the first match wins. An entry in a later
           // branch therefore has no effect if an earlier equals or startsWith already covers it.
           // Matching is case-sensitive. A startsWith entry covers every suffix of that stem; for
           // example "MS416228M" also matches "MS416228M-L2". Some numbers here are already
           // covered by a prefix in the same list, such as "MS416206MA" under "MS416206M". Such
           // repeats do not change the result.
           if (artNo.equals("MS416304MA") || artNo.equals("MS416304MB") || artNo.equals("MS416181MB") ||
               artNo.equals("MS416181MA") || artNo.equals("MS416181MB-L2") || artNo.equals("MS416181MA-L2") || 
               artNo.equals("MS416181MB-L3") || artNo.equals("MS416181MA-L3") || artNo.equals("MS416181MB-L4") || 
               artNo.equals("MS416181MA-L4") || artNo.equals("MS416162MA") || artNo.equals("MS416162MA2") ||
               artNo.equals("MS416162MB") || artNo.equals("MS416162MB2") || artNo.equals("MS416110M") ||
               artNo.equals("MS416171M") || artNo.equals("MS416514M") || artNo.equals("MS416229M") ||
               artNo.startsWith("MS416228M") || artNo.equals("MS416223M") || artNo.startsWith("MS416224M") ||
               artNo.equals("MS416226M") || artNo.equals("MS416305M") ||
               artNo.equals("MS416304M") || artNo.equals("MS416303M") || artNo.equals("MS416301M") ||
               artNo.equals("MS416300M") || artNo.equals("MS416184M") || artNo.equals("MS416183M") ||
               artNo.equals("MS416182M") || artNo.equals("MS416170M") || artNo.equals("MS415170M") ||
               artNo.equals("MS415171M") || artNo.equals("MS415190M") || artNo.equals("MS415199M") ||
               artNo.equals("MS416166M") || artNo.equals("MS416166M2") || artNo.equals("MS416165M") ||
               artNo.equals("MS416165M2") || artNo.equals("MS416164M") || artNo.equals("MS416164M2") ||
               artNo.equals("MS416162M") || artNo.equals("MS416162M2") || artNo.equals("MS416163M") ||
               artNo.equals("MS416163M2") || artNo.equals("MS416161M") || artNo.equals("MS416161M2") ||
               artNo.equals("MS416519M") || artNo.equals("MS416150M") || artNo.equals("MS415180MR") ||
               artNo.equals("MS415181MR") || artNo.equals("MS416105M") || artNo.startsWith("MS416107M") ||
               artNo.startsWith("MS416108M") || artNo.equals("MS416111M") ||
               artNo.equals("MS416111M-L1") || artNo.equals("MS416111M-L2") || artNo.equals("MS416180M") || artNo.equals("MS416181M") ||
               artNo.equals("MS416180MR") || artNo.equals("MS416181MR") || artNo.startsWith("MS416206M") ||
               artNo.startsWith("MS416208M") || artNo.equals("MS416518M") ||
               artNo.equals("MS416206MA") || artNo.equals("MS416206MB") || artNo.startsWith("MS416207M")) {
               schem = "2x3";
           }
           else if (artNo.equals("MS416362MA") || artNo.equals("MS416362MB") || artNo.equals("MS416235MB") ||
               artNo.equals("MS416235MA") || artNo.equals("MS416242M") || artNo.equals("MS416239M") ||
               artNo.equals("MS416238M") || artNo.equals("MS416217M") || artNo.equals("MS416160M") ||
               artNo.equals("MS416160M2") || artNo.startsWith("MS416236M") || artNo.equals("MS416234M") ||
               artNo.equals("MS416216M") || artNo.equals("MS416215M") || artNo.startsWith("MS416230M") ||
               artNo.startsWith("MS416231M") || artNo.equals("MS416205M") ||
               artNo.startsWith("MS416361M") || artNo.equals("MS416362M") || artNo.startsWith("MS416363M") || artNo.startsWith("MS416364M") || 
               artNo.equals("MS416360M") || 
               artNo.startsWith("MS416235M") || artNo.equals("MS416270M") || artNo.equals("MS416271M") || 
               artNo.equals("MS416274M")) {
               schem = "3i2";
           }
           else if (artNo.equals("MS416460MR") || artNo.equals("MS416461MR")) {
               schem = "3x2";
           }
           else if (artNo.equals("MS416651M")) {
               schem = "2x2";
           }
           else if (artNo.startsWith("MS416453M")) {
               schem = "2d";
           }
           else if (artNo.startsWith("MS41522")) {
               schem = "5Ps";
           }
           else if (artNo.startsWith("MS416590MB-L") || artNo.startsWith("MS416590MA-L") ||
               artNo.equals("MS416574MA") || artNo.equals("MS416574MB") || artNo.equals("MS416595MR") ||
               artNo.equals("MS416594MR") || artNo.equals("MS416592MR") || artNo.equals("MS416591MR") ||
               artNo.equals("MS416590MR") || artNo.equals("MS416599M") || artNo.equals("MS416598M") ||
               artNo.equals("MS416592M") || artNo.equals("MS416499MR") || artNo.equals("MS416498MR") ||
               artNo.equals("MS416497MR") || artNo.equals("MS416489MR") || artNo.equals("MS416497MR") ||
               artNo.equals("MS416498MR") || artNo.equals("MS416499MR") || artNo.equals("MS416488MR") ||
               artNo.equals("MS416486MR") || artNo.equals("MS416552M") || artNo.equals("MS416399M") ||
               artNo.equals("MS416390M") || artNo.equals("MS416386M") || artNo.equals("MS416387M") ||
               artNo.equals("MS416388M") || artNo.equals("MS416389M") || artNo.equals("MS416504M") ||
               artNo.equals("MS416104M") || artNo.equals("MS416563M") || artNo.equals("MS416568M") ||
               artNo.equals("MS416592M") || artNo.equals("MS416484MR") || artNo.equals("MS416483MR") ||
               artNo.equals("MS416482MR") || artNo.equals("MS416480MR") || artNo.equals("MS416570MB") ||
               artNo.equals("MS416570MA") || artNo.equals("MS416595M") || artNo.equals("MS416594M") ||
               artNo.equals("MS416591M") || artNo.equals("MS416590M") || artNo.equals("MS416554M") ||
               artNo.equals("MS416550M") || artNo.equals("MS416586M") || artNo.equals("MS416585M") ||
               artNo.equals("MS416584M") || artNo.equals("MS416587M") || artNo.equals("MS416589M") ||
               artNo.equals("MS416561M") || artNo.equals("MS416562M") || artNo.equals("MS416564M") ||
               artNo.equals("MS416566M") || artNo.equals("MS416590M") || artNo.equals("MS416481MR") ||
               artNo.equals("MS416557M") || artNo.equals("MS416567M") || artNo.equals("MS416565M") ||
               artNo.equals("MS416567MA-L2") || artNo.equals("MS416567MB-L2") || artNo.equals("MS416575MA") ||
               artNo.equals("MS416575MB") || artNo.equals("MS416575MA-L4") || artNo.equals("MS416575MB-L4") ||
               artNo.equals("MS416576MA") || artNo.equals("MS416576MB")) {
               schem = "2i1";
           }
           else if (artNo.equals("MS416004M")) {
               schem = "power";
           }
           else if (artNo.equals("MS416005M") || artNo.equals("MS416005M-24")) {
               schem = "power1";
           }
           else if (artNo.equals("MS416020") || artNo.equals("MS416020-B")) {
               schem = "agent";
           }
           else if (artNo.equals("MS416040M")) {
               schem = "fan";
           }
           else if (artNo.equals("MS416050") || artNo.equals("MS416051")) {
               schem = "gsm";
           }
       }
       return schem;
   }
}
