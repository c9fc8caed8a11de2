/*
 * Launches a real client and reads back what the mod adds to rendering. It checks the patched
 * Sodium chunk shader, the sway markers written into vertex alpha, and the ground tint on grass.
 * quads() slices a section's mesh into the groups of four vertices that fall inside one block's
 * cell, and assertMarked and top() read those quads. Every test that changes a renderer or config
 * switch sets it back, because the client and config are shared across the class.
 */
package dev.norvatec.livinghorizons.client.sway;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.norvatec.livinghorizons.client.GroundTint;
import dev.norvatec.livinghorizons.config.LivingHorizonsConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.caffeinemc.mods.sodium.client.render.SodiumWorldRenderer;
import net.caffeinemc.mods.sodium.client.render.chunk.region.RenderRegion;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.LevelExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Plant and leaf sway and ground variation, read from the chunk meshes and Sodium's chunk shader. */
class SwayTest {
    static final Identifier CHUNK_SHADER = Identifier.fromNamespaceAndPath("sodium", "shaders/blocks/block_layer_opaque.vsh");
    @TempDir
    static Path gameDir;
    static Minecraft mc;
    static LivingHorizonsConfig cfg;

    @BeforeAll
    static void start() throws Exception {
        // The client is started once under Fabric and runs three ticks before the tests begin.
        Main.run("--loader", "fabric", "--gameDir", gameDir.toString(), "--ticks", "3");
        mc = Minecraft.getInstance();
        cfg = LivingHorizonsConfig.get();
    }

    static void frame() {
        // A full frame is rendered, which rebuilds any chunk meshes marked as changed.
        mc.gameRenderer.render(mc.getDeltaTracker(), true);
    }

    /** The quads meshed inside a block's cell, as its section holds them. */
    static List<List<LevelExtractor.Vertex>> quads(BlockPos pos) {
        // The section is found by shifting world coordinates by 4, which is division by 16. Vertex
        // positions in its mesh are local to the section.
        List<LevelExtractor.Vertex> mesh = mc.levelExtractor.meshes.get(SectionPos.of(pos.getX() >> 4, pos.getY() >> 4, pos.getZ() >> 4));
        // Masking with 15 gives the block's position inside its section, in the same frame as the
        // vertices.
        int x = pos.getX() & 15, y = pos.getY() & 15, z = pos.getZ() & 15;
        List<List<LevelExtractor.Vertex>> quads = new ArrayList<>();
        for (int i = 0; i < mesh.size(); i += 4) {
            List<LevelExtractor.Vertex> quad = mesh.subList(i, i + 4);
            // A quad belongs to the cell only when all four vertices lie within the closed unit
            // box. Faces on the cell's edges count.
            if (quad.stream().allMatch(v -> v.x() >= x && v.x() <= x + 1 && v.y() >= y && v.y() <= y + 1 && v.z() >= z && v.z() <= z + 1)) {
                quads.add(quad);
            }
        }
        return quads;
    }

    /** Places a block with air all around it. */
    static BlockPos place(int dx, int dz, BlockState state) {
        // The block goes four blocks above the player, clear of the ground.
        BlockPos pos = mc.player.blockPosition().offset(dx, 4, dz);
        // The whole 3x3x3 cube is cleared first, so no neighbour hides a face or joins the mesh.
        for (int x = -1; x <= 1; x++)
            for (int y = -1; y <= 1; y++)
                for (int z = -1; z <= 1; z++) mc.level.setBlockAndUpdate(pos.offset(x, y, z), Blocks.AIR.defaultBlockState());
        mc.level.setBlockAndUpdate(pos, state);
        return pos;
    }

