/*
 * Decodes one Entry from a stream in a fixed field order: a big-integer value, a begin position, a
 * byte block, then a name and a label, each block preceded by its length. Every length passes
 * checkLength before its bytes are read.
 */
package app.core.storage.serial.adapters;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

import app.core.storage.serial.io.StreamReader;
import app.core.storage.serial.model.Entry;
import app.core.storage.serial.model.Kind;
import app.core.storage.serial.model.Record;

public class RecordAdapter implements StreamSource {
	private static final Kind[] KINDS = { Kind.CODE };

	protected RecordAdapter() {
	}

	@Override
	public boolean isSeekable() {
		return false;
	}

	@Override
	public Record read(Kind kind, InputStream stream, long offset)
			throws IOException {
		BigInteger value = StreamReader.readBigInteger(stream);
		long begin = StreamReader.readLong(stream);
		byte[] code = StreamReader.readBytes(stream, checkLength(StreamReader
				.readLong(stream)));
		long length1 = checkLength(StreamReader.readLong(stream));
		// Bytes become text with the platform default charset.
		String name = new String(StreamReader.readBytes(stream, length1));
		long length2 = checkLength(StreamReader.readLong(stream));
		String label = new String(StreamReader.readBytes(stream, length2));
		
		Entry result = new Entry(offset, value);
		result.setData(begin, code);
		result.setName(name);
		result.setLabel(label);
		
		return result;
	}

	@Override
	public Kind[] getKinds() {
		// Returns a copy so callers cannot change the shared array.
		return KINDS.clone();
	}

	private static long checkLength(long length) throws IOException {
		// Rejects for example -1 or 2147483648, keeping each length within an int-sized array.
		if (length < 0 || length > Integer.MAX_VALUE) {
			throw new IOException("Invalid length: " + length);
		}
		return length;
	}
}
