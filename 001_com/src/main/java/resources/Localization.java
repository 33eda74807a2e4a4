/*
 * Holds the program's user-facing texts as public static String fields and fills them from a
 * locale-specific resource bundle. The private init() opens the bundle for the JVM default locale
 * and walks every static field of the class by reflection. It copies the bundle entry whose key
 * equals a field's name into that field. initLocalization() runs this once through a lazily
 * created instance, and reloadLocalization() runs it again so that a changed default locale takes
 * effect. A field whose key is absent keeps its previous value, which is null before the first
 * load, so reads before either entry point runs yield null.
 */
package resources;

import com.selvevio.log.NmpLogManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.ResourceBundle;

import org.eclipse.osgi.util.NLS;

/**
 * Extends the Eclipse NLS base class, but NLS's own message initialization is never called here.
 * All loading goes through java.util.ResourceBundle in the private init() below. From NLS the
 * class takes its protected constructor and gives callers access to inherited static helpers.
 */
public class Localization extends NLS {
	
	/**
	 * Base name passed to ResourceBundle.getBundle, resolved on the classpath as
	 * resources/localization plus locale suffixes. For a default locale de_DE the lookup tries
	 * resources/localization_de_DE, then resources/localization_de, then the plain base bundle as
	 * the parent of both. This constant is a static field too, so init() inspects it. It would
	 * only be touched if a bundle held a key named BUNDLE_NAME, and then Field.set on a final
	 * field throws IllegalAccessException, which init() logs.
	 */
	private static final String BUNDLE_NAME = "resources.localization";//$NON-NLS-1$
	
	/* About Handler */
	public static String AboutHandler_9;
	/**
	 * Each field from here down is a slot that init() fills by name: AboutHandler_10 receives the
	 * bundle value stored under the key AboutHandler_10, character for character. The fields carry
	 * no initializer and no final modifier. Marking one final would make Field.set throw
	 * IllegalAccessException, which init() only logs, so that text would stay null for good.
	 */
	public static String AboutHandler_10;
	
	/* Account Edit Web UI Window */
	public static String AccountEditWebUiWindow_1;
	/**
	 * Gaps in the numbering, such as _5 followed by _7, do not matter, because nothing iterates
	 * over the numbers; each field is matched to its key by its whole name. A properties entry
	 * with no matching field, say a key AccountEditWebUiWindow_6, is never copied anywhere and
	 * causes no error.
	 */
	public static String AccountEditWebUiWindow_2;
	public static String AccountEditWebUiWindow_3;
	public static String AccountEditWebUiWindow_4;
	public static String AccountEditWebUiWindow_5;
	public static String AccountEditWebUiWindow_7;
	public static String AccountEditWebUiWindow_8;
	public static String AccountEditWebUiWindow_20;
	public static String AccountEditWebUiWindow_21;
	
	/* Acl Device List */
	public static String AclDeviceList_1;
	/**
	 * Until initLocalization() or reloadLocalization() has run, every field in this class is null,
	 * as any static String without an initializer is. Code that concatenates one before loading
	 * gets the text "null"; code that calls a method on it gets a NullPointerException.
	 */
	public static String AclDeviceList_3;
	public static String AclDeviceList_9;
	public static String AclDeviceList_10;
	public static String AclDeviceList_11;
	public static String AclDeviceList_14;
	public static String AclDeviceList_15;
	public static String AclDeviceList_16;
	public static String AclDeviceList_17;
	public static String AclDeviceList_18;
	public static String AclDeviceList_19;
	public static String AclDeviceList_20;
	public static String AclDeviceList_21;
	public static String AclDeviceList_31;
	
	/* Add Device List ACL View Window */
	public static String AddDeviceListAclViewWindow_0;
	/**
	 * init() tests keys with ResourceBundle.containsKey, which also searches parent bundles. Take
	 * a default locale fr, a base file that defines AddDeviceListAclViewWindow_1 and a French file
	 * that does not: the field gets the base value instead of staying null.
	 */
	public static String AddDeviceListAclViewWindow_1;
	public static String AddDeviceListAclViewWindow_2;
	public static String AddDeviceListAclViewWindow_4;
	public static String AddDeviceListAclViewWindow_7;
	public static String AddDeviceListAclViewWindow_27;
	public static String AddDeviceListAclViewWindow_28;
	public static String AddDeviceListAclViewWindow_29;
	public static String AddDeviceListAclViewWindow_42;
	
	/* Alerts View */
	public static String AlertsView_0;
	/**
	 * Values are stored exactly as getString returns them; init() does no trimming, escaping or
	 * argument substitution. If an entry holds placeholders such as {0}, filling them is up to the
	 * code that reads the field, for example through the static bind helpers inherited from NLS.
	 */
	public static String AlertsView_1;
	public static String AlertsView_2;
	public static String AlertsView_3;
	public static String AlertsView_4;
	public static String AlertsView_5;
	public static String AlertsView_6;
	public static String AlertsView_7;
	public static String AlertsView_8;
	public static String AlertsView_9;
	public static String AlertsView_10;
	public static String AlertsView_23;
	public static String AlertsView_26;
	public static String AlertsView_29;
	public static String AlertsView_31;
	public static String AlertsView_45;
	public static String AlertsView_46;
	public static String AlertsView_48;
	public static String AlertsView_49;
	public static String AlertsView_50;
	/**
	 * Declaration order has no effect. getDeclaredFields returns fields in no guaranteed order,
	 * and each field is set on its own without reference to the others. A new key declared in the
	 * middle of a block is loaded just as one appended at the end would be.
	 */
	public static String AlertsView_93;
	public static String AlertsView_96;
	public static String AlertsView_99;
	public static String AlertsView_101;
	public static String AlertsView_103;
	public static String AlertsView_104;
	public static String AlertsView_105;
	public static String AlertsView_111;
	public static String AlertsView_112;
	public static String AlertsView_113;
	public static String AlertsView_114;
	public static String AlertsView_115;
	public static String AlertsView_116;
	public static String AlertsView_117;
	public static String AlertsView_118;
	public static String AlertsView_120;
	public static String AlertsView_121;
	public static String AlertsView_122;
	public static String AlertsView_147;
	public static String AlertsView_148;
	public static String AlertsView_150;
	public static String AlertsView_152;
	public static String AlertsView_155;
	public static String AlertsView_157;
	public static String AlertsView_159;
	public static String AlertsView_160;
	public static String AlertsView_161;
	public static String AlertsView_162;
	public static String AlertsView_169;
	public static String AlertsView_170;
	public static String AlertsView_171;
	public static String AlertsView_172;
	public static String AlertsView_174;
	public static String AlertsView_175;
	public static String AlertsView_176;
	public static String AlertsView_177;
	public static String AlertsView_178;
	public static String AlertsView_179;
	public static String AlertsView_212;
	public static String AlertsView_215;
	
	/* Bim Xml Handler */
	public static String BimXmlHandler_0;
	/**
	 * A key name can appear only once in this class, because Java rejects two fields with the same
	 * name. Adding a field whose name already exists in another block fails at compile time, not
	 * at load time.
	 */
	public static String BimXmlHandler_1;
	public static String BimXmlHandler_2;
	public static String BimXmlHandler_3;
	
	/* Building Access Cmp */
	public static String BuildingAccessCmp_1;
	/**
	 * A reload does not clear a field whose key is missing from the new bundle chain; the field
	 * keeps the text from the previous load. Switching from a locale whose chain defines
	 * BuildingAccessCmp_3 to one whose chain lacks it leaves the earlier language's text in
	 * BuildingAccessCmp_3.
	 */
	public static String BuildingAccessCmp_3;
	public static String BuildingAccessCmp_4;
	public static String BuildingAccessCmp_5;
	public static String BuildingAccessCmp_6;
	public static String BuildingAccessCmp_7;
	public static String BuildingAccessCmp_8;
	public static String BuildingAccessCmp_9;
	public static String BuildingAccessCmp_10;
	public static String BuildingAccessCmp_11;
	public static String BuildingAccessCmp_12;
	public static String BuildingAccessCmp_13;
	public static String BuildingAccessCmp_16;
	public static String BuildingAccessCmp_19;
	
	/* Building Configuration */
	public static String BuildingConfiguration_0;
	/**
	 * Renaming a field here without renaming its key in every properties file breaks the link
	 * silently. containsKey returns false for the new name, the field stays null, and the entry
	 * under the old name is ignored.
	 */
	public static String BuildingConfiguration_1;
	public static String BuildingConfiguration_2;
	public static String BuildingConfiguration_3;
	public static String BuildingConfiguration_4;
	public static String BuildingConfiguration_5;
	public static String BuildingConfiguration_7;
	public static String BuildingConfiguration_8;
	public static String BuildingConfiguration_11;
	public static String BuildingConfiguration_12;
	public static String BuildingConfiguration_14;
	public static String BuildingConfiguration_18;
	public static String BuildingConfiguration_19;
	public static String BuildingConfiguration_21;
	public static String BuildingConfiguration_22;
	public static String BuildingConfiguration_23;
	public static String BuildingConfiguration_24;
	public static String BuildingConfiguration_26;
	public static String BuildingConfiguration_27;
	public static String BuildingConfiguration_28;
	public static String BuildingConfiguration_29;
	public static String BuildingConfiguration_31;
	public static String BuildingConfiguration_32;
	public static String BuildingConfiguration_33;
	public static String BuildingConfiguration_34;
	public static String BuildingConfiguration_35;
	public static String BuildingConfiguration_36;
	public static String BuildingConfiguration_38;
	public static String BuildingConfiguration_39;
	public static String BuildingConfiguration_40;
	public static String BuildingConfiguration_41;
	public static String BuildingConfiguration_45;
	public static String BuildingConfiguration_46;
	public static String BuildingConfiguration_47;
	public static String BuildingConfiguration_49;
	public static String BuildingConfiguration_53;
	public static String BuildingConfiguration_56;
	public static String BuildingConfiguration_57;
	
	/* Building Summary View */
	public static String BuildingSummaryView_6;
	/**
	 * These are plain public fields, so any code may assign to them. Such an assignment lasts only
	 * until the next reloadLocalization(), which overwrites every field whose key the bundle chain
	 * contains.
	 */
	public static String BuildingSummaryView_8;
	public static String BuildingSummaryView_44;
	public static String BuildingSummaryView_45;
	public static String BuildingSummaryView_46;
	public static String BuildingSummaryView_47;
	public static String BuildingSummaryView_48;
	public static String BuildingSummaryView_50;
	public static String BuildingSummaryView_51;
	public static String BuildingSummaryView_52;
	public static String BuildingSummaryView_54;
	
	/* Data Points View */
	public static String DataPointsView_0;
	/**
	 * Being static, each field exists once per loaded Localization class. Every reader shares that
	 * copy, so a reload changes the text seen by all readers at once, not per window or per user.
	 */
	public static String DataPointsView_1;
	public static String DataPointsView_2;
	public static String DataPointsView_3;
	public static String DataPointsView_4;
	public static String DataPointsView_5;
	public static String DataPointsView_6;
	public static String DataPointsView_7;
	public static String DataPointsView_8;
	public static String DataPointsView_9;
	public static String DataPointsView_10;
	public static String DataPointsView_15;
	public static String DataPointsView_16;
	public static String DataPointsView_34;
	public static String DataPointsView_35;
	
