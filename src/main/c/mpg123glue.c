/*
 * JNI glue behind com.bc.avm.audio.speed.rate.changer.Mpg123Decoder, over the system libmpg123.
 * A handle is a pointer to an Mp3File; 0 means the file could not be opened, and every entry
 * accepts 0. Output is interleaved signed 16-bit PCM at the file's own rate and channel count.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <stdio.h>
#include <pthread.h>
#include <mpg123.h>

typedef struct {
	mpg123_handle *mh;
	long rate;
	int channels;
	int encoding;
	float length;
	/* seek comes from the UI thread while the decode thread reads */
	pthread_mutex_t lock;
} Mp3File;

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
	mpg123_init();
	return JNI_VERSION_1_6;
}

static Mp3File *openMp3(JNIEnv *env, jstring path, jlong size)
{
	const char *cpath = (*env)->GetStringUTFChars(env, path, NULL);
	int err = MPG123_OK;
	mpg123_handle *mh = mpg123_new(NULL, &err);
	Mp3File *mp3 = NULL;
	long rate;
	int channels, encoding;

	if (mh == NULL)
		goto done;
	if (mpg123_open(mh, cpath) != MPG123_OK
			|| mpg123_getformat(mh, &rate, &channels, &encoding) != MPG123_OK) {
		mpg123_delete(mh);
		goto done;
	}
	/* AudioTrack is fed ENCODING_PCM_16BIT */
	mpg123_format_none(mh);
	mpg123_format(mh, rate, channels, MPG123_ENC_SIGNED_16);
	if (size > 0)
		mpg123_set_filesize(mh, (off_t) size);
	mpg123_scan(mh);

	mp3 = (Mp3File *) calloc(1, sizeof(Mp3File));
	mp3->mh = mh;
	mp3->rate = rate;
	mp3->channels = channels;
	mp3->encoding = MPG123_ENC_SIGNED_16;
	off_t samples = mpg123_length(mh);
	mp3->length = samples > 0 ? (float) samples / (float) rate : 0;
	pthread_mutex_init(&mp3->lock, NULL);
done:
	(*env)->ReleaseStringUTFChars(env, path, cpath);
	return mp3;
}

JNIEXPORT jlong JNICALL Java_com_bc_avm_audio_speed_rate_changer_Mpg123Decoder_openFile(JNIEnv *env, jobject obj, jstring path)
{
	return (jlong) (intptr_t) openMp3(env, path, 0);
}

JNIEXPORT jlong JNICALL Java_com_bc_avm_audio_speed_rate_changer_Mpg123Decoder_getFileInfo(JNIEnv *env, jobject obj, jstring path, jlong size)
{
	return (jlong) (intptr_t) openMp3(env, path, size);
}

JNIEXPORT void JNICALL Java_com_bc_avm_audio_speed_rate_changer_Mpg123Decoder_closeFile(JNIEnv *env, jobject obj, jlong handle)
{
	Mp3File *mp3 = (Mp3File *) (intptr_t) handle;
	if (mp3 == NULL)
		return;
	mpg123_close(mp3->mh);
	mpg123_delete(mp3->mh);
	pthread_mutex_destroy(&mp3->lock);
	free(mp3);
}

JNIEXPORT jint JNICALL Java_com_bc_avm_audio_speed_rate_changer_Mpg123Decoder_getNumChannels(JNIEnv *env, jobject obj, jlong handle)
{
	Mp3File *mp3 = (Mp3File *) (intptr_t) handle;
	return mp3 == NULL ? 0 : mp3->channels;
}

JNIEXPORT jint JNICALL Java_com_bc_avm_audio_speed_rate_changer_Mpg123Decoder_getRate(JNIEnv *env, jobject obj, jlong handle)
{
	Mp3File *mp3 = (Mp3File *) (intptr_t) handle;
	return mp3 == NULL ? 0 : (jint) mp3->rate;
}

JNIEXPORT jint JNICALL Java_com_bc_avm_audio_speed_rate_changer_Mpg123Decoder_getEncoding(JNIEnv *env, jobject obj, jlong handle)
{
	Mp3File *mp3 = (Mp3File *) (intptr_t) handle;
	return mp3 == NULL ? 0 : mp3->encoding;
}

/* Frame index at the given second. */
JNIEXPORT jint JNICALL Java_com_bc_avm_audio_speed_rate_changer_Mpg123Decoder_getTimeFrame(JNIEnv *env, jobject obj, jlong handle, jint seconds)
{
	Mp3File *mp3 = (Mp3File *) (intptr_t) handle;
	if (mp3 == NULL)
		return -1;
	pthread_mutex_lock(&mp3->lock);
	off_t frame = mpg123_timeframe(mp3->mh, (double) seconds);
	pthread_mutex_unlock(&mp3->lock);
	return (jint) frame;
}

/* Length in seconds. */
JNIEXPORT jfloat JNICALL Java_com_bc_avm_audio_speed_rate_changer_Mpg123Decoder_getLength(JNIEnv *env, jobject obj, jlong handle)
{
	Mp3File *mp3 = (Mp3File *) (intptr_t) handle;
	return mp3 == NULL ? 0 : mp3->length;
}

/* Skips the given number of sample frames; returns the new position. */
JNIEXPORT jint JNICALL Java_com_bc_avm_audio_speed_rate_changer_Mpg123Decoder_skipSamples(JNIEnv *env, jobject obj, jlong handle, jint samples)
{
	Mp3File *mp3 = (Mp3File *) (intptr_t) handle;
	if (mp3 == NULL)
		return -1;
	pthread_mutex_lock(&mp3->lock);
	off_t pos = mpg123_seek(mp3->mh, (off_t) samples, SEEK_CUR);
	pthread_mutex_unlock(&mp3->lock);
	return (jint) pos;
}

/* Offset in sample frames per channel; metric is the whence (SEEK_SET, SEEK_CUR, SEEK_END). */
JNIEXPORT jlong JNICALL Java_com_bc_avm_audio_speed_rate_changer_Mpg123Decoder_seek(JNIEnv *env, jobject obj, jlong handle, jlong offset, jlong metric)
{
	Mp3File *mp3 = (Mp3File *) (intptr_t) handle;
	if (mp3 == NULL)
		return -1;
	pthread_mutex_lock(&mp3->lock);
	off_t pos = mpg123_seek(mp3->mh, (off_t) offset, (int) metric);
	pthread_mutex_unlock(&mp3->lock);
	return (jlong) pos;
}

/* Decodes up to length shorts into array[offset...]; returns the shorts written, 0 at the end. */
JNIEXPORT jint JNICALL Java_com_bc_avm_audio_speed_rate_changer_Mpg123Decoder_readSamples(JNIEnv *env, jobject obj, jlong handle, jshortArray array, jint offset, jint length)
{
	Mp3File *mp3 = (Mp3File *) (intptr_t) handle;
	if (mp3 == NULL || array == NULL || offset < 0 || length <= 0
			|| offset + length > (*env)->GetArrayLength(env, array))
		return -1;

	jshort *buf = (*env)->GetShortArrayElements(env, array, NULL);
	size_t done = 0;
	int err;
	pthread_mutex_lock(&mp3->lock);
	do {
		err = mpg123_read(mp3->mh, (unsigned char *) (buf + offset), (size_t) length * 2, &done);
	} while (err == MPG123_NEW_FORMAT && done == 0);
	pthread_mutex_unlock(&mp3->lock);
	(*env)->ReleaseShortArrayElements(env, array, buf, 0);

	if (done > 0)
		return (jint) (done / 2);
	if (err == MPG123_DONE)
		return 0;
	return -1;
}
