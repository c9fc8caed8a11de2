/*
 * Builds 20-pixel-high option widgets from a caption, a starting value, a setter callback and a
 * width: a boolean toggle, an integer slider mapped onto min..max, and a percent slider. Each
 * slider builds its label from its 0..1 position when it is created and passes the current value
 * to its setter in method_25344.
 */
package dev.norvatec.livinghorizons.compat;

import java.util.function.Consumer;
import java.util.function.DoubleConsumer;
import java.util.function.IntConsumer;

import net.minecraft.class_2561;
import net.minecraft.class_2585;
import net.minecraft.class_2588;
import net.minecraft.class_339;
import net.minecraft.class_357;
import net.minecraft.class_5244;
import net.minecraft.class_5676;

/**
 * Shared option-widget builders.
 */
public final class OptionWidgets {
    private OptionWidgets() {
    }

    public static class_339 toggle(class_2561 caption, boolean value, Consumer<Boolean> setter, int width) {
        return class_5676.method_32613(value)
                .method_32617(0, 0, width, 20, caption, (button, on) -> setter.accept(on));
    }

    public static class_339 blocks(class_2561 caption, int min, int max, int value, IntConsumer setter, int width) {
        // The starting position is the value's fraction of the range, so min 2, max 10 and value 6
        // give 0.5.
        return new class_357(0, 0, width, 20, class_2585.field_24366, (value - min) / (double) (max - min)) {
            {
                // Builds the label from the starting value right away.
                method_25346();
            }

            private int current() {
                // Rounds the position back to a whole step, so 0.5 with min 2 and max 10 gives 2 +
                // 4 = 6.
                return min + (int) Math.round(field_22753 * (max - min));
            }

            @Override
            protected void method_25346() {
                method_25355(new class_2588("livinghorizons.options.blocks_value", caption, current()));
            }

            @Override
            protected void method_25344() {
                setter.accept(current());
            }
        };
    }

    /** A 0..100% slider that writes back a 0..1 fraction. */
    public static class_339 percent(class_2561 caption, double value, DoubleConsumer setter, int width) {
        return new class_357(0, 0, width, 20, class_2585.field_24366, value) {
            {
                method_25346();
            }

            @Override
            protected void method_25346() {
                // Zero shows the generic value text instead of a percent, and 0.374 shows 37.
                method_25355(field_22753 <= 0.0
                        ? new class_2588("options.generic_value", caption, class_5244.field_24333)
                        : new class_2588("options.percent_value", caption, (int) Math.round(field_22753 * 100.0)));
            }

            @Override
            protected void method_25344() {
                // Writes back the raw fraction, not the rounded percent shown.
                setter.accept(field_22753);
            }
        };
    }
}
