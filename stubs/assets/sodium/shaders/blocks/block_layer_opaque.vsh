// Stand-in for the host: written from this project's calls.
#version 330 core

#include <sodium:chunk_vertex.glsl>

uniform mat4 u_ProjectionMatrix;
uniform mat4 u_ModelViewMatrix;
uniform float u_CurrentTime;

out vec4 v_Color;
out vec2 v_TexCoord;

void main() {
    _vert_init();

    vec3 translation = _get_draw_translation(_draw_id);
    vec3 position = _vert_position + translation;

    gl_Position = u_ProjectionMatrix * u_ModelViewMatrix * vec4(position, 1.0);
    v_Color = _vert_color;
    v_TexCoord = _vert_tex_diffuse_coord;
}
