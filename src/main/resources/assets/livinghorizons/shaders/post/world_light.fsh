#version 330

uniform sampler2D InSampler;
uniform sampler2D InDepthSampler;
// One texel per parameter (see WorldLight), then the shadow casters.
uniform sampler2D ParamsSampler;
// The shadow volume's occupancy and light rows, the water rows and the cloud rows.
uniform sampler2D ShadowSampler;

in vec2 texCoord;
out vec4 fragColor;

// ShadowSampler rows: 256 slots of 4 occupancy rows, 2 light rows a slot, 8 water rows, 2 cloud rows.
const int LIGHT_BASE = 1024;
const int WATER_BASE = 1536;
const int CLOUD_BASE = 1544;
// ParamsSampler: the caster header, 32 entity slots of 4 texels, then cubes of 6 texels.
const int CASTERS = 24;
const int CUBES = CASTERS + 1 + 32 * 4;
// The game's near plane, and how much of the light a full shadow takes.
const float NEAR = 0.05;
const float SHADE = 0.5;

// Set once in main(): eye block low bits (texel 21 rgb), volume origin from the eye block (22),
// eye within its block (19, 20), world axes and sun in view space (14-18), clock in seconds (10).
ivec3 eyeLow;
ivec3 origin;
vec3 eyeFrac;
vec3 up;
vec3 east;
vec3 sunW;
vec3 dirW;
float seconds;

vec4 param(int i) {
    return texelFetch(ParamsSampler, ivec2(i, 0), 0);
}

// pack16: a's high byte in r and low byte in b; b's high byte in g and low byte in a.
vec2 unpack16(vec4 t) {
    vec4 v = floor(t * 255.0 + 0.5);
    return vec2(v.r * 256.0 + v.b, v.g * 256.0 + v.a) / 65535.0;
}

uvec4 bytes(vec4 t) {
    return uvec4(t * 255.0 + 0.5);
}

// A ShadowSampler word: its bytes from low to high are r, g, b, a.
uint word(int x, int y) {
    uvec4 v = bytes(texelFetch(ShadowSampler, ivec2(x, y), 0));
    return v.r | v.g << 8 | v.b << 16 | v.a << 24;
}

float hash(vec3 p) {
    return fract(sin(dot(p, vec3(12.9898, 78.233, 37.719))) * 43758.5453);
}

float noise(vec2 p) {
    vec2 i = floor(p);
    vec2 f = smoothstep(0.0, 1.0, fract(p));
    return mix(mix(hash(vec3(i, 0.0)), hash(vec3(i + vec2(1.0, 0.0), 0.0)), f.x),
            mix(hash(vec3(i + vec2(0.0, 1.0), 0.0)), hash(vec3(i + 1.0, 0.0)), f.x), f.y);
}

// View space to world axes; up and east are world axes seen in view space.
vec3 toWorld(vec3 v) {
    return vec3(dot(v, east), dot(v, up), dot(v, cross(east, up)));
}

// Texel 1 r, b: far distance / 4096, 16 bits.
float farDistance() {
    return unpack16(param(1)).x * 4096.0;
}

// Texel 1 g, a: tan(fov / 2) / 4, 16 bits; widened by the screen's aspect.
vec2 tanHalfFov() {
    vec2 size = vec2(textureSize(InSampler, 0));
    return unpack16(param(1)).y * 4.0 * vec2(size.x / size.y, 1.0);
}

// Layer 1: view-space position from depth. Texel 2 a: clip-space depth runs 0..1 (1) or -1..1 (0).
vec3 viewPosition(vec2 uv, float depth) {
    float f = farDistance();
    bool zeroToOne = param(2).a > 0.5;
    float ndc = zeroToOne ? depth : depth * 2.0 - 1.0;
    float d = zeroToOne ? f * NEAR / (f - ndc * (f - NEAR)) : 2.0 * f * NEAR / (f + NEAR - ndc * (f - NEAR));
    return vec3((uv * 2.0 - 1.0) * tanHalfFov(), -1.0) * d;
}

