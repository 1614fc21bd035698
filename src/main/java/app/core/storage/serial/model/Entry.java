package app.core.storage.serial.model;

import java.math.BigInteger;

/**
 * A code record: its value, the offset where its code begins, the code, a name and a label.
 */
public class Entry extends Record {
	private final BigInteger value;
	private long begin;
	private byte[] code;
	private String name;
	private String label;

	public Entry(long offset, BigInteger value) {
		super(offset);
		this.value = value;
	}

	/**
	 * begin and code are set together; begin is the offset where code starts.
	 */
	public void setData(long begin, byte[] code) {
		this.begin = begin;
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	@Override
	public String toString() {
		// Needs setData to have run first, because code is read for its length.
		return "Entry{offset=" + getOffset() + ", value=" + value + ", begin=" + begin + ", code="
				+ code.length + " bytes, name=" + name + ", label=" + label + "}";
	}
}
