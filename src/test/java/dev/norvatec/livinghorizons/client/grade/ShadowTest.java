/*
 * Starts the client once, turns sun shadows on, and checks the mod's effect textures by reading
 * them back from the texture manager. frame sets the day time and renders so the textures are
 * refreshed. pixel fetches one packed texel from a named texture, and occupancy computes where a
 * block's first word sits in the shadow volume texture. The tests place blocks and cows, render,
 * and compare those texels; the caster test discards its cows afterwards.
 */
package dev.norvatec.livinghorizons.client.grade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.norvatec.livinghorizons.compat.VolumeTexture;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.nio.ByteBuffer;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.block.Blocks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Sun shadows: the shadow volume, the entity casters and the round shadow fade, read from the world light's textures. */
class ShadowTest {
    @TempDir
    static Path gameDir;
    static Minecraft mc;

    @BeforeAll
    static void start() throws Exception {
        Main.run("--loader", "fabric", "--gameDir", gameDir.toString(), "--ticks", "3");
        mc = Minecraft.getInstance();
        // Set after start, so the frames the tests render build the shadow data.
        LivingHorizonsConfig.get().sunShadows = true;
    }

    static void frame(long dayTime) {
        // Writes the day time directly and renders one frame without ticking.
        mc.level.getLevelData().dayTime = dayTime;
        mc.gameRenderer.render(mc.getDeltaTracker(), true);
    }

    static int pixel(String name, int x, int y) {
        Identifier id = Identifier.fromNamespaceAndPath("livinghorizons", "textures/effect/" + name + ".png");
        // The texture under that id is cast to DynamicTexture, so any other kind of texture throws
        // here.
        return ((DynamicTexture) mc.getTextureManager().getTexture(id)).getPixels().getPixel(x, y);
    }

    /** A block's first occupancy word: slots ring over 8 x 4 x 8 sections, four rows of 2048 words each, two words a block. */
    static int occupancy(BlockPos pos) {
        // For a block at (17, 70, -3), the sections are x 1, z -1 and y 4. They ring to 1, 7 and
        // 0, giving slot (0 * 8 + 7) * 8 + 1 = 57.
        int slot = (Math.floorMod(pos.getY() >> 4, 4) * 8 + Math.floorMod(pos.getZ() >> 4, 8)) * 8 + Math.floorMod(pos.getX() >> 4, 8);
        // For the same block, the local coordinates (1, 6, 13) give i = ((6 * 16 + 13) * 16 + 1) *
        // 2 = 3490. i runs from 0 to 8190, and i >> 11 picks one of the slot's four rows. So the
        // word is read at row 57 * 4 + 1 = 229, column 3490 & 2047 = 1442.
        int i = (((pos.getY() & 15) * 16 + (pos.getZ() & 15)) * 16 + (pos.getX() & 15)) * 2;
        return pixel("world_light_shadow", i & 2047, slot * 4 + (i >> 11));
    }

    @Test
    void shadowVolumeFollowsSectionChangesAndKeepsItsSlotsWhenTheCameraMoves() {
        // Beside the eye, in the camera's own section, which is rebuilt first.
        BlockPos eye = BlockPos.containing(mc.player.getX(), mc.player.getEyeY(), mc.player.getZ());
        // Picks the x neighbour that stays in the eye's section: +1 in the section's low half, -1
        // in its high half.
        BlockPos at = eye.offset((eye.getX() & 15) < 8 ? 1 : -1, 0, 0);
        mc.level.setBlockAndUpdate(at, Blocks.AIR.defaultBlockState());
        frame(6000);
        // Air reads as 0, and the stone placed next reads as -1, with all bits set.
        assertEquals(0, occupancy(at));
        mc.level.setBlockAndUpdate(at, Blocks.STONE.defaultBlockState());
        frame(6000);
        assertEquals(-1, occupancy(at));
        // A section still in the volume keeps its slot: nothing is copied or cleared.
        mc.player.snapTo(mc.player.getX() + 16, mc.player.getY(), mc.player.getZ());
        frame(6000);
        assertEquals(-1, occupancy(at));
        // Moving back and then clearing the block shows the same slot still follows changes to the
        // section.
        mc.player.snapTo(mc.player.getX() - 16, mc.player.getY(), mc.player.getZ());
        frame(6000);
        mc.level.setBlockAndUpdate(at, Blocks.AIR.defaultBlockState());
        frame(6000);
        assertEquals(0, occupancy(at));
    }

