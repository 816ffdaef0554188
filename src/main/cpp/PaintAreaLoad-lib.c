/*
 * PaintAreaLoad-lib: loads a painting's fill areas and finds the area under a point.
 *
 * A painting directory holds 1.area, 2.area, ... N.area. Each file is big-endian:
 *   int32 id, int32 x, int32 y, int32 width, int32 height,
 *   then width * height bytes, row by row, 1 where the pixel belongs to the area, else 0.
 * (x, y) is the top-left of the area's bounding box in painting pixels.
 * Loading stops at the first number whose file does not exist; a short or malformed file is
 * skipped. The loaded areas are global to the library and guarded by a mutex.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define HEADER_SIZE 20
#define PAINT_AREA_CLASS "net/lorralia/colorfil/model/painting/PaintArea"

typedef struct {
    int32_t id;
    int32_t x;
    int32_t y;
    int32_t width;
    int32_t height;
    unsigned char *mask; /* width * height entries, 0 or 1 */
} Area;

static pthread_mutex_t areas_lock = PTHREAD_MUTEX_INITIALIZER;
static Area *areas = NULL;
static size_t area_count = 0;

static int32_t read_be32(const unsigned char *p) {
    return (int32_t) (((uint32_t) p[0] << 24) | ((uint32_t) p[1] << 16)
                      | ((uint32_t) p[2] << 8) | (uint32_t) p[3]);
}

static void free_areas(Area *list, size_t count) {
    size_t i;
    for (i = 0; i < count; i++) {
        free(list[i].mask);
    }
    free(list);
}

/* Reads one .area file into *area. Returns 1 on success, 0 if the file is unusable. */
static int read_area_file(const char *path, Area *area) {
    unsigned char header[HEADER_SIZE];
    struct stat st;
    int64_t size;
    int64_t i;
    FILE *f = fopen(path, "rb");

    if (f == NULL) {
        return 0;
    }
    if (fstat(fileno(f), &st) != 0 || fread(header, 1, HEADER_SIZE, f) != HEADER_SIZE) {
        fclose(f);
        return 0;
    }
    area->id = read_be32(header);
    area->x = read_be32(header + 4);
    area->y = read_be32(header + 8);
    area->width = read_be32(header + 12);
    area->height = read_be32(header + 16);

    size = (int64_t) area->width * area->height;
    /* The mask becomes a Java boolean[], so its length must fit in an int. The file-size check
     * rejects truncated files before allocating. */
    if (area->width <= 0 || area->height <= 0 || size > INT32_MAX
            || (int64_t) st.st_size < HEADER_SIZE + size) {
        fclose(f);
        return 0;
    }
    area->mask = malloc((size_t) size);
    if (area->mask == NULL || fread(area->mask, 1, (size_t) size, f) != (size_t) size) {
        free(area->mask);
        area->mask = NULL;
        fclose(f);
        return 0;
    }
    fclose(f);
    for (i = 0; i < size; i++) {
        area->mask[i] = area->mask[i] != 0;
    }
    return 1;
}

