package com.selvevio.lmmpProcessor;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * One LMMP message (chassis management protocol) as the unescaped bytes of a SLIP frame.
 * Layout: byte 0 is the frame marker 7 (LmmpNetReceiver only hands on frames starting with 7),
 * then destination node (16 bit) and module, source node (16 bit) and module, a flags byte
 * (bit 7: request), message type, message subtype and the data field length; the data field
 * follows and a one-byte checksum (sum of all previous bytes modulo 256) closes the message.
 * A module is one byte, as the configurator's destinationSlotId: unit in bits 5-7, slot in
 * bits 1-4, bit 0 set for a front module.
 * Only the marker, the SLIP framing and the unit/slot bits come from the program's files; the
 * header's order and widths, the flags, bit 0 and the checksum rule are inferred.
 * The offsets taken by the get/set..At methods count from the start of the data field.
 * Stored module messages are written to configuration backups and sent to NMP clients as objects.
 */
public class LmmpMsg implements LmmpCodes, Serializable {

	private static final long serialVersionUID = 1L;
	public static final int FRAME_MARKER = 7;
	private static final int OFS_DST_NODE = 1;
	private static final int OFS_DST_SLOT = 3;
	private static final int OFS_SRC_NODE = 4;
	private static final int OFS_SRC_SLOT = 6;
	private static final int OFS_FLAGS = 7;
	private static final int OFS_TYPE = 8;
	private static final int OFS_SUBTYPE = 9;
	private static final int OFS_DATA_LENGTH = 10;
	public static final int HEADER_LENGTH = 11;
	/** node id this side of the connection announces (see LmmpProcessor) */
	public static final int NMP_NODE_ID = 65534;

	/**
	 * Starts at 256 ints; ensure and setMsg only ever grow it, so bytes past msgLength may be left
	 * over from earlier content.
	 */
	private int[] msg = new int[256];
	private int msgLength = 0;
	/** a message built here keeps its destination, flags and type when setMsg copies a frame in */
	private boolean addressed = false;

	/** Empty message, filled by setMsg (or sent as is: a registration without LMMP payload). */
	public LmmpMsg() {
	}

	/** Message to the given node and module (a module byte as above; 255: all modules). */
	public LmmpMsg(int destinationNodeId, int destinationModuleId) {
		msg[0] = FRAME_MARKER;
		setDestinationNodeId(destinationNodeId);
		setDestinationModuleId(destinationModuleId);
		msgLength = HEADER_LENGTH;
		addressed = true;
	}

	/** Message to a module given by node, unit, slot and side. */
	public LmmpMsg(int destinationNodeId, int destinationUnitId, int destinationSlotId, boolean isFront) {
		// Packs the module byte: unit 2, slot 5, front gives (2 << 5) | (5 << 1) | 1 = 75 (0x4B);
		// higher bits of unit and slot are cut off.
		this(destinationNodeId, ((destinationUnitId & 0x07) << 5) | ((destinationSlotId & 0x0F) << 1) | (isFront ? 1 : 0));
	}

	// ---------------------------------------------------------------- raw message
	public void setMsg(int[] buffer, int length) {
		// A negative length copies nothing, and a length beyond the buffer copies only what the
		// buffer holds.
		int len = Math.max(0, Math.min(length, buffer.length));
		// Bytes 0..9 (marker, destination, flags, type, subtype) are saved before the copy
		// overwrites them; the data length byte at 10 and the data come from the frame.
		int[] own = addressed ? java.util.Arrays.copyOf(msg, OFS_DATA_LENGTH) : null;
		if (len > msg.length) {
			msg = new int[len];
		}
		System.arraycopy(buffer, 0, msg, 0, len);
		msgLength = len;
		if (own != null) {
			// a received frame copied into a message built here goes back to the module it is
			// addressed to, with the type set here; setStandardHeader writes the source
			System.arraycopy(own, 0, msg, 0, own.length);
		}
	}

	/** @return a copy of the message bytes (msgLength of them) */
	public int[] getMsg() {
		int[] copy = new int[msgLength];
		System.arraycopy(msg, 0, copy, 0, msgLength);
		return copy;
	}

	public int getMsgLength() {
		return msgLength;
	}

	public void setMsgLength(int length) {
		ensure(length);
		msgLength = length;
	}

	public int getValueOf(int index) {
		return msg[index] & 0xFF;
	}

