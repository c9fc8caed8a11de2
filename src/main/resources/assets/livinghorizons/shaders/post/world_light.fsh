#version 330

uniform sampler2D InSampler;
uniform sampler2D InDepthSampler;
// One texel per parameter (see WorldLight), then the shadow casters.
uniform sampler2D ParamsSampler;
// The shadow volume's occupancy and light rows, the water rows and the cloud rows.
uniform sampler2D ShadowSampler;

in vec2 texCoord;
out vec4 fragColor;

vec4 param(int i) {
    return texelFetch(ParamsSampler, ivec2(i, 0), 0);
}

void main() {
    vec4 color = texture(InSampler, texCoord);
    float depth = texture(InDepthSampler, texCoord).r;
    vec4 weather = param(4);  // r daylight, g low sun, b cave, a rain
    vec4 shading = param(5);  // r sun shading, g contact shadows, b shafts, a mist
    vec4 sun = param(6);      // rgb sun colour, a night
    vec4 mist = param(7);     // rgb mist colour
    vec4 haze = param(8);     // rgb haze colour, a aerial perspective
    float sky = step(1.0, depth);
    float distance = pow(depth, 64.0) * (1.0 - sky);
    // Sunlit ground takes the sun's colour; distance fades into the haze, then the mist.
    color.rgb *= mix(vec3(1.0), sun.rgb, 0.25 * shading.r * weather.r * (1.0 - sky));
    color.rgb = mix(color.rgb, haze.rgb, haze.a * distance);
    color.rgb = mix(color.rgb, mist.rgb, shading.a * distance);
    fragColor = color;
}
