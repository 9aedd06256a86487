/*
 * Stand-in for the game engine, libRomeBI.so (the real native engine is not available).
 *
 * It implements every `native` method the Java side declares, as a release build
 * (nativeGetBuildType returns true, so the licence check stays on). It keeps the preference values
 * and properties it is given in small fixed tables and hands them back, prints one line per call
 * to stdout ("engine: <method> <arguments>"), and otherwise returns plain defaults. It calls
 * nothing back on its own: no game runs here.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define TABLE_SIZE 256
#define KEY_SIZE 256
#define VALUE_SIZE 1024

/* Variant types as in Utilities.VariantData. */
#define TYPE_INTEGER 0
#define TYPE_FLOAT 1
#define TYPE_STRING 2

struct entry {
  int used;
  int type;
  char key[KEY_SIZE];
  char value[VALUE_SIZE];
};

static struct entry preferences[TABLE_SIZE];
static struct entry properties[TABLE_SIZE];

/* Copies a Java string into buf; null becomes "(null)". Returns buf. */
static char *text(JNIEnv *env, jstring s, char *buf, size_t size) {
  if (s == NULL) {
    snprintf(buf, size, "(null)");
  } else {
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
  }
  return buf;
}

/* Writes the class name of obj into buf; null becomes "null". Returns buf. */
static char *describe(JNIEnv *env, jobject obj, char *buf, size_t size) {
  if (obj == NULL) {
    snprintf(buf, size, "null");
    return buf;
  }
  jclass cls = (*env)->GetObjectClass(env, obj);
  jclass classClass = (*env)->FindClass(env, "java/lang/Class");
  jmethodID getName = (*env)->GetMethodID(env, classClass, "getName", "()Ljava/lang/String;");
  jstring name = (jstring) (*env)->CallObjectMethod(env, cls, getName);
  return text(env, name, buf, size);
}

/* Prints one line: "engine: " and the formatted call; also appends it to $ENGINE_LOG when set. */
static void say(const char *format, ...) {
  char line[VALUE_SIZE * 2];
  va_list args;
  va_start(args, format);
  vsnprintf(line, sizeof line, format, args);
  va_end(args);
  printf("engine: %s\n", line);
  fflush(stdout);
  const char *path = getenv("ENGINE_LOG");
  FILE *log = path != NULL ? fopen(path, "a") : NULL;
  if (log != NULL) {
    fprintf(log, "engine: %s\n", line);
    fclose(log);
  }
}

static struct entry *find(struct entry *table, const char *key) {
  for (int i = 0; i < TABLE_SIZE; i++) {
    if (table[i].used && strcmp(table[i].key, key) == 0) {
      return &table[i];
    }
  }
  return NULL;
}

/* Stores value under key, replacing an earlier value; returns 0 when the table is full. */
static int store(struct entry *table, const char *key, int type, const char *value) {
  struct entry *e = find(table, key);
  for (int i = 0; e == NULL && i < TABLE_SIZE; i++) {
    if (!table[i].used) {
      e = &table[i];
    }
  }
  if (e == NULL) {
    return 0;
  }
  e->used = 1;
  e->type = type;
  snprintf(e->key, KEY_SIZE, "%s", key);
  snprintf(e->value, VALUE_SIZE, "%s", value);
  return 1;
}

/* A property's key joins its two names with a unit separator. */
static char *property_key(JNIEnv *env, jstring a, jstring b, char *buf, size_t size) {
  char first[KEY_SIZE], second[KEY_SIZE];
  snprintf(buf, size, "%s\x1f%s", text(env, a, first, sizeof first), text(env, b, second, sizeof second));
  return buf;
}

static jstring get_property(JNIEnv *env, const char *method, jstring a, jstring b) {
  char key[KEY_SIZE], first[KEY_SIZE], second[KEY_SIZE];
  struct entry *e = find(properties, property_key(env, a, b, key, sizeof key));
  say("%s %s %s -> %s", method, text(env, a, first, sizeof first), text(env, b, second, sizeof second),
      e != NULL ? e->value : "(null)");
  return e != NULL ? (*env)->NewStringUTF(env, e->value) : NULL;
}

