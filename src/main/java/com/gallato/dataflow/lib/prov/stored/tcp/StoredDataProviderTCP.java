/*
 * Runs request/reply calls against a stored-data service over a TCP client socket. Each request
 * method bumps its own counter while holding the lock of its callback map. It then stores the
 * callback under that number and sends a Get message carrying the number as its reference.
 * received() routes each incoming Put record by the upper bits of its id to a handler, which
 * removes the callback stored under the record's refNum and invokes it. Sequence-interval and
 * latest-data requests made before the inherited granted flag is true are queued, and the
 * sendPending override sends and clears them; the other requests are sent at once.
 */
package com.gallato.dataflow.lib.prov.stored.tcp;

import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.IRecordHeader;
import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.data.lib.api.dataserver.sequence.SequenceNumberResult;
import com.gallato.data.lib.api.protocol.Ack;
import com.gallato.data.lib.api.protocol.RequestPermissionReply;
import com.gallato.data.lib.api.provider.ILatestDataCallback;
import com.gallato.data.lib.api.provider.ISequenceDataCallback;
import com.gallato.data.lib.api.provider.ISequenceIntervalCallback;
import com.gallato.dataflow.lib.api.IConnectionPermissionValidator;
import com.gallato.dataflow.lib.api.stored.IStoredDataProvider;
import com.gallato.dataflow.lib.prov.live.tcp.AbstractDataProviderTCP;
import com.gallato.dataflow.lib.prov.live.tcp.CreateObjectId;
import com.gallato.dataflow.lib.prov.stored.tcp.get.GetControlsByCourseArea;
import com.gallato.dataflow.lib.prov.stored.tcp.get.GetEvent;
import com.gallato.dataflow.lib.prov.stored.tcp.get.GetLatestData;
import com.gallato.dataflow.lib.prov.stored.tcp.get.GetRace;
import com.gallato.dataflow.lib.prov.stored.tcp.get.GetSequenceData;
import com.gallato.dataflow.lib.prov.stored.tcp.get.GetSequenceNumber;
import com.gallato.dataflow.lib.prov.stored.tcp.get.GetValidateToken;
import com.gallato.dataflow.lib.prov.stored.tcp.put.PutControlsByCourseArea;
import com.gallato.dataflow.lib.prov.stored.tcp.put.PutEvent;
import com.gallato.dataflow.lib.prov.stored.tcp.put.PutLatestData;
import com.gallato.dataflow.lib.prov.stored.tcp.put.PutRace;
import com.gallato.dataflow.lib.prov.stored.tcp.put.PutSequenceData;
import com.gallato.dataflow.lib.prov.stored.tcp.put.PutSequenceNumber;
import com.gallato.dataflow.lib.prov.stored.tcp.put.PutValidateToken;
import com.gallato.message.system.lib.api.MessageSystemLocator;
import com.gallato.message.system.lib.api.client.IClientRecordCallback;
import com.gallato.message.system.lib.api.client.IClientStateCallback;
import com.gallato.message.system.lib.api.common.Utils;
import com.gallato.model.server.lib.api.user.IValidateTokenCallback;
import com.gallato.util.lib.api.IntIntervals;
import com.gallato.util.lib.api.autolog.Logger;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StoredDataProviderTCP extends AbstractDataProviderTCP implements IClientStateCallback, IClientRecordCallback, IStoredDataProvider {
    private static final Logger LOGGER = Logger.getLogger(StoredDataProviderTCP.class);

    /**
     * Each counter starts at 0, so the first reference number of each kind is 1. It is only read
     * and incremented under the lock of the map on the next line. Numbering is per kind, so two
     * kinds can both use refNum 1, and replies are told apart by their record type.
     */
    private int sequenceIntervalNumber;
    private final Map<Integer, ISequenceIntervalCallback> sequenceIntervalCallbacks;
    private int sequenceDataNumber;
    private final Map<Integer, ISequenceDataCallback> sequenceDataCallbacks;
    private int latestDataNumber;
    private final Map<Integer, ILatestDataCallback> latestDataCallbacks;
    private int raceDataNumber;
    private final Map<Integer, IRaceCallback> raceCallbacks;
    private int eventDataNumber;
    private final Map<Integer, IEventCallback> eventCallbacks;
    private int validateTokenNumber;
    private final Map<Integer, IValidateTokenCallback> validateTokenCallbacks;
    private int controlsByCourseAreaNumber;
    private final Map<Integer, IControlIdsCallback> controlIdsCallbacks;
    /**
     * Both pending lists are guarded by grantedLock and only grow while granted is false. Each
     * entry's callback is already registered in its map, so a queued request only needs to be sent
     * later.
     */
    private final List<GetLatestData> pendingLatestData;
    private final List<GetSequenceNumber> pendingSequenceNumber;
    /**
     * Reading granted and adding to a pending list happen under this one lock, and sendPending
     * drains under it too. So a request is either sent by its caller or found in the next drain,
     * never left queued after the drain.
     */
    private final Object grantedLock = new Object();
    private final int storedDataProviderId;

    public StoredDataProviderTCP(String serviceName, SocketAddress address, String group, String userId, String apiToken, UUID eventId, UUID raceId, IConnectionPermissionValidator connectionPermissionValidator) {
        super(group, userId, apiToken, eventId, raceId, false, connectionPermissionValidator);
        this.sequenceIntervalCallbacks = new HashMap<>();
        this.sequenceDataCallbacks = new HashMap<>();
        this.latestDataCallbacks = new HashMap<>();
        this.raceCallbacks = new HashMap<>();
        this.eventCallbacks = new HashMap<>();
        this.validateTokenCallbacks = new HashMap<>();
        this.controlIdsCallbacks = new HashMap<>();
        this.pendingLatestData = new LinkedList<>();
        this.pendingSequenceNumber = new LinkedList<>();
        // Must be set before the socket is created, because printInfo reads it.
        this.storedDataProviderId = CreateObjectId.generateObjectId();
        // The address is cast to InetSocketAddress, so any other SocketAddress type throws
        // ClassCastException here. This object is passed twice, as state callback and as record
        // callback, so replies arrive in received(). The queue-status lambda ignores its counts,
        // and StoredRecordFactory builds the incoming records.
        this.clientSocket = MessageSystemLocator.getClientSocketFactory().createClientSocket(serviceName, false, false, ((InetSocketAddress) address).getHostName(), ((InetSocketAddress) address).getPort(), this, this, (totalQueue, notSentQueue, outdatedQueue, ackQueue, devicesQueue) -> {
        }, new StoredRecordFactory());
    }

    /**
     * Builds a multi-line description from the socket's service name, host and port plus this
     * object's generated id; there is no newline after the last line.
     */
    public String printInfo() {
        return "********************************************************\n" +
                "SERVICE NAME: " + clientSocket.getServiceName() + "\n" +
                "OBJECT TYPE: StoredDataProviderTCP\n" +
                "OBJECT ID: " + storedDataProviderId + "\n" +
                "CONNECTED TO: " + clientSocket.getHost() + ":" + clientSocket.getPort()
                ;
    }

    @Override
    public String getIdentifier() {
        return null;
    }

    @Override
    public String getRequestStatus(boolean reset) {
        return null;
    }

    @Override
    public void getSequenceInterval(TypeDescriptor typeDescriptor, long fromTime, long toTime, ISequenceIntervalCallback callback) {
        // A zero bound on either side answers at once, on the caller's thread, with
        // SequenceNumberResult.empty. No counter is used and no message is sent. For example,
        // fromTime=0 and toTime=500 gives empty without any network traffic.
        if(fromTime == 0L || toTime == 0L) {
            callback.setSequenceInterval(SequenceNumberResult.empty);
        } else {
            final GetSequenceNumber msg = new GetSequenceNumber(typeDescriptor, fromTime, toTime, callback);
            boolean isGranted;
            // The callback is registered before the message can be sent, so a reply that arrives
            // quickly still finds its entry.
            synchronized (sequenceIntervalCallbacks) {
                sequenceIntervalNumber++;
                msg.setRefNum(sequenceIntervalNumber);
                sequenceIntervalCallbacks.put(sequenceIntervalNumber, callback);
            }

            synchronized (grantedLock) {
                isGranted = granted;
                if (!granted) {
                    pendingSequenceNumber.add(msg);
                }
            }
            // Sending happens outside grantedLock, so socket I/O never holds the lock that
            // sendPending and other callers need.
            if (isGranted) {
                clientSocket.sendMessage(msg);
            }
        }
    }

    @Override
    public void getSequenceData(TypeDescriptor typeDescriptor, IntIntervals intIntervals, Integer firstSequenceNumber, int fetchLimit, ISequenceDataCallback callback) {
        // The message is built with a null callback, so the reply is matched only through
        // sequenceDataCallbacks by refNum. This request is sent straight away, without the granted
        // check that getSequenceInterval and getLatestData make.
        GetSequenceData getSequenceData = new GetSequenceData(typeDescriptor, intIntervals, firstSequenceNumber, fetchLimit, null);
        synchronized (sequenceDataCallbacks) {
            sequenceDataNumber++;
            getSequenceData.setRefNum(sequenceDataNumber);
            sequenceDataCallbacks.put(sequenceDataNumber, callback);
        }
        clientSocket.sendMessage(getSequenceData);
    }

    @Override
    public void getSequenceData(TypeDescriptor typeDescriptor, IntIntervals intIntervals, Integer firstSequenceNumber, int fetchLimit, List<UUID> trackedObjectIds, ISequenceDataCallback callback) {
        LOGGER.info("getSequenceData filtering by tracked objects is not implemented yet");
        // trackedObjectIds is not passed on; the request is the same as a call to the
        // five-argument overload.
        getSequenceData(typeDescriptor, intIntervals, firstSequenceNumber, fetchLimit, callback);
    }

    @Override
    public void getLatestData(TypeDescriptor typeDescriptor, List<UUID> objectIds, ILatestDataCallback callback) {
        final GetLatestData msg = new GetLatestData(typeDescriptor, objectIds, callback);
        boolean isGranted;
        synchronized (latestDataCallbacks) {
            latestDataNumber++;
            msg.setRefNum(latestDataNumber);
            latestDataCallbacks.put(latestDataNumber, callback);
        }
        synchronized (grantedLock) {
            isGranted = granted;
            if (!granted) {
                pendingLatestData.add(msg);
            }
        }
        if(isGranted) {
            clientSocket.sendMessage(msg);
        }
    }

    @Override
    public void addSetting(String name, Object value) {

    }

    @Override
    protected void sendPending() {
        final List<GetLatestData> usedPendingLatestData;
        synchronized (grantedLock) {
            // Copying and clearing under the lock, then sending outside it, keeps I/O out of the
            // critical section. A request that gets queued after the copy stays in the list for a
            // later drain.
            usedPendingLatestData = new ArrayList<>(pendingLatestData);
            pendingLatestData.clear();
        }
        for (GetLatestData latestData : usedPendingLatestData) {
            clientSocket.sendMessage(latestData);
        }
        // Queued latest-data requests are always sent before queued sequence-interval requests,
        // whatever order they were made in.
        final List<GetSequenceNumber> usedPendingSequenceNumbers;
        synchronized (grantedLock) {
            usedPendingSequenceNumbers = new ArrayList<>(pendingSequenceNumber);
            pendingSequenceNumber.clear();
        }
        for (GetSequenceNumber sequenceNumber : usedPendingSequenceNumbers) {
            clientSocket.sendMessage(sequenceNumber);
        }
    }

    @Override
    public void receivedAck(Ack ack) {

    }

    @Override
    public void received(IRecord record) {
        IRecordHeader header = record.getHeader();
        // The permission reply is matched on its exact id before any masking, so it never reaches
        // the switch.
        if (header.getId() == RequestPermissionReply.ID)
            requestPermissionReply((RequestPermissionReply) record);
        else
            // the upper 16 bits of the id select the record type
            switch (header.getId() & ~0xffff) {
                // Only the upper 16 bits survive the mask. For example, an id of 0x00030005
                // becomes 0x00030000, so every id sharing those upper bits reaches the same case.
                case PutSequenceNumber.ID:
                    getSequenceIntervalCallback((PutSequenceNumber) record);
                    break;
                case PutSequenceData.ID:
                    getSequenceDataCallback((PutSequenceData) record);
                    break;
                case PutLatestData.ID:
                    getLatestDataCallback((PutLatestData) record);
                    break;
                case PutEvent.ID:
                    getEventCallback((PutEvent) record);
                    break;
                case PutValidateToken.ID:
                    getValidateTokenCallback((PutValidateToken) record);
                    break;
                case PutRace.ID:
                    getRaceCallback((PutRace) record);
                    break;
                case PutControlsByCourseArea.ID:
                    getControlsByCourseAreaCallback((PutControlsByCourseArea) record);
                    break;
                default:
                    // Records whose masked id matches no case are logged and dropped; no callback
                    // is removed.
                    LOGGER.error(Utils.getUnknownRecordMessage(record.getHeader()));
                    break;
            }
    }

    private void getSequenceIntervalCallback(PutSequenceNumber record) {
        final ISequenceIntervalCallback sequenceIntervalCallback;
        synchronized (sequenceIntervalCallbacks) {
            // Each request has one reply, so its entry is removed: a second reply with the same
            // refNum finds nothing.
            sequenceIntervalCallback = sequenceIntervalCallbacks.remove(record.getRefNum());
        }
        // A refNum with no entry (unknown, or already answered) yields null and the reply is
        // dropped. The callback runs after the lock is released, so a slow callback does not block
        // new requests of this kind.
        if (sequenceIntervalCallback != null) {
            sequenceIntervalCallback.setSequenceInterval(record.getData());
        }
    }

    private void getSequenceDataCallback(PutSequenceData record) {
        final ISequenceDataCallback sequenceDataCallback;
        synchronized (sequenceDataCallbacks) {
            sequenceDataCallback = sequenceDataCallbacks.remove(record.getRefNum());
        }
        if (sequenceDataCallback != null) {
            // The map entry is removed on the first reply, so a second reply with the same refNum
            // finds nothing and is dropped.
            sequenceDataCallback.setSequenceData(record.getData());
        }
    }

    private void getLatestDataCallback(PutLatestData record) {
        final ILatestDataCallback latestDataCallback;
        synchronized (latestDataCallbacks) {
            latestDataCallback = latestDataCallbacks.remove(record.getRefNum());
        }
        if (latestDataCallback != null) {
            // Removed on the first reply like the other handlers, so each latest-data request gets
            // at most one setLatestData call.
            latestDataCallback.setLatestData(record.getData());
        }
    }

    private void getEventCallback(PutEvent record) {
        final IEventCallback eventCallback;
        synchronized (eventCallbacks) {
            eventCallback = eventCallbacks.remove(record.getRefNum());
        }
        if (eventCallback != null) {
            eventCallback.setEvent(record.getEvent());
        }
    }

    private void getValidateTokenCallback(PutValidateToken record) {
        final IValidateTokenCallback validateTokenCallback;
        synchronized (validateTokenCallbacks) {
            validateTokenCallback = validateTokenCallbacks.remove(record.getRefNum());
        }
        if (validateTokenCallback != null) {
            // Passes both the validity flag and the permission types from the reply, so the
            // callback gets them together.
            validateTokenCallback.validate(record.isValid(), record.getPermissionTypes());
        }
    }

    private void getRaceCallback(PutRace record) {
        final IRaceCallback raceCallback;
        synchronized (raceCallbacks) {
            raceCallback = raceCallbacks.remove(record.getRefNum());
        }
        if (raceCallback != null) {
            // The race callback receives both the event and the race carried in one reply record.
            raceCallback.setRace(record.getEvent(), record.getRace());
        }
    }

    private void getControlsByCourseAreaCallback(PutControlsByCourseArea record) {
        final IControlIdsCallback controlIdsCallback;
        synchronized (controlIdsCallbacks) {
            controlIdsCallback = controlIdsCallbacks.remove(record.getRefNum());
        }
        if (controlIdsCallback != null) {
            controlIdsCallback.setControlIds(record.getControlPointIds());
        }
    }

    @Override
    public void disconnected(Exception e) {

    }

    @Override
    public void getEvent(UUID eventId, IEventCallback callback) {
        GetEvent event;
        synchronized (eventCallbacks) {
            eventDataNumber++;
            // Here the reference number goes into the message constructor instead of setRefNum,
            // but it is still taken inside the same lock that registers the callback. The message
            // is sent without checking granted.
            event = new GetEvent(eventDataNumber, eventId);
            eventCallbacks.put(eventDataNumber, callback);
        }

        clientSocket.sendMessage(event);
    }

    @Override
    public void cleanEvent(UUID eventId) {

    }

    @Override
    public void validateToken(UUID eventId, String apiToken, String referer, IValidateTokenCallback callback) {
        GetValidateToken msg;
        synchronized (validateTokenCallbacks) {
            validateTokenNumber++;
            // The referer argument is not put into the message; only the event id and the token
            // are sent.
            msg = new GetValidateToken(validateTokenNumber, eventId, apiToken);
            validateTokenCallbacks.put(validateTokenNumber, callback);
        }

        clientSocket.sendMessage(msg);
    }

    @Override
    public void getRace(UUID eventId, UUID raceId, IRaceCallback callback) {
        GetRace msg;
        synchronized (raceCallbacks) {
            raceDataNumber++;
            msg = new GetRace(raceDataNumber, eventId, raceId);
            raceCallbacks.put(raceDataNumber, callback);
        }
        clientSocket.sendMessage(msg);
    }

    @Override
    public void cleanRace(UUID race) {

    }

    @Override
    public void getMapItemsByCourseArea(UUID eventId, int courseAreaId, IControlIdsCallback callback) {
        GetControlsByCourseArea msg;
        synchronized (controlIdsCallbacks) {
            controlsByCourseAreaNumber++;
            // Numbered from controlsByCourseAreaNumber, and the reply arrives as
            // PutControlsByCourseArea, whose control point ids go to the callback.
            msg = new GetControlsByCourseArea(controlsByCourseAreaNumber, eventId, courseAreaId);
            controlIdsCallbacks.put(controlsByCourseAreaNumber, callback);
        }

        clientSocket.sendMessage(msg);
    }

    @Override
    public void getCompetitorIdsByClassId(UUID eventId, String[] classIds, ICompetitorIdsCallback callback) {
        LOGGER.error("Implement the getCompetitorIdsByClassId");
    }

    @Override
    public void close() {
        // Only the socket is stopped; callbacks still in the maps and requests still in the
        // pending lists are left in place and are not invoked.
        clientSocket.stop();
    }
}