	/* Director Node Actors View */
	public static String DirectorNodeActorsView_0;
	/**
	 * init() reports nothing for keys that are absent from the bundle; it logs only when Field.set
	 * itself throws. An untranslated entry in this large block therefore shows up only as a null
	 * field or as text left over from an earlier load.
	 */
	public static String DirectorNodeActorsView_1;
	public static String DirectorNodeActorsView_2;
	public static String DirectorNodeActorsView_3;
	public static String DirectorNodeActorsView_4;
	public static String DirectorNodeActorsView_5;
	public static String DirectorNodeActorsView_6;
	public static String DirectorNodeActorsView_7;
	public static String DirectorNodeActorsView_8;
	public static String DirectorNodeActorsView_10;
	public static String DirectorNodeActorsView_11;
	public static String DirectorNodeActorsView_12;
	public static String DirectorNodeActorsView_17;
	public static String DirectorNodeActorsView_18;
	public static String DirectorNodeActorsView_79;
	public static String DirectorNodeActorsView_80;
	public static String DirectorNodeActorsView_81;
	public static String DirectorNodeActorsView_103;
	public static String DirectorNodeActorsView_104;
	public static String DirectorNodeActorsView_105;
	public static String DirectorNodeActorsView_106;
	public static String DirectorNodeActorsView_120;
	public static String DirectorNodeActorsView_152;
	public static String DirectorNodeActorsView_153;
	public static String DirectorNodeActorsView_161;
	public static String DirectorNodeActorsView_162;
	public static String DirectorNodeActorsView_167;
	public static String DirectorNodeActorsView_168;
	public static String DirectorNodeActorsView_171;
	public static String DirectorNodeActorsView_175;
	public static String DirectorNodeActorsView_176;
	public static String DirectorNodeActorsView_177;
	public static String DirectorNodeActorsView_178;
	public static String DirectorNodeActorsView_179;
	public static String DirectorNodeActorsView_180;
	public static String DirectorNodeActorsView_221;
	public static String DirectorNodeActorsView_222;
	public static String DirectorNodeActorsView_226;
	public static String DirectorNodeActorsView_227;
	public static String DirectorNodeActorsView_238;
	public static String DirectorNodeActorsView_239;
	public static String DirectorNodeActorsView_240;
	public static String DirectorNodeActorsView_241;
	public static String DirectorNodeActorsView_252;
	public static String DirectorNodeActorsView_253;
	public static String DirectorNodeActorsView_254;
	public static String DirectorNodeActorsView_255;
	public static String DirectorNodeActorsView_256;
	public static String DirectorNodeActorsView_257;
	public static String DirectorNodeActorsView_258;
	public static String DirectorNodeActorsView_301;
	public static String DirectorNodeActorsView_317;
	public static String DirectorNodeActorsView_318;
	public static String DirectorNodeActorsView_327;
	public static String DirectorNodeActorsView_328;
	public static String DirectorNodeActorsView_335;
	public static String DirectorNodeActorsView_336;
	public static String DirectorNodeActorsView_360;
	public static String DirectorNodeActorsView_387;
		
	/* Director Node Devices View */
	public static String DirectorNodeDevicesView_0;
	/**
	 * The jump from DirectorNodeDevicesView_3 to _149 is harmless. Bundle keys are looked up as
	 * whole strings, so _149 is never confused with _14 or _1.
	 */
	public static String DirectorNodeDevicesView_1;
	public static String DirectorNodeDevicesView_2;
	public static String DirectorNodeDevicesView_3;
	public static String DirectorNodeDevicesView_149;
	public static String DirectorNodeDevicesView_151;
	public static String DirectorNodeDevicesView_153;
	public static String DirectorNodeDevicesView_155;
	public static String DirectorNodeDevicesView_157;
	public static String DirectorNodeDevicesView_159;
	public static String DirectorNodeDevicesView_160;
	public static String DirectorNodeDevicesView_161;
	public static String DirectorNodeDevicesView_169;
	public static String DirectorNodeDevicesView_180;
	public static String DirectorNodeDevicesView_191;
	public static String DirectorNodeDevicesView_202;
	public static String DirectorNodeDevicesView_213;
	public static String DirectorNodeDevicesView_224;
	public static String DirectorNodeDevicesView_235;
	public static String DirectorNodeDevicesView_236;
	public static String DirectorNodeDevicesView_237;
	public static String DirectorNodeDevicesView_238;
	public static String DirectorNodeDevicesView_239;
	public static String DirectorNodeDevicesView_240;
	public static String DirectorNodeDevicesView_241;
	public static String DirectorNodeDevicesView_242;
	public static String DirectorNodeDevicesView_243;
	public static String DirectorNodeDevicesView_245;
	public static String DirectorNodeDevicesView_247;
	public static String DirectorNodeDevicesView_249;
	public static String DirectorNodeDevicesView_251;
	public static String DirectorNodeDevicesView_253;
	public static String DirectorNodeDevicesView_255;
	public static String DirectorNodeDevicesView_257;
	public static String DirectorNodeDevicesView_259;
	public static String DirectorNodeDevicesView_270;
	public static String DirectorNodeDevicesView_325;
	public static String DirectorNodeDevicesView_326;
	public static String DirectorNodeDevicesView_327;
	public static String DirectorNodeDevicesView_328;
	public static String DirectorNodeDevicesView_387;
	public static String DirectorNodeDevicesView_388;
	
	/* Director Node Sensors View */
	public static String DirectorNodeSensorsView_0;
	/**
	 * Keys with the same suffix in neighbouring blocks, like DirectorNodeActorsView_120 and
	 * DirectorNodeSensorsView_120, are separate entries with independent values. An equal number
	 * carries no shared meaning in init().
	 */
	public static String DirectorNodeSensorsView_1;
	public static String DirectorNodeSensorsView_2;
	public static String DirectorNodeSensorsView_3;
	public static String DirectorNodeSensorsView_4;
	public static String DirectorNodeSensorsView_5;
	public static String DirectorNodeSensorsView_17;
	public static String DirectorNodeSensorsView_18;
	public static String DirectorNodeSensorsView_80;
	public static String DirectorNodeSensorsView_81;
	public static String DirectorNodeSensorsView_82;
	public static String DirectorNodeSensorsView_104;
	public static String DirectorNodeSensorsView_105;
	public static String DirectorNodeSensorsView_106;
	public static String DirectorNodeSensorsView_107;
	public static String DirectorNodeSensorsView_120;
	public static String DirectorNodeSensorsView_152;
	public static String DirectorNodeSensorsView_153;
	public static String DirectorNodeSensorsView_161;
	public static String DirectorNodeSensorsView_162;
	public static String DirectorNodeSensorsView_167;
	public static String DirectorNodeSensorsView_168;
	public static String DirectorNodeSensorsView_171;
	public static String DirectorNodeSensorsView_175;
	public static String DirectorNodeSensorsView_176;
	public static String DirectorNodeSensorsView_177;
	public static String DirectorNodeSensorsView_178;
	public static String DirectorNodeSensorsView_179;
	public static String DirectorNodeSensorsView_180;
	public static String DirectorNodeSensorsView_198;
	public static String DirectorNodeSensorsView_221;
	public static String DirectorNodeSensorsView_223;
	public static String DirectorNodeSensorsView_231;
	public static String DirectorNodeSensorsView_239;
	public static String DirectorNodeSensorsView_253;
	public static String DirectorNodeSensorsView_259;
	public static String DirectorNodeSensorsView_260;
	public static String DirectorNodeSensorsView_263;
	public static String DirectorNodeSensorsView_264;
	public static String DirectorNodeSensorsView_265;
	public static String DirectorNodeSensorsView_266;
	public static String DirectorNodeSensorsView_267;
	public static String DirectorNodeSensorsView_274;
	public static String DirectorNodeSensorsView_279;
	public static String DirectorNodeSensorsView_280;
	public static String DirectorNodeSensorsView_281;
	public static String DirectorNodeSensorsView_282;
	public static String DirectorNodeSensorsView_283;
	public static String DirectorNodeSensorsView_284;
	public static String DirectorNodeSensorsView_285;
	public static String DirectorNodeSensorsView_328;
	public static String DirectorNodeSensorsView_344;
	public static String DirectorNodeSensorsView_345;
	public static String DirectorNodeSensorsView_354;
	public static String DirectorNodeSensorsView_355;
	public static String DirectorNodeSensorsView_362;
	public static String DirectorNodeSensorsView_363;
	public static String DirectorNodeSensorsView_405;
	public static String DirectorNodeSensorsView_408;
	public static String DirectorNodeSensorsView_411;
	public static String DirectorNodeSensorsView_414;
	public static String DirectorNodeSensorsView_417;
	public static String DirectorNodeSensorsView_420;
	public static String DirectorNodeSensorsView_421;
	
	/* Exit Handler */
	public static String ExitHandler_0;
	/**
	 * The bundle is consulted only inside init(); after that, reading a field is a plain static
	 * read with no lookup. A properties file edited on disk is not reflected until a reload. Even
	 * then, getBundle may return a bundle it already cached for that base name and locale.
	 */
	public static String ExitHandler_2;
	public static String ExitHandler_4;
	public static String ExitHandler_5;
	public static String ExitHandler_6;
	
	/* Force Check In Out Window */
	public static String ForceCheckInOutWindow_0;
	/**
	 * init() calls Field.set with a null receiver because these fields are static. The
	 * Localization instance created by initLocalization() takes no part in storing the texts.
	 */
	public static String ForceCheckInOutWindow_1;
	public static String ForceCheckInOutWindow_2;
	public static String ForceCheckInOutWindow_3;
	public static String ForceCheckInOutWindow_4;
	
	/* FTTO Label and QR Code Printer */
	public static String FttoLabelAndQRCodePrinter_0;
	/**
	 * The filter in init() checks only for the static modifier, not for public. Because the
	 * reflective call is made from inside Localization itself, a private non-final static String
	 * declared here would be filled just the same.
	 */
	public static String FttoLabelAndQRCodePrinter_1;
	public static String FttoLabelAndQRCodePrinter_2;
	public static String FttoLabelAndQRCodePrinter_3;
	public static String FttoLabelAndQRCodePrinter_4;
	public static String FttoLabelAndQRCodePrinter_5;
	public static String FttoLabelAndQRCodePrinter_6;
	public static String FttoLabelAndQRCodePrinter_7;
	public static String FttoLabelAndQRCodePrinter_8;
	public static String FttoLabelAndQRCodePrinter_9;
	public static String FttoLabelAndQRCodePrinter_10;
	public static String FttoLabelAndQRCodePrinter_20;
	public static String FttoLabelAndQRCodePrinter_21;
	public static String FttoLabelAndQRCodePrinter_22;
	public static String FttoLabelAndQRCodePrinter_23;
	public static String FttoLabelAndQRCodePrinter_24;
	public static String FttoLabelAndQRCodePrinter_25;
	public static String FttoLabelAndQRCodePrinter_26;
	
	/* Group Panel */
	public static String GroupPanel_0;
	/**
	 * Adding a new text needs no further code. Declaring, say, GroupPanel_26 here and putting a
	 * GroupPanel_26 entry in the properties files is enough for the next load to fill it.
	 */
	public static String GroupPanel_1;
	public static String GroupPanel_2;
	public static String GroupPanel_4;
	public static String GroupPanel_5;
	public static String GroupPanel_7;
	public static String GroupPanel_9;
	public static String GroupPanel_11;
	public static String GroupPanel_12;
	public static String GroupPanel_13;
	public static String GroupPanel_14;
	public static String GroupPanel_17;
	public static String GroupPanel_18;
	public static String GroupPanel_21;
	public static String GroupPanel_22;
	public static String GroupPanel_23;
	public static String GroupPanel_24;
	public static String GroupPanel_25;
	
	/* Language Select Handler */
	public static String LanguageSelectHandler_0;
	/**
	 * Like every field, these hold the text of the locale that was the JVM default at the last
	 * load. Calling Locale.setDefault alone changes none of them; reloadLocalization() has to run
	 * afterwards.
	 */
	public static String LanguageSelectHandler_1;
	
	/* License Entry */
	public static String LicenseEntry_0;
	
