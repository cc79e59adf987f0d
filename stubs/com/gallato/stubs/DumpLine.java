// Part of the stand-ins in stubs/: reads the data lines of a dump file of the live-ascii format
// (see README), as the stored data and websocket stand-ins both serve them.
package com.gallato.stubs;

import com.gallato.util.lib.api.TimeUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;

/**
 * One data line of a dump, read between "connected" and "disconnected": its type, sample time,
 * sequence number or object id (key), event, race (null: none) and payload (null: none).
 */
record DumpLine(int type, long time, String key, UUID event, UUID race, byte[] payload) {

	static List<DumpLine> read(Path dump) throws IOException {
		List<DumpLine> lines = new ArrayList<>();
		boolean online = false;
		for (String line : Files.readAllLines(dump)) {
			String[] f = line.trim().split(" ");
			if (f.length == 2) {
				online = "connected".equalsIgnoreCase(f[1]);
			} else if (online && f.length >= 6 && f.length <= 8) {
				UUID race = f.length > 6 && f[6].length() == 36 && f[6].charAt(8) == '-' ? UUID.fromString(f[6]) : null;
				byte[] payload = f.length > (race == null ? 6 : 7) ? HexFormat.of().parseHex(f[f.length - 1]) : null;
				lines.add(new DumpLine(Integer.parseInt(f[1], 16), TimeUtils.parseDate(f[2] + " " + f[3]).getTime(), f[4],
						UUID.fromString(f[5]), race, payload));
			}
		}
		return lines;
	}
}
