/*
 * Handles the tag command in an async task. Players without the base permission are refused, and
 * those without edit permission, or who give no arguments, get the tags menu. Editors dispatch on
 * the first argument and the argument count. Each edit works on the tag manager's shared list,
 * saves the changed tag and announces it with a TagUpdatePacket. Export writes that list into the
 * tags file, and import rebuilds both the list and the database collection from the file. Input
 * that matches no branch gets sendUsage.
 */
package com.lorsanor.core.commands.tags;

import com.lorsanor.core.database.redis.packet.implement.tag.TagUpdatePacket;
import com.lorsanor.core.database.redis.packet.implement.tag.TagsImportPacket;
import com.lorsanor.core.enums.Language;
import com.lorsanor.core.menus.tags.TagsMainMenu;
import com.lorsanor.core.utilities.Utilities;
import com.lorsanor.core.utilities.chat.CC;
import com.lorsanor.core.utilities.chat.ColorUtil;
import com.lorsanor.core.utilities.command.BaseCommand;
import com.lorsanor.core.utilities.command.Command;
import com.lorsanor.core.utilities.command.CommandArgs;
import com.lorsanor.core.utilities.file.ConfigFile;
import com.lorsanor.core.utilities.general.StringUtils;
import com.lorsanor.core.utilities.general.Tasks;
import com.zenvirex.core.api.tags.Tag;

