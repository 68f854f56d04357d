precision mediump float;
uniform sampler2D texture_0;
varying vec2 v_texcoord_0;

void main() {
    vec4 c = texture2D(texture_0, v_texcoord_0);
    vec3 r = pow(c.rgb, vec3(0.8)) + vec3(0.06, 0.06, -0.04);
    gl_FragColor = vec4(clamp(r, 0.0, 1.0), c.a);
}