	/**
	 * Grows to at least twice the size, e.g. from 256 to 512 when 300 are needed, keeping the
	 * existing bytes.
	 */
	private void ensure(int size) {
		if (size > msg.length) {
			int[] bigger = new int[Math.max(size, msg.length * 2)];
			System.arraycopy(msg, 0, bigger, 0, msg.length);
			msg = bigger;
		}
	}

	// ---------------------------------------------------------------- header
	public void setDestinationNodeId(int nodeId) {
		msg[OFS_DST_NODE] = (nodeId >> 8) & 0xFF;
		msg[OFS_DST_NODE + 1] = nodeId & 0xFF;
	}

	public int getDestinationNodeId() {
		return (msg[OFS_DST_NODE] << 8) | msg[OFS_DST_NODE + 1];
	}

	public void setDestinationModuleId(int slotId) {
		msg[OFS_DST_SLOT] = slotId & 0xFF;
	}

	public int getDestinationModuleId() {
		return msg[OFS_DST_SLOT];
	}

	public int getDestinationSlotId() {
		return (msg[OFS_DST_SLOT] >> 1) & 0x0F;
	}

	public int getSourceNodeId() {
		return (msg[OFS_SRC_NODE] << 8) | msg[OFS_SRC_NODE + 1];
	}

	public int getSourceRackId() {
		return (msg[OFS_SRC_SLOT] >> 5) & 0x07;
	}

	public int getSourceSlotId() {
		return (msg[OFS_SRC_SLOT] >> 1) & 0x0F;
	}

	public int getSourceModuleId() {
		return msg[OFS_SRC_SLOT];
	}

	public boolean isSourceFrontModule() {
		return (msg[OFS_SRC_SLOT] & 0x01) != 0;
	}

	/** @return true if the message comes from the given node and module (module byte as above) */
	public boolean isMessageFrom(int nodeId, int moduleId) {
		return getSourceNodeId() == nodeId && getSourceModuleId() == moduleId;
	}

	/**
	 * @param type message type
	 * @param subType message subtype
	 * @param request true for a request, false for a reply
	 */
	public void setMessageType(int type, int subType, boolean request) {
		msg[OFS_TYPE] = type & 0xFF;
		msg[OFS_SUBTYPE] = subType & 0xFF;
		// Only bit 7 of the flags byte changes; the other flag bits keep their value.
		msg[OFS_FLAGS] = request ? (msg[OFS_FLAGS] | 0x80) : (msg[OFS_FLAGS] & 0x7F);
	}

	public int getMessageType() {
		return msg[OFS_TYPE];
	}

	public void setDataFieldLength(int length) {
		// One byte more than the message is reserved for the checksum, which msgLength excludes:
		// length 12 gives msgLength 23 and room for 24.
		ensure(HEADER_LENGTH + length + 1);
		// Only the low byte goes into the header.
		msg[OFS_DATA_LENGTH] = length & 0xFF;
		msgLength = HEADER_LENGTH + length;
	}

	/** Sets the header with this side (node 65534, module 0) as source. */
	public void setStandardHeader() {
		setStandardHeader(NMP_NODE_ID, 0);
	}

	/** Sets the frame marker, the source and the length from the data field length. */
	public void setStandardHeader(int sourceNodeId, int sourceSlotId) {
		msg[0] = FRAME_MARKER;
		msg[OFS_SRC_NODE] = (sourceNodeId >> 8) & 0xFF;
		msg[OFS_SRC_NODE + 1] = sourceNodeId & 0xFF;
		msg[OFS_SRC_SLOT] = sourceSlotId & 0xFF;
		// msgLength comes from the stored data length byte, so a checksum copied in with a frame
		// falls outside the message; appendChecksum has to follow this.
		msgLength = HEADER_LENGTH + msg[OFS_DATA_LENGTH];
	}

	/** Appends the checksum byte: the sum of all bytes of the message modulo 256. */
	public void appendChecksum() {
		ensure(msgLength + 1);
		// The sum covers every byte up to msgLength, so the header must be complete first; a sum
		// of 0x1A3 gives 0xA3.
		int sum = 0;
		for (int i = 0; i < msgLength; i++) {
			sum += msg[i];
		}
		msg[msgLength] = sum & 0xFF;
		msgLength++;
	}

