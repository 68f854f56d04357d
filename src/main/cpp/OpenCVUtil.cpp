// Native half of com.fc2.fc2blog.data.filter.OpenCVUtil (libOpenCVUtil.so).
// Pixels are Android ARGB ints; on little-endian CPUs their bytes are B,G,R,A, OpenCV's BGRA.
// Filters work on a 3-channel float copy (0..255) and write back B,G,R; alpha is kept.
#include <jni.h>
#include <opencv2/imgproc.hpp>
#include <opencv2/imgcodecs.hpp>
#include <cmath>
#include <cstdio>
#include <functional>
#include <string>
#include <vector>
using namespace cv;

typedef std::function<void(Mat&)> Fn;
static const Scalar W = Scalar::all(255);

static void thrw(JNIEnv* e, const char* m) { e->ThrowNew(e->FindClass("java/lang/RuntimeException"), m); }

static void run(JNIEnv* e, jintArray a, int w, int h, const Fn& f) {
	jint* p = e->GetIntArrayElements(a, 0);
	try {
		Mat m(h, w, CV_8UC4, p), c;
		cvtColor(m, c, COLOR_BGRA2BGR);
		c.convertTo(c, CV_32F);
		f(c);
		c.convertTo(c, CV_8U);
		int ch[] = {0, 0, 1, 1, 2, 2};
		mixChannels(&c, 1, &m, 1, ch, 3);
	} catch (const std::exception& x) { thrw(e, x.what()); }
	e->ReleaseIntArrayElements(a, p, 0);
}

static Mat c3(const Mat& g) { Mat r, v[] = {g, g, g}; merge(v, 3, r); return r; }
static Mat gray(const Mat& c) { Mat g; cvtColor(c, g, COLOR_BGR2GRAY); return g; }
static Mat g8(const Mat& c) { Mat g; gray(c).convertTo(g, CV_8U); return g; }
static Mat blur(const Mat& c, int k) { Mat b; GaussianBlur(c, b, Size(k | 1, k | 1), 0); return b; }
static Mat screen(const Mat& a, const Mat& b) { return W - (W - a).mul(W - b) / 255; }
// c = c*(1-w) + o*w, w a 1-channel weight map
static void mix(Mat& c, const Mat& o, const Mat& w) { Mat w3 = c3(w); c = c.mul(Scalar::all(1) - w3) + o.mul(w3); }
// distance from the centre: 0 there, 1 at the corners
static Mat radial(Size s) {
	Mat r(s, CV_32F);
	float cx = s.width / 2.f, cy = s.height / 2.f, R = std::hypot(cx, cy);
	r.forEach<float>([&](float& v, const int* p) {
		float dx = p[1] - cx, dy = p[0] - cy;
		v = std::hypot(dx, dy) / R;
	});
	return r;
}
// vignette: the rim fades towards colour (b,g,r); black darkens it
static void vig(Mat& c, Scalar col) { Mat r = radial(c.size()); mix(c, Mat(c.size(), c.type(), col), r.mul(r) * 0.8); }
static void sepiaM(Mat& c) { Mat d; transform(c, d, Matx33f(.131f, .534f, .272f, .168f, .686f, .349f, .189f, .769f, .393f)); c = d; }
static void saturation(Mat& c, float k) { Mat g = c3(gray(c)); c = g + (c - g) * k; }
// pencil sketch: colour dodge of the grey image with its blurred negative
static Mat sketchG(const Mat& c) { Mat g = g8(c), b = blur(Scalar::all(255) - g, 21), d; divide(g, Scalar::all(255) - b, d, 256); return d; }

static void save(const Mat& m, const char* path) {
	// Like ImageManager: .png stays PNG, .gif is written as PNG, anything else as JPEG quality 100
	std::string p(path), x = p.size() > 4 ? p.substr(p.size() - 4) : "";
	bool jpg = x != ".png" && x != ".gif";
	Mat o = m;
	if (jpg && m.channels() == 4) cvtColor(m, o, COLOR_BGRA2BGR);
	std::vector<uchar> buf;
	imencode(jpg ? ".jpg" : ".png", o, buf, std::vector<int>{IMWRITE_JPEG_QUALITY, 100});
	FILE* f = fopen(path, "wb");
	if (f) { fwrite(buf.data(), 1, buf.size(), f); fclose(f); }
}

