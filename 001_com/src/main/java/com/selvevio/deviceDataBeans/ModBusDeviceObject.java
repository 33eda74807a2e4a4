package com.selvevio.deviceDataBeans;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.ghgande.j2mod.modbus.facade.ModbusTCPMaster;
import com.ghgande.j2mod.modbus.procimg.InputRegister;
import com.ghgande.j2mod.modbus.procimg.Register;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import com.ghgande.j2mod.modbus.util.BitVector;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.eventManager.EventManager;
import com.selvevio.log.NmpLogManager;

import java.io.Serializable;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.RandomUtils;

import resources.Localization;

public class ModBusDeviceObject extends DeviceObject {

	private static final long serialVersionUID = 1L;

    /*
     *  Some generic types definitions
     */
	
	public static enum ValueTranformationOperationType { DIV, MUL, ADD, SUB};
	
    public static enum ModBusType {
        /**
         * The ids equal the Modbus read function codes for each table: 01 coils, 02 discrete
         * inputs, 03 holding registers and 04 input registers.
         */
        COIL_STATUS(1), INPUT_STATUS(2), HOLDING_REGISTER(3), INPUT_REGISTER(4);

        private final int id;  
        ModBusType(int id) { this.id = id; }  
        
        public int getValue() { return id; }
    };
    
    public static enum AlarmConditionType {
    	EQ("="), NE("!="), LT("<"), LE("<="), GE(">="), GT(">");
    	
    	private String text;
    	
    	private AlarmConditionType(String text) {
    		this.text = text;
    	}
    	
    	public String getText() { return text; }
    };
    
    /**
     * This is a non-static inner class, so each instance refers to its ModBusDeviceObject.
     * Serializing a block also serializes that device. A block covers addresses
     * startRegisterAddress up to, but not including, startRegisterAddress +
     * numberOfRegistersToRead.
     */
    public class ModBusRegisters implements Serializable {

		private static final long serialVersionUID = 1L;

		private ModBusType modBusType = ModBusType.COIL_STATUS;
        private int startRegisterAddress = 0;
        private int numberOfRegistersToRead = 0;

        public ModBusRegisters() {
        }

        public ModBusRegisters(ModBusType modBusType, int startRegisterAddress, int numberOfRegistersToRead) {
            this.modBusType = modBusType;
            this.startRegisterAddress = startRegisterAddress;
            this.numberOfRegistersToRead = numberOfRegistersToRead;
        }

        public ModBusType getModBusType() {
            return modBusType;
        }

        public void setModBusType(ModBusType modBusType) {
            this.modBusType = modBusType;
        }

        public int getStartRegisterAddress() {
            return startRegisterAddress;
        }

        public void setStartRegisterAddress(int startRegisterAddress) {
            this.startRegisterAddress = startRegisterAddress;
        }

        public int getNumberOfRegistersToRead() {
            return numberOfRegistersToRead;
        }

        public void setNumberOfRegistersToRead(int numberOfRegistersToRead) {
            this.numberOfRegistersToRead = numberOfRegistersToRead;
        }

    }
    
    /*
     *  A specification of Data Point Definition mapped to the Modbus registers
     *  
     */
    
    public class ModBusDataPointDefinition implements Serializable {

		/**
		 * This is a non-static inner class, so each instance refers to its ModBusDeviceObject.
		 * Serializing a definition also serializes that device.
		 */
		private static final long serialVersionUID = 1L;

		private long id = -1; // Random Long value representing id
		
        private ModBusType type; // the type of Mod Bus register (e.g. INPUT_REGISTER)
		private int register_no = 0; // the register number corresponding to the Data Point
		/**
		 * -255 is the "no bit" marker checked by isSingleBitRegister and isBitRangeRegister. Any
		 * other value, including other negatives, is treated as a bit number.
		 */
		private int bit_no = -255; // optionally: the bit number of the register which is associated with the DP (e.g. binary states)

		private String name; // the name of the DP (to be displayed in the GUI)
		private String description; // the description of the DP (to be displayed in the GUI)
		
		/*
		 * MAP is used for binary value translations, e.g. 0: Closed, 1: Open
		 * -------------------------------------------------------------
		 */
		private LinkedHashMap<Integer, String> valueMap;

		/*
		 * Min- and Max-Value is used to define a boundary of valid values
		 */
		private double minValue = -255;
		private double maxValue = -255;
		
		/*
		 * possible Unit (only for display)
		 */
		private String unit;
		
		/*
		 * optional: a simple transformation of the raw value to a real value, e.g.
		 * if the raw value is 1234 and the transformation is /100 => the real data point value would be 12.34 
		 */
		private boolean transformation = false;
		private ArrayList<ValueTransformation> transformations;
		
		/*
		 * optionally: Alarm Conditions for the Data Point
		 */
		private ArrayList<AlarmCondition> alarmConditions;
		
		/**
		 * helper field to decide if the DP (Coil-State, Holding-Register) is writeable or not
		 */
		private boolean editable = false;
		
		/**
		 * indicates if two consecutive registers are to used as one value (always using low-order word in lower register)
		 */
		private boolean doubleWord = false;
		
		/**
		 * if the value of doubleWord = true is or has to be considered as a floating point/real
		 */
		private boolean isReal = false;

		/* if bit_no is set (not -255) => bit_no_range defines the number of bits for this specific DP within the register,
		 * a value <= 1 means a single bit
		 */
		private int bit_no_range = -255;
		
        /**
         * optionally: defines if a raw value of e.g. 65535 is for example to
         * be treated as 2^16-1 (unsigned; as it will be stored in int in Java) or
         * if it is a 16-bit raw value -> signed should be interpreted as -1 (signed)
         */
		private boolean isSigned = false;
		
		/*
		 * the current value which was read from the register(s)
		 */
		private transient int currentValue = -255; 
		/**
		 * Both fields are transient. After deserialization valueSet is false and currentValue is
		 * 0, not -255, because field initializers do not run then. The next received value
		 * therefore again raises no event.
		 */
		private transient boolean valueSet = false;
	
		/**
		 *  generates an almost unique id for a new data point definition
		 */
		public ModBusDataPointDefinition() {
			
			// generate almost unique ID - long 
			id = System.currentTimeMillis()+
					RandomUtils.nextLong()+
					((modbusDataPointDefinitionList != null) ? modbusDataPointDefinitionList.size():0);
			
		}
		