	/* License Manager GUI */
	public static String LicenseManagerGUI_10;
	/**
	 * This block has many gaps up to _134. A new key should get a name not used before: an entry
	 * under a recycled name that is still present in some properties file would be picked up as
	 * the new field's value.
	 */
	public static String LicenseManagerGUI_11;
	public static String LicenseManagerGUI_12;
	public static String LicenseManagerGUI_13;
	public static String LicenseManagerGUI_15;
	public static String LicenseManagerGUI_17;
	public static String LicenseManagerGUI_18;
	public static String LicenseManagerGUI_19;
	public static String LicenseManagerGUI_20;
	public static String LicenseManagerGUI_22;
	public static String LicenseManagerGUI_23;
	public static String LicenseManagerGUI_24;
	public static String LicenseManagerGUI_25;
	public static String LicenseManagerGUI_26;
	public static String LicenseManagerGUI_28;
	public static String LicenseManagerGUI_29;
	public static String LicenseManagerGUI_30;
	public static String LicenseManagerGUI_31;
	public static String LicenseManagerGUI_32;
	public static String LicenseManagerGUI_33;
	public static String LicenseManagerGUI_34;
	public static String LicenseManagerGUI_35;
	public static String LicenseManagerGUI_36;
	public static String LicenseManagerGUI_37;
	public static String LicenseManagerGUI_38;
	public static String LicenseManagerGUI_39;
	public static String LicenseManagerGUI_40;
	public static String LicenseManagerGUI_41;
	public static String LicenseManagerGUI_42;
	public static String LicenseManagerGUI_43;
	public static String LicenseManagerGUI_45;
	public static String LicenseManagerGUI_46;
	public static String LicenseManagerGUI_47;
	public static String LicenseManagerGUI_49;
	public static String LicenseManagerGUI_51;
	public static String LicenseManagerGUI_53;
	public static String LicenseManagerGUI_54;
	public static String LicenseManagerGUI_55;
	public static String LicenseManagerGUI_56;
	public static String LicenseManagerGUI_57;
	public static String LicenseManagerGUI_58;
	public static String LicenseManagerGUI_59;
	public static String LicenseManagerGUI_60;
	public static String LicenseManagerGUI_62;
	public static String LicenseManagerGUI_63;
	public static String LicenseManagerGUI_65;
	public static String LicenseManagerGUI_66;
	public static String LicenseManagerGUI_67;
	public static String LicenseManagerGUI_69;
	public static String LicenseManagerGUI_70;
	public static String LicenseManagerGUI_71;
	public static String LicenseManagerGUI_73;
	public static String LicenseManagerGUI_74;
	public static String LicenseManagerGUI_79;
	public static String LicenseManagerGUI_80;
	public static String LicenseManagerGUI_81;
	public static String LicenseManagerGUI_82;
	public static String LicenseManagerGUI_83;
	public static String LicenseManagerGUI_84;
	public static String LicenseManagerGUI_85;
	public static String LicenseManagerGUI_87;
	public static String LicenseManagerGUI_88;
	public static String LicenseManagerGUI_89;
	public static String LicenseManagerGUI_90;
	public static String LicenseManagerGUI_91;
	public static String LicenseManagerGUI_93;
	public static String LicenseManagerGUI_94;
	public static String LicenseManagerGUI_95;
	public static String LicenseManagerGUI_96;
	public static String LicenseManagerGUI_97;
	public static String LicenseManagerGUI_98;
	public static String LicenseManagerGUI_99;
	public static String LicenseManagerGUI_100;
	public static String LicenseManagerGUI_101;
	public static String LicenseManagerGUI_102;
	public static String LicenseManagerGUI_103;
	public static String LicenseManagerGUI_104;
	public static String LicenseManagerGUI_106;
	public static String LicenseManagerGUI_110;
	public static String LicenseManagerGUI_112;
	public static String LicenseManagerGUI_113;
	public static String LicenseManagerGUI_114;
	public static String LicenseManagerGUI_115;
	public static String LicenseManagerGUI_116;
	public static String LicenseManagerGUI_118;
	public static String LicenseManagerGUI_120;
	public static String LicenseManagerGUI_121;
	public static String LicenseManagerGUI_124;
	public static String LicenseManagerGUI_125;
	public static String LicenseManagerGUI_129;
	public static String LicenseManagerGUI_130;
	public static String LicenseManagerGUI_132;
	public static String LicenseManagerGUI_134;
	
	/* License Violation Information Panel */
	public static String LicenseViolationInfoPanel_0;
	/**
	 * Each field gets at most one value per load: the one found first along the chain from the
	 * most specific locale bundle to the base bundle. A more specific file therefore overrides the
	 * base entry for the same key.
	 */
	public static String LicenseViolationInfoPanel_7;
	public static String LicenseViolationInfoPanel_8;
	public static String LicenseViolationInfoPanel_10;
	public static String LicenseViolationInfoPanel_12;
	
	/* Lock Unlock Device List Handler */
	public static String LockUnlockDeviceListHandler_2;
	/**
	 * When a key is present, getString cannot throw MissingResourceException here, because the
	 * containsKey test in init() has already confirmed that the key resolves somewhere in the
	 * chain.
	 */
	public static String LockUnlockDeviceListHandler_4;
	public static String LockUnlockDeviceListHandler_10;
	public static String LockUnlockDeviceListHandler_11;
	
	/* Nmp Manual Select Handler */
	public static String NmpManualSelectHandler_7;
	/**
	 * The numeric suffixes are just part of the key string. Sorting or counting them gives no
	 * information about which texts the program actually reads.
	 */
	public static String NmpManualSelectHandler_9;
	public static String NmpManualSelectHandler_14;
	public static String NmpManualSelectHandler_25;
	public static String NmpManualSelectHandler_27;
	
	/* Nmp V2 Compatibility */
	public static String NmpV2Compatibility_20;
	/**
	 * All three fields are refilled on every load whose bundle contains their keys. A field is
	 * written only when its key is present, never to clear it.
	 */
	public static String NmpV2Compatibility_26;
	public static String NmpV2Compatibility_27;
	
	/* Brivano License Manager */
	public static String Nmpv2LicenseManager_4;
	/**
	 * This block contains the keys prefixed Nmpv2LicenseManager_, with a lowercase v. They are
	 * different keys from anything spelled NmpV2, because Java field names and bundle keys are
	 * both case-sensitive.
	 */
	public static String Nmpv2LicenseManager_6;
	public static String Nmpv2LicenseManager_8;
	public static String Nmpv2LicenseManager_9;
	public static String Nmpv2LicenseManager_10;
	public static String Nmpv2LicenseManager_12;
	public static String Nmpv2LicenseManager_13;
	public static String Nmpv2LicenseManager_14;
	public static String Nmpv2LicenseManager_16;
	public static String Nmpv2LicenseManager_17;
	public static String Nmpv2LicenseManager_19;
	public static String Nmpv2LicenseManager_20;
	public static String Nmpv2LicenseManager_24;
	public static String Nmpv2LicenseManager_30;
	public static String Nmpv2LicenseManager_35;
	public static String Nmpv2LicenseManager_58;
	public static String Nmpv2LicenseManager_59;
	public static String Nmpv2LicenseManager_60;
	public static String Nmpv2LicenseManager_62;
	public static String Nmpv2LicenseManager_63;
	public static String Nmpv2LicenseManager_64;
	public static String Nmpv2LicenseManager_65;
	public static String Nmpv2LicenseManager_66;
	public static String Nmpv2LicenseManager_67;
	public static String Nmpv2LicenseManager_68;
	public static String Nmpv2LicenseManager_69;
	public static String Nmpv2LicenseManager_70;
	public static String Nmpv2LicenseManager_71;
	public static String Nmpv2LicenseManager_72;
	public static String Nmpv2LicenseManager_73;
	public static String Nmpv2LicenseManager_74;
	public static String Nmpv2LicenseManager_75;
	public static String Nmpv2LicenseManager_76;
	public static String Nmpv2LicenseManager_77;
	public static String Nmpv2LicenseManager_78;
	public static String Nmpv2LicenseManager_79;
	public static String Nmpv2LicenseManager_80;
	public static String Nmpv2LicenseManager_81;
	public static String Nmpv2LicenseManager_82;
	public static String Nmpv2LicenseManager_83;
	public static String Nmpv2LicenseManager_84;
	public static String Nmpv2LicenseManager_85;
	
	/* Node Devices Status View */
	public static String NodeDevicesStatusView_0;
	/**
	 * A field name and its properties key must match exactly, including the underscore and the
	 * digits. NodeDevicesStatusView_4 and NodeDevicesStatusView_04 are unrelated keys, and only
	 * the first has a field.
	 */
	public static String NodeDevicesStatusView_1;
	public static String NodeDevicesStatusView_2;
	public static String NodeDevicesStatusView_4;
	public static String NodeDevicesStatusView_5;
	public static String NodeDevicesStatusView_6;
	public static String NodeDevicesStatusView_7;
	public static String NodeDevicesStatusView_8;
	public static String NodeDevicesStatusView_9;
	public static String NodeDevicesStatusView_10;
	public static String NodeDevicesStatusView_11;
	public static String NodeDevicesStatusView_12;
	public static String NodeDevicesStatusView_13;
	public static String NodeDevicesStatusView_15;
	public static String NodeDevicesStatusView_17;
	public static String NodeDevicesStatusView_20;
	public static String NodeDevicesStatusView_22;
	public static String NodeDevicesStatusView_23;
	public static String NodeDevicesStatusView_26;
	public static String NodeDevicesStatusView_30;
	public static String NodeDevicesStatusView_33;
	public static String NodeDevicesStatusView_37;
	public static String NodeDevicesStatusView_39;
	public static String NodeDevicesStatusView_40;
	public static String NodeDevicesStatusView_41;
	public static String NodeDevicesStatusView_42;
	public static String NodeDevicesStatusView_43;
	public static String NodeDevicesStatusView_44;
	public static String NodeDevicesStatusView_46;
	public static String NodeDevicesStatusView_49;
	public static String NodeDevicesStatusView_52;
	public static String NodeDevicesStatusView_55;
	public static String NodeDevicesStatusView_58;
	
	/* Perspective Switch Handler */
	public static String PerspectiveSwitchHandler_0;
	/**
	 * Two entries under one key in a single properties file do not create two values. The bundle
	 * keeps one entry per key, and init() copies whatever getString returns for it.
	 */
	public static String PerspectiveSwitchHandler_1;
	
	/* Problems View */
	public static String ProblemsView_0;
	/**
	 * As with all fields here, the type is String and init() always stores a String. A field of
	 * another type with a matching key would make Field.set throw IllegalArgumentException, which
	 * init() only logs.
	 */
	public static String ProblemsView_1;
	public static String ProblemsView_2;
	public static String ProblemsView_3;
	public static String ProblemsView_4;
	public static String ProblemsView_5;
	public static String ProblemsView_6;
	public static String ProblemsView_7;
	public static String ProblemsView_9;
	public static String ProblemsView_10;
	public static String ProblemsView_11;
	public static String ProblemsView_12;
	public static String ProblemsView_15;
	public static String ProblemsView_19;
	public static String ProblemsView_20;
	public static String ProblemsView_21;
	
	/* Room Node Control View */
	public static String RoomNodeControlView_6;
	
	/* Room Panel Caption Layout */
	public static String RoomPanelCaptionLayout_2;
	/**
	 * For single fields and short blocks the rules are the same as for long ones: the name is the
	 * key, the value comes from the most specific bundle that has it, and absence leaves the old
	 * value.
	 */
	public static String RoomPanelCaptionLayout_7;
	public static String RoomPanelCaptionLayout_9;
	
	/* Room Panel Icons Layout */
	public static String RoomPanelIconsLayout_14;
	/**
	 * The non-contiguous suffixes here, from _14 up to _99, are unaffected by the reflective walk,
	 * which sees only the names that are actually declared.
	 */
	public static String RoomPanelIconsLayout_16;
	public static String RoomPanelIconsLayout_33;
	public static String RoomPanelIconsLayout_35;
	public static String RoomPanelIconsLayout_37;
	public static String RoomPanelIconsLayout_39;
	public static String RoomPanelIconsLayout_45;
	public static String RoomPanelIconsLayout_46;
	public static String RoomPanelIconsLayout_51;
	public static String RoomPanelIconsLayout_54;
	public static String RoomPanelIconsLayout_56;
	public static String RoomPanelIconsLayout_57;
	public static String RoomPanelIconsLayout_77;
	public static String RoomPanelIconsLayout_88;
	public static String RoomPanelIconsLayout_99;
	
	/* Room Type */
	public static String RoomType_0;
	/**
	 * A reader that keeps a copy of one of these Strings in its own field or widget holds the old
	 * text after a reload. Only code that reads Localization.RoomType_1 again sees the new value.
	 */
	public static String RoomType_1;
	public static String RoomType_2;
	public static String RoomType_3;
	public static String RoomType_4;
	public static String RoomType_5;
	public static String RoomType_6;
	public static String RoomType_7;
	
	/* Sbm Menu */
	public static String SbmMenu_46;
	
