package com.gallato.subscription.lib.impl.ws;

import com.gallato.model.lib.api.event.EventType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Tracks per-data-type weights and progress, and combines them into one weighted loading figure.
 */
public class LoadingProgress {

    private int totalWeights = 0;
    public Map<Integer, LoadedDataType> dataTypes;

    public LoadingProgress() {
        this.dataTypes = new HashMap<>();
    }

    /**
     * Only types already registered by calculateWeights or addDataType take a range; sequences for
     * other types are ignored.
     */
    public void addSequence(int sequenceType, int minSequence, int maxSequence){
        if (this.dataTypes.containsKey(sequenceType)) {
            this.dataTypes.get(sequenceType).setMinSequence(minSequence);
            this.dataTypes.get(sequenceType).setMaxSequence(maxSequence);
        }
    }

    /**
     * This method is used to calculate the weight of each type according to the loading process of the data
     *
     * @param types
     *            Data types to load
     * @param eventType
     *            Type of the event
     */
    public void calculateWeights(List<Integer> types, EventType eventType) {
        // Running weight shared by the control types and type 34; competitor types receive what
        // remains of 100.
        int total = 0;

        if (types.contains(101)) {
            // Registered with weight 0 so its messages are tracked without affecting the weighted
            // total.
            addDataType(101, 0);
        }

        // Control point positions only weigh when the sport is not a route sport
        if (types.contains(20)) {
            if (!EventType.isRouteSport(eventType)) {
                total = total + 20;
            }
            // Each control type receives the running total, not its own increment: with 20 and 26
            // in a non-route sport, 20 weighs 20 and 26 weighs 40. In a route sport both weigh 0.
            addDataType(20, total);
        }

        if (types.contains(26)) {
            if (!EventType.isRouteSport(eventType)) {
                total = total + 20;
            }
            addDataType(26, total);
        }

        if (types.contains(34)) {
            addDataType(34, 5);
            total = total + 5;
        }

        // Competitor positions take the remaining weight
        if (types.contains(18)) {
            // Every competitor type present gets the same remainder: with total 45, types 18 and
            // 25 each weigh 55. getProgress divides by totalWeights, so the weights need not sum
            // to 100.
            addDataType(18, 100 - total);
        }

        if (types.contains(25)) {
            addDataType(25, 100 - total);
        }

        if (types.contains(19)) {
            addDataType(19, 100 - total);
        }

        if (types.contains(27)) {
            addDataType(27, 100 - total);
        }

        if (types.contains(104)) {
            addDataType(104, 0);
        }

        if (types.contains(36)) {
            addDataType(36, 0);
        }
    }

    /**
     * This method adds the weight of one data type
     *
     * @param type
     *            Data type
     * @param value
     *            Weight of the data type
     */
    public void addDataType(int type, int value) {
        if (this.dataTypes.containsKey(type)) {
            // Removes the old weight first so that re-adding a type replaces its weight instead of
            // adding to it.
            this.totalWeights = (int) (this.totalWeights - this.dataTypes.get(type).getWeight());

        }

        LoadedDataType loadedDataType = new LoadedDataType(type, value);
        this.dataTypes.put(type, loadedDataType);
        this.totalWeights = (int) (this.totalWeights + loadedDataType.getWeight());

    }

    /**
     * Returns the last loaded sequence for the type provided
     * @param type
     *            Data type
     * @return The last loaded sequence, or 0 if the type is unknown
     */
    public long getLoadedSequence(int type) {
        if (this.dataTypes.containsKey(type)) {
            return this.dataTypes.get(type).getLoadedSequence();
        }
        return 0;
    }

    /**
     * Ends the sequence of this type setting its progress to 1
     *
     * @param type
     *            Data type
     */
    public void endSequence(int type) {
        if (this.dataTypes.containsKey(type)) {
            this.dataTypes.get(type).setProgress(1);
        }
    }

    /**
     * Updates the latest progress reported by the server of the current sequence for the type provided
     * @param type
     *            Data type
     * @param value
     *            Progress reported
     */
    public void updateProgress(int type, float value) {
        if (this.dataTypes.containsKey(type)) {
            this.dataTypes.get(type).setProgress(value);
        }
    }

    /**
     * Updates the sequence reported by the stored data
     * @param type
     *            Data type
     * @param sequence
     *            Sequence received
     */
    public void updateSequence(int type, long sequence) {
        if (this.dataTypes.containsKey(type)) {
            LoadedDataType dataType = this.dataTypes.get(type);
            // Sequences outside the range announced through addSequence are ignored.
            if(dataType.getMinSequence() <= sequence && dataType.getMaxSequence() >= sequence) {
                dataType.setLoadedSequence(sequence);
            }
        }
    }

    /**
     * Get the total progress for all the data types
     *
     * @return The weighted progress
     */
    public float getProgress() {
        // With no registered types, or none that weighs, 0 is returned.
        float total = 0;
        if (this.totalWeights == 0) {
            return total;
        }
        for (int type : this.dataTypes.keySet()) {
            // Each type contributes its progress scaled by its share of all weights.
            total = total + (this.dataTypes.get(type).getProgress() * (this.dataTypes.get(type).getWeight() / this.totalWeights));
        }
        return total;
    }

}
