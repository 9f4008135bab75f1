/*
 * Runs a Fabric server mod that keeps chunk history for each dimension and offers rollback, purge
 * and a replay dimension through the /wm and /oracle commands. onInitialize registers handlers for
 * world, chunk, tick, block, death and connection events that feed each dimension's
 * WorldMemoryState, which LOAD creates and UNLOAD shuts down. Handlers and commands look that
 * state up by dimension key and stop when it is absent. Commands either build RollbackRequest
 * objects for RollbackEngine or read history stores to print clickable lists whose click events
 * run further /wm or /oracle commands. UNDO_STACK links each block rollback to a later /wm undo.
 */
package org.quanoza.worldsmemory;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerWorldEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.ResourceManagerHelper;
import net.fabricmc.fabric.api.resource.ResourcePackActivationType;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1923;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2520;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;
import net.minecraft.class_5218;
import net.minecraft.class_5250;
import net.minecraft.class_5321;
import net.minecraft.class_7923;

import org.quanoza.worldsmemory.commit.CauseModification;
import org.quanoza.worldsmemory.commit.WorldMemoryState;
import org.quanoza.worldsmemory.oracle.GhostManager;
import org.quanoza.worldsmemory.oracle.OracleDimension;
import org.quanoza.worldsmemory.oracle.OracleManager;
import org.quanoza.worldsmemory.oracle.PlayerActionTracker;
import org.quanoza.worldsmemory.oracle.PlayerPositionTracker;
import org.quanoza.worldsmemory.purge.PurgeEngine;
import org.quanoza.worldsmemory.purge.PurgePolicy;
import org.quanoza.worldsmemory.purge.PurgeResult;
import org.quanoza.worldsmemory.purge.PurgeType;
import org.quanoza.worldsmemory.rollback.EntityMode;
import org.quanoza.worldsmemory.rollback.RollbackEngine;
import org.quanoza.worldsmemory.rollback.RollbackMode;
import org.quanoza.worldsmemory.rollback.RollbackRequest;
import org.quanoza.worldsmemory.rollback.RollbackResult;
import org.quanoza.worldsmemory.rollback.UndoSnapshot;
import org.quanoza.worldsmemory.storage.SnapshotEntry;
import org.quanoza.worldsmemory.storage.SpawnpointStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Entry point whose onInitialize is the only place listeners and command trees are registered;
 * every other method here is a static helper reached from one of those listeners or command nodes.
 */
public class Worldsmemory implements ModInitializer {
	/**
	 * Used as the logger name, as the namespace of the built-in resource pack and as the key to
	 * look up this mod's container in FabricLoader.
	 */
	public static final String MOD_ID = "worldsmemory";
	public static final Logger  LOGGER  = LoggerFactory.getLogger(MOD_ID);
	/**
	 * Public and volatile: /wm debug flips it, and the volatile modifier makes each flip visible
	 * to any thread that reads the flag afterwards.
	 */
	public static volatile boolean DEBUG_TIMING = false;
	/**
	 * Flipped by /wm debug fluide; the command reports MASQUÉ while it is true and VISIBLE while
	 * it is false.
	 */
	public static volatile boolean DEBUG_SKIP_FLUIDE = false;

	// Pile d'annulation — un snapshot pré-rollback par dimension
	private static final Map<class_5321<class_1937>, UndoSnapshot> UNDO_STACK =
		new ConcurrentHashMap<>();

