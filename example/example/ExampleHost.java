// The example host: plays NeoForge (loads the mod through its @Mod entry, posts ticks and render events), Minecraft
// (window, mouse, keys, screens, frames), Cobblemon (a battle, its tiles and move tiles, its battle messages) and the
// game's server (payloads), driven by a plain text scenario. Each "frame" line prints what was drawn.
package example;

import com.cobblemon.mod.common.api.abilities.Ability;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.battles.model.actor.ActorType;
import com.cobblemon.mod.common.api.moves.Move;
import com.cobblemon.mod.common.api.moves.MoveTemplate;
import com.cobblemon.mod.common.api.moves.Moves;
import com.cobblemon.mod.common.api.moves.categories.DamageCategories;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.pokemon.status.Statuses;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.InBattleMove;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.battle.ActiveClientBattlePokemon;
import com.cobblemon.mod.common.client.battle.ClientBattle;
import com.cobblemon.mod.common.client.battle.ClientBattleActor;
import com.cobblemon.mod.common.client.battle.ClientBattlePokemon;
import com.cobblemon.mod.common.client.gui.battle.BattleGUI;
import com.cobblemon.mod.common.client.gui.battle.subscreen.BattleMoveSelection;
import com.cobblemon.mod.common.client.net.battle.BattleMessageHandler;
import com.cobblemon.mod.common.net.messages.client.battle.BattleMessagePacket;
import com.cobblemon.mod.common.pokeball.PokeBall;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.status.PersistentStatusContainer;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.terraformersmc.mod_menu.ModMenu;
import name.modid.client.BattleExtrasConfig;
import name.modid.net.payload.ServerConfigSyncPayload;
import name.modid.net.payload.TeamBallSyncPayload;
import name.modid.net.payload.UpdateServerConfigPayload;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.lwjgl.glfw.GLFW;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Holds the scenario state: species, both teams, an owner name per Pokémon UUID, the simulated
 * server config and the mouse. Definition lines only fill these fields. Any other command boots
 * the game first, so a player line must come before the first runtime line if the LocalPlayer
 * profile is to use that name.
 */
public class ExampleHost {
    /**
     * Passed to the Window at boot and used in moveMouse to turn GUI coordinates into raw mouse
     * coordinates, so GUI (100, 50) becomes (200, 100).
     */
    private static final int GUI_SCALE = 2;

    private final PrintStream out;
    private final Map<String, Species> species = new HashMap<>();
    private final List<Pokemon> playerTeam = new ArrayList<>();
    private final List<Pokemon> opponentTeam = new ArrayList<>();
    /**
     * Maps a Pokémon UUID string to the opponent or player name current when its party/foe line
     * ran. A null value marks a wild Pokémon, and messageArgument then uses its bare display name.
     */
    private final Map<String, String> owners = new HashMap<>();
    private Minecraft minecraft;
    private String playerName = "Player";
    /**
     * Null means a wild opponent: startBattle then names the actor "Wild Pokémon" and gives it the
     * WILD type.
     */
    private String opponentName = null;
    private boolean loaded;
    /**
     * Server-side config as this host keeps it. syncServerConfig sends it to the client, and
     * serverconfig lines change it; so do client UpdateServerConfigPayloads, but only while edits
     * are allowed.
     */
    private boolean serverAllowsEdits = true;
    private float serverSpeed = 1.0f;
    private boolean serverHidesBalls = false;
    /**
     * Mouse position in GUI coordinates, starting at (0, 0); moveMouse uses the previous value to
     * compute drag deltas.
     */
    private double mouseX;
    private double mouseY;
    /**
     * Counts only frames printed by frame lines; the extra draws made by click are not numbered.
     */
    private int frameCount;

