// Stand-in for the host: written from this project's calls.
#version 330

// A triangle that covers the screen, from the vertex index alone.
out vec2 texCoord;

void main() {
    vec2 uv = vec2((gl_VertexID << 1) & 2, gl_VertexID & 2);
    gl_Position = vec4(uv * 2.0 - 1.0, 0.0, 1.0);
    texCoord = uv;
}