	/**
	 * Runs once when the mod loads. Fabric calls listeners of one event in the order they were
	 * registered, so the oracle reconnect-exit JOIN listener always runs before the spawnpoint and
	 * hardcore JOIN listener registered further down.
	 */
	@Override
	public void onInitialize() {
		LOGGER.info("WorldMemoryLib initializing...");

		// ── Cycle de vie monde ────────────────────────────────────────────
		ServerWorldEvents.LOAD.register((server, world) -> {
			// Oracle dimensions get no WorldMemoryState, so every later WorldMemoryState.get for
			// them returns null and all tracking, scheduler ticks and /wm commands skip them.
			if (OracleDimension.isOracle(world.method_27983())) return;
			// Each dimension gets its own folder built from its id, e.g. minecraft:the_nether maps
			// to the save root followed by worldsmemory/minecraft/the_nether.
			Path worldMemoryDir = resolveWorldMemoryDir(world);
			WorldMemoryState.create(world.method_27983(), worldMemoryDir);
			LOGGER.info("[WM] Initialized state for {}", world.method_27983().method_29177());
		});

		ServerWorldEvents.UNLOAD.register((server, world) -> {
			// Shutdown is called on the state while it is still registered; then the registry
			// entry and any pending undo snapshot for the dimension are dropped, so a dimension
			// loaded again starts with a fresh state and nothing to undo.
			if (OracleDimension.isOracle(world.method_27983())) return;
			WorldMemoryState state = WorldMemoryState.get(world.method_27983());
			if (state != null) state.shutdown();
			WorldMemoryState.remove(world.method_27983());
			UNDO_STACK.remove(world.method_27983());
			LOGGER.info("[WM] Released state for {}", world.method_27983().method_29177());
		});

		// ── Seeds — état d'un chunk au premier chargement vu par le mod ──
		ServerChunkEvents.CHUNK_LOAD.register((world, chunk) -> {
			// Chunk loads in oracle dimensions are ignored, matching LOAD, which gives those
			// dimensions no state.
			if (OracleDimension.isOracle(world.method_27983())) return;
			WorldMemoryState wms = WorldMemoryState.get(world.method_27983());
			// A seed is captured only when the store has none for this chunk, so the first load
			// the mod sees is kept and later loads, even after edits, never overwrite it; with no
			// state nothing is captured.
			if (wms != null && !wms.getSeedStore().hasSeed(chunk.method_12004())) {
				wms.getSeedStore().capture(world, chunk.method_12004());
			}
		});

		// ── Tick serveur ─────────────────────────────────────────────────
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// Oracle housekeeping runs first on every server tick, before the per-dimension
			// schedulers, the spawnpoint sync and the player trackers below.
			OracleManager.tick(server);

			// Seuls les mondes qui ont déjà un WorldMemoryState initialisé
			for (class_3218 world : server.method_3738()) {
				WorldMemoryState state = WorldMemoryState.get(world.method_27983());
				if (state != null) {
					state.getScheduler().tick(server);
				}
			}

			// Sync périodique des spawnpoints (toutes les secondes)
			if (server.method_3780() % 20 == 0) {
				for (class_3222 player :
						server.method_3760().method_14571()) {
					syncPlayerSpawnpoint(player);
				}
			}

			// ── Tick Oracle — trackers + ghosts ──────────────────────────
			long nowMs = System.currentTimeMillis();
			for (class_3222 player :
					server.method_3760().method_14571()) {
				// Players inside an oracle dimension are never position- or action-tracked; only
				// the owner of the active session drives ghost ticks, and any other player found
				// there is skipped by the continue.
				boolean inOracle = OracleDimension.isOracle(player.method_51469().method_27983());
				if (inOracle) {
					// Session du joueur actif uniquement
					if (OracleManager.hasActiveSession()
							&& player.method_5667().equals(OracleManager.activePlayerUuid())) {
						GhostManager.tickAll(player);
					}
					continue;
				}

				// Hors Oracle : tracker de position
				PlayerPositionTracker.tick(
					player.method_5667(), nowMs,
					player.method_23317(), player.method_23318(), player.method_23321(),
					player.method_36454(), player.method_36455(),
					player.method_5791()
				);
				// Action tracking gets the same time value and UUID as the position sample just
				// taken, so both trackers line up for a given tick.
				PlayerActionTracker.tick(player.method_5667(), nowMs, player);
			}

			// ── Log périodique tracker (toutes les 600 ticks = 30s) ──
			if (server.method_3780() % 600 == 0) {
				int tracked = PlayerPositionTracker
					.trackedPlayers().size();
				if (tracked > 0) {
					LOGGER.debug("[WM] [TRACKER] {} joueur(s) dans les buffers de position", tracked);
				}
			}
		});

		// ── Dirty tracking — cause JOUEUR ────────────────────────────────
		// Casser un bloc passe la cause du chunk à JOUEUR
		PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
			// Only server worlds carry state; the pattern match both filters and casts in one
			// step.
			if (!(world instanceof class_3218 serverWorld)) return;
			// Breaks in oracle dimensions are ignored entirely, including the action record
			// written below.
			if (OracleDimension.isOracle(serverWorld.method_27983())) return;
			WorldMemoryState wms = WorldMemoryState.get(serverWorld.method_27983());
			// When state exists, the chunk holding the broken block is marked with cause JOUEUR
			// and the breaker's UUID; the action record for the Oracle below is written even when
			// the state is null.
			if (wms != null) {
				wms.getDirtyTracker().upgradeCause(
					new class_1923(pos),
					CauseModification.JOUEUR,
					player.method_5667()
				);
			}
			// Enregistrer l'action pour l'Oracle
			PlayerActionTracker.recordBreakBlock(
				player.method_5667(),
				System.currentTimeMillis(),
				pos,
				state
			);
		});

		// Poser/interagir avec un bloc upgrade aussi l'origine
		UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
			// Client-side calls fall through with field_5811, the same value returned at the end,
			// which the trailing comment marks as PASS, so this listener never cancels an
			// interaction.
			if (!(world instanceof class_3218 serverWorld)) {
				return class_1269.field_5811;
			}
			// Only hit results of type class_3965 are used to mark a chunk; any other kind of hit
			// passes through untouched.
			if (!(hitResult instanceof class_3965)) {
				return class_1269.field_5811;
			}
			WorldMemoryState wms = WorldMemoryState.get(serverWorld.method_27983());
			if (wms != null) {
				// The chunk of the position from method_17777 gets cause JOUEUR and the player's
				// UUID through the same upgradeCause call used for block breaks.
				class_1923 pos = new class_1923(hitResult.method_17777());
				wms.getDirtyTracker().upgradeCause(
					pos, CauseModification.JOUEUR, player.method_5667()
				);
			}
			return class_1269.field_5811; // PASS = on ne cancelle pas l'interaction
		});

		// ── Mort joueur — capture rollback ───────────────────────────────────
		// ALLOW_DEATH : appelé AVANT le retrait du joueur (état encore valide)
		ServerLivingEntityEvents
			.ALLOW_DEATH.register((entity, damageSource, damageAmount) -> {

			// Deaths outside server worlds are allowed with no capture; every path of this
			// listener returns true, so the mod never cancels a death.
			if (!(entity.method_37908() instanceof class_3218 serverWorld)) {
				return true;
			}

			WorldMemoryState wms =
				WorldMemoryState.get(serverWorld.method_27983());
			// No state for the entity's dimension means no capture at all, e.g. deaths inside an
			// oracle dimension.
			if (wms == null) return true;

			// A dying player is captured directly; any other entity is captured only when the
			// attacker from method_5529 is a player, and then with that killer's UUID, so kills by
			// mobs or with no attacker are not recorded here.
			if (entity instanceof class_3222 player) {
				// Mort joueur — snapshot immédiat
				wms.capturePlayerDeath(player);
			} else {
				// Kill entité — capture si l'attaquant est un joueur
				class_1297 damageEntity = damageSource.method_5529();
				if (damageEntity instanceof class_3222 killer) {
					wms.capturePlayerKillEntity(serverWorld, entity, killer.method_5667());
				}
			}

			return true; // toujours autoriser la mort
		});

		// ── Reconnexion Oracle — sortie automatique ──────────────────────
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			// A player who logs in while still placed in an oracle dimension gets an exit
			// scheduled through OracleManager, keyed by UUID, instead of being moved during the
			// join itself.
			class_3222 player = handler.field_14140;
			if (!OracleDimension.isOracle(player.method_37908().method_27983())) return;
			OracleManager.scheduleReconnectExit(player.method_5667());
		});

		// ── Oracle — déconnexion mid-session ────────────────────────────
		// Pause le replay si le joueur actif se déconnecte pendant une session oracle.
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			// Only a disconnect by the owner of the active session pauses the replay; other
			// players leaving have no effect on the session.
			UUID disconnectedUuid = handler.field_14140.method_5667();
			if (OracleManager.hasActiveSession()
					&& disconnectedUuid.equals(OracleManager.activePlayerUuid())) {
				OracleManager.pauseOnDisconnect(disconnectedUuid, server);
			}
		});

		// ── Hardcore — restauration NBT à la reconnexion ─────────────────
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			// Second JOIN listener: it first syncs the spawnpoint for every joining player, then
			// handles the pending hardcore restore.
			class_3222 player = handler.field_14140;

			// Sync spawnpoint au JOIN
			syncPlayerSpawnpoint(player);

			// ── Hardcore — restauration NBT à la reconnexion ─────────────
			// Joueur en spectateur (mort hardcore) avec un snapshot en attente
			if (player.field_13974.method_14257() == class_1934.field_9219) {
				// Death records are looked up in the state of the dimension the player joins into,
				// so only a record stored under that dimension's state is found here.
				class_3218 joinWorld = player.method_51469();
				WorldMemoryState wms = WorldMemoryState.get(joinWorld.method_27983());
				// hasDeath is checked now, but loading, applying and deleting the record are
				// handed to server.execute and run later on the server thread, after this listener
				// has returned.
				if (wms != null && wms.getPlayerDeathStore().hasDeath(player.method_5667())) {
					// Différer au prochain tick serveur
					server.execute(() -> {
						try {
							class_2487 nbt =
								wms.getPlayerDeathStore().load(player.method_5667());
							// A null record means there is nothing to restore; the game mode is
							// checked again because it can change between scheduling and running
							// the task.
							if (nbt != null) {
								// Re-vérifier le mode à la reconnexion réelle
								if (player.field_13974.method_14257() ==
									class_1934.field_9219) {
									// The record is deleted only after applyPlayerDeathRecord
									// returns, so an IOException from load leaves it on disk for a
									// later join, and a player no longer in that mode keeps the
									// record as well.
									RollbackEngine
										.applyPlayerDeathRecord(player, nbt);
									wms.getPlayerDeathStore().delete(player.method_5667());
									LOGGER.info("[WM] [HARDCORE] Joueur {} restauré à la connexion",
										player.method_5667());
								}
							}
						} catch (IOException e) {
							LOGGER.error("[WM] Erreur restauration joueur {} à la connexion",
								player.method_5667(), e);
						}
					});
				}
			}
		});

		// ── Commandes /wm ─────────────────────────────────────────────────
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
			dispatcher.register(
				class_2170.method_9247("wm")
					.requires(src -> src.method_9259(2))

					// /wm debug
					.then(class_2170.method_9247("debug")
						.executes(Worldsmemory::toggleDebug)
						.then(class_2170.method_9247("fluide")
							.executes(Worldsmemory::toggleDebugFluide)
						)
					)

					// ── DEBUG ─────────────────────────────────────────────────────
					.then(class_2170.method_9247("test")
						.then(class_2170.method_9247("zombie")
							.executes(Worldsmemory::spawnTestZombie)
						)
						.then(class_2170.method_9247("readentity")
							.executes(Worldsmemory::readEntitySnapshot)
						)
					)
					// ─────────────────────────────────────────────────────────────

					// /wm log
					.then(class_2170.method_9247("log")
						.executes(Worldsmemory::logHistory)
					)

					// /wm rollback chunk|radius <r> [seed|delta]
					.then(class_2170.method_9247("rollback")
						.then(class_2170.method_9247("chunk")
							// /wm rollback chunk → liste
							.executes(ctx -> listRollbackChunk(ctx, 0))
							// /wm rollback chunk seed → restaure maintenant
							.then(class_2170.method_9247("seed")
								.executes(ctx -> rollbackChunk(ctx, RollbackMode.SEED_ORIGINAL, 1))
							)
							// /wm rollback chunk delta → restaure maintenant
							.then(class_2170.method_9247("delta")
								.executes(ctx -> rollbackChunk(ctx, RollbackMode.DELTA_EXPLOSIONS_ONLY, 1))
							)
						)
						.then(class_2170.method_9247("radius")
							.then(class_2170.method_9244("rayon", IntegerArgumentType.integer(1, 32))
								// → liste
								.executes(ctx -> listRollbackChunk(ctx, IntegerArgumentType.getInteger(ctx, "rayon")))
								.then(class_2170.method_9247("seed")
									.executes(ctx -> rollbackRadius(ctx,
										IntegerArgumentType.getInteger(ctx, "rayon"),
										RollbackMode.SEED_ORIGINAL, 1)))
								.then(class_2170.method_9247("delta")
									.executes(ctx -> rollbackRadius(ctx,
										IntegerArgumentType.getInteger(ctx, "rayon"),
										RollbackMode.DELTA_EXPLOSIONS_ONLY, 1)))
							)
						)

						// /wm rollback entity apply <timestamp> <cx> <cz>
						.then(class_2170.method_9247("entity")
							// /wm rollback entity → liste avec timestamps
							.executes(ctx -> listRollbackEntities(ctx))
							// /wm rollback entity apply <timestamp> <cx> <cz>
							.then(class_2170.method_9247("apply")
								.then(class_2170.method_9244("timestamp", LongArgumentType.longArg(0))
									.then(class_2170.method_9244("cx", IntegerArgumentType.integer())
										.then(class_2170.method_9244("cz", IntegerArgumentType.integer())
											.executes(ctx -> applyEntityRollbackByTimestamp(ctx,
												LongArgumentType.getLong(ctx, "timestamp"),
												IntegerArgumentType.getInteger(ctx, "cx"),
												IntegerArgumentType.getInteger(ctx, "cz"))
											)
										)
									)
								)
							)
						)

						// /wm rollback apply <radius> <timestamp> <cx> <cz>
						// /wm rollback apply seed <cx> <cz>
						.then(class_2170.method_9247("apply")
							.then(class_2170.method_9247("seed")
								.then(class_2170.method_9244("cx", IntegerArgumentType.integer())
									.then(class_2170.method_9244("cz", IntegerArgumentType.integer())
										.executes(ctx -> applyRollbackSeed(ctx,
											IntegerArgumentType.getInteger(ctx, "cx"),
											IntegerArgumentType.getInteger(ctx, "cz"))
										)
									)
								)
							)
							.then(class_2170.method_9244("radius", IntegerArgumentType.integer(0, 128))
								.then(class_2170.method_9244("timestamp", LongArgumentType.longArg(0))
									.then(class_2170.method_9244("cx", IntegerArgumentType.integer())
										.then(class_2170.method_9244("cz", IntegerArgumentType.integer())
											.executes(ctx -> applyRollbackByTimestamp(ctx,
												IntegerArgumentType.getInteger(ctx, "radius"),
												LongArgumentType.getLong(ctx, "timestamp"),
												IntegerArgumentType.getInteger(ctx, "cx"),
												IntegerArgumentType.getInteger(ctx, "cz"))
											)
										)
									)
								)
							)
						)
					)

					// /wm undo
					.then(class_2170.method_9247("undo")
						.executes(Worldsmemory::undoRollback)
					)

					.then(class_2170.method_9247("purge")
						// /wm purge aucune — ne fait rien
						.then(class_2170.method_9247("aucune")
							.executes(ctx -> executePurge(ctx, PurgeType.AUCUNE, null, null))
						)
						// /wm purge admin <note>
						.then(class_2170.method_9247("admin")
							.then(class_2170.method_9244("note", StringArgumentType.greedyString())
								.executes(ctx -> executePurge(ctx, PurgeType.ADMINISTRATIVE, null,
									StringArgumentType.getString(ctx, "note")))
							)
						)
						// /wm purge age X
						.then(class_2170.method_9247("age")
							.then(class_2170.method_9244("jours", IntegerArgumentType.integer(1, 3650))
								.executes(ctx -> executePurge(ctx, PurgeType.CONDITIONNELLE,
									PurgePolicy.parAge(IntegerArgumentType.getInteger(ctx, "jours")), null))
							)
						)
						// /wm purge inactivite X
						.then(class_2170.method_9247("inactivite")
							.then(class_2170.method_9244("jours", IntegerArgumentType.integer(1, 3650))
								.executes(ctx -> executePurge(ctx, PurgeType.CONDITIONNELLE,
									PurgePolicy.parInactivite(IntegerArgumentType.getInteger(ctx, "jours")), null))
							)
						)
						// /wm purge cause fluide|entite|postcrashreset
						.then(class_2170.method_9247("cause")
							.then(class_2170.method_9247("fluide")
								.executes(ctx -> executePurge(ctx, PurgeType.CONDITIONNELLE,
									PurgePolicy.parCause(CauseModification.FLUIDE), null))
							)
							.then(class_2170.method_9247("entite")
								.executes(ctx -> executePurge(ctx, PurgeType.CONDITIONNELLE,
									PurgePolicy.parCause(CauseModification.ENTITE), null))
							)
							.then(class_2170.method_9247("postcrashreset")
								.executes(ctx -> executePurge(ctx, PurgeType.CONDITIONNELLE,
									PurgePolicy.parCause(CauseModification.POST_CRASH), null))
							)
						)
					)

					// /wm status
					.then(class_2170.method_9247("status")
						.executes(Worldsmemory::statusWorld)
					)
			)
		);

		// Registers the mod's built-in pack named oracle_dimension as ALWAYS_ENABLED; get() on the
		// Optional throws if no mod container with MOD_ID is loaded.
		ResourceManagerHelper.registerBuiltinResourcePack(
			new class_2960(MOD_ID, "oracle_dimension"),
			FabricLoader.getInstance()
				.getModContainer(MOD_ID).get(),
			ResourcePackActivationType.ALWAYS_ENABLED
		);
		// The /oracle tree registered next takes list radius 0..8 and enter radius 1..8, both
		// defaulting to 2, and non-negative timestamps for apply and for the bare form.
		LOGGER.info("[WM] Système de ghost replay natif prêt");
		// ── Commandes /oracle ─────────────────────────────────────────────
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
			dispatcher.register(
				class_2170.method_9247("oracle")
					.requires(src -> src.method_9259(2))
					// /oracle list [rayon] — liste les snapshots disponibles depuis la position actuelle
					.then(class_2170.method_9247("list")
						.executes(ctx -> listOracleSnapshots(ctx, 2))
						.then(class_2170.method_9244("rayon", IntegerArgumentType.integer(0, 8))
							.executes(ctx -> listOracleSnapshots(ctx,
								IntegerArgumentType.getInteger(ctx, "rayon")))))
					// /oracle enter [rayon] — entrer dans la dimension oracle
					.then(class_2170.method_9247("enter")
						.executes(ctx -> enterOracle(ctx, 2))
						.then(class_2170.method_9244("rayon", IntegerArgumentType.integer(1, 8))
							.executes(ctx -> enterOracle(ctx,
								IntegerArgumentType.getInteger(ctx, "rayon")))))
					// /oracle apply <timestamp>
					.then(class_2170.method_9247("apply")
						.then(class_2170.method_9244("timestamp", LongArgumentType.longArg(0))
							.executes(Worldsmemory::applyOracleSnapshot)))
					// /oracle play — lance le replay
					.then(class_2170.method_9247("play")
						.executes(Worldsmemory::playOracleReplay))
					// /oracle <timestamp> <rayon>
					.then(class_2170.method_9244("timestamp", LongArgumentType.longArg(0))
						.then(class_2170.method_9244("rayon", IntegerArgumentType.integer(0, 8))
							.executes(Worldsmemory::executeOracle)))
					// /oracle exit — sortir manuellement
					.then(class_2170.method_9247("exit")
						.executes(Worldsmemory::exitOracle))
			));

		LOGGER.info("WorldMemoryLib ready.");
	}

	// ── Sync spawnpoint → SpawnpointStore ────────────────────────────

	/**
	 * Lit le spawnpoint vanilla et le sync dans SpawnpointStore.
	 * À appeler périodiquement (chaque seconde) et au JOIN.
	 */
	private static void syncPlayerSpawnpoint(
			class_3222 player) {

		// The spawn position and its dimension are read from the player each call; the store is
		// chosen by that spawn dimension key, not by the world the player stands in, so a spawn in
		// another dimension updates that dimension's store.
		class_2338 pos = player.method_26280();
		class_5321<class_1937> spawnWorld =
			player.method_26281();

		WorldMemoryState wms = WorldMemoryState.get(spawnWorld);
		// With no state for the spawn dimension (not loaded here, or an oracle dimension) no store
		// is touched.
		if (wms == null) return;

		SpawnpointStore.Entry existing =
			wms.getSpawnpointStore().get(player.method_5667());

		// Null : aucun spawnpoint défini
		if (pos == null) {
			if (existing != null) {
				wms.clearPlayerSpawnpoint(player.method_5667());
			}
		} else {
			// Writes only when something differs: no entry yet, another position, an angle not
			// exactly equal under float !=, or a different forced flag. Called every second, this
			// usually costs one read and no write.
			if (existing == null || 
			!existing.pos().equals(pos) ||
			existing.angle() != player.method_30631() ||
			existing.forced() != player.method_26282()) {
				
				wms.setPlayerSpawnpoint(
				player.method_5667(),
				pos,
				player.method_30631(),
				player.method_26282()
				);
			}
		}
	}

	// ── Commandes /wm ─────────────────────────────────────────────────

	private static int toggleDebug(CommandContext<class_2168> ctx) {
		// Each call flips the flag, so two calls restore it; the state string is computed once, so
		// the log and the chat message always agree.
		DEBUG_TIMING = !DEBUG_TIMING;
		String state = DEBUG_TIMING ? "ON" : "OFF";
		LOGGER.info("[WM] Debug timing: {}", state);
		ctx.getSource().method_9226(
			() -> class_2561.method_43470("[WM] Debug timing: " + state), false);
		return 1;
	}

	private static int toggleDebugFluide(CommandContext<class_2168> ctx) {
		// Same flip-and-report pattern as toggleDebug, for the fluid flag.
		DEBUG_SKIP_FLUIDE = !DEBUG_SKIP_FLUIDE;
		String state = DEBUG_SKIP_FLUIDE ? "MASQUÉ" : "VISIBLE";
		LOGGER.info("[WM] Debug fluide: {}", state);
		ctx.getSource().method_9226(
			() -> class_2561.method_43470("[WM] Debug fluide: " + state), false);
		return 1;
	}

	// ── Test zombie ─────────────────────────────────────────────────────────
	private static int spawnTestZombie(CommandContext<class_2168> ctx)
		throws CommandSyntaxException {

		// Test helper behind /wm test zombie: creates a zombie at the source position, equips it,
		// spawns it and logs its serialized NBT so the entity snapshot read by /wm test readentity
		// can be compared with it.
		class_2168 source = ctx.getSource();
		class_3218 world = source.method_9225();
		class_243 pos = source.method_9222();

		// Spawner un zombie
		class_1642 zombie =
				class_1299.field_6051.method_5883(world);

		// A null entity is reported in chat and the command returns 0 before anything is placed in
		// the world.
		if (zombie == null) {
			source.method_9226(() -> class_2561.method_43470("[WM] Échec création zombie"), false);
			return 0;
		}

		zombie.method_5808(pos.field_1352, pos.field_1351, pos.field_1350, 0f, 0f);

		// Persistant — éviter le despawn
		zombie.method_5971();

		// Équiper armure + épée
		zombie.method_5673(class_1304.field_6169,
			new class_1799(class_1802.field_8283));
		zombie.method_5673(class_1304.field_6174,
			new class_1799(class_1802.field_8873));
		zombie.method_5673(class_1304.field_6172,
			new class_1799(class_1802.field_8218));
		zombie.method_5673(class_1304.field_6166,
			new class_1799(class_1802.field_8313));
		zombie.method_5673(class_1304.field_6173,
			new class_1799(class_1802.field_8371));

		// Equipment is set before spawning, so the entity enters the world already equipped and
		// the NBT written next includes every item set above.
		world.method_8649(zombie);

		// Sérialiser pour afficher le NBT dans les logs
		class_2487 nbt = new class_2487();
		// After the entity writes itself into the compound, the id key is written explicitly from
		// the registry key of its type, so the logged compound always carries an id.
		zombie.method_5647(nbt);
		nbt.method_10582("id", class_7923.field_41177
			.method_10221(zombie.method_5864()).toString());

		LOGGER.info("[WM] [TEST] ===== Zombie de test spawné =====");
		LOGGER.info("[WM] [TEST]  id   : {}", nbt.method_10558("id"));
		LOGGER.info("[WM] [TEST]  uuid : {}", zombie.method_5845());
		LOGGER.info("[WM] [TEST]  pos  : ({}, {}, {})",
			String.format("%.2f", pos.field_1352),
			String.format("%.2f", pos.field_1351),
			String.format("%.2f", pos.field_1350));
		// The figure labelled octets is the character length of the compound's string form.
		LOGGER.info("[WM] [TEST]  NBT  : {} octets", nbt.toString().length());
		// ArmorItems indices are read from 3 down to 0 and labelled helmet to boots; each argument
		// fetches the list from the compound again.
		LOGGER.info("[WM] [TEST]  Armure: helmet={}, chestplate={}, leggings={}, boots={}",
			nbt.method_10554("ArmorItems", class_2520.field_33260).method_10602(3).method_10558("id"),
			nbt.method_10554("ArmorItems", class_2520.field_33260).method_10602(2).method_10558("id"),
			nbt.method_10554("ArmorItems", class_2520.field_33260).method_10602(1).method_10558("id"),
			nbt.method_10554("ArmorItems", class_2520.field_33260).method_10602(0).method_10558("id"));
		LOGGER.info("[WM] [TEST]  Main : {}",
			nbt.method_10554("HandItems", class_2520.field_33260).method_10602(0).method_10558("id"));
		LOGGER.info("[WM] [TEST] ========================================");

		// Chat shows the position rounded to whole numbers, while the log above keeps two
		// decimals.
		source.method_9226(() -> class_2561.method_43470(
			"[WM] Zombie chainmail spawné @ "
			+ String.format("(%.0f, %.0f, %.0f)", pos.field_1352, pos.field_1351, pos.field_1350)
			+ " — tue-le à l'épée ou pose une TNT, puis /wm test readentity"),
			false);

		return 1;
	}

	private static int readEntitySnapshot(CommandContext<class_2168> ctx)
			throws CommandSyntaxException {

		class_2168 source = ctx.getSource();
		class_3218 world = source.method_9225();
		class_243 pos = source.method_9222();

		// Block to chunk coordinate: floor, then an arithmetic shift by 4 divides by 16 rounding
		// toward negative infinity, e.g. x = -1.5 floors to -2 and shifts to chunk -1, while x =
		// 31.9 gives 31 >> 4 = 1.
		int cx = (int) Math.floor(pos.field_1352) >> 4;
		int cz = (int) Math.floor(pos.field_1350) >> 4;
		class_1923 chunkPos = new class_1923(cx, cz);

		WorldMemoryState wms =
			WorldMemoryState.get(world.method_27983());
		if (wms == null) {
			source.method_9226(() -> class_2561.method_43470("[WM] Pas d'état WM pour ce monde"), false);
			return 0;
		}

		try {
			// Timestamps of the entity snapshots stored for the chunk the source stands in.
			List<Long> timestamps = wms.getEntityStore().getTimestamps(chunkPos);

			// An empty list returns 0 with a chat message; no snapshot is read.
			if (timestamps.isEmpty()) {
				LOGGER.info("[WM] [TEST] Aucun snapshot entités pour {}", chunkPos);
				source.method_9226(() -> class_2561.method_43470(
					"[WM] Aucun snapshot entités pour chunk " + chunkPos), false);
				return 0;
			}

			// Prendre le snapshot le plus récent
			long latest = timestamps.get(timestamps.size() - 1);
			// Reads the entities stored at the last timestamp of the returned list, which the log
			// lines treat as the most recent.
			List<class_2487> entities =
				wms.getEntityStore().get(chunkPos, latest);

			LOGGER.info("[WM] [TEST] ===== Lecture snapshot entités {} =====", chunkPos);
			LOGGER.info("[WM] [TEST]  chunk     : {}", chunkPos);
			LOGGER.info("[WM] [TEST]  timestamp : {}", latest);
			LOGGER.info("[WM] [TEST]  snapshots dispo : {} (lecture du plus récent)",
				timestamps.size());
			LOGGER.info("[WM] [TEST]  entités   : {}", entities.size());
			LOGGER.info("[WM] [TEST] ---");

			// Each entity is logged with a 1-based index, matching the count sent to chat
			// afterwards.
			for (int i = 0; i < entities.size(); i++) {
				class_2487 nbt = entities.get(i);

				LOGGER.info("[WM] [TEST]  #{} type   : {}",
					i + 1, nbt.method_10558("id"));
				// Health is shown as N/A when the compound has no Health key, so entries without
				// it log without failing.
				LOGGER.info("[WM] [TEST]  #{} health : {}",
					i + 1, nbt.method_10545("Health")
						? nbt.method_10583("Health") : "N/A");

				// Items armure si présents
				if (nbt.method_10545("ArmorItems")) {
					class_2499 armor =
						nbt.method_10554("ArmorItems", class_2520.field_33260);
					// Slot names follow list indices 0 to 3, boots first, the reverse of the
					// helmet-first order used in the zombie test log.
					String[] slots = {"boots", "leggings", "chestplate", "helmet"};
					for (int s = 0; s < armor.size(); s++) {
						String id = armor.method_10602(s).method_10558("id");
						// Empty ids and minecraft:air are skipped, so only worn items are logged.
						if (!id.isEmpty() && !id.equals("minecraft:air")) {
							LOGGER.info("[WM] [TEST]  #{} armure[{}] : {}",
								i + 1, slots[s], id);
						}
					}
				}

				// Main si présent
				if (nbt.method_10545("HandItems")) {
					class_2499 hand =
						nbt.method_10554("HandItems", class_2520.field_33260);
					// Only index 0 of HandItems is read; an empty list yields an empty string,
					// which is skipped like air.
					String main = hand.size() > 0
						? hand.method_10602(0).method_10558("id") : "";
					if (!main.isEmpty() && !main.equals("minecraft:air")) {
						LOGGER.info("[WM] [TEST]  #{} main    : {}", i + 1, main);
					}
				}

				LOGGER.info("[WM] [TEST]  #{} NBT brut : {} octets",
					i + 1, nbt.toString().length());
				// Separator lines go only between entities, never after the last one.
				if (i < entities.size() - 1) LOGGER.info("[WM] [TEST]  ---");
			}

			LOGGER.info("[WM] [TEST] ==========================================");

			// Chat gets only the count; all details are in the server log.
			source.method_9226(() -> class_2561.method_43470(
				"[WM] " + entities.size() + " entité(s) lues pour chunk " + chunkPos
				+ " — voir logs"), false);
			return 1;

		} catch (IOException e) {
			// A read error is logged with its stack trace, and the command returns 0 after a short
			// chat notice.
			LOGGER.error("[WM] Erreur lecture snapshot entités pour {}", chunkPos, e);
			source.method_9226(() -> class_2561.method_43470("[WM] Erreur lecture — voir logs"), false);
			return 0;
		}
	}

	// ── /wm log ───────────────────────────────────────────────────────────

	private static final DateTimeFormatter TS_FMT =
		DateTimeFormatter
			.ofPattern("yyyy-MM-dd HH:mm:ss")
			.withZone(ZoneId.systemDefault());

	/**
	 * Lists the chunk's history; times go through TS_FMT, which uses the server's default time
	 * zone, so one timestamp prints differently on hosts set to other zones.
	 */
	private static int logHistory(CommandContext<class_2168> ctx)
			throws CommandSyntaxException {

		class_2168 source = ctx.getSource();
		class_3218 world = source.method_9225();
		class_243 pos = source.method_9222();

		// Same block-to-chunk shift as readEntitySnapshot, so both commands address the chunk the
		// source stands in.
		int cx = (int) Math.floor(pos.field_1352) >> 4;
		int cz = (int) Math.floor(pos.field_1350) >> 4;
		class_1923 chunkPos = new class_1923(cx, cz);

		WorldMemoryState wms =
			WorldMemoryState.get(world.method_27983());
		if (wms == null) {
			source.method_9226(() ->
				class_2561.method_43470("[WM] Pas d'état WM pour ce monde"), false);
			return 0;
		}

		try {
			// The history list is read in its stored order and shown oldest first.
			List<SnapshotEntry> history =
				wms.getHistoryIndex().getHistory(chunkPos);

			if (history.isEmpty()) {
				source.method_9226(() ->
					class_2561.method_43470("[WM] Log " + chunkPos + " — aucun snapshot"), false);
				return 0;
			}

			// At most the last 15 entries are shown, oldest first; e.g. 40 entries give start 25,
			// lines #26 to #40, and a header note that 15 are displayed.
			int total = history.size();
			// Afficher les 15 derniers max — du plus ancien au plus récent
			int start = Math.max(0, total - 15);

			StringBuilder sb = new StringBuilder();
			sb.append("[WM] Log ").append(chunkPos)
			.append(" — ").append(total).append(" snapshot(s)");
			if (start > 0) sb.append(" (affichage des ")
				.append(total - start).append(" derniers)");
			sb.append("\n");

			for (int i = start; i < total; i++) {
				SnapshotEntry e =
					history.get(i);

				// Each timestamp is read as epoch milliseconds.
				String time = TS_FMT.format(
					Instant.ofEpochMilli(e.timestamp())
				);

				// Marqueur de position dans la liste
				String marker = (i == total - 1) ? "►" : " ";

				// Each line holds a marker, the 1-based index, local time, the first 8 hash
				// characters, the cause name and, when set, the first 8 UUID characters; the last
				// line gets ► as marker. A hash shorter than 8 characters would make substring
				// throw.
				sb.append(marker)
				.append(" #").append(i + 1)
				.append(" | ").append(time)
				.append(" | ").append(e.hash().substring(0, 8))
				.append(" | ").append(e.cause().name());

				if (e.playerUuid() != null) {
					sb.append(" [").append(e.playerUuid().toString()
					.substring(0, 8)).append("...]");
				}

				// No newline follows the last line, so the message ends on text.
				if (i < total - 1) sb.append("\n");
			}

			String msg = sb.toString();
			// The same text goes to the log and to chat.
			LOGGER.info("{}", msg);
			source.method_9226(() -> class_2561.method_43470(msg), false);
			return 1;

		} catch (IOException e) {
			LOGGER.error("[WM] Erreur lecture historique {}", chunkPos, e);
			source.method_9226(() ->
				class_2561.method_43470("[WM] Erreur lecture — voir logs"), false);
			return 0;
		}
	}

	// ── /wm rollback chunk|radius ─────────────────────────────────────────

	private static int rollbackChunk(CommandContext<class_2168> ctx,
									RollbackMode mode, int steps)
			throws CommandSyntaxException {
		// A chunk rollback is a radius rollback of 0 chunks; the command tree always passes steps
		// 1.
		return rollbackRadius(ctx, 0, mode, steps);
	}

	private static int rollbackRadius(CommandContext<class_2168> ctx,
									int radius, RollbackMode mode, int steps)
			throws CommandSyntaxException {

		class_2168 source = ctx.getSource();
		class_3218 world = source.method_9225();
		class_243 pos = source.method_9222();

		WorldMemoryState wms =
			WorldMemoryState.get(world.method_27983());
		if (wms == null) {
			source.method_9226(() ->
				class_2561.method_43470("[WM] Pas d'état WM pour ce monde"), false);
			return 0;
		}

		// The request is built around the source's block position; radius arrives in chunks (1..32
		// from /wm rollback radius, 0 from chunk) and is multiplied by 16, e.g. 3 chunks become 48
		// blocks. Every request built here restores entities with RESTAURER_MOBS.
		class_2338 center =
			class_2338.method_49638(pos);

		// Construire la requête
		RollbackRequest request = RollbackRequest
			.at(center)
			.radius(radius * 16) // converti en blocs
			.chunkMode(mode)
			.steps(steps)
			.entityMode(EntityMode.RESTAURER_MOBS)
			.build();

		LOGGER.info("[WM] [ROLLBACK] Démarrage rollback mode={} rayon={} steps={} @ {}",
			mode, radius, steps, center);

		// Snapshot pré-rollback pour annulation
		RollbackEngine engine = new RollbackEngine(wms, world);
		// The undo snapshot of the chunks the request names is taken before execute runs and
		// replaces any earlier one for this dimension, so /wm undo can only revert the most recent
		// block rollback.
		UNDO_STACK.put(world.method_27983(),
			engine.captureUndo(request.affectedChunks()));

		// Exécution
		RollbackResult result = engine.execute(request);

		// The summary string goes to the log and to chat unchanged.
		String summary = result.summary();
		LOGGER.info("[WM] [ROLLBACK] Résultat : {}", summary);

		source.method_9226(() ->
			class_2561.method_43470("[WM] Rollback " + mode.name() + " — " + summary), false);

		// A degraded result still counts as done: the command returns 1 when success() or
		// degraded() is true, otherwise 0.
		return result.success() || result.degraded() ? 1 : 0;
	}

	/**
	 * Liste les snapshots disponibles pour le chunk courant ou une zone
	 * sous forme de liste cliquable. Chaque ligne déclenche directement
	 * /wm rollback apply.
	 *
	 * @param radius 0 = chunk courant uniquement
	 *               > 0 = zone de (radius*2+1)² chunks autour du joueur
	 */
	private static int listRollbackChunk(CommandContext<class_2168> ctx,
										int radius) throws CommandSyntaxException {
		class_2168 source = ctx.getSource();
		class_3218 world = source.method_9225();
		class_243 pos = source.method_9222();

		int cx = (int) Math.floor(pos.field_1352) >> 4;
		int cz = (int) Math.floor(pos.field_1350) >> 4;
		class_1923 chunkPos = new class_1923(cx, cz);

		WorldMemoryState wms =
			WorldMemoryState.get(world.method_27983());
		if (wms == null) {
			source.method_9226(() ->
				class_2561.method_43470("[WM] Pas d'état WM pour ce monde"), false);
			return 0;
		}

		// hasSeed is computed for the center chunk only and passed to both list forms, so the zone
		// list's seed line also targets (cx, cz).
		boolean hasSeed = wms.getSeedStore().hasSeed(chunkPos);

		try {
			// Radius 0 shows the single-chunk list with hashes and players; any positive radius
			// shows grouped events over the square of chunks.
			if (radius > 0) {
				return listRollbackZone(source, wms, cx, cz, radius, hasSeed);
			} else {
				return listRollbackSingleChunk(source, wms, chunkPos, cx, cz, hasSeed);
			}

		} catch (IOException e) {
			// Read errors from either list form are caught here, logged with the center chunk and
			// turned into a 0 result.
			LOGGER.error("[WM] Erreur lecture historique {}", chunkPos, e);
			source.method_9226(() ->
				class_2561.method_43470("[WM] Erreur lecture — voir logs"), false);
			return 0;
		}
	}

	/** Liste pour un chunk unique : date, hash, cause et joueur éventuel. */
	private static int listRollbackSingleChunk(class_2168 source,
										WorldMemoryState wms,
										class_1923 chunkPos,
										int cx, int cz,
										boolean hasSeed) throws IOException {
		// History of the one chunk, in the order the index returns it.
		List<SnapshotEntry> history = wms.getHistoryIndex().getHistory(chunkPos);

		// Returns 0 only when there is neither history nor a seed; a seed alone still produces a
		// one-line list.
		if (history.isEmpty() && !hasSeed) {
			source.method_9226(() ->
				class_2561.method_43470("[WM] Aucun snapshot pour " + chunkPos), false);
			return 0;
		}

		// At most 10 history entries are shown, and the header count adds 1 for the seed, e.g. 12
		// entries plus a seed print 13 entries with start 2.
		int total = history.size();
		// Les 10 derniers — du plus ancien au plus récent
		int start = Math.max(0, total - 10);

		class_5250 msg = class_2561.method_43470(
			"[WM] Snapshots " + chunkPos + " · "
			+ (total + (hasSeed ? 1 : 0)) + " entrée(s)"
			+ (start > 0 ? " — 10 plus récents affichés" : "") + "\n"
		);

		// Snapshot seed — TOUJOURS en tête de liste, jamais dans le compte de 10
		if (hasSeed) {
			// The seed line is built before the loop, so it always comes first and never takes one
			// of the 10 slots; its click runs the seed apply command for this chunk.
			String seedCmd  = "/wm rollback apply seed " + cx + " " + cz;
			msg.method_10852(class_2561.method_43470(
				"  [►] [génération] [SEED] Génération d'origine"
			).method_10862(class_2583.field_24360
				.method_10977(class_124.field_1065)
				.method_30938(true)
				.method_10958(new class_2558(
					class_2558.class_2559.field_11750, seedCmd))
				.method_10949(new class_2568(
					class_2568.class_5247.field_24342,
					class_2561.method_43470("Restaurer l'état de génération du monde\n" + seedCmd)))
			));
			// A newline follows the seed line even when no history line comes after it.
			msg.method_10852(class_2561.method_43470("\n"));
		}

		// Snapshots intermédiaires + périodiques
		for (int i = start; i < total; i++) {
			SnapshotEntry e = history.get(i);
			String time = TS_FMT.format(
				Instant.ofEpochMilli(e.timestamp())
			);
			// Takes the first 8 hash characters, so each hash must be at least that long.
			String hash8  = e.hash().substring(0, 8);
			String cause  = e.cause().name()
				+ (e.playerUuid() != null
					? " [" + e.playerUuid().toString().substring(0, 8) + "…]"
					: "");
			// The last entry of the list is treated as the chunk's current state.
			boolean isLatest = (i == total - 1);

			// The click command uses radius 0 and the entry's timestamp plus one, e.g. an entry at
			// 1000 yields /wm rollback apply 0 1001 cx cz; the zone list instead passes a group's
			// first timestamp unchanged.
			String cmd = "/wm rollback apply 0 " + (e.timestamp() + 1)
				+ " " + cx + " " + cz;

			// The newest line is styled apart: a null click event so clicking does nothing, no
			// underline, another colour and a hover saying it is already applied; older lines are
			// underlined and run their command on click.
			class_5250 line = class_2561.method_43470(
				"  [►] [" + time + "] [" + hash8 + "] " + cause
					+ (isLatest ? " ◄ actuel" : "")
			).method_10862(class_2583.field_24360
				.method_10977(isLatest
					? class_124.field_1080
					: class_124.field_1075)
				.method_30938(!isLatest)
				.method_10958(isLatest ? null : new class_2558(
					class_2558.class_2559.field_11750, cmd))
				.method_10949(new class_2568(
					class_2568.class_5247.field_24342,
					class_2561.method_43470(isLatest
						? "État actuel — déjà appliqué"
						: "Cliquer pour restaurer\n" + cmd)))
			);

			msg.method_10852(line);
			// Newlines separate lines but none follows the last.
			if (i < total - 1) msg.method_10852(class_2561.method_43470("\n"));
		}

		source.method_9226(() -> msg, false);
		return 1;
	}

	/**
	 * Liste les snapshots groupés par période réelle (fenêtre glissante S+5s max).
	 *
	 * Règle : deux snapshots appartiennent au même groupe si le second
	 * se produit dans les 5 secondes qui suivent le dernier capturé du groupe.
	 * Si écart > 5s → un nouveau groupe commence.
	 *
	 * Le timestamp de référence du groupe est son premier snapshot (origine réelle).
	 * La cause affichée est la plus grave du groupe.
	 */
	private static int listRollbackZone(class_2168 source,
										WorldMemoryState wms,
										int cx, int cz, int radius,
										boolean hasSeed) throws IOException {

		// Every chunk of the (2r+1)² square around the center, e.g. 25 chunks for radius 2.
		Set<class_1923> allChunks = chunksAround(cx, cz, radius);
		// Largest gap in milliseconds that still joins a timestamp to the previous group.
		final int WINDOW_MS = 5_000;

		// Collecter tous les snapshots de tous les chunks, triés par timestamp
		TreeMap<Long, CauseModification> allEntries = new TreeMap<>();
		// Counts chunks with at least one history entry; the number is used only in the header.
		int chunksWithData = 0;
		for (class_1923 p : allChunks) {
			List<SnapshotEntry> h = wms.getHistoryIndex().getHistory(p);
			if (!h.isEmpty()) chunksWithData++;
			for (SnapshotEntry e : h) {
				// Entries are keyed by timestamp across all chunks; when two chunks share a
				// timestamp the cause with the higher getPriority wins, and on a tie the first one
				// stays. The TreeMap keeps keys ascending for the grouping pass below.
				allEntries.merge(e.timestamp(), e.cause(),
					(a, b) -> b.getPriority() > a.getPriority() ? b : a);
			}
		}

		// Returns 0 only when no chunk in the square has history and the center chunk has no seed.
		if (allEntries.isEmpty() && !hasSeed) {
			source.method_9226(() ->
				class_2561.method_43470("[WM] Aucun snapshot dans cette zone"), false);
			return 0;
		}

		// ── Groupement fenêtre glissante S+5s ────────────────────────────────
		// Représentation interne : long[] {tsMin, tsMax, causeOrdinal}
		// tsMin  = premier snapshot du groupe (identifiant du rollback)
		// tsMax  = dernier snapshot du groupe
		// causeOrdinal = index dans CauseModification.values()
		List<long[]> groups = new ArrayList<>();

		// Sliding window: a timestamp joins the last group when it is at most 5000 ms after that
		// group's latest member. E.g. 1000, 3000, 9000 and 12000 give [1000..3000] (gap 2000) and
		// [9000..12000] (gap 6000 opens a group, then gap 3000 joins).
		for (Map.Entry<Long, CauseModification> entry : allEntries.entrySet()) {
			long ts = entry.getKey();
			// The gap is measured from the group's end, not its start, and a gap of exactly 5000
			// still joins, so a chain of close timestamps can make one group far longer than 5
			// seconds.
			if (groups.isEmpty() || ts - groups.get(groups.size() - 1)[1] > WINDOW_MS) {
				// Nouveau groupe — ce snapshot est plus de 5s après le dernier capturé
				groups.add(new long[]{ts, ts, entry.getValue().ordinal()});
			} else {
				// Groupe actif — même fenêtre
				long[] g = groups.get(groups.size() - 1);
				// The end is moved forward on every join, since keys arrive in ascending order.
				g[1] = ts; // étendre la fin du groupe
				// Garder la cause la plus grave
				CauseModification incoming = entry.getValue();
				// The cause is held as an enum ordinal in the long array; only a strictly higher
				// priority replaces it, so on a tie the group keeps its earlier cause.
				if (incoming.getPriority() > CauseModification.values()[(int) g[2]].getPriority()) {
					g[2] = incoming.ordinal();
				}
			}
		}

		// The header count includes the seed line; only the last 10 groups are listed, e.g. 14
		// groups give startGroup 4.
		int totalGroups = groups.size() + (hasSeed ? 1 : 0);
		int startGroup  = Math.max(0, groups.size() - 10);

		class_5250 msg = class_2561.method_43470(
			"[WM] Zone rayon " + radius + " autour de Chunk[" + cx + ", " + cz + "]"
			+ " · " + allChunks.size() + " chunks (" + chunksWithData + " avec données)"
			+ " · " + totalGroups + " événement(s)"
			+ (startGroup > 0 ? " — 10 plus récents" : "") + "\n"
		);

		// Same seed line as the single-chunk list, always first and outside the 10-group limit,
		// targeting the center chunk.
		if (hasSeed) {
			String seedCmd  = "/wm rollback apply seed " + cx + " " + cz;
			msg.method_10852(class_2561.method_43470(
				"  [►] [génération] [SEED] Génération d'origine"
			).method_10862(class_2583.field_24360
				.method_10977(class_124.field_1065)
				.method_30938(true)
				.method_10958(new class_2558(
					class_2558.class_2559.field_11750, seedCmd))
				.method_10949(new class_2568(
					class_2568.class_5247.field_24342,
					class_2561.method_43470("Restaurer l'état de génération\n" + seedCmd)))
			));
			msg.method_10852(class_2561.method_43470("\n"));
		}

		for (int i = startGroup; i < groups.size(); i++) {
			long[] g = groups.get(i);
			// A group is identified by its first timestamp: it is the time shown and, unchanged,
			// the timestamp in the click command together with the zone radius and center chunk,
			// e.g. /wm rollback apply 2 9000 cx cz for the second group above.
			long minTs = g[0];
			CauseModification cause =
				CauseModification.values()[(int) g[2]];
			// The last group is treated as the current state, as in the single-chunk list.
			boolean isLatest = (i == groups.size() - 1);

			String time = TS_FMT.format(
				Instant.ofEpochMilli(minTs)
			);
			// timestamp = début de la période réelle, celui qu'on restaure
			String cmd = "/wm rollback apply " + radius + " " + minTs + " " + cx + " " + cz;

			// Lines carry the cause name only, without hash or player, since a group can span many
			// chunks and entries.
			class_5250 line = class_2561.method_43470(
				"  [►] [" + time + "] [" + cause.name() + "]"
					+ (isLatest ? " ◄ actuel" : "")
			).method_10862(class_2583.field_24360
				.method_10977(isLatest
					? class_124.field_1080
					: class_124.field_1075)
				.method_30938(!isLatest)
				.method_10958(isLatest ? null : new class_2558(
					class_2558.class_2559.field_11750, cmd))
				.method_10949(new class_2568(
					class_2568.class_5247.field_24342,
					class_2561.method_43470(isLatest
						? "État actuel"
						: "Restaurer la zone avant " + time + "\n" + cmd)))
			);

			msg.method_10852(line);
			if (i < groups.size() - 1) msg.method_10852(class_2561.method_43470("\n"));
		}

		source.method_9226(() -> msg, false);
		return 1;
	}

	/**
	 * Retourne tous les ChunkPos dans un carré de (radius*2+1)² centré sur (cx, cz).
	 */
	public static Set<class_1923> chunksAround(int cx, int cz, int chunkRadius) {
		// LinkedHashSet keeps insertion order, dx outer and dz inner, from (cx-r, cz-r) to (cx+r,
		// cz+r); radius 0 yields only the center, and a negative radius yields an empty set.
		Set<class_1923> chunks = new LinkedHashSet<>();
		for (int dx = -chunkRadius; dx <= chunkRadius; dx++) {
			for (int dz = -chunkRadius; dz <= chunkRadius; dz++) {
				chunks.add(new class_1923(cx + dx, cz + dz));
			}
		}
		// The set is new on each call, so callers may change it freely.
		return chunks;
	}

	// ── /wm rollback entity ───────────────────────────────────────────────────────

	/**
	 * Liste les snapshots d'entités disponibles pour le chunk courant.
	 * Chaque ligne déclenche /wm rollback entity apply <timestamp> <cx> <cz>
	 */
	private static int listRollbackEntities(CommandContext<class_2168> ctx)
			throws CommandSyntaxException {

		class_2168 source = ctx.getSource();
		class_3218 world = source.method_9225();
		class_243 pos = source.method_9222();

		int cx = (int) Math.floor(pos.field_1352) >> 4;
		int cz = (int) Math.floor(pos.field_1350) >> 4;
		class_1923 chunkPos = new class_1923(cx, cz);

		WorldMemoryState wms = WorldMemoryState.get(world.method_27983());
		if (wms == null) {
			source.method_9226(() ->
				class_2561.method_43470("[WM] Pas d'état WM pour ce monde"), false);
			return 0;
		}

		try {
			// Entity snapshot timestamps of the chunk the source stands in; an empty list ends the
			// command with 0.
			List<Long> timestamps = wms.getEntityStore().getTimestamps(chunkPos);

			if (timestamps.isEmpty()) {
				source.method_9226(() ->
					class_2561.method_43470("[WM] Aucun snapshot entités pour " + chunkPos), false);
				return 0;
			}

			int total = timestamps.size();
			// The last 10 timestamps are shown, and the header states how many when some are left
			// out.
			int start = Math.max(0, total - 10);

			class_5250 msg = class_2561.method_43470(
				"[WM] Snapshots entités " + chunkPos + " · " + total + " entrée(s)"
				+ (start > 0 ? " — " + (total - start) + " plus récents affichés" : "")
				+ "\n"
			);

			for (int i = start; i < total; i++) {
				long ts = timestamps.get(i);
				String time = TS_FMT.format(
					Instant.ofEpochMilli(ts)
				);
				// Unlike the block list, every line including the newest is underlined, clickable
				// and in one colour; the newest only gets a marker text.
				boolean isLatest = (i == total - 1);
				// The command carries ts + 1, the same offset as the single-chunk block list.
				String cmd = "/wm rollback entity apply " + (ts + 1) + " " + cx + " " + cz;

				class_5250 line = class_2561.method_43470(
					"  [►] [" + time + "]"
						+ (isLatest ? " ◄ actuel" : "")
				).method_10862(class_2583.field_24360
					.method_10977(class_124.field_1060)
					.method_30938(true)
					.method_10958(new class_2558(
						class_2558.class_2559.field_11750, cmd))
					.method_10949(new class_2568(
						class_2568.class_5247.field_24342,
						class_2561.method_43470("Cliquer pour restaurer les entités\n" + cmd)))
				);

				msg.method_10852(line);
				if (i < total - 1) msg.method_10852(class_2561.method_43470("\n"));
			}

			source.method_9226(() -> msg, false);
			return 1;

		} catch (IOException e) {
			LOGGER.error("[WM] Erreur lecture snapshots entités {}", chunkPos, e);
			source.method_9226(() ->
				class_2561.method_43470("[WM] Erreur lecture — voir logs"), false);
			return 0;
		}
	}

	/**
	 * Restaure la zone (rayon en chunks autour de cx, cz) à l'état antérieur
	 * au timestamp demandé.
	 */
	private static int applyRollbackByTimestamp(CommandContext<class_2168> ctx,
												int radius, long timestamp,
												int cx, int cz)
			throws CommandSyntaxException {

		class_2168 source = ctx.getSource();
		class_3218 world = source.method_9225();

		WorldMemoryState wms =
			WorldMemoryState.get(world.method_27983());
		if (wms == null) {
			source.method_9226(() -> class_2561.method_43470("[WM] Pas d'état WM pour ce monde"), false);
			return 0;
		}

		// The center is the chunk's minimum-corner block at y 0, from shifting chunk coordinates
		// left by 4, e.g. cx = -2 gives x = -32; the radius argument (0..128 chunks) is then
		// scaled to blocks as elsewhere.
		class_2338 center =
			new class_2338(cx << 4, 0, cz << 4);

		// Uses ETAT_PRECEDENT with the given timestamp as beforeTimestamp and restores entities
		// with RESTAURER_MOBS.
		RollbackRequest request = RollbackRequest
			.at(center)
			.radius(radius * 16)
			.chunkMode(RollbackMode.ETAT_PRECEDENT)
			.beforeTimestamp(timestamp)
			.entityMode(EntityMode.RESTAURER_MOBS)
			.build();

		// Snapshot pré-rollback pour undo
		RollbackEngine engine = new RollbackEngine(wms, world);
		// As in rollbackRadius, the undo snapshot is stored before execute and replaces any
		// earlier one for this dimension.
		UNDO_STACK.put(world.method_27983(),
			engine.captureUndo(request.affectedChunks()));

		RollbackResult result = engine.execute(request);

		// The printed time is the raw argument at seconds precision, so the extra millisecond
		// added by the single-chunk list only shows when it crosses into the next second.
		String time = TS_FMT.format(
			Instant.ofEpochMilli(timestamp)
		);
		String summary = result.summary();

		LOGGER.info("[WM] [ROLLBACK] Apply ts={} radius={} chunk=[{},{}] : {}",
			timestamp, radius, cx, cz, summary);

		source.method_9226(() ->
			class_2561.method_43470("[WM] Rollback vers " + time + " — " + summary), false);

		return (result.success() || result.degraded()) ? 1 : 0;
	}

	/**
	 * Restaure les entités d'un chunk au timestamp demandé sans toucher aux blocs.
	 * Utilisé depuis la liste cliquable de /wm rollback entity.
	 */
	private static int applyEntityRollbackByTimestamp(CommandContext<class_2168> ctx,
													long timestamp,
													int cx, int cz)
			throws CommandSyntaxException {

		class_2168 source = ctx.getSource();
		class_3218 world = source.method_9225();

		WorldMemoryState wms = WorldMemoryState.get(world.method_27983());
		if (wms == null) {
			source.method_9226(() ->
				class_2561.method_43470("[WM] Pas d'état WM pour ce monde"), false);
			return 0;
		}

		// On passe par RollbackEngine avec un request ciblé sur les entités du chunk
		// Le timestamp reçu de la liste cliquable vaut déjà entrée + 1
		class_2338 center =
			new class_2338(cx << 4, 0, cz << 4);

		// Same chunk-corner center and radius 0, but executeEntityOnly runs instead of execute and
		// no undo snapshot is stored, so /wm undo still refers to the last block rollback in this
		// dimension.
		RollbackRequest request = RollbackRequest
			.at(center)
			.radius(0) // chunk unique
			.chunkMode(RollbackMode.ETAT_PRECEDENT)
			.entityMode(EntityMode.RESTAURER_MOBS)
			.beforeTimestamp(timestamp)
			.build();

		RollbackEngine engine = new RollbackEngine(wms, world);
		// The result is read the same way as a block rollback: degraded also returns 1.
		RollbackResult result = engine.executeEntityOnly(request);

		String time = TS_FMT.format(
			Instant.ofEpochMilli(timestamp)
		);
		String summary = result.summary();

		LOGGER.info("[WM] [ROLLBACK] Entity apply ts={} chunk=[{},{}] : {}",
			timestamp, cx, cz, summary);

		source.method_9226(() ->
			class_2561.method_43470("[WM] Entités restaurées vers " + time + " — " + summary), false);

		return (result.success() || result.degraded()) ? 1 : 0;
	}

	/**
	 * Applique le snapshot SEED (état de génération d'origine) d'un chunk.
	 * Utilisé depuis la liste cliquable de /wm rollback apply seed cx cz.
	 */
	private static int applyRollbackSeed(CommandContext<class_2168> ctx,
										int cx, int cz)
			throws CommandSyntaxException {

		class_2168 source = ctx.getSource();
		class_3218 world = source.method_9225();

		WorldMemoryState wms = WorldMemoryState.get(world.method_27983());
		if (wms == null) {
			source.method_9226(() ->
				class_2561.method_43470("[WM] Pas d'état WM pour ce monde"), false);
			return 0;
		}

		class_2338 center =
			new class_2338(cx << 4, 0, cz << 4);

		// The request sets only center, radius 0 and SEED_ORIGINAL; no timestamp or entity mode is
		// given.
		RollbackRequest request = RollbackRequest
			.at(center)
			.radius(0)
			.chunkMode(RollbackMode.SEED_ORIGINAL)
			.build();

		// Snapshot pré-rollback pour undo
		RollbackEngine engine = new RollbackEngine(wms, world);
		// The undo snapshot is taken before the seed is applied, so /wm undo can bring the chunk
		// back to its state before this command.
		UNDO_STACK.put(world.method_27983(),
			engine.captureUndo(request.affectedChunks()));

		RollbackResult result = engine.execute(request);
		String summary = result.summary();

		LOGGER.info("[WM] [ROLLBACK] Seed apply chunk=[{},{}] : {}", cx, cz, summary);

		source.method_9226(() ->
			class_2561.method_43470("[WM] Rollback SEED — " + summary), false);

		return (result.success() || result.degraded()) ? 1 : 0;
	}

	// ── /wm undo ─────────────────────────────────────────────────────────────

	private static int undoRollback(CommandContext<class_2168> ctx)
			throws CommandSyntaxException {

		class_2168 source = ctx.getSource();
		class_3218 world = source.method_9225();

		// remove() both reads and clears the entry, so a second /wm undo in a row reports nothing
		// to undo; the dimension is the one the command source is in.
		UndoSnapshot undo = UNDO_STACK.remove(world.method_27983());
		if (undo == null) {
			source.method_9226(() ->
				class_2561.method_43470("[WM] Aucun rollback à annuler pour ce monde"), false);
			return 0;
		}

		WorldMemoryState wms =
			WorldMemoryState.get(world.method_27983());
		if (wms == null) {
			source.method_9226(() ->
				class_2561.method_43470("[WM] Pas d'état WM pour ce monde"), false);
			return 0;
		}

		// applyUndo returns the count of restored chunks, printed as is; the command returns 1
		// even when that count is 0.
		int restored = new RollbackEngine(wms, world).applyUndo(undo);
		LOGGER.info("[WM] [UNDO] {} chunk(s) restaurés", restored);

		source.method_9226(() ->
			class_2561.method_43470("[WM] Rollback annulé — " + restored + " chunk(s) restaurés"), false);

		return 1;
	}

	// ── /wm purge ─────────────────────────────────────────────────────────

	/**
	 * Exécute une purge avec le type et la politique donnés.
	 *
	 * Pour AUCUNE → ne sélectionne rien, ne fait rien, renvoie un message
	 */
	private static int executePurge(CommandContext<class_2168> ctx,
									PurgeType type, PurgePolicy policy, String note)
			throws CommandSyntaxException {

		class_2168 source = ctx.getSource();
		class_3218 world = source.method_9225();

		WorldMemoryState wms =
			WorldMemoryState.get(world.method_27983());
		if (wms == null) {
			source.method_9226(() ->
				class_2561.method_43470("[WM] Pas d'état WM pour ce monde"), false);
			return 0;
		}

		// AUCUNE — on ne fait rien
		if (type == PurgeType.AUCUNE) {
			source.method_9226(() ->
				class_2561.method_43470("[WM] Purge AUCUNE — rien à faire"), false);
			return 1;
		}

		try {
			// The engine gets the state and its directory; admin purges pass a greedy note and no
			// policy, while conditional ones pass a policy built from a day count (1..3650) or
			// from a cause, and no note.
			PurgeEngine engine = new PurgeEngine(
				wms, wms.getWorldMemoryDir()
			);

			PurgeResult result = engine.execute(type, policy, note);

			String summary = "[WM] Purge " + type + " terminée : "
				+ result.summary();
			LOGGER.info("{}", summary);

			// The success summary is the only message in this class sent with true as the second
			// argument.
			source.method_9226(() -> class_2561.method_43470(summary), true);
			return 1;

		} catch (IllegalArgumentException e) {
			// An IllegalArgumentException from the engine is shown to the sender with its message
			// and not logged, while an IOException is logged with its stack and only a short
			// notice goes to chat.
			source.method_9226(() ->
				class_2561.method_43470("[WM] Erreur : " + e.getMessage()), false);
			return 0;
		} catch (IOException e) {
			LOGGER.error("[WM] Erreur I/O pendant la purge", e);
			source.method_9226(() ->
				class_2561.method_43470("[WM] Erreur I/O — voir logs"), false);
			return 0;
		}
	}

	// ── /wm status ────────────────────────────────────────────────────────

	private static int statusWorld(CommandContext<class_2168> ctx)
			throws CommandSyntaxException {

		class_2168 source = ctx.getSource();
		class_3218 world = source.method_9225();

		WorldMemoryState wms =
			WorldMemoryState.get(world.method_27983());
		if (wms == null) {
			source.method_9226(() ->
				class_2561.method_43470("[WM] Pas d'état WM pour ce monde"), false);
			return 0;
		}

		// The state's reliability flag decides the wording; the false branch says a crash was
		// found at init.
		String fiab = wms.isEstFiable()
			? "FIABLE"
			: "NON FIABLE (crash détecté à l'init)";

		String msg = "[WM] Status " + world.method_27983().method_29177()
			+ " : " + fiab;

		LOGGER.info("{}", msg);
		source.method_9226(() -> class_2561.method_43470(msg), false);
		return 1;
	}

	// ── /oracle list [rayon] ──────────────────────────────────────────────

	/**
	 * Liste les timestamps de snapshots disponibles pour la position actuelle.
	 * Chaque ligne est cliquable et déclenche /oracle <timestamp> <rayon>.
	 */
	private static int listOracleSnapshots(CommandContext<class_2168> ctx, int radius)
		throws CommandSyntaxException {

		class_2168 source  = ctx.getSource();
		// The player is taken from the source, and the player's own world selects the state.
		class_3222 player = source.method_9207();
		class_3218 world           = player.method_51469();

		WorldMemoryState wms = WorldMemoryState.get(world.method_27983());
		if (wms == null) {
			source.method_9226(() ->
			class_2561.method_43470("[WM] Pas d'état WM pour ce monde").method_27692(class_124.field_1061), false);
			return 0;
		}

		// The center chunk is derived from the player's block position.
		class_1923 center = new class_1923(player.method_24515());

		// Collecter les timestamps disponibles dans le rayon demandé
		// On dé-duplique par tranche de 1 seconde pour éviter les doublons
		TreeMap<Long, SnapshotEntry> byTimestamp =
			new TreeMap<>(Collections.reverseOrder());

		try {
			// The scan radius is capped at 4 chunks (at most 81 chunks), while the header still
			// prints the requested value, e.g. rayon 8 scans radius 4 and rayon 0 scans only the
			// center chunk.
			for (class_1923 cp : chunksAround(center.field_9181, center.field_9180, Math.min(radius, 4))) {
				for (SnapshotEntry e : wms.getHistoryIndex().getHistory(cp)) {
					// Tranche de 1s — garder le premier entry par seconde
					long bucket = (e.timestamp() / 1000L) * 1000L;
					byTimestamp.putIfAbsent(bucket, e);
				}
			}
		} catch (IOException e) {
			// A read error is only logged; entries gathered before it are still listed.
			LOGGER.warn("[WM] [ORACLE] Erreur lecture historique", e);
		}

		if (byTimestamp.isEmpty()) {
			source.method_9226(() ->
				class_2561.method_43470("[WM] Aucun snapshot dans un rayon de " + radius
					+ " chunk(s) autour de " + center)
					.method_27692(class_124.field_1054), false);
			return 0;
		}

		int shown = 0;
		class_5250 msg = class_2561.method_43470(
			"[WM] Snapshots oracle · chunk " + center + " · rayon " + radius
			+ " — cliquer pour entrer\n"
		);

		// The map was built with a reverse comparator, so iteration runs newest second first, and
		// at most 15 buckets are listed.
		for (Map.Entry<Long, SnapshotEntry> entry : byTimestamp.entrySet()) {
			if (shown >= 15) break;
			SnapshotEntry snap = entry.getValue();
			long ts = snap.timestamp();

			String time  = TS_FMT.format(Instant.ofEpochMilli(ts));
			String hash8 = snap.hash().substring(0, 8);
			String cause = snap.cause().name()
				+ (snap.playerUuid() != null
					? " [" + snap.playerUuid().toString().substring(0, 8) + "…]"
					: "");

			// The command carries the kept entry's own timestamp minus one together with the
			// requested radius, e.g. 12345 gives /oracle 12344 2.
			String cmd = "/oracle " + (ts - 1) + " " + radius;

			class_5250 line = class_2561.method_43470(
				"  [►] [" + time + "] [" + hash8 + "] " + cause
			).method_10862(class_2583.field_24360
				.method_10977(class_124.field_1075)
				.method_30938(true)
				.method_10958(new class_2558(
					class_2558.class_2559.field_11750, cmd))
				.method_10949(new class_2568(
					class_2568.class_5247.field_24342,
					class_2561.method_43470("Voir l'état AVANT cet événement\n" + cmd)))
			);

			msg.method_10852(line).method_10852(class_2561.method_43470("\n"));
			shown++;
		}

		source.method_9226(() -> msg, false);
		return 1;
	}

	// ── /oracle enter [rayon] — sans timestamp ────────────────────────────

	/**
	 * Entre dans la dimension oracle sans timestamp de départ.
	 * Affiche ensuite la liste des événements dans le chat in-oracle :
	 * cliquer sur un timestamp déclenche /oracle apply <ts>.
	 */
	private static int enterOracle(CommandContext<class_2168> ctx, int rayon)
	throws CommandSyntaxException {

	class_3222 player =
		ctx.getSource().method_9207();

	class_3218 realWorld = player.method_51469();
	WorldMemoryState wms  = WorldMemoryState.get(realWorld.method_27983());

	if (wms == null) {
		ctx.getSource().method_9226(() ->
			class_2561.method_43470("[WM] Pas d'état WM pour ce monde").method_27692(class_124.field_1061), false);
		return 0;
	}

	// The center is read before OracleManager.enter runs, from the position the player has at that
	// moment.
	class_1923 center = new class_1923(player.method_24515());

	// Entrée sans timestamp
	boolean entered = OracleManager.enter(player, rayon, wms, ctx);

	// The event list is shown only when enter returns true; it uses the same radius, capped at 4
	// inside the list.
	if (entered) {
		// Afficher la liste des événements explorables dans le chat
		showInOracleEventList(ctx.getSource(), wms, center, rayon);
	}

	return entered ? 1 : 0;
}