    public ExampleHost(PrintStream out, Path gameDir) {
        this.out = out;
        // Roots FMLPaths at the given directory; printFile later resolves its relative paths
        // against FMLPaths.GAMEDIR.
        FMLPaths.loadAbsolutePaths(gameDir);
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: ExampleHost <scenario> [gameDir]");
            System.exit(2);
        }
        // Without a second argument the game directory is target/example-run, relative to the
        // working directory.
        Path gameDir = Path.of(args.length > 1 ? args[1] : "target/example-run");
        new ExampleHost(System.out, gameDir).run(Files.readAllLines(Path.of(args[0])));
    }

    public void run(String... lines) {
        run(List.of(lines));
    }

    public void run(List<String> lines) {
        // Blank lines and lines starting with # are skipped. Any other line runs in order, and a
        // RuntimeException stops the run, wrapped with the failing line's text. The done marker
        // therefore prints only when every line succeeded.
        for (String raw : lines) {
            String line = raw.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            try {
                command(line);
            } catch (RuntimeException e) {
                throw new IllegalStateException("Scenario line failed: " + line, e);
            }
        }
        out.println("== scenario done ==");
    }

    public Minecraft minecraft() { return minecraft; }

    private void command(String line) {
        // Splits off the command name. rest keeps its inner spacing; words splits it again. An
        // empty rest gives no words, so commands that read words[0] throw and run reports the
        // line.
        String[] parts = line.split("\\s+", 2);
        String name = parts[0];
        String rest = parts.length > 1 ? parts[1] : "";
        String[] words = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (name) {
            // Adds a container for each listed ID; ensureLoaded later adds cobblemon itself.
            case "mods" -> { for (String id : words) ModList.get().add(new ModContainer(id)); }
            // The key is the first word and the text is everything after it. "lang a.b Hello
            // World" stores "Hello  World" under a.b.
            case "lang" -> Language.getInstance().put(words[0], rest.substring(words[0].length()).strip());
            case "species" -> defineSpecies(words);
            case "move" -> defineMove(words);
            case "player" -> playerName = rest;
            case "party" -> playerTeam.add(makePokemon(words, playerName));
            // "wild" in any letter case clears the opponent name. foe lines capture the name
            // current when they run, so an opponent line must precede the foe lines it owns.
            case "opponent" -> opponentName = rest.equalsIgnoreCase("wild") ? null : rest;
            case "foe" -> opponentTeam.add(makePokemon(words, opponentName));
            // Every other command needs the booted game, so the first such line triggers
            // ensureLoaded.
            default -> { ensureLoaded(); runtimeCommand(name, rest, words); }
        }
    }

    private void runtimeCommand(String name, String rest, String[] words) {
        switch (name) {
            case "battle" -> startBattle(words[0]);
            case "endbattle" -> CobblemonClient.INSTANCE.setBattle(null);
            // Like status and minimise, this needs a running battle; battle() throws otherwise.
            case "minimise" -> battle().setMinimised(Boolean.parseBoolean(words[0]));
            case "status" -> battlePokemon(words[0], words[1]).setStatus(Statuses.getStatus(words[2]));
            case "message" -> sendMessage(rest);
            case "rawmessage" -> sendRawMessage(rest);
            case "serverconfig" -> serverConfig(words);
            // Posts n client ticks, where n is the first word, or 1 when no count is given.
            case "tick" -> { for (int i = 0, n = words.length > 0 ? Integer.parseInt(words[0]) : 1; i < n; i++) tick(); }
            case "frame" -> frame(rest);
            case "screen" -> openScreen(words);
            case "mouse" -> moveMouse(Double.parseDouble(words[0]), Double.parseDouble(words[1]));
            case "press" -> press(button(words), true);
            case "release" -> press(button(words), false);
            case "click" -> {
                // click takes x y [right]; the button word comes after the two coordinates.
                int button = button(java.util.Arrays.copyOfRange(words, 2, words.length));
                moveMouse(Double.parseDouble(words[0]), Double.parseDouble(words[1]));
                press(button, true);
                draw(); // a real click spans frames (held, then released): HUD code polling GLFW sees both
                press(button, false);
                draw();
            }
            // The first word is the vertical scroll amount and the horizontal amount is 0; without
            // an open screen the line does nothing.
            case "scroll" -> { if (minecraft.screen != null) minecraft.screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(words[0])); }
            case "key" -> { if (minecraft.screen != null) minecraft.screen.keyPressed(keyCode(words[0]), 0, 0); }
            case "file" -> printFile(rest);
            case "config" -> setConfig(words);
            case "teamdata" -> sendTeamData(words);
            // wait <ms>: real time passes (the side panels' hover cards slide in over 180 ms)
            case "wait" -> { try { Thread.sleep(Long.parseLong(words[0])); } catch (InterruptedException e) { Thread.currentThread().interrupt(); } }
            default -> throw new IllegalArgumentException("Unknown scenario command: " + name);
        }
    }

    /** Boots the game as the launcher would: window, player, level, NeoForge with the mods, the server connection. */
    public void ensureLoaded() {
        // The flag is set before booting, so if boot throws, later lines do not try again.
        if (loaded) return;
        loaded = true;
        minecraft = new Minecraft(new Window(1L, 1280, 720, GUI_SCALE));
        // The UUID is derived from the name's bytes, so the same player name gives the same UUID
        // on every run.
        minecraft.player = new LocalPlayer(new GameProfile(UUID.nameUUIDFromBytes(playerName.getBytes()), playerName));
        minecraft.level = new ClientLevel();
        ModList.get().add(new ModContainer("cobblemon"));
        // The server handles only UpdateServerConfigPayload, and only while edits are allowed. It
        // then echoes the new config back through syncServerConfig; other payloads are ignored.
        NetworkRegistry.connectServer(payload -> {
            if (payload instanceof UpdateServerConfigPayload update && serverAllowsEdits) {
                serverHidesBalls = update.hideOpponentPokeballTypes();
                serverSpeed = update.battleSpeedMultiplier();
                out.println("[server] config updated: hideOpponentPokeballTypes=" + serverHidesBalls + " battleSpeedMultiplier=" + serverSpeed);
                syncServerConfig();
            }
        });
        // Mods load after the server handler is registered, and each loaded mod ID is printed.
        for (ModContainer mod : ModLoader.loadMods()) out.println("[loader] loaded mod " + mod.getModId());
        // Sends the initial server config once the mods are loaded.
        syncServerConfig();
    }

    private void syncServerConfig() {
        NetworkRegistry.deliverToClient(new ServerConfigSyncPayload(serverHidesBalls, serverSpeed, serverAllowsEdits));
    }

    /** teamdata [revealed=<slots>] [fainted=<slots>]: the server sends the opponent actor's team (slots as 0,2,...). */
    private void sendTeamData(String[] words) {
        Map<String, String> opts = options(words, 0);
        // A missing option splits "" into [""], which matches no slot index, so no slot is
        // revealed or fainted by default.
        List<String> revealed = List.of(opts.getOrDefault("revealed", "").split(","));
        List<String> fainted = List.of(opts.getOrDefault("fainted", "").split(","));
        List<TeamBallSyncPayload.Slot> slots = new ArrayList<>();
        // Caps the payload at six slots, using each member's team position as its slot index.
        for (int i = 0; i < opponentTeam.size() && i < 6; i++) {
            Pokemon pokemon = opponentTeam.get(i);
            slots.add(new TeamBallSyncPayload.Slot(i, pokemon.getCaughtBall().getName().toString(), pokemon.getSpecies().getName(),
                    pokemon.getDisplayName().getString(), pokemon.getForm().getName(),
                    fainted.contains(String.valueOf(i)), revealed.contains(String.valueOf(i))));
        }
        // The data is addressed to the first actor on side 2, so a battle must be running.
        UUID actor = battle().getSide2().getActors().get(0).getUuid();
        out.println("[server] team data for " + actor + ": " + slots.size() + " slots");
        NetworkRegistry.deliverToClient(new TeamBallSyncPayload(actor, slots));
    }

    private void serverConfig(String[] words) {
        for (String word : words) {
            String[] kv = word.split("=", 2);
            // A known key without '=' fails on kv[1]; an unknown key throws the usage message.
            switch (kv[0]) {
                case "hide" -> serverHidesBalls = Boolean.parseBoolean(kv[1]);
                case "speed" -> serverSpeed = Float.parseFloat(kv[1]);
                case "edit" -> serverAllowsEdits = Boolean.parseBoolean(kv[1]);
                default -> throw new IllegalArgumentException("serverconfig takes hide=, speed=, edit=");
            }
        }
        // Syncs even when no words were given, which resends the current config.
        syncServerConfig();
    }

    // species <Name> <type1[,type2]> <hp,atk,def,spa,spd,spe>
    private void defineSpecies(String[] words) {
        List<ElementalType> types = new ArrayList<>();
        // Type names are comma-separated, e.g. "fire,flying" gives two types.
        for (String type : words[1].split(",")) types.add(ElementalTypes.get(type));
        String[] base = words[2].split(",");
        Map<Stat, Integer> stats = new HashMap<>();
        Stats[] order = {Stats.HP, Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED};
        // Needs exactly six base stats in the listed order; fewer throw, extras are ignored.
        for (int i = 0; i < order.length; i++) stats.put(order[i], Integer.parseInt(base[i]));
        // Stored under the lowercase name so party and foe lines match in any letter case, while
        // the species keeps the name as written.
        species.put(words[0].toLowerCase(Locale.ROOT), new Species(words[0], types, stats));
    }

    // move <id> <type> <category> power=<n> acc=<n|-1> pp=<n> prio=<n> crit=<n> effect=<n>
    private void defineMove(String[] words) {
        // Options start after id, type and category. The defaults are power 0, accuracy 100, pp
        // 10, priority 0 and crit 1, so "move tackle normal physical power=40" has 10 PP. Without
        // effect= the effect list is empty; with it, it holds one value.
        Map<String, String> opts = options(words, 3);
        String effect = opts.get("effect");
        Moves.register(new MoveTemplate(words[0], ElementalTypes.get(words[1]), DamageCategories.get(words[2]),
                Double.parseDouble(opts.getOrDefault("power", "0")), Double.parseDouble(opts.getOrDefault("acc", "100")),
                Integer.parseInt(opts.getOrDefault("pp", "10")), Integer.parseInt(opts.getOrDefault("prio", "0")),
                Double.parseDouble(opts.getOrDefault("crit", "1")), effect == null ? new double[0] : new double[]{Double.parseDouble(effect)}));
    }

    // party|foe <Species> <level> [ability=] [item=] [moves=a,b] [status=] [hp=] [ball=] [nick=] [aspects=a,b]
    private Pokemon makePokemon(String[] words, String owner) {
        Species kind = species.get(words[0].toLowerCase(Locale.ROOT));
        if (kind == null) throw new IllegalArgumentException("Unknown species " + words[0] + " (define it with a species line)");
        // Each party/foe line makes a new Pokémon with a random UUID, even for a repeated species.
        Pokemon pokemon = new Pokemon(UUID.randomUUID(), kind, Integer.parseInt(words[1]));
        Map<String, String> opts = options(words, 2);
        if (opts.containsKey("ability")) pokemon.setAbility(new Ability(new AbilityTemplate(opts.get("ability"))));
        if (opts.containsKey("item")) pokemon.swapHeldItem(heldItem(opts.get("item")));
        if (opts.containsKey("status")) pokemon.setStatus(new PersistentStatusContainer(Statuses.getStatus(opts.get("status")), 0));
        if (opts.containsKey("hp")) pokemon.setCurrentHealth(Integer.parseInt(opts.get("hp")));
        // Ball names are taken as paths in the cobblemon namespace.
        if (opts.containsKey("ball")) pokemon.setCaughtBall(new PokeBall(ResourceLocation.fromNamespaceAndPath("cobblemon", opts.get("ball"))));
        if (opts.containsKey("nick")) pokemon.setNickname(Component.literal(opts.get("nick")));
        if (opts.containsKey("aspects")) pokemon.getAspects().addAll(List.of(opts.get("aspects").split(",")));
        if (opts.containsKey("moves")) {
            for (String id : opts.get("moves").split(",")) {
                MoveTemplate template = Moves.getByName(id);
                if (template == null) throw new IllegalArgumentException("Unknown move " + id + " (define it with a move line)");
                // Each move starts at the template's full PP. Moves must be defined by earlier
                // move lines.
                pokemon.getMoveSet().add(new Move(template, template.getMaxPp()));
            }
        }
        // Records the owner for messageArgument's @Species lookup.
        owners.put(pokemon.getUuid().toString(), owner);
        return pokemon;
    }

    // item=Choice_Band is Cobblemon's item.cobblemon.choice_band, named "Choice Band" unless a lang line named it first
    private static ItemStack heldItem(String name) {
        // The key is lowercased, but the default display text keeps the given letter case with
        // underscores turned into spaces.
        String key = "item.cobblemon." + name.toLowerCase(Locale.ROOT);
        if (Language.getInstance().getOrDefault(key, null) == null) Language.getInstance().put(key, name.replace('_', ' '));
        return new ItemStack(new Item(key));
    }

    private static Map<String, String> options(String[] words, int from) {
        // Keeps option order. A later duplicate key overwrites the earlier one, and a word without
        // '=' becomes a flag: "nick=Sparky shiny" gives {nick=Sparky, shiny=true}.
        Map<String, String> opts = new LinkedHashMap<>();
        for (int i = from; i < words.length; i++) {
            String[] kv = words[i].split("=", 2);
            opts.put(kv[0], kv.length > 1 ? kv[1] : "true");
        }
        return opts;
    }

    private void startBattle(String format) {
        // Any format word other than doubles or triples gives singles.
        BattleFormat battleFormat = switch (format) {
            case "doubles" -> BattleFormat.GEN_9_DOUBLES;
            case "triples" -> BattleFormat.GEN_9_TRIPLES;
            default -> BattleFormat.GEN_9_SINGLES;
        };
        ClientBattle battle = new ClientBattle(UUID.randomUUID(), battleFormat);
        ClientBattleActor player = new ClientBattleActor("p1", Component.literal(playerName), minecraft.player.getUUID(), ActorType.PLAYER);
        player.getPokemon().addAll(playerTeam);
        String foeName = opponentName == null ? "Wild Pokémon" : opponentName;
        ClientBattleActor opponent = new ClientBattleActor("p2", Component.literal(foeName),
                UUID.nameUUIDFromBytes(foeName.getBytes()), opponentName == null ? ActorType.WILD : ActorType.NPC);
        battle.getSide1().addActor(player);
        battle.getSide2().addActor(opponent);
        // Fills each actor's active slots from the front of its team; a team shorter than the slot
        // count leaves fewer active Pokémon.
        int slots = battleFormat.getBattleType().getSlotsPerActor();
        for (int i = 0; i < slots; i++) {
            if (i < playerTeam.size()) player.getActivePokemon().add(new ActiveClientBattlePokemon(player, toBattlePokemon(playerTeam.get(i), true)));
            if (i < opponentTeam.size()) opponent.getActivePokemon().add(new ActiveClientBattlePokemon(opponent, toBattlePokemon(opponentTeam.get(i), false)));
        }
        // Mirrors the first six party members into the client party storage and sets the remaining
        // slots to null.
        for (int i = 0; i < 6; i++) {
            CobblemonClient.INSTANCE.getStorage().getMyParty().getSlots().set(i, i < playerTeam.size() ? playerTeam.get(i) : null);
        }
        battle.setMinimised(false);
        // The battle is shown unminimised as it becomes the client's current battle.
        CobblemonClient.INSTANCE.setBattle(battle);
        out.println("[cobblemon] battle started: " + format + ", " + playerName + " vs " + foeName);
    }

    /**
     * Own Pokémon carry absolute HP and max HP. Opponents carry a fraction with max 1.0, so 30 of
     * 120 HP becomes 0.25.
     */
    private static ClientBattlePokemon toBattlePokemon(Pokemon pokemon, boolean own) {
        ClientBattlePokemon battlePokemon = new ClientBattlePokemon(pokemon.getUuid(), pokemon.getDisplayName(), pokemon.getSpecies(),
                pokemon.getLevel(), own ? pokemon.getCurrentHealth() : (float) pokemon.getCurrentHealth() / pokemon.getMaxHealth(),
                own ? pokemon.getMaxHealth() : 1.0F, own);
        if (pokemon.getStatus() != null) battlePokemon.setStatus(pokemon.getStatus().getStatus());
        return battlePokemon;
    }

    private ClientBattlePokemon battlePokemon(String side, String speciesName) {
        // Any side word other than "player" selects side 2. Only the first actor is searched, by
        // species name in any letter case.
        ClientBattleActor actor = (side.equals("player") ? battle().getSide1() : battle().getSide2()).getActors().get(0);
        for (ActiveClientBattlePokemon active : actor.getActivePokemon()) {
            ClientBattlePokemon pokemon = active.getBattlePokemon();
            if (pokemon != null && pokemon.getSpecies().getName().equalsIgnoreCase(speciesName)) return pokemon;
        }
        throw new IllegalArgumentException("No active " + speciesName + " on " + side);
    }

    private static Pokemon find(List<Pokemon> team, String speciesName) {
        // Returns the first member of that species, so duplicates resolve to the earlier party or
        // foe line.
        for (Pokemon pokemon : team) if (pokemon.getSpecies().getName().equalsIgnoreCase(speciesName)) return pokemon;
        throw new IllegalArgumentException("No " + speciesName + " in the team");
    }

    private ClientBattle battle() {
        ClientBattle battle = CobblemonClient.INSTANCE.getBattle();
        if (battle == null) throw new IllegalStateException("No battle (start one with a battle line)");
        return battle;
    }

    /**
     * message <key> [| arg | arg ...]: one battle message as Cobblemon's server sends it. Arguments: @Species (a battler's
     * name: "Trainer's Name" for a trainer's Pokémon), #n (a number), move:id, type:name, stat:name, side:ally|opponent,
     * anything else as literal text.
     */
    private void sendMessage(String rest) {
        // Splits on '|' with surrounding spaces trimmed. "cobblemon.battle.turn | #3" gives the
        // key cobblemon.battle.turn and one argument, the integer 3.
        String[] parts = rest.split("\\s*\\|\\s*");
        Object[] args = new Object[parts.length - 1];
        for (int i = 1; i < parts.length; i++) args[i - 1] = messageArgument(parts[i]);
        MutableComponent message = Component.translatable(parts[0].strip(), args);
        out.println("[server] battle message " + parts[0].strip() + " -> " + message.getString());
        BattleMessageHandler.INSTANCE.handle(new BattleMessagePacket(List.of(message)), minecraft);
    }

    /** rawmessage <text>: a plain text battle message, as Cobblemon shows a showdown line it has no key for (in red). */
    private void sendRawMessage(String text) {
        out.println("[server] battle message (raw) " + text);
        BattleMessageHandler.INSTANCE.handle(new BattleMessagePacket(List.of(Component.literal(text))), minecraft);
    }

    private Object messageArgument(String arg) {
        // Prefixes are checked in this order. Text matching none of them is passed as a literal
        // component.
        if (arg.startsWith("#")) return Integer.parseInt(arg.substring(1));
        if (arg.startsWith("move:")) return Component.translatable("cobblemon.move." + arg.substring(5));
        if (arg.startsWith("type:")) return ElementalTypes.get(arg.substring(5)).getDisplayName();
        if (arg.startsWith("stat:")) return Stats.valueOf(arg.substring(5).toUpperCase(Locale.ROOT)).getDisplayName();
        if (arg.startsWith("side:")) return Component.translatable("cobblemon.battle.side_subject." + arg.substring(5));
        if (arg.startsWith("@")) {
            String speciesName = arg.substring(1);
            // Searches the player team before the opponent team and uses the first species match.
            // An owned Pokémon is wrapped in the owned_pokemon key with its owner name, which is
            // the form BattleMessageSubscriber resolves to a trainer's side.
            for (List<Pokemon> team : List.of(playerTeam, opponentTeam)) {
                for (Pokemon pokemon : team) {
                    if (!pokemon.getSpecies().getName().equalsIgnoreCase(speciesName)) continue;
                    String owner = owners.get(pokemon.getUuid().toString());
                    return owner == null ? pokemon.getDisplayName()
                            : Component.translatable("cobblemon.battle.owned_pokemon", Component.literal(owner), pokemon.getDisplayName());
                }
            }
            throw new IllegalArgumentException("No Pokémon " + speciesName);
        }
        return Component.literal(arg);
    }

    public void tick() {
        // One call posts one ClientTickEvent.Post to the NeoForge bus.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
    }

    /** Draws one frame: Cobblemon's battle overlay and the HUD, then the open screen; prints what was drawn. */
    public GuiGraphics frame(String label) {
        // Draws before counting, so the printed number belongs to this frame.
        GuiGraphics graphics = draw();
        frameCount++;
        out.println("== frame " + frameCount + (label.isEmpty() ? "" : ": " + label) + " (screen: "
                + (minecraft.screen == null ? "none" : minecraft.screen.getClass().getSimpleName()) + ") ==");
        out.print(graphics.dump());
        return graphics;
    }

    private GuiGraphics draw() {
        var window = minecraft.getWindow();
        // A fresh GuiGraphics sized to the GUI-scaled window is used per draw, so dumps never
        // carry content from earlier frames.
        GuiGraphics graphics = new GuiGraphics(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        DeltaTracker delta = DeltaTracker.of(0.0F);
        // Draw order: the battle overlay only while a battle exists, then the HUD render event,
        // then the open screen and its post-render event. Delta is always 0.
        if (CobblemonClient.INSTANCE.getBattle() != null) CobblemonClient.INSTANCE.getBattleOverlay().render(graphics, delta);
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, delta));
        if (minecraft.screen != null) {
            minecraft.screen.render(graphics, (int) mouseX, (int) mouseY, 0.0F);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Post(minecraft.screen, graphics, (int) mouseX, (int) mouseY, 0.0F));
        }
        return graphics;
    }

    private void openScreen(String[] words) {
        switch (words[0]) {
            case "none" -> minecraft.setScreen(null);
            case "battle" -> minecraft.setScreen(new BattleGUI());
            // Opens the battle screen and replaces its action selection with the first active
            // player Pokémon's moves. They are read from the party by species, with the current
            // and max PP of each move, and the boolean passed as false.
            case "moves" -> {
                BattleGUI gui = new BattleGUI();
                minecraft.setScreen(gui);
                ClientBattleActor player = battle().getSide1().getActors().get(0);
                Pokemon active = find(playerTeam, player.getActivePokemon().get(0).getBattlePokemon().getSpecies().getName());
                List<InBattleMove> moves = new ArrayList<>();
                for (Move move : active.getMoveSet().getMoves()) {
                    moves.add(new InBattleMove(move.getName(), move.getCurrentPp(), move.getMaxPp(), false));
                }
                gui.changeActionSelection(new BattleMoveSelection(gui, moves));
            }
            case "config" -> {
                ModContainer mod = ModList.get().getModContainerById(name.modid.CobblemonBattleExtras.MOD_ID).orElseThrow();
                // Creates the mod's registered config screen with the current screen as its
                // parent; orElseThrow fails if the mod or its factory is absent.
                minecraft.setScreen(mod.getCustomExtension(IConfigScreenFactory.class).orElseThrow().createScreen(mod, minecraft.screen));
            }
            case "modmenu" -> {
                // words[1] is the mod ID whose Mod Menu config screen is wanted.
                IConfigScreenFactory factory = ModMenu.getConfigScreenFactory(words[1]);
                if (factory == null) throw new IllegalStateException("Mod Menu has no config screen for " + words[1]);
                minecraft.setScreen(factory.createScreen(null, minecraft.screen));
            }
            default -> throw new IllegalArgumentException("screen none|battle|moves|config|modmenu <id>");
        }
        out.println("[minecraft] screen: " + (minecraft.screen == null ? "none" : minecraft.screen.getClass().getSimpleName()));
    }

    /** Moves the mouse to a point in GUI coordinates; with the left button held, the open screen gets a drag. */
    public void moveMouse(double x, double y) {
        // Computes the deltas against the old position before storing the new one, because
        // mouseDragged needs them.
        double dx = x - mouseX;
        double dy = y - mouseY;
        mouseX = x;
        mouseY = y;
        minecraft.mouseHandler.setPosition(x * GUI_SCALE, y * GUI_SCALE);
        // The drag is sent only while glfwGetMouseButton reports the left button pressed on window
        // handle 1, the handle given to the Window at boot.
        if (minecraft.screen != null && GLFW.glfwGetMouseButton(1L, GLFW.GLFW_MOUSE_BUTTON_LEFT) == GLFW.GLFW_PRESS) {
            minecraft.screen.mouseDragged(x, y, 0, dx, dy);
        }
    }

    public void press(int button, boolean down) {
        // The held state is recorded even with no screen open. A screen, if any, then gets a click
        // or release at the stored GUI position.
        GLFW.setMouseButtonHeld(button, down);
        if (minecraft.screen == null) return;
        if (down) minecraft.screen.mouseClicked(mouseX, mouseY, button);
        else minecraft.screen.mouseReleased(mouseX, mouseY, button);
    }

    private static int button(String[] words) {
        // "right" selects the right button; any other word, or none, selects left.
        return words.length > 0 && words[0].equals("right") ? GLFW.GLFW_MOUSE_BUTTON_RIGHT : GLFW.GLFW_MOUSE_BUTTON_LEFT;
    }

    private static int keyCode(String key) {
        return switch (key.toLowerCase(Locale.ROOT)) {
            case "escape", "esc" -> 256;
            case "enter" -> 257;
            case "tab" -> 258;
            case "backspace" -> 259;
            // A single character maps to its uppercase code, so "a" gives 65; longer words must be
            // integer key codes.
            default -> key.length() == 1 ? Character.toUpperCase(key.charAt(0)) : Integer.parseInt(key);
        };
    }

    /** config <field>=<value> ...: sets options of the mod's config as the player would, then saves the file. */
    private void setConfig(String[] words) {
        BattleExtrasConfig config = BattleExtrasConfig.get();
        for (String word : words) {
            String[] kv = word.split("=", 2);
            try {
                // Only public fields of the config class are reachable. boolean, int and float
                // values are parsed, and any other field type gets the raw string.
                var field = BattleExtrasConfig.class.getField(kv[0]);
                Class<?> type = field.getType();
                field.set(config, type == boolean.class ? Boolean.parseBoolean(kv[1]) : type == int.class ? Integer.parseInt(kv[1])
                        : type == float.class ? Float.parseFloat(kv[1]) : kv[1]);
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("No config option " + kv[0], e);
            }
        }
        // Saves once, after all the given fields are set.
        BattleExtrasConfig.save();
    }

    private void printFile(String relative) {
        Path file = FMLPaths.GAMEDIR.get().resolve(relative);
        try {
            out.println("== file " + relative + " ==");
            // Prints "(missing)" for an absent file; otherwise it prints the content with
            // surrounding whitespace stripped.
            out.println(Files.exists(file) ? Files.readString(file).strip() : "(missing)");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
