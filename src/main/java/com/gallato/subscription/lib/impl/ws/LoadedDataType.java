package com.gallato.subscription.lib.impl.ws;

/**
 * The loading state of one data type: its weight, the sequence range announced by the server,
 * the last sequence loaded in it and the progress reported.
 */
public class LoadedDataType {
	private final float weight;
	private int minSequence;
	private int maxSequence;
	private long loadedSequence;
	private float progress;

	/** @param type the data type, the key it is kept under */
	public LoadedDataType(int type, int weight) {
		this.weight = weight;
	}

	public float getWeight() {
		return weight;
	}

	public int getMinSequence() {
		return minSequence;
	}

	public void setMinSequence(int minSequence) {
		this.minSequence = minSequence;
	}

	public int getMaxSequence() {
		return maxSequence;
	}

	public void setMaxSequence(int maxSequence) {
		this.maxSequence = maxSequence;
	}

	public long getLoadedSequence() {
		return loadedSequence;
	}

	public void setLoadedSequence(long loadedSequence) {
		this.loadedSequence = loadedSequence;
	}

	/** @return the progress, from 0 to 1 */
	public float getProgress() {
		return progress;
	}

	public void setProgress(float progress) {
		this.progress = progress;
	}
}
