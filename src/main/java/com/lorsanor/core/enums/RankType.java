/*
 * Lists the four rank categories; toMessage turns all of them into one display string.
 */
package com.lorsanor.core.enums;

import com.lorsanor.core.utilities.general.StringUtils;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public enum RankType {

  DEFAULT,
  DONATOR,
  STAFF,
  HIDDEN;

  public static String toMessage() {
    // Each name is lowercased, for example "DONATOR" becomes "donator", then passed through
    // convertFirstUpperCase. The results are joined by getStringFromList.
    List<String> toReturn = Stream.of(values())
        .map(type -> type.toString().toLowerCase())
        .map(StringUtils::convertFirstUpperCase)
        .collect(Collectors.toList());
    return StringUtils.getStringFromList(toReturn);
  }
}
