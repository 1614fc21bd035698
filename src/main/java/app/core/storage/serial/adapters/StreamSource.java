package app.core.storage.serial.adapters;

import java.io.IOException;
import java.io.InputStream;

import app.core.storage.serial.model.Kind;
import app.core.storage.serial.model.Record;

/**
 * Reads records of its kinds from a stream.
 */
public interface StreamSource {
	/**
	 * Tells whether read can be given any offset in the stream rather than only the current
	 * position.
	 */
	boolean isSeekable();

	/**
	 * Reads one record of the given kind; offset is where that record sits in the stream.
	 */
	Record read(Kind kind, InputStream stream, long offset) throws IOException;

	Kind[] getKinds();
}
