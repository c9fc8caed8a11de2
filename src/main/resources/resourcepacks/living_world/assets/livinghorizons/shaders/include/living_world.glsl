// Living World: plant, leaf and vine motion for the chunk vertex shader. The kind of a vertex comes in its
// alpha, marked by Living Horizons while the chunk is meshed: 254..247 plants (lower with height), 239..232
// the same with wind gusts, 246 leaves, 245 vines, 244 hanging plants, 243 lily pads. Any other alpha stays.

const float LH_TAU = 6.28318530718;

int lh_kind(vec4 color) {
    return int(color.a * 255.0 + 0.5);
}

// A plant's sway: strongest at the top (amount 0..1), gusts add a slow swell.
vec3 lh_plant(vec3 local, float amount, float gusts, float time) {
    float swell = 1.0 + gusts * 0.6 * sin(time * 0.35 + local.x * 0.05 + local.z * 0.04);
    float x = sin(time * 1.7 + local.x * 0.6 + local.z * 0.3);
    float z = sin(time * 1.3 + local.z * 0.6 + local.x * 0.2);
    return vec3(x, 0.0, z) * 0.09 * amount * swell;
}

// The same motion as LeafSway.add: a slow gust over the tree and a fast rustle and flutter per block.
vec3 lh_leaf(vec3 local, float time) {
    float ax = LH_TAU * mod(local.x, 128.0) / 128.0;
    float ay = LH_TAU * mod(local.y, 64.0) / 64.0;
    float az = LH_TAU * mod(local.z, 128.0) / 128.0;
    float gust = 0.8 + 0.2 * sin(0.47123889803846897 * time + 3.0 * ax + 2.0 * az);
    float rustle = sin(3.14159265359 * time + 41.0 * ax + 29.0 * az + 7.0 * ay);
    float flutter = sin(7.85398163397446192 * time + 23.0 * ax + 37.0 * az + 5.0 * ay);
    float k = 0.022 * gust;
    return vec3(rustle * k, flutter * 0.4 * k, flutter * k);
}

vec3 lh_animate(vec3 local, vec3 position, vec4 color, float time) {
    int kind = lh_kind(color);
    if (kind >= 247 && kind <= 254) return lh_plant(local, float(254 - kind) / 7.0, 0.0, time);
    if (kind >= 232 && kind <= 239) return lh_plant(local, float(239 - kind) / 7.0, 1.0, time);
    if (kind == 246) return lh_leaf(local, time);
    if (kind == 245) return lh_leaf(local, time) * 0.5;
    if (kind == 244) return vec3(sin(time * 0.9 + local.x * 0.4), 0.0, sin(time * 0.7 + local.z * 0.4)) * 0.04;
    if (kind == 243) return vec3(0.0, sin(time * 1.1 + local.x * 0.5 + local.z * 0.5) * 0.015, 0.0);
    return vec3(0.0);
}

// A faint sheen on the moving tops of plants.
float lh_tint(vec3 local, vec4 color, float time) {
    int kind = lh_kind(color);
    if ((kind >= 247 && kind <= 253) || (kind >= 232 && kind <= 238)) {
        return 1.0 + 0.04 * sin(time * 1.7 + local.x * 0.6 + local.z * 0.3);
    }
    return 1.0;
}
