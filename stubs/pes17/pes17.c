/*
 * pes17.c - stand-in for the game engine (the native library "pes17").
 *
 * The real libpes17.so is a recompiled game with its renderer; neither is rebuilt here and no
 * game runs. This small JNI library takes the place of the engine so that the launcher's own
 * code can run: it implements the native methods of com.teltevo.recomp.NativeBridge that the
 * code calls, keeps what the calls hand it (directories, options, driver, pads, touch, pause, refresh
 * rate, thermal status, surface) and answers from that state (status, stats, log tail,
 * reports). The install's file work is done for real: nativeInstall copies the picked image file
 * or folder into the target directory, with progress and cancel. An image is copied as it is,
 * not unpacked (that is the engine's work), so the installed check doesn't take it as a game. nativeStart only checks that a game is
 * installed and then reports "running" (NativeListener.onStatus). Callbacks the real engine
 * makes on its own (onKeyboard, onRumble) are not made here.
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *            -o <dir>/libpes17.so stubs/pes17/pes17.c
 */
#include <jni.h>

#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <limits.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define FN(name) Java_com_teltevo_recomp_NativeBridge_##name
#define MAX_OPTIONS 64
#define LOG_LINES 200
#define STATS_SLOTS 9

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* Everything the calls hand over; guarded by lock. */
static struct {
    /* nativeInit, in the callers' order (GameActivity): filesDir, externalFilesDir, cacheDir,
       nativeLibraryDir. */
    char files_dir[PATH_MAX], external_dir[PATH_MAX], cache_dir[PATH_MAX], lib_dir[PATH_MAX];
    char keys[MAX_OPTIONS][64];
    char values[MAX_OPTIONS][512];
    int option_count;
    char driver_dir[PATH_MAX], driver_lib[256];
    int pads_enabled;
    int pad_connected[4], pad_buttons[4], pad_lt[4], pad_rt[4];
    int touch_buttons, touch_lt, touch_rt;
    float touch_axes[4];
    float look_dx, look_dy;
    float look_settings[4];
    int look_invert;
    int paused, thermal_status, trim_level;
    float refresh_rate;
    int has_surface, surface_w, surface_h;
    float surface_hz;
    char last_command[256];
    char game_path[PATH_MAX], status[PATH_MAX + 128];
    int running;
    double frames, last_tick;
    /* install */
    int installing, cancel;
    long long done, total;
    char phase[64];
} st = { .refresh_rate = 60.0f, .phase = "Idle" };

/* Log of the calls taken: a ring of lines. A call repeating the previous line exactly, or a
   frequent call (name starting with '~': pad, touch, look, stats, progress) following one of its
   kind, updates that line and its repeat count instead of adding one. */
static struct { char name[40]; char text[400]; unsigned repeat; } log_ring[LOG_LINES];
static int log_next, log_count;

static double now_seconds(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec + ts.tv_nsec / 1e9;
}

/* Call with lock held. */
static void log_call(const char *name, const char *fmt, ...) {
    int last = (log_next + LOG_LINES - 1) % LOG_LINES;
    int slot = log_next;
    char text[sizeof log_ring[0].text];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(text, sizeof text, fmt, ap);
    va_end(ap);
    if (log_count > 0 && strcmp(log_ring[last].name, name) == 0
            && (name[0] == '~' || strcmp(log_ring[last].text, text) == 0)) {
        slot = last;
        log_ring[slot].repeat++;
    } else {
        log_ring[slot].repeat = 1;
        log_next = (log_next + 1) % LOG_LINES;
        if (log_count < LOG_LINES) log_count++;
    }
    snprintf(log_ring[slot].name, sizeof log_ring[slot].name, "%s", name);
    memcpy(log_ring[slot].text, text, sizeof text);
}

static void locked_log(const char *name, const char *fmt, ...) {
    char text[400];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(text, sizeof text, fmt, ap);
    va_end(ap);
    pthread_mutex_lock(&lock);
    log_call(name, "%s", text);
    pthread_mutex_unlock(&lock);
}