static jboolean set_property(JNIEnv *env, const char *method, jstring a, jstring b, jstring value) {
  char key[KEY_SIZE], first[KEY_SIZE], second[KEY_SIZE], v[VALUE_SIZE];
  text(env, value, v, sizeof v);
  say("%s %s %s %s", method, text(env, a, first, sizeof first), text(env, b, second, sizeof second), v);
  return store(properties, property_key(env, a, b, key, sizeof key), TYPE_STRING, v) ? JNI_TRUE : JNI_FALSE;
}

static jboolean reset_properties(const char *method) {
  say("%s", method);
  memset(properties, 0, sizeof properties);
  return JNI_TRUE;
}

/* ---- com.belrebex.framework.FeralGameActivity ---- */

JNIEXPORT jboolean JNICALL Java_com_belrebex_framework_FeralGameActivity_nativeGetBuildType(JNIEnv *env, jclass cls) {
  say("nativeGetBuildType -> release");
  return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_belrebex_framework_FeralGameActivity_nativePerformNotchCalibration(JNIEnv *env, jclass cls, jobject checker) {
  char name[KEY_SIZE];
  say("nativePerformNotchCalibration %s", describe(env, checker, name, sizeof name));
}

JNIEXPORT void JNICALL Java_com_belrebex_framework_FeralGameActivity_nativeReportStartupState(JNIEnv *env, jclass cls, jlong state, jobject data) {
  char name[KEY_SIZE];
  say("nativeReportStartupState %lld %s", (long long) state, describe(env, data, name, sizeof name));
}

JNIEXPORT void JNICALL Java_com_belrebex_framework_FeralGameActivity_nativeStartGame(JNIEnv *env, jclass cls) {
  say("nativeStartGame");
}

/* Writes a dialog's component values into buf, each in brackets: a string as it is, a boolean
   array as 0s and 1s, anything else by class name; no values give "-". Returns buf. */
static char *values(JNIEnv *env, jobjectArray extras, char *buf, size_t size) {
  jclass stringClass = (*env)->FindClass(env, "java/lang/String");
  jclass flagsClass = (*env)->FindClass(env, "[Z");
  snprintf(buf, size, "%s", extras == NULL ? "-" : "");
  for (jsize i = 0; extras != NULL && i < (*env)->GetArrayLength(env, extras); i++) {
    jobject value = (*env)->GetObjectArrayElement(env, extras, i);
    char part[KEY_SIZE];
    if (value != NULL && (*env)->IsInstanceOf(env, value, flagsClass)) {
      jsize n = (*env)->GetArrayLength(env, value), k = 0;
      jboolean *flags = (*env)->GetBooleanArrayElements(env, value, NULL);
      for (; k < n && k < KEY_SIZE - 1; k++) {
        part[k] = flags[k] ? '1' : '0';
      }
      part[k] = 0;
      (*env)->ReleaseBooleanArrayElements(env, value, flags, JNI_ABORT);
    } else if (value != NULL && (*env)->IsInstanceOf(env, value, stringClass)) {
      text(env, (jstring) value, part, sizeof part);
    } else {
      describe(env, value, part, sizeof part);
    }
    size_t used = strlen(buf);
    snprintf(buf + used, size - used, "%s[%s]", i > 0 ? " " : "", part);
  }
  return buf;
}

JNIEXPORT jboolean JNICALL Java_com_belrebex_framework_FeralGameActivity_nativeOnDialogCommand(JNIEnv *env, jclass cls, jint dialogId, jint command, jint code, jobjectArray extras) {
  char v[VALUE_SIZE];
  say("nativeOnDialogCommand %d %d %d %s", dialogId, command, code, values(env, extras, v, sizeof v));
  return JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_belrebex_framework_FeralGameActivity_nativeCompleteCustomDialog(JNIEnv *env, jclass cls, jint requestCode, jstring tag) {
  char t[VALUE_SIZE];
  say("nativeCompleteCustomDialog %d %s", requestCode, text(env, tag, t, sizeof t));
  return JNI_FALSE;
}

/* The edit is taken as typed: the new text is handed back. */
JNIEXPORT jstring JNICALL Java_com_belrebex_framework_FeralGameActivity_nativeUpdateTextInput(JNIEnv *env, jclass cls, jstring oldText, jstring edited, jint start, jint before, jint count) {
  char a[VALUE_SIZE], b[VALUE_SIZE];
  say("nativeUpdateTextInput %s %s %d %d %d", text(env, oldText, a, sizeof a), text(env, edited, b, sizeof b), start, before, count);
  return edited;
}

JNIEXPORT void JNICALL Java_com_belrebex_framework_FeralGameActivity_nativeDialogFocus(JNIEnv *env, jclass cls, jboolean focused) {
  say("nativeDialogFocus %d", focused);
}

JNIEXPORT void JNICALL Java_com_belrebex_framework_FeralGameActivity_nativeSetNotchSize(JNIEnv *env, jclass cls, jint size) {
  say("nativeSetNotchSize %d", size);
}

JNIEXPORT void JNICALL Java_com_belrebex_framework_FeralGameActivity_nativeSetOverlayUpdated(JNIEnv *env, jclass cls, jboolean open) {
  say("nativeSetOverlayUpdated %d", open);
}

JNIEXPORT void JNICALL Java_com_belrebex_framework_FeralGameActivity_nativeNotifyAudioChanges(JNIEnv *env, jclass cls, jboolean external, jboolean microphone) {
  say("nativeNotifyAudioChanges %d %d", external, microphone);
}

JNIEXPORT void JNICALL Java_com_belrebex_framework_FeralGameActivity_nativeSystemUiVisibility(JNIEnv *env, jclass cls, jint visibility) {
  say("nativeSystemUiVisibility %d", visibility);
}

JNIEXPORT void JNICALL Java_com_belrebex_framework_FeralGameActivity_nativeLoginFeralNet(JNIEnv *env, jclass cls, jstring name, jstring password) {
  char n[VALUE_SIZE];
  /* The password is not printed. */
  say("nativeLoginFeralNet %s %s", text(env, name, n, sizeof n), password != NULL ? "(password)" : "(null)");
}

JNIEXPORT void JNICALL Java_com_belrebex_framework_FeralGameActivity_nativeLogoutFeralNet(JNIEnv *env, jclass cls) {
  say("nativeLogoutFeralNet");
}

JNIEXPORT void JNICALL Java_com_belrebex_framework_FeralGameActivity_nativeGooglePlayConnected(JNIEnv *env, jclass cls, jstring playerName, jboolean connected) {
  char n[VALUE_SIZE];
  say("nativeGooglePlayConnected %s %d", text(env, playerName, n, sizeof n), connected);
}

/* ---- com.belrebex.framework.FeralGameControllerDetector ---- */

JNIEXPORT void JNICALL Java_com_belrebex_framework_FeralGameControllerDetector_nativeInputDeviceAdded(JNIEnv *env, jclass cls, jint deviceId, jstring deviceName, jint vendorId, jint productId) {
  char n[VALUE_SIZE];
  say("nativeInputDeviceAdded %d %s %d %d", deviceId, text(env, deviceName, n, sizeof n), vendorId, productId);
}

JNIEXPORT void JNICALL Java_com_belrebex_framework_FeralGameControllerDetector_nativeInputDeviceRemoved(JNIEnv *env, jclass cls, jint deviceId) {
  say("nativeInputDeviceRemoved %d", deviceId);
}

/* ---- com.belrebex.framework.FeralDisplayCutoutWatcher ---- */

JNIEXPORT void JNICALL Java_com_belrebex_framework_FeralDisplayCutoutWatcher_nativeSetSafeAreaInsets(JNIEnv *env, jclass cls, jfloat left, jfloat top, jfloat right, jfloat bottom) {
  say("nativeSetSafeAreaInsets %g %g %g %g", left, top, right, bottom);
}

/* ---- com.belrebex.framework.FeralGoogleBillingServices ---- */

JNIEXPORT void JNICALL Java_com_belrebex_framework_FeralGoogleBillingServices_nativeProcessPurchaseItems(JNIEnv *env, jclass cls, jboolean success, jobjectArray items, jboolean isQuery) {
  say("nativeProcessPurchaseItems %d %d %d", success, items != NULL ? (int) (*env)->GetArrayLength(env, items) : -1, isQuery);
}

/* ---- com.belrebex.framework.firebase.FeralCloudMessagingService ---- */

JNIEXPORT void JNICALL Java_com_belrebex_framework_firebase_FeralCloudMessagingService_nativeTokenObtained(JNIEnv *env, jclass cls, jstring token) {
  char t[VALUE_SIZE];
  say("nativeTokenObtained %s", text(env, token, t, sizeof t));
}

/* ---- com.belrebex.framework.FeralOffscreenWebView (engine properties) ---- */

JNIEXPORT jstring JNICALL Java_com_belrebex_framework_FeralOffscreenWebView_nativeGetPropertyValue(JNIEnv *env, jclass cls, jstring category, jstring name) {
  return get_property(env, "nativeGetPropertyValue", category, name);
}

JNIEXPORT jboolean JNICALL Java_com_belrebex_framework_FeralOffscreenWebView_nativeSetPropertyValue(JNIEnv *env, jclass cls, jstring category, jstring name, jstring value) {
  return set_property(env, "nativeSetPropertyValue", category, name, value);
}

JNIEXPORT jboolean JNICALL Java_com_belrebex_framework_FeralOffscreenWebView_nativeResetPropertyList(JNIEnv *env, jclass cls) {
  return reset_properties("nativeResetPropertyList");
}

JNIEXPORT jboolean JNICALL Java_com_belrebex_framework_FeralOffscreenWebView_nativeRegisterProperty(JNIEnv *env, jclass cls, jstring category, jstring name, jstring value) {
  return set_property(env, "nativeRegisterProperty", category, name, value);
}

JNIEXPORT jboolean JNICALL Java_com_belrebex_framework_FeralOffscreenWebView_onCaptureDraw(JNIEnv *env, jclass cls, jobject bitmap, jint id) {
  char name[KEY_SIZE];
  int width = -1, height = -1;
  /* The capture's size is printed too (-1x-1 for none). */
  if (bitmap != NULL) {
    jclass bitmapClass = (*env)->GetObjectClass(env, bitmap);
    width = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getWidth", "()I"));
    height = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bitmapClass, "getHeight", "()I"));
  }
  say("onCaptureDraw %s %d %dx%d", describe(env, bitmap, name, sizeof name), id, width, height);
  return JNI_TRUE;
}

