precision mediump float;
uniform sampler2D texture_0;
varying vec2 v_texcoord_0;

void main() {
    vec4 c = texture2D(texture_0, v_texcoord_0);
    vec2 o = vec2(0.002);
    vec4 s = c + texture2D(texture_0, v_texcoord_0 + o) + texture2D(texture_0, v_texcoord_0 - o)
        + texture2D(texture_0, v_texcoord_0 + vec2(o.x, -o.y)) + texture2D(texture_0, v_texcoord_0 - vec2(o.x, -o.y));
    gl_FragColor = vec4(mix(s.rgb / 5.0, vec3(1.0), 0.08), c.a);
}
