package app.core.storage.serial.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.ByteBuffer;

import org.junit.Test;

import app.core.storage.serial.model.Kind;

public class RecordAdapterTest {
	@Test
	public void readsTheRecordWritten() throws IOException {
		// The offset 3 passed to read shows as offset=3; it is not part of the written bytes.
		byte[] bytes = RecordExample.record(BigInteger.valueOf(-5), 7, new byte[]{9, 9}, "a", "b");
		assertEquals("Entry{offset=3, value=-5, begin=7, code=2 bytes, name=a, label=b}",
				new RecordAdapter().read(Kind.CODE, new ByteArrayInputStream(bytes), 3).toString());
	}

	@Test
	public void refusesANegativeLength() throws IOException {
		byte[] bytes = RecordExample.record(BigInteger.ONE, 0, new byte[0], "a", "b");
		// The code block's length field follows the big integer (8 + 1 bytes) and the begin offset.
		ByteBuffer.wrap(bytes).putLong(8 + 1 + 8, -1);
		// The length must be refused with its value in the message.
		IOException error = assertThrows(IOException.class,
				() -> new RecordAdapter().read(Kind.CODE, new ByteArrayInputStream(bytes), 0));
		assertEquals("Invalid length: -1", error.getMessage());
	}
}