/* ---- com.belrebex.framework.fragments.FeralOverlay_FeralNet (the same properties) ---- */

JNIEXPORT jstring JNICALL Java_com_belrebex_framework_fragments_FeralOverlay_1FeralNet_nativeGetPropertyValue(JNIEnv *env, jclass cls, jstring key, jstring section) {
  return get_property(env, "nativeGetPropertyValue", key, section);
}

JNIEXPORT jboolean JNICALL Java_com_belrebex_framework_fragments_FeralOverlay_1FeralNet_nativeSetPropertyValue(JNIEnv *env, jclass cls, jstring key, jstring section, jstring value) {
  return set_property(env, "nativeSetPropertyValue", key, section, value);
}

JNIEXPORT jboolean JNICALL Java_com_belrebex_framework_fragments_FeralOverlay_1FeralNet_nativeResetPropertyList(JNIEnv *env, jclass cls) {
  return reset_properties("nativeResetPropertyList");
}

JNIEXPORT jboolean JNICALL Java_com_belrebex_framework_fragments_FeralOverlay_1FeralNet_nativeRegisterProperty(JNIEnv *env, jclass cls, jstring key, jstring section, jstring value) {
  return set_property(env, "nativeRegisterProperty", key, section, value);
}

/* ---- com.belrebex.framework.fragments.FeralSettingsScreen (preference values) ---- */

