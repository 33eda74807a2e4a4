package brivano.view.networkElementManager;

import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiApplicationMain;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import brivano.NmpV2Compatibility;

import org.eclipse.e4.core.di.annotations.Optional;
import org.eclipse.e4.ui.di.Focus;
import org.eclipse.e4.ui.di.Persist;
import org.eclipse.e4.ui.di.UIEventTopic;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Part that shows status text tabs for the current device tree selection and is rebuilt when the
 * language changes.
 */
public class DeviceStatusPart 
{
	private GuiApplicationMain gui = null;
	
	/**
	 * Chooses tab content from the selection: a single top-level device that is no stack node or
	 * unit gets tabs with all ids at -1, a child item gets tabs with its own ids, anything else
	 * gets tabs with no device. -1 means the id is not set.
	 */
	@PostConstruct
	public void createComposite(Composite parent) 
	{
		// The parent is handed to the gui object before any tabs are created below.
		this.gui = NmpV2Compatibility.getCompatibilityLayer().getGuiApplicationMain(parent.getShell());
		this.gui.backTextComposite = parent;
		
		//Aktuell ausgewählte Items abfragen
		TreeItem ti[] = DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection();
		
		// Geräteelement wurde ausgewählt und Statusinformationen sollen angezeigt werden:
		if( ti != null && ti.length == 1 && ti[0] != null && ti[0].getData("node") != null &&
				(ti[0].getData("parentDeviceNode") == null && !((DevicesLogicTree.TreeNode)ti[0].getData("node")).isStackNodeDevice() 
				&& !((DevicesLogicTree.TreeNode)ti[0].getData("node")).isStackUnitDevice() && ((DevicesLogicTree.TreeNode)ti[0].getData("node")).isDevice()) )
		{
		
			DeviceObject device = ( (DevicesLogicTree.TreeNode)ti[0].getData("node") ).getDeviceObject();
			if(device != null)
			{
				GuiApplicationMain.getGuiApplicationMainInstance().createTextTabs(device, -1, -1, -1, -1);
			}
		}
		
		// Nodeelement wurde ausgewählt und Statusinformationen für Node bzw. Modul sollen angezeigt werden:
		else if(ti != null && ti.length == 1 && ti[0] != null && ti[0].getData("parentDeviceNode") != null)
		{
			//NodeId Int-Wert
			int nodeId = -1;

			//Knotenhöhenelement wurde ausgewählt:
			if(ti[0].getData("nodeId") != null)
			{
				// An own nodeId wins over parentNodeId, so a node item uses its own id and a
				// module its parent's.
				nodeId = ((Integer)ti[0].getData("nodeId")).intValue();
			}

			//Modulelement wurde ausgewählt:
			else if(ti[0].getData("parentNodeId") != null)
			{
				nodeId = ((Integer)ti[0].getData("parentNodeId")).intValue();
			}

			//Zugehöriges Geräteobjekt:
			DeviceObject device = null;

			// Only a device parent gives tabs; otherwise device stays null and nothing is created
			// for this item.
			device = ((DevicesLogicTree.TreeNode)ti[0].getData("parentDeviceNode")).isDevice() ? ((DevicesLogicTree.TreeNode)ti[0].getData("parentDeviceNode")).getDeviceObject() : null;

			//ID des Racks bzw. der Line-Card
			int rackId = -1;

			//Slot-id Integer-Wert:
			int slotId = -1;

			//Modultyp:
			int moduleTyp = -1;

			//ID des Racks, in das ein Modul integriert wurde:
			if(ti[0].getData("rackId") != null)
			{
				// Same precedence as nodeId: own rackId first, then parentRackId.
				rackId = ((Integer)ti[0].getData("rackId")).intValue();
			}

			//Übergeordnete ID des Racks, wenn ein Modul ausgewählt wurde
			else if(ti[0].getData("parentRackId") != null)
			{
				rackId = ((Integer)ti[0].getData("parentRackId")).intValue();
			}

			//Slot-id Integer-Wert:
			if(ti[0].getData("slotId") != null)
			{
				slotId = ((Integer)ti[0].getData("slotId")).intValue();
			}

			//Modultyp abfragen:
			if(slotId != -1)
			{
				// Module type is read only when a slot id was found.
				moduleTyp = ((Integer)ti[0].getData("moduleType")).intValue();
			}

			//Statusinformationen for the selected module:
			if(device != null)
			{
				GuiApplicationMain.getGuiApplicationMainInstance().createTextTabs(device, nodeId, rackId, slotId, moduleTyp);
			}
		}		
		
		//Andere Elemente wurden ausgewählt, für die Statusinformationen abgefragt werden dürfen:
		else if(ti != null && ti.length == 1 && ti[0] != null && ti[0].getData("node") != null && !((DevicesLogicTree.TreeNode)ti[0].getData("node")).isDevice())
		{
			GuiApplicationMain.getGuiApplicationMainInstance().createTextTabs(null, -1, -1, -1, -1);
		}		
		
		//Mehrere Elemente wurden ausgewählt:
		else if(ti != null && ti.length > 1)
		{
			GuiApplicationMain.getGuiApplicationMainInstance().createTextTabs(null, -1, -1, -1, -1);
		}

		//Kein Element wurde ausgewählt:
		else
		{
			GuiApplicationMain.getGuiApplicationMainInstance().createTextTabs(null, -1, -1, -1, -1);
		}
	}

	/**
	 * Die Methode wird aufgerufen, wenn sich der Fokus auf dem Part befindet.
	 */
	@Focus
	public void setFocus() 
	{
		
	}
	
	@Persist
	public void save()
	{
		
	}	
	

	
	@Inject
	@Optional
	public void refresh(@UIEventTopic("Refresh-Language") String language, Composite parent)
	{
		if(parent != null && !parent.isDisposed())
		{
			Control controls[] = parent.getChildren();
			if(controls != null)
			{
				for(Control control : controls)
				{
					control.dispose();
				}
			}
		}	
		
		// Rebuilds into the same parent; layout afterwards places the new children.
		this.createComposite(parent);
		parent.layout();
	}
}
