/*
 * Encodes a sign-in as three strings, each a 16-bit length followed by UTF-8 bytes, and then an
 * int keepalive. The same class is used for the client's request and the server's answer. The
 * strings go through this class's own helpers, not SerializationHelper.
 */
package com.gallato.data.lib.api.protocol;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.IRecordHeader;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * A client's sign-in, and the server's answer to it: the sender's name, the client's identifier
 * and custom value, and the keepalive in seconds. Strings go as an unsigned short length and UTF-8.
 */
public class SignIn implements IRecord {
	public static final int ID = 0x1000000;

	private final String name;
	private final String identifier;
	private final String custom;
	private final int keepalive;

	public SignIn(String name, String identifier, String custom, int keepalive) {
		this.name = name;
		this.identifier = identifier;
		this.custom = custom;
		this.keepalive = keepalive;
	}

	public SignIn(RecordInfo header, ByteBuffer buff) {
		// Left-to-right evaluation reads name, identifier, custom and keepalive in the order
		// serialize writes them.
		this(getString(buff), getString(buff), getString(buff), buff.getInt());
	}

	public String get_identifier() {
		return identifier;
	}

	public String custom() {
		return custom;
	}

	@Override
	public IRecordHeader getHeader() {
		// Each string costs its UTF-8 size plus 2 prefix bytes, and the keepalive adds 4. For
		// example, "ab", "x" and "" give 4 + 3 + 2 + 4 = 13.
		return new RecordInfo(ID, size(name) + size(identifier) + size(custom) + 4);
	}

	@Override
	public void serialize(ByteBuffer buffer) {
		putString(buffer, name);
		putString(buffer, identifier);
		putString(buffer, custom);
		buffer.putInt(keepalive);
	}

	private static String getString(ByteBuffer buff) {
		// Masking with 0xffff reads the prefix as unsigned, so a stored 0xFFFF means 65535 bytes,
		// not -1.
		byte[] bytes = new byte[buff.getShort() & 0xffff];
		buff.get(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	private static void putString(ByteBuffer buff, String s) {
		byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
		// The prefix holds lengths from 0 to 65535 bytes. All three strings must be non-null,
		// because getBytes on null throws NullPointerException.
		buff.putShort((short) bytes.length).put(bytes);
	}

	private static int size(String s) {
		// Counts UTF-8 bytes, not characters: "é" is 2 bytes, so its size is 4.
		return 2 + s.getBytes(StandardCharsets.UTF_8).length;
	}
}