    @Test
    void sodiumsChunkShaderIsPatchedAndItsRegionsShareTheEpoch() {
        // A frame must run first so that Sodium has a compiled program and live regions to
        // inspect.
        frame();
        SodiumWorldRenderer sodium = SodiumWorldRenderer.instance();
        assertTrue(SodiumShaderPatch.active);
        // The call to lh_animate must be inserted into the program's vertex source.
        assertTrue(sodium.program.vertexSource().contains("position += lh_animate(lhLocal, position, _vert_color, lhTime);"));
        // The include came from the Living World pack.
        assertTrue(sodium.program.vertexSource().contains("vec3 lh_animate(vec3 local"));
        assertFalse(sodium.regions().isEmpty());
        // Every region must report the patch epoch as its creation time.
        for (RenderRegion region : sodium.regions().values()) assertEquals(SodiumShaderPatch.epoch, region.getCreationTime());
        // Every draw must share one current time.
        assertEquals(1, sodium.draws.stream().mapToLong(SodiumWorldRenderer.Draw::currentTime).distinct().count());
    }

    @Test
    void swayMarkersOnSodiumAndIndigoMeshes() {
        BlockPos leaves = place(3, 3, Blocks.OAK_LEAVES.defaultBlockState());
        BlockPos grass = place(-3, 3, Blocks.SHORT_GRASS.defaultBlockState());
        BlockPos tallTop = place(3, -3, Blocks.TALL_GRASS.defaultBlockState().setValue(DoublePlantBlock.HALF, DoubleBlockHalf.UPPER));
        BlockPos stone = place(-3, -3, Blocks.STONE.defaultBlockState());
        // The same checks run with Sodium and then with the Indigo renderer. allChanged forces a
        // remesh under each.
        for (boolean sodium : new boolean[]{true, false}) {
            SodiumWorldRenderer.enabled = sodium;
            mc.levelExtractor.allChanged();
            frame();
            // Leaves use kind 3, short grass 0 and the top half of tall grass 2. Stone is -1,
            // which means an unmarked alpha of 255.
            assertMarked(leaves, 3);
            assertMarked(grass, 0);
            assertMarked(tallTop, 2);
            assertMarked(stone, -1);
        }
        // Sodium is switched back on for the later tests.
        SodiumWorldRenderer.enabled = true;
    }

    static void assertMarked(BlockPos pos, int kind) {
        List<List<LevelExtractor.Vertex>> quads = quads(pos);
        assertFalse(quads.isEmpty());
        for (List<LevelExtractor.Vertex> quad : quads) {
            for (LevelExtractor.Vertex v : quad) {
                // The marker sits in the top byte of the colour. Height is measured from the
                // cell's floor, so a top vertex of short grass compares against
                // SwayMarker.alpha(0, 1).
                assertEquals(kind < 0 ? 255 : SwayMarker.alpha(kind, v.y() - (pos.getY() & 15)), v.color() >>> 24);
            }
        }
    }

    @Test
    void groundVariationTintsTheMeshedGrass() {
        BlockPos ground = mc.player.blockPosition().below();
        mc.level.setBlockAndUpdate(ground, Blocks.GRASS_BLOCK.defaultBlockState());
        frame();
        int tinted = top(ground);
        // The expected colour is the plain grass colour 0x91BD59 shifted by GroundTint for this
        // block's x and z.
        assertEquals(GroundTint.grass(0x91BD59, ground.getX(), ground.getZ()), tinted);
        double variation = cfg.groundVariation;
        // A variation of zero must give back the plain grass colour after a remesh.
        cfg.groundVariation = 0.0;
        mc.levelExtractor.allChanged();
        frame();
        cfg.groundVariation = variation;
        assertEquals(0x91BD59, top(ground));
        // The tinted colour at this spot must actually differ from the plain one, or the first
        // check proves nothing.
        assertNotEquals(0x91BD59, tinted);
    }

    /** The colour of a block's top face. */
    static int top(BlockPos pos) {
        // The top face is the quad whose four vertices all sit at the cell's local y plus one. The
        // mask drops the alpha byte.
        return quads(pos).stream().filter(q -> q.stream().allMatch(v -> v.y() == (pos.getY() & 15) + 1))
                .findFirst().orElseThrow().getFirst().color() & 0xFFFFFF;
    }