/* Copies a Java string (null gives "") into buf. */
static void jcopy(JNIEnv *env, jstring s, char *buf, size_t n) {
    buf[0] = 0;
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    if (c == NULL) return;
    snprintf(buf, n, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

/* Call with lock held. */
static const char *option(const char *key) {
    for (int i = 0; i < st.option_count; i++)
        if (strcmp(st.keys[i], key) == 0) return st.values[i];
    return "";
}

/* An installed game: a regular file default.xex and an entry ending in .cpk (any case), the
   files GameScanner and FindGameFolderTask look for. */
static int game_installed(const char *dir) {
    char path[PATH_MAX];
    struct stat sb;
    snprintf(path, sizeof path, "%s/default.xex", dir);
    if (dir[0] == 0 || stat(path, &sb) != 0 || !S_ISREG(sb.st_mode)) return 0;
    DIR *d = opendir(dir);
    if (d == NULL) return 0;
    int found = 0;
    struct dirent *e;
    while (!found && (e = readdir(d)) != NULL) {
        size_t len = strlen(e->d_name);
        found = len >= 4 && strcasecmp(e->d_name + len - 4, ".cpk") == 0;
    }
    closedir(d);
    return found;
}

/* Calls onStatus on NativeBridge's listener (NativeBridge.setListener), unless it has been
   cleared (GameActivity clears it before the stop so callbacks no longer reach it). */
static void notify_status(JNIEnv *env, jobject thiz, const char *text) {
    jclass bridge = (*env)->GetObjectClass(env, thiz);
    jfieldID f = (*env)->GetStaticFieldID(env, bridge, "listener", "Lcom/teltevo/recomp/NativeListener;");
    jobject l = f != NULL ? (*env)->GetStaticObjectField(env, bridge, f) : NULL;
    if (l == NULL) {
        (*env)->ExceptionClear(env);
        locked_log("onStatus", "onStatus(%s) not sent: NativeBridge listener cleared", text);
        return;
    }
    jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, l), "onStatus", "(Ljava/lang/String;)V");
    if (m == NULL) {
        (*env)->ExceptionClear(env);
        return;
    }
    (*env)->CallVoidMethod(env, l, m, (*env)->NewStringUTF(env, text));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        locked_log("onStatus", "onStatus(%s) threw", text);
    }
}

/* ---- install: a real copy ---- */

static long long tree_size(const char *path) {
    struct stat sb;
    if (stat(path, &sb) != 0) return 0;
    if (!S_ISDIR(sb.st_mode)) return S_ISREG(sb.st_mode) ? (long long) sb.st_size : 0;
    long long sum = 0;
    DIR *d = opendir(path);
    struct dirent *e;
    char child[PATH_MAX];
    while (d != NULL && (e = readdir(d)) != NULL) {
        if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0) continue;
        snprintf(child, sizeof child, "%s/%s", path, e->d_name);
        sum += tree_size(child);
    }
    if (d != NULL) closedir(d);
    return sum;
}

static int make_dirs(const char *dir, char *err, size_t n) {
    char p[PATH_MAX];
    snprintf(p, sizeof p, "%s", dir);
    for (char *s = p + 1; ; s++) {
        if (*s == '/' || *s == 0) {
            char c = *s;
            *s = 0;
            if (mkdir(p, 0755) != 0 && errno != EEXIST) {
                snprintf(err, n, "cannot create %s: %s", p, strerror(errno));
                return -1;
            }
            *s = c;
            if (c == 0) return 0;
        }
    }
}

static int copy_file(const char *src, const char *dst, char *err, size_t n) {
    int in = open(src, O_RDONLY), out = -1, rc = -1;
    char buf[16384];
    if (in < 0) {
        snprintf(err, n, "cannot read %s: %s", src, strerror(errno));
        return -1;
    }
    out = open(dst, O_WRONLY | O_CREAT | O_TRUNC, 0644);
    if (out < 0) {
        snprintf(err, n, "cannot write %s: %s", dst, strerror(errno));
        goto end;
    }
    for (;;) {
        ssize_t got = read(in, buf, sizeof buf);
        if (got < 0) {
            snprintf(err, n, "cannot read %s: %s", src, strerror(errno));
            goto end;
        }
        if (got == 0) break;
        for (ssize_t off = 0; off < got; ) {
            ssize_t put = write(out, buf + off, got - off);
            if (put < 0) {
                snprintf(err, n, "cannot write %s: %s", dst, strerror(errno));
                goto end;
            }
            off += put;
        }
        pthread_mutex_lock(&lock);
        st.done += got;
        int cancelled = st.cancel;
        pthread_mutex_unlock(&lock);
        if (cancelled) {
            snprintf(err, n, "cancelled");
            goto end;
        }
    }
    rc = 0;
end:
    if (out >= 0 && close(out) != 0 && rc == 0) {
        snprintf(err, n, "cannot write %s: %s", dst, strerror(errno));
        rc = -1;
    }
    close(in);
    return rc;
}

