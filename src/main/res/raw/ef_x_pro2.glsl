precision mediump float;
uniform sampler2D texture_0;
varying vec2 v_texcoord_0;
// texcoord_1: position in the whole picture, 0..1 (centre 0.5, 0.5)
varying vec2 v_texcoord_1;

void main() {
    vec4 c = texture2D(texture_0, v_texcoord_0);
    float d = distance(v_texcoord_1, vec2(0.5));
    vec3 r = clamp((c.rgb - 0.5) * 1.3 + 0.5, 0.0, 1.0);
    r = r * vec3(1.05, 1.05, 0.8) + vec3(0.0, 0.0, 0.1) * (1.0 - r);
    gl_FragColor = vec4(clamp(r * (1.0 - 0.7 * d * d), 0.0, 1.0), c.a);
}
