package com.gallato.subscription.lib.impl.ws;

import com.gallato.model.lib.api.ModelLocator;
import com.gallato.model.lib.api.data.IControlPassing;
import com.gallato.model.lib.api.data.IPosition;
import com.gallato.model.lib.api.data.IPositionSnapped;
import com.gallato.model.lib.api.event.IRace;
import com.gallato.model.lib.api.map.IMapItem;
import com.gallato.model.lib.impl.data.Position;
import com.gallato.subscription.lib.impl.IInternalStatusListener;
import com.gallato.subscription.lib.impl.Subscriptions;
import com.gallato.subscription.lib.impl.competitor.PositionSnapped;
import com.gallato.subscription.lib.impl.control.ControlPassing;
import com.gallato.subscription.lib.impl.control.ControlPassings;
import com.gallato.subscription.lib.impl.gms.GMSSubscriptionsReceiver;
import com.gallato.subscription.lib.impl.io.IUserMessage;
import com.gallato.subscription.lib.impl.io.controllers.SequenceTypeController;
import com.gallato.subscription.lib.impl.io.controllers.TypeController;
import com.gallato.util.lib.api.TimeUtils;
import com.gallato.util.lib.api.autolog.Logger;
import com.gallato.util.lib.api.serialize.SerializationHelper;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import javax.websocket.ClientEndpoint;
import javax.websocket.CloseReason;
import javax.websocket.ContainerProvider;
import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnMessage;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client websocket endpoint for one race. Decodes binary records, forwards them through
 * apiMessagesSender and reports the weighted loading progress.
 */
@ClientEndpoint
public class WebSocketConnection {
	private static final Logger LOGGER = Logger.getLogger(WebSocketConnection.class);
	private Session userSession = null;					// Session with the websocket
	private final LoadingProgress loadingProgress;	// Contains the total progress of the socket loading
	private final ReconnectionPolicy reconnectionPolicy;	// Policy designed to handle the websocket reconnections
	private final URI wsUri;							// URL of the websocket
	private URI fullUri;							    // Full URI of the websocket
	private final IRace race;							// Subscribed race
	private final APIMessagesSender apiMessagesSender;	// Message sender
	private Session session;
	private final DateFormat dateformatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
	private String apiToken;

	public WebSocketConnection(String apiToken, URI wsUri, IRace r, IInternalStatusListener internalStatusListener, Subscriptions subscriptions, GMSSubscriptionsReceiver gmsSubscriptions) {
		this.apiToken = apiToken;
		this.wsUri = wsUri;
		this.fullUri = null;
		this.race = r;
        this.apiMessagesSender = new APIMessagesSender(internalStatusListener, subscriptions, gmsSubscriptions);
		dateformatter.setTimeZone(TimeZone.getTimeZone("UTC"));
		this.loadingProgress = new LoadingProgress();
        this.reconnectionPolicy = new ReconnectionPolicy();
	}
	private URI createURI(long fromTime, long toTime) {
		// Creating the URI
		StringBuffer uri = new StringBuffer();
		// Layout: base/ds/eventId/raceId/fromTime/toTime/eventTypeUuid, plus an api_token query
		// (URL-encoded) when a token is set.
		uri.append(wsUri.toString()).append("/ds/").append(race.getEvent().getId()).append("/").append(race.getId()).append("/").append(fromTime).append("/").append(toTime).append("/").append(race.getEvent().getEventType().getUuid());
		if (apiToken != null) {
			uri.append("?api_token=").append(URLEncoder.encode(apiToken, StandardCharsets.UTF_8));
		}
		try {
			return new URI(uri.toString());
		} catch (URISyntaxException e) {}
		return wsUri;
	}
	public void start(List<TypeController> controllers) {

		this.apiMessagesSender.startLive();
		this.apiMessagesSender.startStored();
		this.apiMessagesSender.initializeListeners(controllers);

		// Progress calculation
		this.loadingProgress.calculateWeights(this.apiMessagesSender.getDataTypes(), this.race.getEvent().getEventType());
		long fromTime = race.getTrackingStartTime();
		long toTime = race.getTrackingEndTime();
		// The time window is taken from the first competitor position controller
		for(TypeController typeController: controllers) {
		    int type = typeController.getDescriptor().getType();
		    if (type == 18 || type == 25 || type == 19 || type == 27) {
				// Assumes a competitor position controller is a SequenceTypeController; any other
				// class throws ClassCastException here.
				fromTime = ((SequenceTypeController) typeController).getFromTime();
				toTime = ((SequenceTypeController) typeController).getToTime();
				break;
		    }
        }

		fullUri = createURI(fromTime, toTime);

		// An uninitialized race is never connected and is reported as fully loaded.
		if (race.isInitialized()) {
			try {
				this.connect();
			} catch (Exception e) {
				this.apiMessagesSender
						.sendError("Error connecting with the web socket:" + e.getMessage(),
								IUserMessage.UserMessageType.ALWAYS_SENT);
			}
		} else {
			this.apiMessagesSender.sendProgress(race, 1);
		}
	}
	/**
	 * Connects to the websocket to the server
	 *
	 * @throws Exception
	 *             If any error occurs
	 */
	private void connect() throws Exception {

		WebSocketContainer container = ContainerProvider.getWebSocketContainer();

		// Registers this instance as the endpoint, so the annotated callbacks below run on it.
		session = container.connectToServer(this, fullUri);

	}

