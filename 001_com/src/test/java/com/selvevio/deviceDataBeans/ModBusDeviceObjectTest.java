/*
 * Runs a j2mod TCP slave on a free local port with a process image of coils, holding and input
 * registers, builds a device from a web-style definition through
 * ModbusHelperMethods.buildModbusDevice and polls it with devicePoolData. Each data point is then
 * found by name and register and compared with the value its register encodes, before writes are
 * checked against the image and a poll against the closed slave. Three smaller tests cover raw
 * values for writing, block splitting under the 120-register read limit and the refusal of a
 * second device at an address already in use.
 */
package com.selvevio.deviceDataBeans;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ghgande.j2mod.modbus.procimg.SimpleDigitalOut;
import com.ghgande.j2mod.modbus.procimg.SimpleInputRegister;
import com.ghgande.j2mod.modbus.procimg.SimpleProcessImage;
import com.ghgande.j2mod.modbus.procimg.SimpleRegister;
import com.ghgande.j2mod.modbus.slave.ModbusSlave;
import com.ghgande.j2mod.modbus.slave.ModbusSlaveFactory;
import com.selvevio.client_server.server.restApi.exceptions.CustomException;
import com.selvevio.deviceDataBeans.ModBusDeviceObject.ModBusDataPointDefinition;
import com.selvevio.deviceDataBeans.ModBusDeviceObject.ModBusRegisters;
import com.selvevio.deviceDataBeans.ModBusDeviceObject.ModBusType;
import com.selvevio.deviceDataBeans.ModBusDeviceObject.ValueTranformationOperationType;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.smartOffice.controller.ModbusHelperMethods;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.modbus.ModbusDatapointModel;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.modbus.ModbusDefinitionModel;
import com.selvevio.smartOfficeWeb.model.buildingCustomization.modbus.ModbusDeviceModel;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

/**
 * The Modbus job: a device created as POST /create-modbus-device-with-dps does polls its registers
 * from a Modbus TCP slave (a j2mod slave the test runs on 127.0.0.1) into its data points, and
 * writes data points back to the registers.
 */
class ModBusDeviceObjectTest {