	/* Smart Access Tree Controller */
	public static String SmartAccessTreeController_0;
	/**
	 * Key matching uses Field.getName, so the names in this block must appear unchanged in the
	 * properties files. No prefix or namespace is added or stripped by init().
	 */
	public static String SmartAccessTreeController_1;
	public static String SmartAccessTreeController_4;
	public static String SmartAccessTreeController_5;
	public static String SmartAccessTreeController_9;
	public static String SmartAccessTreeController_10;
	public static String SmartAccessTreeController_14;
	public static String SmartAccessTreeController_15;
	
	/* Smart Director Light Scene Switch Controller */
	public static String SmartDirectorLightSceneSwitchController_1;
	/**
	 * Both fields are filled in the same pass over getDeclaredFields as everything else. There is
	 * no per-block loading, so one missing properties entry never prevents the others from
	 * loading.
	 */
	public static String SmartDirectorLightSceneSwitchController_2;
	
	/* Smart Director Light Scene Switch Results GUI */
	public static String SmartDirectorLightSceneSwitchResultsGUI_0;
	/**
	 * A failure to set one field is caught inside the loop, logged, and followed by the next
	 * field. One bad field cannot leave the rest of this block, or any later block, unloaded.
	 */
	public static String SmartDirectorLightSceneSwitchResultsGUI_1;
	public static String SmartDirectorLightSceneSwitchResultsGUI_2;
	public static String SmartDirectorLightSceneSwitchResultsGUI_3;
	public static String SmartDirectorLightSceneSwitchResultsGUI_4;
	public static String SmartDirectorLightSceneSwitchResultsGUI_5;
	public static String SmartDirectorLightSceneSwitchResultsGUI_6;
	public static String SmartDirectorLightSceneSwitchResultsGUI_7;
	public static String SmartDirectorLightSceneSwitchResultsGUI_8;
	public static String SmartDirectorLightSceneSwitchResultsGUI_9;
	public static String SmartDirectorLightSceneSwitchResultsGUI_11;
	public static String SmartDirectorLightSceneSwitchResultsGUI_12;
	public static String SmartDirectorLightSceneSwitchResultsGUI_13;
	public static String SmartDirectorLightSceneSwitchResultsGUI_15;
		
	/* Smart Directors Table View */
	public static String SmartDirectorsTableView_1;
	/**
	 * Reads of these fields involve no locking. Whatever a reader sees reflects the latest
	 * assignment made by init() or by other code writing the public field.
	 */
	public static String SmartDirectorsTableView_2;
	public static String SmartDirectorsTableView_4;
	public static String SmartDirectorsTableView_5;
	public static String SmartDirectorsTableView_6;
	public static String SmartDirectorsTableView_7;
	public static String SmartDirectorsTableView_8;
	public static String SmartDirectorsTableView_9;
	
	/* Smart Office Building Generator */
	public static String SmartOfficeBuildingGenerator_0;
	/**
	 * A field that init() fills cannot tell whether its value came from the locale file or from
	 * the base file. The parent chain is resolved entirely inside ResourceBundle.
	 */
	public static String SmartOfficeBuildingGenerator_1;
	public static String SmartOfficeBuildingGenerator_2;
	public static String SmartOfficeBuildingGenerator_3;
	public static String SmartOfficeBuildingGenerator_4;
	public static String SmartOfficeBuildingGenerator_5;
	public static String SmartOfficeBuildingGenerator_6;
	public static String SmartOfficeBuildingGenerator_8;
	public static String SmartOfficeBuildingGenerator_10;
	public static String SmartOfficeBuildingGenerator_11;
	public static String SmartOfficeBuildingGenerator_13;
	public static String SmartOfficeBuildingGenerator_15;
	public static String SmartOfficeBuildingGenerator_17;
	public static String SmartOfficeBuildingGenerator_18;
	public static String SmartOfficeBuildingGenerator_20;
		
	/* Smart Office Controller */
	public static String SmartOfficeController_0;
	/**
	 * The numbered suffixes _0, _2, _11, _15, _20, _22, _29 are all independent keys. Skipping a
	 * number when adding a field is allowed and has no side effect.
	 */
	public static String SmartOfficeController_2;
	public static String SmartOfficeController_11;
	public static String SmartOfficeController_15;
	public static String SmartOfficeController_20;
	public static String SmartOfficeController_22;
	public static String SmartOfficeController_29;
	
	/* Smart Office Model Controller */
	public static String SmartOfficeModelController_13;
	/**
	 * The same loading rules apply here: name equals key, the bundle chain supplies the value, and
	 * absence leaves the previous value in place.
	 */
	public static String SmartOfficeModelController_14;
	
	/* Smart Office Node Localization */
	public static String SmartOfficeNodeLocalization_0;
	/**
	 * Each load opens one bundle and reuses it for every field. The language of these two fields
	 * therefore always matches the language of the rest, apart from keys missing from the chain.
	 */
	public static String SmartOfficeNodeLocalization_34;
	
	/* Status of Smart Office Node */
	public static String SmartOfficeNode_Status_UNKNOWN;
	/**
	 * These names contain uppercase words and extra underscores, such as
	 * SmartOfficeNode_Status_WARNING_LOW. The properties keys must repeat them exactly. init()
	 * does not convert case or split names at underscores.
	 */
	public static String SmartOfficeNode_Status_OK;
	public static String SmartOfficeNode_Status_WARNING;
	public static String SmartOfficeNode_Status_WARNING_LOW;
	public static String SmartOfficeNode_Status_WARNING_HIGH;
	public static String SmartOfficeNode_Status_ALARM;
	public static String SmartOfficeNode_Status_ALARM_LOW;
	public static String SmartOfficeNode_Status_ALARM_HIGH;
	public static String SmartOfficeNode_Status_NO_MOTION;
	public static String SmartOfficeNode_Status_MOTION_DETECTED_ALLOWED;
	public static String SmartOfficeNode_Status_MOTION_DETECTED_NOT_ALLOWED;
	public static String SmartOfficeNode_Status_LIGHT_OFF;
	public static String SmartOfficeNode_Status_LIGHT_ON;
	public static String SmartOfficeNode_Status_LIGHT_ERROR;
	/**
	 * SmartOfficeNode_Status_LightError and SmartOfficeNode_Status_LIGHT_ERROR differ only in case
	 * and are two separate fields backed by two separate keys.
	 */
	public static String SmartOfficeNode_Status_LightError;
	
	/* Smart Office Problem */
	public static String SmartOfficeProblem_0;
	/**
	 * Each of these fields is written only from the bundle chain. No value is computed or combined
	 * from other fields, so changing one key's text affects that field alone.
	 */
	public static String SmartOfficeProblem_1;
	public static String SmartOfficeProblem_2;
	public static String SmartOfficeProblem_3;
	public static String SmartOfficeProblem_4;
	public static String SmartOfficeProblem_5;
	public static String SmartOfficeProblem_6;
	public static String SmartOfficeProblem_7;
	public static String SmartOfficeProblem_8;
	public static String SmartOfficeProblem_9;
	public static String SmartOfficeProblem_10;
	public static String SmartOfficeProblem_12;
	public static String SmartOfficeProblem_13;
	public static String SmartOfficeProblem_14;
	public static String SmartOfficeProblem_15;
	public static String SmartOfficeProblem_16;
	public static String SmartOfficeProblem_17;
	public static String SmartOfficeProblem_18;
	public static String SmartOfficeProblem_19;
	public static String SmartOfficeProblem_20;
	public static String SmartOfficeProblem_21;
	public static String SmartOfficeProblem_22;
	public static String SmartOfficeProblem_23;
	public static String SmartOfficeProblem_24;
	public static String SmartOfficeProblem_25;
	public static String SmartOfficeProblem_26;
	public static String SmartOfficeProblem_27;
	public static String SmartOfficeProblem_28;
	public static String SmartOfficeProblem_29;
	public static String SmartOfficeProblem_31;
	public static String SmartOfficeProblem_34;
	public static String SmartOfficeProblem_35;
	public static String SmartOfficeProblem_36;
	public static String SmartOfficeProblem_37;
	public static String SmartOfficeProblem_38;
	public static String SmartOfficeProblem_40;
	public static String SmartOfficeProblem_41;
	public static String SmartOfficeProblem_42;
	public static String SmartOfficeProblem_45;
	public static String SmartOfficeProblem_46;
	public static String SmartOfficeProblem_47;
	public static String SmartOfficeProblem_48;
	public static String SmartOfficeProblem_49;
	public static String SmartOfficeProblem_51;
	public static String SmartOfficeProblem_52;
	public static String SmartOfficeProblem_54;
	public static String SmartOfficeProblem_55;
	public static String SmartOfficeProblem_56;
	public static String SmartOfficeProblem_58;
	public static String SmartOfficeProblem_59;
	public static String SmartOfficeProblem_60;
	public static String SmartOfficeProblem_61;
	public static String SmartOfficeProblem_62;
	public static String SmartOfficeProblem_63;
	public static String SmartOfficeProblem_64;
	public static String SmartOfficeProblem_65;
	public static String SmartOfficeProblem_66;
	public static String SmartOfficeProblem_67;
	public static String SmartOfficeProblem_69;
	public static String SmartOfficeProblem_70;
	public static String SmartOfficeProblem_72;
	public static String SmartOfficeProblem_73;
	public static String SmartOfficeProblem_75;
	public static String SmartOfficeProblem_76;
	public static String SmartOfficeProblem_78;
	public static String SmartOfficeProblem_79;
	public static String SmartOfficeProblem_80;
	public static String SmartOfficeProblem_83;
	
	/* Smart Office Room Properties */
	public static String SmartOfficeRoomProperties_0;
	/**
	 * New fields are filled on the first load after they are declared. No registration list exists
	 * outside the declarations themselves, because init() discovers fields by reflection.
	 */
	public static String SmartOfficeRoomProperties_1;
	public static String SmartOfficeRoomProperties_2;
	public static String SmartOfficeRoomProperties_3;
	public static String SmartOfficeRoomProperties_4;
	public static String SmartOfficeRoomProperties_5;
	public static String SmartOfficeRoomProperties_6;
	public static String SmartOfficeRoomProperties_8;
	public static String SmartOfficeRoomProperties_9;
	public static String SmartOfficeRoomProperties_12;
	public static String SmartOfficeRoomProperties_13;
		
	/* Smart Office Tree Controller */
	public static String SmartOfficeTreeController_0;
	/**
	 * The fields behave the same before and after the first call to initLocalization(), apart from
	 * their values: null before, the bundle text after, when the key is present.
	 */
	public static String SmartOfficeTreeController_1;
	public static String SmartOfficeTreeController_2;
	public static String SmartOfficeTreeController_3;
	public static String SmartOfficeTreeController_4;
	public static String SmartOfficeTreeController_5;
	public static String SmartOfficeTreeController_6;
	public static String SmartOfficeTreeController_7;
	public static String SmartOfficeTreeController_8;
	public static String SmartOfficeTreeController_9;
	public static String SmartOfficeTreeController_10;
	public static String SmartOfficeTreeController_11;
	public static String SmartOfficeTreeController_12;
	public static String SmartOfficeTreeController_13;
	public static String SmartOfficeTreeController_14;
	
	/* Smart Office Tree View */
	public static String SmartOfficeTreeView_0;
	/**
	 * A default locale whose language has no bundle file falls back to the base bundle for every
	 * key, so these fields still get values, provided the base file defines them.
	 */
	public static String SmartOfficeTreeView_1;
	public static String SmartOfficeTreeView_2;
	public static String SmartOfficeTreeView_3;
	public static String SmartOfficeTreeView_4;
	public static String SmartOfficeTreeView_5;
	public static String SmartOfficeTreeView_6;
	public static String SmartOfficeTreeView_8;
	public static String SmartOfficeTreeView_9;
	public static String SmartOfficeTreeView_10;
	public static String SmartOfficeTreeView_11;
	public static String SmartOfficeTreeView_12;
	public static String SmartOfficeTreeView_13;
	public static String SmartOfficeTreeView_14;
	public static String SmartOfficeTreeView_15;
	public static String SmartOfficeTreeView_16;
	public static String SmartOfficeTreeView_17;
	public static String SmartOfficeTreeView_18;
	public static String SmartOfficeTreeView_19;
	public static String SmartOfficeTreeView_20;
	public static String SmartOfficeTreeView_21;
	public static String SmartOfficeTreeView_22;
	public static String SmartOfficeTreeView_23;
	public static String SmartOfficeTreeView_24;
	public static String SmartOfficeTreeView_26;
	public static String SmartOfficeTreeView_27;
	
