/*
 * Contract for a record of an object passing a route control point. It carries identity,
 * coordinates, the linked route control point and its sequence, plus mutable passing time, passing
 * state, position timestamp and a sent flag. It is Comparable, so passings can be sorted.
 */
package com.gallato.model.server.lib.api.controlpassing;

import com.gallato.model.server.lib.api.route.IRouteControlPoint;

import java.util.UUID;

public interface IControlPassing extends Comparable<IControlPassing> {
	
	public UUID getId();

	public long getPassingTime();

	public void setPassingTime(long passingTime);

	public double getLatitude();

	public double getLongitude();

	public UUID getControlPointId();

	public ControlPassingState getControlPassingState();

	public void setControlPassingState(ControlPassingState passingState);

	public long getPositionTimeStamp();

	public void setPositionTimeStamp(long positionTimeStamp);

	public IRouteControlPoint getRouteControlPoint();

	public UUID getRouteControlPointId();

	public long  getControlPointSequence();

	public boolean isSent();

	public void setSent(boolean sent);

}