/**
 * Affiche la liste des événements dans le chat in-oracle.
 * Chaque ligne propose d'appliquer l'état et de lancer le replay,
 * ou de relancer le replay seul.
 */
private static void showInOracleEventList(
		class_2168 source,
		WorldMemoryState wms,
		class_1923 center,
		int rayon) {

	// Gathers entries the same way as listOracleSnapshots: one entry per second, newest first,
	// over a radius capped at 4, with read errors logged and tolerated.
	TreeMap<Long, SnapshotEntry> byTimestamp =
		new TreeMap<>(Collections.reverseOrder());

	try {
		for (class_1923 cp : chunksAround(center.field_9181, center.field_9180, Math.min(rayon, 4))) {
			for (SnapshotEntry e : wms.getHistoryIndex().getHistory(cp)) {
				long bucket = (e.timestamp() / 1000L) * 1000L;
				byTimestamp.putIfAbsent(bucket, e);
			}
		}
	} catch (IOException e) {
		LOGGER.warn("[WM] [ORACLE] Erreur lecture historique pour liste in-oracle", e);
	}

	// With nothing found, a note is sent instead of a list and the method returns quietly.
	if (byTimestamp.isEmpty()) {
		source.method_9226(() ->
			class_2561.method_43470("[WM] Aucun snapshot dans cette zone — vous voyez l'état actuel du monde")
				.method_27692(class_124.field_1054), false);
		return;
	}

	int shown = 0;
	class_5250 msg = class_2561.method_43470(
		"[WM] Choisissez un événement à revoir — cliquer pour appliquer\n"
	);

	for (Map.Entry<Long, SnapshotEntry> entry : byTimestamp.entrySet()) {
		if (shown >= 15) break;
		SnapshotEntry snap = entry.getValue();
		long ts = snap.timestamp();

		String time  = TS_FMT.format(Instant.ofEpochMilli(ts));
		String hash8 = snap.hash().substring(0, 8);
		String cause = snap.cause().name()
			+ (snap.playerUuid() != null
				? " [" + snap.playerUuid().toString().substring(0, 8) + "…]"
				: "");

		// Clic → /oracle apply <ts - 1> : état juste avant l'événement
		String applyCmd = "/oracle apply " + (ts - 1);

		// Each row is plain text followed by two buttons: apply runs /oracle apply with the entry
		// timestamp minus one, and replay runs /oracle play with no argument, so it is the same on
		// every row.
		class_5250 line = class_2561.method_43470(
			"  [" + time + "] [" + hash8 + "] " + cause + " "
		);
		class_5250 applyBtn = class_2561.method_43470("[►Voir+Play]")
			.method_10862(class_2583.field_24360
				.method_10977(class_124.field_1075)
				.method_30938(true)
				.method_10958(new class_2558(
					class_2558.class_2559.field_11750, applyCmd))
				.method_10949(new class_2568(
					class_2568.class_5247.field_24342,
					class_2561.method_43470("Voir l'état AVANT cet événement + lancer le replay\n"
						+ applyCmd)))
			);
		class_5250 replayBtn = class_2561.method_43470(" [↺]")
			.method_10862(class_2583.field_24360
				.method_10977(class_124.field_1060)
				.method_30938(true)
				.method_10958(new class_2558(
					class_2558.class_2559.field_11750, "/oracle play"))
				.method_10949(new class_2568(
					class_2568.class_5247.field_24342,
					class_2561.method_43470("Relancer le replay sans changer les blocs")))
			);

		// Rows are joined with newlines, including one after the last row; at most 15 rows are
		// added.
		msg.method_10852(line).method_10852(applyBtn).method_10852(replayBtn)
		   .method_10852(class_2561.method_43470("\n"));
		shown++;
	}

	source.method_9226(() -> msg, false);
}

	// ── /oracle <timestamp> <rayon> ───────────────────────────────────────

	/**
	 * Point d'entrée principal — entre dans l'oracle et applique l'état au timestamp.
	 */
	private static int executeOracle(CommandContext<class_2168> ctx)
			throws CommandSyntaxException {

		class_3222 player =
			ctx.getSource().method_9207();

		// Arguments are read from the context by name, so this method only works under the /oracle
		// timestamp rayon node, where rayon is 0..8.
		long timestamp = LongArgumentType.getLong(ctx, "timestamp");
		int  rayon     = IntegerArgumentType.getInteger(ctx, "rayon");

		class_3218 realWorld = player.method_51469();
		WorldMemoryState wms  = WorldMemoryState.get(realWorld.method_27983());

		// The state is looked up only to check it exists before handing it to
		// OracleManager.enterAndApply together with the timestamp and radius.
		if (wms == null) {
			ctx.getSource().method_9226(() ->
			class_2561.method_43470("[WM] Pas d'état WM pour ce monde").method_27692(class_124.field_1061), false);
			return 0;
		}

		// Avec timestamp → Oracle combiné : entre + applique l'état
		return OracleManager.enterAndApply(player, timestamp, rayon, wms, ctx) ? 1 : 0;
	}

	/**
	 * Applique l'état historique au timestamp donné.
	 * Usage : /oracle apply <timestamp>
	 */
	private static int applyOracleSnapshot(
			CommandContext<class_2168> ctx)
			throws CommandSyntaxException {
		class_3222 player =
				ctx.getSource().method_9207();
		long timestamp = LongArgumentType
				.getLong(ctx, "timestamp");
		// No state lookup here: the timestamp, the player and the server from the source go
		// straight to OracleManager.applyHistorical, whose boolean becomes 1 or 0.
		return OracleManager.applyHistorical(timestamp, player,
				ctx.getSource().method_9211()) ? 1 : 0;
	}

	/**
	 * Lance le replay dans l'état courant du monde.
	 * Usage : /oracle play
	 */
	private static int playOracleReplay(
			CommandContext<class_2168> ctx)
			throws CommandSyntaxException {
		class_3222 player =
				ctx.getSource().method_9207();
		// Replays in whatever state the oracle world is in now; OracleManager.play's boolean
		// becomes the command result.
		return OracleManager.play(player,
				ctx.getSource().method_9211()) ? 1 : 0;
	}

	/**
	 * Sort du mode oracle — refusé si la session active appartient à un autre joueur.
	 */
	private static int exitOracle(CommandContext<class_2168> ctx)
			throws CommandSyntaxException {

		class_3222 player =
			ctx.getSource().method_9207();

		// Any active session is checked first, so a missing session and a session owned by someone
		// else give different messages; end returning false is reported as the latter.
		if (!OracleManager.hasActiveSession()) {
			ctx.getSource().method_9226(() ->
				class_2561.method_43470("[WM] Aucune session oracle active")
					.method_27692(class_124.field_1054), false);
			return 0;
		}

		boolean ok = OracleManager.end(player.method_5667(), ctx.getSource().method_9211());

		if (!ok) {
			ctx.getSource().method_9226(() ->
				class_2561.method_43470("[WM] Cette session oracle ne vous appartient pas")
					.method_27692(class_124.field_1061), false);
			return 0;
		}

		return 1;
	}

	private static Path resolveWorldMemoryDir(class_3218 world) {
		class_2960 id = world.method_27983().method_29177();
		// The root comes from method_27050 with class_5218.field_24188, followed by worldsmemory,
		// the id namespace and the id path; only the path is built here, and no folder is created.
		return world.method_8503()
			.method_27050(class_5218.field_24188)
			.resolve("worldsmemory")
			.resolve(id.method_12836())
			.resolve(id.method_12832());
	}
}
