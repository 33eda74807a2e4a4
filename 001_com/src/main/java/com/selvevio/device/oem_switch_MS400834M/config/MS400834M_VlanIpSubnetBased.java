/*
 * Builds a configuration window for a device table of IP subnet to VLAN entries and lets the user
 * add, edit, delete and apply them over SNMP. createWindowContent lays out one row per row index
 * found in the device's SNMP data map, and insertEntry adds each row's widgets to four parallel
 * lists that hold one row at the same position in each list. Each widget keeps the full SNMP cell
 * OID as widget data, which applyAction later reads back to build the set request. Add and delete
 * requests run on background threads and return to the UI thread through syncExec to show results
 * and redraw the table.
 */
package com.selvevio.device.oem_switch_MS400834M.config;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;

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
import org.eclipse.swt.widgets.Text;

/**
 * IP subnet based VLAN membership configuration window for device type
 * MS400834M
 */
public class MS400834M_VlanIpSubnetBased
      extends
         MS400834M_ConfigurationWindow
{
   /**
    * Hands the device and window name to the base window; the row lists below stay null until
    * createWindowContent runs.
    */
   public MS400834M_VlanIpSubnetBased( DeviceObject device,
         String name )
   {
      super( device, name );
   }

   /**
    * These four lists are kept in step: position k in each holds the address field, mask field,
    * VLAN field and delete button of the same row, and applyAction depends on that.
    */
   private ArrayList<Text> txtIpAddressList = null;
   private ArrayList<Text> txtMaskLengthList = null;
   private ArrayList<Text> txtVlanList = null;
   private ArrayList<Button> btDeleteList = null;

   /**
    * Draws the table header and one row per existing table entry, then an Add Entry button below
    * the group; the data map read here is captured by the button listener and reused for every
    * later added row.
    */
   @Override
   public void createWindowContent()
   {
      final HashMap<String, String> data = device.getDeviceHashMapDataSNMP();

      contentComposite.setLayout( new GridLayout( 1, false ) );

      GridLayout gridLayout = new GridLayout( 4, false ); // 4 columns: IP address,
                                                         // mask length, VLAN ID, delete
      gridLayout.horizontalSpacing = 15;

      final Group grpIpSubnetBasedVlan = new Group( contentComposite,
            SWT.NONE );
      grpIpSubnetBasedVlan
            .setText( "IP Subnet-based VLAN Membership Configuration" );
      grpIpSubnetBasedVlan
            .setLayoutData( new GridData( GridData.FILL, GridData.BEGINNING, true, false ) );
      grpIpSubnetBasedVlan.setLayout( gridLayout );

      Label label = new Label( grpIpSubnetBasedVlan, SWT.NONE );
      label.setLayoutData( new GridData( GridData.BEGINNING, GridData.CENTER, false, false,
            1, 1 ) );
      label.setText( "IP Address" );

      label = new Label( grpIpSubnetBasedVlan, SWT.NONE );
      label.setLayoutData( new GridData( GridData.BEGINNING, GridData.CENTER, false, false,
            1, 1 ) );
      label.setText( "Mask Length" );

      label = new Label( grpIpSubnetBasedVlan, SWT.NONE );
      label.setLayoutData( new GridData( GridData.BEGINNING, GridData.CENTER, false, false,
            1, 1 ) );
      label.setText( "VLAN ID" );

      label = new Label( grpIpSubnetBasedVlan, SWT.NONE );
      label.setLayoutData( new GridData( GridData.BEGINNING, GridData.CENTER, false, false,
            1, 1 ) );
      label.setText( "Delete" );

      // The separator spans all four columns so the first data row starts back in column one.
      Label lblHorizonalLine = new Label( grpIpSubnetBasedVlan,
            SWT.HORIZONTAL | SWT.SEPARATOR );
      lblHorizonalLine.setLayoutData( new GridData( GridData.FILL, GridData.CENTER, true,
            false, 4, 1 ) );

      // The lists are created before any row is inserted because insertEntry appends to them.
      txtIpAddressList = new ArrayList<Text>();
      txtMaskLengthList = new ArrayList<Text>();
      txtVlanList = new ArrayList<Text>();
      btDeleteList = new ArrayList<Button>();

      // Rows are read with the row indices present in the column ending in .3.3.1.2.
      for ( int i : getRowIndices( data, ".1.3.6.1.4.1.3181.16.5.1.10.3.3.1.2." ) )
      {
         insertEntry( grpIpSubnetBasedVlan, i, data, false );
      }

      // The button is placed in contentComposite, not in the group, so it stays below the table as
      // rows are added.
      Button btAddEntry = new Button( contentComposite, SWT.PUSH );
      btAddEntry.setText( "Add Entry" );
      btAddEntry.setLayoutData( new GridData( GridData.END, GridData.BEGINNING, true,
            false ) );

      btAddEntry.addSelectionListener( new SelectionAdapter( )
      {
         @Override
         public void widgetSelected( SelectionEvent e )
         {
            // The new row index is one past the highest row index shown.
            addEntry( grpIpSubnetBasedVlan,
                  getNextRowIndex( MS400834M_VlanIpSubnetBased.this.btDeleteList ),
                  data );
         }
      } );
   }

   /**
    * Creates the widgets for one row with index i and appends them to the four lists; createNew is
    * true only for a row just created through addEntry and makes its fields editable regardless of
    * the data map.
    */
   private void insertEntry( final Group grp, int i,
         final HashMap<String, String> data, boolean createNew )
   {
      // Each Text gets its own GridData object, because SWT layout data may not be shared between
      // controls.
      GridData gridData = new GridData( );
      gridData.widthHint = 120;

      final Text txtIpAddress = new Text( grp, SWT.BORDER );
      txtIpAddress.setLayoutData( gridData );
      // For i = 3 the stored OID is ".1.3.6.1.4.1.3181.16.5.1.10.3.3.1.2.3"; applyAction uses it
      // as the map key for this cell.
      txtIpAddress.setData( "oid",
            ".1.3.6.1.4.1.3181.16.5.1.10.3.3.1.2" + "." + i );
      // A cell missing from the data map shows as an empty field.
      txtIpAddress.setText( data.getOrDefault(
            txtIpAddress.getData( "oid" ).toString( ), "" ) );
      // An existing row is editable only when its .1.5 column holds something other than "1"; a
      // missing value defaults to "1", so such a row is shown read-only.
      txtIpAddress.setEnabled( createNew ? true : !data.getOrDefault(
            ".1.3.6.1.4.1.3181.16.5.1.10.3.3.1.5" + "." + i, "1" )
            .equals( "1" ) );
      txtIpAddressList.add( txtIpAddress );

      gridData = new GridData( );
      gridData.widthHint = 20;

      final Text txtMaskLength = new Text( grp, SWT.BORDER );
      txtMaskLength.setLayoutData( gridData );
      txtMaskLength.setData( "oid",
            ".1.3.6.1.4.1.3181.16.5.1.10.3.3.1.3" + "." + i );
      txtMaskLength.setText( data.getOrDefault(
            txtMaskLength.getData( "oid" ).toString( ), "" ) );
      txtMaskLength.setEnabled( createNew ? true : !data.getOrDefault(
            ".1.3.6.1.4.1.3181.16.5.1.10.3.3.1.5" + "." + i, "1" )
            .equals( "1" ) );
      txtMaskLengthList.add( txtMaskLength );

      gridData = new GridData( );
      gridData.widthHint = 20;

      final Text txtVlan = new Text( grp, SWT.BORDER );
      txtVlan.setLayoutData( gridData );
      txtVlan.setData( "oid", ".1.3.6.1.4.1.3181.16.5.1.10.3.3.1.4"
            + "." + i );
      txtVlan.setText( data.getOrDefault(
            txtVlan.getData( "oid" ).toString( ), "" ) );
      txtVlan.setEnabled( createNew ? true : !data.getOrDefault(
            ".1.3.6.1.4.1.3181.16.5.1.10.3.3.1.5" + "." + i,
            "1" ).equals( "1" ) );
      txtVlanList.add( txtVlan );

      final Button btDelete = new Button( grp, SWT.PUSH );
      btDelete.setText( "Delete" );
      btDelete.setLayoutData( new GridData( GridData.CENTER, GridData.CENTER, false, false
      ) );
      // The delete button carries the row's .1.5 OID, which both the delete request and
      // applyAction write to.
      btDelete.setData( "oid", ".1.3.6.1.4.1.3181.16.5.1.10.3.3.1.5"
            + "." + i );
      // "val" records the row's .1.5 value when the row was drawn: "5" for a new row, otherwise
      // the map value or "1" if absent; applyAction only writes rows whose val is not "1".
      btDelete.setData( "val",
            createNew ? "5" : data.getOrDefault( btDelete.getData( "oid" )
                  .toString( ), "1" ) );
      btDelete.addSelectionListener( new SelectionAdapter( )
      {
         @Override
         public void widgetSelected( SelectionEvent e )
         {
            // Disabled at once so a second click cannot send another request while this one runs;
            // it is re-enabled only if the request fails.
            btDelete.setEnabled( false );

            // This local map shadows the outer data map and holds only the one .1.5 cell for this
            // row, set to "i6".
            final HashMap<String, String> data = new HashMap<String, String>( );
            data.put( btDelete.getData( "oid" ).toString( ), "i" + "6" );

            // The SNMP set and poll run on a new thread so the UI thread is not blocked by network
            // calls.
            new Thread( new Runnable( )
            {
               @Override
               public void run( )
               {
                  DeviceGetSetDataSNMP snmpOperator = new DeviceGetSetDataSNMP(
                        device );
                  boolean test = snmpOperator
                        .setSELVEVIODeviceData( data,
                              device.getSnmpVersionNo( ) );

                  // poll!
                  if ( true == test )
                  {
                     try
                     {
                        // Only after a successful set, the thread waits one second and then polls
                        // the whole table so the device map reflects the change before the rows
                        // are rebuilt; any exception is logged and the UI update still follows.
                        Thread.sleep( 1000 );
                        snmpOperator
                              .pollSnmpTableData( "1.3.6.1.4.1.3181.16.5.1.10.3.3" );
                     }
                     catch ( Exception e )
                     {
                        NmpLogManager.getLogManager( ).debugLog( e );
                     }
                  }

                  final boolean testFin = test;

                  // If the display is already disposed the result is dropped; syncExec blocks this
                  // worker until the UI runnable finishes.
                  if ( GuiDisplay.getDisplayInstance( ).isDisposed( ) == false )
                  {
                     GuiDisplay.getDisplayInstance( )
                           .syncExec( new Runnable( )
                           {
                              @Override
                              public void run( )
                              {
                                 if ( testFin )
                                 {
                                    MsgBox.displayBox( grp.getShell( ),
                                          SWT.ICON_INFORMATION,
                                          "IP Subnet based VLAN",
                                          "IP Subnet based VLAN configuration deleted!" );
                                    EventManager
                                          .getEventManager( )
                                          .deviceEvent(
                                                device,
                                                EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED,
                                                ApplicationLogic
                                                      .getApplicationLogicInstance( ).bundle
                                                      .getString( "msg.txt37" )
                                                      + " "
                                                      + ApplicationLogic
                                                            .getApplicationLogicInstance( ).bundle
                                                            .getString( "msg.txt40" )
                                                      + " [IP Subnet based VLAN configuration deleted!]",
                                                false );

                                    // Dispose controls
                                    for ( int i = 0; i < txtIpAddressList
                                          .size( ); i++ )
                                    {
                                       // Every row is disposed, not just the deleted one, so
                                       // unapplied edits in other rows are replaced by the values
                                       // in the device map.
                                       txtIpAddressList.get( i ).dispose( );
                                       txtMaskLengthList.get( i ).dispose( );
                                       txtVlanList.get( i ).dispose( );
                                       btDeleteList.get( i ).dispose( );
                                    }
                                    // update group
                                    grp.pack( );
                                    grp.layout( );

                                    // Clean up
                                    txtIpAddressList.clear( );
                                    txtMaskLengthList.clear( );
                                    txtVlanList.clear( );
                                    btDeleteList.clear( );

                                    contentComposite.layout( );
                                    contentComposite.pack( );

                                    // Rebuild table from the device data
                                    for ( int i : getRowIndices(
                                          device.getDeviceHashMapDataSNMP( ),
                                          ".1.3.6.1.4.1.3181.16.5.1.10.3.3.1.2." ) )
                                    {
                                       // Rows are rebuilt from the device map polled above with
                                       // createNew false, so they get the same editability and
                                       // "val" rules as at first display.
                                       insertEntry(
                                             grp,
                                             i,
                                             device.getDeviceHashMapDataSNMP( ),
                                             false );
                                    }

                                    contentComposite.layout( );
                                    contentComposite.pack( );
                                 }
                                 else
                                 {
                                    MsgBox.displayBox(
                                          grp.getShell( ),
                                          SWT.ICON_ERROR,
                                          "IP Subnet based VLAN",
                                          "IP Subnet based VLAN configuration not deleted!" );
                                    EventManager
                                          .getEventManager( )
                                          .deviceEvent(
                                                device,
                                                EventsConfig.TYPE_DEVICE_CONFIG_ERROR,
                                                ApplicationLogic
                                                      .getApplicationLogicInstance( ).bundle
                                                      .getString( "msg.txt37" )
                                                      + " "
                                                      + ApplicationLogic
                                                            .getApplicationLogicInstance( ).bundle
                                                            .getString( "msg.txt41" )
                                                      + " [IP Subnet based VLAN configuration not deleted!]",
                                                false );
                                    // On failure the row is left in place and its button enabled
                                    // again so the user can retry.
                                    btDelete.setEnabled( true );
                                 }
                              }
                           } );
                  }
               }
            } ).start( );
         }
      } );
      btDeleteList.add( btDelete );
   }

   /**
    * Asks the device to create table row i by writing "i5" to its .1.5 cell; only on success does
    * it add an editable row to the window and resize the group, composite and shell.
    */
   private void addEntry( final Group grp, final int i,
         final HashMap<String, String> data )
   {
      Thread t = new Thread( new Runnable( )
      {
         @Override
         public void run( )
         {
            DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP( device );

            final HashMap<String, String> createRow = new HashMap<String, String>( );

            // Only the .1.5 cell is sent here; address, mask and VLAN values reach the device
            // later through applyAction.
            createRow.put( ".1.3.6.1.4.1.3181.16.5.1.10.3.3.1.5" + "." + i,
                  "i" + "5" );
            final boolean test = sender.setSELVEVIODeviceData(
                  createRow, device.getSnmpVersionNo( ) );

            // Display results in GUI:
            contentComposite.getDisplay( ).syncExec( new Runnable( )
            {
               @Override
               public void run( )
               {
                  if ( test )
                  {
                     // createNew true makes the new fields editable and gives the delete button a
                     // "val" of "5", so applyAction later writes "i1" for this row.
                     insertEntry( grp, i, data, true );

                     // Layout and pack run from the group up to the shell so the window grows to
                     // fit the new row.
                     grp.layout( );
                     grp.pack( );
                     contentComposite.layout( );
                     contentComposite.pack( );
                     contentComposite.getShell( ).layout( );
                     contentComposite.getShell( ).pack( );

                     MsgBox.displayBox( contentComposite.getShell( ),
                           SWT.ICON_INFORMATION,
                           contentComposite.getShell( ).getText( ),
                           "Entry created." );
                  }
                  else
                  {
                     MsgBox.displayBox( contentComposite.getShell( ),
                           SWT.ICON_ERROR,
                           contentComposite.getShell( ).getText( ),
                           "Entry not created." );
                  }
               }
            } );
         }
      } );
      t.start( );
   }

   /**
    * Gathers two maps: data1 with the edited column values of rows not marked for deletion, and
    * data2 with a "1" write to the .1.5 cell of each row whose "val" is not "1".
    */
   @Override
   public void applyAction( )
   {
      // L2VlanSubnet entries, except for marked ones for deletion:
      final HashMap<String, String> data1 = new HashMap<String, String>( );
      for ( int i = 0; i < txtIpAddressList.size( ); i++ )
      {
         // The index i reaches all four lists, which is sound only because insertEntry and the
         // delete rebuild keep them the same length.
         if ( btDeleteList.get( i ).getSelection( ) == false )
         {
            Text txtIpAddress = txtIpAddressList.get( i );

            // Only enabled fields are sent, so a row shown read-only contributes nothing to data1.
            if ( txtIpAddress.isEnabled( ) )
            {
               // The address value is sent with an "a" prefix and the mask and VLAN values below
               // with an "i" prefix, e.g. "a" plus the typed address text.
               data1.put( txtIpAddress.getData( "oid" ).toString( ), "a"
                     + txtIpAddress.getText( ) );
            }

            Text txtMaskLength = txtMaskLengthList.get( i );

            if ( txtMaskLength.isEnabled( ) )
            {
               data1.put( txtMaskLength.getData( "oid" ).toString( ), "i"
                     + txtMaskLength.getText( ) );
            }

            Text txtVlan = txtVlanList.get( i );

            if ( txtVlan.isEnabled( ) )
            {
               data1.put( txtVlan.getData( "oid" ).toString( ), "i"
                     + txtVlan.getText( ) );
            }
         }
      }

      // Example: rows 1 with val "1" and 4 with val "5" give data2 one entry, the .1.5 OID ending
      // in ".4" mapped to "i1"; row 1 is skipped.
      final HashMap<String, String> data2 = new HashMap<String, String>( );
      for ( Button btDelete : btDeleteList )
      {
         String val = btDelete.getData( "val" ).toString( );
         if ( val.equals( "1" ) == false )
         {
            data2.put( btDelete.getData( "oid" ).toString( ), "i" + "1" );
         }
      }

      // The table OID is passed with the column values first and the .1.5 writes second, so the
      // base window receives the two maps in that order.
      sendSnmpSetRequest( new String[] { "1.3.6.1.4.1.3181.16.5.1.10.3.3" },
            data1, data2 );
   }
}