#define VARIANT_CLASS "com/belrebex/framework/Utilities$VariantData"

/* Hands back a VariantData for each key given a value before, null for the others. */
JNIEXPORT jobjectArray JNICALL Java_com_belrebex_framework_fragments_FeralSettingsScreen_nativeGetPreferenceValues(JNIEnv *env, jclass cls, jobjectArray keys, jintArray types) {
  jclass variant = (*env)->FindClass(env, VARIANT_CLASS);
  jmethodID init = (*env)->GetMethodID(env, variant, "<init>", "(I)V");
  jfieldID intField = (*env)->GetFieldID(env, variant, "mInt", "I");
  jfieldID floatField = (*env)->GetFieldID(env, variant, "mFloat", "D");
  jfieldID stringField = (*env)->GetFieldID(env, variant, "mString", "Ljava/lang/String;");
  jsize count = keys != NULL ? (*env)->GetArrayLength(env, keys) : 0;
  jobjectArray result = (*env)->NewObjectArray(env, count, variant, NULL);
  int found = 0;
  for (jsize i = 0; i < count; i++) {
    char key[KEY_SIZE];
    jstring keyString = (jstring) (*env)->GetObjectArrayElement(env, keys, i);
    struct entry *e = find(preferences, text(env, keyString, key, sizeof key));
    if (e != NULL) {
      jobject value = (*env)->NewObject(env, variant, init, e->type);
      if (e->type == TYPE_INTEGER) {
        (*env)->SetIntField(env, value, intField, atoi(e->value));
      } else if (e->type == TYPE_FLOAT) {
        (*env)->SetDoubleField(env, value, floatField, atof(e->value));
      } else {
        (*env)->SetObjectField(env, value, stringField, (*env)->NewStringUTF(env, e->value));
      }
      (*env)->SetObjectArrayElement(env, result, i, value);
      (*env)->DeleteLocalRef(env, value);
      found++;
    }
    (*env)->DeleteLocalRef(env, keyString);
  }
  say("nativeGetPreferenceValues %d keys, %d known", (int) count, found);
  return result;
}

