/*
 * Routes clicks in the three editor inventories, which it recognizes by their holder type, to the
 * matching handler, and turns chat lines into field edits. Each handler changes the admin's
 * EditorSession through RewardEditorService and then reopens a menu to show the result. Text
 * fields use two steps: ask records a pending input and closes the menu, then onChat consumes that
 * input, applies the typed text on the server thread and reopens the entry menu.
 */
package dev.rally.editor;

import dev.rally.Rally;
import dev.rally.util.Sync;
import dev.rally.util.Text;

import io.papermc.paper.event.player.AsyncChatEvent;

import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

/** Handles clicks in the editor menus and the chat input they ask for. */
public final class EditorListener implements Listener {

    private final Rally plugin;

    public EditorListener(Rally plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        Inventory top = event.getView().getTopInventory();
        InventoryHolder holder = top.getHolder();
        // Inventories with any other holder are left to their own handlers.
        if (!(holder instanceof EditorMenu || holder instanceof RewardEditMenu || holder instanceof RewardItemsMenu)) {
            return;
        }
        // Raw slots at or above the top size belong to the player's own inventory; those clicks
        // are allowed, except shift-clicks, which would move items into the menu.
        if (event.getRawSlot() >= top.getSize()) {
            if (event.isShiftClick()) event.setCancelled(true);
            return;
        }
        // Every click in the menu itself is cancelled so no display item can be taken; the items
        // menu records items through setRewardItem instead.
        event.setCancelled(true);
        Player player = (Player) event.getWhoClicked();
        int slot = event.getRawSlot();
        if (holder instanceof EditorMenu menu) clickEditor(player, menu, slot);
        else if (holder instanceof RewardEditMenu menu) clickEntry(player, menu, slot, event.isShiftClick());
        else clickItems(player, (RewardItemsMenu) holder, slot, event);
    }

    private void clickEditor(Player player, EditorMenu menu, int slot) {
        RewardEditorService service = plugin.editor();
        EditorSession session = menu.session();
        // The edits are written and the session closed before the inventory is closed.
        if (slot == EditorMenu.SAVE_SLOT) {
            service.save(session);
            service.closeSession(player.getUniqueId());
            player.closeInventory();
            player.sendMessage(Text.of("<green>Rewards saved to config.yml and reloaded."));
        } else if (slot == EditorMenu.ADD_DAILY_SLOT || slot == EditorMenu.ADD_PLAYTIME_SLOT) {
            service.addEntry(session, slot == EditorMenu.ADD_DAILY_SLOT
                    ? EditorSession.Section.DAILY : EditorSession.Section.PLAYTIME);
            menu.open(player);
        } else if (menu.sectionAt(slot) != null) {
            new RewardEditMenu(session, menu.sectionAt(slot), menu.indexAt(slot), service.isEconomyEnabled()).open(player);
        }
    }

