/*
 * picedit: the native half of jp.brarilio.android.escrapfree.PictureEditor.
 * In-place pixel adjustments for the preview, and the conversion of the full photo:
 * perspective crop, size limit, adjustments, sharpening and the JPEG or PNG output.
 */
#include <jni.h>
#include <math.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <jpeglib.h>
#include <png.h>

#define CLAMP(v) ((v) < 0 ? 0 : ((v) > 255 ? 255 : (v)))

static int gray_of(int r, int g, int b) {
    return (r * 299 + g * 587 + b * 114 + 500) / 1000;
}

/* Brightness -127..127 is added to each channel. */
static int brighten(int v, int brightness) {
    return CLAMP(v + brightness);
}

/* Contrast -63..63 scales the distance from 128: (64 + c) / 64 below 0, 64 / (64 - c) above. */
static int contrast_of(int v, int contrast) {
    double factor = contrast < 0 ? (64.0 + contrast) / 64.0 : 64.0 / (64.0 - contrast);
    int out = (int) lround(128 + (v - 128) * factor);
    return CLAMP(out);
}

/* Runs body on the R, G and B of every ARGB pixel of buf, keeping alpha. */
#define FOR_EACH_PIXEL(env, buf, body) do { \
        jsize n = (*env)->GetArrayLength(env, buf); \
        jint *px = (*env)->GetIntArrayElements(env, buf, NULL); \
        for (jsize i = 0; i < n; i++) { \
            int a = (px[i] >> 24) & 0xff, r = (px[i] >> 16) & 0xff, g = (px[i] >> 8) & 0xff, b = px[i] & 0xff; \
            body; \
            px[i] = (a << 24) | (r << 16) | (g << 8) | b; \
        } \
        (*env)->ReleaseIntArrayElements(env, buf, px, 0); \
    } while (0)

JNIEXPORT jintArray JNICALL Java_jp_brarilio_android_escrapfree_PictureEditor_changeGrayScale(
        JNIEnv *env, jobject self, jintArray buf) {
    FOR_EACH_PIXEL(env, buf, { r = g = b = gray_of(r, g, b); });
    return buf;
}

JNIEXPORT jintArray JNICALL Java_jp_brarilio_android_escrapfree_PictureEditor_changeBrightness(
        JNIEnv *env, jobject self, jintArray buf, jint brightness) {
    FOR_EACH_PIXEL(env, buf, { r = brighten(r, brightness); g = brighten(g, brightness); b = brighten(b, brightness); });
    return buf;
}

JNIEXPORT jintArray JNICALL Java_jp_brarilio_android_escrapfree_PictureEditor_changeContrast(
        JNIEnv *env, jobject self, jintArray buf, jint contrast) {
    FOR_EACH_PIXEL(env, buf, { r = contrast_of(r, contrast); g = contrast_of(g, contrast); b = contrast_of(b, contrast); });
    return buf;
}

/* An RGB image, 3 bytes a pixel. */
typedef struct {
    int width, height;
    unsigned char *rgb;
} image;

struct jpeg_error {
    struct jpeg_error_mgr mgr;
    jmp_buf jump;
};

static void on_jpeg_error(j_common_ptr cinfo) {
    longjmp(((struct jpeg_error *) cinfo->err)->jump, 1);
}

static int read_jpeg(const char *path, image *img) {
    struct jpeg_decompress_struct cinfo;
    struct jpeg_error err;
    FILE *fp = fopen(path, "rb");
    if (fp == NULL) {
        return 0;
    }
    img->rgb = NULL;
    cinfo.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = on_jpeg_error;
    if (setjmp(err.jump)) {
        jpeg_destroy_decompress(&cinfo);
        fclose(fp);
        free(img->rgb);
        img->rgb = NULL;
        return 0;
    }
    jpeg_create_decompress(&cinfo);
    jpeg_stdio_src(&cinfo, fp);
    jpeg_read_header(&cinfo, TRUE);
    cinfo.out_color_space = JCS_RGB;
    jpeg_start_decompress(&cinfo);
    img->width = cinfo.output_width;
    img->height = cinfo.output_height;
    img->rgb = malloc((size_t) img->width * img->height * 3);
    while (cinfo.output_scanline < cinfo.output_height) {
        JSAMPROW row = img->rgb + (size_t) cinfo.output_scanline * img->width * 3;
        jpeg_read_scanlines(&cinfo, &row, 1);
    }
    jpeg_finish_decompress(&cinfo);
    jpeg_destroy_decompress(&cinfo);
    fclose(fp);
    return 1;
}

