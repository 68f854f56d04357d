precision mediump float;
uniform sampler2D texture_0;
varying vec2 v_texcoord_0;

void main() {
    vec4 c = texture2D(texture_0, v_texcoord_0);
    float l = dot(c.rgb, vec3(0.299, 0.587, 0.114));
    vec3 g = mix(vec3(l), c.rgb, 0.7);
    gl_FragColor = vec4(clamp((g - 0.5) * 1.25 + 0.5 + vec3(0.04, 0.03, -0.04), 0.0, 1.0), c.a);
}
