/* Stand-in for the host: written from this project's calls. */
package com.mojang.renderpearl.api.pipeline;

public record BindGroupLayout(String name) {
}