	/**
	 * Callback method executed when web socket open
	 *
	 * @param userSession
	 *            Session callback
	 */
	@OnOpen
	public void onOpen(Session userSession) {
		LOGGER.info("Opening the websocket");
		this.userSession = userSession;
	}
	/**
	 * Callback method that manages the errors in the web socket.
	 *
	 * @param t
	 *            Error throwable.
	 */
	@OnError
	public void onError(Throwable t) {
		LOGGER.error(t.getMessage());
        this.apiMessagesSender.sendError("Error connecting with the web socket:" + t.getMessage(), IUserMessage.UserMessageType.ALWAYS_SENT);
	}
	/**
	 * Callback method executed when web socket close
	 *
	 * @param userSession
	 *            Session callback
	 * @param reason
	 *            Reason of closing
	 */
	@OnClose
	public void onClose(Session userSession, CloseReason reason) {
		LOGGER.info("Closing the websocket");
		// Any close other than a normal closure retries indefinitely. The loop blocks this
		// callback until a connect succeeds.
		if (!reason.getCloseCode().equals(CloseReason.CloseCodes.NORMAL_CLOSURE)) {
            while(true) {
                int timeout = this.reconnectionPolicy.failure();
                try {
                    LOGGER.info("Trying to reconnect after timeout " + timeout + " seconds");
                    // The policy gives seconds; the long literal keeps the millisecond product in
                    // long arithmetic.
                    Thread.sleep(timeout * 1000L);
                    this.connect();
                    return;
                } catch (Exception ex) {
                    LOGGER.error("Error reconnecting: " + ex.getMessage());
                }
            }
		}
	}
	/**
	 * Callback hook for binary Message Events.
	 *
	 * @param b
	 * 				Byte array
     * @param session
     *          Session
     *
	 */
	@OnMessage
	public void onMessage(byte[] b, boolean last, Session session) {
		final ByteBuffer buffer = ByteBuffer.wrap(b);
		// Any received frame counts as a live connection for the reconnection policy.
		this.reconnectionPolicy.connected();
		// A frame can hold several records back to back, each starting with an int type. Every
		// case must consume exactly its record's bytes, or the records that follow are misread.
		while (buffer.hasRemaining()) {
			Long sequence;
			long timeStamp;
			UUID competitorUUID;
			int type = buffer.getInt();
			LOGGER.trace("Received " + type);
			switch(type){
				// Competitor positions
				case 18:
				case 25:
					sequence = buffer.getLong();
					timeStamp = buffer.getLong();
					competitorUUID = SerializationHelper.getUUID(buffer);
					this.apiMessagesSender.sendCompetitorPosition(race, competitorUUID, readPosition(buffer, timeStamp, false, type != 18));
					this.loadingProgress.updateSequence(type, sequence);
					break;
				// Competitor snapped positions
				case 19:
				case 27:
					sequence = buffer.getLong();
					timeStamp = buffer.getLong();
					competitorUUID = SerializationHelper.getUUID(buffer);
					this.apiMessagesSender.sendCompetitorSnappedPosition(race, competitorUUID, (IPositionSnapped) readPosition(buffer, timeStamp, true, type != 19));
					this.loadingProgress.updateSequence(type, sequence);
					break;
				// Control point positions
				case 20:
				case 26:
					sequence = buffer.getLong();
					timeStamp = buffer.getLong();
					competitorUUID = SerializationHelper.getUUID(buffer);
					int controlOrder = buffer.getInt();
					this.apiMessagesSender.sendControlPointPosition(race, competitorUUID, this.readPosition(buffer, timeStamp, false, type != 20), controlOrder);
					this.loadingProgress.updateSequence(type, sequence);
					break;
				// Control passings
				case 34:
					// This race id arrives as 36 text bytes, not in the binary form read by
					// SerializationHelper.
					UUID raceUUID = this.readUUID(buffer);
					timeStamp = buffer.getLong();
					this.apiMessagesSender.sendControlPassings(race, raceUUID, this.readControlPassings(race, buffer));
					break;
				// Control routes, read but not used
				case 35:
					this.readUUID(buffer);
					// Route timestamps arrive as a double rather than a long.
					timeStamp = (long) buffer.getDouble();
					this.readControlRoute(buffer);
					break;
				// Sensor data, read but not used
				case 36:
					SerializationHelper.getUUID(buffer);
					buffer.getDouble();
					buffer.getDouble();
					buffer.getDouble();
					break;
				// The server announces the sequence range of a data type as int values.
				case 100:
					int typeData = buffer.getInt();
					int initSequence = buffer.getInt();
					int lastSequence = buffer.getInt();
					this.loadingProgress.addSequence(typeData, initSequence, lastSequence);
					break;
				case 102:
					int typeDataEndSequence = buffer.getInt();
					this.loadingProgress.endSequence(typeDataEndSequence);
					break;
				// The server asks for the last loaded sequence of a type. Unregistered types
				// answer 0.
				case 103:
					int typeSync = buffer.getInt();
					long loadedSequence = this.loadingProgress.getLoadedSequence(typeSync);
					this.sendSequenceNumber(typeSync, loadedSequence);
					break;
				case 105:
					int dataType = buffer.getInt();
					float progress = buffer.getFloat();
					this.loadingProgress.updateProgress(dataType, progress);
					break;
			}
		}
		// Progress is sent after every frame. The socket is closed only when the sender reports
		// closed and the current time lies outside the tracking window.
		boolean isClosed = this.apiMessagesSender.sendProgress(race, this.loadingProgress.getProgress());
		if (isClosed) {
			try {
				long now = TimeUtils.getUTCTime();
				if (now < race.getTrackingStartTime() || now > race.getTrackingEndTime()) {
					this.session.close();
				}

			} catch (IOException e) {
				this.apiMessagesSender.sendError("Error closing the web socket:" + e.getMessage(),
						IUserMessage.UserMessageType.ALWAYS_SENT);
			}
		}
	}
	private UUID readUUID(ByteBuffer buffer) {
		// Reads the textual 36-character UUID form.
		final byte[] raceId = new byte[36];
		for (int i=0; i<36; i++)
			raceId[i] = buffer.get();
		return UUID.fromString(new String(raceId, StandardCharsets.UTF_8));
	}
	/**
	 * Creates a sequence number mapping in order to send it via web socket
	 *
	 * @param dataType
	 *            Data type of sequence
	 * @param sequence
	 *            Number desired for sequence mapping
	 */
	private void sendSequenceNumber(int dataType, long sequence) {
		JSONObject data = new JSONObject();
		try {
			data.put("type", 103);
			data.put("sequenceType", dataType);
			data.put("sequence", sequence);
			// JSON text sent as a binary frame.
			userSession.getAsyncRemote().sendBinary(ByteBuffer.wrap(data.toString().getBytes()));
		} catch (JSONException e) {
			LOGGER.error("Impossible to create the JSON", e);
		}
	}
	
