/*
 * Maps the integers 1 to 31 to Ethiopic-script numeral strings, built with double-brace
 * initialisation. A get for any key outside 1 to 31 returns null.
 */
package com.evlerex.cal.helpers;

import java.util.HashMap;

public abstract class EthiopicNumerals {
	public static final HashMap NUMERALS = new HashMap() {{
		put(1, "፩");
		put(2, "፪");
		put(3, "፫");
		put(4, "፬");
		put(5, "፭");
		put(6, "፮");
		put(7, "፯");
		put(8, "፰");
		put(9, "፱");
		put(10, "፲");
		put(11, "፲፩");
		put(12, "፲፪");
		put(13, "፲፫");
		put(14, "፲፬");
		put(15, "፲፭");
		put(16, "፲፮");
		put(17, "፲፯");
		put(18, "፲፰");
		put(19, "፲፱");
		put(20, "፳");
		put(21, "፳፩");
		put(22, "፳፪");
		put(23, "፳፫");
		put(24, "፳፬");
		put(25, "፳፭");
		put(26, "፳፮");
		put(27, "፳፯");
		put(28, "፳፰");
		put(29, "፳፱");
		put(30, "፴");
		put(31, "፴፩");
	}};

}
