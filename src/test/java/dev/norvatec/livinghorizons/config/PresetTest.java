/*
 * Applies presets to fresh configs and checks Preset.matching, which must give back the preset
 * whose fields a config holds or null for a custom mix. Fields outside the presets must survive an
 * apply.
 */
package dev.norvatec.livinghorizons.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PresetTest {
    @Test
    void applyOverlaysOnlyItsFieldsAndMatches() {
        LivingHorizonsConfig cfg = new LivingHorizonsConfig();
        // The preset apply must leave fogStrength at 0.9.
        cfg.fogStrength = 0.9;
        Preset.MINIMUM.apply(cfg);
        assertFalse(cfg.sunShading);
        assertEquals(16, cfg.tuftDistance);
        assertEquals(0.3, cfg.lifeAmount);
        assertEquals(0.9, cfg.fogStrength);
        assertEquals(Preset.MINIMUM, Preset.matching(cfg));

        // Another preset resets every preset field, undoing what Minimum switched off.
        Preset.MAXIMUM.apply(cfg);
        assertTrue(cfg.sunShadows);
        assertTrue(cfg.pebbles);
        assertEquals(Preset.MAXIMUM, Preset.matching(cfg));

        // Balanced resets every preset field to the defaults.
        Preset.BALANCED.apply(cfg);
        assertEquals(Preset.BALANCED, Preset.matching(cfg));
        // A newly built config must match Balanced.
        assertEquals(Preset.BALANCED, Preset.matching(new LivingHorizonsConfig()));
    }

    @Test
    void anyPresetFieldOffByABitIsCustom() {
        LivingHorizonsConfig cfg = new LivingHorizonsConfig();
        Preset.MAXIMUM.apply(cfg);
        // Math.nextUp moves the value by the smallest step a double allows. Matching must still
        // fail, so preset fields are compared exactly.
        cfg.rippleAmount = Math.nextUp(cfg.rippleAmount);
        assertNull(Preset.matching(cfg));
    }
}