/* Keeps each value (integer, float or string) under its key; other types are not kept. */
JNIEXPORT void JNICALL Java_com_belrebex_framework_fragments_FeralSettingsScreen_nativeSetPreferenceValues(JNIEnv *env, jclass cls, jobjectArray keys, jobjectArray values) {
  jclass variant = (*env)->FindClass(env, VARIANT_CLASS);
  jfieldID typeField = (*env)->GetFieldID(env, variant, "mType", "I");
  jfieldID intField = (*env)->GetFieldID(env, variant, "mInt", "I");
  jfieldID floatField = (*env)->GetFieldID(env, variant, "mFloat", "D");
  jfieldID stringField = (*env)->GetFieldID(env, variant, "mString", "Ljava/lang/String;");
  jsize count = keys != NULL ? (*env)->GetArrayLength(env, keys) : 0;
  for (jsize i = 0; i < count; i++) {
    char key[KEY_SIZE], value[VALUE_SIZE];
    jstring keyString = (jstring) (*env)->GetObjectArrayElement(env, keys, i);
    jobject data = (*env)->GetObjectArrayElement(env, values, i);
    text(env, keyString, key, sizeof key);
    int type = data != NULL ? (*env)->GetIntField(env, data, typeField) : -1;
    if (type == TYPE_INTEGER) {
      snprintf(value, sizeof value, "%d", (*env)->GetIntField(env, data, intField));
    } else if (type == TYPE_FLOAT) {
      snprintf(value, sizeof value, "%.17g", (*env)->GetDoubleField(env, data, floatField));
    } else if (type == TYPE_STRING) {
      jstring s = (jstring) (*env)->GetObjectField(env, data, stringField);
      text(env, s, value, sizeof value);
    } else {
      snprintf(value, sizeof value, "(not kept)");
    }
    if (type == TYPE_INTEGER || type == TYPE_FLOAT || type == TYPE_STRING) {
      store(preferences, key, type, value);
    }
    say("nativeSetPreferenceValues %s %d %s", key, type, value);
    (*env)->DeleteLocalRef(env, keyString);
    if (data != NULL) {
      (*env)->DeleteLocalRef(env, data);
    }
  }
}