	@Test
	void aModbusDeviceReadsItsDataPointsFromTheRegistersAndWritesThemBack() throws Exception {
		// The process image answers unit id 1, the same id the device model sets below.
		SimpleProcessImage image = new SimpleProcessImage(1);
		for (int i = 0; i < 4; i++)
			image.addDigitalOut(new SimpleDigitalOut(i == 2));
		// Register 4 holds 1 and register 5 holds 2 for the double word, register 10 holds 5
		// (binary 101) for the word and bit data points, and register 11 holds 0xFFFE for the
		// signed one.
		int[] holding = { 0, 0, 0, 0, 1, 2, 0, 0, 0, 0, 5, 0xFFFE };
		for (int value : holding)
			image.addRegister(new SimpleRegister(value));
		// Only input register 3 is non-zero, 1234, the value the scaled data point divides.
		for (int i = 0; i < 4; i++)
			image.addInputRegister(new SimpleInputRegister(i == 3 ? 1234 : 0));
		int port;
		try (ServerSocket probe = new ServerSocket(0)) {
			port = probe.getLocalPort();
		}
		ModbusSlave slave = ModbusSlaveFactory.createTCPSlave(InetAddress.getByName("127.0.0.1"), port, 2, false);
		slave.addProcessImage(1, image);
		slave.open();
		// buildModbusDevice is given this group's id; the finally block deletes the group so the
		// shared device list doesn't keep it for later tests.
		TreeNode group = DevicesList.getDevicesListInstance().getLogicTree().addTreeRootNode("Modbus", false);
		group.setId("modbus");
		try {
			ModbusDefinitionModel definition = new ModbusDefinitionModel();
			ModbusDeviceModel deviceModel = new ModbusDeviceModel();
			deviceModel.setModbusIpAddress("127.0.0.1");
			deviceModel.setPort(port);
			deviceModel.setUnitId(1);
			deviceModel.setDeviceName("modbus");
			definition.setModbusDeviceModel(deviceModel);
			definition.getModbusDatapoints().add(dataPoint("coil", ModBusType.COIL_STATUS, 2, -255));
			definition.getModbusDatapoints().add(dataPoint("word", ModBusType.HOLDING_REGISTER, 10, -255));
			definition.getModbusDatapoints().add(dataPoint("bit2", ModBusType.HOLDING_REGISTER, 10, 2));
			definition.getModbusDatapoints().add(dataPoint("double", ModBusType.HOLDING_REGISTER, 4, -255));
			ModbusDatapointModel signed = dataPoint("signed", ModBusType.HOLDING_REGISTER, 11, -255);
			signed.setSigned(true);
			definition.getModbusDatapoints().add(signed);
			ModbusDatapointModel scaled = dataPoint("scaled", ModBusType.INPUT_REGISTER, 3, -255);
			scaled.setTransformationEnabled(true);
			scaled.setTransformationOperator(ValueTranformationOperationType.DIV);
			scaled.setTransformationValue(10);
			definition.getModbusDatapoints().add(scaled);
			new ModbusHelperMethods().buildModbusDevice("modbus", definition, false);
			ModBusDeviceObject device = (ModBusDeviceObject) DevicesList.getDevicesListInstance().getDeviceObject("127.0.0.1");
			// a double word (set in the device's dialog) takes the register above it into the block
			find(device, "double", 4).setDoubleWord(true);
			device.addModBusRegister(ModBusType.HOLDING_REGISTER, 5);

			device.devicePoolData();

			assertEquals(3, device.getDeviceStatus());
			assertEquals(1, find(device, "coil", 2).getTranslatedValue());
			assertEquals(5, find(device, "word", 10).getTranslatedValue());
			assertEquals(1, find(device, "bit2", 10).getTranslatedValue());
			// The double word joins register 4 as the low word and register 5 as the high word: 1
			// + 2 * 65536 = 131073.
			assertEquals(1 + (2 << 16), find(device, "double", 4).getRawValue());
			// 0xFFFE read as a signed 16-bit value is -2; read unsigned it would be 65534.
			assertEquals(-2, find(device, "signed", 11).getTranslatedValue());
			// 1234 divided by the transformation value 10 gives 123.4; the tolerance absorbs
			// floating-point error.
			assertEquals(123.4, find(device, "scaled", 3).getTranslatedValue(), 1e-9);

			// a whole register written leaves the same word in the bit data point of that register
			assertTrue(device.writeModbusDataPointRegister("test", find(device, "word", 10).getId(), 9));
			assertEquals(9, image.getRegister(10).getValue());
			assertEquals(9, find(device, "bit2", 10).getRawValue());
			// 9 is binary 1001, so bit 2, which was set in 5, is now clear.
			assertEquals(0, find(device, "bit2", 10).getTranslatedValue());
			// a double word goes low word first
			assertTrue(device.writeModbusRegister("test", find(device, "double", 4), 65538));
			// 65538 is 0x10002: its low word 2 lands in register 4 and its high word 1 in register
			// 5, matching how the read combines them.
			assertEquals(2, image.getRegister(4).getValue());
			assertEquals(1, image.getRegister(5).getValue());
			assertTrue(device.writeModbusRegister("test", find(device, "coil", 2), 0));
			assertFalse(image.getDigitalOut(2).isSet());

			slave.close();
			device.devicePoolData();
			// With the slave closed, the same poll leaves a different status, 2, than the
			// successful one.
			assertEquals(2, device.getDeviceStatus());
		} finally {
			group.deleteTreeNode();
			// ModbusSlaveFactory.close releases the port even when an assertion failed before
			// slave.close ran.
			ModbusSlaveFactory.close(slave);
		}
	}