	/* Smart Office Xml Helper */
	public static String SmartOfficeXmlHelper_44;
	/**
	 * The uneven step between suffixes (_44, _46, _48 …) needs no special handling; each declared
	 * name is tested once with containsKey and set once if present.
	 */
	public static String SmartOfficeXmlHelper_46;
	public static String SmartOfficeXmlHelper_48;
	public static String SmartOfficeXmlHelper_50;
	public static String SmartOfficeXmlHelper_52;
	public static String SmartOfficeXmlHelper_54;
	public static String SmartOfficeXmlHelper_56;
	public static String SmartOfficeXmlHelper_58;
	public static String SmartOfficeXmlHelper_60;
	public static String SmartOfficeXmlHelper_62;
	public static String SmartOfficeXmlHelper_74;
	public static String SmartOfficeXmlHelper_76;
	public static String SmartOfficeXmlHelper_78;
	public static String SmartOfficeXmlHelper_80;
	public static String SmartOfficeXmlHelper_82;
	public static String SmartOfficeXmlHelper_84;
	public static String SmartOfficeXmlHelper_86;
	public static String SmartOfficeXmlHelper_87;
	public static String SmartOfficeXmlHelper_99;
	public static String SmartOfficeXmlHelper_101;
	public static String SmartOfficeXmlHelper_103;
	public static String SmartOfficeXmlHelper_105;
	public static String SmartOfficeXmlHelper_107;
	public static String SmartOfficeXmlHelper_109;
	public static String SmartOfficeXmlHelper_111;
	public static String SmartOfficeXmlHelper_113;
	public static String SmartOfficeXmlHelper_115;
	public static String SmartOfficeXmlHelper_136;
	public static String SmartOfficeXmlHelper_138;
	public static String SmartOfficeXmlHelper_140;
	public static String SmartOfficeXmlHelper_142;
	public static String SmartOfficeXmlHelper_144;
	public static String SmartOfficeXmlHelper_146;
	public static String SmartOfficeXmlHelper_148;
	public static String SmartOfficeXmlHelper_150;
	public static String SmartOfficeXmlHelper_167;
	public static String SmartOfficeXmlHelper_169;
	public static String SmartOfficeXmlHelper_171;
	public static String SmartOfficeXmlHelper_173;
	public static String SmartOfficeXmlHelper_175;
	
	/* Smart Topology View */
	public static String SmartTopologyView_9;
	/**
	 * A key present in a properties file but not declared here costs nothing at load time. init()
	 * walks declared fields, not bundle keys, so unmatched entries are never visited.
	 */
	public static String SmartTopologyView_10;
	public static String SmartTopologyView_12;
	public static String SmartTopologyView_15;
	public static String SmartTopologyView_17;
	public static String SmartTopologyView_18;
	public static String SmartTopologyView_19;
	public static String SmartTopologyView_31;
	public static String SmartTopologyView_35;
	public static String SmartTopologyView_39;
	public static String SmartTopologyView_40;
	public static String SmartTopologyView_41;
	public static String SmartTopologyView_42;
	public static String SmartTopologyView_43;
	public static String SmartTopologyView_44;
	public static String SmartTopologyView_45;
	public static String SmartTopologyView_46;
	public static String SmartTopologyView_47;
	public static String SmartTopologyView_48;
	public static String SmartTopologyView_52;
	public static String SmartTopologyView_53;
	public static String SmartTopologyView_54;
	public static String SmartTopologyView_55;
	public static String SmartTopologyView_56;
	public static String SmartTopologyView_57;
	public static String SmartTopologyView_58;
	public static String SmartTopologyView_71;
	public static String SmartTopologyView_72;
	public static String SmartTopologyView_73;
	public static String SmartTopologyView_74;
	public static String SmartTopologyView_88;
	public static String SmartTopologyView_89;
	public static String SmartTopologyView_93;
	public static String SmartTopologyView_94;
	public static String SmartTopologyView_95;
	public static String SmartTopologyView_96;
	public static String SmartTopologyView_97;
	public static String SmartTopologyView_98;
	
	/* Smart User Details */
	public static String SmartUserDetails_0;
	/**
	 * A maintainer removing a field here should also expect unchanged behaviour elsewhere in
	 * loading. Only the removed field stops being filled, and its properties entry becomes unused.
	 */
	public static String SmartUserDetails_1;
	public static String SmartUserDetails_2;
	public static String SmartUserDetails_3;
	public static String SmartUserDetails_4;
	public static String SmartUserDetails_5;
	public static String SmartUserDetails_6;
	public static String SmartUserDetails_7;
	public static String SmartUserDetails_8;
	public static String SmartUserDetails_9;
	public static String SmartUserDetails_10;
	public static String SmartUserDetails_11;
	public static String SmartUserDetails_12;
	public static String SmartUserDetails_13;
	
	/* Smart Users */
	public static String SmartUsers_1;
	/**
	 * These keys are matched one by one against the bundle, just like the blocks above. No key
	 * relies on another having been loaded first.
	 */
	public static String SmartUsers_2;
	public static String SmartUsers_8;
	public static String SmartUsers_9;
	public static String SmartUsers_11;
	public static String SmartUsers_12;
	
	/* User Account Window */
	public static String UserAccountWindow_0;
	
	/* User Manager */
	public static String UserManager_1;
	/**
	 * Reflection makes the rename risk concrete. A compiler rename of UserManager_3 updates its
	 * Java callers but not the properties files, after which the renamed field stays null.
	 */
	public static String UserManager_2;
	public static String UserManager_3;
	public static String UserManager_4;
	public static String UserManager_5;
	public static String UserManager_6;
	public static String UserManager_7;
	public static String UserManager_11;
	public static String UserManager_17;
	public static String UserManager_30;
	
	/* Users Controller */
	public static String UsersController_16;
	/**
	 * Like every field, these two are loaded in the same single pass over the declared fields each
	 * time init() runs.
	 */
	public static String UsersController_23;
	
	/* Users Window */
	public static String UsersWindow_0;
	/**
	 * The values stay plain Strings. Any markup or line-break characters in a properties value
	 * reach readers exactly as the properties format decodes them.
	 */
	public static String UsersWindow_1;
	public static String UsersWindow_2;
	public static String UsersWindow_3;
	public static String UsersWindow_4;
	public static String UsersWindow_5;
	public static String UsersWindow_6;
	public static String UsersWindow_7;
	public static String UsersWindow_8;
	public static String UsersWindow_9;
	public static String UsersWindow_10;
	public static String UsersWindow_11;
	public static String UsersWindow_12;
	public static String UsersWindow_13;
	public static String UsersWindow_19;
	public static String UsersWindow_20;
	public static String UsersWindow_21;
	public static String UsersWindow_22;
	public static String UsersWindow_23;
	public static String UsersWindow_24;
	public static String UsersWindow_26;
	public static String UsersWindow_28;
	public static String UsersWindow_30;
	public static String UsersWindow_31;
	public static String UsersWindow_32;
	public static String UsersWindow_33;
	public static String UsersWindow_35;
	public static String UsersWindow_36;
	
	/* Verification Controller */
	public static String VerificationController_0;
	/**
	 * The gaps between suffixes (_15 to _40, _43 to _51, and so on) are only missing names. init()
	 * never probes for undeclared keys.
	 */
	public static String VerificationController_1;
	public static String VerificationController_2;
	public static String VerificationController_3;
	public static String VerificationController_5;
	public static String VerificationController_6;
	public static String VerificationController_9;
	public static String VerificationController_12;
	public static String VerificationController_15;
	public static String VerificationController_40;
	public static String VerificationController_41;
	public static String VerificationController_42;
	public static String VerificationController_43;
	public static String VerificationController_51;
	public static String VerificationController_54;
	public static String VerificationController_59;
	public static String VerificationController_63;
	public static String VerificationController_68;
	public static String VerificationController_73;
	public static String VerificationController_74;
	public static String VerificationController_75;
	public static String VerificationController_76;
	public static String VerificationController_77;
	
	/* Verification Window */
	public static String VerificationWindow_0;
	/**
	 * A reload rewrites all of these fields one after another, not all at once. A reader running
	 * in parallel may briefly see some fields in the new language and some in the old.
	 */
	public static String VerificationWindow_1;
	public static String VerificationWindow_2;
	public static String VerificationWindow_3;
	public static String VerificationWindow_4;
	public static String VerificationWindow_5;
	public static String VerificationWindow_7;
	public static String VerificationWindow_8;
	public static String VerificationWindow_9;
	public static String VerificationWindow_11;
	public static String VerificationWindow_12;
	public static String VerificationWindow_13;
	public static String VerificationWindow_14;
	public static String VerificationWindow_15;
	public static String VerificationWindow_16;
	public static String VerificationWindow_18;
	public static String VerificationWindow_20;
	public static String VerificationWindow_21;
	public static String VerificationWindow_23;
	public static String VerificationWindow_25;
	public static String VerificationWindow_27;
	public static String VerificationWindow_29;
	public static String VerificationWindow_30;
	public static String VerificationWindow_31;
	public static String VerificationWindow_32;
	public static String VerificationWindow_34;
	public static String VerificationWindow_36;
	public static String VerificationWindow_37;
	public static String VerificationWindow_39;
	public static String VerificationWindow_40;
	public static String VerificationWindow_43;
	public static String VerificationWindow_46;
	public static String VerificationWindow_49;
	public static String VerificationWindow_52;
	public static String VerificationWindow_55;
	public static String VerificationWindow_58;
	
	/* Smart Statistics View */
	public static String SmartStatisticsView_NoDirectors;
	/**
	 * From this block on, keys use descriptive suffixes instead of numbers. Loading is identical:
	 * SmartStatisticsView_NoData is filled from the entry with exactly that key.
	 */
	public static String SmartStatisticsView_NoData;
	public static String SmartStatisticsView_TurnOnWeb;
	public static String SmartStatisticsView_FNoDataIn;
	public static String SmartStatisticsView_FNoDataIn2;
	public static String SmartStatisticsView_RoomNode;
	public static String SmartStatisticsView_FloorNode;
	public static String SmartStatisticsView_BuildingNode;
	public static String SmartStatisticsView_HistoryByDays;
	public static String SmartStatisticsView_HistoryByHours;
	public static String SmartStatisticsView_ChartCFPerRoom;
	public static String SmartStatisticsView_ChartCFPerFloor;
	public static String SmartStatisticsView_ChartCFPerBuilding;
	public static String SmartStatisticsView_DownloadBtnTitle;
	public static String SmartStatisticsView_BackBtnTitle;
	public static String SmartStatisticsView_ConfigureBtnTitle;
	
	/**
	 * Blank lines and comment headings between declarations have no effect on loading. Only
	 * declared static field names count.
	 */
	public static String SmartStatisticsView_MinLabel;
	public static String SmartStatisticsView_MaxLabel;
	public static String SmartStatisticsView_AvgLabel;
	public static String SmartStatisticsView_RatioLabel;
	public static String SmartStatisticsView_ResetLabel;
	public static String SmartStatisticsView_ResetAllLabel;
	public static String SmartStatisticsView_TimeLabel;
	public static String SmartStatisticsView_NoFilterLabel;
	public static String SmartStatisticsView_FilterLabel;
	public static String SmartStatisticsView_RangeLabel;
	public static String SmartStatisticsView_FilterNoData;
	
	/**
	 * A single field still needs its own key. Without it the field stays null, as reads of any
	 * missing key do before the first load.
	 */
	public static String SmartStatisticsView_ColorLegend;
	
	/**
	 * The word Chart in these names is just part of the key and has no effect on how the field is
	 * loaded.
	 */
	public static String SmartStatisticsView_ChartSummary;
	public static String SmartStatisticsView_ChartAvg;
	public static String SmartStatisticsView_ChartFluctuation;
	public static String SmartStatisticsView_ChartHeatmap;
	public static String SmartStatisticsView_ChartParameters;
	