// Face normal from the position's screen derivatives, turned to the eye and snapped to the nearest axis.
vec3 normal(vec3 off) {
    vec3 n = cross(dFdx(off), dFdy(off));
    n *= -sign(dot(n, off));
    vec3 a = abs(n);
    return a.x > max(a.y, a.z) ? vec3(sign(n.x), 0.0, 0.0) : a.y > a.z ? vec3(0.0, sign(n.y), 0.0) : vec3(0.0, 0.0, sign(n.z));
}

// Layer 2: sun shading, texel 5 r, shades faces turned from the sun; what the sun still reaches
// (direct) takes the sun colour of texel 6 as daylight (4 r) allows.
vec3 sunlight(vec3 color, vec3 n, float direct) {
    float shading = param(5).r;
    direct *= 1.0 - shading * max(-dot(n, sunW), 0.0);
    color *= 1.0 - SHADE * (1.0 - direct);
    return color * mix(vec3(1.0), param(6).rgb, 0.25 * shading * param(4).r * direct);
}

// Volume slot and block index of p (blocks from the eye block), x = -1 outside the volume. Slots ring
// over 8 x 4 x 8 sections by the block's low bits; the block index is (y * 16 + z) * 16 + x.
ivec2 volumeBlock(vec3 p) {
    ivec3 b = ivec3(floor(p));
    ivec3 rel = b - origin;
    if (any(lessThan(rel, ivec3(0))) || any(greaterThanEqual(rel, ivec3(128, 64, 128)))) {
        return ivec2(-1);
    }
    ivec3 w = (eyeLow + b) & ivec3(127, 63, 127);
    return ivec2(((w.y >> 4) * 8 + (w.z >> 4)) * 8 + (w.x >> 4), ((w.y & 15) * 16 + (w.z & 15)) * 16 + (w.x & 15));
}

// Light rows: one word a block, r block light and b sky light (level * 17), g full block.
// Returns (block, sky) in 0..1; outside the volume, open sky.
vec2 light(vec3 p) {
    ivec2 at = volumeBlock(p);
    if (at.x < 0) {
        return vec2(0.0, 1.0);
    }
    return texelFetch(ShadowSampler, ivec2(at.y & 2047, LIGHT_BASE + at.x * 2 + (at.y >> 11)), 0).rb;
}

// Occupancy rows: two words a block (cells 0-31, then 32-63) at 2 * index, column i & 2047,
// row slot * 4 + (i >> 11). Quarter-block cell (cx, cy, cz) is bit cy * 16 + cz * 4 + cx.
// March toward the sun in quarter-block steps until the ray leaves the volume or rises above its
// highest block (texel 21 a, from the eye block, +128).
float volumeShadow(vec3 p, vec3 n) {
    float top = param(21).a * 255.0 - 128.0;
    vec3 q = p + n * 0.02;
    for (int i = 0; i < 160; i++) {
        q += sunW * 0.25;
        ivec2 at = volumeBlock(q);
        if (q.y >= top || at.x < 0) {
            return 0.0;
        }
        ivec3 c = ivec3(fract(q) * 4.0);
        int bit = c.y * 16 + c.z * 4 + c.x;
        int w = at.y * 2 + (bit >> 5);
        if ((word(w & 2047, at.x * 4 + (w >> 11)) >> (bit & 31) & 1u) != 0u) {
            return 1.0;
        }
    }
    return 0.0;
}

// Ray o + t d against the box [lo, hi]: (entry, exit).
vec2 slab(vec3 o, vec3 d, vec3 lo, vec3 hi) {
    d = mix(vec3(1e-6), d, greaterThan(abs(d), vec3(1e-6)));
    vec3 a = (lo - o) / d;
    vec3 b = (hi - o) / d;
    vec3 near = min(a, b);
    vec3 far = max(a, b);
    return vec2(max(max(near.x, near.y), near.z), min(min(far.x, far.y), far.z));
}

