precision mediump float;
uniform sampler2D texture_0;
varying vec2 v_texcoord_0;
// texcoord_1: position in the whole picture, 0..1 (centre 0.5, 0.5)
varying vec2 v_texcoord_1;

void main() {
    vec4 c = texture2D(texture_0, v_texcoord_0);
    float d = distance(v_texcoord_1, vec2(0.5));
    gl_FragColor = vec4(c.rgb * clamp(1.0 - 1.6 * d * d, 0.0, 1.0), c.a);
}
