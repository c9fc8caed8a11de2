#version 330

uniform sampler2D InSampler;
// Texel 0: r strength, g vibrance, b warmth, a cave; texel 1: r night, g rain.
uniform sampler2D ParamsSampler;

in vec2 texCoord;
out vec4 fragColor;

void main() {
    vec4 color = texture(InSampler, texCoord);
    vec4 grade = texelFetch(ParamsSampler, ivec2(0, 0), 0);
    vec4 mood = texelFetch(ParamsSampler, ivec2(1, 0), 0);
    float luma = dot(color.rgb, vec3(0.2126, 0.7152, 0.0722));
    vec3 graded = mix(vec3(luma), color.rgb, 1.0 + 0.4 * grade.g);
    graded *= mix(vec3(1.0), vec3(1.06, 1.0, 0.92), grade.b);
    graded = mix(graded, graded * vec3(0.85, 0.9, 1.1), 0.5 * mood.r);
    graded = mix(graded, vec3(luma) * vec3(0.92, 0.96, 1.02), 0.3 * mood.g);
    graded *= 1.0 - 0.25 * grade.a;
    fragColor = vec4(mix(color.rgb, clamp(graded, 0.0, 1.0), grade.r), color.a);
}
