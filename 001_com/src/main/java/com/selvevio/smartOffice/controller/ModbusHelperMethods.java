package com.selvevio.smartOffice.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.server.restApi.exceptions.CustomException;
import com.selvevio.client_server.server.restApi.exceptions.ExceptionCode;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceDataBeans.ModBusDeviceObject;
import com.selvevio.deviceDataBeans.ModBusDeviceObject.ModBusDataPointDefinition;
import com.selvevio.deviceDataBeans.ModBusDeviceObject.ModBusType;
import com.selvevio.deviceDataBeans.ModBusDeviceObject.ValueTranformationOperationType;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass.DataPointClassName;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.modbus.ModbusDatapointModel;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.modbus.ModbusDefinitionCsvModel;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.modbus.ModbusDefinitionModel;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.modbus.ModbusDeviceModel;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.csv.CSVRecord;
import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.http.HttpStatus;

/**
 * Holds no fields; all state it reads or changes lives in the singleton controllers and the device
 * list it reaches through static accessors.
 */
public class ModbusHelperMethods {

  /**
   * Appends one error object with the keys rowIndex, header and description. Every validation
   * failure in a CSV row goes through here, so the caller receives all problems of a row at once
   * rather than only the first.
   */
  private void addRowError(ObjectMapper mapper, ArrayNode errorsArray, int index, String header, String description){
      ObjectNode err = mapper.createObjectNode();
      err.put("rowIndex", index);
      err.put("header", header);
      err.put("description", description);
      errorsArray.add(err);
  }
  
  /**
   * Parses each CSV record into one ModbusDefinitionCsvModel. Every column is checked
   * independently and failures are collected in a per-row array instead of stopping, so one row
   * can report several problems. A row is kept only if it has no errors and its mandatory values
   * are set; otherwise its error array is appended to errorsArrayCsv and the row is skipped. The
   * returned list holds only accepted rows, in input order, and may be empty.
   */
  public List<ModbusDefinitionCsvModel> buildModbusDefinitionModelList(Iterable<CSVRecord> records, ObjectMapper mapper, ArrayNode errorsArrayCsv) {
    List<ModbusDefinitionCsvModel> modbusDefinitionsModelList = new ArrayList<>();
    // The datapoint classes are fetched once before the loop; they are used only to look up a unit
    // for accepted rows.
    List<DataPointClass> dpClasses = SmartOfficeModelController.getSmartOfficeModelController().getDataPointClasses();
    // Zero-based position in the iteration, written into every error so the caller can point to
    // the failing record; it advances for accepted and rejected rows alike.
    int rowIndex = 0;
    for (CSVRecord record : records) {
      // Created fresh for each row; whether it is empty at the end decides if the row is accepted.
      ArrayNode errorsArrayRow = mapper.createArrayNode();
      // These starting values are placeholders. Each is replaced only when its column is present
      // and valid, and any failure adds an error that rejects the row.
      String modbusIpAddress = null;
      int port = 502;
      String deviceName = null;
      String registerName = null;
      ModBusType registerType = null;
      int register_no = 0;
      // -255 marks that no bit is given, the same sentinel getModbusDevice checks when building
      // the register label; bit_no_range stays 1 unless a range such as 3-5 is given.
      int bit_no = -255;
      int bit_no_range = 1;
      boolean editable = false;
      DataPointClassName dpClassName = DataPointClass.DataPointClassName.Other;
      String context = null;
      // Min and max also start at -255 and change only when a numeric value is parsed from the
      // column.
      double minVal = -255;
      double maxVal = -255;
      boolean saveHistory = false;
      boolean logOnValueChange = false;
      boolean isSigned = false;
      boolean isReal = false;
      boolean transformationEnabled = false;
      ValueTranformationOperationType transformationOperator = null;
      double transformationValue = 0;
      LinkedHashMap<Integer, String> valueMap = new LinkedHashMap<>();
      String description = "";

      // record.isSet is false when the header row lacks this column or the record has too few
      // values, so a missing header produces the same Missing column error on every row.
      if (record.isSet(CsvDataPointModbusDefinitionsHeader.ModbusIpAddress.getHeader())) {
        String tableModbusIp = record.get(CsvDataPointModbusDefinitionsHeader.ModbusIpAddress.getHeader());
        if (ApplicationLogic.getApplicationLogicInstance().isValidIPv4(tableModbusIp)) {
          modbusIpAddress = tableModbusIp;
        } else {
          addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.ModbusIpAddress.getHeader(), "Invalid IP address");
        }
      } else {
        addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.ModbusIpAddress.getHeader(), "Missing column - IP address");
      }

