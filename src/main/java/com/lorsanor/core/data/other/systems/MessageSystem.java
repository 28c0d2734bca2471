/*
 * Plain per-player chat settings with Lombok accessors and no logic of their own.
 */
package com.lorsanor.core.data.other.systems;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * A player's message and chat switches.
 */
@Getter
@Setter
public class MessageSystem {

    /**
     * Only globalChat and chatMention start true; the other two flags start false.
     */
    private boolean messagesToggled, soundsEnabled, globalChat = true, chatMention = true;
    private List<String> ignoreList = new ArrayList<>();
}
