#version 330

layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
};

out vec4 fragColor;

void main() {
    fragColor = ColorModulator;
}
