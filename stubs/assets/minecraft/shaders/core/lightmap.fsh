// Stand-in for the host: written from this project's calls.
#version 330

layout(std140) uniform LightmapInfo {
    vec3 BlockLightTint;
    vec3 SkyLightColor;
    vec3 AmbientColor;
};

in vec2 texCoord;
out vec4 fragColor;

// One texel per block light (x) and sky light (y) level.
void main() {
    float block = floor(texCoord.x * 16.0) / 15.0;
    float sky = floor(texCoord.y * 16.0) / 15.0;
    vec3 color = AmbientColor + BlockLightTint * block + SkyLightColor * sky;
    fragColor = vec4(clamp(color, 0.0, 1.0), 1.0);
}