import java.util.Comparator;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TagsCommand extends BaseCommand {

    @Override
    @Command(
            name = "tag",
            aliases = {"tags"}
    )
    public void onCommand(CommandArgs command) {
        Tasks.runAsync(plugin, () -> {

            Player player = command.getPlayer();
            String[] args = command.getArgs();

            if (!player.hasPermission("hexa.command.tags")) {
                player.sendMessage(Language.TAGS_NO_ACCESS.toString());
                return;
            }

            // Editors reach the subcommands only when they give arguments. Example: an editor
            // typing "/tag" gets the menu, and a non-editor typing "/tag create x" also gets the
            // menu rather than usage.
            if (!player.hasPermission("hexa.command.tags.edit") || args.length == 0) {
                System.out.println("reached open menu!");
                new TagsMainMenu().open(command.getPlayer());
                return;
            }

            // The single-word subcommands are list, export and import; any other single word
            // prints usage.
            if (args.length == 1) {
                if (args[0].equalsIgnoreCase("list")) {
                    player.sendMessage(CC.translate("&c&m-----&7&m---------------------&c&m-----"));

                    // Tags are sorted by weight from highest to lowest. Each line fills the
                    // configured format, where <prefix> takes tag.getFormat() rather than
                    // getPrefix().
                    plugin.getTagManagement().getTags().stream()
                            .sorted(Comparator.comparingInt(Tag::getWeight).reversed())
                            .forEach(tag -> player.sendMessage(plugin.getCoreConfig()
                                    .getString("tags-command-list-format").replace("<name>", tag.getName())
                                    .replace("<prefix>", tag.getFormat())
                                    .replace("<weight>", String.valueOf(tag.getWeight()))));

                    player.sendMessage(CC.translate("&c&m-----&7&m---------------------&c&m-----"));
                } else if (args[0].equalsIgnoreCase("export")) {
                    ConfigFile file = plugin.getTagsFile();

                    // Every top-level key is cleared first, so a tag no longer in the manager is
                    // removed from the file instead of lingering there.
                    file.getKeys(false).forEach(key -> file.set(key, null));

                    plugin.getTagManagement().getTags().forEach(tag -> {
                        // Each tag is written under a section named after it, with its name,
                        // prefix, weight, and colour converted by ColorUtil.
                        file.set(tag.getName() + ".name", tag.getName());
                        file.set(tag.getName() + ".prefix", tag.getPrefix());
                        file.set(tag.getName() + ".weight", tag.getWeight());
                        file.set(tag.getName() + ".color", ColorUtil.convertChatColor(tag.getColor()));
                    });
                    // The file is saved once, after all tags have been written.
                    file.save();

                    player.sendMessage(Language.TAGS_EXPORTED.toString());
                } else if (args[0].equalsIgnoreCase("import")) {
                    // Replaces the held file object with a new one for tags.yml before its keys
                    // are read.
                    plugin.setTagsFile(new ConfigFile(plugin, "tags.yml"));

                    // The in-memory list and the Mongo tags collection are both emptied before the
                    // file's tags are added, so an import replaces the existing tags rather than
                    // merging with them.
                    plugin.getTagManagement().getTags().clear();

                    // drop old tags
                    plugin.getMongoManager().getTags().drop();

                    ConfigFile file = plugin.getTagsFile();

                    file.getKeys(false).forEach(key -> {
                        ChatColor color;

                        try {
                            // The colour string must exactly match a ChatColor constant name,
                            // because unlike setcolor it is not upper-cased here. A missing or
                            // unknown value logs a console message and falls back to white.
                            color = ChatColor.valueOf(file.getString(key + ".color"));
                        } catch (Exception ignored) {
                            Bukkit.getConsoleSender().sendMessage(CC.translate(Language.PREFIX.toString() + "&cFailed to set &e" + file.getString(key + ".color") + " &cas color, using white for now."));

                            color = ChatColor.WHITE;
                        }

                        // Each tag is built from its section, saved, and then added to the shared
                        // list.
                        Tag tag = new Tag(plugin, file.getString(key + ".name"));

                        tag.setPrefix(file.getString(key + ".prefix"));
                        tag.setWeight(file.getInt(key + ".weight"));
                        tag.setColor(color);

                        tag.save();

                        plugin.getTagManagement().getTags().add(tag);
                    });

                    player.sendMessage(Language.TAGS_IMPORTED.toString());

                    // The import packet is scheduled with a delay of 10L instead of being sent at
                    // once.
                    Tasks.runLater(plugin, () -> new TagsImportPacket().send(), 10L);
                } else {
                    sendUsage(player);
                }
            } else if (args.length >= 2 && args[0].equalsIgnoreCase("delete")) {
                Tag tag = plugin.getTagManagement().getTag(StringUtils.buildMessage(args, 1));

                if (tag == null) {
                    player.sendMessage(Language.TAG_DONT_EXISTS.toString().replace("<name>", StringUtils.buildMessage(args, 1)));
                    return;
                }

                tag.delete();

                // The packet's second argument is true only here and false for create and for
                // every edit.
                new TagUpdatePacket(tag.getName(), true).send();

                player.sendMessage(Language.TAG_DELETED.toString().replace("<name>", StringUtils.buildMessage(args, 1)));
            } else if (args.length == 2) {
                // Create takes exactly one name word. A name that already exists gets the
                // already-created message and the existing tag is left unchanged.
                if (args[0].equalsIgnoreCase("create")) {
                    Tag tag = plugin.getTagManagement().getTag(args[1]);

                    if (tag != null) {
                        player.sendMessage(Language.TAG_ALREADY_CREATED.toString().replace("<name>", tag.getName()));
                        return;
                    }

                    tag = new Tag(plugin, args[1]);
                    tag.save();

                    new TagUpdatePacket(tag.getName(), false).send();

                    player.sendMessage(Language.TAG_CREATED.toString().replace("<name>", tag.getName()));
                } else {
                    sendUsage(player);
                }
            } else if (args.length == 3) {
                // Each three-argument edit looks the tag up by args[1] and stops with the
                // not-exists message if it is missing.
                if (args[0].equalsIgnoreCase("settag")) {
                    Tag tag = plugin.getTagManagement().getTag(args[1]);

                    if (tag == null) {
                        player.sendMessage(Language.TAG_DONT_EXISTS.toString().replace("<name>", args[1]));
                        return;
                    }

                    // The prefix is a single word, because more than three arguments falls through
                    // to usage.
                    tag.setPrefix(args[2]);

                    tag.save();

                    new TagUpdatePacket(tag.getName(), false).send();

                    player.sendMessage(Language.TAG_PREFIX_SET.toString().replace("<name>", tag.getName()).replace("<prefix>", CC.translate(tag.getPrefix())));
                } else if (args[0].equalsIgnoreCase("setcolor")) {
                    Tag tag = plugin.getTagManagement().getTag(args[1]);

                    if (tag == null) {
                        player.sendMessage(Language.TAG_DONT_EXISTS.toString().replace("<name>", args[1]));
                        return;
                    }

                    ChatColor color;

                    try {
                        // Input is upper-cased before matching, so "red" becomes RED. Any name
                        // that is not a ChatColor constant gets the invalid-colour message.
                        color = ChatColor.valueOf(args[2].toUpperCase());
                    } catch (Exception e) {
                        player.sendMessage(Language.TAG_INVALID_COLOR.toString());
                        return;
                    }

                    tag.setColor(color);
                    tag.save();

                    new TagUpdatePacket(tag.getName(), false).send();

                    player.sendMessage(Language.TAG_COLOR_SET.toString().replace("<name>", tag.getName()).replace("<color>", ColorUtil.convertChatColor(tag.getColor(), true)));
                } else if (args[0].equalsIgnoreCase("setweight")) {
                    Tag tag = plugin.getTagManagement().getTag(args[1]);

                    if (tag == null) {
                        player.sendMessage(Language.TAG_DONT_EXISTS.toString().replace("<name>", args[1]));
                        return;
                    }

                    // The weight is checked before parsing, so text such as "abc" gets the
                    // use-numbers message instead of reaching Integer.parseInt.
                    if (!Utilities.isInteger(args[2])) {
                        player.sendMessage(Language.USE_NUMBERS.toString());
                        return;
                    }

                    tag.setWeight(Integer.parseInt(args[2]));
                    tag.save();

                    new TagUpdatePacket(tag.getName(), false).send();

                    player.sendMessage(Language.TAG_WEIGHT_SET.toString().replace("<name>", tag.getName()).replace("<weight>", String.valueOf(tag.getWeight())));
                } else {
                    sendUsage(player);
                }
            } else {
                sendUsage(player);
            }
        });
    }

    /**
     * Prints the subcommand list between two separator lines; it is called for unknown subcommands
     * and for wrong argument counts.
     */
    private void sendUsage(CommandSender sender) {
        sender.sendMessage(CC.translate("&c&m-----&7&m-----------------&c&m-----"));
        sender.sendMessage(CC.translate("&e/tag create <name>"));
        sender.sendMessage(CC.translate("&e/tag delete <name>"));
        sender.sendMessage(CC.translate("&e/tag settag <name> <prefix>"));
        sender.sendMessage(CC.translate("&e/tag setcolor <name> <color>"));
        sender.sendMessage(CC.translate("&e/tag setweight <name> <weight>"));
        sender.sendMessage(CC.translate("&e/tag list"));
        sender.sendMessage(CC.translate("&e/tag import &7- &6import tags from &ctags.yml"));
        sender.sendMessage(CC.translate("&e/tag export &7- &6export tags to &ctags.yml"));
        sender.sendMessage(CC.translate("&c&m-----&7&m-----------------&c&m-----"));
    }
}
