package com.gallato.data.lib.api.dataserver.sequence;

/**
 * The first and the last sequence number, inclusive, that a type holds between two times;
 * {@link #empty} (last before first) when it holds none.
 */
public class SequenceNumberResult {
	public static final SequenceNumberResult empty = new SequenceNumberResult(0, -1);

	private final int first;
	private final int last;

	public SequenceNumberResult(int first, int last) {
		this.first = first;
		this.last = last;
	}

	public int getFirst() {
		return first;
	}

	public int getLast() {
		return last;
	}
}
