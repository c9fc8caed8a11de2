/*
 * Builds the star field through a callback that records every vertex, and checks the vertices four
 * at a time. Each group of four must be a square of the allowed size lying on a sphere of radius
 * 100. Twinkling stars and milky way specks are built and checked separately.
 */
package dev.norvatec.livinghorizons.client.sky;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** The star field's quads: each star and milky way speck is a square of its own size on the sky sphere. */
class StarFieldTest {
    @Test
    void eachStarIsASquareOfItsSize() {
        // Stars are 0.15 to 0.25 from the centre along each side, specks 0.08 to 0.15.
        assertSquares(true, 0.3F, 0.5F);
        assertSquares(false, 0.16F, 0.3F);
    }

    static void assertSquares(boolean twinklers, float minSide, float maxSide) {
        List<Vector3f> corners = new ArrayList<>();
        // Only the positions are kept. The last two flags pick either stars or specks, never both.
        StarField.build((x, y, z, r, g, b, a) -> corners.add(new Vector3f(x, y, z)), 0.5F, 0.5F, 1.0F, twinklers, !twinklers);
        // The field must hold at least 100 quads.
        assertTrue(corners.size() >= 4 * 100);
        for (int i = 0; i < corners.size(); i += 4) {
            float side = corners.get(i).distance(corners.get(i + 1));
            assertTrue(side > minSide - 1e-3F && side < maxSide + 1e-3F, "side " + side);
            // All four edges, taken around the quad in order, must match the first edge.
            for (int c = 1; c < 4; c++) assertEquals(side, corners.get(i + c).distance(corners.get(i + (c + 1) % 4)), 1e-3F);
            // A diagonal of side times √2 rules out a rhombus, so the quad must be a square.
            assertEquals(side * (float) Math.sqrt(2.0), corners.get(i).distance(corners.get(i + 2)), 1e-3F);
            // Each corner must sit 100 from the centre, give or take 0.1.
            assertEquals(100.0F, corners.get(i).length(), 0.1F);
        }
    }
}
