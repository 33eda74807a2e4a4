package com.selvevio.TMv2;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree.MapLink;
import com.selvevio.deviceList.DevicesLogicTree.OffMapConnection;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.tools.helpers.CustomTableToolTip;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Builds the tooltips for topology map elements, listing each connected link by port.
 */
public class TopologyManager { 
	
	// Reference to the ApplicationLogic
	private ApplicationLogic al = null;
	
	// Builds the tooltip header and link tables for a map element and attaches them
	// to its composite and canvas
	private void setMapElementToolTipText( TreeNode treeNode, Composite composite, Canvas canvas ){

		// Select the device object depending on if this is a stack unit element
		// or not
		DeviceObject devObj = treeNode.isStackUnitDevice()?
				treeNode.getStackUnitParentDeviceObject():
					treeNode.getDeviceObject();
		
		// Make sure there is a valid device for this element
		if ( devObj == null ){
			// Without a device the widgets are left untouched, so an attached tooltip keeps
			// showing its previous tables.
			return;
		}

		// Acquire the connected links
		ArrayList< MapLink > mapLinks = treeNode.getConnectedLinks();

		// Setup the header
		List< String > headers = new ArrayList< String >( );
		
		// Add header inherent fields
		headers.add( al.bundle.getString( "info.txt104" ) );
		// These two columns are always present and match the direction label and address added
		// first in every row.
		headers.add( al.bundle.getString( "info.txt1000" ) );
		
		// Add header custom fields according to configuration file
		if ( ( ( String )  al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_DEVICENAME" , "1" ) ).equals( "1" ) ){
			// A missing key defaults to "1" and shows the column. Any value other than exactly "1"
			// hides it. The value is cast to String, so a non-String entry throws
			// ClassCastException.
			headers.add( al.bundle.getString( "info.txt708" ) );
		}
		if ( ( ( String ) al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_MODULE" , "1" ) ).equals( "1" ) ){
			headers.add( al.bundle.getString( "info.txt1199" ));
		}
		if ( ( ( String ) al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_SLOT" , "1" ) ).equals( "1" ) ){
			headers.add( al.bundle.getString( "slot" ) );
		}
		if ( ( ( String ) al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_PORT" , "1" ) ).equals( "1" ) ){
			headers.add( al.bundle.getString( "info.txt151" ) );
		}
		if ( ( ( String ) al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_PORTALIAS" , "1" ) ).equals( "1" ) ){
			headers.add( al.bundle.getString( "info.txt712" ) );
		}
		if ( ( ( String ) al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_TXPOWER" , "1" ) ).equals( "1" ) ){
			headers.add( "TX " + al.bundle.getString( "info.txt110" ));
		}
		if ( ( ( String ) al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_RXPOWER" , "1" ) ).equals( "1" ) ){
			headers.add( "RX " + al.bundle.getString( "info.txt110" ));
		}
		
		// Add header inherent fields
		headers.add( al.bundle.getString( "info.txt206" ) );
		
		// Setup the link tables and links
		List< List< List< String > > > linkTables = new ArrayList< List< List< String > > >( );

		// For every link present
		for ( MapLink mapLink : mapLinks ){
			
			DeviceObject startDevice 	= null;
			
			// Treat the node differently depending on what it is
			if ( mapLink.getStart( ) instanceof TreeNode ){
				
				if ( mapLink.getStart( ) != null &&( (TreeNode) mapLink.getStart( ) ).isDevice( ) ){
					
					// Select the parent device object depending on if this is a stack unit element
					// or not. Only devices with status 3 are used
					TreeNode tn = (TreeNode) mapLink.getStart( );
					if ( tn.isStackUnitDevice() ){
						TreeNode parent = tn.getStackUnitParentDeviceTreeNode( );
						// A stack unit resolves to its parent's device object, so the parent's
						// address and name appear in the row.
						startDevice = parent.getDeviceObject() != null && parent.getDeviceObject().getDeviceStatus() == 3 ? 
								parent.getDeviceObject() : null;
					}
					else{
						startDevice = tn.getDeviceObject() != null && tn.getDeviceObject().getDeviceStatus() == 3 ? 
								tn.getDeviceObject() : null;
					}
				}
			}
			else if ( mapLink.getStart( ) instanceof OffMapConnection ){
				// An off-map end is resolved through the remote parent node to the device linked
				// to the remote connection. A null or non-device result at any step leaves
				// startDevice null.
				if ( mapLink.getStart( ) != null 
						&& ( (OffMapConnection) mapLink.getStart( ) ).getRemoteOffMapParentTreeNode( ) != null 
						&& ( (OffMapConnection) mapLink.getStart( ) ).getRemoteOffMapParentTreeNode( ).getOffMapLinkedDevice( ( (OffMapConnection) mapLink.getStart( ) ).getRemoteOffMapConnection( ) ) != null
						&& ( (OffMapConnection) mapLink.getStart( ) ).getRemoteOffMapParentTreeNode( ).getOffMapLinkedDevice( ( (OffMapConnection) mapLink.getStart( ) ).getRemoteOffMapConnection( ) ).isDevice( ) ){
					
					TreeNode tn = ( (OffMapConnection) mapLink.getStart( ) ).getRemoteOffMapParentTreeNode( ).getOffMapLinkedDevice( ( (OffMapConnection) mapLink.getStart( ) ).getRemoteOffMapConnection( ) );

					// Select the parent device object depending on if this is a stack unit element
					// or not. Only devices with status 3 are used
					if ( tn.isStackUnitDevice() ){
						TreeNode parent = tn.getStackUnitParentDeviceTreeNode( );
						startDevice = parent.getDeviceObject() != null && parent.getDeviceObject().getDeviceStatus() == 3 ? 
								parent.getDeviceObject() : null;
					}
					else{
						startDevice = tn.getDeviceObject() != null && tn.getDeviceObject().getDeviceStatus() == 3 ? 
								tn.getDeviceObject() : null;
					}
				}
			}
			
			DeviceObject endDevice 		= null;
			
			// Treat the node differently depending on what it is
			if ( mapLink.getEnd( ) instanceof TreeNode ){
				
				if ( mapLink.getEnd( ) != null &&( (TreeNode) mapLink.getEnd( ) ).isDevice( ) ){

					// Select the parent device object depending on if this is a stack unit element
					// or not. Only devices with status 3 are used
					TreeNode tn = (TreeNode) mapLink.getEnd( );
					if ( tn.isStackUnitDevice() ){
						TreeNode parent = tn.getStackUnitParentDeviceTreeNode( );
						endDevice = parent.getDeviceObject() != null && parent.getDeviceObject().getDeviceStatus() == 3 ? 
								parent.getDeviceObject() : null;
					}
					else{
						endDevice = tn.getDeviceObject() != null && tn.getDeviceObject().getDeviceStatus() == 3 ? 
								tn.getDeviceObject() : null;
					}
				}
			}
			else if ( mapLink.getEnd( ) instanceof OffMapConnection ){
				
				// Same off-map resolution as for the start. A null or non-device result leaves
				// endDevice null.
				if ( mapLink.getEnd( ) != null 
						&& ( (OffMapConnection) mapLink.getEnd( ) ).getRemoteOffMapParentTreeNode( ) != null 
						&& ( (OffMapConnection) mapLink.getEnd( ) ).getRemoteOffMapParentTreeNode( ).getOffMapLinkedDevice( ( (OffMapConnection) mapLink.getEnd( ) ).getRemoteOffMapConnection( ) ) != null
						&& ( (OffMapConnection) mapLink.getEnd( ) ).getRemoteOffMapParentTreeNode( ).getOffMapLinkedDevice( ( (OffMapConnection) mapLink.getEnd( ) ).getRemoteOffMapConnection( ) ).isDevice( ) ){
					
					TreeNode tn	= ( (OffMapConnection) mapLink.getEnd( ) ).getRemoteOffMapParentTreeNode( ).getOffMapLinkedDevice( ( (OffMapConnection) mapLink.getEnd( ) ).getRemoteOffMapConnection( ) );

					// Select the parent device object depending on if this is a stack unit element
					// or not. Only devices with status 3 are used
					if ( tn.isStackUnitDevice() ){
						TreeNode parent = tn.getStackUnitParentDeviceTreeNode( );
						endDevice = parent.getDeviceObject() != null && parent.getDeviceObject().getDeviceStatus() == 3 ? 
								parent.getDeviceObject() : null;
					}
					else{
						endDevice = tn.getDeviceObject() != null && tn.getDeviceObject().getDeviceStatus() == 3 ? 
								tn.getDeviceObject() : null;
					}
				}
			}

			// Only if neither device is null we proceed
			if ( startDevice != null && endDevice != null ){
			
				// For every port connection pair of devices
				List< List< String > > rows = new ArrayList< List <String> >( );
				for ( int x = 0; x < mapLink.getPortConnectionsNumber( ); x++ ){
					
					// Acquire the port connections
					HashMap< Integer[], String > spc = mapLink.getStartPortConnection( x );
					HashMap< Integer[], String > epc = mapLink.getEndPortConnection( x );

					// Only single port connections on both sides are shown
					if ( spc.size( ) == 1 && epc.size( ) == 1 ){
							
						// Tuple of start/end ports
						Integer[] portStart = spc.keySet( ).iterator( ).next( );
						Integer[] portEnd 	= epc.keySet( ).iterator( ).next( );
						
						// Check that we have a valid port
						if ( portStart == null || ( portStart.length != 2 && portStart.length != 4 )
								|| portEnd == null || ( portEnd.length != 2 && portEnd.length != 4 ) ){
							// Escape this reiteration and go to the next one
							continue;							
						}

						String sDeviceIp 	= startDevice.getDeviceAddress();
						String sDeviceName	= startDevice.getDeviceName();
						String sModule 		= "";
						// Indices are zero-based and the display is one-based, so index 0 shows as
						// "1".
						String sSlot 		= "" + ( portStart[ 0 ] + 1 );
						String sPort 		= "" + ( portStart[ 1 ] + 1 );
						String sAlias 		= "";
						String sRxPower		= "";
						String sTxPower 	= "";
						// The state comes from the link, so both rows of a pair always show the
						// same value.
						String sState 		= mapLink.getBlinkIndicator() ? "ERROR" :  "OK";
		
						
						String eDeviceIp 	= endDevice.getDeviceAddress();
						String eDeviceName	= endDevice.getDeviceName();
						String eModule 		= "";
						String eSlot 		= "" + ( portEnd[ 0 ] + 1 );
						String ePort 		= "" + ( portEnd[ 1 ] + 1 );
						String eAlias 		= "";
						String eRxPower		= "";
						String eTxPower 	= "";
						String eState 		= mapLink.getBlinkIndicator() ? "ERROR" :  "OK";
		
						
						// Acquire the xpaths to get the remaining informations
						if ( startDevice.getDeviceType( ) == DeviceTypeAndStatus.LMMP_DEVICE 
								&& startDevice.checkDeviceUdpDataFrame( "Y" ) ){
							
							// The status lists are read with a flat index of four entries per
							// slot: slot index 2 and port index 1 give 2 * 4 + 1 = 9. The same
							// index selects module, alias and both SFP power values.
							sModule = XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
									startDevice, "msp1000_status", 
									XmlHandler.xpath_status_msp1000_port_status_module, 
									portStart[ 0 ] * 4 + portStart[ 1 ] );

							sAlias = XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
									startDevice, "msp1000_status",
									XmlHandler.xpath_status_msp1000_port_status_alias,
									portStart[ 0 ] * 4 + portStart[ 1 ] );


							sRxPower = XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
									startDevice, "sfp_status", 
									XmlHandler.xpath_status_sfp_information_rx_power,
									portStart[ 0 ] * 4 + portStart[ 1 ] );
	
							sTxPower = XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
									startDevice, "sfp_status", 
									XmlHandler.xpath_status_sfp_information_tx_power,
									portStart[ 0 ] * 4 + portStart[ 1 ] );
						}
	
						if ( endDevice.getDeviceType( ) == DeviceTypeAndStatus.LMMP_DEVICE 
								&& endDevice.checkDeviceUdpDataFrame( "Y" ) ){
							
							// Same flat index as for the start device, built from the end port:
							// portEnd[ 0 ] * 4 + portEnd[ 1 ].
							eModule = XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
									endDevice, "msp1000_status", 
									XmlHandler.xpath_status_msp1000_port_status_module, 
									 portEnd[ 0 ] * 4 + portEnd[ 1 ] );

							eAlias = XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
									endDevice, "msp1000_status",
									XmlHandler.xpath_status_msp1000_port_status_alias,
									portEnd[ 0 ] * 4 + portEnd[ 1 ] );

	
							eRxPower = XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
									endDevice, "sfp_status", 
									XmlHandler.xpath_status_sfp_information_rx_power,
									portEnd[ 0 ] * 4 + portEnd[ 1 ] );
	
							eTxPower = XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
									endDevice, "sfp_status", 
									XmlHandler.xpath_status_sfp_information_tx_power,
									portEnd[ 0 ] * 4 + portEnd[ 1 ] );
						}
						
						
	
						// This block runs after the LMMP block, so where both checks match these
						// values replace the ones read there. Port and alias use only portStart[ 1
						// ], without the slot.
						if ( startDevice.getDeviceType () == 110 ){
							sModule 		= "G6 Switch";
							// getPortIndex receives the zero-based index as text, and its result
							// replaces the one-based number set above.
							sPort			= XmlHandler.getXmlHandlerInstance( ).getPortIndex( startDevice , portStart[ 1 ] + "" );
							sAlias			= XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
									startDevice, "port_config", 
									XmlHandler.xpath_config_port_config_alias,
									portStart[ 1 ] );
	
							// The port is matched as the text of 2 to the power of its index, so
							// port index 3 is looked up as "8". The position of that match in the
							// SFP port list selects the RX and TX entries. With no match both stay
							// empty and show as "-".
							String pMask 	= "" + (int) Math.pow( 2, portStart[ 1 ]  );
							ArrayList<String> ports = XmlHandler.getXmlHandlerInstance( ).getValueList_stax( 
									startDevice, "sfp_status", 
									XmlHandler.xpath_status_sfp_information_port );
	
							int valIdx = ports.indexOf( pMask );
							if ( valIdx != -1 ){
								sRxPower 	= XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
										startDevice, "sfp_status", 
										XmlHandler.xpath_status_sfp_information_rx_power,
										valIdx );
								
								sTxPower 	= XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
										startDevice, "sfp_status", 
										XmlHandler.xpath_status_sfp_information_tx_power,
										valIdx );
							}					
						}
	
						if ( endDevice.getDeviceType () == 110 ){
							eModule 		= "G6 Switch";
							ePort			= XmlHandler.getXmlHandlerInstance( ).getPortIndex( endDevice , portEnd[ 1 ] + "" );
							eAlias			= XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
									endDevice, "port_config", 
									XmlHandler.xpath_config_port_config_alias,
									portEnd[ 1 ] );
							// Same mask lookup for the end port. For type 110 only the port index
							// is used and the slot index is ignored.
							String pMask 	= "" + (int) Math.pow( 2, portEnd[ 1 ]  );
							ArrayList<String> ports = XmlHandler.getXmlHandlerInstance( ).getValueList_stax( 
									endDevice, "sfp_status", 
									XmlHandler.xpath_status_sfp_information_port );
	
							int valIdx = ports.indexOf( pMask );
							if ( valIdx != -1 ){
								eRxPower 	= XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
										endDevice, "sfp_status", 
										XmlHandler.xpath_status_sfp_information_rx_power,
										valIdx );
								
								eTxPower 	= XmlHandler.getXmlHandlerInstance( ).getValueIndexed_stax( 
										endDevice, "sfp_status", 
										XmlHandler.xpath_status_sfp_information_tx_power,
										valIdx );
							}					
						}
	
						
						// Create the rows with information
						ArrayList< String > startRow = new ArrayList< String >( );
						// The cell order must match the headers built at the top. The direction
						// label and address fill the two leading headers, the optional cells
						// follow under the same keys in the same order, and the state comes last.
						// Changing one list without the other shifts every column after the
						// change.
						startRow.add( al.bundle.getString( "start" ) );
						startRow.add( sDeviceIp );

						if ( ( ( String ) al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_DEVICENAME" , "1" ) ).equals( "1" ) ){
							startRow.add( sDeviceName );  }
						if ( ( ( String )al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_MODULE", "1" ) ).equals( "1" ) ){
							startRow.add( sModule );  }
						if ( ( ( String ) al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_SLOT" , "1" ) ).equals( "1" ) ){
							startRow.add( sSlot ); }
						if ( ( ( String ) al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_PORT" , "1" ) ).equals( "1" ) ){
							startRow.add( sPort );	 }
						if ( ( ( String ) al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_PORTALIAS" , "1" ) ).equals( "1" ) ){
							// Empty alias and power values are shown as "-". Name, module, slot
							// and port are added as they are.
							startRow.add( sAlias.equals( "" ) ? "-" : sAlias ); }
						if ( ( ( String ) al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_TXPOWER" , "1" ) ).equals( "1" ) ){
							startRow.add( sTxPower.equals( "" ) ? "-" : sTxPower ); }
						if ( ( ( String ) al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_RXPOWER" , "1" ) ).equals( "1" ) ){
							startRow.add( sRxPower.equals( "" ) ? "-" : sRxPower ); }
						
						startRow.add( sState );
						
						ArrayList< String > endRow = new ArrayList< String >( );
						// Same layout as the start row. Keep both rows in step with the header
						// list.
						endRow.add( al.bundle.getString( "end" ) );
						endRow.add( eDeviceIp );

						if ( ( ( String ) al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_DEVICENAME" , "1" ) ).equals( "1" ) ){
							endRow.add( eDeviceName ); }
						if ( ( ( String ) al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_MODULE" , "1" ) ).equals( "1" ) ){
							endRow.add( eModule  ); }
						if ( ( ( String ) al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_SLOT" , "1" ) ).equals( "1" ) ){
							endRow.add( eSlot  ); }
						if ( ( ( String ) al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_PORT" , "1" ) ).equals( "1" ) ){
							endRow.add( ePort  ); }
						if ( ( ( String) al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_PORTALIAS" , "1" ) ).equals( "1" ) ){
							endRow.add( eAlias.equals( "" ) ? "-" : eAlias  ); }
						if ( ( ( String) al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_TXPOWER" , "1" ) ).equals( "1" ) ){
							endRow.add( eTxPower.equals( "" ) ? "-" : eTxPower  ); }
						if ( ( ( String) al.getApplicationConfigData( ).getOrDefault( "TM_TOOLTIP_RXPOWER" , "1" ) ).equals( "1" ) ){
							endRow.add( eRxPower.equals( "" ) ? "-" : eRxPower  ); }
						
						endRow.add( eState );
	
						rows.add( startRow );
						rows.add( endRow );
					}
				}
				// This adds one table per resolved link, with a start row and an end row for each
				// port connection shown.
				linkTables.add( rows );
			}
		}

		// Setup the tooltip
		if ( composite.getData( "CTT" ) != null ){
			CustomTableToolTip toolTip = (CustomTableToolTip) composite.getData( "CTT" );
			toolTip.setData( linkTables );
		}
		else{
			CustomTableToolTip toolTip = new CustomTableToolTip( composite, headers, linkTables );  
			composite.setData( "CTT", toolTip);
		}
		// The canvas gets its own tooltip instance, with the same headers and tables as the
		// composite.
		if ( canvas.getData( "CTT" ) != null ){
			CustomTableToolTip toolTip = (CustomTableToolTip) canvas.getData( "CTT" );
			toolTip.setData( linkTables );
		}
		else{
			CustomTableToolTip toolTip = new CustomTableToolTip ( canvas, headers, linkTables );  
			canvas.setData("CTT", toolTip);
		}
	}



}