// Cube k from texel CUBES + 6k: centre (pack16, -64..64 blocks from the eye block), then three
// half axes (-8..8 blocks). The ray is taken into the cube's frame, where it spans -1..1.
bool cubeHit(vec3 o, int k) {
    int t = CUBES + k * 6;
    vec2 a = unpack16(param(t));
    vec2 b = unpack16(param(t + 1));
    vec2 c = unpack16(param(t + 2));
    vec2 d = unpack16(param(t + 3));
    vec2 e = unpack16(param(t + 4));
    vec2 f = unpack16(param(t + 5));
    vec3 x = vec3(b.y, c) * 16.0 - 8.0;
    vec3 y = vec3(d, e.x) * 16.0 - 8.0;
    vec3 z = vec3(e.y, f) * 16.0 - 8.0;
    mat3 local = transpose(mat3(x / dot(x, x), y / dot(y, y), z / dot(z, z)));
    vec2 hit = slab(local * (o - (vec3(a, b.x) * 128.0 - 64.0)), local * sunW, vec3(-1.0), vec3(1.0));
    return hit.x <= hit.y && hit.x > 0.0;
}

// Entity casters from texel 24: r = count. Slot i at 25 + 4i: min xyz and max xyz as three pack16
// pairs (-64..64 blocks from the eye block), then a strength, r * 256 + g first cube, b cube count.
// A slot with no cubes casts its box.
float casterShadow(vec3 p, vec3 n) {
    vec3 o = p + n * 0.02;
    float shadow = 0.0;
    int count = int(bytes(param(CASTERS)).r);
    for (int i = 0; i < count; i++) {
        int t = CASTERS + 1 + i * 4;
        vec2 a = unpack16(param(t));
        vec2 b = unpack16(param(t + 1));
        vec2 c = unpack16(param(t + 2));
        uvec4 slot = bytes(param(t + 3));
        vec2 box = slab(o, sunW, vec3(a, b.x) * 128.0 - 64.0, vec3(b.y, c) * 128.0 - 64.0);
        if (box.x > box.y || box.y <= 0.0) {
            continue;
        }
        bool hit = slot.b == 0u && box.x > 0.0;
        int first = int(slot.r * 256u + slot.g);
        for (int k = 0; k < int(slot.b) && !hit; k++) {
            hit = cubeHit(o, first + k);
        }
        if (hit) {
            shadow = max(shadow, float(slot.a) / 255.0);
        }
    }
    return shadow;
}

// Layer 3: sun shadows at the strength of texel 18 b, from the volume and the entity casters,
// lifted where the light rows say the sky does not reach or a lamp lights the block.
float sunShadow(vec3 p, vec3 n) {
    float strength = unpack16(param(18)).y;
    if (strength <= 0.0) {
        return 0.0;
    }
    vec2 lit = light(p + n * 0.5);
    return strength * lit.y * (1.0 - lit.x) * max(volumeShadow(p, n), casterShadow(p, n));
}

// Layer 4: contact shadows, texel 5 g: a short march toward the sun (texels 17, 18 in view space)
// through the depth buffer; anything just in front of a step hides it. Off in caves (4 b).
float contactShadow(vec3 view, vec3 n, float sunUp) {
    float strength = param(5).g * sunUp * (1.0 - param(4).b);
    if (strength <= 0.0) {
        return 0.0;
    }
    vec2 s17 = unpack16(param(17)) * 2.0 - 1.0;
    vec3 sunV = normalize(vec3(s17, unpack16(param(18)).x * 2.0 - 1.0));
    vec3 nV = n.x * east + n.y * up + n.z * cross(east, up);
    vec2 scale = tanHalfFov();
    for (int i = 1; i <= 12; i++) {
        vec3 s = view + nV * 0.02 + sunV * (0.08 * float(i));
        vec2 uv = 0.5 + 0.5 * s.xy / (-s.z * scale);
        if (any(lessThan(uv, vec2(0.0))) || any(greaterThan(uv, vec2(1.0)))) {
            break;
        }
        float gap = -s.z + viewPosition(uv, texture(InDepthSampler, uv).r).z;
        if (gap > 0.01 - 0.002 * s.z && gap < 0.5) {
            return strength;
        }
    }
    return 0.0;
}