		public ModBusDataPointDefinition(ModBusType type, int register_no, int bit_no, String name,
				String description, LinkedHashMap<Integer, String> valueMap, double minValue, double maxValue,
				String unit, boolean transformation, ArrayList<ValueTransformation> transformations, 
				ArrayList<AlarmCondition> alarmConditions, int bit_no_range) {
			
			// generate almost unique ID - long
			id = System.currentTimeMillis()+
				 RandomUtils.nextLong()+
				 ((modbusDataPointDefinitionList != null) ? modbusDataPointDefinitionList.size():0);
			
			this.type = type;
			this.register_no = register_no;
			this.bit_no = bit_no;
			this.bit_no_range = bit_no_range;
			this.name = name;
			this.description = description;
			this.valueMap = valueMap;
			this.minValue = minValue;
			this.maxValue = maxValue;
			this.unit = unit;
			this.transformation = transformation;
			this.transformations = transformations;
			this.alarmConditions = alarmConditions;
			
			
			// editable is derived from the type only here. The no-argument constructor leaves it
			// false and type null.
			if (type == ModBusType.HOLDING_REGISTER || type == ModBusType.COIL_STATUS) {
				editable = true;
			} else {
				editable = false;
			}
		}

		public long getId() {
			return id;
		}
		
		/**
		 * @return the register_no
		 */
		public int getRegister_no() {
			return register_no;
		}

		/**
		 * @param register_no the register_no to set
		 */
		public void setRegister_no(int register_no) {
			this.register_no = register_no;
		}

		/**
		 * @return the bit_no
		 */
		public int getBit_no() {
			return bit_no;
		}

		/**
		 * @param bit_no the bit_no to set
		 */
		public void setBit_no(int bit_no) {
			this.bit_no = bit_no;
		}
		
		public int getBit_no_range() {
			return bit_no_range;
		}

		public void setBit_no_range(int bit_no_range) {
			this.bit_no_range = bit_no_range;
		}
		
		/**
		 * With bit_no set, a bit_no_range of 1, 0 or the default -255 all mean a single bit.
		 */
		public boolean isSingleBitRegister() {
			if (bit_no != -255 && bit_no_range <= 1)
				return true;
			else
				return false;
		}
		
		public boolean isBitRangeRegister() {
			if (bit_no != -255 && bit_no_range > 1)
				return true;
			else
				return false;
		}

		/**
		 * @return the type
		 */
		public ModBusType getType() {
			return type;
		}

		/**
		 * @param type the type to set
		 */
		public void setType(ModBusType type) {
			this.type = type;
		}
		
		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		 * @param name the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * @return the description, if NULL it returns an empty string ""
		 */
		public String getDescription() {
			return description != null ? description : "";
		}

		/**
		 * @param description the description to set
		 */
		public void setDescription(String description) {
			this.description = description;
		}

		/**
		 * @return the valueMap
		 */
		public LinkedHashMap<Integer, String> getValueMap() {
			return valueMap;
		}

		/**
		 * @param valueMap the valueMap to set
		 */
		public void setValueMap(LinkedHashMap<Integer, String> valueMap) {
			this.valueMap = valueMap;
		}
		
		/**
		 * @return the description of the value
		 */
		public String getValueDescription() {
			int tmpValue = currentValue;
			
			if (isSingleBitRegister()) {
				try {
					BigInteger bi = BigInteger.valueOf(currentValue);
					// BigInteger.testBit throws for a negative bit number. The catch then falls
					// back to the unmasked raw value before the valueMap lookup.
					tmpValue = bi.testBit(bit_no) ? 1 : 0;
				} catch (Exception e) {
					tmpValue = currentValue;
				}
			} else if (isBitRangeRegister()) {
				try {
					// unsigned shift, a signed shift would carry the sign bit
					int rightShifted = currentValue >>> bit_no;
					// Example: currentValue 0x00F0, bit_no 4, range 4 gives (240 >>> 4) & 15 = 15.
					// bit_no_range must stay below 32, because Java uses only the low five bits of
					// a shift count and 1 << 32 is 1, which makes the mask 0.
					int mask = (1 << bit_no_range) - 1;
					tmpValue = (rightShifted & mask);
				} catch (Exception e) {
					tmpValue = currentValue;
				}
			}
			
			// For whole-register data points the lookup uses the raw value, not the translated
			// one. valueMap keys must therefore be raw values.
			if (valueMap != null && valueMap.containsKey((tmpValue))) {
				return valueMap.get(tmpValue);
			} 
			
			// Returns null, not an empty string, when there is no map or no entry for the value.
			return null;
		}
		
		public String getValueDescription(int value) {
			if (valueMap != null && valueMap.containsKey((value))) {
				return valueMap.get(value);
			} 
			return null;
		}
		

		/**
		 * @return the minValue
		 */
		public double getMinValue() {
			return minValue;
		}

		/**
		 * @param minValue the minValue to set
		 */
		public void setMinValue(double minValue) {
			this.minValue = minValue;
		}

		/**
		 * @return the maxValue
		 */
		public double getMaxValue() {
			return maxValue;
		}

		/**
		 * @param maxValue the maxValue to set
		 */
		public void setMaxValue(double maxValue) {
			this.maxValue = maxValue;
		}

		/**
		 * @return the unit
		 */
		public String getUnit() {
			return unit != null ? unit : "";
		}

		/**
		 * @param unit the unit to set
		 */
		public void setUnit(String unit) {
			this.unit = unit;
		}
		

		/**
		 * @return the transformation
		 */
		public boolean isTransformation() {
			return transformation;
		}
		
		/**
		 * @param transformation the transformation to set
		 */
		public void setTransformation(boolean transformation) {
			this.transformation = transformation;
			// Turning transformation off discards the operations. Turning it back on needs a new
			// addTransformationOperation call before any conversion takes place.
			if (!transformation) { // clear transformations
				if (transformations != null) transformations.clear();
				transformations = null;
			}
		}

		/**
		 * @return the transformations
		 */
		public ArrayList<ValueTransformation> getTransformations() {
			return transformations;
		}

		/**
		 * @param operation the operation of the transformation (e.g. DIV)
		 * @param value the operand of the transformation (e.g. 100)
		 */
		public void addTransformationOperation(ValueTranformationOperationType operation, double value) {
			if (this.transformations == null) {
				this.transformations = new ArrayList<ValueTransformation>();
			}
			
			// Replaces any existing operation. getTranslatedValue applies a list in index order
			// and getRawValueOf undoes it in reverse order.
			this.transformations.clear(); // we only support one transformation now
			
			ValueTransformation transOp = new ValueTransformation();
			transOp.operation = operation;
			transOp.value = value;
			
			this.transformations.add(transOp);
		}

		/**
		 * @return true, if the alarm has to be generated
		 */
		public boolean isAlarmGeneration() {
			if (alarmConditions != null && alarmConditions.size() > 0) {
				return true; // if there are alarm conditions
			} else {
				return false;
			}
		}
		