// new array: the picture blurred with kernel g, kept sharp where dist <= 0, fully blurred from dist >= ramp
static jintArray tilt(JNIEnv* e, jintArray a, int w, int h, int g, float ramp, const std::function<float(float, float)>& dist) {
	jintArray r = e->NewIntArray(w * h);
	jint* p = e->GetIntArrayElements(a, 0);
	e->SetIntArrayRegion(r, 0, w * h, p);
	e->ReleaseIntArrayElements(a, p, JNI_ABORT);
	run(e, r, w, h, [&](Mat& c) {
		Mat m(c.size(), CV_32F);
		m.forEach<float>([&](float& v, const int* q) { v = std::min(1.f, std::max(0.f, dist(q[1], q[0]) / ramp)); });
		mix(c, blur(c, g), m);
	});
	return r;
}

#define F(name) extern "C" JNIEXPORT void JNICALL Java_com_fc2_fc2blog_data_filter_OpenCVUtil_##name(JNIEnv* e, jclass, jintArray a, jint w, jint h

F(nega)) { run(e, a, w, h, [](Mat& c) { c = W - c; }); }

F(mono)) { run(e, a, w, h, [](Mat& c) { c = c3(gray(c)); }); }

F(sepia)) { run(e, a, w, h, sepiaM); }

// brightness added, contrast in percent around the middle of left% and right% of the range
F(brightContrast), jint br, jint ct, jint l, jint r) {
	double k = (100 + ct) / 100.0, pv = 255 * (l + r) / 200.0;
	run(e, a, w, h, [&](Mat& c) { c = c * k + Scalar::all(pv * (1 - k) + br); });
}

F(colorBalance), jint r, jint g, jint b) { run(e, a, w, h, [&](Mat& c) { c += Scalar(b, g, r); }); }

// 3x3 row-major kernel, edges repeated, so a flat area becomes value * kernel sum
F(matrix), jfloatArray k) {
	float kv[9];
	e->GetFloatArrayRegion(k, 0, 9, kv);
	run(e, a, w, h, [&](Mat& c) { filter2D(c, c, -1, Mat(3, 3, CV_32F, kv), Point(-1, -1), 0, BORDER_REPLICATE); });
}

// soft glow: screen of the picture with its blurred copy
F(gravure)) { run(e, a, w, h, [](Mat& c) { c = screen(c, blur(c, 21)); }); }

F(vinetGrayscale)) { run(e, a, w, h, [](Mat& c) { c = c3(gray(c)); vig(c, Scalar()); }); }

// flat colours (smoothed, 6 levels a channel) with black outlines
F(anime)) {
	run(e, a, w, h, [](Mat& c) {
		Mat s, b, g = g8(c);
		c.convertTo(s, CV_8U);
		bilateralFilter(s, b, 9, 75, 75);
		b.convertTo(c, CV_32F);
		c.forEach<Vec3f>([](Vec3f& v, const int*) { for (int i = 0; i < 3; i++) v[i] = std::floor(v[i] / 43) * 51; });
		medianBlur(g, g, 7);
		adaptiveThreshold(g, g, 255, ADAPTIVE_THRESH_MEAN_C, THRESH_BINARY, 9, 2);
		g.convertTo(g, CV_32F, 1 / 255.0);
		c = c.mul(c3(g));
	});
}

// skin whitening: smoothed, brightened (gamma 0.7), a little paler
F(bihaku)) {
	run(e, a, w, h, [](Mat& c) {
		Mat s, b;
		c.convertTo(s, CV_8U);
		bilateralFilter(s, b, 9, 40, 40);
		b.convertTo(c, CV_32F, 1 / 255.0);
		pow(c, 0.7, c);
		c *= 255;
		saturation(c, 0.85f);
	});
}

F(sketch)) { run(e, a, w, h, [](Mat& c) { Mat d; sketchG(c).convertTo(d, CV_32F); c = c3(d); }); }

// t_r1, t_r2, t_k: red, green, blue the rim fades to (0,0,0 = dark vignette)
F(vinet), jint r, jint g, jint b) { run(e, a, w, h, [&](Mat& c) { vig(c, Scalar(b, g, r)); }); }

// grey with screen tone: white above 170, black below 70, dots between, black outlines
F(manga)) {
	run(e, a, w, h, [](Mat& c) {
		Mat g = g8(c), l;
		adaptiveThreshold(g, l, 255, ADAPTIVE_THRESH_MEAN_C, THRESH_BINARY, 9, 5);
		g.forEach<uchar>([](uchar& v, const int* p) { v = v > 170 ? 255 : v < 70 ? 0 : (p[0] % 4 < 2 && p[1] % 4 < 2) ? 0 : 255; });
		g = min(g, l);
		g.convertTo(g, CV_32F);
		c = c3(g);
	});
}

