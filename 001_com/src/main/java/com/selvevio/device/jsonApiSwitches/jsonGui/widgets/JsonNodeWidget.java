/*
 * Base for SWT widgets that show one JSON field of a device API, keeping the value node beside a
 * metadata node that describes it. The constructor stores the path, field name, value node, API
 * URL and metadata, then reads the metadata at once into type, access mode, unit, date-time
 * format, length limits and match pattern. Subclasses build their control with createControl and
 * use isReadOnly, unit and the caption label to render and validate. The nested enums turn
 * metadata strings into constants and fall back to UNKNOWN. The enum-option helpers map between
 * stored option values and their display names in the metadata's enumOptions object.
 */
package com.selvevio.device.jsonApiSwitches.jsonGui.widgets;

import com.fasterxml.jackson.databind.JsonNode;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.helpers.CustomToolTip;

import java.util.ArrayList;
import java.util.Iterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public abstract class JsonNodeWidget {
	
	public enum Unit {
		DEGREE_CELSIUS,SECOND,MB,PERCENT, UNKNOWN;
		
		/**
		 * Matching ignores case except for the second Celsius literal, which must match exactly.
		 * Null or any other text is reported on stderr and yields UNKNOWN, so "Seconds" gives
		 * SECOND and "kg" gives UNKNOWN.
		 */
		public static Unit fromString(String val) {
			if (val!=null) {
				System.out.println("val:"+val);
				for ( byte b : val.getBytes() ) {
				    System.out.print( b + " " );
				}
				System.out.println();

				if (val.toLowerCase().equals("c") || val.equals("\u00c2\u00b0C")) return DEGREE_CELSIUS;
				else if (val.toLowerCase().equals("second") || val.toLowerCase().equals("seconds")) return SECOND;
				else if (val.toLowerCase().equals("mb")) return MB;
				else if (val.toLowerCase().equals("%")) return PERCENT;
			}
			System.err.println("unknown unit "+val);
			return UNKNOWN;
		}
		
		@Override
		public String toString() {
			// This is the suffix added after values in read-only controls. UNKNOWN gives an empty
			// string, and the subclasses check for UNKNOWN before adding a suffix.
			if (this==DEGREE_CELSIUS) return "\u2103";
			if (this==SECOND) return "sec.";
			if (this==MB) return "MB";
			if (this==PERCENT) return "%";
			return "";
		}
		
	};
	
	public enum Type {
		STRING,BOOLEAN,MACADDRESS,FLOAT,DOUBLE,UNSIGNEDINTEGER,INTEGER,IPADDRESSV4,IPADDRESSV6,DATETIME,ARRAY,ACTION,ENUM,PASSWORD,FORMDATA, UNKNOWN;
		
		/**
		 * Each constant name is compared without regard to case, both against the text as given
		 * and against it with hyphens removed. So "ip-address-v4" becomes "ipaddressv4" and
		 * matches IPADDRESSV4. "int" is an extra alias for INTEGER and is checked only after no
		 * constant name matched.
		 */
		public static Type fromString(String val) {
			if (val!=null) {
				for (Type type : Type.values()) {
					if (type.name().toLowerCase().equals(val.toLowerCase()) || type.name().toLowerCase().equals(val.toLowerCase().replaceAll("-", ""))) {
						return type;
					}
					
				}
				
				if (val.toLowerCase().equals("int")) return INTEGER;
			}
			System.err.println("unknown type "+val);
			return UNKNOWN;
		}
		
	};
	public enum AccessMode {
		READWRITE,READONLY,UNKNOWN;
		
		/**
		 * Only the exact constant names are accepted, in any case. So "readonly" maps to READONLY,
		 * but "read-only" gives UNKNOWN, which isReadOnly treats as writable.
		 */
		public static AccessMode fromString(String val) {
			if (val!=null) {
				for (AccessMode accessMode : AccessMode.values()) {
					if (accessMode.name().toLowerCase().equals(val.toLowerCase())) {
						return accessMode;
					}
				}
			}
			System.err.println("unknown accessmode "+val);
			return UNKNOWN;
		}
	};
	
	protected String jsonPath = null;
	protected String fieldName = null;
	protected JsonNode jsonNode;
	protected JsonNode metaJsonNode;
	protected String parent_api_url = null;
	/**
	 * These defaults stay in place when no metadata node is given, because setMetaInformation then
	 * changes nothing.
	 */
	protected Type type = Type.UNKNOWN;
	protected AccessMode accessMode = AccessMode.UNKNOWN;
	protected String datetimeformat = null;
	protected Unit unit = Unit.UNKNOWN;
	// -255 marks a length limit that is not set
	protected int minLength = -255;
	protected int maxLength = -255;
	protected String mustmatch = null;
	protected ArrayList<JsonNodeWidget> jsonNodeWidget_list = null;
	
	public JsonNodeWidget(String json_path,String jsonFieldName, JsonNode value_json_node, String parent_api_url,  JsonNode metaJsonNode) {
		super();
		this.jsonPath = json_path;
		
		this.jsonNode = value_json_node;
		this.metaJsonNode = metaJsonNode;
		this.parent_api_url = parent_api_url;
		this.fieldName = jsonFieldName;
		
		// This runs after all fields are stored, because the metadata getters read metaJsonNode
		// and the missing-metadata message prints fieldName and the API URL. The getters are
		// overridable and run inside this constructor, before any subclass field initializers.
		setMetaInformation();
	}

	public abstract Control createControl(Composite parent, boolean status);
	public abstract Control getControl();
	public abstract boolean testRange();
	public abstract boolean isModified();
	
	protected Label fieldNameLabel = null;
	
	/**
	 * Builds the caption label and keeps it in fieldNameLabel so that a subclass's testRange can
	 * recolor it later. A dark red background marks a field that came without metadata, and the
	 * tooltip carries the full metadata summary.
	 */
	public Label createFieldNameLabel(Composite comp) {
		fieldNameLabel = new Label(comp, SWT.NONE); 
		fieldNameLabel.setText(fieldName);
		fieldNameLabel.setForeground((type == Type.ARRAY || !(accessMode != AccessMode.UNKNOWN && type != Type.UNKNOWN)) ? fieldNameLabel.getDisplay().getSystemColor(SWT.COLOR_BLUE) : fieldNameLabel.getDisplay().getSystemColor(SWT.COLOR_BLUE));
		fieldNameLabel.setBackground((metaJsonNode == null) ? fieldNameLabel.getDisplay().getSystemColor(SWT.COLOR_DARK_RED): fieldNameLabel.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		fieldNameLabel.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false,false));
		new CustomToolTip(fieldNameLabel, getTooltipText());
		return fieldNameLabel;
	}

	protected String getTooltipText() {
		// Optional lines appear only when they are set: the date-time format only for DATETIME,
		// the unit unless UNKNOWN, the lengths unless -255, and the pattern unless null. For
		// example, a field with unit MB and maxlen 32 gets an extra "Unit: MB" line and a "Max
		// Length: 32" line.
		String tooltipText = "API URL: "+ getParentApiUrl() + "\nJson Path: " + ((jsonPath != null) ? jsonPath:"null")
			+ "\nField Name: " + fieldName
			+ "\nField Type: " + type
			+ ((type == Type.DATETIME && datetimeformat != null) ? " (format = "+datetimeformat+")": "")
			+ "\nAccess mode: " + accessMode
			+ ((unit != Unit.UNKNOWN) ? "\nUnit: " + unit : "")
			+ ((minLength != -255) ? "\nMin Length: " + minLength : "")
			+ ((maxLength != -255) ? "\nMax Length: " + maxLength : "")
			+ ((mustmatch != null) ? "\nMust match: " + mustmatch : "");		
		return tooltipText;
	}

	protected boolean testRange(String string) {
		boolean test = true;
		
		return test;
	}

	public void setJsonPath(String jsonPath) {
		this.jsonPath = jsonPath;
	}
	
	public String getJsonPath() {
		return jsonPath;
	}
	
	public void setParentApiUrl(String parentApiUrl) {
		this.parent_api_url = parentApiUrl;
	}
	
	public String getParentApiUrl() {
		return parent_api_url;
	}
	
	public String getFieldName() {
		if (fieldName!=null) return fieldName;
		return "?";
	}
	
	public void setFieldName(String jsonFieldName) {
		this.fieldName = jsonFieldName;
	}

	
	/**
	 * The fields are filled only when there is a metadata node; without one the defaults remain
	 * and a message goes to stderr.
	 */
	protected void setMetaInformation() {
		if (metaJsonNode!=null) {
			type = getType();
			accessMode = getAccessMode();
			unit = getUnit();
			datetimeformat = getDatetimeformat();
			minLength = getMinLength();
			maxLength = getMaxLength();
			mustmatch = getMustmatch(); 
		}
		else {
			System.err.println("no meta object for field: "+fieldName+" ("+parent_api_url+")");
			
		}
	}
	
	/**
	 * The key must hold a scalar, so an object or array under "type" gives UNKNOWN without calling
	 * fromString. textValue is null for non-text scalars such as numbers, and fromString turns
	 * that null into UNKNOWN.
	 */
	protected Type getType() {
		return (metaJsonNode != null && metaJsonNode.has("type") && metaJsonNode.get("type").isValueNode()) ? Type.fromString(metaJsonNode.get("type").textValue()) : Type.UNKNOWN;
	}
	protected AccessMode getAccessMode() {
		return (metaJsonNode != null && metaJsonNode.has("accessmode") && metaJsonNode.get("accessmode").isValueNode()) ? AccessMode.fromString(metaJsonNode.get("accessmode").textValue()) :  AccessMode.UNKNOWN;
	}
	
	protected Unit getUnit() {
		return (metaJsonNode != null && metaJsonNode.has("unit") && metaJsonNode.get("unit").isValueNode()) ? Unit.fromString(metaJsonNode.get("unit").textValue()) : Unit.UNKNOWN;
	}
	
	/**
	 * asInt converts numbers and numeric text and returns -255 for text it cannot parse, so "abc"
	 * keeps the not-set marker. Any exception is logged and also yields -255; getMaxLength follows
	 * the same rules.
	 */
	protected int getMinLength() {
		try {
			return (metaJsonNode != null && metaJsonNode.has("minlen") && metaJsonNode.get("minlen").isValueNode()) ? metaJsonNode.get("minlen").asInt(-255): -255;
		}
		catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return -255;
	}
	protected int getMaxLength() {
		try {
			return (metaJsonNode != null && metaJsonNode.has("maxlen") && metaJsonNode.get("maxlen").isValueNode()) ? metaJsonNode.get("maxlen").asInt(-255):-255;
		}
		catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return -255;
	}
	
	/**
	 * asText turns any scalar into text, so a numeric pattern still becomes a string. A missing
	 * key or a non-scalar value gives null.
	 */
	protected String getMustmatch() {
		try {
			return (metaJsonNode != null && metaJsonNode.has("mustmatch") && metaJsonNode.get("mustmatch").isValueNode()) ? metaJsonNode.get("mustmatch").asText(): null;
		}
		catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return null;
	}

	/**
	 * Unlike getMustmatch, this uses textValue, so a non-text scalar gives null.
	 */
	protected String getDatetimeformat() {
		return (metaJsonNode != null && metaJsonNode.has("datetimeformat") && metaJsonNode.get("datetimeformat").isValueNode()) ? metaJsonNode.get("datetimeformat").textValue() : null;
	}
	
	/**
	 * Only an explicit READONLY counts; an UNKNOWN access mode is treated as editable.
	 */
	public boolean isReadOnly() {
		if (accessMode != null && accessMode == AccessMode.READONLY) {
			return true;
		}
		return false;
	}
	
	/**
	 * Returns the display names in the field order of enumOptions, where each key is a stored
	 * value and each value is its name. For example, {"0":"Off","1":"On"} gives ["Off","On"]. If
	 * enumOptions is missing, the result is an empty array.
	 */
	protected String[] getEnumOptionsNames(JsonNode metaJsonNode) {
		if (metaJsonNode != null && metaJsonNode.has("enumOptions")) {
			JsonNode enumOptionsJsonNode = metaJsonNode.get("enumOptions");
			Iterator<String> enumOptionsJsonNodeFildNames = enumOptionsJsonNode.fieldNames();
			
			String[] enumOptionsNames = new String[enumOptionsJsonNode.size()];
			String[] enumOptionsValues = new String[enumOptionsJsonNode.size()];
			int idx = 0;
			while(enumOptionsJsonNodeFildNames.hasNext()) {
				String optionValue = enumOptionsJsonNodeFildNames.next();
				enumOptionsValues[idx] = optionValue;
				String optionName = enumOptionsJsonNode.get(optionValue).asText();
				enumOptionsNames[idx] = optionName;
				idx++;
			}
			return enumOptionsNames;			
		}		
		return new String[0] ;
	}
	
	/**
	 * Looks up the name for a stored value by its key, and the first matching key wins. With the
	 * options above, value "1" gives "On", and an unknown value gives null.
	 */
	protected String getEnumOptionName(String value, JsonNode metaJsonNode) {
		if (metaJsonNode != null && metaJsonNode.has("enumOptions")) {
			JsonNode enumOptionsJsonNode = metaJsonNode.get("enumOptions");
			Iterator<String> enumOptionsJsonNodeFildNames = enumOptionsJsonNode.fieldNames();

			String optionName = null;
			
			while (enumOptionsJsonNodeFildNames.hasNext()) {
				String optionValue = enumOptionsJsonNodeFildNames.next();
				if(optionValue.equals(value)) {
				
					optionName = enumOptionsJsonNode.get(optionValue).asText();
					break;
				}
			}
			
			return optionName;
		}
		return null;
	}
	
	/**
	 * Looks up the stored key for a display name. optionValue keeps the last key read, so when no
	 * name matches, the last key is returned; an empty enumOptions object gives null.
	 */
	protected String getEnumOptionValue(String name, JsonNode metaJsonNode) {
		if (metaJsonNode != null && metaJsonNode.has("enumOptions")) {
			JsonNode enumOptionsJsonNode = metaJsonNode.get("enumOptions");
			Iterator<String> enumOptionsJsonNodeFildNames = enumOptionsJsonNode.fieldNames();
			String optionValue = null;
			while (enumOptionsJsonNodeFildNames.hasNext()) {
				optionValue = enumOptionsJsonNodeFildNames.next();
				String optionName = enumOptionsJsonNode.get(optionValue).asText();
				if(optionName.equals(name)) {
					break;
				}
			}
			
			return optionValue;
		}
		return null;
	}

	public void addChildWidget(JsonNodeWidget widget) {
	}
	
	public ArrayList<JsonNodeWidget> getChildWidgets() {
		return null;
	}

}