		/**
		 * @return the alarmConditions
		 */
		public ArrayList<AlarmCondition> getAlarmConditions() {
			return alarmConditions;
		}

		/**
		 * @param alarmConditions the list of alarm conditions to set
		 */
		public void setAlarmConditions(ArrayList<AlarmCondition> alarmConditions) {
			// An empty list is stored as null, so isAlarmGeneration and isAlarmState treat it like
			// no conditions.
			if (alarmConditions != null && alarmConditions.size() == 0) {
				this.alarmConditions = null; // set null if no alarm conditions are given
			} else {
				this.alarmConditions = alarmConditions;
			}
		}
		
		/**
		 * @param condition the condition of the alarm
		 * @param value the value to compare with
		 */
		public void addAlarmCondition(AlarmConditionType condition, double value) {
			if (this.alarmConditions == null) {
				this.alarmConditions = new ArrayList<AlarmCondition>();
			}
			
			// Replaces any existing condition. Only setAlarmConditions can install more than one.
			this.alarmConditions.clear(); // we only support one alarm condition
			
			AlarmCondition almCond = new AlarmCondition();
			almCond.condition = condition;
			almCond.value = value;
			
			this.alarmConditions.add(almCond);
		}
		
		/**
		 * @return if the current translated value is an Alarm State (controller side)
		 */
		public boolean isAlarmState() { 
			boolean alarm = false;
			
			if (alarmConditions == null || alarmConditions.size() <= 0) {
				return alarm; // none alarm state able to generated for this data point
			}
			
			double currentTranslatedValue = getTranslatedValue();
			for (AlarmCondition almCnd: alarmConditions) {
				switch (almCnd.condition) {
					case EQ: alarm = currentTranslatedValue == almCnd.value; break;
					case NE: alarm = currentTranslatedValue != almCnd.value; break;
					case LT: alarm = currentTranslatedValue <  almCnd.value; break;
					case LE: alarm = currentTranslatedValue <= almCnd.value; break;
					case GE: alarm = currentTranslatedValue >= almCnd.value; break;
					case GT: alarm = currentTranslatedValue >  almCnd.value; break;
				}
				// Conditions are OR-ed: the first condition that matches makes the data point an
				// alarm.
				if (alarm) break; // Shortcut
			}
			return alarm;
		}
		
		/**
		 * Sets the RAW value received from the Modbus register associated with this data point
		 * @param value current Raw-Value
		 */
		public void setRawValue(int value) {
			
			// The first value only initialises the data point and never raises an event, even when
			// it is already in alarm. Later values raise an event only when the alarm state
			// changes.
			if (valueSet) {
				boolean wasAlarmState = isAlarmState();
				currentValue = value;
				boolean isAlarmState = isAlarmState();
				if ((!wasAlarmState && isAlarmState) || (wasAlarmState && !isAlarmState)) {
					generateEvent(isAlarmState);
				}
			} else {
				currentValue = value;
				valueSet = true;
			}
		}
		