// vivid: saturation x1.8, contrast x1.2
F(pop)) { run(e, a, w, h, [](Mat& c) { saturation(c, 1.8f); c = (c - Scalar::all(128)) * 1.2 + Scalar::all(128); }); }

// drama: blurred, darkened rim, stronger contrast, less colour
F(doramaFocus)) {
	run(e, a, w, h, [](Mat& c) {
		Mat r = radial(c.size());
		mix(c, blur(c, 21), r);
		vig(c, Scalar());
		saturation(c, 0.7f);
		c = (c - Scalar::all(128)) * 1.2 + Scalar::all(128);
	});
}

// sepia, faded (lower contrast), darkened rim
F(oldPhoto)) { run(e, a, w, h, [](Mat& c) { sepiaM(c); c = c * 0.8 + Scalar::all(30); vig(c, Scalar()); }); }

// dreamy: the rim turns into a brightened blur
F(fantasicFocus)) { run(e, a, w, h, [](Mat& c) { Mat b = blur(c, 21), r = radial(c.size()); mix(c, screen(b, b), r.mul(r)); }); }

// photo filter: colour (t_r,t_g,t_b) mixed in at num percent, brightness of each pixel kept
F(strongColor), jint r, jint g, jint b, jint num) {
	run(e, a, w, h, [&](Mat& c) {
		double k = num / 100.0;
		Mat l = gray(c), t;
		addWeighted(c, 1 - k, Mat(c.size(), c.type(), Scalar(b, g, r)), k, 0, t);
		c = t.mul(c3(l / max(gray(t), 1)));
	});
}

// callers pass (pix, w, h, gaussian, centre x, centre y, radius, strength)
extern "C" JNIEXPORT jintArray JNICALL Java_com_fc2_fc2blog_data_filter_OpenCVUtil_tiltShiftCercle(JNIEnv* e, jclass, jintArray a,
		jint w, jint h, jint g, jint cx, jint cy, jint rad, jint st) {
	return tilt(e, a, w, h, g, std::max(1, st > 0 ? st : rad), [=](float x, float y) { return std::hypot(x - cx, y - cy) - rad; });
}

// callers pass (pix, w, h, gaussian, line x1, y1, x2, y2, thickness, strength)
extern "C" JNIEXPORT jintArray JNICALL Java_com_fc2_fc2blog_data_filter_OpenCVUtil_tiltShiftRectanble(JNIEnv* e, jclass, jintArray a,
		jint w, jint h, jint g, jint x1, jint y1, jint x2, jint y2, jint th, jint st) {
	float dx = x2 - x1, dy = y2 - y1, len = std::hypot(dx, dy);
	return tilt(e, a, w, h, g, std::max(1, st > 0 ? st : th), [=](float x, float y) { return std::fabs((x - x1) * dy - (y - y1) * dx) / len - th / 2.f; });
}

// reads the image file (no EXIF turn, as BitmapFactory), scales it to half_w x half_h and writes it
extern "C" JNIEXPORT void JNICALL Java_com_fc2_fc2blog_data_filter_OpenCVUtil_resize(JNIEnv* e, jclass, jstring src, jstring dst, jint w, jint h) {
	const char *s = e->GetStringUTFChars(src, 0), *d = e->GetStringUTFChars(dst, 0);
	try {
		Mat m = imread(s, IMREAD_UNCHANGED), o;
		if (!m.empty()) {
			if (m.depth() != CV_8U) m.convertTo(m, CV_8U, 1 / 257.0);
			cv::resize(m, o, Size(w, h), 0, 0, INTER_AREA);
			save(o, d);
		}
	} catch (const std::exception& x) { thrw(e, x.what()); }
	e->ReleaseStringUTFChars(src, s);
	e->ReleaseStringUTFChars(dst, d);
}

extern "C" JNIEXPORT void JNICALL Java_com_fc2_fc2blog_data_filter_OpenCVUtil_resizeData(JNIEnv* e, jclass, jintArray a, jint w, jint h,
		jstring dst, jint rw, jint rh) {
	jint* p = e->GetIntArrayElements(a, 0);
	const char* d = e->GetStringUTFChars(dst, 0);
	try {
		Mat o;
		cv::resize(Mat(h, w, CV_8UC4, p), o, Size(rw, rh), 0, 0, INTER_AREA);
		save(o, d);
	} catch (const std::exception& x) { thrw(e, x.what()); }
	e->ReleaseStringUTFChars(dst, d);
	e->ReleaseIntArrayElements(a, p, JNI_ABORT);
}
