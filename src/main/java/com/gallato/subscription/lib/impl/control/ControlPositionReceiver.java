/*
 * Turns control point position data into listener callbacks for one event and race. setup builds a
 * receiver and wraps it in a SequenceTypeController for type 26. The controller delivers stored or
 * live records to sequenceData, which resolves the control point and forwards a rebuilt position.
 * sendStaticInformation reads numbered parameter groups from the race parameter set and sends
 * fixed positions stamped with the event start time and the race tracking start time.
 */
package com.gallato.subscription.lib.impl.control;

import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.data.lib.api.dataserver.sequence.DataSequenceTimeBytes;
import com.gallato.dataflow.lib.api.data.ControlPosition;
import com.gallato.dataflow.lib.api.data.ControlPositionWithDimensions;
import com.gallato.model.lib.api.ModelLocator;
import com.gallato.model.lib.api.data.IPosition;
import com.gallato.model.lib.api.data.IPositionFactory;
import com.gallato.model.lib.api.event.EventType;
import com.gallato.model.lib.api.event.IEvent;
import com.gallato.model.lib.api.event.IRace;
import com.gallato.model.lib.api.map.IMapItem;
import com.gallato.model.lib.api.map.IPositionedItem;
import com.gallato.model.lib.impl.data.DefaultPositionFactory;
import com.gallato.model.lib.impl.event.EventFactory;
import com.gallato.subscription.lib.api.map.IPositionedItemPositionListener;
import com.gallato.subscription.lib.impl.io.controllers.SequenceTypeController;
import com.gallato.subscription.lib.impl.io.controllers.TypeController;
import com.gallato.subscription.lib.impl.io.receivers.AbstractDataReceiver;
import com.gallato.subscription.lib.impl.io.receivers.ISequenceDataReceiver;
import com.gallato.util.lib.api.autolog.Logger;
import com.gallato.util.lib.api.programparameters.IParameterSet;

import java.util.UUID;

public class ControlPositionReceiver extends AbstractDataReceiver implements ISequenceDataReceiver {

	/** Class logger. */
	private static final Logger LOGGER = Logger.getLogger(ControlPositionReceiver.class);

	/**
	 * Used for static positions, while live records use the instance factory built in the
	 * constructor.
	 */
	private static final IPositionFactory POSITION_FACTORY = ModelLocator.getPositionFactory();

	/**
	 * Suffixes appended to "PositionedItem" plus an index; index 1 gives the key
	 * "PositionedItem1UUID".
	 */
	private final static String PROPERTY_UUID = "UUID";
	private final static String PROPERTY_LAT = "Lat";
	private final static String PROPERTY_LON = "Lon";
	private final static String PROPERTY_STATIC = "Static";

	private final static String PROPERTY_POSITIONS = "Positions";
	private final static String PROPERTY_POSITIONED_ITEM = "PositionedItem";

	private final IEvent event;

	private final IRace race;

	private final IPositionedItemPositionListener listener;

	private final IPositionFactory positionFactory;

	/**
	 * Package-private, so receivers are normally created through setup.
	 */
	ControlPositionReceiver(IEvent event, IRace race, IPositionedItemPositionListener listener) {
		this.event = event;
		this.race = race;
		this.listener = listener;
		this.positionFactory = new DefaultPositionFactory();
	}