	/** Builds a time message (type 8) carrying the current local time in BCD at data offsets 6..11. */
	public void prepareTimeMessage(boolean request, boolean utc) {
		setMessageType(8, 0, request);
		// Without utc the JVM's default time zone applies.
		Calendar c = utc ? new GregorianCalendar(java.util.TimeZone.getTimeZone("UTC")) : new GregorianCalendar();
		// Data offsets 0..5 are not written here and keep their current content.
		setDataFieldLength(12);
		setBCDValueAt(6, c.get(Calendar.HOUR_OF_DAY));
		setBCDValueAt(7, c.get(Calendar.MINUTE));
		setBCDValueAt(8, c.get(Calendar.SECOND));
		setBCDValueAt(9, c.get(Calendar.DAY_OF_MONTH));
		// Calendar months count from 0, the message's from 1.
		setBCDValueAt(10, c.get(Calendar.MONTH) + 1);
		// Two BCD digits, counted from 2000.
		setBCDValueAt(11, c.get(Calendar.YEAR) - 2000);
	}

	// ---------------------------------------------------------------- data field
	private int data(int offset) {
		int i = HEADER_LENGTH + offset;
		// An offset beyond the array reads as 0 instead of throwing.
		return i < msg.length ? msg[i] & 0xFF : 0;
	}

	private void setData(int offset, int value) {
		// Room for this byte and for the checksum after it.
		ensure(HEADER_LENGTH + offset + 2);
		msg[HEADER_LENGTH + offset] = value & 0xFF;
	}

	public int getBit8At(int offset) {
		return data(offset);
	}

	public void setBit8At(int offset, int value) {
		setData(offset, value);
	}

	public int getBit16At(int offset) {
		// Big-endian: bytes 0x12 0x34 read as 0x1234.
		return (data(offset) << 8) | data(offset + 1);
	}

	public void setBit16At(int offset, int value) {
		setData(offset, value >> 8);
		setData(offset + 1, value);
	}

	public int getBit32At(int offset) {
		// A set top bit gives a negative int; getTimeAt masks it back to unsigned.
		return (getBit16At(offset) << 16) | getBit16At(offset + 2);
	}

	public void setBit32At(int offset, int value) {
		setBit16At(offset, (value >> 16) & 0xFFFF);
		setBit16At(offset + 2, value & 0xFFFF);
	}

	/** @return the text of at most length bytes at offset, ending at the first zero byte */
	public String getStringAt(int offset, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			int c = data(offset + i);
			if (c == 0) {
				break;
			}
			// Each byte becomes one char of the same value (Latin-1); the result is trimmed.
			sb.append((char) c);
		}
		return sb.toString().trim();
	}

	/** Writes text into a field of length bytes, padded with zero bytes. */
	public void setStringAt(int offset, int length, String text) {
		for (int i = 0; i < length; i++) {
			// A longer text is cut at length, a null text writes only zero bytes, and a char above
			// 0xFF keeps only its low byte.
			setData(offset + i, (text != null && i < text.length()) ? text.charAt(i) : 0);
		}
	}

	public int getBCDValueAt(int offset) {
		int v = data(offset);
		// 0x59 reads as 59; nibbles above 9 are not checked.
		return (v >> 4) * 10 + (v & 0x0F);
	}

	public void setBCDValueAt(int offset, int value) {
		// Only the last two decimal digits are kept: 123 is written as 0x23.
		setData(offset, ((value / 10 % 10) << 4) | (value % 10));
	}

	/** @return the BCD year at offset, counted from 2000 */
	public int getYearAt(int offset) {
		return 2000 + getBCDValueAt(offset);
	}

	/** @return the 32-bit seconds counter at offset as "d days hh:mm:ss" */
	public String getTimeAt(int offset) {
		long seconds = getBit32At(offset) & 0xFFFFFFFFL;
		// 90061 seconds gives "1 days 01:01:01".
		return String.format("%d days %02d:%02d:%02d", seconds / 86400, (seconds / 3600) % 24, (seconds / 60) % 60, seconds % 60);
	}

	/**
	 * @param full true: all bytes of the message, false: only the header fields
	 * @return a readable form of the message for debug output
	 */
	public String printMessage(boolean full) {
		StringBuilder sb = new StringBuilder();
		sb.append("type=").append(getMessageType())
		  .append(" src=").append(getSourceNodeId()).append('/').append(getSourceRackId()).append('/').append(getSourceSlotId())
		  .append(isSourceFrontModule() ? "F" : "R")
		  .append(" dst=").append(getDestinationNodeId()).append('/').append(getDestinationSlotId())
		  .append(" len=").append(msgLength);
		if (full) {
			sb.append(" [");
			for (int i = 0; i < msgLength; i++) {
				sb.append(String.format("%02X", msg[i] & 0xFF)).append(i + 1 < msgLength ? " " : "");
			}
			sb.append(']');
		}
		return sb.toString();
	}
}
