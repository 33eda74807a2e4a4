/*
 * Describes one configurable device parameter read from a JDOM XML element, whose value subclasses
 * show and edit through an SWT control. The base class holds the parameter's metadata (type,
 * length, range, trait, SNMP OID, defaults, value definitions) and shared deleted/modified flags.
 * Subclasses build the control and read or write its value. This class builds the tooltip from the
 * metadata, checks a string value against the range, checks that array keys are unique among the
 * "val" children, decides whether editing is enabled from the trait, and maps color names to SWT
 * colors.
 */
package com.selvevio.device.xmlG6Switches.gui.widgets;

import com.selvevio.device.xmlG6Switches.gui.XMLGui_ConfigWindow;
import com.selvevio.log.NmpLogManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.WordUtils;
import org.apache.commons.validator.routines.InetAddressValidator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.jdom2.Element;

public abstract class Par {

	/**
	 * Stays -1 until setParentStructure is called; this class only stores it and never reads it.
	 */
	protected int parent_structure = -1;
	protected boolean deleted = false;
	protected boolean modified = false;

	protected Element element_par = null;
	/**
	 * The val elements that setDeleted blanks when this parameter is an array key.
	 */
	protected ArrayList<Element> element_val_list = null;
	
	protected String xpath = null;
	protected String name = null;
	protected String type = null;
	protected int len = -1;
	protected String range = null;
	protected boolean list = false;
	protected String trait = null;
	protected String oid = null;
	protected String oid_name = null;
	protected String description = null;
	/**
	 * A single entry applies to every index; with several entries the tooltip picks one by idx.
	 */
	protected String[] default_val = null;
	/**
	 * Nothing here assigns define or flag; the tooltip lists define entries only when define is
	 * non-null.
	 */
	protected ArrayList<Par_Par.Par_DEFINE> define = null;
	protected ArrayList<Par_Flags.Par_FLAG> flag = null;
	protected boolean array_key = false;

	/**
	 * Position within a list, or -1; used to pick the default shown in the tooltip and by the
	 * READONLY_0 trait.
	 */
	protected int idx = -1;
	
	public Par(	
			Element element_par, 
			int idx,
			List<Element> element_val_list,
			String xpath,
			String name,
			String type,
			int len,
			String range,
			boolean list,
			String trait,
			String oid,
			String oid_name,
			String description,
			String[] default_val,
			boolean array_key
	){
		this.element_par = element_par;
		// The list is copied into a new ArrayList, so later changes to the caller's list do not
		// reach this object.
		this.element_val_list = new ArrayList<Element>(element_val_list);
		this.xpath = xpath;
		this.name = name;
		this.type = type;
		this.len = len;
		this.range = range;
		this.list = list;
		this.trait = trait;
		this.oid = oid;
		this.oid_name = oid_name;
		this.description = description;
		this.default_val = default_val;
		this.array_key = array_key;
		this.idx = idx; // in list			
	}
	
	public Element getXmlElement(){
		return element_par;
	}
	
	public abstract Control createControl(Composite parent, boolean editable, boolean enabled, boolean showLabel);
	public abstract Control getControl();
	public abstract boolean testRange();
	protected abstract boolean testModified();
	public abstract void setNewValue();
	public abstract String getStringValue();

	protected Label nameLabel = null;
	public Label createNameLabel (Composite parentComposite) {
		nameLabel = new Label(parentComposite, SWT.NONE);
		
		// ACTION parameters still get a label, but it is left without text.
		if( !this.type.equalsIgnoreCase("ACTION")){
			nameLabel.setText(getName(XMLGui_ConfigWindow.REPLACE_UNDERSCORES));
		}		

		return nameLabel;
	}