// Layer 5: light shafts at texel 3 a, on while 5 b is: sky seen on the way to the sun's screen
// position (texel 0: (u + 1) / 3, (v + 1) / 3) glows in the sun colour.
vec3 shafts(vec3 color, vec2 uv) {
    float strength = param(3).a * param(5).b;
    if (strength <= 0.0) {
        return color;
    }
    vec2 sunUv = unpack16(param(0)) * 3.0 - 1.0;
    float sky = 0.0;
    for (int i = 0; i < 24; i++) {
        sky += step(1.0, texture(InDepthSampler, clamp(mix(uv, sunUv, float(i) / 24.0), 0.0, 1.0)).r);
    }
    vec2 size = vec2(textureSize(InSampler, 0));
    float near = 1.0 - clamp(length((uv - sunUv) * vec2(size.x / size.y, 1.0)), 0.0, 1.0);
    return color + param(6).rgb * strength * 0.35 * sky / 24.0 * near * near;
}

// Layer 6: aerial perspective (texel 8: rgb haze, a strength) and mist (5 a strength, 7 rgb colour)
// grow over the far distance (texel 1); mist settles toward the sea (7 a: eye over sea level, +128).
vec3 atmosphere(vec3 color, vec3 off, float sky) {
    float reach = clamp(length(off) / farDistance(), 0.0, 1.0) * (1.0 - sky);
    float height = param(7).a * 255.0 - 128.0 + 0.5 * off.y;
    color = mix(color, param(8).rgb, param(8).a * reach);
    return mix(color, param(7).rgb, param(5).a * reach * exp(-max(height, 0.0) / 128.0));
}

// Ground fog: texel 10 top plane from the eye ((top + 256) / 512) and clock; texel 11 a density / 0.2
// a block, rgb colour. It fills the part of the ray below the plane, drifting in slow wisps.
vec3 groundFog(vec3 color, vec3 off, vec3 world) {
    float density = param(11).a * 0.2;
    if (density <= 0.0) {
        return color;
    }
    float top = unpack16(param(10)).x * 512.0 - 256.0;
    float below = off.y > 0.0 ? clamp(top / off.y, 0.0, 1.0)
            : off.y < 0.0 ? 1.0 - clamp(top / off.y, 0.0, 1.0) : step(0.0, top);
    float wisps = 0.5 + noise((world.xz - 0.5 * off.xz) * 0.08 + seconds * 0.1);
    return mix(color, param(11).rgb, 1.0 - exp(-density * wisps * below * length(off)));
}

// Layer 7a: heat shimmer, texel 9 b: distant ground near the horizon wavers.
vec2 shimmer(vec2 uv, float reach) {
    float heat = param(9).b * smoothstep(16.0, 96.0, reach) * pow(1.0 - abs(dirW.y), 8.0);
    return uv + heat * 0.0015 * vec2(sin(uv.y * 240.0 + seconds * 9.0), 0.5 * sin(uv.x * 180.0 - seconds * 7.0));
}

