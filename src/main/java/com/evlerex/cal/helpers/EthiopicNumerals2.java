/*
 * Converts a decimal digit string to Ethiopic numeral text. The digits are split into two-digit
 * groups from the right, each written as a tens symbol plus a ones symbol, and the groups are
 * joined with a hundreds or ten-thousands mark. When the class loads, it also builds a lookup from
 * the symbols for 1 to 10, the tens up to 100, and the ten-thousands mark to their integer values.
 */
package com.evlerex.cal.helpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class EthiopicNumerals2 {
  public static final String[] onesSymbols = {"", "፩", "፪", "፫", "፬", "፭", "፮", "፯", "፰", "፱"};
  public static final String[] tensSymbols = {"", "፲", "፳", "፴", "፵", "፶", "፷", "፸", "፹", "፺"};

  public static List chunk(String str, int chunkSize) {
    List chunks = new ArrayList<>();
    for (int i = 0; i < str.length(); i += chunkSize) {
      chunks.add(str.substring(i, Math.min(str.length(), i + chunkSize)));
    }
    return chunks;
  }

  public static String toEthiopic(String str) {
    // Strips leading zeros but keeps one when all digits are zero, so "000" becomes "0" and is
    // then rejected.
    str = str.replaceFirst("^0+(?!$)", "");
    if (!str.matches("^[0-9]+") || "0".equals(str)) {
      throw new IllegalArgumentException("Invalid input.");
    }
    // If mod of length is 1, prepend a 0 to str
    str = str.length() % 2 != 0 ? String.format("0%s", str) : str;

    List chunks = chunk(str, 2);
    StringBuilder result = new StringBuilder();
    int lastElementIdx = chunks.size() - 1;
    String separator;
    String numString;
    // For "100", the string is padded to "0100" with groups "01" and "00". The "00" group writes
    // nothing, and the leading "01" is dropped before the hundreds mark, leaving just that mark.
    for (int j = lastElementIdx; j >= 0; j--) {
      str = (String) chunks.get(j);
      numString = tensSymbols[Character.getNumericValue(str.charAt(0))] + onesSymbols[ Character.getNumericValue(str.charAt(1))];
      if (lastElementIdx == j) {
        separator = "";
      } else {
        int hundredMod = (lastElementIdx - j) % 2;
        if (hundredMod == 0) {
          separator = "፼";
          if (j == 0 && "01".equals(str)) {
            numString = "";
          }
        } else {
          separator = "00".equals(str) ? "" : "፻";
          if ("01".equals(str)) {
            numString = "";
          }
        }
      }
      result.insert(0, numString + separator);
    }
    return result.toString();
  }
  public static final Map numeralValues = new HashMap<>();
  static {


    for (int i = 1; i < 11; i++) {
      numeralValues.put(toEthiopic(String.valueOf(i)), i);
      numeralValues.put(toEthiopic(String.valueOf(i*10)), i*10);
    }
    numeralValues.put("፼", 10000);
  }
}