	protected String getTooltipText(){
		String def_val = null;
        
        // With several defaults, the whole list is joined with spaces when the parameter is a list
        // or idx is -1 or out of bounds; otherwise the entry at idx is used. For example,
        // {"1","2","3"} with idx 1 gives "2", and with idx 5 gives "1 2 3 " with a trailing space.
        if( this.default_val != null && this.default_val.length == 1 ){
        	def_val = this.default_val[0];
        	
        } else if( this.default_val != null && this.default_val.length > 1 ){
        	// whole list of defaults when no single index applies
        	if( this.list || this.idx == -1 || this.idx >= this.default_val.length ){
	        	def_val = "";
	        	for(String tmp : this.default_val){
	        		def_val = def_val + tmp + " ";
	        	}
        	} else {
	        	def_val = this.default_val[ idx ];
        	}
        }
        // The wrapped text is written back into the description field, so getDescription returns
        // the wrapped form after the first tooltip is built.
        this.description = WordUtils.wrap( this.description, 100 );
		// The OID line is always added; range, max length (STRING type only) and default lines
		// appear only when they apply.
		String tooltipText = description
				+ "\n\nSNMP OID:\t" + oid+ " = " + oid_name 
				+ (range!=null?("\nValue range:\t" + range):"")
				+ (type.equalsIgnoreCase("STRING")?("\nMax length:\t" + len):"")
				+ (def_val!=null?("\nDefault value:\t" + def_val):"");
		
		// Each definition becomes one line, "- name = mask (desc)", with the desc wrapped at 100
		// columns.
		if( this.define != null){
			String define_tooltipText = "\n\nValues:\n";
			for( Par_Par.Par_DEFINE define_element : this.define ){
				String define_desc = WordUtils.wrap( define_element.getDesc(), 100 );
				define_tooltipText += "- " + define_element.getName() + " = " + define_element.getMask() + " (" + define_desc  + ")\n";
			}
			tooltipText += define_tooltipText;
			
		}
		
		return tooltipText;
	}
	

	/** checks the value against the range of this parameter (regex, MAC, IP, FQDN, numeric ranges and lists) **/