    private void clickEntry(Player player, RewardEditMenu menu, int slot, boolean shift) {
        RewardEditorService service = plugin.editor();
        EditorSession session = menu.session();
        EditorSession.Section section = menu.section();
        int index = menu.index();
        boolean milestone = section == EditorSession.Section.PLAYTIME;
        // Milestones always have an hours value to adjust, while daily rewards only get the plus
        // and minus buttons for money when the economy is enabled.
        boolean valueControls = milestone || service.isEconomyEnabled();
        switch (slot) {
            case RewardEditMenu.SET_ICON_SLOT -> {
                // Only daily rewards take an icon from the held item; for milestones the click
                // just redraws the menu.
                if (!milestone) service.setIconFromHand(session, section, index, player);
            }
            case RewardEditMenu.SET_NAME_SLOT -> {
                // The returning cases skip the reopen at the end, because ask has closed the
                // inventory or another menu has been opened.
                ask(player, menu, RewardEditorService.Field.NAME, "<yellow>Type the new name in chat (MiniMessage).");
                return;
            }
            case RewardEditMenu.ADD_CMD_SLOT -> {
                ask(player, menu, RewardEditorService.Field.ADD_COMMAND,
                        "<yellow>Type the command in chat, without a slash. Use %player% for the player.");
                return;
            }
            case RewardEditMenu.MONEY_SLOT -> {
                // Typing a money amount is offered only for milestones and only with the economy
                // on; daily money is changed through the plus and minus buttons.
                if (!milestone || !service.isEconomyEnabled()) return;
                ask(player, menu, RewardEditorService.Field.MONEY, "<yellow>Type the amount of money in chat.");
                return;
            }
            case RewardEditMenu.ITEMS_SLOT -> {
                new RewardItemsMenu(session, section, index).open(player, service.items(session, section, index));
                return;
            }
            case RewardEditMenu.VALUE_MINUS_10, RewardEditMenu.VALUE_MINUS_1,
                    RewardEditMenu.VALUE_PLUS_1, RewardEditMenu.VALUE_PLUS_10 -> {
                if (!valueControls) return;
                int delta = switch (slot) {
                    case RewardEditMenu.VALUE_MINUS_10 -> -10;
                    case RewardEditMenu.VALUE_MINUS_1 -> -1;
                    case RewardEditMenu.VALUE_PLUS_1 -> 1;
                    default -> 10;
                };
                // Milestones adjust "hours" and daily rewards adjust "money"; for example
                // VALUE_MINUS_10 on a milestone passes a delta of -10 for hours, with 1 as the
                // final argument.
                service.adjustNumber(session, section, index, milestone ? "hours" : "money", delta, milestone ? 1 : 0);
            }
            case RewardEditMenu.BACK_SLOT -> {
                new EditorMenu(session).open(player);
                return;
            }
            case RewardEditMenu.DELETE_SLOT -> {
                // A plain click on delete does nothing; only a shift-click removes the entry and
                // returns to the overview.
                if (!shift) return;
                service.deleteEntry(session, section, index);
                new EditorMenu(session).open(player);
                return;
            }
            default -> {
                // Any other slot may show one of the entry's commands; a negative index means it
                // does not, and the method returns without redrawing.
                int command = menu.commandIndexAt(slot);
                if (command < 0) return;
                service.removeCommand(session, section, index, command);
            }
        }
        // Redraws the entry so the change above is visible.
        menu.open(player);
    }

    private void ask(Player player, RewardEditMenu menu, RewardEditorService.Field field, String prompt) {
        // The pending input is stored before the inventory closes, so the next chat line from this
        // player is taken as the value.
        plugin.editor().beginInput(player.getUniqueId(), menu.section(), menu.index(), field);
        player.closeInventory();
        player.sendMessage(Text.of(prompt));
    }

    private void clickItems(Player player, RewardItemsMenu menu, int slot, InventoryClickEvent event) {
        if (menu.isItemSlot(slot)) {
            // The cursor stack is recorded for the slot; because the click is cancelled, the
            // player keeps the cursor item.
            menu.setRewardItem(slot, event.getCursor());
        } else if (slot == RewardItemsMenu.CLEAR_SLOT && event.isShiftClick()) {
            menu.clearItems();
        } else if (slot == RewardItemsMenu.BACK_SLOT) {
            // Within this listener, the grid is written back to the session only when the back
            // button is used.
            plugin.editor().setItems(menu.session(), menu.section(), menu.index(), menu.currentItems());
            new RewardEditMenu(menu.session(), menu.section(), menu.index(), plugin.editor().isEconomyEnabled())
                    .open(player);
        }
    }

    @EventHandler
    public void onChat(AsyncChatEvent event) {
        Player player = event.getPlayer();
        RewardEditorService service = plugin.editor();
        // consumeInput returns the pending input and clears it; null means the player is not being
        // asked for anything, and the chat goes through unchanged.
        RewardEditorService.PendingInput input = service.consumeInput(player.getUniqueId());
        if (input == null) return;
        EditorSession session = service.session(player.getUniqueId());
        // Cancelled so the typed value is not broadcast as chat.
        event.setCancelled(true);
        // Plain text keeps typed MiniMessage tags as literal characters, so "<red>Lucky Day" is
        // stored with its tag for the name to use.
        String text = PlainTextComponentSerializer.plainText().serialize(event.message()).strip();
        // The chat event fires off the server thread, so the edit and the menu reopen are passed
        // to Sync.toPlayer.
        Sync.toPlayer(plugin, player, () -> {
            switch (input.field()) {
                case NAME -> service.setName(session, input.section(), input.rewardIndex(), text);
                case ADD_COMMAND -> service.addCommand(session, input.section(), input.rewardIndex(), text);
                case MONEY -> {
                    try {
                        service.setNumber(session, input.section(), input.rewardIndex(), "money",
                                Double.parseDouble(text), 0);
                    } catch (NumberFormatException e) {
                        player.sendMessage(Text.of("<red>Not a number: " + text));
                    }
                }
            }
            new RewardEditMenu(session, input.section(), input.rewardIndex(), service.isEconomyEnabled()).open(player);
        });
    }
}
