/*
 * Handles online messages about an event's controls, dispatching on the message kind. Kind 18
 * carries real-time control positions as text and routes them to matching race subscribers. Kinds
 * 34 and 33 carry a serialized map item that is added or updated in the event. Kind 35 deletes a
 * control by id. For static positioned items, added or moved controls also push positions to every
 * race subscriber. Registered IMapItemsListener instances are told about each add, update and
 * delete.
 */
package com.gallato.subscription.lib.impl.control;

import com.gallato.dataflow.lib.api.data.DataOnlineMessage;
import com.gallato.model.lib.api.data.IPosition;
import com.gallato.model.lib.api.data.IPositionFactory;
import com.gallato.model.lib.api.event.IEvent;
import com.gallato.model.lib.api.event.IRace;
import com.gallato.model.lib.api.map.IMapItem;
import com.gallato.model.lib.api.map.IPositionedItem;
import com.gallato.model.lib.api.spatial.ISimplePosition;
import com.gallato.model.lib.impl.data.DefaultPositionFactory;
import com.gallato.model.lib.impl.data.Position;
import com.gallato.model.lib.impl.map.MapItem;
import com.gallato.model.lib.impl.map.PositionedItem;
import com.gallato.subscription.lib.api.SubscriptionLocator;
import com.gallato.subscription.lib.api.map.IMapItemsListener;
import com.gallato.subscription.lib.impl.RaceSubscriber;
import com.gallato.subscription.lib.impl.gms.AbstractOnlineDataGSMReceiver;
import com.gallato.subscription.lib.impl.gms.IOnlineDataGMSReceiver;
import com.gallato.util.lib.api.autolog.Logger;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ControlsReceiver extends AbstractOnlineDataGSMReceiver implements IOnlineDataGMSReceiver {

    private static final Logger LOGGER = Logger.getLogger(ControlsReceiver.class);

    private final IEvent event;
    /**
     * Guarded by its own monitor. Every add, remove and notification loop locks the list.
     */
    private final List<IMapItemsListener> listeners;
	private final IPositionFactory positionFactory;

    public ControlsReceiver(IEvent event) {
        this.event = event;
        this.listeners = new ArrayList<IMapItemsListener>();
		this.positionFactory = new DefaultPositionFactory();
    }

    public void addListener(IMapItemsListener controlsListener) {
        synchronized (this.listeners) {
            this.listeners.add(controlsListener);
        }
    }

    public void removeListener(IMapItemsListener controlsListener) {
        synchronized (this.listeners) {
            this.listeners.remove(controlsListener);
        }
    }

    @Override
    public void onlineMessage(DataOnlineMessage dataOnlineMessage) {
        //here we handle realtime control positions and control changes

        IMapItem control = null;
        // Kinds outside 18, 33, 34 and 35 fall through the switch with no effect.
        switch (dataOnlineMessage.getKind()) {
        	
        	case 18: // realtime control positions
        		// The message object id names the race here. If it is not in the event, the
        		// positions are ignored.
        		IRace race = event.getRace(dataOnlineMessage.getObjectId());
        		if (race != null) {
        			try {
        				sendControlPointPositions(race, dataOnlineMessage.getText());
        			} catch (Exception e) {
    					LOGGER.error("Error parsing the message", e);
    				}
        		}
        		break;
        		
            case 34: // control created

                try {
                    control = new MapItem(ByteBuffer.wrap(dataOnlineMessage.getBlob()));
                } catch (BufferUnderflowException e) {
                    LOGGER.error("Error reading a control from the server", e);
                    return;
                }
                // The control is registered in the event before listeners hear about it, so a
                // listener can look it up.
                event.addControl(control);
                synchronized (this.listeners) {
                    // Iterating a copy means a listener that adds or removes listeners on this
                    // thread cannot break the loop. The lock is reentrant, so such calls still
                    // succeed.
                    List<IMapItemsListener> myListeners = new ArrayList<IMapItemsListener>(this.listeners);
                    for (IMapItemsListener listener : myListeners) {
                    	// Each listener is isolated, so one failing consumer does not stop the
                    	// others from being notified.
                    	try {
                            listener.addMapItem(dataOnlineMessage.getTimestamp(), control);
                        } catch (Exception e) {
                            LOGGER.error("Error on the consumer app", e);
                        }
                    }
                }
                // Each static positioned item is sent to every race subscriber twice. The first
                // copy is stamped with the event start time and the second with that subscriber's
                // race tracking start time. Subscribers are not filtered by race.
                for (int i=0; i < control.getPositionedItems().size(); i++) {
                    IPositionedItem positionedItem = control.getPositionedItems().get(i);
                    if (positionedItem.isStatic()) {
                        ISimplePosition position = ((PositionedItem)positionedItem).getCurrentPosition();
                        Position newPosition = new Position(event.getEventStartTime(), position.getLongitude(),
                        		position.getLatitude(), position.getHeight(), 0, 0, 0, false);
                        final List<RaceSubscriber> raceSubscribers = SubscriptionLocator.getSusbcriberFactory().getRaceSubscribers();
                        for (RaceSubscriber raceSubscriber : raceSubscribers) {
                            raceSubscriber.updateControlPointPosition(event.getId(), positionedItem, newPosition);
                            raceSubscriber.updateControlPointPosition(event.getId(), positionedItem, new Position(raceSubscriber.getRace().getTrackingStartTime(), position.getLongitude(),
                            		position.getLatitude(), position.getHeight(), 0, 0, 0, false));
                        }
                    }
                }
                break;

            case 33: // control updated

                try {
                    control = new MapItem(ByteBuffer.wrap(dataOnlineMessage.getBlob()));
                } catch (BufferUnderflowException e) {
                    LOGGER.error("Error reading a control from the server", e);
                    return;
                }
                // The comparison runs before updateControl, while the event still holds the
                // previous control.
                IMapItem oldControl = event.getMapItem(control.getId());
                // Old and new positioned items are matched by index. When the counts differ, no
                // positions are pushed, but the control is still updated below.
                if (oldControl != null && oldControl.getPositionedItems().size() == control.getPositionedItems().size()) {
                    for (int i=0; i < control.getPositionedItems().size(); i++) {
                        PositionedItem positionedItem = (PositionedItem) control.getPositionedItems().get(i);
                        PositionedItem oldControlPoint = (PositionedItem) oldControl.getPositionedItems().get(i);
                        if (positionedItem.isStatic()) {
                            ISimplePosition position = positionedItem.getCurrentPosition();
                            // Only a change in latitude or longitude triggers an update. A change
                            // in height alone sends nothing.
                            if (oldControlPoint.getCurrentPosition().getLatitude() != position.getLatitude() ||
                                    oldControlPoint.getCurrentPosition().getLongitude() != position.getLongitude()) {

                                // New static position at the event start time and at each race's tracking start time
                                IPosition newPosition = positionFactory.createPosition(position.getLongitude(),
                                        position.getLatitude(), position.getHeight(), 0, 0, 0, event.getEventStartTime()
                                        , false, null, null, null);
                                final List<RaceSubscriber> raceSubscribers = SubscriptionLocator
                                        .getSusbcriberFactory().getRaceSubscribers();
                                for (RaceSubscriber raceSubscriber : raceSubscribers) {
                                    // The existing positioned item instance is passed, not the
                                    // freshly decoded one, so subscribers receive the object they
                                    // already know.
                                    raceSubscriber.updateControlPointPosition(event.getId(), oldControlPoint, newPosition);
                                    raceSubscriber.updateControlPointPosition(event.getId(), oldControlPoint,
                                    		new Position(raceSubscriber.getRace().getTrackingStartTime(),
                                            		position.getLongitude(), position.getLatitude(), position.getHeight(), 0, 0, 0, false));
                                }
                            }
                        }
                    }
                }

                // A null result skips listener notification.
                control = this.event.updateControl(control);
                if (control != null) {
	                synchronized (this.listeners) {
	                    List<IMapItemsListener> myListeners = new ArrayList<IMapItemsListener>(this.listeners);
	                    for (IMapItemsListener listener : myListeners) {
	                        try {
	                            listener.updateMapItem(dataOnlineMessage.getTimestamp(), control);
	                        } catch (Exception e) {
	                            LOGGER.error("Error on the consumer app", e);
	                        }
	                    }
	                }
                }
                break;

            case 35: // control destroyed

                // The object id is the control id, and it is removed from the event before
                // listeners are told.
                UUID controlId = dataOnlineMessage.getObjectId();
                this.event.deleteControl(controlId);
                synchronized (this.listeners) {
                    List<IMapItemsListener> myListeners = new ArrayList<IMapItemsListener>(this.listeners);
                    for (IMapItemsListener listener : myListeners) {
                        try {
                            listener.deleteMapItem(dataOnlineMessage.getTimestamp(), controlId);
                        } catch (Exception e) {
                            LOGGER.error("Error on the consumer app", e);
                        }
                    }
                }
                break;
        }
    }

	/**
	 * Expects "start#rec#rec...", where start is the tracking start time in the same units as
	 * sample times. Each rec holds at least six ';'-separated fields: UUID, an unused field,
	 * longitude, latitude and two more unused fields. Example: "1000#<uuid>;a;2.5;41.3;b;c" sends
	 * longitude 2.5 and latitude 41.3 at time 1000.
	 */
	private void sendControlPointPositions(IRace race, String message) {
		if (message == null) {
			LOGGER.error("Received null message");
			return;
		}
		String[] controlsString = message.split("#");
		long trackingStartTime = 0;
		if (controlsString.length > 0) {
			// A non-numeric header throws NumberFormatException, which is caught and logged in
			// onlineMessage.
			trackingStartTime = Long.parseLong(controlsString[0]);
		}
		// A zero start time rejects the whole message.
		if (trackingStartTime == 0) {
			LOGGER.error("Invalid message for the initialized race");
			return;
		}
		for (int i=1; i< controlsString.length; i++) {
			// The limit of 6 keeps any further ';' inside the last field. Records with fewer
			// fields are skipped, as are UUIDs unknown to the event.
			String[] controlString = controlsString[i].split(";", 6);
			if (controlString.length == 6) {
				IPositionedItem control = this.event.getPositionedItem(UUID.fromString(controlString[0]));
				if (control != null) {
					parseAndSendPosition(race, control, trackingStartTime, controlString[2], controlString[3]);
				}
			}
		}
	}

	/**
	 * Only subscribers whose race id matches the message's race are updated. Unparsable
	 * coordinates are logged, and no subscriber is called.
	 */
	private void parseAndSendPosition(IRace race, IPositionedItem control, long sampleTime, String lon, String lat) {
		try {
			Position position = new Position(sampleTime, Double.parseDouble(lon),
					Double.parseDouble(lat), 0, 0, 0, 0, false);
			final List<RaceSubscriber> raceSubscribers = SubscriptionLocator.getSusbcriberFactory().getRaceSubscribers();
			for (RaceSubscriber raceSubscriber : raceSubscribers) {
				if (race.getId().equals(raceSubscriber.getRace().getId())) {
					try {
						raceSubscriber.updateControlPointPosition(event.getId(), control, position);
					} catch (Exception e) {
						LOGGER.error("Error on the consumer app", e);
					}
				}
			}
		} catch (NumberFormatException nfe) {
			LOGGER.error("Error parsing the coordinates", nfe);
		}
	}

	@Override
	public boolean listenerEquals(Object listener) {
        synchronized (this.listeners) {
            return this.listeners.equals(listener);
        }
	}

	@Override
	public boolean isCompatible(int kind) {
		// These are the same four kinds that onlineMessage handles.
		return 34 == kind ||
    			35 == kind ||
    			33 == kind ||
    			18 == kind;
	}
}
