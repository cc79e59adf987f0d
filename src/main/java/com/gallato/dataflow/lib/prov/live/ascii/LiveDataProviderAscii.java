/*
 * Replays a text dump file as a live data feed at a hundred times its recorded speed. Each line
 * starts with a timestamp, and after a line is handled a one-shot timer on the IO service waits
 * for the gap to the next timestamp divided by speedup before reading the next line, so all
 * reading and delivery happen in IO service callbacks. Subscription and connection-listener
 * changes are also queued as service callbacks, because they share the subscription table,
 * listener list and online flag with the replay. Lines reading connected and disconnected switch
 * the online state, data lines are delivered only while online, and end of file sends a LIVE STOP
 * message to listeners of every event seen.
 */
package com.gallato.dataflow.lib.prov.live.ascii;

import com.gallato.asio.lib.api.Asio;
import com.gallato.asio.lib.api.IHandleCustomCallback;
import com.gallato.asio.lib.api.IHandleTimeout;
import com.gallato.asio.lib.api.IOMessageCode;
import com.gallato.asio.lib.api.IOService;
import com.gallato.asio.lib.api.Timer;
import com.gallato.data.lib.api.dataserver.IData;
import com.gallato.data.lib.api.dataserver.TypeDescriptor;
import com.gallato.data.lib.api.dataserver.latest.DataLatestBytes;
import com.gallato.data.lib.api.dataserver.sequence.DataSequenceTimeBytes;
import com.gallato.dataflow.lib.api.data.DataHelper;
import com.gallato.dataflow.lib.api.data.DataOnlineMessage;
import com.gallato.dataflow.lib.api.live.IConnectionListener;
import com.gallato.dataflow.lib.api.live.ILiveDataListener;
import com.gallato.dataflow.lib.api.live.ILiveDataProvider;
import com.gallato.dataflow.lib.api.live.ITimeOfServer;
import com.gallato.dataflow.lib.prov.live.provider.Subscriptions;
import com.gallato.datatypes.lib.api.DataTypes;
import com.gallato.util.lib.api.Duration;
import com.gallato.util.lib.api.TimeUtils;
import com.gallato.util.lib.api.autolog.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class LiveDataProviderAscii implements ILiveDataProvider {
    private static final Logger logger = Logger.getLogger(LiveDataProviderAscii.class);
    /**
     * Divisor applied to timestamp gaps, so a gap of 1500 between lines becomes a 15 ms wait.
     */
    private static final long speedup = 100;
    private final IOService service;
    private final BufferedReader reader;
    private final Subscriptions subs = new Subscriptions();
    private final List<IConnectionListener> connectionListeners = new LinkedList<IConnectionListener>();
    /**
     * Event UUIDs of every data line parsed while online, whatever its type turned out to be; used
     * at end of file to address the LIVE STOP message.
     */
    private final Set<UUID> events = new HashSet<UUID>();
    /**
     * Latest pending one-shot wait, which unsubscribe cancels to stop the replay; it stays null
     * until the first line has been handled.
     */
    private Timer timer;
    /**
     * Timestamp of the previous line; -1 means none yet, which makes the first delta zero.
     */
    private long currentTime = -1;
    /**
     * Set by a connected line and cleared by a disconnected line; data lines are ignored while it
     * is false.
     */
    private boolean online = false;

    public LiveDataProviderAscii(final IOService service, final File dumpfile) throws FileNotFoundException {
        this.service = service;
        this.reader = new BufferedReader(new FileReader(dumpfile));
        // Queues the first read on the IO service, so the replay starts without waiting for any
        // subscribe call.
        service.addCustomCallback(customCallback);
    }

    @Override
    public boolean isLiveConnected() {
        // Reports connected for the whole replay, independent of the connected and disconnected
        // lines in the dump.
        return true;
    }

    @Override
    public String getIdentifier() {
        return "Ascii";
    }

    @Override
    public void getTimeOfServer(final ITimeOfServer callback) {
        // Answers with the local current UTC time, since the dump carries no server clock.
        callback.gotTimeOfServer(TimeUtils.getUTCTime(), 0);
    }

    @Override
    public void addConnectionListener(final IConnectionListener listener) {
        service.addCustomCallback(new IHandleCustomCallback() {
            @Override
            public void handle_custom_callback() {
                connectionListeners.add(listener);
                // A listener added after a connected line has been replayed is told at once,
                // instead of waiting for the next connected line.
                if (online) {
                    listener.connected();
                }
            }
        });
    }

    @Override
    public void removeConnectionListener(final IConnectionListener listener) {
        service.addCustomCallback(new IHandleCustomCallback() {
            @Override
            public void handle_custom_callback() {
                connectionListeners.remove(listener);
            }
        });
    }

    @Override
    public void subscribe(final TypeDescriptor descriptor, final ILiveDataListener listener) {
        service.addCustomCallback(new IHandleCustomCallback() {
            @Override
            public void handle_custom_callback() {
                // Registration is queued on the IO service, where the replay also reads the
                // subscription table.
                subs.setListener(descriptor, listener);
            }
        });
    }

    @Override
    public void unsubscribe(final TypeDescriptor descriptor, final ILiveDataListener listener) {
        service.addCustomCallback(new IHandleCustomCallback() {
            @Override
            public void handle_custom_callback() {
                try {
                    subs.clearListener(descriptor, listener);
                    // Cancelling the pending timer ends the replay, because nothing else schedules
                    // the next line, so the file is closed too.
                    if (subs.isEmpty() && timer != null) {
                        timer.cancel();
                        reader.close();
                    }
                } catch (Subscriptions.NotSet ex) {
                    // An unknown descriptor and listener pair is only logged, and the replay goes
                    // on.
                    logger.warn(null, ex);
                } catch (IOException ex) {
                    logger.error(null, ex);
                }
            }
        });
    }

    private static byte[] hexStringToBytes(String st) {
        // Two hex digits make one byte; with an odd length the last digit is dropped, because the
        // loop needs both digits of a pair.
        byte[] bytes = new byte[st.length() / 2];
        for (int i = 0; i + 1 < st.length(); i += 2) {
            int v = 16 * Character.digit(st.charAt(i), 16) + Character.digit(st.charAt(i + 1), 16);
            // Values from 0x80 up are shifted into the signed byte range, e.g. "ff" gives 255 and
            // then -1.
            if (v >= 0x80) {
                v -= 256;
            }
            bytes[i / 2] = (byte)v;
        }
        return bytes;
    }

    private final IHandleCustomCallback customCallback = new IHandleCustomCallback() {
        @Override
        public void handle_custom_callback() {
            // Reads only the first line; every later line is read from handleTimeout.
            read_and_process_line();
        }
    };
    private final IHandleTimeout handleTimeout = new IHandleTimeout() {
        @Override
        public void handle_timeout(IOMessageCode error) {
            // Only a wait that ended normally reads the next line, so a cancelled timer ends the
            // chain of reads.
            if (error.isOK()) {
                read_and_process_line();
            }
        }
    };

    private void read_and_process_line() {
        String line = readline();
        if (line != null) {
            // Integer division: a gap of 250 becomes a 2 ms wait, and any gap under 100 becomes no
            // wait.
            long delta = process_line(line) / speedup;
            // Each handled line schedules exactly one next read, so there is a single chain of
            // reads and timer always holds its latest wait.
            timer = Asio.waitFromNowOnce(service, new Duration(delta, Duration.Unit.MILLISECONDS), handleTimeout);
        } else {
            // End of the dump: tell every event seen so far that live data stopped
            int type = 50;
            // The message carries the current time and the LIVE STOP text and is encoded once for
            // all listeners.
            byte[] data = DataHelper.dataToBytes(
                new DataOnlineMessage(
                    TimeUtils.getUTCTime(), 0, null, null, "LIVE STOP", null
                )
            );
            for (UUID event : events) {
                // Only listeners subscribed without a race receive it, since the descriptor
                // carries no race.
                List<ILiveDataListener> listeners = subs.getListener(new TypeDescriptor(event, type));
                if (listeners != null) {
                    for (ILiveDataListener listener : listeners) {
                        listener.liveData(data);
                    }
                }
            }
        }
    }

    private long process_line(String line) {
        line = line.trim();
        // Blank lines cost no delay and leave currentTime unchanged.
        if (line.isEmpty()) {
            return 0;
        }
        String[] items = line.split(" ");
        long delta = 0;
        if (items.length >= 1) {
            long time = Long.parseLong(items[0]);
            // A non-positive previous time gives zero, so the first line causes no wait; e.g.
            // times 1000 then 1300 give a delta of 300.
            delta = (currentTime <= 0 ? 0 : time - currentTime);
            currentTime = time;
        }
        // A repeated connected line while already online matches neither state check and ends up
        // logged as ignored.
        if (items.length == 2 && "connected".equalsIgnoreCase(items[1]) && !online) {
            online = true;
            for (IConnectionListener listener : connectionListeners) {
                listener.connected();
            }
            return delta;
        }
        if (items.length == 2 && "disconnected".equalsIgnoreCase(items[1]) && online) {
            online = false;
            for (IConnectionListener listener : connectionListeners) {
                listener.disconnected();
            }
            return delta;
        }
        // Only lines of six to eight tokens are data lines; the race token is optional and the hex
        // payload may be absent.
        if (online && items.length >= 6 && items.length <= 8) {
            // time type date clock seq|id event [race] data
            int type = Integer.parseInt(items[1], 16);
            // Date and clock tokens are joined back with a space because the split separated them.
            long sampletime = TimeUtils.parseDate(items[2] + " " + items[3]).getTime();
            UUID event = UUID.fromString(items[5]);

            // A seventh token with the 36-character UUID shape and a dash at index 8 is taken as a
            // race; anything else there is payload.
            UUID race = items.length >= 7 && (items[6].length() == 36 && items[6].charAt(8) == '-')
                    ? UUID.fromString(items[6]) : null;
            
            // Payload is the token after event or race; with six tokens, or seven where the
            // seventh is a race, bytes stays null.
            byte[] bytes =
                    race == null && items.length == 7
                    ? hexStringToBytes(items[6])
                    :
                    race != null && items.length == 8
                    ? hexStringToBytes(items[7])
                    : null;

            IData data = null;
            // The fifth token is a sequence number for sequence-time types and a UUID id for
            // latest types; any other type leaves data null and the line is logged as ignored.
            if (DataTypes.isSequenceTimeType(type)) {
                long seq = Long.parseLong(items[4]);
                data = new DataSequenceTimeBytes(seq, sampletime, bytes);
            } else if (DataTypes.isLatestType(type)) {
                UUID id = UUID.fromString(items[4]);
                data = new DataLatestBytes(id, sampletime, bytes);
            }

            // Recorded before the type check, so events whose lines were ignored still get LIVE
            // STOP at end of file.
            events.add(event);
            if (data != null) {
                byte[] databytes = DataHelper.dataToBytes(data);

                // Lines with a race reach only listeners of that event, race and type; the rest
                // reach listeners of event and type.
                List<ILiveDataListener> listeners =
                        race != null
                        ? subs.getListener(new TypeDescriptor(event, race, type))
                        : subs.getListener(new TypeDescriptor(event, type));

                if (listeners != null) {
                    for (ILiveDataListener listener : listeners) {
                        listener.liveData(databytes);
                    }
                }
                // Ignored lines below return zero, so the next line follows them without waiting,
                // while currentTime has already moved to their timestamp.
                return delta;
            }
        }
        logger.warn("Ignored: " + line);
        return 0;
    }

    /**
     * Closes the reader at end of file and on a read error; both return null and so both end the
     * replay. Unsubscribing the last listener closes it too.
     */
    private String readline() {
        String line = null;
        try {
            line = reader.readLine();
            if (line == null) {
                reader.close();
            }
        } catch (IOException ex) {
            logger.error(null, ex);
            try {
                // A failure while closing after a read error is dropped, the read error having
                // been logged already.
                reader.close();
            } catch (IOException ex1) { }
        }
        return line;
    }
}