static int write_jpeg(const char *path, const image *img, int quality) {
    struct jpeg_compress_struct cinfo;
    struct jpeg_error err;
    FILE *fp = fopen(path, "wb");
    if (fp == NULL) {
        return 0;
    }
    cinfo.err = jpeg_std_error(&err.mgr);
    err.mgr.error_exit = on_jpeg_error;
    if (setjmp(err.jump)) {
        jpeg_destroy_compress(&cinfo);
        fclose(fp);
        return 0;
    }
    jpeg_create_compress(&cinfo);
    jpeg_stdio_dest(&cinfo, fp);
    cinfo.image_width = img->width;
    cinfo.image_height = img->height;
    cinfo.input_components = 3;
    cinfo.in_color_space = JCS_RGB;
    jpeg_set_defaults(&cinfo);
    jpeg_set_quality(&cinfo, quality, TRUE);
    jpeg_start_compress(&cinfo, TRUE);
    while (cinfo.next_scanline < cinfo.image_height) {
        JSAMPROW row = img->rgb + (size_t) cinfo.next_scanline * img->width * 3;
        jpeg_write_scanlines(&cinfo, &row, 1);
    }
    jpeg_finish_compress(&cinfo);
    jpeg_destroy_compress(&cinfo);
    return fclose(fp) == 0;
}

static int write_png(const char *path, const image *img) {
    FILE *fp = fopen(path, "wb");
    if (fp == NULL) {
        return 0;
    }
    png_structp png = png_create_write_struct(PNG_LIBPNG_VER_STRING, NULL, NULL, NULL);
    png_infop info = png_create_info_struct(png);
    if (setjmp(png_jmpbuf(png))) {
        png_destroy_write_struct(&png, &info);
        fclose(fp);
        return 0;
    }
    png_init_io(png, fp);
    png_set_IHDR(png, info, img->width, img->height, 8, PNG_COLOR_TYPE_RGB,
            PNG_INTERLACE_NONE, PNG_COMPRESSION_TYPE_DEFAULT, PNG_FILTER_TYPE_DEFAULT);
    png_write_info(png, info);
    for (int y = 0; y < img->height; y++) {
        png_write_row(png, img->rgb + (size_t) y * img->width * 3);
    }
    png_write_end(png, info);
    png_destroy_write_struct(&png, &info);
    return fclose(fp) == 0;
}

/*
 * Channel c of the photo at (x, y) of the picture as the user saw it: when vertical, the photo
 * turned 90 degrees clockwise, so that (x, y) is the photo's (y, height - 1 - x).
 */
static int photo_at(const image *src, int vertical, int x, int y, int c) {
    int sx = vertical ? y : x;
    int sy = vertical ? src->height - 1 - x : y;
    return src->rgb[((size_t) sy * src->width + sx) * 3 + c];
}

/* Bilinear sample of the turned photo's R, G and B at (x, y), clamped to its edges. */
static void sample(const image *src, int vertical, double x, double y, int *rgb) {
    int w = vertical ? src->height : src->width;
    int h = vertical ? src->width : src->height;
    x = x < 0 ? 0 : (x > w - 1 ? w - 1 : x);
    y = y < 0 ? 0 : (y > h - 1 ? h - 1 : y);
    int x0 = (int) x, y0 = (int) y;
    int x1 = x0 + 1 < w ? x0 + 1 : x0, y1 = y0 + 1 < h ? y0 + 1 : y0;
    double fx = x - x0, fy = y - y0;
    for (int c = 0; c < 3; c++) {
        double top = photo_at(src, vertical, x0, y0, c) * (1 - fx) + photo_at(src, vertical, x1, y0, c) * fx;
        double bottom = photo_at(src, vertical, x0, y1, c) * (1 - fx) + photo_at(src, vertical, x1, y1, c) * fx;
        rgb[c] = (int) lround(top * (1 - fy) + bottom * fy);
    }
}

/*
 * Maps the unit square onto the quadrilateral p (left top, right top, right bottom, left bottom),
 * as the projective coefficients a..h of x = (au + bv + c) / (gu + hv + 1), y = (du + ev + f) / (...).
 */
