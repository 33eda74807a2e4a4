/*
 * Defines the numeric device-type and device-status codes shared by implementors of this
 * interface. It also defines a DeviceType enum that maps the same numbers to enum constants and to
 * a device-family label. Most int type codes are computed once, when the interface is initialized,
 * from the branding value "supported_devices": they take their listed number only when that value
 * is "1" or "15", and otherwise fall to -1, the same value as noType. The LMMP_TYPE_*,
 * SWITCH_SELVEVIO_* and status codes are fixed literals. The enum always carries the fixed
 * numbers, so an int code matches DeviceType.getId() only when the branding enables that code.
 * DeviceType.valueOf(int) turns a stored number back into a constant through a map filled once
 * when the enum loads.
 */
package com.selvevio.deviceOperationLogic;

import com.selvevio.applicationLogic.Versionization;

import java.util.HashMap;
import java.util.Map;

public interface DeviceTypeAndStatus {

	/**
	 * Marks an unknown or unsupported type; every branding-dependent code below falls back to this
	 * same -1, so a disabled code cannot be told apart from noType.
	 */
	int noType =-1;
	/**
	 * These conditional codes are not compile-time constants, so each is evaluated once, when the
	 * interface is first initialized, and later changes to branding data are not seen. Example:
	 * with "supported_devices" equal to "15" this yields 1; with "2" it yields -1.
	 */
	int SNMP_NON_SELVEVIO =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 1 : -1;
	int SNMP_2 =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 2 : -1;
	int SNMP_3 =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 3 : -1;
	int SNMP_14 =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 14 : -1;
	int SNMP_28 =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 28 : -1;
	int CWDM_8 =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 8 : -1;	
	int SNMP_CONV_24_OLD =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 30 : -1;
	int SNMP_CONV_12_OLD =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 31 : -1;
	int SNMP_CONV_24_NEW =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 32 : -1;
	int SNMP_CONV_12_NEW =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 33 : -1;
	/**
	 * Both branches give -1, so this code and the next are -1 under every branding value, equal to
	 * noType, and DeviceType has no constant for either.
	 */
	int UDP_CONV_24_NEW =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? -1 : -1;
	int UDP_CONV_12_NEW =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? -1 : -1;
	int SNMP_SWITCH_MS453522M =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 40 : -1;
	int SNMP_SWITCH_MS453490M =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 41 : -1;
	int SNMP_SWITCH_MS400834M =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 42 : -1;
	int SNMP_SWITCH_MS653410MX =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 43 : -1;	
	/**
	 * Unlike the other codes, the enabled value here is negative, -100, so the sign alone does not
	 * separate it from the disabled value -1.
	 */
	int SNMP_SWITCH_MODULAR_3 =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? -100 : -1; // Modular Switch
	int GIGA10_SMALL =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 50 : -1;
	int GIGA10_BIG_6HU =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 51 : -1;
	int RAMAN =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 52 : -1;
	int GIGA10_BIG_7HU =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 53 : -1;
	int GIGA100_1HU =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 54 : -1;
	int GIGA10_SMALL_8SLOT =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 55 : -1;
	int IP_MUX_1 =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 60 : -1;
	int IP_MUX_4 =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 61 : -1;
	int GTDM_MUX_2 =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 64 : -1;
	int GTDM_MUX_4 =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 65 : -1;
	int GTDM_MUX_8 =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 66 : -1;
	int SNMP_SWITCH_EXPERT_6TX =   Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 70 : -1;
	int SNMP_SWITCH_EXPERT_8TX =   Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 71 : -1;
	int SNMP_SWITCH_EXPERT_16TX =   Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 72 : -1;
	int SNMP_SWITCH_EXPERT_8TX_OLD =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 73 : -1;
	int LMMP_DEVICE =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 80 : -1;
	/**
	 * Literal codes like this one are compile-time constants, so callers get the number inlined
	 * and it does not depend on branding, unlike LMMP_DEVICE above.
	 */
	int LMMP_TYPE_3HU_WAVE_FIBER_PILOT = 81;
	int LMMP_TYPE_7HU_WAVE_PILOT_II = 82;
	int LMMP_TYPE_1HU_BASE_PILOT_II = 83;
	int SNMP_SWITCH_UTEPO_MS657308PMX = Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 95 : -1;
	int SNMP_SWITCH_UTEPO_MS400980M = Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 98 : -1;
	/**
	 * The numbers in this group are not in declaration order (98, 96, 97); the enum lists the same
	 * pairs sorted by number, so match them by name, not by position.
	 */
	int SNMP_SWITCH_UTEPO_MS400981M = Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 96 : -1;
	int SNMP_SWITCH_UTEPO_MS400990M = Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 97 : -1;
	int SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP = Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 90 : -1;
	int SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP = Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 91 : -1;
	/**
	 * The SWITCH_SELVEVIO_* codes are fixed literals and hold the same value under every branding
	 * setting.
	 */
	int SWITCH_SELVEVIO_UDP = 100; 
	int SWITCH_SELVEVIO_XML = 110;
	int SWITCH_SELVEVIO_XML_UNAUTHORIZED = 111;
	int SWITCH_SELVEVIO_G7 = 112;
	int SWITCH_SELVEVIO_G6s = 113;
	int SMART_IO_MODULE =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 120 : -1;
	int FISEC_FM_100  =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 121 : -1;
	int SCALANCE =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 150 : -1; // Scalance Devices
	int SCALANCE_XM408_4C_L3 =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 151 : -1; // Scalance XM408-4C L3
	int SCALANCE_XM408_8C_L3 =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 152 : -1; // Scalance XM408-8C L3
	int SCALANCE_XM408_4C =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 153 : -1; // Scalance XM408-4C
	int SCALANCE_XM408_8C =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 154 : -1; // Scalance XM408-8C
	/**
	 * The enabled value 500 lies far above the other ids, so code that sizes an array by type
	 * number would need room for it.
	 */
	int MODBUS_DEVICE =  Versionization.getBrandingData("supported_devices").equals("1") || Versionization.getBrandingData("supported_devices").equals("15") ? 500 : -1; // Modbus Device
	
