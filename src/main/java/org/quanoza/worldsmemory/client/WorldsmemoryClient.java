package org.quanoza.worldsmemory.client;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Initialisation côté client.
 *
 * Rien n'est enregistré sur le client.
 */
@Environment(EnvType.CLIENT)
public class WorldsmemoryClient implements ClientModInitializer {

    /**
     * Must stay even though the body is empty, because ClientModInitializer declares this method
     * abstract.
     */
    @Override
    public void onInitializeClient() {
    }
}