	/**
	 * Sends a text message to the server through the websocket
	 *
	 * @param message
	 *            Message sent to the server
	 */
	public void sendMessage(String message) {

		this.userSession.getAsyncRemote().sendText(message);
	}
	/**
	 * Reads the position differently depending on the data type
	 *
	 * @param buffer
	 *            Message buffer to read
	 * @param timeStamp
	 *            Timestamp of the position
	 * @param isSnapping
	 *            Indicates if this position is snappings positions/points
	 * @param isTrail
	 *            Indicates if the position belongs to a trail data type
     *
	 * @return The Position object
	 */
	public IPosition readPosition(final ByteBuffer buffer, final long timeStamp, final boolean isSnapping, boolean isTrail) {
			IPosition position = ModelLocator.getPositionFactory().createCompressedPosition(buffer, true);
			if (!isSnapping) {
				return new Position(timeStamp, position.getLongitude(), position.getLatitude(), position.getHeight(), position.getDirection(), position.getSpeed(), 0);
			}
			// Snapped positions carry one extra double after the compressed position.
			return new PositionSnapped(timeStamp, position.getLongitude(), position.getLatitude(), position.getHeight(), position.getDirection(), position.getSpeed(), buffer.getDouble());
	}
	/**
	 * Reads the control passings received
	 *
	 * @param race
	 *            Race which the controls belong to
	 * @param buffer
	 *            Message buffer to read
	 * @return ControlPassings
	 */
	private ControlPassings readControlPassings(IRace race, ByteBuffer buffer) {
		// length is in bytes. Each passing takes 24 bytes, a 16-byte id and an 8-byte timestamp,
		// so 72 gives 3 passings.
		final short length =  buffer.getShort();
		final int itemNumber = length /24;
		final List<IControlPassing> marks = new ArrayList<IControlPassing>(itemNumber);
		for (int i=0; i<itemNumber; i++) {
			IMapItem control = race.getEvent().getMapItem(SerializationHelper.getUUID(buffer));
			long timeStamp = buffer.getLong();
			marks.add(new ControlPassing(timeStamp, control));
		}
		return new ControlPassings(marks);
	}

	/**
	 * Reads the control route received
	 *
	 * @param buffer
	 *            Message buffer to read
	 */
	private void readControlRoute(ByteBuffer buffer) {
		final short length =  buffer.getShort();
		// Each route item is a 16-byte id, so 48 bytes give 3 items. The ids are read only to
		// advance the buffer.
		final int itemNumber = length /16;
		for (int i=0; i<itemNumber; i++) {
			SerializationHelper.getUUID(buffer);
		}
	}
}
