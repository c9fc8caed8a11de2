/* Stand-in for the host: written from this project's calls. */
package net.minecraft.client;

import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** One option: its caption, value set, current value and the callback told about changes. */
public final class OptionInstance<T> {
    @FunctionalInterface
    public interface TooltipSupplier<T> {
        @Nullable Tooltip apply(T value);
    }

    @FunctionalInterface
    public interface CaptionBasedToString<T> {
        Component toString(Component caption, T value);
    }

    /** The values an option can take and the widget that edits them. */
    public interface ValueSet<T> {
        AbstractWidget createButton(OptionInstance<T> option, int x, int y, int width);
    }

    /** A slider's range, mapped to and from the slider's 0..1 position. */
    public interface SliderableValueSet<T> extends ValueSet<T> {
        double toSliderValue(T value);

        T fromSliderValue(double slider);

        @Override
        default AbstractWidget createButton(OptionInstance<T> option, int x, int y, int width) {
            return new OptionInstanceSliderButton<>(option, this, x, y, width);
        }
    }

    public record IntRange(int minInclusive, int maxInclusive) implements SliderableValueSet<Integer> {
        @Override
        public double toSliderValue(Integer value) {
            return (double) (value - minInclusive) / (maxInclusive - minInclusive);
        }

        @Override
        public Integer fromSliderValue(double slider) {
            return (int) Math.round(minInclusive + slider * (maxInclusive - minInclusive));
        }
    }

    public enum UnitDouble implements SliderableValueSet<Double> {
        INSTANCE;

        @Override
        public double toSliderValue(Double value) {
            return value;
        }

        @Override
        public Double fromSliderValue(double slider) {
            return slider;
        }
    }

    /** A fixed list of values, stepped through by a button. */
    record Cycle<T>(List<T> values) implements ValueSet<T> {
        @Override
        public AbstractWidget createButton(OptionInstance<T> option, int x, int y, int width) {
            // A plain button that only steps forward, where the game uses a cycle button that also
            // steps back when shift is held.
            Button.Builder builder = Button.builder(option.message(), button -> {
                option.set(values.get((values.indexOf(option.get()) + 1) % values.size()));
                button.setMessage(option.message());
            }).bounds(x, y, width, 20);
            // The tooltip is fixed from the value at creation; the game's cycle button refreshes
            // it for each value.
            Tooltip tooltip = option.tooltip.apply(option.get());
            if (tooltip != null) {
                builder.tooltip(tooltip);
            }
            return builder.build();
        }
    }

    /**
     * Clicked or dragged, it moves to the mouse and shows the value there; the value reaches the option when the
     * mouse is let go, or through applyUnsavedValue.
     */
    public static final class OptionInstanceSliderButton<N> extends AbstractWidget {
        private final OptionInstance<N> option;
        private final SliderableValueSet<N> values;
        private double value;

        OptionInstanceSliderButton(OptionInstance<N> option, SliderableValueSet<N> values, int x, int y, int width) {
            super(x, y, width, 20, option.message());
            this.option = option;
            this.values = values;
            this.value = values.toSliderValue(option.get());
        }

        public void applyUnsavedValue() {
            N picked = values.fromSliderValue(value);
            if (!Objects.equals(picked, option.get())) {
                option.set(picked);
                message = option.message();
            }
        }

        /** The handle is 8 px wide, so the value runs from x + 4 to x + width - 4. */
        private void moveTo(double mouseX) {
            value = Math.clamp((mouseX - (x + 4)) / (width - 8), 0.0, 1.0);
            message = option.toString.toString(option.caption, values.fromSliderValue(value));
        }

        @Override
        public void onClick(double mouseX, double mouseY) {
            moveTo(mouseX);
        }

        @Override
        public boolean mouseDragged(double mouseX, double mouseY, int button) {
            moveTo(mouseX);
            return true;
        }

        @Override
        public boolean mouseReleased(double mouseX, double mouseY, int button) {
            // The value always waits for the release here; the game's slider applies each move at
            // once unless the option defers it.
            applyUnsavedValue();
            return true;
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
            graphics.fill(x, y, x + width, y + height, 0xFF303030);
            int handle = x + (int) (value * (width - 8));
            graphics.fill(handle, y, handle + 8, y + height, 0xFFC0C0C0);
            Font font = Minecraft.getInstance().font;
            graphics.text(font, message, x + (width - font.width(message)) / 2, y + (height - 8) / 2, 0xFFFFFFFF);
        }
    }

    private final Component caption;
    private final TooltipSupplier<T> tooltip;
    private final CaptionBasedToString<T> toString;
    private final ValueSet<T> values;
    private final Consumer<T> onValueUpdate;
    private T value;

    public OptionInstance(String captionKey, TooltipSupplier<T> tooltip, CaptionBasedToString<T> toString, ValueSet<T> values,
            T initialValue, Consumer<T> onValueUpdate) {
        this.caption = Component.translatable(captionKey);
        this.tooltip = tooltip;
        this.toString = toString;
        this.values = values;
        this.value = initialValue;
        this.onValueUpdate = onValueUpdate;
    }

    public static <T> TooltipSupplier<T> noTooltip() {
        return value -> null;
    }

    public static OptionInstance<Boolean> createBoolean(String captionKey, TooltipSupplier<Boolean> tooltip, boolean initialValue,
            Consumer<Boolean> onValueUpdate) {
        return new OptionInstance<>(captionKey, tooltip,
                (caption, value) -> Options.genericValueLabel(caption, value ? CommonComponents.OPTION_ON : CommonComponents.OPTION_OFF),
                new Cycle<>(List.of(true, false)), initialValue, onValueUpdate);
    }

    public T get() {
        return value;
    }

    /** A value different from the current one is stored and handed to the update callback. */
    public void set(T value) {
        // No check against the value set here; the game validates a new value and falls back to
        // the option's initial value when it is invalid.
        if (!Objects.equals(this.value, value)) {
            this.value = value;
            onValueUpdate.accept(value);
        }
    }

    public AbstractWidget createButton(Options options, int x, int y, int width) {
        return values.createButton(this, x, y, width);
    }

    private Component message() {
        return toString.toString(caption, value);
    }
}
