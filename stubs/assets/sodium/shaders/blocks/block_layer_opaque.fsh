// Stand-in for the host: written from this project's calls.
#version 330 core

uniform sampler2D u_BlockTex;

in vec4 v_Color;
in vec2 v_TexCoord;

out vec4 fragColor;

// The vertex alpha is not a transparency here: mods may use it to mark vertices.
void main() {
    vec4 texel = texture(u_BlockTex, v_TexCoord);
    if (texel.a < 0.5) discard;
    fragColor = vec4(texel.rgb * v_Color.rgb, 1.0);
}
