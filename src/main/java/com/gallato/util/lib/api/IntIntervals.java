package com.gallato.util.lib.api;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A set of ints made of closed intervals. Serialized as an int count and then each interval's
 * first and last value.
 */
public class IntIntervals {
	private final List<int[]> intervals = new ArrayList<int[]>();

	public IntIntervals() {
	}

	public IntIntervals(ByteBuffer byteBuffer) {
		for (int n = byteBuffer.getInt(); n > 0; n--) {
			add(byteBuffer.getInt(), byteBuffer.getInt());
		}
	}

	/** Adds the values from first to last, both included. */
	public void add(int first, int last) {
		intervals.add(new int[] { first, last });
	}

	public boolean contains(int value) {
		for (int[] interval : intervals) {
			if (value >= interval[0] && value <= interval[1]) {
				return true;
			}
		}
		return false;
	}

	public int getSize() {
		return 4 + 8 * intervals.size();
	}

	public void serialize(ByteBuffer byteBuffer) {
		byteBuffer.putInt(intervals.size());
		for (int[] interval : intervals) {
			byteBuffer.putInt(interval[0]).putInt(interval[1]);
		}
	}
}