/* Copies src (a file, or the contents of a folder, recursively) into the folder dst. */
static int copy_into(const char *src, const char *dst, char *err, size_t n) {
    struct stat sb;
    char to[PATH_MAX];
    if (stat(src, &sb) != 0) {
        snprintf(err, n, "cannot read %s: %s", src, strerror(errno));
        return -1;
    }
    if (!S_ISDIR(sb.st_mode)) {
        const char *base = strrchr(src, '/');
        snprintf(to, sizeof to, "%s/%s", dst, base ? base + 1 : src);
        return make_dirs(dst, err, n) != 0 ? -1 : copy_file(src, to, err, n);
    }
    if (make_dirs(dst, err, n) != 0) return -1;
    DIR *d = opendir(src);
    if (d == NULL) {
        snprintf(err, n, "cannot read %s: %s", src, strerror(errno));
        return -1;
    }
    struct dirent *e;
    char from[PATH_MAX];
    int rc = 0;
    while (rc == 0 && (e = readdir(d)) != NULL) {
        if (strcmp(e->d_name, ".") == 0 || strcmp(e->d_name, "..") == 0) continue;
        snprintf(from, sizeof from, "%s/%s", src, e->d_name);
        snprintf(to, sizeof to, "%s/%s", dst, e->d_name);
        rc = stat(from, &sb) == 0 && S_ISDIR(sb.st_mode) ? copy_into(from, to, err, n) : copy_file(from, to, err, n);
    }
    closedir(d);
    return rc;
}

JNIEXPORT jstring JNICALL FN(nativeInstall)(JNIEnv *env, jobject thiz, jstring jsource, jstring jtarget) {
    char source[PATH_MAX], target[PATH_MAX], err[2 * PATH_MAX + 64] = "";
    char real_source[PATH_MAX], real_target[PATH_MAX];
    jcopy(env, jsource, source, sizeof source);
    jcopy(env, jtarget, target, sizeof target);
    pthread_mutex_lock(&lock);
    log_call("nativeInstall", "nativeInstall(%s -> %s)", source, target);
    if (st.installing) {
        pthread_mutex_unlock(&lock);
        return (*env)->NewStringUTF(env, "another install is running");
    }
    st.installing = 1;
    st.cancel = 0;
    st.done = st.total = 0;
    snprintf(st.phase, sizeof st.phase, "Counting");
    pthread_mutex_unlock(&lock);

    struct stat sb;
    if (source[0] == 0 || target[0] == 0) {
        snprintf(err, sizeof err, "no source or target given");
    } else if (stat(source, &sb) != 0) {
        snprintf(err, sizeof err, "cannot read %s: %s", source, strerror(errno));
    } else if (make_dirs(target, err, sizeof err) == 0) {
        /* A folder copied into itself would never end. */
        if (realpath(source, real_source) == NULL) snprintf(real_source, sizeof real_source, "%s", source);
        size_t len = strlen(real_source);
        if (S_ISDIR(sb.st_mode) && realpath(target, real_target) != NULL
                && strncmp(real_target, real_source, len) == 0
                && (real_target[len] == 0 || real_target[len] == '/')) {
            snprintf(err, sizeof err, "the target %s lies inside the source %s", target, source);
        } else {
            long long total = tree_size(source);
            pthread_mutex_lock(&lock);
            st.total = total;
            snprintf(st.phase, sizeof st.phase, "Copying");
            pthread_mutex_unlock(&lock);
            copy_into(source, target, err, sizeof err);
        }
    }
    pthread_mutex_lock(&lock);
    st.installing = 0;
    snprintf(st.phase, sizeof st.phase, "%s", err[0] == 0 ? "Done" : st.cancel ? "Cancelled" : "Failed");
    log_call("nativeInstall.end", "install %s%s%s", err[0] == 0 ? "done" : "failed: ", err,
             err[0] == 0 && !game_installed(target) ? " (no default.xex and .cpk in the target)" : "");
    pthread_mutex_unlock(&lock);
    return err[0] == 0 ? NULL : (*env)->NewStringUTF(env, err);
}

