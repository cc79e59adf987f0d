/*
 * Turns a received record's header and payload buffer into a record object for the live TCP
 * provider. The record kind is chosen from the header id with its low 16 bits masked off, so ids
 * differing only in those bits build the same class; an id matching no listed kind gives null.
 */
package com.gallato.dataflow.lib.prov.live.tcp.provider;

import com.gallato.asio.lib.api.protocol.Shutdown;
import com.gallato.data.lib.api.IRecord;
import com.gallato.data.lib.api.dataserver.ConnectionStatus;
import com.gallato.data.lib.api.dataserver.EventRaceWithData;
import com.gallato.data.lib.api.dataserver.EventWithData;
import com.gallato.data.lib.api.dataserver.HandleAlias;
import com.gallato.data.lib.api.dataserver.HandleWithData;
import com.gallato.data.lib.api.dataserver.LiveDataRequest;
import com.gallato.data.lib.api.dataserver.LiveDataRequestResponse;
import com.gallato.data.lib.api.device.Message;
import com.gallato.data.lib.api.protocol.AbstractRecordFactory;
import com.gallato.data.lib.api.protocol.RecordInfo;
import com.gallato.data.lib.api.protocol.SignIn;
import com.gallato.data.lib.api.protocol.UTCTime;

import java.nio.ByteBuffer;

public class RecordFactoryProvider extends AbstractRecordFactory {
    /**
     * Get record from buffer.
     * 
     * @param header
     * a record header
     *
     * @param buff
     * a buffer holding the payload of the record
     *
     * @return a record, or null if the record id is unknown
     */
    @Override
    public IRecord fromBuffer(final RecordInfo header, final ByteBuffer buff) {
        // the upper 16 bits of the id select the record kind
        switch (header.getId() & ~0xffff) {
            // For example an id of 0x00030007 is matched as 0x00030000.
            case HandleWithData.ID:
                return new HandleWithData(header, buff);
            case LiveDataRequest.ID:
                // A request id is decoded through LiveDataRequestResponse.create, so incoming
                // records with that id are parsed as responses.
                return LiveDataRequestResponse.create(header, buff);
            case SignIn.ID:
                return new SignIn(header, buff);
            case UTCTime.ID:
                // These kinds are built from the payload alone; the header is not passed on.
                return new UTCTime(buff);
            case ConnectionStatus.ID:
                return new ConnectionStatus(buff);
            case HandleAlias.ID:
                return new HandleAlias(buff);
            case Shutdown.ID:
                // Shutdown comes from the asio protocol package and is built through its own
                // create method.
                return Shutdown.create(header, buff);
            case Message.ID:
                return new Message(header, buff);
            case EventRaceWithData.ID:
                return new EventRaceWithData(header, buff);
            case EventWithData.ID:
                return new EventWithData(header, buff);
            default:
                // Unknown kinds return null rather than throwing, so the caller must handle a null
                // record.
                return null;
        }
    }
}
