/* Stands in for the app's licence library (libMediaCast): Codec() always answers as an unlicensed copy. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_es_zalmedex_MediaCastPro_helper_MediaCast_Codec(JNIEnv *env, jobject self)
{
    return (*env)->NewStringUTF(env, "unlicensed");
}
