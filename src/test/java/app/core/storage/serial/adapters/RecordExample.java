package app.core.storage.serial.adapters;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;

import app.core.storage.serial.model.Kind;

/**
 * The README's example: writes one record's bytes and reads them back through RecordAdapter.
 */
public class RecordExample {
	/**
	 * The layout is big-endian, as DataOutputStream writes it. First a long byte count, then the
	 * value's two's-complement bytes from toByteArray, then the long begin. Code, the UTF-8 name
	 * and the UTF-8 label each follow as a long length and its bytes.
	 */
	static byte[] record(BigInteger value, long begin, byte[] code, String name, String label) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		byte[] number = value.toByteArray();
		out.writeLong(number.length);
		out.write(number);
		out.writeLong(begin);
		for (byte[] part : new byte[][]{code, name.getBytes(StandardCharsets.UTF_8), label.getBytes(StandardCharsets.UTF_8)}) {
			out.writeLong(part.length);
			out.write(part);
		}
		return bytes.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		// This 30-digit value needs 98 bits, so 13 bytes. The record is 8+13+8+12+13+16 = 70
		// bytes.
		byte[] bytes = record(new BigInteger("123456789012345678901234567890"), 64, new byte[]{1, 2, 3, 4}, "intro", "greeting");
		System.out.println(new RecordAdapter().read(Kind.CODE, new ByteArrayInputStream(bytes), 0));
	}
}