static void square_to_quad(const jint *p, double *m) {
    double x0 = p[0], y0 = p[1], x1 = p[2], y1 = p[3], x2 = p[4], y2 = p[5], x3 = p[6], y3 = p[7];
    double dx1 = x1 - x2, dx2 = x3 - x2, dx3 = x0 - x1 + x2 - x3;
    double dy1 = y1 - y2, dy2 = y3 - y2, dy3 = y0 - y1 + y2 - y3;
    double det = dx1 * dy2 - dx2 * dy1;
    double g = 0, h = 0;
    if ((dx3 != 0 || dy3 != 0) && det != 0) {
        g = (dx3 * dy2 - dx2 * dy3) / det;
        h = (dx1 * dy3 - dx3 * dy1) / det;
    }
    m[0] = x1 - x0 + g * x1; m[1] = x3 - x0 + h * x3; m[2] = x0;
    m[3] = y1 - y0 + g * y1; m[4] = y3 - y0 + h * y3; m[5] = y0;
    m[6] = g; m[7] = h;
}

/* Each channel gains strength times its difference from its 3x3 mean, where that exceeds threshold. */
static void sharpen(image *img, int threshold, float strength) {
    size_t size = (size_t) img->width * img->height * 3;
    unsigned char *orig = malloc(size);
    memcpy(orig, img->rgb, size);
    for (int y = 0; y < img->height; y++) {
        for (int x = 0; x < img->width; x++) {
            for (int c = 0; c < 3; c++) {
                int sum = 0, count = 0;
                for (int ny = y - 1; ny <= y + 1; ny++) {
                    for (int nx = x - 1; nx <= x + 1; nx++) {
                        if (nx >= 0 && ny >= 0 && nx < img->width && ny < img->height) {
                            sum += orig[((size_t) ny * img->width + nx) * 3 + c];
                            count++;
                        }
                    }
                }
                int v = orig[((size_t) y * img->width + x) * 3 + c];
                double diff = v - (double) sum / count;
                if (fabs(diff) > threshold) {
                    int out = (int) lround(v + strength * diff);
                    img->rgb[((size_t) y * img->width + x) * 3 + c] = CLAMP(out);
                }
            }
        }
    }
    free(orig);
}

JNIEXPORT jboolean JNICALL Java_jp_brarilio_android_escrapfree_PictureEditor_convert(
        JNIEnv *env, jobject self, jstring srcFileName, jstring dstFileName,
        jint compressFormat, jint quality, jdouble scale, jintArray clipPosition,
        jint dstWidth, jint dstHeight, jboolean isVertical, jint brightness, jint contrast,
        jboolean isGray, jint sharpness, jfloat sharpnessStrength) {
    image src, dst;
    const char *srcPath = (*env)->GetStringUTFChars(env, srcFileName, NULL);
    int ok = read_jpeg(srcPath, &src);
    (*env)->ReleaseStringUTFChars(env, srcFileName, srcPath);
    if (!ok) {
        return JNI_FALSE;
    }

    jint corners[8];
    (*env)->GetIntArrayRegion(env, clipPosition, 0, 8, corners);
    double m[8];
    square_to_quad(corners, m);

    /* The size limit only shrinks. */
    double factor = scale < 1.0 ? scale : 1.0;
    dst.width = (int) (dstWidth * factor + 0.5);
    dst.height = (int) (dstHeight * factor + 0.5);
    if (dst.width < 1) dst.width = 1;
    if (dst.height < 1) dst.height = 1;
    dst.rgb = malloc((size_t) dst.width * dst.height * 3);

    for (int j = 0; j < dst.height; j++) {
        double v = (j + 0.5) / dst.height;
        for (int i = 0; i < dst.width; i++) {
            double u = (i + 0.5) / dst.width;
            double w = m[6] * u + m[7] * v + 1;
            double x = (m[0] * u + m[1] * v + m[2]) / w - 0.5;
            double y = (m[3] * u + m[4] * v + m[5]) / w - 0.5;
            unsigned char *p = dst.rgb + ((size_t) j * dst.width + i) * 3;
            int rgb[3];
            sample(&src, isVertical, x, y, rgb);
            if (isGray) {
                rgb[0] = rgb[1] = rgb[2] = gray_of(rgb[0], rgb[1], rgb[2]);
            }
            for (int c = 0; c < 3; c++) {
                p[c] = contrast_of(brighten(rgb[c], brightness), contrast);
            }
        }
    }
    free(src.rgb);

    if (sharpness >= 0) {
        sharpen(&dst, sharpness, sharpnessStrength);
    }

    const char *dstPath = (*env)->GetStringUTFChars(env, dstFileName, NULL);
    ok = compressFormat == 1 ? write_png(dstPath, &dst) : write_jpeg(dstPath, &dst, quality);
    (*env)->ReleaseStringUTFChars(env, dstFileName, dstPath);
    free(dst.rgb);
    return ok ? JNI_TRUE : JNI_FALSE;
}