JNIEXPORT void JNICALL
Java_net_lorralia_colorfil_util_painting_file_PaintingFileManager_loadPainting(
        JNIEnv *env, jobject thiz, jstring downLoadPath) {
    const char *dir = NULL;
    char *path = NULL;
    size_t path_size;
    Area *list = NULL;
    size_t count = 0;
    size_t capacity = 0;
    Area *old_list;
    size_t old_count;
    int n;
    struct stat st;

    (void) thiz;
    if (downLoadPath != NULL) {
        dir = (*env)->GetStringUTFChars(env, downLoadPath, NULL);
        if (dir == NULL) {
            return; /* OutOfMemoryError is pending */
        }
        path_size = strlen(dir) + 32;
        path = malloc(path_size);
    }

    /* Files are read without holding the lock; the finished list replaces the old one below. */
    for (n = 1; path != NULL; n++) {
        Area area;

        snprintf(path, path_size, "%s/%d.area", dir, n);
        if (stat(path, &st) != 0) {
            break;
        }
        memset(&area, 0, sizeof(area));
        if (!read_area_file(path, &area)) {
            continue;
        }
        if (count == capacity) {
            size_t new_capacity = capacity == 0 ? 64 : capacity * 2;
            Area *grown = realloc(list, new_capacity * sizeof(Area));
            if (grown == NULL) {
                free(area.mask);
                break;
            }
            list = grown;
            capacity = new_capacity;
        }
        list[count++] = area;
    }

    free(path);
    if (dir != NULL) {
        (*env)->ReleaseStringUTFChars(env, downLoadPath, dir);
    }

    pthread_mutex_lock(&areas_lock);
    old_list = areas;
    old_count = area_count;
    areas = list;
    area_count = count;
    pthread_mutex_unlock(&areas_lock);

    free_areas(old_list, old_count);
}

/* Builds a PaintArea object for area, or returns NULL with a Java exception pending. */
static jobject new_paint_area(JNIEnv *env, const Area *area) {
    jclass cls;
    jmethodID ctor;
    jfieldID id, pos_x, pos_y, width, height, paints_field;
    jobject obj;
    jbooleanArray paints;
    jsize size = (jsize) ((int64_t) area->width * area->height);

    cls = (*env)->FindClass(env, PAINT_AREA_CLASS);
    if (cls == NULL) {
        return NULL;
    }
    ctor = (*env)->GetMethodID(env, cls, "<init>", "()V");
    id = (*env)->GetFieldID(env, cls, "id", "I");
    pos_x = (*env)->GetFieldID(env, cls, "posX", "I");
    pos_y = (*env)->GetFieldID(env, cls, "posY", "I");
    width = (*env)->GetFieldID(env, cls, "width", "I");
    height = (*env)->GetFieldID(env, cls, "height", "I");
    paints_field = (*env)->GetFieldID(env, cls, "paints", "[Z");
    if (ctor == NULL || id == NULL || pos_x == NULL || pos_y == NULL || width == NULL
            || height == NULL || paints_field == NULL) {
        return NULL; /* NoSuchMethodError or NoSuchFieldError is pending */
    }
    obj = (*env)->NewObject(env, cls, ctor);
    if (obj == NULL) {
        return NULL;
    }
    paints = (*env)->NewBooleanArray(env, size);
    if (paints == NULL) {
        return NULL;
    }
    /* Mask bytes are 0 or 1, the same representation as jboolean. */
    (*env)->SetBooleanArrayRegion(env, paints, 0, size, (const jboolean *) area->mask);

    (*env)->SetIntField(env, obj, id, area->id);
    (*env)->SetIntField(env, obj, pos_x, area->x);
    (*env)->SetIntField(env, obj, pos_y, area->y);
    (*env)->SetIntField(env, obj, width, area->width);
    (*env)->SetIntField(env, obj, height, area->height);
    (*env)->SetObjectField(env, obj, paints_field, paints);
    return obj;
}

JNIEXPORT jobject JNICALL
Java_net_lorralia_colorfil_util_painting_PaintingManager_nativeFindPaintArea(
        JNIEnv *env, jobject thiz, jint x, jint y) {
    jobject result = NULL;
    size_t i;

    (void) thiz;
    pthread_mutex_lock(&areas_lock);
    /* Areas are searched in file order; the first whose mask holds (x, y) wins. */
    for (i = 0; i < area_count; i++) {
        const Area *a = &areas[i];
        int64_t dx = (int64_t) x - a->x;
        int64_t dy = (int64_t) y - a->y;

        if (dx < 0 || dy < 0 || dx >= a->width || dy >= a->height) {
            continue;
        }
        if (a->mask[dy * a->width + dx]) {
            result = new_paint_area(env, a);
            break;
        }
    }
    pthread_mutex_unlock(&areas_lock);
    return result;
}
