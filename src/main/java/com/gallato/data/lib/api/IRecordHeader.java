package com.gallato.data.lib.api;

/**
 * The header of a record: its id, whose upper 16 bits name the kind of record, and the length of
 * its payload in bytes.
 */
public interface IRecordHeader {

	int getId();

	int getLength();
}
