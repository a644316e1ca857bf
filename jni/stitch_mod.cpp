// Native part of com.zalvezo.me2twincamera.PicStitcher: stitches the two halves with OpenCV's
// Stitcher, or blends the two whole pictures when they cannot be stitched.
#include <jni.h>

#include <string>
#include <vector>

#include <opencv2/core.hpp>
#include <opencv2/imgcodecs.hpp>
#include <opencv2/stitching.hpp>

static std::string toString(JNIEnv *env, jstring s) {
    const char *chars = env->GetStringUTFChars(s, nullptr);
    std::string result(chars);
    env->ReleaseStringUTFChars(s, chars);
    return result;
}

extern "C" JNIEXPORT jboolean JNICALL
Java_com_zalvezo_me2twincamera_PicStitcher_stitchImages(JNIEnv *env, jobject, jstring leftPath,
        jstring rightPath, jstring stitchPath) {
    try {
        std::vector<cv::Mat> images = { cv::imread(toString(env, leftPath)),
                cv::imread(toString(env, rightPath)) };
        if (images[0].empty() || images[1].empty())
            return JNI_FALSE;
        cv::Mat stitched;
        cv::Ptr<cv::Stitcher> stitcher = cv::Stitcher::create(cv::Stitcher::PANORAMA);
        if (stitcher->stitch(images, stitched) != cv::Stitcher::OK)
            return JNI_FALSE;
        return cv::imwrite(toString(env, stitchPath), stitched) ? JNI_TRUE : JNI_FALSE;
    } catch (const cv::Exception &) {
        return JNI_FALSE;
    }
}

extern "C" JNIEXPORT jboolean JNICALL
Java_com_zalvezo_me2twincamera_PicStitcher_blendImages(JNIEnv *env, jobject, jstring leftPath,
        jstring rightPath, jstring stitchPath) {
    try {
        cv::Mat left = cv::imread(toString(env, leftPath));
        cv::Mat right = cv::imread(toString(env, rightPath));
        if (left.empty() || left.size() != right.size())
            return JNI_FALSE;
        cv::Mat blended;
        cv::addWeighted(left, 0.5, right, 0.5, 0, blended);
        return cv::imwrite(toString(env, stitchPath), blended) ? JNI_TRUE : JNI_FALSE;
    } catch (const cv::Exception &) {
        return JNI_FALSE;
    }
}
