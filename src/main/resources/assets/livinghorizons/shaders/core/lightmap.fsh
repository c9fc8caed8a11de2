#version 330

layout(std140) uniform LightmapInfo {
    vec3 BlockLightTint;
    vec3 SkyLightColor;
    vec3 AmbientColor;
    float Warmth;
};

in vec2 texCoord;
out vec4 fragColor;

// The game's lightmap, with block light warmed toward a firelit orange by Warmth.
void main() {
    float block = floor(texCoord.x * 16.0) / 15.0;
    float sky = floor(texCoord.y * 16.0) / 15.0;
    vec3 warm = mix(vec3(1.0), vec3(1.0, 0.66, 0.36), Warmth);
    vec3 color = AmbientColor + BlockLightTint * warm * block + SkyLightColor * sky;
    fragColor = vec4(clamp(color, 0.0, 1.0), 1.0);
}