    @Test
    void castersAreTheNearestModelsInRangeAndTheirRoundShadowsFadeInTheSun() {
        Mob near = cow(3);
        Mob farther = cow(6);
        Mob outOfRange = cow(60);
        frame(6000);
        frame(6000);
        // The header texel sits at column 24, and its third byte is the number of casters.
        int header = pixel("world_light_params", 24, 0);
        // The player's own body, then the two cows; the third is beyond 48 blocks.
        assertEquals(3, header >> 16 & 0xFF);
        float previous = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
            int box = pixel("world_light_params", 25 + i * 4, 0);
            // Two bytes form a 16-bit value mapped onto -64 to 64: 0 gives -64, 65535 gives 64,
            // and 32768 gives about 0.
            float minX = ((box >> 16 & 0xFF) << 8 | box & 0xFF) / 65535.0F * 128.0F - 64.0F;
            // With the player at 0 and cows 3 and 6 blocks east, a strictly rising minX means the
            // boxes are stored in that order.
            assertTrue(minX > previous);
            previous = minX;
            // Each caster's cubes came from its model: 7 for the humanoid (the hat is a cube of its own), 6 for a cow.
            assertEquals(i == 0 ? 7 : 6, pixel("world_light_params", 28 + i * 4, 0) & 0xFF);
        }
        // Under the open noon sky the round shadow all but goes; at night it is drawn as the game extracts it.
        assertTrue(roundShadow(near) < 0.05F);
        frame(18000);
        frame(18000);
        assertEquals(0.5F, roundShadow(near));
        for (Mob cow : new Mob[]{near, farther, outOfRange}) cow.discard();
    }

    static Mob cow(int east) {
        // Without AI, each cow stays at the offset it was placed at until it is discarded.
        Mob cow = EntityTypes.COW.create(mc.level, EntitySpawnReason.COMMAND);
        cow.setNoAi(true);
        cow.snapTo(mc.player.getX() + east, mc.player.getY(), mc.player.getZ());
        mc.level.addFreshEntity(cow);
        return cow;
    }

    /** The strongest piece of the mob's round shadow in the last frame. */
    static float roundShadow(Mob mob) {
        // Takes the first render state whose x equals the mob's exact x, and throws if the mob was
        // not extracted. A state with no shadow pieces gives 0.
        EntityRenderState state = mc.gameRenderer.levelRenderer.entityStates.stream().filter(s -> s.x == mob.getX()).findFirst().orElseThrow();
        return (float) state.shadowPieces.stream().mapToDouble(EntityRenderState.ShadowPiece::alpha).max().orElse(0.0);
    }

    @Test
    void texelPackingSharedByTheWorldLightAndItsVolume() {
        // 16 bits each: a's high byte in red and low byte in blue, b's in green and alpha; clamped to 0..1.
        assertEquals(0xFF80FF00, WorldLight.pack16(0.5F, 1.0F));
        // Inputs out of range are clamped, so -1 packs as 0 and 2 packs as 1.
        assertEquals(WorldLight.pack16(0.0F, 1.0F), WorldLight.pack16(-1.0F, 2.0F));
        // A volume word reaches the texture as the little-endian bytes the shader reads back as that word.
        VolumeTexture volume = new VolumeTexture("packing_test", 4, 1);
        // With four bytes per word, word 1 of row 0 fills bytes 4 to 7, lowest byte first.
        volume.setWord(1, 0, 0x11223344);
        volume.uploadRows(0, 1);
        ByteBuffer texels = volume.texture().getTexture().texels();
        assertEquals(0x44, texels.get(4));
        assertEquals(0x33, texels.get(5));
        assertEquals(0x22, texels.get(6));
        assertEquals(0x11, texels.get(7));
    }
}