	@Test
	void aScaledOrRealValueIsWrittenAsTheRawValueThatReadsItBack() {
		ModBusDeviceObject device = new ModBusDeviceObject("127.0.0.1", 502, 0, "modbus");
		ModBusDataPointDefinition scaled = device.new ModBusDataPointDefinition();
		scaled.setTransformation(true);
		scaled.addTransformationOperation(ValueTranformationOperationType.DIV, 100);
		// 0.29 has no exact binary form, so reversing the division by 100 must round to reach 29
		// rather than cut down to 28.
		assertEquals(29, scaled.getRawValueOf(0.29));
		ModBusDataPointDefinition real = device.new ModBusDataPointDefinition();
		real.setDoubleWord(true);
		real.setReal(true);
		// A real double word is stored as the IEEE 754 single-precision bit pattern of the value.
		assertEquals(Float.floatToIntBits(2.5f), real.getRawValueOf(2.5));
	}

	@Test
	void aRegisterClosingTheGapBetweenTwoBlocksKeepsEachQueryWithinTheReadLimit() {
		ModBusDeviceObject device = new ModBusDeviceObject("127.0.0.1", 502, 0, "modbus");
		device.addModBusRegister(ModBusType.HOLDING_REGISTER, 0, 60);
		device.addModBusRegister(ModBusType.HOLDING_REGISTER, 61, 100);
		// Register 60 fills the gap between the two blocks; the loop checks that merging around it
		// still leaves no query longer than 120 registers.
		device.addModBusRegister(ModBusType.HOLDING_REGISTER, 60);
		for (ModBusRegisters block : device.getModBusRegistersList())
			assertTrue(block.getNumberOfRegistersToRead() <= 120);
	}

	@Test
	void addingADeviceAtAnIpInUseKeepsTheExistingDevicesDataPoints() {
		TreeNode group = DevicesList.getDevicesListInstance().getLogicTree().addTreeRootNode("Modbus", false);
		group.setId("modbus");
		try {
			ModbusDefinitionModel definition = new ModbusDefinitionModel();
			ModbusDeviceModel deviceModel = new ModbusDeviceModel();
			deviceModel.setModbusIpAddress("127.0.0.1");
			deviceModel.setPort(502);
			deviceModel.setUnitId(1);
			deviceModel.setDeviceName("modbus");
			definition.setModbusDeviceModel(deviceModel);
			definition.getModbusDatapoints().add(dataPoint("word", ModBusType.HOLDING_REGISTER, 10, -255));
			new ModbusHelperMethods().buildModbusDevice("modbus", definition, false);

			// A second build at the same address throws, and find below fails with an
			// AssertionError if the first device's data point was lost.
			assertThrows(CustomException.class, () -> new ModbusHelperMethods().buildModbusDevice("modbus", definition, false));

			find((ModBusDeviceObject) DevicesList.getDevicesListInstance().getDeviceObject("127.0.0.1"), "word", 10);
		} finally {
			group.deleteTreeNode();
		}
	}

	/**
	 * Only coils and holding registers are marked editable, the two types the writes above use.
	 */
	private static ModbusDatapointModel dataPoint(String name, ModBusType type, int register, int bit) {
		ModbusDatapointModel model = new ModbusDatapointModel();
		model.setRegisterName(name);
		model.setRegisterType(type);
		model.setRegister_no(register);
		model.setBit_no(bit);
		model.setEditable(type == ModBusType.COIL_STATUS || type == ModBusType.HOLDING_REGISTER);
		return model;
	}

	private static ModBusDataPointDefinition find(ModBusDeviceObject device, String name, int register) {
		for (ModBusDataPointDefinition definition : device.getModBusDataPointDefinitionList()) {
			if (definition.getName().equals(name) && definition.getRegister_no() == register)
				return definition;
		}
		// Throwing instead of returning null makes a missing data point fail with its name in the
		// message.
		throw new AssertionError(name + " not defined");
	}
}
