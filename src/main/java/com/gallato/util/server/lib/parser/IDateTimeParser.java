package com.gallato.util.server.lib.parser;

/**
 * Date-time parser handed to the JSON writers of messages and route control points. The incident
 * messages write their times as epoch milliseconds and call nothing on it.
 */
public interface IDateTimeParser {
}
