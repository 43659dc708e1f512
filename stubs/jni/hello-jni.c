/*
 * Stand-in for libhello-jni.so, the phone's framebuffer grabber behind NativeScreenshoter's
 * natives. This machine has no phone framebuffer: root is required and no screen is given, so
 * NativeScreenshoter asks the screen service instead, as on a phone without direct access.
 */
#include <jni.h>

JNIEXPORT jint JNICALL
Java_com_quatalia_screenshot_NativeScreenshoter_isRootRequired(JNIEnv *env, jclass cls)
{
    return 1;
}

JNIEXPORT jstring JNICALL
Java_com_quatalia_screenshot_NativeScreenshoter_stringFromJNI(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jbyteArray JNICALL
Java_com_quatalia_screenshot_NativeScreenshoter_getScreenshotBuffer(JNIEnv *env, jobject obj)
{
    return (*env)->NewByteArray(env, 0);
}
