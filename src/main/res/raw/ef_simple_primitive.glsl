attribute vec3 position;
attribute vec2 texcoord_0;
attribute vec2 texcoord_1;
attribute vec2 texcoord_2;
attribute vec4 color;
uniform mat4 modelViewProjectionMatrix;
varying vec2 v_texcoord_0;
varying vec2 v_texcoord_1;
varying vec2 v_texcoord_2;
varying vec4 v_color;

void main() {
    v_texcoord_0 = texcoord_0;
    v_texcoord_1 = texcoord_1;
    v_texcoord_2 = texcoord_2;
    v_color = color;
    gl_Position = modelViewProjectionMatrix * vec4(position, 1.0);
}