	/**
	 * Status codes form a separate range from 0 to 8 that overlaps type numbers (3 is both
	 * STATUS_OK and SNMP_3 when enabled), so a value only has meaning together with the field that
	 * holds it.
	 */
	int STATUS_NO_STATUS 		        = 0;
	int STATUS_DOWNLOADING 		        = 1;
	int STATUS_UNAVAILABLE              = 2;
	int STATUS_OK 			            = 3;
	int STATUS_RESSETING 		        = 4;
    int STATUS_FIRMWARE_UPDATE          = 5;
	int STATUS_CHECKING 		        = 6;
	int STATUS_USER_ALARM		        = 7;
	int STATUS_OK_UNAUTHORIZED          = 8;
	
 
    /**
     *   Device Type Enumeration
     */
    
    public static enum DeviceType  
    {
    	/**
    	 * Enum ids are fixed and do not depend on branding; each one must stay unique, because the
    	 * lookup map is keyed by id.
    	 */
    	NO_TYPE(-1),
        SNMP_NON_SELVEVIO(1),
        SNMP_2(2),
        SNMP_3(3),
        SNMP_14(14),
        SNMP_28(28),
        CWDM_8(8),
        SNMP_CONV_24_OLD(30),
        SNMP_CONV_12_OLD(31),
        SNMP_CONV_24_NEW(32),
        SNMP_CONV_12_NEW(33),
        SNMP_SWITCH_MS453522M(40),
        SNMP_SWITCH_MS453490M(41),
        SNMP_SWITCH_MS400834M(42),
        SNMP_SWITCH_MS653410MX(43),
        SNMP_SWITCH_MODULAR_3(-100),
        GIGA10_SMALL(50),
        GIGA10_BIG_6HU(51),
        RAMAN(52),
        GIGA10_BIG_7HU(53),
        GIGA100_1HU(54),
        GIGA10_SMALL_8SLOT(55),
        IP_MUX_1(60),
        IP_MUX_4(61),
        GTDM_MUX_2(64),
        GTDM_MUX_4(65),
        GTDM_MUX_8(66),
        SNMP_SWITCH_EXPERT_6TX(70),
        SNMP_SWITCH_EXPERT_8TX(71),
        SNMP_SWITCH_EXPERT_16TX(72),
        SNMP_SWITCH_EXPERT_8TX_OLD(73),
        LMMP_DEVICE(80),
        LMMP_TYPE_3HU_WAVE_FIBER_PILOT(81),
        LMMP_TYPE_7HU_WAVE_PILOT_II(82),      
        LMMP_TYPE_1HU_BASE_PILOT_II(83),
        
        SNMP_SWITCH_UTEPO_L2_IND_8x1G_RJ_2x1G_SFP(90),
        SNMP_SWITCH_UTEPO_L2_DESK_8x1G_RJ_2x1G_SFP(91),
        SNMP_SWITCH_UTEPO_MS657308PMX(95),
        SNMP_SWITCH_UTEPO_MS400981M(96),
        SNMP_SWITCH_UTEPO_MS400990M(97),
        SNMP_SWITCH_UTEPO_MS400980M(98),
        SWITCH_SELVEVIO_UDP(100),
        SWITCH_SELVEVIO_XML(110),
        SWITCH_SELVEVIO_XML_UNAUTHORIZED(111),
        SWITCH_SELVEVIO_G7(112),
        SWITCH_SELVEVIO_G6s(113),
        SMART_IO_MODULE(120),
        FISEC_FM_100(121),
        SCALANCE(150), // Scalance Devices
        SCALANCE_XM408_4C_L3(151), // Scalance XM408-4C L3
        SCALANCE_XM408_8C_L3(152), // Scalance XM408-8C L3
        SCALANCE_XM408_4C(153), // Scalance XM408-4C
        SCALANCE_XM408_8C(154), // Scalance XM408-8C

