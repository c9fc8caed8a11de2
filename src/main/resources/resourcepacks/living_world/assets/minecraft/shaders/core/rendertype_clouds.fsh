#version 330

layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
};

in vec4 vertexColor;
in vec3 faceNormal;
out vec4 fragColor;

// Living World cloud shading. Living Horizons passes its cloud shading setting in the colour's alpha: an even
// alpha (out of 255) shades the clouds, an odd one draws them flat.
void main() {
    vec4 color = vec4(vertexColor.rgb, 1.0) * ColorModulator;
    bool shaded = mod(floor(ColorModulator.a * 255.0 + 0.5), 2.0) < 0.5;
    if (shaded) {
        float face = faceNormal.y > 0.5 ? 1.0 : faceNormal.y < -0.5 ? 0.7 : 0.85;
        color.rgb *= face;
    }
    fragColor = color;
}