/* Fills {bytes done, bytes total} as far as the array reaches; returns the phase. */
JNIEXPORT jstring JNICALL FN(nativeInstallProgress)(JNIEnv *env, jobject thiz, jlongArray progress) {
    pthread_mutex_lock(&lock);
    jlong v[2] = { st.done, st.total };
    char phase[64];
    snprintf(phase, sizeof phase, "%s", st.phase);
    log_call("~nativeInstallProgress", "nativeInstallProgress() %s %lld/%lld", phase, (long long) v[0], (long long) v[1]);
    pthread_mutex_unlock(&lock);
    if (progress != NULL) {
        jsize len = (*env)->GetArrayLength(env, progress);
        (*env)->SetLongArrayRegion(env, progress, 0, len < 2 ? len : 2, v);
    }
    return (*env)->NewStringUTF(env, phase);
}

JNIEXPORT void JNICALL FN(nativeCancelInstall)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    st.cancel = st.installing;
    log_call("nativeCancelInstall", "nativeCancelInstall()%s", st.installing ? "" : " (no install running)");
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL FN(nativeGameInstalled)(JNIEnv *env, jobject thiz, jstring jpath) {
    char path[PATH_MAX];
    jcopy(env, jpath, path, sizeof path);
    int installed = game_installed(path);
    locked_log("nativeGameInstalled", "nativeGameInstalled(%s) = %s", path, installed ? "true" : "false");
    return installed ? JNI_TRUE : JNI_FALSE;
}

/* ---- lifecycle ---- */

