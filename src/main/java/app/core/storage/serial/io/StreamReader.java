package app.core.storage.serial.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Big-endian reads: a long is 8 bytes, a big integer is a long length and then that many bytes
 * of its two's-complement form.
 */
public class StreamReader {
	public static long readLong(InputStream stream) throws IOException {
		// A fresh DataInputStream per call is fine: it reads no bytes beyond those asked for.
		return new DataInputStream(stream).readLong();
	}

	public static byte[] readBytes(InputStream stream, long length) throws IOException {
		// readFully blocks until every byte arrives and throws EOFException if the stream ends
		// first.
		byte[] bytes = new byte[(int) length];
		new DataInputStream(stream).readFully(bytes);
		return bytes;
	}

	public static BigInteger readBigInteger(InputStream stream) throws IOException {
		// The length is read before its bytes, so this order must hold; for example, length 2 then
		// 0x01 0x00 gives 256.
		return new BigInteger(readBytes(stream, readLong(stream)));
	}
}
