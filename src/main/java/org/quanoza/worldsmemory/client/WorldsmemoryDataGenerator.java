/*
 * Supplies the Fabric data-generation entrypoint and is loaded only in the client environment.
 */
package org.quanoza.worldsmemory.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;

/**
 * Point d'entrée "fabric-datagen" : crée un pack vide, sans fournisseurs.
 */
@Environment(EnvType.CLIENT)
public class WorldsmemoryDataGenerator implements DataGeneratorEntrypoint {

    @Override
    public void onInitializeDataGenerator(FabricDataGenerator fabricDataGenerator) {
        // The pack returned by createPack() is discarded and no provider is added to it here.
        fabricDataGenerator.createPack();
    }
}
