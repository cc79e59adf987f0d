package com.gallato.subscription.lib.impl.ws;

import com.gallato.dataflow.lib.api.data.ControlPositionWithDimensions;
import com.gallato.model.lib.api.data.IPosition;
import com.gallato.model.lib.api.data.IPositionSnapped;
import com.gallato.model.lib.api.event.IRace;
import com.gallato.subscription.lib.api.competitor.ICompetitorDataListener;
import com.gallato.subscription.lib.impl.IInternalStatusListener;
import com.gallato.subscription.lib.impl.Subscriptions;
import com.gallato.subscription.lib.impl.control.ControlPassings;
import com.gallato.subscription.lib.impl.gms.GMSSubscriptionsReceiver;
import com.gallato.subscription.lib.impl.io.IUserMessage.UserMessageType;
import com.gallato.subscription.lib.impl.io.controllers.SequenceTypeController;
import com.gallato.subscription.lib.impl.io.controllers.TypeController;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Hands what a websocket connection decodes to its receivers: control point positions to the
 * type controllers of type 26, competitor data to the listeners of the subscriptions, progress
 * and errors to the status listener.
 */
public class APIMessagesSender {
	private final IInternalStatusListener statusListener;
	private final Subscriptions subscriptions;
	private final List<TypeController> controllers = new ArrayList<>();
	private volatile boolean loading;

	public APIMessagesSender(IInternalStatusListener statusListener, Subscriptions subscriptions,
			GMSSubscriptionsReceiver gmsSubscriptions) {
		this.statusListener = statusListener;
		this.subscriptions = subscriptions;
	}

	/** Nothing to do: the connection calls it before it connects, and positions come only after. */
	public void startLive() {
	}

	/** A stored load starts: progress is reported until it reaches 1. */
	public void startStored() {
		loading = true;
	}

	/** Keeps the controllers and has each send its static information. */
	public void initializeListeners(List<TypeController> controllers) {
		this.controllers.addAll(controllers);
		for (TypeController controller : controllers) {
			if (controller instanceof SequenceTypeController) {
				((SequenceTypeController) controller).sendStaticInformation();
			}
		}
	}

	/** @return the types of the controllers */
	public List<Integer> getDataTypes() {
		List<Integer> types = new ArrayList<>();
		for (TypeController controller : controllers) {
			types.add(controller.getDescriptor().getType());
		}
		return types;
	}

	/**
	 * Hands the position to the race's controllers of type 26 as a ControlPositionWithDimensions
	 * entry (sequence 0) sampled at the position's time.
	 */
	public void sendControlPointPosition(IRace race, UUID controlPointId, IPosition position, int order) {
		ControlPositionWithDimensions record = new ControlPositionWithDimensions(0, position.getSampleTime(),
				controlPointId, order, position);
		for (TypeController controller : controllers) {
			if (controller.getDescriptor().getType() == 26 && race.getId().equals(controller.getDescriptor().getRaceId())) {
				((SequenceTypeController) controller).sequenceData(record.toData());
			}
		}
	}

	public void sendCompetitorPosition(IRace race, UUID competitorId, IPosition position) {
		for (ICompetitorDataListener listener : subscriptions.getListeners()) {
			listener.gotCompetitorPosition(race, competitorId, position);
		}
	}

	public void sendCompetitorSnappedPosition(IRace race, UUID competitorId, IPositionSnapped position) {
		for (ICompetitorDataListener listener : subscriptions.getListeners()) {
			listener.gotCompetitorSnappedPosition(race, competitorId, position);
		}
	}

	public void sendControlPassings(IRace race, UUID competitorId, ControlPassings passings) {
		for (ICompetitorDataListener listener : subscriptions.getListeners()) {
			listener.gotControlPassings(race, competitorId, passings.getPassings());
		}
	}

	/**
	 * Reports the progress while loading; a progress of 1 ends the load.
	 *
	 * @return whether the load has ended
	 */
	public boolean sendProgress(IRace race, float progress) {
		if (loading) {
			statusListener.progress(race, progress);
			loading = progress < 1;
		}
		return !loading;
	}

	public void sendError(String message, UserMessageType type) {
		statusListener.error(message, type);
	}
}
