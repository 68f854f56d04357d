precision mediump float;
uniform sampler2D texture_0;
varying vec2 v_texcoord_0;

void main() {
    vec4 c = texture2D(texture_0, v_texcoord_0);
    gl_FragColor = vec4(clamp(c.rgb * vec3(0.85, 0.95, 1.0) + vec3(0.0, 0.02, 0.12), 0.0, 1.0), c.a);
}
