package app.core.storage.serial.model;

/**
 * The record kinds a StreamSource lists in getKinds and is asked to read.
 */
public enum Kind {
	CODE
}
