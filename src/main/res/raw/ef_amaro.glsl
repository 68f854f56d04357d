precision mediump float;
uniform sampler2D texture_0;
varying vec2 v_texcoord_0;

void main() {
    vec4 c = texture2D(texture_0, v_texcoord_0);
    vec3 r = (c.rgb - 0.5) * 1.1 + 0.55;
    gl_FragColor = vec4(clamp(r + vec3(0.04, 0.02, -0.02), 0.0, 1.0), c.a);
}
