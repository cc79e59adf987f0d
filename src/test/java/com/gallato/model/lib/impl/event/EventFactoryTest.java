/*
 * Exercises EventFactory against parameter files written to a temporary directory, JSON resources
 * on the classpath and a loopback HTTP server that serves the same resources. Each call to the
 * race helper rewrites p.txt with the two id lines first, so a test can vary single parameters. A
 * createRace on parameters naming an already known race returns that same Race and updates it. The
 * checks cover parsing and fallbacks of single parameters, byte round trips of races and race
 * competitors, the database name taken from the parameters path, refusal of files lacking an id,
 * and the ordering of races.
 */
package com.gallato.model.lib.impl.event;

import static org.junit.jupiter.api.Assertions.*;

import com.gallato.model.lib.api.ModelLocator;
import com.gallato.model.lib.api.event.*;
import com.gallato.model.lib.impl.route.ControlRoute;
import com.gallato.util.lib.api.UtilLocator;
import com.sun.net.httpserver.HttpServer;
import java.net.*;
import java.nio.ByteBuffer;
import java.nio.file.*;
import java.time.Instant;
import java.util.*;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EventFactoryTest {
	/**
	 * createRace needs both ids; the refusal test splits these two lines and writes each one
	 * alone.
	 */
	private static final String IDS = "EventID=e0000000-0000-0000-0000-000000000009\nRaceID=a0000000-0000-0000-0000-000000000009\n";
	private static final String C1 = "Comp1uuid=c0000000-0000-0000-0000-000000000001";
	@TempDir
	Path dir;

	/**
	 * Joins the lines with newlines, creates missing parent directories and returns the file URI;
	 * writing a name again replaces its content, which the reload test relies on.
	 */
	private URI file(String name, String... lines) throws Exception {
		Path path = dir.resolve(name);
		Files.createDirectories(path.getParent());
		return Files.writeString(path, String.join("\n", lines)).toUri();
	}

	/**
	 * Overwrites p.txt on each call, with the ids first and then the given lines.
	 */
	private Race race(String... lines) throws Exception {
		return (Race) new EventFactory().createRace("tok", file("p.txt", IDS + String.join("\n", lines)));
	}

	private static long t(String instant) {
		return Instant.parse(instant).toEpochMilli();
	}

	/**
	 * Attachment keys are made from the IEvent class and a name, here database or server.
	 */
	private static Object attachment(IEvent event, String name) {
		return event.getAttachment(ModelLocator.getAttachmentManager().newKey(IEvent.class, name));
	}

	private URI resource(String name) throws Exception {
		return getClass().getResource("/model/" + name).toURI();
	}

	@Test
	void buildsRaceAndEventFromParametersOverHttp() throws Exception {
		List<String> queries = new ArrayList<>();
		// Port 0 picks a free loopback port. The handler records each query string and answers
		// with the classpath file under /model named by the last path segment, so any directory in
		// the URL serves the same resources.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			queries.add(ex.getRequestURI().getQuery());
			String path = ex.getRequestURI().getPath();
			byte[] body = getClass().getResourceAsStream("/model" + path.substring(path.lastIndexOf('/'))).readAllBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			// The directory event_spring in this URL is what the database attachment is checked
			// against below, and the whole base is checked as the server attachment.
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/fe/event_spring/";
			Race race = (Race) new EventFactory().createRace("tok", URI.create(base + "race-parameters.txt"));
			Event event = (Event) race.getEvent();
			assertEquals("Spring Regatta", event.getName());
			assertSame(race, event.getRace(race.getId()));
			assertEquals(RaceStatusType.STARTED, race.getStatus());
			assertEquals(t("2024-05-01T10:00:00Z"), race.getStatusTime());
			assertEquals(t("2024-05-01T10:05:00Z"), race.getStatusLastChangedTime());
			assertSame(event.raceSeries.values().iterator().next(), race.getRaceSerie());
			// In iteration order the first positioned item is static and the second is not, and
			// both belong to the single map item.
			assertEquals(List.of(true, false), event.positionedItems.values().stream().map(p -> p.isStatic()).toList());
			assertEquals(2, event.mapItems.values().iterator().next().getPositionedItems().size());
			assertEquals(1, ((ControlRoute) race.getDefaultRoute()).getControls().size());
			assertEquals(2, ((ControlRoute) event.routes.values().toArray()[1]).getSegments().size());
			Competitor one = event.competitors.values().iterator().next();
			assertEquals("B1", one.shortName);
			// The competitor colour is read into the integer 0xFF0000.
			assertEquals(0xFF0000, one.color);
			assertSame(event.competitorClasses.values().iterator().next(), one.competitorClass);
			assertSame(event.teams.values().iterator().next(), event.competitors.values().toArray(new Competitor[0])[1].team);
			assertEquals("ESP 7", race.getRaceCompetitors().get(0).getProperty("sail"));
			assertEquals("event_spring", attachment(event, "database"));
			assertEquals(base, attachment(event, "server"));
			assertEquals(URI.create("tcp://127.0.0.1:4000"), race.getLiveURI());
			assertEquals(DataSource.FILE_MTB, race.getDataSource());
			// After all competitors are removed, reloading asks the server again and brings both
			// back; the recorded queries show the token sent as api_token.
			race.removeAllCompetitors();
			race.reloadFromServer();
			assertEquals(2, race.getRaceCompetitors().size());
			assertTrue(queries.contains("api_token=tok"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	void loadsEventsFromJson() throws Exception {
		IEventFactory factory = ModelLocator.getEventFactory();
		// One factory from the locator serves every call in this test, so the last lookup can
		// return an event read earlier.
		IEvent cup = factory.createEvent("tok", resource("races.json"));
		assertEquals(EventType.ORIENTEERING, cup.getEventType());
		Race race = (Race) cup.getRace(UUID.fromString("a0000000-0000-0000-0000-000000000002"));
		assertEquals(t("2024-10-05T08:00:00Z"), race.getTrackingStartTime());
		assertEquals("Race 1", race.getParameterSet().getParameter("RaceName"));
		Race sprint = (Race) cup.getRace(UUID.fromString("a0000000-0000-0000-0000-000000000003"));
		// The race whose id ends in 3 is listed, but it is not initialized and it is hidden.
		assertFalse(sprint.isInitialized());
		assertEquals(RaceVisibilityType.HIDDEN, sprint.getVisibility());
		List<IEvent> events = factory.createEvents("tok", resource("events.json"));
		assertEquals(List.of("Winter Trophy", "Night Run"), events.stream().map(e -> ((Event) e).getName()).toList());
		assertEquals(resource("races.json"), ((Event) events.get(0)).getRacesURI());
		assertEquals(EventType.ROUTE_SPORT, events.get(1).getEventType());
		assertEquals(List.of("Club Day", "Lake Race", "Lake Final"), factory.createEventsForClubs("tok", resource("clubs.json"))
				.stream().map(e -> ((Event) e).getName()).toList());
		// A list holding only the id of an event read before returns that same Event, and its name
		// and start time survive the sparse entry.
		Event again = (Event) factory.createEvents("tok", file("e.json", "[{\"id\":\"e0000000-0000-0000-0000-000000000003\"}]")).get(0);
		assertSame(events.get(0), again);
		assertEquals("Winter Trophy", again.getName());
		assertEquals(t("2024-12-01T09:00:00Z"), again.getEventStartTime());
	}

	@Test
	void keepsGivenDataSourcesAndReadsTheChangedFileAgain() throws Exception {
		EventFactory factory = new EventFactory();
		// With both data-server URIs given, the race keeps them as they are and its data source is
		// DATASERVER_TCP, not the FILE_MTB seen in the HTTP test.
		URI live = URI.create("tcp://127.0.0.1:4100"), stored = URI.create("tcp://127.0.0.1:4200");
		Race race = (Race) factory.createRace("tok", file("p.txt", IDS + "RaceStatus=STARTED"), live, stored);
		assertEquals(live, race.getLiveURI());
		assertEquals(stored, race.getStoredURI());
		assertEquals(DataSource.DATASERVER_TCP, race.getDataSource());
		// The ids are the same, so the factory returns the existing race and applies the new start
		// time type to it.
		assertSame(race, factory.createRace("tok", file("p.txt", IDS + "StartTimeType=Individual")));
		assertEquals(StartTimeType.Individual, race.getStartTimeType());
		race.reloadFromServer();
		// The file is rewritten between reloads; the second reload picks up FINISHED, while the
		// live URI given at creation stays.
		file("p.txt", IDS + "RaceStatus=FINISHED");
		race.reloadFromServer();
		assertEquals(RaceStatusType.FINISHED, race.getStatus());
		assertEquals(live, race.getLiveURI());
	}

	@Test
	void raceAndCompetitorsComeBackFromBytes() throws Exception {
		// Route1UUID and Comp1RouteUUID hold the same id, which binds competitor 1 to that route;
		// Comp2 has only its uuid.
		Race race = race("RaceCourseArea=North", "RaceStatus=FINISHED", "RaceTrackingStartTime=2024-05-01T09:30:00Z",
				"RaceStatusUpdatedAt=2024-05-01T11:00:00Z", "LiveDelaySecsEvent=10", "LiveDelaySecsRace=5",
				"Route1UUID=30000000-0000-0000-0000-000000000001", C1, "Comp1initials=B", "Comp1color=#00FF00",
				"Comp1RouteUUID=30000000-0000-0000-0000-000000000001", "Comp1Status=DNF", "Comp1RaceObjectDataSheet={\"sail\":\"7\"}",
				"Comp2uuid=c0000000-0000-0000-0000-000000000002");
		// Serializing the copy must give the same bytes, so every field that is read back is
		// written back in the same form.
		Race back = new Race(ByteBuffer.wrap(race.serialize()));
		assertArrayEquals(race.serialize(), back.serialize());
		assertEquals("North", back.getCourseArea());
		assertEquals(RaceStatusType.FINISHED, back.getStatus());
		assertEquals(t("2024-05-01T11:00:00Z"), back.getStatusLastChangedTime());
		// The expected race start date is the midnight before the given times, which all fall on
		// 2024-05-01 UTC.
		assertEquals(t("2024-05-01T00:00:00Z"), back.getExpectedRaceStartDate());
		// The race delay 5 wins because an event delay is also set, as
		// liveDelayOfTheRaceCountsOnlyWithAnEventDelay shows.
		assertEquals(5, back.getLiveDelay());
		List<RaceCompetitor> copies = new ArrayList<>();
		for (IRaceCompetitor entry : race.getRaceCompetitors()) {
			// Each buffer is sized by getSize, and reading it back must consume it exactly, so
			// getSize and serialize agree in length.
			ByteBuffer buffer = ByteBuffer.allocate(entry.getSize());
			entry.serialize(buffer);
			// Built with the race's event, the copy refers to the same Race and Route objects as
			// the original.
			RaceCompetitor copy = new RaceCompetitor(buffer.flip(), race.getEvent());
			assertFalse(buffer.hasRemaining());
			ByteBuffer again = ByteBuffer.allocate(copy.getSize());
			copy.serialize(again);
			assertArrayEquals(buffer.array(), again.array());
			assertSame(race, copy.getRace());
			assertSame(((RaceCompetitor) entry).getRoute(), copy.getRoute());
			copies.add(copy);
		}
		Competitor boat = (Competitor) copies.get(0).getCompetitor();
		assertEquals(RaceCompetitorStatusType.DNF, copies.get(0).getStatus());
		assertEquals("7", copies.get(0).getProperty("sail"));
		assertEquals(0x00FF00, boat.color);
		assertEquals("B", boat.shortName);
	}

	@Test
	void readsMapItemsWithoutPositionedItemsOrShortName() throws Exception {
		Event event = (Event) race("MapItem1UUID=20000000-0000-0000-0000-000000000001", "MapItem1Name=A",
				"MapItem2UUID=20000000-0000-0000-0000-000000000002", "MapItem2PositionedItemIds=[]").getEvent();
		// The map item without a name prints as M1, and the one with an empty id list gets no
		// positioned items, just like the one with no list at all.
		assertEquals(List.of("A", "M1"), event.mapItems.values().stream().map(m -> m.toString()).toList());
		assertTrue(event.mapItems.values().stream().allMatch(m -> m.getPositionedItems().isEmpty()));
	}

	@Test
	void liveDelayOfTheRaceCountsOnlyWithAnEventDelay() throws Exception {
		// With an event delay, the race delay 5 wins over LiveDelaySecs. Without a race delay, the
		// event delay 10 is used. Without an event delay, the race delay is ignored and
		// LiveDelaySecs 7 applies.
		assertEquals(5, race("LiveDelaySecsEvent=10", "LiveDelaySecsRace=5", "LiveDelaySecs=7").getLiveDelay());
		assertEquals(10, race("LiveDelaySecsEvent=10", "LiveDelaySecs=7").getLiveDelay());
		assertEquals(7, race("LiveDelaySecsRace=5", "LiveDelaySecs=7").getLiveDelay());
	}

	@Test
	void startTimeTypeWinsOverStartType() throws Exception {
		// StartTimeType wins whenever it is present. StartType is read only without it, and it
		// must match the constant's case, so individual falls back to RaceStart.
		assertEquals(StartTimeType.Individual, race("StartTimeType=Individual", "StartType=Mass").getStartTimeType());
		assertEquals(StartTimeType.RaceStart, race("StartTimeType=RaceStart", "StartType=Individual").getStartTimeType());
		assertEquals(StartTimeType.Individual, race("StartType=Individual").getStartTimeType());
		assertEquals(StartTimeType.RaceStart, race("StartType=individual").getStartTimeType());
	}

	@Test
	void competitorStartFallsBackToRaceThenTrackingStart() throws Exception {
		String own = "Comp1StartTime=2024-05-01T10:02:00Z", start = "RaceStartTime=2024-05-01T10:00:00Z";
		String tracking = "RaceTrackingStartTime=2024-05-01T09:30:00Z";
		// Each step drops the most specific time: the competitor's own start, then the race start,
		// then the tracking start. An uninitialized race gives 0 even when a tracking start is
		// set.
		assertEquals(t("2024-05-01T10:02:00Z"), start(race(C1, own, start, tracking)));
		assertEquals(t("2024-05-01T10:00:00Z"), start(race(C1, start, tracking)));
		assertEquals(t("2024-05-01T09:30:00Z"), start(race(C1, tracking)));
		assertEquals(0, start(race(C1, tracking, "Initialized=false")));
	}

	private static long start(Race race) {
		return ((RaceCompetitor) race.getRaceCompetitors().get(0)).getStartTime();
	}

	@Test
	void parsesStaticPositions() throws Exception {
		// Each letter is a parameter prefix: A has all three fields, B only y, C an empty list, D
		// a broken list, E no Positions at all, and F both Lon/Lat and Positions.
		var set = UtilLocator.createParamerSet(null, file("s.txt", "AStatic=true", "APositions=[{x=2.5, y=41.5, m=90}]",
				"BStatic=true", "BPositions=[{y=41.5}]", "CStatic=true", "CPositions=[]", "DStatic=true", "DPositions=[{x=2.5,",
				"EStatic=true", "FLon=3", "FLat=42", "FPositions=[{x=1, y=1}]"));
		// Double.MAX_VALUE marks a field that was not found; results are ordered x, y, m.
		double m = Double.MAX_VALUE;
		assertArrayEquals(new double[] {2.5, 41.5, 90}, EventFactory.parseStaticPositions(set, "A"));
		assertArrayEquals(new double[] {m, 41.5, m}, EventFactory.parseStaticPositions(set, "B"));
		for (String prefix : List.of("C", "D", "E")) {
			assertArrayEquals(new double[] {m, m, m}, EventFactory.parseStaticPositions(set, prefix), prefix);
		}
		// Lon and Lat take precedence over the x and y in Positions, and m stays unset because
		// Positions holds none.
		assertArrayEquals(new double[] {3, 42, m}, EventFactory.parseStaticPositions(set, "F"));
	}

	@Test
	void takesTheDatabaseNameFromTheParametersPath() throws Exception {
		// A file named race-parameters.txt names its directory, and a file ending in
		// -parameters.txt names its own prefix. Other file names give no name, and a filebase
		// parameter gives the last segment of its path.
		assertEquals("event_dir", database(file("event_dir/race-parameters.txt", IDS)));
		assertEquals("event_name", database(file("x/event_name-parameters.txt", IDS)));
		assertNull(database(file("x/event_name.txt", IDS)));
		assertEquals("event_base", database(file("x/p.txt", IDS + "filebase=http://h/fe/event_base")));
	}

	private static Object database(URI parameters) throws Exception {
		return attachment(new EventFactory().createRace("tok", parameters).getEvent(), "database");
	}

	@Test
	void refusesParametersWithoutRaceOrEventId() throws Exception {
		// Each pass writes only one of the two id lines, so one id is always missing, and loading
		// fails with a RaceLoadingException wrapped in a CreateModelException.
		for (String line : IDS.split("\n")) {
			URI parameters = file("p.txt", line);
			CreateModelException e = assertThrows(CreateModelException.class, () -> new EventFactory().createRace("tok", parameters));
			assertInstanceOf(RaceLoadingException.class, e.getCause());
		}
	}

	@Test
	void ordersRacesByDayThenInitializedThenTrackingStart() {
		Race late = dated(true, "2024-05-02T09:00:00Z"), early = dated(true, "2024-05-02T08:00:00Z");
		Race uninitialized = dated(false, "2024-05-02T07:00:00Z"), dayBefore = dated(false, "2024-05-01T23:00:00Z");
		List<IRace> races = new ArrayList<>(List.of(uninitialized, late, dayBefore, early));
		Collections.sort(races);
		assertEquals(List.of(dayBefore, early, late, uninitialized), races);
		Race other = dated(false, "2024-05-02T06:00:00Z");
		// Two uninitialized races on the same day must compare in opposite directions, whatever
		// the sign, so the two comparisons add up to 0.
		assertEquals(0, other.compareTo(uninitialized) + uninitialized.compareTo(other));
	}

	/**
	 * Only the id, the initialized flag, the tracking start and the visibility are set; the other
	 * constructor arguments are null.
	 */
	private static Race dated(boolean initialized, String trackingStart) {
		return new Race(UUID.randomUUID().toString(), null, initialized, Date.from(Instant.parse(trackingStart)), null, null, null,
				RaceVisibilityType.ONLINE, null);
	}
}
