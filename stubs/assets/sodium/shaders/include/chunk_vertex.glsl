// Stand-in for the host: written from this project's calls.
// The chunk vertex as Sodium packs it: position within the section, colour (alpha free for mods), texture
// coordinates, and which section of the region it belongs to.
in vec3 a_Position;
in vec4 a_Color;
in vec2 a_TexCoord;
in uint a_DrawId;

uniform vec3 u_RegionOffset;
uniform vec3 u_SectionOffsets[256];

vec3 _vert_position;
vec4 _vert_color;
vec2 _vert_tex_diffuse_coord;
uint _draw_id;

void _vert_init() {
    _vert_position = a_Position;
    _vert_color = a_Color;
    _vert_tex_diffuse_coord = a_TexCoord;
    _draw_id = a_DrawId;
}

vec3 _get_draw_translation(uint id) {
    return u_RegionOffset + u_SectionOffsets[id];
}
