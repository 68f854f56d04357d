precision mediump float;
uniform sampler2D texture_0;
varying vec2 v_texcoord_0;

void main() {
    vec4 c = texture2D(texture_0, v_texcoord_0);
    gl_FragColor = vec4(floor(c.rgb * 4.0 + 0.5) / 4.0, c.a);
}