	/**
	 * Names such as SmartStatisticsView_TrendLast24h mix letters and digits. The properties key
	 * must use the same spelling and case, digits included.
	 */
	public static String SmartStatisticsView_TrendTitle;
	public static String SmartStatisticsView_TrendLast24h;
	public static String SmartStatisticsView_TrendLast7d;
	public static String SmartStatisticsView_TrendLast30d;
	public static String SmartStatisticsView_TrendLast90d;
	public static String SmartStatisticsView_TrendLastYear;
	public static String SmartStatisticsView_TrendAll;
	
	/**
	 * Keys sharing the prefix SmartStatisticsView_ are still looked up individually. Nothing
	 * groups them, so one missing key here leaves the rest unaffected.
	 */
	public static String SmartStatisticsView_ChartTypeTitle;
	public static String SmartStatisticsView_ChartTypeSummary;
	public static String SmartStatisticsView_ChartTypeCompareRooms;
	public static String SmartStatisticsView_ChartTypeCompareFloors;
	public static String SmartStatisticsView_ChartTypeCompareBuildings;
	
	/**
	 * SmartStatisticsView_CloseBtn and LoginPage_CloseBtn, further down, are separate keys that
	 * may hold different texts.
	 */
	public static String SmartStatisticsView_CloseBtn;
	public static String SmartStatisticsView_ApplyBtn;
	/**
	 * The spelling of this name is the key. Correcting it in Java alone would stop the field from
	 * being filled until the properties key is changed to the same spelling.
	 */
	public static String SmartStatisticsView_TooManyElementsToComapre;
	
	/**
	 * These two short fields are loaded like any other String field: replaced on each load that
	 * finds their key, kept otherwise.
	 */
	public static String SmartStatisticsView_DayUnit;
	public static String SmartStatisticsView_HourUnit;
	
	/* Smart Statistics Dashboard */
	public static String SmartStatisticsDashboard_ChartsBtn;
	/**
	 * The SmartStatisticsDashboard_ prefix is distinct from SmartStatisticsView_. Keys for one
	 * prefix never satisfy fields of the other.
	 */
	public static String SmartStatisticsDashboard_InfoBtn;
	
	/**
	 * Each value is taken from the bundle as a whole string. init() does not split or join
	 * entries, so multi-part texts need one key per part.
	 */
	public static String SmartStatisticsDashboard_ChartAbsoluteValue;
	public static String SmartStatisticsDashboard_ChartRelativeEnergy;
	public static String SmartStatisticsDashboard_NoConfiguration;
	public static String SmartStatisticsDashboard_EnergyConsumed;
	public static String SmartStatisticsDashboard_EnergyCurrentValue;
	public static String SmartStatisticsDashboard_StartedLogging;
	public static String SmartStatisticsDashboard_DaysUnit;
	
	/**
	 * These fields follow the same rules: set when the key is contained in the bundle chain, kept
	 * otherwise.
	 */
	public static String SmartStatisticsDashboard_ModalAvg;
	public static String SmartStatisticsDashboard_ModalMeasurementStart;
	public static String SmartStatisticsDashboard_AssumedEnergyConsumption;
	public static String SmartStatisticsDashboard_ApproxEnergyConsumption;
	public static String SmartStatisticsDashboard_SummaryFromBegin;
	public static String SmartStatisticsDashboard_ChartXBeginText;
	public static String SmartStatisticsDashboard_ChartXEndText;
	
	/* LoginPage */
	public static String LoginPage_WelcomeMsg;
	/**
	 * LoginPage_ keys appear in two separate blocks of this class. Java treats them as one
	 * namespace, so a new LoginPage_ field must not repeat a name from either block.
	 */
	public static String LoginPage_LoginForm;
	public static String LoginPage_PassForm;
	public static String LoginPage_LoginBtn;
	public static String LoginPage_ChangeLanguage;
	public static String LoginPage_CloseBtn;
	public static String LoginPage_ApplyBtn;

	/* Classes */
	public static String Class_FailedLogin;
	/**
	 * Keys named with the Class_ prefix are ordinary fields as well. The prefix means nothing to
	 * init().
	 */
	public static String Class_UserNotAllowed;
	
	/* UserStructureCache */
	public static String UserStructureCache_MsgHeader;
	/**
	 * The UserStructureCache_ prefix is also split over two blocks, here and further down. The
	 * split is purely visual; all its fields are loaded in the same pass.
	 */
	public static String UserStructureCache_NoRooms;
	public static String UserStructureCache_NoFloors;
	public static String UserStructureCache_NoBuildings;
	public static String UserStructureCache_NoUser;
	public static String UserStructureCache_NoEntity;
	public static String UserStructureCache_NoUserGroup;
	public static String UserStructureCache_NoDataForGroup;
	
	/* Servlet Main */
	public static String MainServlet_ErrorData;
	/**
	 * Like the others, these two fields read as null until the first successful load.
	 */
	public static String MainServlet_MultiTabsError;
	
	/* CacheContentDataController */
	public static String CacheContentDataController_NotFound;
	/**
	 * CacheContentDataController_TreesUnit and ContentPages_TreesUnit are distinct keys. A
	 * properties file may give them different texts, and init() keeps them apart.
	 */
	public static String CacheContentDataController_NoDBConnection;
	public static String CacheContentDataController_NoSD;
	public static String CacheContentDataController_NoRooms;
	public static String CacheContentDataController_NoStatistics;
	public static String CacheContentDataController_TreesUnit;
	
	/* ContentPages */
	public static String ContentPages_ErrorData;
	/**
	 * This block mixes numbered and descriptive suffixes, such as
	 * ContentPages_EnergySavingsTitle2. Each full name is its own key, and there is no implied
	 * relation between a title and its numbered variants.
	 */
	public static String ContentPages_EconomyHeader;
	public static String ContentPages_EnergySavingsTitle;
	public static String ContentPages_EnergySavingsFormulaTitle;
	public static String ContentPages_EnergySavingsFormula1;
	public static String ContentPages_EnergySavingsFormula2;
	public static String ContentPages_EnergySavingsTitle2;
	public static String ContentPages_EnergySavingsTitle3;
	public static String ContentPages_EnergySavingsTitle4;
	public static String ContentPages_EnergySavingsTitle5;
	public static String ContentPages_EnergySavingsTitle6;
	public static String ContentPages_EnergySavingsTitle7;
	public static String ContentPages_MoneySavingTitle;
	public static String ContentPages_MoneySavingTitle2;
	public static String ContentPages_NoData;
	public static String ContentPages_CurrentVal;
	public static String ContentPages_AvgVal;
	public static String ContentPages_CloseBtn;
	public static String ContentPages_NoDataShort;
	public static String ContentPages_RoomOccupationTitle;
	public static String ContentPages_PersonUnit;
	public static String ContentPages_PeopleUnit;
	public static String ContentPages_RoomOccupationTitle2;
	public static String ContentPages_RoomOccupationTitle3;
	public static String ContentPages_RoomOccupationTitle4;
	public static String ContentPages_EcologyHeader;
	public static String ContentPages_CO2SavingTitle;
	public static String ContentPages_CO2SavingTitle2;
	public static String ContentPages_TreesSavingsTitle;
	public static String ContentPages_TreesSavingsTitle2;
	public static String ContentPages_TreesUnit;
	public static String ContentPages_ComfortHeader;
	public static String ContentPages_TemperatureTitle;
	public static String ContentPages_TemperatureTitle2;
	public static String ContentPages_StoryTitle;
	public static String ContentPages_BrightnessTitle;
	public static String ContentPages_BrightnessTitle2;
	public static String ContentPages_HumidityTitle;
	public static String ContentPages_HumidityTitle2;
	public static String ContentPages_InventoryHeader;
	public static String ContentPages_InventoryTitle;
	public static String ContentPages_InventoryTitle2;
	public static String ContentPages_InventoryTitle3;
	public static String ContentPages_InventoryTitle4;
	public static String ContentPages_Error1;
	public static String ContentPages_Error2;
	public static String ContentPages_Error3;
	public static String ContentPages_TabLightName;
	public static String ContentPages_TabLightGaugeName;
	public static String ContentPages_TabClimateName;
	public static String ContentPages_TabClimateGaugeName;
	public static String ContentPages_TabElectricityName;
	public static String ContentPages_TabElectricityGaugeName;
	public static String ContentPages_SummaryTitle;
	public static String ContentPages_SummarySearchMsg;
	public static String ContentPages_SummaryHelpTitle;
	public static String ContentPages_SummaryNoResult;
	public static String ContentPages_SummaryLegendTitle;
	public static String ContentPages_SummaryLegend1;
	public static String ContentPages_SummaryLegend2;
	public static String ContentPages_SummaryLegend3;
	public static String ContentPages_SummaryLegend4;
	public static String ContentPages_SummaryLegend5;
	public static String ContentPages_SummaryLegend6;
	public static String ContentPages_SummaryLegend7;
	public static String ContentPages_SummaryLegend8;
	public static String ContentPages_SummaryLegend9;
	public static String ContentPages_SummaryLegend10;
	public static String ContentPages_SummaryTemperature;
	public static String ContentPages_SummaryHumidity;
	public static String ContentPages_SummaryLight;
	public static String ContentPages_SummaryPower;
	public static String ContentPages_SummaryMotion;
	public static String ContentPages_SummaryDetailsTitle;
	public static String ContentPages_SummaryDetailsCapacity;
	public static String ContentPages_SummaryDetailsNumberDescription;
	public static String ContentPages_SummaryDetailsSize;
	public static String ContentPages_SummaryDetailsType;
	public static String ContentPages_SummaryDetailsLastMotion;
	public static String ContentPages_SummaryDetailsError;
	public static String ContentPages_BuildingSummaryHeader;
	public static String ContentPages_BuildingDataHeader;
	
	/* UserStructureCache */
	public static String UserStructureCache_404;
	/**
	 * The second UserStructureCache_ block. Names here must not repeat those of the first block,
	 * or compilation fails.
	 */
	public static String UserStructureCache_ReqNoSup;
	public static String UserStructureCache_MenuSummary;
	public static String UserStructureCache_MenuDetails;
	public static String UserStructureCache_MenuEconomy;
	/**
	 * Trailing whitespace after the semicolon is outside the field name and does not affect the
	 * key, which comes from Field.getName.
	 */
	public static String UserStructureCache_MenuTopology; 
	public static String UserStructureCache_MenuEvents;
	public static String UserStructureCache_MenuDiagnostics;
	public static String UserStructureCache_MenuZones;
	public static String UserStructureCache_MenuStatistics;
	public static String UserStructureCache_MenuTechnique;
	public static String UserStructureCache_MenuSchedule;
	public static String UserStructureCache_MenuCharts;
	
	/**
	 * These menu keys are loaded like all others. Nothing orders them or exposes them as a
	 * collection; readers name each field directly.
	 */
	public static String UserStructureCache_MenuMain;
	public static String UserStructureCache_MenuHeating;
	public static String UserStructureCache_MenuClimate;
	public static String UserStructureCache_MenuAirCondition;
	public static String UserStructureCache_MenuCoolingSystem;
	public static String UserStructureCache_MenuSanitary;
	public static String UserStructureCache_MenuElectricity;
	public static String UserStructureCache_MenuGreenBuilding;
	public static String UserStructureCache_MenuComfort;
	public static String UserStructureCache_MenuInventory;
	
	/**
	 * UserStructureCache_NoDataShort and ContentPages_NoDataShort are separate keys, each filled
	 * only from its own entry.
	 */
	public static String UserStructureCache_NoDataShort;
	public static String UserStructureCache_CheckSD;
	public static String UserStructureCache_Logout;
	
	/**
	 * Keys here share suffixes such as ChangeLanguage, CloseBtn and ApplyBtn with the LoginPage_
	 * block. The differing prefix keeps every one of them a separate entry.
	 */
	public static String UserStructureCache_OtherBuildings;
	public static String UserStructureCache_ChangeLanguage;
	public static String UserStructureCache_CloseBtn;
	public static String UserStructureCache_ApplyBtn;
	public static String UserStructureCache_MenuBuildingData;
	