        MODBUS_DEVICE(500); // Modbus
        
        
        private final int id;
        
        /**
         * Enum constructors run once per constant, in declaration order, before any static
         * initializer of the enum.
         */
        DeviceType (int id){this.id=id;}
        /**
         * Widens the int id to long. Compare the result with the interface codes carefully: under
         * disabled branding SNMP_2 is -1, which does not equal DeviceType.SNMP_2.getId(), which is
         * 2.
         */
        public long getId() { return id; }
        /**
         * Reverse index from id to constant. The declaration must stay above the static block,
         * because static initializers run in textual order after the constants are built; if it
         * were moved below the block, the block would find the map null.
         */
        private static Map<Integer, DeviceType> map = new HashMap<Integer,DeviceType>();
        /**
         * Maps the id to a device-family label through the switch, and many ids share a label (70
         * to 73 all give "MS-OS7", and -100 gives "MS-OS6" like 95 to 98). Every declared id has
         * its own case except -1, so only NO_TYPE reaches the default branch.
         */
        public String getTypeName(){
        	switch(id)
        	{
        	case 1 : return "OEM";
        	case 2 : return "AccessPlatform";
        	case 3 : return "AccessPlatform";
        	case 8 : return "CwdmSystem";
        	case 14 : return "AccessPlatform";
        	case 28 : return "AccessPlatform";
        	case 30 : return "MediaConverter";
        	case 31 : return "MediaConverter";
        	case 32 : return "MediaConverter";
        	case 33 : return "MediaConverter";
        	
        	case 40 : return "MS-OS1";
        	case 41 : return "MS-OS2";
        	case 42 : return "MS-OS3";
        	case 43 : return "MS-OS4";
        	case 70 : return "MS-OS7";
        	case 71 : return "MS-OS7";
        	case 72 : return "MS-OS7";
        	case 73 : return "MS-OS7";
        	case 90 : return "MS-OS5";
        	case 91 : return "MS-OS5";
        	case 95 : return "MS-OS6";
        	case 96 : return "MS-OS6";
        	case 97 : return "MS-OS6";
        	case 98 : return "MS-OS6";
        	case 150 : return "MS-OS8";
        	case 151 : return "MS-OS8";
        	case 152 : return "MS-OS8";
        	case 153 : return "MS-OS8";
        	case 154 : return "MS-OS8";
        	
        	// 55 is listed apart from the other MSP3000 ids but returns the same label; the order
        	// of cases in a switch does not change the result.
        	case 55 : return "MSP3000";
        	
        	case 80 : return "MSP1000";
        	case 81 : return "MSP1000";
        	case 82 : return "MSP1000";
        	case 83 : return "MSP1000";
        	
        	case 50 : return "MSP3000";
        	case 51 : return "MSP3000";
        	case 52 : return "RAMAN";
        	case 53 : return "MSP3000";
        	case 54 : return "MSP3000";
        	case 60 : return "IPMux";
        	case 61 : return "IPMux";
        	case 64 : return "GbTdmMux";
        	case 65 : return "GbTdmMux";
        	case 66 : return "GbTdmMux";
        	case 120 : return "SmartIOModule";
        	
        	case 100 : return "MS-GL";
        	
        	// 110 and its unauthorized variant 111 share "MS-G6", while 113 has its own label,
        	// "MS-G6s".
        	case 110 : return "MS-G6";
        	case 111 : return "MS-G6";
        	case 112 : return "MS-G7";
        	case 113 : return "MS-G6s";
        	
        	case -100 : return "MS-OS6";
        	
        	case 121 : return "FM100";
        	
        	case 500 : return "ModbusController";
        	
        	// Falls back to the constant's own name; for NO_TYPE this returns "NO_TYPE".
        	default: return name();
        	}
        }
        
        static
        {
            // Fills the map from every constant. If two constants ever shared an id, put would
            // keep the later one, and valueOf could never return the earlier one.
            for (DeviceType t : values()) 
            {
                map.put(t.id, t);
            }
        }

        /**
         * Overloads the generated valueOf(String) with a lookup by number, and returns null for
         * any id not declared above, such as 4 or 999. Passing a disabled interface code, which is
         * -1, returns NO_TYPE rather than null.
         */
        public static final DeviceType valueOf(int id) 
        {
            return map.get(id);
        }  
    }
}