    @Test
    void shaderPatchOnTheTargetOnlyAndOnlyOnce() throws Exception {
        String source = mc.getResourceManager().getResourceOrThrow(CHUNK_SHADER).readAllAsString();
        String patched = SodiumShaderPatch.apply(CHUNK_SHADER, source);
        // The mod's include must come after Sodium's own vertex include.
        assertTrue(patched.indexOf("#include <livinghorizons:living_world.glsl>") > patched.indexOf("#include <sodium:chunk_vertex.glsl>"));
        // The animation call must come after the line that computes position.
        assertTrue(patched.indexOf("lh_animate(") > patched.indexOf("vec3 position = _vert_position + translation;"));
        assertEquals(patched, SodiumShaderPatch.apply(CHUNK_SHADER, patched));
        assertFalse(SodiumShaderPatch.active);
        Identifier other = Identifier.fromNamespaceAndPath("sodium", "shaders/blocks/block_layer_translucent.vsh");
        // Any other shader passes through untouched and does not set active.
        assertEquals(source, SodiumShaderPatch.apply(other, source));
        assertFalse(SodiumShaderPatch.active);
        SodiumShaderPatch.apply(CHUNK_SHADER, source);
        // Only a patch of the unpatched chunk shader sets active.
        assertTrue(SodiumShaderPatch.active);
    }

    @Test
    void markerRangesAndBlockPatterns() {
        // Gusts are off so that the alpha values are fixed numbers.
        cfg.windGusts = false;
        // Plants: 254 at the root down to 247 at the top, clamped; the halves of a double plant share the range.
        assertEquals(254, SwayMarker.alpha(0, -1.0F));
        assertEquals(247, SwayMarker.alpha(0, 2.0F));
        // Kind 1 at height 1.0 and kind 2 at 0.0 both give 250, so a double plant's lower top and
        // upper bottom meet at one value.
        assertEquals(250, SwayMarker.alpha(1, 1.0F));
        assertEquals(250, SwayMarker.alpha(2, 0.0F));
        // Kinds 3 to 6 each have one fixed value at mid height, 246 down to 243.
        assertEquals(List.of(246, 245, 244, 243), List.of(SwayMarker.alpha(3, 0.5F), SwayMarker.alpha(4, 0.5F),
                SwayMarker.alpha(5, 0.5F), SwayMarker.alpha(6, 0.5F)));
        cfg.windGusts = true;
        // With gusts on, the same root vertex of kind 0 gives 239 instead of 254.
        assertEquals(239, SwayMarker.alpha(0, 0.0F));
        // Listed blocks sway as plants, ahead of the leaves tag; a trailing star matches a prefix.
        assertEquals(SwayMarker.NONE, SwayMarker.kind(Blocks.CACTUS.defaultBlockState()));
        // Matching ignores case, and the entry OAK_L* covers oak leaves.
        cfg.swayBlocks = "minecraft:cactus, Minecraft:OAK_L*";
        assertEquals(0, SwayMarker.kind(Blocks.CACTUS.defaultBlockState()));
        assertEquals(0, SwayMarker.kind(Blocks.OAK_LEAVES.defaultBlockState()));
        // Spruce leaves miss the prefix and fall back to the leaves kind, 3.
        assertEquals(3, SwayMarker.kind(Blocks.SPRUCE_LEAVES.defaultBlockState()));
        assertEquals(SwayMarker.NONE, SwayMarker.kind(Blocks.STONE.defaultBlockState()));
        cfg.swayBlocks = "";
        assertEquals(1, SwayMarker.kind(Blocks.TALL_GRASS.defaultBlockState()));
        assertEquals(4, SwayMarker.kind(Blocks.VINE.defaultBlockState()));
        assertEquals(5, SwayMarker.kind(Blocks.CAVE_VINES.defaultBlockState()));
        assertEquals(6, SwayMarker.kind(Blocks.LILY_PAD.defaultBlockState()));
    }
}