	protected boolean testRange(String value){
		
		// A value equal to the single default passes before any range rule is tried; range
		// prefixes are then tested in order, and a null or unrecognised range accepts any value.
		boolean test = false;
		
		if( this.default_val != null && this.default_val.length == 1 && default_val[0].equals(value)){
			return true;
		}

		if( this.range != null && this.range.startsWith("$REGEX")){
			try {
				// The pattern is the text after "$REGEX". Any exception, such as a bad pattern, is
				// logged and the value is treated as valid.
				test = value.matches( this.range.substring("$REGEX".length()) );
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				test = true;
			}
		} else if( this.range != null && this.range.startsWith("$MAC")){
			// Six hex pairs; the separator is chosen per group, so ':' and '-' may be mixed in one
			// address.
			String regexp = "^([0-9a-fA-F][0-9a-fA-F](:|-)){5}([0-9a-fA-F][0-9a-fA-F])$";
			test = value.matches(regexp);
		} else if( this.range != null && this.range.startsWith("$IP") && this.range.contains("V4") ){
			
			String regexp = "^(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$";
			test = value.matches(regexp);
			if( test && value.startsWith("0.") && !value.equals("0.0.0.0")){
				test = false;
			}
			if( value.replaceAll(" ", "").equals("")){
				test = true;
			}
			
		} else if( this.range != null && this.range.startsWith("$IP") && this.range.contains("V6")){
			// An "$IP" range that contains neither V4 nor V6 falls through to the later branches
			// and ends up accepted.
			test = InetAddressValidator.getInstance().isValidInet6Address(value);
		} else if( this.range != null && this.range.startsWith("$FQDN")){
						
			// Total length 1–254; each label has up to 63 letters, digits, underscores or hyphens
			// and does not end in a hyphen; the name must end in an alphabetic label of at least
			// two letters.
			String regexp = "(?=^.{1,254}$)(^(?:(?!\\d+\\.|-)[a-zA-Z0-9_\\-]{1,63}(?<!-)\\.?)+(?:[a-zA-Z]{2,})$)";
			test = value.matches(regexp);
						
		} else if (this.range != null && this.range.startsWith("$ISO8859")) {
			
			test = true;// TODO check range $ISO8859 valid
			
		} else if (this.range != null && this.range.startsWith("$PORT")) {
			
			// With a $PORT range, only a value equal to the single default passes, because this
			// branch returns false.
			return false;
			
		} else if (this.range != null 
				&& range.matches("^[0-9]{1,}-{1}[0-9]{1,}[,{1}\\d{1,}-]*$")
				) {
			
			// A comma list that starts with an inclusive "a-b" span and may hold more spans or
			// single numbers. For range "1-10,20" and value "20", the span fails, then "20"
			// matches and the loop stops with true. A non-numeric value is logged and leaves test
			// false.
			String[] values_array = this.range.split(",");
			if( values_array != null ){
				for( int i=0; i<values_array.length; i++){
					String regexp_range = "^[0-9]{1,}-{1}[0-9]{1,}$";
					String regexp_digit = "^\\d+$";
					if( values_array[i].matches(regexp_range) ){
						String[] range_values = values_array[i].split("-");
						if( range_values != null && range_values.length == 2 ){
							try{
								if( Integer.parseInt( range_values[0], 10 ) <= Integer.parseInt( value) && Integer.parseInt( value ) <= Integer.parseInt(range_values[1] ,10) ){
									test = true;
									break;
								} else {
									test = false;
								}
							} catch (Exception e) {
								NmpLogManager.getLogManager().debugLog(e);
							}

						}
					} else if( values_array[i].matches(regexp_digit) ){
						try{
							if( Integer.parseInt(value) == Integer.parseInt(values_array[i], 10) ){
								test = true;
								break;
							} else {
								test = false;
							}
						}catch (Exception e) {
							NmpLogManager.getLogManager().debugLog(e);
						}
					}
				}
			}
		} else if( this.range!=null && this.range.matches("^[0-9]{1,}-0[x][0-9a-fA-F]+$")){
			// A decimal lower bound with a hex upper bound, e.g. "0-0xFFFF". The value may be hex
			// with "0x" or decimal: "0x10" parses to 16, which lies within 0..65535.
			String[] range_values = this.range.split("-");
			if( range_values != null && range_values.length == 2 ){
				try {
					long long_value = value.indexOf("0x") != -1? Long.parseLong(value.substring(2), 16) : Long.parseLong( value );
					long range_val_1 = range_values[0].indexOf("0x") != -1? Long .parseLong(range_values[0].substring(2), 16) : Long .parseLong( range_values[0] );
					long range_val_2 = range_values[1].indexOf("0x") != -1? Long .parseLong(range_values[1].substring(2), 16) : Long .parseLong( range_values[1] );

					if( range_val_1 <= long_value && long_value <= range_val_2){
						test = true;
					}
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
			}

		} else if( this.range != null && this.range.matches("^[\\d+,]*$")){
			// A plain list of allowed numbers; the first exact match stops the loop.
			String[] values_array = this.range.split(",");
			if( values_array != null ){
				for( int i=0; i<values_array.length; i++){
					try{
						if( Integer.parseInt(value) == Integer.parseInt(values_array[i], 10) ){
							test = true;
							break;
						} else {
							test = false;
						}
					}catch (Exception e) {
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
			}
		} else if( range != null && this.range.matches("^undefined$")){
			// The literal range "undefined" accepts any value.
			test = true;
		} else {
			test = true;// TODO check more process range
		}
		
		return test;
	}

    /**
     * Counts the "val" children of element_par whose text equals this parameter's current value; a
     * second hit means a duplicate. For vals "a","b","a" and value "a", the result is false.
     * Parameters that are not array keys always report true.
     */
    public boolean isArrayKeyUnique() {
        
        if (isArrayKey()) {
        
            boolean unique = true;

            List<Element> values = element_par.getChildren("val");
            int value_cnt = 0;
            for (Element element : values) {
                if (getStringValue().equals(element.getValue())) {
                    value_cnt++;
                    if (value_cnt > 1) {
                        unique = false;
                        break;
                    }
                }
            }
        
        return unique;

        } else {
            return true;
        }
        
    }
    
	protected long valToLong(String val){
		try {
			// Parses as hex when "0x" is present, otherwise as decimal; any parse failure returns
			// 0, so invalid input cannot be told apart from "0".
			return val.indexOf("0x") != -1? Long.parseLong(val.substring(2), 16) : Long.parseLong( val );
		} catch (Exception e) {
		}
		return 0;
	}

	public void setParentStructure(int parent_structure) {
		this.parent_structure = parent_structure;
	}

	public int getParentStructure() {
		return this.parent_structure;
	}
	
	/**
	 * The val elements are blanked only for array keys; other parameters are just flagged.
	 */
	public void setDeleted(){
		this.deleted = true;
		// if deleted, value will be cleaned up
		if( this.array_key == true && this.element_val_list != null && this.element_val_list.size() >= 1 ){
			for( Element element : this.element_val_list ){
				element.setText( "" ); 
			} 
		}
	}

	public boolean isDeleted() {
		return this.deleted;
	}

	public void setModified( boolean modified ){
		this.modified = modified;
	}
	
	public boolean isModified() {
		return this.modified;
	}
	
	public void setXpath( String xpath ){
		this.xpath = xpath;
	}	
	
	public String getXpath(){
		return this.xpath;
	}
	
	public String getName( boolean replace_underscores ){

		// A null name is shown as "?".
		if( this.name != null ){
			return replace_underscores?( this.name.replaceAll("_", " ") ): this.name;
		} else return "?";
	}

	public void setName(String name){
		this.name = name;
	}
	
	public String getType() {
		return this.type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	public int getLen() {
		return this.len;
	}
	public void setLen(int len) {
		this.len = len;
	}
	
	public String getRange() {
		return this.range;
	}	
	public void setRange(String range) {
		this.range = range;
	}
	
	public boolean isList() {
		return this.list;
	}
	public void setList( boolean list ){
		this.list = list;
	}
	
	public String getTrait() {
		return this.trait;
	}
	public void setTrait(String trait) {
		// The trait is uppercased only here; the constructor stores it as given, and isEnabled
		// compares against uppercase names.
		this.trait = trait.toUpperCase();
	}

	public boolean isEnabled(){
		
		// STATUS and READONLY disable every index; READONLY_0 disables only index 0.
		boolean enabled = true;
		
		if( getTrait() != null ){
			if( getTrait().equals("STATUS") || getTrait().equals("READONLY") ){
				enabled = false;
			} else if( getTrait().equals("READONLY_0") ){
				if( this.idx == 0 ){
					enabled = false;
				}
			}
		}
		return enabled;
	}
	
	public String getOid() {
		return this.oid;
	}	
	public void setOid(String oid) {
		this.oid = oid;
	}
	
	public String getOid_name() {
		return this.oid_name;
	}
	public void setOid_name( String oid_name ){
		this.oid_name = oid_name;
	}

	public String getDescription() {
		return this.description;
	}
	public void setDescription( String description ){
		this.description = description;
	}
	
	public boolean isArrayKey(){
		return this.array_key;
	}

	/**
	 * Orange shares yellow, and gray/grey map to dark gray; null or unknown names fall back to the
	 * widget background color.
	 */
	protected int getColorAttributeId(String color_name){
		if( color_name != null ){
    		if( color_name.equals("red") ){
    			return SWT.COLOR_RED;
    		} else if( color_name.equals("yellow") || color_name.equals("orange")){
    			return SWT.COLOR_YELLOW;
    		} else if( color_name.equals("gray") || color_name.equals("grey")){
    			return SWT.COLOR_DARK_GRAY;
    		} else if( color_name.equals("green") ){
    			return SWT.COLOR_GREEN;
    		} else if( color_name.equals("cyan") ){
    			return SWT.COLOR_CYAN;
    		} else if( color_name.equals("magenta") ){
    			return SWT.COLOR_MAGENTA;
    		} else if( color_name.equals("blue") ){
    			return SWT.COLOR_BLUE;
    		} else if( color_name.equals("white") ){
    			return SWT.COLOR_WHITE;
    		} else if( color_name.equals("black") ){
    			return SWT.COLOR_BLACK;
    		}
    	}
		return SWT.COLOR_WIDGET_BACKGROUND;
	}
}