JNIEXPORT jboolean JNICALL FN(nativeInit)(JNIEnv *env, jobject thiz, jstring files, jstring external,
                                          jstring cache, jstring lib, jobject listener) {
    pthread_mutex_lock(&lock);
    jcopy(env, files, st.files_dir, sizeof st.files_dir);
    jcopy(env, external, st.external_dir, sizeof st.external_dir);
    jcopy(env, cache, st.cache_dir, sizeof st.cache_dir);
    jcopy(env, lib, st.lib_dir, sizeof st.lib_dir);
    if (!st.running) snprintf(st.status, sizeof st.status, "ready");
    log_call("nativeInit", "nativeInit(files=%s, external=%s, cache=%s, lib=%s, listener=%s)", st.files_dir,
             st.external_dir, st.cache_dir, st.lib_dir, listener != NULL ? "set" : "null");
    pthread_mutex_unlock(&lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(nativeStart)(JNIEnv *env, jobject thiz, jstring jpath) {
    char path[PATH_MAX];
    jcopy(env, jpath, path, sizeof path);
    int installed = game_installed(path);
    pthread_mutex_lock(&lock);
    if (installed) {
        snprintf(st.game_path, sizeof st.game_path, "%s", path);
        snprintf(st.status, sizeof st.status, "running");
        st.running = 1;
        st.frames = 0;
        st.last_tick = now_seconds();
    } else {
        snprintf(st.status, sizeof st.status, "No game installed in %s (default.xex and a .cpk file are needed)", path);
    }
    log_call("nativeStart", "nativeStart(%s) = %s", path, installed ? "true" : "false");
    pthread_mutex_unlock(&lock);
    if (installed) notify_status(env, thiz, "running");
    return installed ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL FN(nativeRequestStop)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    int was_running = st.running;
    st.running = 0;
    if (was_running) snprintf(st.status, sizeof st.status, "stopped");
    log_call("nativeRequestStop", "nativeRequestStop()%s", was_running ? "" : " (not running)");
    pthread_mutex_unlock(&lock);
    if (was_running) notify_status(env, thiz, "stopped");
}

JNIEXPORT jstring JNICALL FN(nativeStatus)(JNIEnv *env, jobject thiz) {
    char status[sizeof st.status];
    pthread_mutex_lock(&lock);
    snprintf(status, sizeof status, "%s", st.status);
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, status);
}

/* ---- what the engine is handed ---- */

JNIEXPORT void JNICALL FN(nativeSetOption)(JNIEnv *env, jobject thiz, jstring jkey, jstring jvalue) {
    char key[64], value[512];
    jcopy(env, jkey, key, sizeof key);
    jcopy(env, jvalue, value, sizeof value);
    pthread_mutex_lock(&lock);
    int i = 0;
    while (i < st.option_count && strcmp(st.keys[i], key) != 0) i++;
    if (i < MAX_OPTIONS) {
        snprintf(st.keys[i], sizeof st.keys[i], "%s", key);
        snprintf(st.values[i], sizeof st.values[i], "%s", value);
        if (i == st.option_count) st.option_count++;
    }
    log_call("nativeSetOption", "nativeSetOption(%s=%s)%s", key, value, i < MAX_OPTIONS ? "" : " (too many options, dropped)");
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(nativeSelectDriver)(JNIEnv *env, jobject thiz, jstring dir, jstring library) {
    pthread_mutex_lock(&lock);
    jcopy(env, dir, st.driver_dir, sizeof st.driver_dir);
    jcopy(env, library, st.driver_lib, sizeof st.driver_lib);
    log_call("nativeSelectDriver", "nativeSelectDriver(%s, %s)", st.driver_dir, st.driver_lib);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(nativePadEnabled)(JNIEnv *env, jobject thiz, jboolean enabled) {
    pthread_mutex_lock(&lock);
    st.pads_enabled = enabled;
    log_call("nativePadEnabled", "nativePadEnabled(%d)", enabled);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(nativePadConnected)(JNIEnv *env, jobject thiz, jint pad, jboolean connected) {
    pthread_mutex_lock(&lock);
    if (pad >= 0 && pad < 4) st.pad_connected[pad] = connected;
    log_call("nativePadConnected", "nativePadConnected(%d, %d)%s", pad, connected, pad >= 0 && pad < 4 ? "" : " (no such pad)");
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(nativePadState)(JNIEnv *env, jobject thiz, jint pad, jint buttons, jint lt, jint rt,
                                          jfloat lx, jfloat ly, jfloat rx, jfloat ry) {
    pthread_mutex_lock(&lock);
    if (pad >= 0 && pad < 4) {
        st.pad_buttons[pad] = buttons;
        st.pad_lt[pad] = lt;
        st.pad_rt[pad] = rt;
    }
    log_call("~nativePadState", "nativePadState(%d, buttons=%d, lt=%d, rt=%d, %.2f %.2f %.2f %.2f)", pad, buttons, lt, rt,
             lx, ly, rx, ry);
    pthread_mutex_unlock(&lock);
}

/* Callers send the touch overlay's pad state: (buttons, lt, rt, lx, ly, rx, ry). */
JNIEXPORT void JNICALL FN(nativeTouchState)(JNIEnv *env, jobject thiz, jint buttons, jint lt, jint rt,
                                            jfloat lx, jfloat ly, jfloat rx, jfloat ry) {
    pthread_mutex_lock(&lock);
    st.touch_buttons = buttons;
    st.touch_lt = lt;
    st.touch_rt = rt;
    float axes[4] = { lx, ly, rx, ry };
    memcpy(st.touch_axes, axes, sizeof axes);
    log_call("~nativeTouchState", "nativeTouchState(buttons=%d, lt=%d, rt=%d, %.2f %.2f %.2f %.2f)", buttons, lt, rt,
             lx, ly, rx, ry);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(nativeLookDelta)(JNIEnv *env, jobject thiz, jfloat dx, jfloat dy) {
    pthread_mutex_lock(&lock);
    st.look_dx += dx;
    st.look_dy += dy;
    log_call("~nativeLookDelta", "nativeLookDelta(%.1f, %.1f), total %.1f %.1f", dx, dy, st.look_dx, st.look_dy);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(nativeLookEnd)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    st.look_dx = st.look_dy = 0;
    log_call("nativeLookEnd", "nativeLookEnd()");
    pthread_mutex_unlock(&lock);
}

/* Callers send (lookX, lookY, lookSmoothing, lookInvert, lookSaturation). */
JNIEXPORT void JNICALL FN(nativeLookSettings)(JNIEnv *env, jobject thiz, jfloat x, jfloat y, jfloat smoothing,
                                              jboolean invert, jfloat saturation) {
    pthread_mutex_lock(&lock);
    float s[4] = { x, y, smoothing, saturation };
    memcpy(st.look_settings, s, sizeof s);
    st.look_invert = invert;
    log_call("nativeLookSettings", "nativeLookSettings(%.2f, %.2f, %.2f, invert=%d, %.2f)", x, y, smoothing, invert,
             saturation);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(nativeKeyboardResult)(JNIEnv *env, jobject thiz, jboolean accepted, jstring text) {
    char typed[256];
    jcopy(env, text, typed, sizeof typed);
    pthread_mutex_lock(&lock);
    log_call("nativeKeyboardResult", "nativeKeyboardResult(%d, %s)", accepted, typed);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(nativeRunConsoleCommand)(JNIEnv *env, jobject thiz, jstring command) {
    pthread_mutex_lock(&lock);
    jcopy(env, command, st.last_command, sizeof st.last_command);
    log_call("nativeRunConsoleCommand", "nativeRunConsoleCommand(%s)", st.last_command);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(nativeSetPaused)(JNIEnv *env, jobject thiz, jboolean paused) {
    pthread_mutex_lock(&lock);
    st.paused = paused;
    st.last_tick = now_seconds();
    log_call("nativeSetPaused", "nativeSetPaused(%d)", paused);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(nativeSetRefreshRate)(JNIEnv *env, jobject thiz, jfloat hz) {
    pthread_mutex_lock(&lock);
    st.refresh_rate = hz;
    log_call("nativeSetRefreshRate", "nativeSetRefreshRate(%.1f)", hz);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(nativeSetThermalStatus)(JNIEnv *env, jobject thiz, jint status) {
    pthread_mutex_lock(&lock);
    st.thermal_status = status;
    log_call("nativeSetThermalStatus", "nativeSetThermalStatus(%d)", status);
    pthread_mutex_unlock(&lock);
}

/* Callers send the display refresh rate as the last argument. */
JNIEXPORT void JNICALL FN(nativeSurfaceChanged)(JNIEnv *env, jobject thiz, jobject surface, jint width, jint height,
                                                jfloat hz) {
    pthread_mutex_lock(&lock);
    st.has_surface = surface != NULL;
    st.surface_w = width;
    st.surface_h = height;
    st.surface_hz = hz;
    log_call("nativeSurfaceChanged", "nativeSurfaceChanged(%dx%d, %.1f Hz)", width, height, hz);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(nativeSurfaceDestroyed)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    st.has_surface = 0;
    log_call("nativeSurfaceDestroyed", "nativeSurfaceDestroyed()");
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(nativeTrimMemory)(JNIEnv *env, jobject thiz, jint level) {
    pthread_mutex_lock(&lock);
    st.trim_level = level;
    log_call("nativeTrimMemory", "nativeTrimMemory(%d)", level);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL FN(nativeRestoreMemory)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    st.trim_level = 0;
    log_call("nativeRestoreMemory", "nativeRestoreMemory()");
    pthread_mutex_unlock(&lock);
}

/* ---- answers ---- */

/* Slots read by the HUD (HudTicker) and captures (CaptureSession): 0 fps, 1 texture MB,
   2 render width, 3 render height, 4 frame ms, 5 presented frames, 6 shaders to prewarm,
   7 prewarmed, 8 last prewarm ms. No game runs: while "running" and not paused the frame rate
   is the FPS limit or the refresh rate; nothing is drawn, so textures and shaders stay 0. */
JNIEXPORT void JNICALL FN(nativeStats)(JNIEnv *env, jobject thiz, jfloatArray stats) {
    if (stats == NULL) return;
    pthread_mutex_lock(&lock);
    float fps = 0, scale = (float) atof(option("PES17_SCENE_SCALE"));
    if (st.running && !st.paused) {
        fps = (float) atof(option("PES17_FPS_LIMIT"));
        if (fps <= 0) fps = st.refresh_rate > 0 ? st.refresh_rate : 60;
        double now = now_seconds();
        st.frames += (now - st.last_tick) * fps;
        st.last_tick = now;
    }
    if (scale <= 0) scale = 1;
    float v[STATS_SLOTS] = { fps, 0, st.surface_w * scale, st.surface_h * scale, fps > 0 ? 1000 / fps : 0,
                             (float) st.frames, 0, 0, 0 };
    log_call("~nativeStats", "nativeStats() fps=%.0f", fps);
    pthread_mutex_unlock(&lock);
    jsize len = (*env)->GetArrayLength(env, stats);
    (*env)->SetFloatArrayRegion(env, stats, 0, len < STATS_SLOTS ? len : STATS_SLOTS, v);
}

JNIEXPORT jstring JNICALL FN(nativeLogTail)(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&lock);
    size_t size = (size_t) log_count * 420 + 1, used = 0;
    char *text = malloc(size);
    if (text == NULL) {
        pthread_mutex_unlock(&lock);
        return (*env)->NewStringUTF(env, "");
    }
    text[0] = 0;
    for (int i = 0; i < log_count; i++) {
        int slot = (log_next + LOG_LINES - log_count + i) % LOG_LINES;
        used += snprintf(text + used, size - used, log_ring[slot].repeat > 1 ? "%s [x%u]\n" : "%s\n",
                         log_ring[slot].text, log_ring[slot].repeat);
    }
    pthread_mutex_unlock(&lock);
    jstring s = (*env)->NewStringUTF(env, text);
    free(text);
    return s;
}

JNIEXPORT jstring JNICALL FN(nativeDriverDescription)(JNIEnv *env, jobject thiz) {
    char text[PATH_MAX + 320];
    pthread_mutex_lock(&lock);
    if (st.driver_lib[0] == 0)
        snprintf(text, sizeof text, "System driver (stand-in engine, no GPU driver loaded)");
    else
        snprintf(text, sizeof text, "%s from %s (stand-in engine, not loaded)", st.driver_lib, st.driver_dir);
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jstring JNICALL FN(nativeRendererInfo)(JNIEnv *env, jobject thiz) {
    char text[512];
    pthread_mutex_lock(&lock);
    snprintf(text, sizeof text, "%s|%s|%s", st.driver_lib[0] ? st.driver_lib : "Stand-in device",
             strcmp(option("PES17_FORCE_LEGACY_RENDERING"), "1") == 0 ? "Headless, legacy render pass" : "Headless",
             strcmp(option("PES17_FORCE_BC_HW"), "1") == 0 ? "Hardware BC" : "Software BC");
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, text);
}

JNIEXPORT jstring JNICALL FN(nativeEngineReport)(JNIEnv *env, jobject thiz) {
    size_t size = 8192 + MAX_OPTIONS * 600, used = 0;
    char *t = malloc(size);
    if (t == NULL) return (*env)->NewStringUTF(env, "(engine report: out of memory)\n");
#define ADD(...) used += snprintf(t + (used < size ? used : size - 1), used < size ? size - used : 1, __VA_ARGS__)
    pthread_mutex_lock(&lock);
    ADD("pes17 stand-in engine (no game runs)\n");
    ADD("status: %s%s\n", st.status[0] ? st.status : "not initialised", st.paused ? " (paused)" : "");
    ADD("game: %s\n", st.game_path[0] ? st.game_path : "-");
    ADD("dirs: files=%s external=%s cache=%s lib=%s\n", st.files_dir, st.external_dir, st.cache_dir, st.lib_dir);
    ADD("driver: %s%s%s\n", st.driver_lib[0] ? st.driver_lib : "system", st.driver_dir[0] ? " in " : "", st.driver_dir);
    ADD("surface: %s %dx%d @ %.1f Hz; refresh rate %.1f Hz\n", st.has_surface ? "yes" : "no", st.surface_w,
        st.surface_h, st.surface_hz, st.refresh_rate);
    ADD("thermal status: %d; memory trim level: %d\n", st.thermal_status, st.trim_level);
    ADD("pads %s:", st.pads_enabled ? "enabled" : "disabled");
    for (int i = 0; i < 4; i++)
        ADD(" [%d %s buttons=%d lt=%d rt=%d]", i, st.pad_connected[i] ? "on" : "off", st.pad_buttons[i], st.pad_lt[i],
            st.pad_rt[i]);
    ADD("\ntouch: buttons=%d lt=%d rt=%d sticks %.2f %.2f %.2f %.2f\n", st.touch_buttons, st.touch_lt, st.touch_rt,
        st.touch_axes[0], st.touch_axes[1], st.touch_axes[2], st.touch_axes[3]);
    ADD("look: %.2f %.2f smoothing %.2f invert %d saturation %.2f\n", st.look_settings[0], st.look_settings[1],
        st.look_settings[2], st.look_invert, st.look_settings[3]);
    ADD("install: %s %lld/%lld bytes\n", st.phase, st.done, st.total);
    ADD("last console command: %s\n", st.last_command[0] ? st.last_command : "-");
    ADD("options (%d):\n", st.option_count);
    for (int i = 0; i < st.option_count; i++) ADD("  %s=%s\n", st.keys[i], st.values[i]);
    pthread_mutex_unlock(&lock);
#undef ADD
    jstring s = (*env)->NewStringUTF(env, t);
    free(t);
    return s;
}
