/* Stand-in for the host: written from this project's calls. */
package com.mojang.renderpearl.api;

/** isZZeroToOne: clip-space depth runs 0..1 (true) or -1..1 (false). */
public record DeviceInfo(String name, boolean isZZeroToOne) {
}
