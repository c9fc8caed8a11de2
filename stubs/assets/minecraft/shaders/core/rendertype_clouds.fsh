// Stand-in for the host: written from this project's calls.
#version 330

layout(std140) uniform DynamicTransforms {
    mat4 ModelViewMat;
    vec4 ColorModulator;
};

in vec4 vertexColor;
in vec3 faceNormal;
out vec4 fragColor;

void main() {
    fragColor = vec4(vertexColor.rgb, 1.0) * ColorModulator;
}