// Water rows: one word a column, x & 127 and z & 127 within 64 blocks of the eye, at
// (c & 2047, 1536 + (c >> 11)) for c = z * 128 + x. Water: r surface y & 63, g fill, b water blocks
// below (255 deeper), a 255. Snow: r top y & 63, g layers * 255 / 8, a 64. y is the block from the
// eye block, its low 6 bits taken nearest p.
uvec4 column(vec3 p, out float y) {
    ivec3 b = ivec3(floor(p));
    y = 0.0;
    if (any(lessThan(b.xz, ivec2(-64))) || any(greaterThanEqual(b.xz, ivec2(64)))) {
        return uvec4(0u);
    }
    ivec3 w = (eyeLow + b) & ivec3(127, 63, 127);
    int c = w.z * 128 + w.x;
    uvec4 v = bytes(texelFetch(ShadowSampler, ivec2(c & 2047, WATER_BASE + (c >> 11)), 0));
    y = float(b.y + ((int(v.r) - w.y + 32) & 63) - 32);
    return v;
}

// Layer 7b: caustics, texel 9 a, ripple on ground under water, fading over 13 blocks down, and on
// what stands up to a block above its surface.
vec3 caustics(vec3 color, vec3 p, vec3 n, vec3 world, float direct) {
    float strength = param(9).a;
    if (strength <= 0.0) {
        return color;
    }
    float y;
    uvec4 w = column(p + n * 0.5, y);
    if (w.a != 255u || (w.b < 255u && p.y < y - float(w.b) - 0.05)) {
        return color;
    }
    float under = y + float(w.g) / 255.0 - p.y;
    float weight = under >= 0.0 ? 1.0 - under / 13.0 : 1.0 + under;
    vec2 q = world.xz * 0.8;
    float ripple = sin(q.x + sin(q.y + seconds)) + sin(q.y * 1.3 - sin(q.x * 0.7 - seconds * 0.8));
    return color * (1.0 + 0.8 * strength * clamp(weight, 0.0, 1.0) * pow(1.0 - 0.5 * abs(ripple), 6.0) * direct);
}

// Layer 7c: wet surfaces, texel 9 r, not under shelter (9 g): rain darkens and adds a grazing sheen.
vec3 wet(vec3 color, vec3 n) {
    float w = param(9).r * (1.0 - param(9).g);
    float sheen = pow(1.0 - max(dot(-dirW, n), 0.0), 5.0) * max(n.y, 0.0);
    return color * (1.0 - 0.3 * w) + param(8).rgb * 0.25 * w * sheen;
}

// Layer 8: glints on the top of the column's water or snow. Texel 20 b: sun glitter on water;
// texel 23 r: sun sparkle on snow, g: moon glitter on water. Sparse cells flash where the mirror
// of the view meets the light.
vec3 glitter(vec3 color, vec3 p, vec3 n, vec3 world, float direct) {
    float y;
    uvec4 w = column(p, y);
    bool water = w.a == 255u;
    float sun = water ? unpack16(param(20)).y : w.a == 64u ? param(23).r : 0.0;
    float moon = water ? param(23).g : 0.0;
    if (sun + moon <= 0.0 || n.y < 0.5 || abs(p.y - y - float(w.g) / 255.0) > 0.15) {
        return color;
    }
    vec3 mirror = reflect(dirW, n);
    float spark = step(0.97, hash(floor(world * 16.0) + floor(seconds * 8.0))) * direct;
    float sharp = water ? 16.0 : 4.0;
    return color + spark * (param(6).rgb * 2.0 * sun * pow(max(dot(mirror, sunW), 0.0), sharp)
            + vec3(0.7, 0.8, 1.0) * moon * pow(max(dot(mirror, -sunW), 0.0), sharp));
}

// Sun glare, texel 12 a: a glow around the sun while its screen position (texel 0) shows sky.
vec3 glare(vec3 color, float sunUp) {
    float strength = param(12).a * sunUp * (1.0 - param(4).a);
    float seen = step(1.0, texture(InDepthSampler, clamp(unpack16(param(0)) * 3.0 - 1.0, 0.0, 1.0)).r);
    return color + param(6).rgb * strength * seen * 0.6 * pow(max(dot(dirW, sunW), 0.0), 24.0);
}

