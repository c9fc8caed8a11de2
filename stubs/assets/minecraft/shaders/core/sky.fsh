// Stand-in for the host: written from this project's calls.
#version 330

layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
};

out vec4 fragColor;

void main() {
    fragColor = ColorModulator;
}
