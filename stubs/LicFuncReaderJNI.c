/*
 * Stand-in for the licence library LicFuncReaderJNI (native side of tornado.irms.util.LicFuncReader),
 * which can't be had. It always refuses: it opens the named file to tell a missing one apart,
 * and grants no function, module or address.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT jlong JNICALL Java_tornado_irms_util_LicFuncReader_JCreateLicReader(JNIEnv *env, jobject self)
{
	return 1;
}

JNIEXPORT void JNICALL Java_tornado_irms_util_LicFuncReader_JCloseLicReader(JNIEnv *env, jobject self, jlong handle)
{
}

JNIEXPORT jlong JNICALL Java_tornado_irms_util_LicFuncReader_JSetLicFile(JNIEnv *env, jobject self, jlong handle, jstring path)
{
	const char *name;
	FILE *file;
	if (path == NULL)
		return -1;
	name = (*env)->GetStringUTFChars(env, path, NULL);
	file = fopen(name, "r");
	(*env)->ReleaseStringUTFChars(env, path, name);
	if (file == NULL)
		return -1;
	fclose(file);
	return 0;
}

JNIEXPORT jlong JNICALL Java_tornado_irms_util_LicFuncReader_JGetNumOfItems(JNIEnv *env, jobject self, jlong handle)
{
	return 0;
}

JNIEXPORT jstring JNICALL Java_tornado_irms_util_LicFuncReader_JGetFuncNameByID(JNIEnv *env, jobject self, jlong handle, jlong id)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_tornado_irms_util_LicFuncReader_JGetFunctionByID(JNIEnv *env, jobject self, jlong handle, jlong id)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_tornado_irms_util_LicFuncReader_JGetFunction(JNIEnv *env, jobject self, jlong handle, jstring name)
{
	return NULL;
}

JNIEXPORT jstring JNICALL Java_tornado_irms_util_LicFuncReader_JGetValidNetAddr(JNIEnv *env, jobject self, jlong handle)
{
	return NULL;
}
