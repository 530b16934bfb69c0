/*
 * Maps short league keys to numeric league ids and provides the current season's start year and
 * the device's time-zone id.
 */
package com.evlerex.cal.helpers;

import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

public abstract class LeagueIds {

	public static final Map LEAGUE_IDS = new HashMap();

	static {
		LEAGUE_IDS.put("epl", 39);
		LEAGUE_IDS.put("laliga", 140);
		LEAGUE_IDS.put("seriea", 135);
		LEAGUE_IDS.put("bundesliga", 78);
		LEAGUE_IDS.put("ethiopl", 363);
		LEAGUE_IDS.put("ucl", 2);  // Champions League
		LEAGUE_IDS.put("afcon", 6);
	}

	public static Integer getLeagueId(String leagueType) {
		// An unknown or null key returns null, so the result must be checked before it is unboxed
		// to int.
		return (Integer) LEAGUE_IDS.get(leagueType);
	}

	public static int currentSeasonYear() {
		LocalDate now = LocalDate.now();
		int year = now.getYear();
		// The season year changes in July; for example, March 2025 gives 2024 and July 2025 gives
		// 2025.
		return now.getMonthValue() >= 7 ? year : year - 1;
	}

	public static String deviceTimeZoneId() {
		// Reads the JVM default zone's id on every call, so it follows later changes to the
		// default zone.
		return TimeZone.getDefault().getID();
	}
}