	/* ContentPages Inventory */
	public static String ContentPages_InventoryTitle5;
	/**
	 * These continue the ContentPages_InventoryTitle numbering from the earlier block. Being in a
	 * different block makes no difference, because loading is by name only.
	 */
	public static String ContentPages_InventoryTitle6;
	public static String ContentPages_InventoryTitle7;
	public static String ContentPages_InventoryTitle8;
	public static String ContentPages_InventoryTitle9;
	public static String ContentPages_InventoryTitle10;
	public static String ContentPages_InventoryTitle11;
	public static String ContentPages_InventoryTitle12;
	public static String ContentPages_InventoryTitle13;
	public static String ContentPages_InventoryTitle14;
	public static String ContentPages_InventoryTitle15;
	public static String ContentPages_InventoryTitle16;
	public static String ContentPages_InventoryTitle17;
	
	/* Main Page */
	public static String MainPage_ReturnToMenuDesc;
	
	/* Navigator Combo */
	public static String Navigator_Combo_Selected_Location;
	/**
	 * Names with several underscores, like Navigator_Combo_Select_Location, are fine: the whole
	 * declared name, underscores included, is the key.
	 */
	public static String Navigator_Combo_Select_Location;
	public static String Navigator_Combo_Selected_Building;
	public static String Navigator_Combo_Selected_Floor;
	public static String Navigator_Combo_Select_Building;
	public static String Navigator_Combo_Select_Floor;
	
	/**
	 * Fields without a block prefix, such as ComboAllFloors or MainView, follow the same rule: the
	 * bare field name is the properties key.
	 */
	public static String ContentPages_EventsHeader;
	public static String ContentPages_StatisticsHeader;
	public static String ComboAllFloors;
	public static String ContentPages_DiagnosticsTitle;
	public static String StringTotalUnavailable;
	public static String StringTotalFailed;
	public static String ManagedObjects;
	public static String MainView;
	
	/* Room View */
	public static String RoomView_CurrentTemperature;
	/**
	 * Every RoomView_ field is filled independently. A missing translation of one status word
	 * leaves only that field empty or at its earlier value.
	 */
	public static String RoomView_RoomOverview;
	public static String RoomView_PresetTemperature;
	public static String RoomView_DoorContact;
	public static String RoomView_WindowContact;
	public static String RoomView_GuestInRoom;
	public static String RoomView_CheckInBMS;
	public static String RoomView_RoomStatus;
	public static String RoomView_TabletStatus;
	public static String RoomView_PhoneStatus;
	public static String RoomView_CommunicationStatus;
	public static String RoomView_LightStatus;
	public static String RoomView_PowerStatus;
	public static String RoomView_OutOfOrder;
	public static String RoomView_Used;
	public static String RoomView_Clean;
	public static String RoomView_HouseKeeping;
	public static String RoomView_Dirty;
	public static String RoomView_Checked;
	public static String RoomView_Status;
	public static String RoomView_HeatingMatStatus;
	public static String RoomView_Auto;
	public static String RoomView_Off;
	public static String RoomView_OperatingMode;
	public static String RoomView_Heating;
	public static String RoomView_Cooling;
	public static String RoomView_RoomLogs;
	
	/* Summary View */
	public static String SummaryView_DataView0;
	/**
	 * SummaryView_ fields are split over several places in the class. Their location has no
	 * effect, since getDeclaredFields returns them all.
	 */
	public static String SummaryView_DataView1;
	public static String SummaryView_DataView2;
	public static String SummaryView_General;
	public static String SummaryView_Technic;
	
	/* Main View Panel */
	public static String MainViewPanel_Configuration;
	/**
	 * Same rule as elsewhere: each name here must appear as a key in the bundle chain, or the
	 * field stays at its previous value.
	 */
	public static String MainViewPanel_DeleteEntry;
	
	/* Schedule Window */
	public static String ScheduleWindow_Title;
	/**
	 * For a block this long, a single typo in one properties key affects only the matching field.
	 * All other ScheduleWindow_ fields still load.
	 */
	public static String ScheduleWindow_Description;
	public static String ScheduleWindow_AddTitle;
	public static String ScheduleWindow_AddDescription;
	public static String ScheduleWindow_Start;
	public static String ScheduleWindow_End;
	public static String ScheduleWindow_AllDay;
	public static String ScheduleWindow_DoesntRepeat;
	public static String ScheduleWindow_DailyRepeat;
	public static String ScheduleWindow_EveryWeekdayRepeat;
	public static String ScheduleWindow_CustomRepeat;
	public static String ScheduleWindow_Colour;
	public static String ScheduleWindow_Advanced;
	public static String ScheduleWindow_Moveable;
	public static String ScheduleWindow_Resizeable;
	public static String ScheduleWindow_AddDPs;
	public static String ScheduleWindow_MessageAddDPsFirst;
	public static String ScheduleWindow_Create;
	public static String ScheduleWindow_Edit;
	public static String ScheduleWindow_Delete;
	public static String ScheduleWindow_Cancel;
	public static String ScheduleWindow_DeleteRecurring;
	public static String ScheduleWindow_DeleteRecurringThis;
	public static String ScheduleWindow_DeleteRecurringAll;
	public static String ScheduleWindow_DeleteRecurringThisAndFollow;
	public static String ScheduleWindow_OK;
	public static String ScheduleWindow_ColorDefault;
	public static String ScheduleWindow_ColorBlue;
	public static String ScheduleWindow_ColorRed;
	public static String ScheduleWindow_ColorYellow;
	public static String ScheduleWindow_ColorGreen;
	public static String ScheduleWindow_ColorPurple;
	
	/* Advanced Inventory Tool */
	public static String AdvancedInventoryTool_0;
	/**
	 * Numbered suffixes again, with gaps between _2 and _41. Only declared names are looked up.
	 */
	public static String AdvancedInventoryTool_1;
	public static String AdvancedInventoryTool_2;
	public static String AdvancedInventoryTool_41;
	public static String AdvancedInventoryTool_42;
	public static String AdvancedInventoryTool_55;
	
	/* Add DP Window */
	public static String AddDpWindow_Attribute;
	/**
	 * AddDpWindow_ and AddDPWindow_ (next block) differ in the case of one letter. Because both
	 * Java names and bundle keys are case-sensitive, they are different fields with different
	 * keys.
	 */
	public static String AddDpWindow_SelectAttribute;
	public static String AddDpWindow_Cancel;
	public static String AddDpWindow_Add;
	public static String AddDpWindow_All;
	
	/* Add DP Window */
	public static String AddDPWindow_4;
	/**
	 * The field AddDPWindow_4 is loaded by exact name as well; a key spelled AddDpWindow_4 would
	 * not fill it.
	 */
	public static String AddDPWindow_ValStart;
	public static String AddDPWindow_ValEnd;
	
	/**
	 * These two names are plain words after the prefix and load the same way as the numbered ones.
	 */
	public static String AddDPWindow_Single;
	public static String AddDPWindow_Group;
	
	/* Custom Recurrence Window */
	public static String CustomRecurrenceWindow_TypeDay ;
	/**
	 * The space before the semicolon on these declarations is not part of the name; Field.getName
	 * returns CustomRecurrenceWindow_TypeWeek without it.
	 */
	public static String CustomRecurrenceWindow_TypeWeek ;
	public static String CustomRecurrenceWindow_TypeMonth;
	public static String CustomRecurrenceWindow_TypeYear;
	public static String CustomRecurrenceWindow_CustomRecTitle;
	public static String CustomRecurrenceWindow_Type;
	public static String CustomRecurrenceWindow_Every;
	public static String CustomRecurrenceWindow_TypeDayPl;
	public static String CustomRecurrenceWindow_TypeWeekPl;
	public static String CustomRecurrenceWindow_TypeMonthPl;
	public static String CustomRecurrenceWindow_TypeYearPl;
	public static String CustomRecurrenceWindow_TypeDaySl;
	public static String CustomRecurrenceWindow_TypeWeekSl;
	public static String CustomRecurrenceWindow_TypeMonthSl;
	public static String CustomRecurrenceWindow_TypeYearSl;
	public static String CustomRecurrenceWindow_RepeatOnEvery;
	public static String CustomRecurrenceWindow_ShortDayMonday;
	public static String CustomRecurrenceWindow_ShortDayTuesday;
	public static String CustomRecurrenceWindow_ShortDayWednesday;
	public static String CustomRecurrenceWindow_ShortDayThursday;
	public static String CustomRecurrenceWindow_ShortDayFriday;
	public static String CustomRecurrenceWindow_ShortDaySaturday;
	public static String CustomRecurrenceWindow_ShortDaySunday;
	public static String CustomRecurrenceWindow_DayOfTheMonth;
	public static String CustomRecurrenceWindow_Ends;
	public static String CustomRecurrenceWindow_Never;
	public static String CustomRecurrenceWindow_On;
	public static String CustomRecurrenceWindow_CompleteMissing;
	public static String CustomRecurrenceWindow_Cancel;
	public static String CustomRecurrenceWindow_OK;
	public static String CustomRecurrenceWindow_Until;
	public static String CustomRecurrenceWindow_CorrectEndDate;
	
	/* Custom Webpage Uploader */
	public static String CustomWebpageUploader_0;
	/**
	 * No bundle entry is required for any field. Loading continues even if every
	 * CustomWebpageUploader_ key is missing; the fields just stay at their previous values.
	 */
	public static String CustomWebpageUploader_1;
	public static String CustomWebpageUploader_2;
	public static String CustomWebpageUploader_3;
	public static String CustomWebpageUploader_4;
	public static String CustomWebpageUploader_6;
	public static String CustomWebpageUploader_7;
	public static String CustomWebpageUploader_8;
	public static String CustomWebpageUploader_9;
	public static String CustomWebpageUploader_10;
	public static String CustomWebpageUploader_11;
	public static String CustomWebpageUploader_12;
	public static String CustomWebpageUploader_13;
	public static String CustomWebpageUploader_15;
	public static String CustomWebpageUploader_16;
	
	/**
	 * Numbered descriptive names such as SummaryView_ResynchDBS1 are still plain keys: digits and
	 * letters are compared exactly.
	 */
	public static String SummaryView_ResynchDBS1;
	public static String SummaryView_ResynchDBS2;
	public static String SummaryView_ResynchDBS3;
	
	/**
	 * SummaryView_YES and SummaryView_NO are ordinary String fields. Their uppercase suffixes are
	 * just part of the key.
	 */
	public static String SummaryView_YES;
	public static String SummaryView_NO;
	
	public static String SummaryView_AlarmsOnly;
	/**
	 * The space before the semicolon does not change the name used as the key, SummaryView_Rooms.
	 */
	public static String SummaryView_Rooms ;
	
	/* Data Point History Chart*/
	public static String DataPointHistoryChart_LastYear;
	/**
	 * These fields are refilled whenever a load finds their keys. A reader holding an earlier
	 * string keeps that string until it reads the field again.
	 */
	public static String DataPointHistoryChart_LastMonth;
	public static String DataPointHistoryChart_LastWeek;
	public static String DataPointHistoryChart_LastDay;
	public static String DataPointHistoryChart_Custom;
	public static String DataPointHistoryChart_SelectRoom;
	public static String DataPointHistoryChart_StartDate;
	public static String DataPointHistoryChart_EndDate;
	public static String DataPointHistoryChart_Select;
	public static String DataPointHistoryChart_noData;
	public static String DataPointHistoryChart_maxRange;
	
	/* Device Node Span of Control Configuration */
	public static String DeviceNodeSpanOfControlConfiguration_0;
	/**
	 * Gaps from _1 to _6 here are only absent names. No load step expects the missing numbers.
	 */
	public static String DeviceNodeSpanOfControlConfiguration_1;
	public static String DeviceNodeSpanOfControlConfiguration_6;
	public static String DeviceNodeSpanOfControlConfiguration_7;
	public static String DeviceNodeSpanOfControlConfiguration_8;
	
