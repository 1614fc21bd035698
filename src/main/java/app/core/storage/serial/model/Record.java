package app.core.storage.serial.model;

/**
 * A record read from a stream, at its offset there.
 */
public abstract class Record {
	/**
	 * Fixed at construction; subclasses pass it in through super.
	 */
	private final long offset;

	protected Record(long offset) {
		this.offset = offset;
	}

	public long getOffset() {
		return offset;
	}
}