	@Override
	public void sequenceData(int type, DataSequenceTimeBytes data, boolean isLiveData) {
		ControlPosition rec;
		// type 26: control position with dimensions
		if (type == 26) {
			// Any other type is decoded as a plain ControlPosition.
			rec = new ControlPositionWithDimensions(data);
		} else {
			rec = new ControlPosition(data);
		}
		// The id is first looked up as a positioned item. Failing that, it is looked up as a map
		// item, and the record's order picks one of that item's positioned items.
		IPositionedItem controlPoint = this.event.getPositionedItem(rec.getControlPointId());
		if (controlPoint == null) {
			IMapItem control = this.event.getMapItem(rec.getControlPointId());
			if (control != null) {
				int order = rec.getOrder();
				// An order at or past the item count leaves controlPoint null, so the record is
				// dropped silently.
				if (order < control.getPositionedItems().size()) {
					controlPoint = control.getPositionedItems().get(order);
				}
			}
		}
		if (controlPoint != null) {
			// Agrego el dato pundual de la posicion del controlPoint
			IPosition recpos = rec.getPosition();
			// The sample time comes from the sequence entry's time rather than from the decoded
			// position.
			IPosition pos = positionFactory.createPosition(recpos.getLongitude(), recpos.getLatitude(),
					recpos.getHeight(), recpos.getSpeed(), recpos.getDirection(), recpos.getM(), data.getTime(), true,
					recpos.getTrueHeading(), recpos.getRTKStatus(), recpos.getHACC());
			this.listener.gotPositionedItemPosition(controlPoint, pos);
		}
	}

	@Override
	public void sendStaticInformation() {
		// Groups are numbered from 1, and the loop stops at the first index whose UUID key is
		// missing. A gap in numbering therefore hides every later group.
		int index = 1;
		String prefix = PROPERTY_POSITIONED_ITEM + index;
		IParameterSet parameterSet = race.getParameterSet();
		if (parameterSet == null) {
			LOGGER.error("The parameter set is null. Please, check if the race has been correctly initialized");
			return;
		}
		while (parameterSet.isParameter(prefix + PROPERTY_UUID)) {
			UUID uuid = parameterSet.getParameterUUID(prefix + PROPERTY_UUID);
			IPositionedItem control = this.event.getPositionedItem(uuid);
			if (control == null) {
				// An unknown UUID skips the group but still advances the index, so later groups
				// are read.
				prefix = PROPERTY_POSITIONED_ITEM + (++index);
				continue;
			}

			double[] positions = EventFactory.parseStaticPositions(parameterSet, prefix);
			// Double.MAX_VALUE in either coordinate is treated as no configured position, and
			// nothing is sent for that group.
			if (positions[0] != Double.MAX_VALUE && positions[1] != Double.MAX_VALUE) {
				// A group without the Static key counts as not static.
				if (parameterSet.getParameterBoolean(prefix + PROPERTY_STATIC, false)) {
					// Argument slots follow the same order as in sequenceData: positions[0] goes
					// where the longitude goes, positions[1] where the latitude goes, and
					// positions[2] into the M slot.
					IPosition position = POSITION_FACTORY.createPosition(positions[0], positions[1], 0, 0, 0,
							positions[2], event.getEventStartTime(), false, null, null, null);
					// static control: position at the event start time
					this.listener.gotPositionedItemPosition(control, position);
				}
				// position at the race tracking start time
				if (race.isInitialized()) {
					// Sent for every group with coordinates, static or not, once the race is
					// initialized.
					IPosition position = POSITION_FACTORY.createPosition(positions[0], positions[1], 0, 0, 0,
							positions[2], race.getTrackingStartTime(), false, null, null, null);
					this.listener.gotPositionedItemPosition(control, position);
				}
			}
			prefix = PROPERTY_POSITIONED_ITEM + (++index);
		}
	}

	/**
	 * Sets up a receiver so that control point positions will be forwarded to
	 * the <code>listener</code> argument.
	 */
	public static TypeController setup(final IEvent event, final IRace race,
			IPositionedItemPositionListener listener, long fromTime, long toTime) {
		TypeDescriptor descriptor = new TypeDescriptor(event.getId(), race.getId(), 26);
		ControlPositionReceiver receiver = new ControlPositionReceiver(event, race, listener);
		// Orienteering and route sport events only use the static information
		boolean onlyStatic = EventType.ORIENTEERING.equals(event.getEventType())
				|| EventType.ROUTE_SPORT.equals(event.getEventType());
		// Orienteering and route sport events set onlyStatic, which is passed to the controller
		// along with the live time taken from the race.
		return new SequenceTypeController(descriptor, receiver, fromTime, toTime, receiver.getLiveTime(race),
				onlyStatic);
	}
}
