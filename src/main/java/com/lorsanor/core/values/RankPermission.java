/*
 * Holds one rank permission entry with its server list and on/off flag; no check of whether it
 * applies is made here.
 */
package com.lorsanor.core.values;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

/**
 * A rank's permission, for every server when servers is empty.
 */
@Getter
@Setter
@AllArgsConstructor
public class RankPermission {

    private String permission;
    private List<String> servers;
    private boolean available;
}