// Layer 9: cloud shadows. Cloud row 1545, pack16 words: texel 0 x and 1 z (cell mod 256 / 256, part
// of the cell), texel 2 cloud base from the eye block ((h + 512) / 1024) and strength. Row 1544: the
// 256 x 256 mask, cell i = z * 256 + x in bit i & 31 of word i >> 5; a cell spans 12 blocks.
float cloudCell(ivec2 c) {
    int i = (c.y & 255) * 256 + (c.x & 255);
    return float(word(i >> 5, CLOUD_BASE) >> (i & 31) & 1u);
}

float cloudShadow(vec3 p) {
    vec2 base = unpack16(texelFetch(ShadowSampler, ivec2(2, CLOUD_BASE + 1), 0));
    float above = base.x * 1024.0 - 512.0 - p.y;
    if (base.y <= 0.0 || above <= 0.0 || sunW.y <= 0.0) {
        return 0.0;
    }
    vec2 x = unpack16(texelFetch(ShadowSampler, ivec2(0, CLOUD_BASE + 1), 0));
    vec2 z = unpack16(texelFetch(ShadowSampler, ivec2(1, CLOUD_BASE + 1), 0));
    vec2 cell = floor(vec2(x.x, z.x) * 256.0 + 0.5) + vec2(x.y, z.y)
            + (p.xz + sunW.xz * above / sunW.y) / 12.0 - 0.5;
    ivec2 c = ivec2(floor(cell));
    vec2 f = fract(cell);
    return base.y * mix(mix(cloudCell(c), cloudCell(c + ivec2(1, 0)), f.x),
            mix(cloudCell(c + ivec2(0, 1)), cloudCell(c + ivec2(1, 1)), f.x), f.y);
}

void main() {
    float depth = texture(InDepthSampler, texCoord).r;
    float sky = step(1.0, depth);
    vec2 e19 = unpack16(param(19));
    vec2 e20 = unpack16(param(20));
    vec2 u14 = unpack16(param(14)) * 2.0 - 1.0;
    vec2 u15 = unpack16(param(15)) * 2.0 - 1.0;
    vec2 u16 = unpack16(param(16)) * 2.0 - 1.0;
    vec2 s17 = unpack16(param(17)) * 2.0 - 1.0;
    eyeFrac = vec3(e19, e20.x);
    eyeLow = ivec3(bytes(param(21)).rgb);
    origin = ivec3(bytes(param(22)).rgb) - 128;
    up = normalize(vec3(u14, u15.x));
    east = normalize(vec3(u15.y, u16));
    sunW = normalize(toWorld(vec3(s17, unpack16(param(18)).x * 2.0 - 1.0)));
    seconds = unpack16(param(10)).y * 1024.0;

    vec3 view = viewPosition(texCoord, depth);
    vec3 off = toWorld(view);
    dirW = normalize(off);
    vec3 p = eyeFrac + off;
    vec3 n = normal(off);
    // Texel 13: the eye's x and z mod 1024, so patterns hold to the world.
    vec2 anchor = floor(unpack16(param(13)) * 1024.0 - eyeFrac.xz + 0.5);
    vec3 world = vec3(anchor.x, float(eyeLow.y), anchor.y) + p;
    float sunUp = smoothstep(-0.05, 0.12, sunW.y);

    vec4 color = texture(InSampler, shimmer(texCoord, length(off)));
    if (sky < 1.0) {
        float direct = (1.0 - sunShadow(p, n)) * (1.0 - contactShadow(view, n, sunUp)) * (1.0 - cloudShadow(p));
        color.rgb = sunlight(color.rgb, n, direct);
        color.rgb = caustics(color.rgb, p, n, world, direct);
        color.rgb = wet(color.rgb, n);
        color.rgb = glitter(color.rgb, p, n, world, direct);
    }
    color.rgb = atmosphere(color.rgb, off, sky);
    color.rgb = groundFog(color.rgb, off, world);
    color.rgb = shafts(color.rgb, texCoord);
    color.rgb = glare(color.rgb, sunUp);
    fragColor = color;
}
