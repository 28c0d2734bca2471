/*
 * Adds the two page buttons after the current page's slots. The page counter starts at 1;
 * changePage moves it by delta and reopens the menu, so getSwitchableSlots is called again with
 * the new page in place.
 */
package com.lorsanor.core.menu.menu;

import com.lorsanor.core.menu.slots.Slot;
import com.lorsanor.core.menu.slots.pages.NextPageSlot;
import com.lorsanor.core.menu.slots.pages.PreviousPageSlot;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;

import org.bukkit.entity.Player;

/**
 * A menu of pages counted from 1, with previous and next page buttons in the corners.
 */
@Getter
public abstract class SwitchableMenu extends Menu {

    private int page = 1;

    public abstract int getPages(Player player);

    /** The slots of the current page. */
    public abstract List<Slot> getSwitchableSlots(Player player);

    @Override
    public List<Slot> getSlots(Player player) {
        List<Slot> slots = new ArrayList<>(getSwitchableSlots(player));
        slots.add(new PreviousPageSlot(this));
        slots.add(new NextPageSlot(this));
        return slots;
    }

    public void changePage(Player player, int delta) {
        // Delta is added as given; from page 2, changePage(player, -1) reaches page 1 and rebuilds
        // the whole menu through open.
        page += delta;
        open(player);
    }

}