	/* Table View */
	public static String TableView_0;
	/**
	 * The TableView_ block is declared partly out of numeric order (_100 to _102 before _96).
	 * Order has no effect, since each field is found and set by name.
	 */
	public static String TableView_1;
	public static String TableView_2;
	public static String TableView_3;
	public static String TableView_4;
	public static String TableView_5;
	public static String TableView_6;
	public static String TableView_7;
	public static String TableView_8;
	public static String TableView_9;
	public static String TableView_10;
	public static String TableView_11;
	public static String TableView_12;
	public static String TableView_13;
	public static String TableView_14;
	public static String TableView_15;
	public static String TableView_18;
	public static String TableView_23;
	public static String TableView_28;
	public static String TableView_29;
	public static String TableView_30;
	public static String TableView_31;
	public static String TableView_33;
	public static String TableView_34;
	public static String TableView_35;
	public static String TableView_36;
	public static String TableView_37;
	public static String TableView_39;
	public static String TableView_40;
	public static String TableView_43;
	public static String TableView_44;
	public static String TableView_45;
	public static String TableView_48;
	public static String TableView_59;
	public static String TableView_60;
	public static String TableView_61;
	public static String TableView_62;
	public static String TableView_63;
	public static String TableView_64;
	public static String TableView_65;
	public static String TableView_67;
	public static String TableView_68;
	public static String TableView_91;
	public static String TableView_92;
	public static String TableView_93;
	public static String TableView_94;
	public static String TableView_95;
	public static String TableView_100;
	public static String TableView_101;
	public static String TableView_102;
	/**
	 * Out-of-order declarations like this one are loaded exactly as if they were in sequence.
	 */
	public static String TableView_96;
	public static String TableView_97;
	public static String TableView_98;
	public static String TableView_99;
	public static String TableView_103;
	public static String TableView_104;
	public static String TableView_105;
	public static String TableView_106;
	public static String TableView_107;
	public static String TableView_108;
	public static String TableView_109;
	public static String TableView_110;
	public static String TableView_111;
	public static String TableView_112;
	public static String TableView_113;
	public static String TableView_115;
	public static String TableView_116;
	public static String TableView_117;
	public static String TableView_118;
	public static String TableView_119;
	public static String TableView_120;
	public static String TableView_121;
	public static String TableView_122;
	public static String TableView_123;
	public static String TableView_124;
	public static String TableView_125;
	public static String TableView_126;
	public static String TableView_127;
	public static String TableView_128;
	public static String TableView_129;
	public static String TableView_130;
	public static String TableView_131;
	public static String TableView_132;
	public static String TableView_133;
	public static String TableView_134;
	public static String TableView_135;
	public static String TableView_136;
	public static String TableView_137;
	public static String TableView_138;
	public static String TableView_139;
	public static String TableView_140;
	public static String TableView_141;
	public static String TableView_142;
	public static String TableView_143;
	public static String TableView_144;
	public static String TableView_145;
	public static String TableView_146;
	public static String TableView_147;
	public static String TableView_148;
	public static String TableView_149;
	public static String TableView_150;
	public static String TableView_151;
	
	/*Technics View */
	public static String TechnicsView_3;
	/**
	 * Like the other numbered blocks, the suffixes here are free-form; adding TechnicsView_6 later
	 * needs only the field and its properties entry.
	 */
	public static String TechnicsView_4;
	public static String TechnicsView_5;
	public static String TechnicsView_7;
	public static String TechnicsView_8;
	
	/* Messages */
	public static String Message_WrongURL;
	/**
	 * These fields follow the same rule as the others: the bundle value is copied as-is, and
	 * absent keys leave the field unchanged.
	 */
	public static String Message_CorrectValues;
	
	/* Modbus controller node data point definition */
	public static String ModbusControllerNodeDataPointDefinition_1;
	public static String ModbusControllerNodeDataPointDefinition_2;
	/**
	 * The tab character after the semicolon is outside the declaration's name and has no effect on
	 * the key.
	 */
	public static String ModbusControllerNodeDataPointDefinition_4;	
	public static String ModbusControllerNodeDataPointDefinition_5;
	public static String ModbusControllerNodeDataPointDefinition_10;
	public static String ModbusControllerNodeDataPointDefinition_11;
	public static String ModbusControllerNodeDataPointDefinition_12;
	public static String ModbusControllerNodeDataPointDefinition_13;
	public static String ModbusControllerNodeDataPointDefinition_14;
	public static String ModbusControllerNodeDataPointDefinition_15;
	public static String ModbusControllerNodeDataPointDefinition_19;
	public static String ModbusControllerNodeDataPointDefinition_20;
	public static String ModbusControllerNodeDataPointDefinition_21;
	public static String ModbusControllerNodeDataPointDefinition_22;
	
	/* New Entry Window */
	public static String NewEntryWindow_0;
	/**
	 * The suffixes here again skip numbers. Only the fifteen declared names are looked up.
	 */
	public static String NewEntryWindow_1;
	public static String NewEntryWindow_2;
	public static String NewEntryWindow_3;
	public static String NewEntryWindow_4;
	public static String NewEntryWindow_5;
	public static String NewEntryWindow_6;
	public static String NewEntryWindow_7;
	public static String NewEntryWindow_8;
	public static String NewEntryWindow_9;
	public static String NewEntryWindow_14;
	public static String NewEntryWindow_20;
	public static String NewEntryWindow_24;
	public static String NewEntryWindow_34;
	public static String NewEntryWindow_37;
	public static String NewEntryWindow_38;
	
	/* Navigation Buttons Name */
	public static String NavigationButtonsName_Rooms;
	/**
	 * These three fields load by full name, including the NavigationButtonsName_ prefix.
	 */
	public static String NavigationButtonsName_Floors;
	public static String NavigationButtonsName_Buildings;
	
	
	/* Login Page */
	public static String LoginPage_Login;
	/**
	 * This is the second LoginPage_ block. LoginPage_Login here and LoginPage_LoginForm in the
	 * first block are separate keys.
	 */
	public static String LoginPage_Password;
	public static String LoginPage_SignIn;
	public static String LoginPage_BtSignIn;
	/* Menu Navigator */ 
	public static String MenuNavigator_StyleDark;
	/**
	 * Menu style and language texts are Strings like every other field and change only through a
	 * load.
	 */
	public static String MenuNavigator_StyleLight;
	public static String MenuNavigator_Language;
	public static String MenuNavigator_Signout;
	// NAPISY DO NAVIGATOROW I NAG4WKOW
	public static String BuildingNavigation_NoVisual;
	/**
	 * The trailing comments on these lines do not affect the key; only the field name is used.
	 */
	public static String Charts_DPHistory;//wykrsty pomiarowe 
	public static String Charts_ConfigurableChart;//kolo chartow
	public static String Charts_RoomTemperature;//temperatura
	public static String Charts_BathTemperature;
	
	
	//icons 
	public static String IconsLegendWindow_11;
	/**
	 * IconsLegendWindow_111 and IconsLegendWindow_11 are distinct keys. Exact matching keeps one
	 * from filling the other, whatever the declaration order.
	 */
	public static String IconsLegendWindow_111;
	public static String IconsLegendWindow_13;
	public static String IconsLegendWindow_15;
	public static String IconsLegendWindow_17;
	public static String IconsLegendWindow_19;
	public static String IconsLegendWindow_21;
	public static String IconsLegendWindow_23;
	public static String IconsLegendWindow_25;
	public static String IconsLegendWindow_27;
	public static String IconsLegendWindow_29;
	/**
	 * Single-digit names such as IconsLegendWindow_3 are matched without padding; a key written as
	 * IconsLegendWindow_03 would not fill this field.
	 */
	public static String IconsLegendWindow_3;
	public static String IconsLegendWindow_31;
	public static String IconsLegendWindow_33;
	public static String IconsLegendWindow_331;
	public static String IconsLegendWindow_35;
	public static String IconsLegendWindow_37;
	public static String IconsLegendWindow_39;
	public static String IconsLegendWindow_41;
	public static String IconsLegendWindow_43;
	public static String IconsLegendWindow_45;
	public static String IconsLegendWindow_47;
	public static String IconsLegendWindow_49;
	public static String IconsLegendWindow_51;
	public static String IconsLegendWindow_53;
	public static String IconsLegendWindow_6;
	public static String IconsLegendWindow_8;
	public static String IconsLegendWindow_0;
	
	
	//HistoryCharts 
	
	public static String HistoryCharts_LegendTemperatureRoom;
	/**
	 * These legend texts load in the same pass as everything else and are replaced together with
	 * the rest on reload.
	 */
	public static String HistoryCharts_LegendTemperatureFloor;
	public static String HistoryCharts_LegendSetpoint;
	public static String HistoryCharts_LegendWindowState;
	public static String HistoryCharts_LegendHeatingValve;
	public static String HistoryCharts_LegendCoolingValve;
	public static String HistoryCharts_LegendDewPoint;
	
	/**
	 * The axis-name fields are ordinary Strings. init() does not know or enforce that they are
	 * used as axis labels.
	 */
	public static String HistoryCharts_yAxisName;
	public static String HistoryCharts_xAxisName;
	
	/**
	 * HistoryCharts_DewPointState0 and HistoryCharts_DewPointState1 are two independent keys. No
	 * code here links the digit to any state value.
	 */
	public static String HistoryCharts_DewPointState0;
	public static String HistoryCharts_DewPointState1;
	public static String HistoryCharts_WindowState0;
	public static String HistoryCharts_WindowState1;
	
	
	/**
	 * The instance serves only as a marker that a first load has been started; all texts live in
	 * the static fields. It is itself a static field, so init() checks it. A bundle key named
	 * localization would make Field.set try to store a String in a Localization-typed field, which
	 * throws IllegalArgumentException and is logged.
	 */
	public static Localization localization = null;
	
	/**
	 * Private, so instances are created only by initLocalization() and reloadLocalization().
	 * super() runs the protected NLS constructor, then init() loads all fields. If no bundle named
	 * resources.localization exists, getBundle throws MissingResourceException out of init(). That
	 * exception leaves the constructor, so the static field localization remains null.
	 */
	private Localization(){
		super();
		init();
	}
	
	/**
	 * Loads the texts on the first call only. Later calls see a non-null localization and return
	 * without touching any field. If the first attempt threw because no bundle was found,
	 * localization is still null, so the next call tries again from scratch.
	 */
	public static void initLocalization(){
		if(null==localization){
			localization = new Localization();
		}
	}
	
	/**
	 * Reloads all texts for the current default locale. On a first-ever call the constructor
	 * already runs init(), and the explicit init() below runs a second pass with the same bundle,
	 * leaving the same values. On later calls only the explicit pass runs. That is how a new
	 * Locale.setDefault value reaches the fields.
	 */
	public static void reloadLocalization(){
		if(null==localization){
			localization = new Localization();
		}
		init();
	}
	
	/**
	 * initializes each static value for current language which is represented by matching properties file
	 */
	private static void init() {
        // One bundle is fetched per call and shared by all fields, so every field in a single pass
        // reads from the same chain. The locale is read at call time, which lets
        // reloadLocalization() follow a changed default. getBundle caches bundles by base name and
        // locale, so a repeat call for the same locale returns the cached bundle.
        ResourceBundle bundle = ResourceBundle.getBundle(BUNDLE_NAME, Locale.getDefault());
        // getDeclaredFields returns every field declared in this class, including private and
        // static final ones but no inherited fields from NLS. That is why BUNDLE_NAME and
        // localization pass through the loop too.
        Field fields[] = Localization.class.getDeclaredFields();   
        for(Field field : fields) {
            // Both tests are needed. Skipping the static test would try to set instance fields
            // with a null receiver. Skipping containsKey would make getString throw
            // MissingResourceException for the first absent key and end the whole loop.
            // containsKey also searches parent bundles, so a key defined only in the base file
            // passes.
            if(Modifier.isStatic(field.getModifiers()) && bundle.containsKey(field.getName())) {
                try {
					// null is the receiver Field.set takes for static fields. The lookup is
					// repeated with getName, so the stored text is the one containsKey just
					// confirmed for the same key.
					field.set(null, bundle.getString(field.getName()));
				} catch (IllegalArgumentException e) {
					// Thrown when the value's type does not fit the field, for example storing a
					// String into the localization field. Logging and continuing lets the
					// remaining fields still load.
					NmpLogManager.getLogManager().debugLog(e);
				} catch (IllegalAccessException e) {
					// Thrown when the field cannot be written, as happens for the final field
					// BUNDLE_NAME. The field keeps its value and the loop moves on to the next
					// one.
					NmpLogManager.getLogManager().debugLog(e);
				}
            } 
        }
    }

}
