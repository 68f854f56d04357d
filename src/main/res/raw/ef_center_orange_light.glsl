precision mediump float;
uniform sampler2D texture_0;
varying vec2 v_texcoord_0;
// texcoord_1: position in the whole picture, 0..1 (centre 0.5, 0.5)
varying vec2 v_texcoord_1;

void main() {
    vec4 c = texture2D(texture_0, v_texcoord_0);
    float d = distance(v_texcoord_1, vec2(0.5));
    vec3 r = mix(c.rgb, c.rgb * vec3(1.2, 0.95, 0.6) + vec3(0.1, 0.04, 0.0), clamp(1.0 - d * 1.6, 0.0, 1.0));
    gl_FragColor = vec4(clamp(r, 0.0, 1.0), c.a);
}