      if (record.isSet(CsvDataPointModbusDefinitionsHeader.Port.getHeader())) {
        // Accepts decimal strings from 0 to 65535 only. For example, 8080 matches the
        // one-to-four-digit branch, while 65536 matches no branch. Port 0 passes here but is
        // rejected later by the mandatory check.
        String portPattern = "^([0-9]{1,4}|[1-5][0-9]{4}|6[0-4][0-9]{3}|65[0-4][0-9]{2}|655[0-2][0-9]|6553[0-5])$";
        String tablePort = record.get(CsvDataPointModbusDefinitionsHeader.Port.getHeader());
        if (tablePort.matches(portPattern)) {
          port = Integer.parseInt(tablePort);
        } else {
          addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.Port.getHeader(), "Wrong port format");
        }
      } else {
        addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.Port.getHeader(), "Missing column - Port");
      }

      if (record.isSet(CsvDataPointModbusDefinitionsHeader.DeviceName.getHeader())) {
        // Letters, digits, hyphen and underscore only; the * quantifier also lets an empty cell
        // through.
        String devicePattern = "^[a-zA-Z0-9\\-_]*$";
        String tableDevName = record.get(CsvDataPointModbusDefinitionsHeader.DeviceName.getHeader());
        if (tableDevName.matches(devicePattern)) {
          deviceName = tableDevName;
        } else {
          addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.DeviceName.getHeader(), "Wrong device name format");
        }
      } else {
        addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.DeviceName.getHeader(), "Missing column - DeviceName");
      }

      if (record.isSet(CsvDataPointModbusDefinitionsHeader.RegisterName.getHeader())) {
        String registerPattern = "^[a-zA-Z0-9\\-_]*$";
        String tableRegName = record.get(CsvDataPointModbusDefinitionsHeader.RegisterName.getHeader());
        if (tableRegName.matches(registerPattern)) {
          registerName = tableRegName;
        } else {
          addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.RegisterName.getHeader(), "Wrong register name format");
        }
      } else {
        addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.RegisterName.getHeader(), "Missing column - RegisterName");
      }

      if (record.isSet(CsvDataPointModbusDefinitionsHeader.RegisterType.getHeader())) {
        String tableRegType = record.get(CsvDataPointModbusDefinitionsHeader.RegisterType.getHeader());
        // isValidEnum compares against the ModBusType constant names exactly, so valueOf below
        // cannot throw for a value that passed.
        boolean isValidEnum = EnumUtils.isValidEnum(ModBusType.class, tableRegType);
        if (isValidEnum) {
          registerType = ModBusType.valueOf(tableRegType);
        } else {
          addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.RegisterType.getHeader(), "Wrong register type format");
        }
      } else {
        addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.RegisterType.getHeader(), "Missing column - RegisterType");
      }

      if (record.isSet(CsvDataPointModbusDefinitionsHeader.RegisterNumber.getHeader())) {
        String tableRegNumber = record.get(CsvDataPointModbusDefinitionsHeader.RegisterNumber.getHeader());
        // isCreatable also accepts forms such as 1.5, which Integer.parseInt rejects, hence the
        // catch that maps them to the same format error. A parsed 0 is not flagged here but fails
        // the mandatory check below.
        if (NumberUtils.isCreatable(tableRegNumber)) {
          try {
            register_no = Integer.parseInt(tableRegNumber);
          } catch (NumberFormatException e) {
            addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.RegisterNumber.getHeader(), "Wrong register number format");
          }
        } else {
          addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.RegisterNumber.getHeader(), "Wrong register number format");
        }
      } else {
        addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.RegisterNumber.getHeader(), "Missing column - RegisterNumber");
      }

      if (record.isSet(CsvDataPointModbusDefinitionsHeader.Bit.getHeader())) {
        // Whitespace is stripped first, so "3 - 5" is read as the range 3-5.
        String tableBit = record.get(CsvDataPointModbusDefinitionsHeader.Bit.getHeader()).replaceAll("\\s", "");
        // A plain number is a single bit; isCreatable also accepts a leading minus, so "-1" is
        // parsed here rather than in the range branch.
        if (NumberUtils.isCreatable(tableBit)) {
          try {
            bit_no = Integer.parseInt(tableBit);
          } catch (NumberFormatException e) {
            addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.Bit.getHeader(), "Wrong bit format");
          }
        } else if ( tableBit.contains("-") ){
          // Range form: for "3-5", group 1 is 3 and group 2 is 5, giving bit_no 3 and bit_no_range
          // 5-3+1 = 3. find() is unanchored, so the first digits-dash-digits run in the cell is
          // used.
          Pattern patternRange = Pattern.compile("(\\d+)(?=)-(\\d+)(?=)");
          Matcher matcher = patternRange.matcher(tableBit);
          if(matcher.find()) {
              bit_no = Integer.parseInt(matcher.group(1));
              bit_no_range = Integer.parseInt(matcher.group(2))-Integer.parseInt(matcher.group(1))+1;
          }else {
            addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.Bit.getHeader(), "Wrong bit format");
          }
        }else {
          addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.Bit.getHeader(), "Wrong bit format");
        }
      } else {
        addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.Bit.getHeader(), "Missing column - Bit");
      }

      if (record.isSet(CsvDataPointModbusDefinitionsHeader.ReadWriteMode.getHeader())) {
        // Boolean.parseBoolean yields true only for "true" in any letter case; any other text,
        // including an empty cell, gives false without an error. The same holds for the other flag
        // columns below.
        editable = Boolean.parseBoolean(record.get(CsvDataPointModbusDefinitionsHeader.ReadWriteMode.getHeader()));
      } else {
        addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.ReadWriteMode.getHeader(), "Missing column - ReadWriteMode");
      }

      if (record.isSet(CsvDataPointModbusDefinitionsHeader.DataPointClass.getHeader())) {
        dpClassName = DataPointClassName.fromString(record.get(CsvDataPointModbusDefinitionsHeader.DataPointClass.getHeader()));
      } else {
        addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.DataPointClass.getHeader(), "Missing column - DataPointClass");
      }

      if (record.isSet(CsvDataPointModbusDefinitionsHeader.Context.getHeader())) {
        context = record.get(CsvDataPointModbusDefinitionsHeader.Context.getHeader());
      } else {
        addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.Context.getHeader(), "Missing column - Context");
      }

      if (record.isSet(CsvDataPointModbusDefinitionsHeader.MinValue.getHeader())) {
        String tableMinValue = record.get(CsvDataPointModbusDefinitionsHeader.MinValue.getHeader());
        if (NumberUtils.isCreatable(tableMinValue)) {
          minVal = Double.parseDouble(tableMinValue);
        } else {
          addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.MinValue.getHeader(), "Wrong min value format");
        }
      } else {
        addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.MinValue.getHeader(), "Missing column - MinValue");
      }

      if (record.isSet(CsvDataPointModbusDefinitionsHeader.MaxValue.getHeader())) {
        String tableMaxValue = record.get(CsvDataPointModbusDefinitionsHeader.MaxValue.getHeader());
        if (NumberUtils.isCreatable(tableMaxValue)) {
          maxVal = Double.parseDouble(tableMaxValue);
        } else {
          addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.MaxValue.getHeader(), "Wrong max value format");
        }
      } else {
        addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.MaxValue.getHeader(), "Missing column - MaxValue");
      }

      if (record.isSet(CsvDataPointModbusDefinitionsHeader.SaveHistory.getHeader())) {
        saveHistory = Boolean.parseBoolean(record.get(CsvDataPointModbusDefinitionsHeader.SaveHistory.getHeader()));
      } else {
        addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.SaveHistory.getHeader(), "Missing column - SaveHistory");
      }
      if (record.isSet(CsvDataPointModbusDefinitionsHeader.LogOnValueChange.getHeader())) {
        logOnValueChange = Boolean.parseBoolean(record.get(CsvDataPointModbusDefinitionsHeader.LogOnValueChange.getHeader()));
      } else {
        addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.LogOnValueChange.getHeader(), "Missing column - LogOnValueChange");
      }

      if (record.isSet(CsvDataPointModbusDefinitionsHeader.SignedValue.getHeader())) {
        isSigned = Boolean.parseBoolean(record.get(CsvDataPointModbusDefinitionsHeader.SignedValue.getHeader()));
      } else {
        addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.SignedValue.getHeader(), "Missing column - SignedValue");
      }

      if (record.isSet(CsvDataPointModbusDefinitionsHeader.Real.getHeader())) {
        isReal = Boolean.parseBoolean(record.get(CsvDataPointModbusDefinitionsHeader.Real.getHeader()));
      } else {
        addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.Real.getHeader(), "Missing column - Real");
      }

      // This column must be handled before the operator and value columns, because those are read
      // only when transformationEnabled is already true.
      if (record.isSet(CsvDataPointModbusDefinitionsHeader.Transformation.getHeader())) {
        transformationEnabled = Boolean.parseBoolean(record.get(CsvDataPointModbusDefinitionsHeader.Transformation.getHeader()));
      } else {
        addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.Transformation.getHeader(), "Missing column - Transformation");
      }

      if (record.isSet(CsvDataPointModbusDefinitionsHeader.TransformationOperator.getHeader())) {
          // With transformation disabled the operator cell is ignored, whatever it holds, and
          // transformationOperator stays null; the column itself is still required.
          if(transformationEnabled){
            ModBusDeviceObject.ValueTranformationOperationType op = null;
            // Only the four symbols map to an operation; any other text leaves op null and
            // produces the error below.
            switch(record.get(CsvDataPointModbusDefinitionsHeader.TransformationOperator.getHeader())){
              case "+": op = ModBusDeviceObject.ValueTranformationOperationType.ADD; break;
              case "-": op = ModBusDeviceObject.ValueTranformationOperationType.SUB; break;
              case "*": op = ModBusDeviceObject.ValueTranformationOperationType.MUL; break;
              case "/": op = ModBusDeviceObject.ValueTranformationOperationType.DIV; break;
            }
            boolean isValidEnum = op != null;
            if (isValidEnum) {
              transformationOperator = op;
            } else {
              addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.TransformationOperator.getHeader(), "Wrong transformation operator - available (*,/,-,+)");
            }
          }
      } else {
        addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.TransformationOperator.getHeader(), "Missing column - TransformationOperator");
      }

      if (record.isSet(CsvDataPointModbusDefinitionsHeader.TransformationValue.getHeader())) {
        // Parsed only when transformation is enabled; otherwise transformationValue stays 0.
        if(transformationEnabled){
          String tableTransformationValue = record.get(CsvDataPointModbusDefinitionsHeader.TransformationValue.getHeader());
          if (NumberUtils.isCreatable(tableTransformationValue)) {
            transformationValue = Double.parseDouble(tableTransformationValue);
          } else {
            addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.TransformationValue.getHeader(), "Wrong transformation value format");
          }
        }
      } else {
        addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.TransformationValue.getHeader(), "Missing column - TransformationValue");
      }

      if (record.isSet(CsvDataPointModbusDefinitionsHeader.ValueMap.getHeader())) {
        // Splits the whitespace-free cell into comma-separated items: each match starts at a
        // non-comma character and runs up to the next comma.
        Pattern findAllGroupValueMap = Pattern.compile("[^,\\s][^\\,]*[^,\\s]*");
        // For example, "0 = Off, 1 = On" becomes "0=Off,1=On", which yields the items "0=Off" and
        // "1=On". An empty cell yields no items and an empty map.
        String tableMap = record.get(CsvDataPointModbusDefinitionsHeader.ValueMap.getHeader()).replaceAll("\\s","");
        if (tableMap != null && tableMap != "") {
          Matcher matcherGroupValueMap = findAllGroupValueMap.matcher(tableMap);
          while (matcherGroupValueMap.find()) {
            // The item pattern has no capturing groups, so groupCount() is 0 and the body runs
            // once per item with group(0), the whole item.
            for (int i = 0; i <= matcherGroupValueMap.groupCount(); i++) {
              // Pairs an integer key with a word label: "1=On" stores 1 mapped to On, kept in
              // insertion order. A repeated key overwrites the earlier label, and an item without
              // this shape, such as "On", adds a format error.
              Pattern patternEqual = Pattern.compile("(\\d+)(?=)=(\\w+)(?=)");
              Matcher matcherEqual = patternEqual.matcher(matcherGroupValueMap.group(i));
              if(matcherEqual.find()) {
                  valueMap.put(Integer.parseInt(matcherEqual.group(1)), matcherEqual.group(2));
              }else {
                addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.ValueMap.getHeader(), "Wrong value map format");
              }
            }
          }
        }
      } else {
        addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.ValueMap.getHeader(), "Missing column - ValueMap");
      }

      if (record.isSet(CsvDataPointModbusDefinitionsHeader.Description.getHeader())) {
        description = record.get(CsvDataPointModbusDefinitionsHeader.Description.getHeader());
      } else {
        addRowError(mapper, errorsArrayRow, rowIndex, CsvDataPointModbusDefinitionsHeader.Description.getHeader(), "Missing column - Description");
      }

      // Only rows with no collected errors reach the mandatory check; a row that already has
      // errors is reported as it is.
      if( errorsArrayRow.isEmpty() ) {
        // Guards values whose placeholders are null or 0. An IP, device name, register name or
        // type left unset, or a port or register number of 0, rejects the row with one Mandatory
        // columns error.
        if (modbusIpAddress != null && port != 0 && deviceName != null && registerName != null && registerType != null && register_no != 0) {
          List<String> dpClassNames = Arrays.asList(dpClassName.getName());
          // The unit comes from the first DataPointClass whose class-name string equals this row's
          // class name; with no match the unit is an empty string.
          List<DataPointClass> dpClassFoundList = dpClasses.stream().filter(dpc -> dpc.getClassNameString().equals(dpClassNames.get(0)))
              .collect(Collectors.toList());
          String unit = dpClassFoundList != null && !dpClassFoundList.isEmpty() ? dpClassFoundList.get(0).getUnit() : "";

          // Device-level fields go into ModbusDeviceModel and register-level fields into
          // ModbusDatapointModel. Rows that share an IP are not merged here; each row yields its
          // own pair of models.
          ModbusDatapointModel dpModel = new ModbusDatapointModel();
          ModbusDeviceModel deviceModel = new ModbusDeviceModel();
          ModbusDefinitionCsvModel modbusModel = new ModbusDefinitionCsvModel();
          deviceModel.setModbusIpAddress(modbusIpAddress);
          deviceModel.setPort(port);
          deviceModel.setDeviceName(deviceName);
          dpModel.setContext(context);
          dpModel.setRegisterName(registerName);
          dpModel.setRegisterType(registerType);
          dpModel.setRegister_no(register_no);
          dpModel.setBit_no(bit_no);
          dpModel.setBit_no_range(bit_no_range);
          dpModel.setEditable(editable);
          dpModel.setDpClassName(dpClassName);
          dpModel.setMinVal(minVal);
          dpModel.setMaxVal(maxVal);
          dpModel.setSaveHistory(saveHistory);
          dpModel.setLogOnValueChange(logOnValueChange);
          dpModel.setSigned(isSigned);
          dpModel.setReal(isReal);
          dpModel.setTransformationEnabled(transformationEnabled);
          dpModel.setTransformationOperator(transformationOperator);
          dpModel.setTransformationValue(transformationValue);
          dpModel.setValueMap(valueMap);
          dpModel.setDescription(description);
          dpModel.setUnit(unit);
          modbusModel.setModbusDatapointModel(dpModel);
          modbusModel.setModbusDeviceModel(deviceModel);
          modbusDefinitionsModelList.add(modbusModel);
        } else {
          // A row reaching this branch had no other errors, so this is the only entry in its error
          // array.
          addRowError(mapper, errorsArrayRow, rowIndex, "Mandatory columns", "Wrong mandatory data. Fill missing fields.");
          errorsArrayCsv.add(errorsArrayRow);
        }
      }else {
        errorsArrayCsv.add(errorsArrayRow);
      }
      rowIndex++;
    }
    return modbusDefinitionsModelList;
  }

  /**
   * Column headers of the CSV format. record.isSet and record.get look columns up by these exact
   * strings, so changing a constant's text changes which column is read.
   */
  private enum CsvDataPointModbusDefinitionsHeader {
    ModbusIpAddress("Modbus Device IP"),
    Port("Port"),
    DeviceName("Device name"),
    RegisterName("Register name"),
    RegisterType("Register type"),
    RegisterNumber("Register no"),
    Bit("Bit no"),
    ReadWriteMode("Read write mode"),
    DataPointClass("DataPointClass"),
    Context("Context"),
    MinValue("Min value"),
    MaxValue("Max value"),
    SaveHistory("Save history"),
    LogOnValueChange("Log on value change"),
    SignedValue("Signed value"),
    Real("Real"),
    Transformation("Transformation"),
    TransformationOperator("Transformation operator"),
    TransformationValue("Transformation value"),
    ValueMap("Value map"),
    Description("Description");

    private final String header;

    CsvDataPointModbusDefinitionsHeader(String header) {
      this.header = header;
    }

    public String getHeader() {
      return header;
    }

  }

  public SmartOfficeNode createContextAndAssigntToBuildingStructure(String context) {
    SmartOfficeNode contextNode = null;
    if (context != null) {
      String[] nodes = null;
      if (context.startsWith("bt://")) {
        // replaceFirst takes a regex, but the prefix has no special characters, so only the
        // literal prefix is removed before splitting on slashes.
        nodes = context.replaceFirst("bt://", "").split("/");
      } else if (context.startsWith("tt://")) {
        nodes = context.replaceFirst("tt://", "").split("/");
      }
      if (nodes != null && nodes.length > 0) {
        SmartOfficeNode parentNode = SmartOfficeModelController.getSmartOfficeModelController().getRoot();

        // Each step looks up one label under the current parent and moves down to it, so the last
        // label names the returned node.
        for (int i = 0; i < nodes.length; i++) {

          if (parentNode instanceof BuildingNode) {
            if (context.startsWith("bt://")) {
              parentNode = ((BuildingNode) parentNode).getRoomAutomationNode();
            } else {
              parentNode = ((BuildingNode) parentNode).getTechnicsNode();
            }
          }
          SmartOfficeNode childNode = parentNode.findChildByLabel(nodes[i]);
          // The node type is chosen by depth: 0 is LOCATION and 1 is BUILDING; at depths 2 and 3,
          // bt paths get FLOOR and ROOM while tt paths get FOLDER; any deeper level is FOLDER.
          if (childNode == null) {
            String smartOfficeNodeType = "FOLDER";
            if (i == 0) {
              smartOfficeNodeType = "LOCATION";
            } else if (i == 1) {
              smartOfficeNodeType = "BUILDING";
            } else if (i == 2) {
              if (context.startsWith("bt://")) {
                smartOfficeNodeType = "FLOOR";
              } else {
                smartOfficeNodeType = "FOLDER";
              }
            } else if (i == 3) {
              if (context.startsWith("bt://")) {
                smartOfficeNodeType = "ROOM";
              } else {
                smartOfficeNodeType = "FOLDER";
              }
            } else {
              smartOfficeNodeType = "FOLDER";
            }
            // The new child becomes the parent for the next label, exactly as a found child would.
            childNode = SmartOfficeModelController.getSmartOfficeModelController().addNode(parentNode, smartOfficeNodeType,
                nodes[i]);
          }
          parentNode = childNode;
        }
        contextNode = parentNode;
        // Only the final node of the path is passed to persistNode.
        SmartOfficeModelController.getSmartOfficeModelController().persistNode(parentNode);
        return contextNode; // end of context tree, node found to assign datapoint
      }
    }
    return contextNode;
  }

  /**
   * Creates a ModBusDeviceObject from the model and hangs it under the given tree node, or under
   * the root node with flag 0 when none is given. The device's tree label is its IP address. The
   * device is returned even when no tree node could be obtained, in which case it is not placed in
   * the tree.
   */
  public ModBusDeviceObject createModbusDeviceObject(ModbusDeviceModel model, DevicesLogicTree.TreeNode parentRootNode) {
    ModBusDeviceObject modbusDev = new ModBusDeviceObject(model.getModbusIpAddress(), model.getPort(), DeviceTypeAndStatus.MODBUS_DEVICE, model.getDeviceName());
        // The description is set to the device name, the same rule
        // getAndUpdateIfNeededModbusDevice applies on update.
        modbusDev.setDeviceDescription(model.getDeviceName());

     modbusDev.setDeviceAddress(model.getModbusIpAddress());
     modbusDev.setPort(model.getPort());
     modbusDev.setUnitId(model.getUnitId());
     modbusDev.setModbusRtuOverTcp(model.isRtuOverTcp());
     modbusDev.setAutoRefresh(model.isAutoRefresh());
     modbusDev.setAutoRefreshInterval(model.getAutoRefreshInterval());
     
    // reset register and datapoint definition lists
    modbusDev.clearModBusRegistersList();
    modbusDev.clearModBusDataPointDefinitionList();

    if (parentRootNode == null) {
      parentRootNode = DevicesList.getDevicesListInstance().getLogicTree()
          .getRootNodeWithFlag(0);
    }
    if (parentRootNode != null) {
      // Adds a child labelled with the device address; a null result skips the linking below.
      DevicesLogicTree.TreeNode deviceTreeNode = parentRootNode.addChildNode(modbusDev.getDeviceAddress(),
          true);
      if (deviceTreeNode != null) {
        // Links both ways: the device records its tree node here, and setDeviceObject below stores
        // the device on the node.
        modbusDev.addTreeNode(deviceTreeNode);  
        deviceTreeNode.refreshNodeTreeItemLook(true);
        // new device has been added
        deviceTreeNode.setDeviceObject(modbusDev, true);
      }
    }
    return modbusDev;
  }

  /**
   * Finds the device registered under the model's IP and returns null when there is none or it is
   * not a Modbus device. When clearData is set, the register and datapoint definition lists are
   * emptied first. When updateDevice is set, the name, port, unit id, RTU-over-TCP flag and
   * refresh settings are then copied over. The IP is the lookup key and is not rewritten, and the
   * returned object is the registered instance, so changes apply in place.
   */
  public ModBusDeviceObject getAndUpdateIfNeededModbusDevice(ModbusDeviceModel model, boolean updateDevice, boolean clearData) {
    DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(model.getModbusIpAddress());
    if(device != null && device instanceof ModBusDeviceObject){
      ModBusDeviceObject devObj = ((ModBusDeviceObject)device);
      if ( clearData ){
            devObj.clearModBusRegistersList();
            devObj.clearModBusDataPointDefinitionList();
      }
      if ( updateDevice ){
            devObj.setDeviceDescription(model.getDeviceName());
            devObj.setPort(model.getPort());
            devObj.setUnitId(model.getUnitId());
            devObj.setModbusRtuOverTcp(model.isRtuOverTcp());
            devObj.setAutoRefresh(model.isAutoRefresh());
            devObj.setAutoRefreshInterval(model.getAutoRefreshInterval());
      }
      return (ModBusDeviceObject)device;
    }
    return null;
  }

  /**
   * The same lookup with no side effects; getModbusDevice relies on it.
   */
  public ModBusDeviceObject getModbusDeviceObject(String ipAddress) {
    DeviceObject device = DevicesList.getDevicesListInstance().getDeviceObject(ipAddress);
    if(device != null && device instanceof ModBusDeviceObject){
      ModBusDeviceObject devObj = ((ModBusDeviceObject)device);
      return devObj;
    }
    return null;
  }
  
  /**
   * Applies a full definition to one device. treeNodeId selects the parent tree node for a new
   * device, falling back to the root node with flag 0 when no node is found. An existing device is
   * reused only when isEdit is true. Registers for all datapoints are added before any datapoint
   * definition, and then each definition gets its flags and, when enabled, one transformation.
   */
  public void buildModbusDevice(String treeNodeId, ModbusDefinitionModel modbusDefinition, boolean isEdit) {
    SmartDevicesController controller = SmartDevicesController.getSmartDevicesController();
    DevicesLogicTree.TreeNode parentNode = null;
    if( treeNodeId != "0" ){
     parentNode = DevicesList.getDevicesListInstance().getLogicTree().findTreeNodeById(treeNodeId);
    }
    if( parentNode == null ){
     parentNode = DevicesList.getDevicesListInstance().getLogicTree().getRootNodeWithFlag(0);
    }
   
    // With a null definition the call only resolves the parent node and changes nothing.
    if (modbusDefinition != null) {
        // clearData follows isEdit, so an existing device's register and definition lists are
        // emptied only for an edit. A non-edit call for an IP that is already in use leaves that
        // device untouched and throws MD001.
        ModBusDeviceObject modbusDeviceObjectOld = getAndUpdateIfNeededModbusDevice(modbusDefinition.getModbusDeviceModel(),isEdit,isEdit);
        if( modbusDeviceObjectOld != null && !isEdit ) 
        {
          throw new CustomException(ExceptionCode.MD001, HttpStatus.NOT_ACCEPTABLE);
        } else {
          // On edit, the existing device, already cleared above, is refilled; otherwise a new
          // device is built and attached under parentNode.
          ModBusDeviceObject modbusDeviceObject = modbusDeviceObjectOld != null ?  modbusDeviceObjectOld : createModbusDeviceObject(modbusDefinition.getModbusDeviceModel(),parentNode);
          // The device is handed to the controller before its registers and definitions are added.
          controller.updateSmartDevicesList(modbusDeviceObject);

          if(modbusDeviceObject != null){
              // The first pass adds one register per datapoint by type and number; datapoints that
              // share a register call addModBusRegister more than once for it.
              modbusDefinition.getModbusDatapoints().forEach(model -> 
                modbusDeviceObject.addModBusRegister(model.getRegisterType(), model.getRegister_no())
              );
              modbusDefinition.getModbusDatapoints().forEach(model -> 
              {
                // The two null arguments leave transformation details out of the constructor call;
                // the operation is added afterwards through addTransformationOperation, using the
                // operator and value from the model.
                ModBusDataPointDefinition definition = modbusDeviceObject.addModBusDataPointDefinition(model.getRegisterType(), model.getRegister_no(),
                model.getBit_no(), model.getRegisterName(), model.getDescription(), model.getValueMap(), model.getMinVal(), model.getMaxVal(),
                model.getUnit(), model.isTransformationEnabled(), null, null, model.getBit_no_range());
                definition.setEditable(model.isEditable());
                definition.setSigned(model.isSigned());
                definition.setReal(model.isReal());
                if( model.isTransformationEnabled() ){
                  // Only one operation is added per definition, which matches getModbusDevice
                  // reading back just the first entry of getTransformations.
                  definition.addTransformationOperation(model.getTransformationOperator(), model.getTransformationValue());
                } 
              }
              );
          }
        }
    }
    
  }

  /**
   * Reads a registered Modbus device back into a ModbusDefinitionModel and returns it as JSON
   * text, or null when no Modbus device has that IP. Each datapoint definition becomes one
   * datapoint model, including its current translated value and a register label.
   */
  public String getModbusDevice(String modbusIpAddress) {
    ModBusDeviceObject deviceObject = getModbusDeviceObject(modbusIpAddress);
    if(deviceObject != null){
       ModbusDefinitionModel modbusDefinitionModel = new ModbusDefinitionModel();
       ModbusDeviceModel modbusDeviceModel  = new ModbusDeviceModel();
       modbusDeviceModel.setModbusIpAddress(deviceObject.getDeviceAddress());
       modbusDeviceModel.setPort(deviceObject.getPort());
       modbusDeviceModel.setAutoRefresh(deviceObject.getAutoRefresh());
       modbusDeviceModel.setAutoRefreshInterval(deviceObject.getAutoRefreshInterval());
       modbusDeviceModel.setDeviceName(deviceObject.getDeviceName());
       modbusDeviceModel.setRtuOverTcp(deviceObject.isModbusRtuOverTcp());
       modbusDeviceModel.setUnitId(deviceObject.getUnitId());
       modbusDefinitionModel.setModbusDeviceModel(modbusDeviceModel);
       List<ModbusDatapointModel> modelsDp = new ArrayList<>();
       List<ModBusDataPointDefinition> modbusdpList = deviceObject.getModBusDataPointDefinitionList();
       if( modbusdpList != null && !modbusdpList.isEmpty() ){
          deviceObject.getModBusDataPointDefinitionList().forEach(dp -> {
            ModbusDatapointModel modbusDpModel = new ModbusDatapointModel();
            modbusDpModel.setRegister_no(dp.getRegister_no());
            modbusDpModel.setBit_no(dp.getBit_no());
            modbusDpModel.setBit_no_range(dp.getBit_no_range());
            modbusDpModel.setDescription(dp.getDescription());
            modbusDpModel.setEditable(dp.isEditable());
            modbusDpModel.setReal(dp.isReal());
            modbusDpModel.setMinVal(dp.getMinValue());
            modbusDpModel.setMaxVal(dp.getMaxValue());
            modbusDpModel.setRegisterName(dp.getName());
            modbusDpModel.setRegisterType(dp.getType());
            modbusDpModel.setSigned(dp.isSigned());
            modbusDpModel.setTransformationEnabled(dp.isTransformation());
            // Only the first transformation is exported; a definition flagged as transformed but
            // with an empty list leaves operator and value unset.
            if( dp.isTransformation() && !dp.getTransformations().isEmpty()){
              modbusDpModel.setTransformationOperator( dp.getTransformations().get(0).getOperation() );
              modbusDpModel.setTransformationValue( dp.getTransformations().get(0).getValue() );
            }
            modbusDpModel.setUnit(dp.getUnit());
            modbusDpModel.setValueMap(dp.getValueMap());
            double value = dp.getTranslatedValue();
            String valueDescription = dp.getValueDescription();
            // English symbols force a dot as the decimal separator whatever the JVM locale is.
            // With at most four fraction digits, 21.456789 prints as 21.4568 and 20.0 prints as
            // 20.
            DecimalFormat df = new DecimalFormat("0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
            df.setMaximumFractionDigits(4);
            // Coil and input status points and single-bit registers are printed as integers, so
            // 1.0 becomes 1; other values use the decimal format.
            String strValue = ((dp.getType()==ModBusType.COIL_STATUS || dp.getType()==ModBusType.INPUT_STATUS) || dp.isSingleBitRegister() ) ? Integer.toString((int)value): df.format(value);
            // With a value description, the text becomes for example "On (1)"; otherwise it is
            // just the number.
            String totalValue =  valueDescription != null ? valueDescription+" ("+strValue+")" : strValue;
            modbusDpModel.setValue(totalValue);
            // For a double word, the label shows both registers, for example [100+101]. Otherwise
            // it is the register number, followed by .3 for bit 3, or by .3_5 when bit 3 has a
            // range of 3, because the last bit is 3+3-1 = 5. A bit of -255 adds no suffix.
            String extendedRegister = dp.isDoubleWord() ? "["+dp.getRegister_no()+"+"+(dp.getRegister_no()+1)+"]" : Integer.toString(dp.getRegister_no())+(dp.getBit_no()!=-255 ? "."+dp.getBit_no()+((dp.getBit_no_range()>1)?"_"+((dp.getBit_no()+dp.getBit_no_range())-1):""):"");
            modbusDpModel.setExtendedRegister(extendedRegister);
            modelsDp.add(modbusDpModel);
          });
       }
       modbusDefinitionModel.setModbusDatapoints(modelsDp);

       return modbusDefinitionModel.getAsJsonObject();
    }
    return null;
  }

}
