precision mediump float;
uniform sampler2D texture_0;
varying vec2 v_texcoord_0;
// texcoord_1: position in the whole picture, 0..1 (centre 0.5, 0.5)
varying vec2 v_texcoord_1;

void main() {
    vec4 c = texture2D(texture_0, v_texcoord_0);
    float l = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    float d = distance(v_texcoord_1, vec2(0.5));
    vec3 r = mix(c.rgb, l * vec3(1.1, 0.85, 0.6), 0.5) * (1.0 - 0.6 * d * d);
    gl_FragColor = vec4(clamp(r, 0.0, 1.0), c.a);
}