		/**
		 * Sets one bit of the of the Raw-Value received from the Modbus register associated with this data point
		 * @param bit_no the bit to set or clear
		 * @param bit_value 0 clears the bit, any other value sets it
		 */
		public void setRawValueBit(int bit_no, double bit_value) {
			// BigInteger works in two's complement, and intValue keeps the low 32 bits. Setting
			// bit 31 therefore produces a negative int.
			try {
				BigInteger bi = BigInteger.valueOf(currentValue);
				if (bit_value == 0)
					bi = bi.clearBit(bit_no);
				else
					bi = bi.setBit(bit_no);
				currentValue = bi.intValue();
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
		
		/**
		 * Sets the assigned bit-range to the Raw-Value received from the Modbus register associated with this data point
		 * @param bit_no the first bit of the range
		 * @param bit_range the number of bits of the range
		 * @param value the value to be placed within the bit-range
		 */
		public void setRawValueBits(int bit_no, int bit_range, double value) {
			try {
				BigInteger bi_val = BigInteger.valueOf((int)value);
				BigInteger bi = BigInteger.valueOf(currentValue);
				for (int i = bit_no; i < (bit_no+bit_range); i++) {
					if (bi_val.testBit(i-bit_no))
						bi = bi.setBit(i);
					else
						bi = bi.clearBit(i);
				}
				currentValue = bi.intValue();
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
		
		/**
		 * Sets the RAW value received from the two consecutive Modbus registers associated with this data point.
		 * Always using low-order word in lower register.
		 * @param reg1 value of the lower register (low-order word)
		 * @param reg2 value of the higher register (high-order word)
		 */
		public void setRawValue(int reg1, int reg2) {
			if (valueSet) {
				boolean wasAlarmState = isAlarmState();
				// Combines two 16-bit words with the low-order word in the lower register: reg1 =
				// 1, reg2 = 2 gives 1 + (2 << 16) = 131073. If reg2 is 0x8000 or above, the int
				// becomes negative, which is the bit pattern intBitsToFloat needs for reals.
				int value = reg1 + (reg2<<16);
				currentValue = value;
				boolean isAlarmState = isAlarmState();
				if ((!wasAlarmState && isAlarmState) || (wasAlarmState && !isAlarmState)) {
					generateEvent(isAlarmState);
				}
			} else {
				int value = reg1 + (reg2<<16);
				currentValue = value;
				valueSet = true;
			}
		}
		
		/**
		 * @return the RAW currentValue
		 */
		public int getRawValue() {
			return currentValue;
		}
		
		/**
		 * @return the raw value for the given value (reversing the transformations), without setting it
		 */
		public int getRawValueOf(double value) {
			// For bit data points the result is the whole current register word with only this
			// data point's bits replaced. Transformations are not applied. With currentValue
			// 0b1010, bit_no 0 and value 1, the result is 0b1011 (11).
			if (isSingleBitRegister()) {
				try {
					BigInteger bi = BigInteger.valueOf(currentValue);
					if (value == 0)
						bi = bi.clearBit(bit_no);
					else
						bi = bi.setBit(bit_no);
					return bi.intValue();
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
					return currentValue;
				}
			} else if (isBitRangeRegister()) {
				try {
					// Copies the low bit_no_range bits of the value into place. With currentValue
					// 0x00F0, bit_no 4, range 4 and value 5, the result is 0x0050 (80). Higher
					// bits of the value are ignored.
					BigInteger bi_val = BigInteger.valueOf((int)value);
					BigInteger bi = BigInteger.valueOf(currentValue);
					for (int i = bit_no; i < (bit_no+bit_no_range); i++) {
						if (bi_val.testBit(i-bit_no))
							bi = bi.setBit(i);
						else
							bi = bi.clearBit(i);
					}
					return bi.intValue();
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
					return currentValue;
				}
			}

			// With no transformation the fraction is also dropped: 3.9 is written as raw 3. A real
			// data point is stored as its float bit pattern instead.
			int intVal = isReal ? Float.floatToIntBits((float) value) : (int)value;

			// RAW value computation
			if (this.transformation && getTransformations() != null) {
				double tmpVal = value;
				
				// Undoes the forward transformations in reverse order with the inverse operation.
				// With DIV 100, a value of 12.5 becomes raw 1250.
				for (int i=getTransformations().size()-1; i >= 0; i--) { // start with end
					ValueTransformation trans = getTransformations().get(i);
					if (trans.operation == ValueTranformationOperationType.DIV) {
						tmpVal = (tmpVal * trans.value);
					} else if (trans.operation == ValueTranformationOperationType.MUL) {
						tmpVal = (tmpVal / trans.value);
					} else if (trans.operation == ValueTranformationOperationType.ADD) {
						tmpVal = (tmpVal - trans.value);
					} else if (trans.operation == ValueTranformationOperationType.SUB) {
						tmpVal =  (tmpVal + trans.value);
					}
				}
				// The result is rounded to the nearest integer, so a fractional result loses
				// its fraction. With DIV 10, a value of 1.25 gives raw 13.
				intVal = isReal ? Float.floatToIntBits((float) tmpVal) : (int) Math.round(tmpVal);
			}

			return intVal;
		}
		
		/**
		 * @return the value computed by translations
		 */
		public double getTranslatedValue() {
			
			if (!isSingleBitRegister() && !isBitRangeRegister()) {
				
				// Reads the 32 raw bits as an IEEE float, so 0x3F800000 gives 1.0. This only makes
				// sense together with doubleWord, because a single register fills only the low 16
				// bits.
				double val = isReal ? Float.intBitsToFloat(currentValue) : (double) currentValue;
				
				/*
				 * the raw values are always unsigned Integers 0-65535, but they may have to be treated as
				 * Signed 16-bit (-32768 to 32767).
				 */
				if (isSigned && !isReal && !isDoubleWord() && currentValue >= 32768) { // 2^15-1 = 32767
					val = currentValue - 65536;
				}
				
				if (transformation && getTransformations() != null) { // execute the transformations
					for (int i = 0; i < getTransformations().size(); i++) {
						ValueTransformation trans = getTransformations().get(i);
						if (trans.operation == ValueTranformationOperationType.DIV) {
							val = (val / trans.value);
						} else if (trans.operation == ValueTranformationOperationType.MUL) {
							val = (val * trans.value);
						} else if (trans.operation == ValueTranformationOperationType.ADD) {
							val = (val + trans.value);
						} else if (trans.operation == ValueTranformationOperationType.SUB) {
							val =  (val - trans.value);
						}
					}
					return val;
				} else {
					return val;
				}
			} else {
				if (isSingleBitRegister()) {
					try {
						BigInteger bi = BigInteger.valueOf(currentValue);
						// Bit data points always translate to 0/1 or to the plain field value.
						// Transformations and isSigned are ignored for them. -1 is returned only
						// if the bit access throws.
						return bi.testBit(bit_no)  ? 1 : 0;
					} catch (Exception e) {
						NmpLogManager.getLogManager().debugLog(e);
						return -1;
					}
				} else if (isBitRangeRegister()) {
					try {
						// unsigned shift, a signed shift would carry the sign bit
						int rightShifted = currentValue >>> bit_no;
						int mask = (1 << bit_no_range) - 1;
						return (rightShifted & mask);
					} catch (Exception e) {
						NmpLogManager.getLogManager().debugLog(e);
						return -1;
					}
				}
			}
			return currentValue;
		}
		
		/**
		 * @return if a value has ever assigned to this Data Point (first time check)
		 */
		public boolean isValueSet() {
			return valueSet;
		}
		
		private void generateEvent(boolean isAlarmState) { // generate an event only on the controller
			// Events are raised only where nmpServerMode is set. Elsewhere values change silently.
			if (ApplicationLogic.getApplicationLogicInstance().nmpServerMode) {
				// Rounds to at most 4 fraction digits with a dot separator: 12.34567 is shown as
				// 12.3457.
				DecimalFormat df = new DecimalFormat("0",DecimalFormatSymbols.getInstance(Locale.ENGLISH)); 
				df.setMaximumFractionDigits(4);
				EventManager.getEventManager().deviceEvent(
						getDeviceAddress(), 
						(isAlarmState ? 26 : 24),
						"["+getName()+"] " + (isAlarmState ? Localization.SmartOfficeProblem_55 : Localization.SmartOfficeProblem_65) + " (" + Localization.SmartOfficeProblem_31 +" = " + df.format(getTranslatedValue())+")",
						true);
			}
		}
		
		/**
		 * @return the editable
		 */
		public boolean isEditable() {
			return editable;
		}

		/**
		 * @param editable the editable to set
		 */
		public void setEditable(boolean editable) {
			this.editable = editable;
		}

		/**
		 * @param doubleWord the doubleWord to set
		 */
		public void setDoubleWord(boolean doubleWord) {
			this.doubleWord = doubleWord;
		}

		/**
		 * @return the doubleWord
		 */
		public boolean isDoubleWord() {
			return doubleWord;
		}
		
		/**
		 * @param isReal the isReal to set
		 */
		public void setReal(boolean isReal) {
			this.isReal = isReal;
		}

		/**
		 * @return the isReal
		 */
		public boolean isReal() {
			return isReal;
		}

		/**
		 * @param isSigned the isSigned to set
		 */
		public void setSigned(boolean isSigned) {
			this.isSigned = isSigned;
		}

		/**
		 * @return the isSigned
		 */
		public boolean isSigned() {
			return isSigned;
		}

		/*
		 * specification of a single transformation of this Data Point
		 */		
		public class ValueTransformation implements Serializable {

			private static final long serialVersionUID = 1L;
			
			private ValueTranformationOperationType operation;
			private double value;
			
			public ValueTransformation () {}
			
			/**
			 * @return the operation
			 */
			public ValueTranformationOperationType getOperation() {
				return operation;
			}
			
			/**
			 * @param operation the operation to set
			 */
			public void setOperation(ValueTranformationOperationType operation) {
				this.operation = operation;
			}
			
			/**
			 * @return the value
			 */
			public double getValue() {
				return value;
			}
			
			/**
			 * @param value the value to set
			 */
			public void setValue(double value) {
				this.value = value;
			}
		}
	
		/*
		 * specification of a single alarm condition of the Data Point
		 */
		public class AlarmCondition implements Serializable {

			private static final long serialVersionUID = 1L;
			
			private AlarmConditionType condition;
			private double value;
			
			public AlarmCondition () {}
			
			/**
			 * @return the operator
			 */
			public AlarmConditionType getOperator() {
				return condition;
			}
			
			/**
			 * @param condition the operator to set
			 */
			public void setOperator(AlarmConditionType condition) {
				this.condition = condition;
			}
			
			/**
			 * @return the value
			 */
			public double getValue() {
				return value;
			}
			
			/**
			 * @param value the value to set
			 */
			public void setValue(double value) {
				this.value = value;
			}
		}
    }
        
    private int modbus_device_subtype_type = -1; // the modbus device subtype
    private int modbus_port = 502; // standard Modbus TCP port
    
    /**
     * A List of ModBus Registers for pooling at the Datapool and to be displayed.
     */
    private ArrayList<ModBusRegisters> modbusRegistersList;
    
    /**
     * A List of data point definitions which are to be mapped to ModBus Registers or Register bits
     * 
     */
    private ArrayList<ModBusDataPointDefinition> modbusDataPointDefinitionList;
    
    private int modbus_unit_id = -255;
    
	private boolean modbus_rtu_over_tcp = false;

    /**
     * @param deviceAddress
     * @param port
     * @param modbus_device_type
     * @param device_id
     */
    public ModBusDeviceObject(String deviceAddress, int port, int modbus_device_type, String device_id) {
        super(deviceAddress, ApplicationLogic.getApplicationLogicInstance());
        this.modbus_device_subtype_type = modbus_device_type;
        this.modbus_port = port;
        // This also forces the device type to MODBUS_DEVICE.
        setModbusDeviceSubType(this.modbus_device_subtype_type);
        setDeviceDescription(device_id);
    }

    public int getPort() {
        return modbus_port;
    }

    public void setPort(int modbus_port) {
        this.modbus_port = modbus_port;
    }

    public void setModbusDeviceSubType(int modbus_device_subtype_type) {
        this.modbus_device_subtype_type = modbus_device_subtype_type;
        super.setDeviceType(MODBUS_DEVICE);
    }

    public int getModbusDeviceSubType() {
        return modbus_device_subtype_type;
    }

    @Override
    public void checkDeviceType() {
        super.setDeviceType(MODBUS_DEVICE);
    }

    /**
     * Returns the Modbus unit id of this modbus device.
     *
     * @return the unit id, or <tt>-255</tt> if it has not been set
     */
    public int getUnitId() {
        return this.modbus_unit_id;
    }

    /**
     * Sets the Modbus unit id of this modbus device.
     *
     * @param modbus_unit_id the unit id of this modbus device
     */
    public void setUnitId(int modbus_unit_id) {
        this.modbus_unit_id = modbus_unit_id;
    }
    
    public boolean isModbusRtuOverTcp() {
        return modbus_rtu_over_tcp;
    }

    public void setModbusRtuOverTcp(boolean modbus_rtu_over_tcp) {
        this.modbus_rtu_over_tcp = modbus_rtu_over_tcp;
    }

    @Override
    public void devicePoolData() {
    	
    	// A fresh connection is opened for every poll. Automatic reconnecting is off, so a dropped
    	// connection fails this poll instead of retrying.
    	ModbusTCPMaster client = new ModbusTCPMaster(getDeviceAddress(), this.modbus_port, this.modbus_rtu_over_tcp);
    	client.setReconnecting(false);
    	
    	try {
			client.connect();
			
			if (modbusRegistersList != null)
				for(ModBusRegisters modBusData : modbusRegistersList) {
					if (modBusData.modBusType == ModBusType.COIL_STATUS) {
						BitVector bv = client.readCoils(this.modbus_unit_id, modBusData.startRegisterAddress, modBusData.numberOfRegistersToRead);
						
						for (int i = 0; i < bv.size(); i++) {	
							List<ModBusDataPointDefinition> defs = getModbusDataPointDefinitions(modBusData.modBusType,modBusData.startRegisterAddress+i);
							
							if (defs != null) {
								for (ModBusDataPointDefinition def : defs) {
									def.setRawValue(bv.getBit(i) ? 1:0);
								}
							}
						}
					} 
					else if (modBusData.modBusType == ModBusType.INPUT_STATUS) {
						BitVector bv = client.readInputDiscretes(this.modbus_unit_id, modBusData.startRegisterAddress, modBusData.numberOfRegistersToRead);
						
						for (int i = 0; i < bv.size(); i++) {	
							List<ModBusDataPointDefinition> defs = getModbusDataPointDefinitions(modBusData.modBusType,modBusData.startRegisterAddress+i);
							
							if (defs != null) {
								for (ModBusDataPointDefinition def : defs) {
									def.setRawValue(bv.getBit(i) ? 1:0);
								}
							}
						}
					}
					else if (modBusData.modBusType == ModBusType.HOLDING_REGISTER) {
						Register[] regs = client.readMultipleRegisters(this.modbus_unit_id, modBusData.startRegisterAddress, modBusData.numberOfRegistersToRead);
						
						for (int i = 0; i < regs.length; i++) {
							List<ModBusDataPointDefinition> defs = getModbusDataPointDefinitions(modBusData.modBusType, modBusData.startRegisterAddress+i);
							
							if (defs != null) {
								for (ModBusDataPointDefinition def : defs) {
									// A double word is read from register i and the next register
									// in the same block. Its definition is keyed on the lower
									// register only.
									if (!def.doubleWord) {
										def.setRawValue(regs[i].getValue());
									} else if ((i+1) < regs.length) {
										def.setRawValue(regs[i].getValue(), regs[i+1].getValue());
									} else { // second register not read
										// The second word lies outside this block, so the -255
										// marker is stored instead. It goes through the alarm
										// check like any real value.
										def.setRawValue(-255);
									}
								}
							}
						}
					}
					else if (modBusData.modBusType == ModBusType.INPUT_REGISTER) {
						InputRegister[] regs = client.readInputRegisters(this.modbus_unit_id, modBusData.startRegisterAddress, modBusData.numberOfRegistersToRead);
						
						for (int i = 0; i < regs.length; i++) {
							List<ModBusDataPointDefinition> defs = getModbusDataPointDefinitions(modBusData.modBusType, modBusData.startRegisterAddress+i);
							
							if (defs != null) {
								for (ModBusDataPointDefinition def : defs) {
									if (!def.doubleWord) {
										def.setRawValue(regs[i].getValue());
									} else if ((i+1) < regs.length) {
										def.setRawValue(regs[i].getValue(), regs[i+1].getValue());
									} else {
										def.setRawValue(-255);   // second register not read
									}
								}
							}
						}
					}
				}
			
			// Any exception in any block skips the remaining blocks and marks the whole poll as
			// failed. Values already stored earlier in the poll are kept.
			this.setDeviceStatus(DeviceTypeAndStatus.STATUS_OK, true);
			
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			this.setDeviceStatus(DeviceTypeAndStatus.STATUS_UNAVAILABLE, true);
			return;
		} finally {
			// This runs after the return in the catch as well, so the connection is closed on both
			// success and failure.
			client.disconnect();
		}
    }
    
	/**
	 * Returns null, not an empty list, when nothing matches, and callers check for null. The
	 * definition list must not be null. Otherwise the loop throws, and a poll lands in its catch.
	 */
	private List<ModBusDataPointDefinition> getModbusDataPointDefinitions(ModBusType type, int registerNo) {
		
		List<ModBusDataPointDefinition> defs = null;
		
		// Bit data points share their register_no, so every data point on the register receives
		// the same whole raw word and extracts its own bits.
		for (ModBusDataPointDefinition def: modbusDataPointDefinitionList) { // one register may have multiple DPs associated
			if (def.getType() == type && def.getRegister_no() == registerNo) {
				if (defs == null) {
					defs = new ArrayList<ModBusDataPointDefinition>();
				}
				defs.add(def);
			}
		}
		
		return defs;
	}
	
	public ModBusDataPointDefinition containsModbusDataPointDefinition(ModBusType type, int registerNo, int bitNo) {
		
		for (ModBusDataPointDefinition def: modbusDataPointDefinitionList) {
			// The first data point with this exact bit number wins. A whole-register data point
			// has bit_no -255.
			if (def.getType() == type && def.getRegister_no() == registerNo && def.getBit_no() == bitNo) {
				return def; 
			}
		}
		
		return null;
	}
	
	public void deleteModbusDataPointDefinition(ModBusDataPointDefinition def) {
		if (modbusDataPointDefinitionList != null && modbusDataPointDefinitionList.contains(def)) {
			// ModBusDataPointDefinition does not override equals, so contains and remove match the
			// same instance only.
			modbusDataPointDefinitionList.remove(def);
		}
	}
    
    /**
     * @return whether this smart office device can be changed to SmartDirector Device or not
     */
    @Override
    public boolean canBeSmartOfficeDeviceType() {
        return true;
    }

    @Override
    public boolean isSmartOfficeDeviceType() {
        return true;
    }

    @Override
    public boolean isSmartDirector() {
        return false;
    }
    
    /*
     *  Area for all Methods for processing the list of ModBus registers to read
     * 
     */
    
    /**
     * Adds the values of specific ModBus registers to this Device
     */
    public void addModBusRegister(ModBusType modBusType, int startRegisterAddress, int numberOfRegistersToRead) {
        
    	if (modbusRegistersList == null) {
            modbusRegistersList = new ArrayList<>();
        }
    	
        ModBusRegisters data = new ModBusRegisters(modBusType, startRegisterAddress, numberOfRegistersToRead); 
        if (data != null) {
            modbusRegistersList.add(data);
        }
    }
    
    /**
     * Adds a single register definition of specific ModBus registers to this Device
     *
     */
    
    public void addModBusRegister(ModBusType modBusType, int registerAddress) {
        
    	if (modbusRegistersList == null) {
    		modbusRegistersList = new ArrayList<>();
        }
    	
    	ModBusRegisters regDefined = getRegister(modBusType, registerAddress);
    	
    	boolean defined = (regDefined != null);// already defined?
    	
    	// If the address is not yet covered, a block that covers address-1 must end exactly at
    	// address-1. Growing that block by one therefore keeps it contiguous.
    	if (!defined) { // already prior registers defined?
    		regDefined = getRegister(modBusType, registerAddress-1);
    		if (regDefined != null && regDefined.getNumberOfRegistersToRead() < 120) { // max. 120 registers per query
    			regDefined.setNumberOfRegistersToRead(regDefined.getNumberOfRegistersToRead()+1);
    			defined = true;
    		}
    	}
    	
    	// In the same way, a block that covers address+1 must start there. Moving its start down
    	// by one keeps it contiguous.
    	if (!defined) { // already following registers defined?
    		regDefined = getRegister(modBusType, registerAddress+1);
    		if (regDefined != null &&  regDefined.getNumberOfRegistersToRead() < 120) {  // max. 120 registers per query
    			regDefined.setStartRegisterAddress(registerAddress);
    			regDefined.setNumberOfRegistersToRead(regDefined.getNumberOfRegistersToRead()+1);
    			defined = true;
    		}
    	}	
    			
    	if (!defined) { // Add a new definition
    		regDefined = new ModBusRegisters(modBusType, registerAddress, 1); 
    		modbusRegistersList.add(regDefined);
    	} else {
    	    // Joins the two neighbours when the new address closed the gap between them. Example:
    	    // blocks 10..13 and 14..15 become one block 10..15, and the second block is removed.
    	    ModBusRegisters regDefined_m1 = getRegister(modBusType, registerAddress-1);
    	    ModBusRegisters regDefined_p1 = getRegister(modBusType, registerAddress+1);
    	    
    	    if (regDefined_m1 != null && regDefined_p1 != null
    	    		&& regDefined_m1.getNumberOfRegistersToRead() + regDefined_p1.getNumberOfRegistersToRead() <= 120) { // max. 120 registers per query
    	    	if(regDefined_m1.getStartRegisterAddress() + regDefined_m1.getNumberOfRegistersToRead() == regDefined_p1.getStartRegisterAddress()) {
    	    		regDefined_m1.setNumberOfRegistersToRead(regDefined_m1.getNumberOfRegistersToRead() + regDefined_p1.getNumberOfRegistersToRead());
    	    		modbusRegistersList.remove(regDefined_p1);
    	    	}
    	    }	
    	}
    }
    
    public void deleteModBusRegister(ModBusRegisters data) {
        if (modbusRegistersList != null && modbusRegistersList.contains(data)) {
        	// ModBusRegisters does not override equals, so only the same instance is removed.
        	modbusRegistersList.remove(data);
        }
    }
    
    /**
     * Clears the list of modbus registers to observe
     */
    public void clearModBusRegistersList() {
        if (modbusRegistersList != null) {
        	modbusRegistersList.clear();
            modbusRegistersList = null;
        }
    }

    /**
     * Returns the list of ModBus register to observe
     * @return this list
     */
    public ArrayList<ModBusRegisters> getModBusRegistersList() {
        return modbusRegistersList;
    }
    
    /**
     * Returns the single register observed having this register number
     * @return the register found
     */
    public ModBusRegisters getRegister(ModBusType modBusType, int registerNo) {
    	ModBusRegisters defined = null;
    	
    	if (modbusRegistersList != null) {
	    	for (ModBusRegisters regDef : modbusRegistersList) {
	    		// The upper end of the range is exclusive. The first matching block is returned,
	    		// even if blocks overlap.
	    		if (regDef.getModBusType() == modBusType && regDef.getStartRegisterAddress() <= registerNo && registerNo < regDef.getStartRegisterAddress()+regDef.getNumberOfRegistersToRead()) {
	    			defined = regDef;
	    			break;
	    		}
	    	} 
    	}
    	return defined;
    }
    
    /**
     * Returns true if a register is defined having this register number
     * @return if such a register has already been defined
     */
    public boolean isRegisterDefined(ModBusType modBusType, int registerNo) {
    	boolean defined = false;
    	
    	if (modbusRegistersList != null) {
	    	for (ModBusRegisters regDef : modbusRegistersList) {
	    		if (regDef.getModBusType() == modBusType && regDef.getStartRegisterAddress() <= registerNo && registerNo < regDef.getStartRegisterAddress()+regDef.getNumberOfRegistersToRead()) {
	    			defined = true;
	    			break;
	    		}
	    	} 
    	}
    	
    	return defined;
    }

    /**
     * Sets the list of ModBus registers to observe.
     * @param modbusRegistersList this list of ModBus registers
     */
    public void setModBusRegistersList(ArrayList<ModBusRegisters> modbusRegistersList) {
        this.modbusRegistersList = modbusRegistersList;
    }
    
    /*
     *  Area for all Methods for processing the list of ModBus Data Point Definitions 
     * 
     */
    
    /**
     * Clears the list of modbus data point definitions
     */
    public void clearModBusDataPointDefinitionList() {
        if (modbusDataPointDefinitionList != null) {
        	modbusDataPointDefinitionList.clear();
            modbusDataPointDefinitionList = null;
        }
    }

    /**
     * Adds the values of a specific ModBus register used as data point value to this Device
     */
    public ModBusDataPointDefinition addModBusDataPointDefinition(ModBusType type, int register_no, int bit_no, 
    																					   String name, String description,
    																					   LinkedHashMap<Integer, String> valueMap,
    																					   double minValue, double maxValue, String unit,
    																					   boolean transformation, ArrayList<ModBusDataPointDefinition.ValueTransformation> transformations,
    																					   ArrayList<ModBusDataPointDefinition.AlarmCondition> alarmConditions, int bit_no_range) {
        
    	if (modbusDataPointDefinitionList == null) {
    		modbusDataPointDefinitionList = new ArrayList<>();
        }
    	
        ModBusDataPointDefinition dp = new ModBusDataPointDefinition(type, register_no, bit_no, name, description, 
        															 valueMap, minValue, maxValue, unit, 
        															 transformation, transformations, alarmConditions, bit_no_range); 
        modbusDataPointDefinitionList.add(dp);
        
        return dp;
    }

    /**
     * Returns the list of ModBus data point definitions
     * @return this list
     */
    public ArrayList<ModBusDataPointDefinition> getModBusDataPointDefinitionList() {
        return modbusDataPointDefinitionList;
    }
    
    /**
     * Returns the current mod bus register data keyed by data point id
     * @return this map
     */
    public HashMap<Long, Integer> getModBusRegistersData() {
    	// Values are raw, not translated, and keyed by data point id. The definition list must not
    	// be null.
    	HashMap<Long, Integer> modBusRegistersData = new HashMap<Long, Integer>();
    	for (ModBusDataPointDefinition def: modbusDataPointDefinitionList) {
    		modBusRegistersData.put(def.getId(), def.getRawValue());
    	}
    	return modBusRegistersData;
    }
    
    /**
     * Sets the current mod bus register data keyed by data point id
     * @param data this map
     */
    public void setModBusRegistersData(HashMap<Long, Integer> data) {
        if (data != null) {
        	for (ModBusDataPointDefinition def: modbusDataPointDefinitionList) {
        		if (data.containsKey(def.getId())) {
        			// Goes through the alarm transition check, so receiving new data can raise
        			// events where nmpServerMode is set.
        			def.setRawValue(data.get(def.getId()));
        		}
        	}
        }
    }
    
    /*
     *  Area for all Methods for writing to Holding Registers
     * 
     */
    
    public boolean writeModbusDataPointRegister(String userName, long dpId, double newValue) {
		
		//locate the data point definition
		for (ModBusDataPointDefinition def: modbusDataPointDefinitionList) {
			if (def.getId() == dpId) {
				return writeModbusRegister(userName, def, newValue);
			}
		}
		return false;	
    }
    
    /**
     * Writes to the register of the data point and updates all related values
     * @param userName of the user in charge
     * @param def Definition of the data point definition
     * @param newValue new value to set
     * @return whether the new value could be set
     */
    public boolean writeModbusRegister(String userName, ModBusDataPointDefinition def, double newValue) {
        if (ApplicationLogic.getApplicationLogicInstance().nmpClientMode) {
            try {
            	// In client mode the write is done remotely. Afterwards only the local copies are
            	// updated, so no value-changed event is raised here.
            	boolean writeStatus = ClientCommands.getClientCommands().getRemoteDevice().writeModbusDataPointRegister(userName, getDeviceAddress(), def.getId(), newValue);
            	
            	if (!writeStatus) {
                    return writeStatus;
                } else {
                	// For bit data points this is the whole register word with the new bits. The
                	// data point stores it through setRawValue, so the alarm check runs.
                	int newRawValue = def.getRawValueOf(newValue);
        			def.setRawValue(newRawValue);
        			
        			// Update Register
        			if (writeStatus && def.getType() == ModBusType.HOLDING_REGISTER && def.isSingleBitRegister()) {
        				// Other data points on the same holding register get the same bit changed.
        				// setRawValueBit writes currentValue directly, so their alarm state is not
        				// re-checked and no event is raised for them.
        				for (ModBusDataPointDefinition definition: modbusDataPointDefinitionList) {
        					if (!definition.equals(def) && definition.getType() == ModBusType.HOLDING_REGISTER && definition.getRegister_no() == def.getRegister_no()) {
        						definition.setRawValueBit(def.getBit_no(), newValue);
        					}
        				}
        			} else if (writeStatus && def.getType() == ModBusType.HOLDING_REGISTER && def.isBitRangeRegister()) {
        				for (ModBusDataPointDefinition definition: modbusDataPointDefinitionList) {
        					if (!definition.equals(def) && definition.getType() == ModBusType.HOLDING_REGISTER && definition.getRegister_no() == def.getRegister_no()) {
        						definition.setRawValueBits(def.getBit_no(), def.getBit_no_range(), newValue);
        					}
        				}
        			} else if (writeStatus && def.getType() == ModBusType.HOLDING_REGISTER) {
        				for (ModBusDataPointDefinition definition: modbusDataPointDefinitionList) {
        					if (!definition.equals(def) && definition.getType() == ModBusType.HOLDING_REGISTER && definition.getRegister_no() == def.getRegister_no()) {
        						definition.setRawValue(newRawValue);
        					}
        				}
        			}	
                    return writeStatus;
                }
            } catch (Exception e) {
                NmpLogManager.getLogManager().debugLog(e);
            }
            return false;
        } 
            
        // Local editing, Standalone Server Mode
        // write to the modbus device directly
      
        int newRawValue = 0;
        boolean writeStatus = false;
        
        try {
			newRawValue = def.getRawValueOf(newValue);
			if (!def.isDoubleWord()) {
				// For a coil, any non-zero raw value writes ON.
				writeStatus = writeModbusRegisterRaw(def.getType(), def.getRegister_no(), newRawValue);
				
				if (writeStatus && def.getType() == ModBusType.HOLDING_REGISTER && def.isSingleBitRegister()) {
    				for (ModBusDataPointDefinition definition: modbusDataPointDefinitionList) {
    					if (!definition.equals(def) && definition.getType() == ModBusType.HOLDING_REGISTER && definition.getRegister_no() == def.getRegister_no()) {
    						definition.setRawValueBit(def.getBit_no(), newValue);
    					}
    				}
    			} else if (writeStatus && def.getType() == ModBusType.HOLDING_REGISTER && def.isBitRangeRegister()) {
    				for (ModBusDataPointDefinition definition: modbusDataPointDefinitionList) {
    					if (!definition.equals(def) && definition.getType() == ModBusType.HOLDING_REGISTER && definition.getRegister_no() == def.getRegister_no()) {
    						definition.setRawValueBits(def.getBit_no(), def.getBit_no_range(), newValue);
    					}
    				}
    			} else if (writeStatus && def.getType() == ModBusType.HOLDING_REGISTER) {
    				for (ModBusDataPointDefinition definition: modbusDataPointDefinitionList) {
    					if (!definition.equals(def) && definition.getType() == ModBusType.HOLDING_REGISTER && definition.getRegister_no() == def.getRegister_no()) {
    						definition.setRawValue(newRawValue);
    					}
    				}
    			}
			} else {
				newRawValue = def.getRawValueOf(newValue);
				
				/*
				 * For 32 bit value we use the following approach to split the value into two consecutive registers: 
				 * -------------------------------------------------------------------------------------------------
				 *	lowerReg: 
				 *			int lowerPartOfValue = 32 bit value & 0x0000FFFF;
				 *			
				 *  	  =>   int lowerReg = lowerPartOfValue (and hex 0x0000FFFF => all upper 16-bits are zero)
				 *	
				 *	higherReg:
				 * 			int tmpVal = 32 bit value >> 16;
				 *			int higherPartOfValue = tmpVal & 0x0000FFFF; // (16-bit reg.)
				 *
				 * 		=> int higherReg = higherPartOfValue
				 *																							   
				 */
				
				int newRawValue_Reg1 = (newRawValue) & 0x0000FFFF; // (16-bit)
				// The shift is arithmetic, but the 0xFFFF mask drops the copied sign bits. For
				// 131073 this gives Reg1 = 1 and Reg2 = 2. For -1 both words become 0xFFFF.
				int newRawValue_Reg2 = (newRawValue >> 16) & 0x0000FFFF;  // (16-bit)
				
				// write the lower word to the first register
				boolean writeStatus_Reg1 = writeModbusRegisterRaw(def.getType(), def.getRegister_no(), newRawValue_Reg1);
				// write the higher word to the second consecutive register
				boolean writeStatus_Reg2 = writeModbusRegisterRaw(def.getType(), def.getRegister_no()+1, newRawValue_Reg2);
				
				// Both writes have already run, so a failed first write does not stop the second.
				// The two registers can then hold one old and one new word while writeStatus is
				// false.
				writeStatus = writeStatus_Reg1 & writeStatus_Reg2;
			}
			
			// With the "0" pattern and English symbols, the output has no grouping and uses a dot
			// as the decimal separator. 340 fraction digits show the value in full, unlike the 4
			// digits used for alarm events.
			DecimalFormat df = new DecimalFormat("0",DecimalFormatSymbols.getInstance(Locale.ENGLISH)); 
			df.setMaximumFractionDigits(340);
			if (writeStatus) {
				def.setRawValue(newRawValue);
				String msg = ApplicationLogic.getApplicationLogicInstance().bundle.getString("value_changed")+": "+def.getName()+", "+ApplicationLogic.getApplicationLogicInstance().bundle.getString("value")+" = "+df.format(def.getTranslatedValue());
				EventManager.getEventManager().userDeviceEvent(userName, getDeviceAddress(), EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, msg, true);
			} else {
				String msg = ApplicationLogic.getApplicationLogicInstance().bundle.getString("value_not_changed")+": "+def.getName()+", "+ApplicationLogic.getApplicationLogicInstance().bundle.getString("value")+" = "+df.format(def.getTranslatedValue());
				EventManager.getEventManager().userDeviceEvent(userName, getDeviceAddress(), EventsConfig.TYPE_DEVICE_CONFIG_ERROR, msg, true);
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
        return writeStatus;
    }
    
    /**
     * Writes to the coil or holding register with the given register number and sets it to the new value
     * @param registerType type of the register to write
     * @param registerNo Number of the register to write
     * @param value new value to set
     * @return whether the value could be written
     */
    private boolean writeModbusRegisterRaw(ModBusType registerType, int registerNo, int value) {
    	boolean status = false;
    	ModbusTCPMaster client = new ModbusTCPMaster(getDeviceAddress(), this.modbus_port, this.modbus_rtu_over_tcp);
    	
    	try {
			client.connect();
			if (registerType == ModBusType.COIL_STATUS) {
				client.writeCoil(this.modbus_unit_id, registerNo, value != 0);
			} else if (registerType == ModBusType.HOLDING_REGISTER) {
				client.writeSingleRegister(this.modbus_unit_id, registerNo, new SimpleRegister(value));
			}
			status = true;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		} finally {
			client.disconnect();
		}
    	
    	return status;
    }
}
