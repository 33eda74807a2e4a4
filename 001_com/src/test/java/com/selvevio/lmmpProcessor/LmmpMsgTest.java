/*
 * Builds LMMP messages field by field and checks the int array they become. A status request is
 * read back by a fresh message object with its header, data and checksum intact. A time message
 * carries BCD clock fields, a year, and a seconds counter shown as days and time. Data length and
 * standard header are set before appendChecksum, because the checksum covers every byte before it.
 */
package com.selvevio.lmmpProcessor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class LmmpMsgTest {

	@Test
	void aSentMessageIsReadBackByTheReceiverWithItsHeaderDataAndChecksum() {
		// as LmmpProcessor builds a status request and LmmpNetReceiver rebuilds it from the bytes
		LmmpMsg sent = new LmmpMsg(7, 2, 5, true);
		sent.setMessageType(14, 0, true);
		sent.setBit8At(0, 0x21);
		sent.setBit16At(2, 65534);
		sent.setStringAt(4, 6, "OFX-1");
		sent.setDataFieldLength(10);
		sent.setStandardHeader();
		sent.appendChecksum();

		int[] bytes = sent.getMsg();
		assertEquals(7, bytes[0]);
		// The checksum is the low byte of the plain sum of all bytes before it; for example, bytes
		// summing to 0x1A3 give 0xA3.
		int sum = 0;
		for (int i = 0; i < bytes.length - 1; i++) {
			sum += bytes[i];
		}
		assertEquals(sum & 0xFF, bytes[bytes.length - 1]);

		LmmpMsg received = new LmmpMsg();
		received.setMsg(bytes, bytes.length);
		assertEquals(14, received.getMessageType());
		assertEquals(7, received.getDestinationNodeId());
		assertEquals(5, received.getDestinationSlotId());
		assertEquals(LmmpMsg.NMP_NODE_ID, received.getSourceNodeId());
		assertEquals(0x21, received.getBit8At(0));
		assertEquals(65534, received.getBit16At(2));
		assertEquals("OFX-1", received.getStringAt(4, 6));
		assertArrayEquals(bytes, received.getMsg());
		// a stored message is re-sent with a new checksum after dropping the old one
		received.setMsgLength(received.getMsgLength() - 1);
		received.appendChecksum();
		assertArrayEquals(bytes, received.getMsg());
	}

	@Test
	void timeMessageCarriesTheClockInBcdAndSecondsCountersReadAsDays() {
		LmmpMsg msg = new LmmpMsg(65535, 255);
		// prepareTimeMessage writes the current clock, so the hour and year can only be checked
		// against ranges.
		msg.prepareTimeMessage(true, false);
		assertEquals(8, msg.getMessageType());
		int hour = msg.getBCDValueAt(6);
		assertTrue(hour >= 0 && hour < 24);
		assertTrue(msg.getYearAt(11) >= 2024);

		// 59 is stored as the BCD byte 0x59, one decimal digit per nibble.
		msg.setBCDValueAt(20, 59);
		assertEquals(0x59, msg.getBit8At(20));
		msg.setBit32At(30, 90061); // 1 day, 1 h, 1 min, 1 s
		assertEquals("1 days 01:01:01", msg.getTimeAt(30));
	}
}
