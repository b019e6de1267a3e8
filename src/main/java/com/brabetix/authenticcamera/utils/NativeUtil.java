/*
 * Loads the native libraries when the class initializes and exposes native entry points. Java
 * helpers build ffmpeg command lines as strings. runCommand splits each line on spaces and tabs
 * into an argument array for ffmpegRun and returns its int status. Because of that split, every
 * path passed in must be free of spaces and tabs.
 */
package com.brabetix.authenticcamera.utils;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;

/**
 * @description native调用
 */

public class NativeUtil {

	static {
		// A library that cannot be loaded throws UnsatisfiedLinkError, and class initialization
		// fails.
		System.loadLibrary("media");
		System.loadLibrary("jpeg");
		System.loadLibrary("avcodec");
		System.loadLibrary("avfilter");
		System.loadLibrary("avformat");
		System.loadLibrary("avutil");
		System.loadLibrary("swresample");
		System.loadLibrary("swscale");
	}


	public static native String getFFmpegConfig();

	public static native int ffmpegRun(String[] args);


	public native static int getTotalFrameCount(String imagePath);

	public static native int compressBitmap(Bitmap bit, int w, byte[] fileNameStr, boolean optimize);


	/**
	 * 先用目录中的第一张图片生成调色板，再把图片序列编码为GIF，完成后删除调色板文件。
	 * 目录为空时返回0
	 */
	public static int encodeGif(String paletteFile,int width,int height,String srcImage,String outputPath) {
		File dirForImage = new File(srcImage);
		File[] allFiles = dirForImage.listFiles();
		// Any width other than 360 scales to 640 wide; for example, 720 gives scale=640:-1, while
		// 360 gives -1:640.
		boolean width_gt_height = width != 360;
		String scale = width_gt_height ? "640" : "-1";
		String scale2 = width_gt_height ? "-1" : "640";
		// listFiles returns null when srcImage is not a readable directory; then 0 is returned and
		// neither command runs.
		if (allFiles == null || allFiles.length < 1) {
			return 0;
		}
		String scaleFilter = "fps=15,scale=" + scale + ":" + scale2 + ":flags=lanczos";
		// The palette comes from allFiles[0], whichever entry listFiles puts first, since
		// File.listFiles guarantees no order.
		String paletteCommand = "ffmpeg -i " + allFiles[0] + " -vf " + scaleFilter + ",palettegen -y " + paletteFile;
		runCommand(paletteCommand);

		// Frames are read as srcImage/%4d.jpg, and [1:v] refers to the palette, the second input.
		String encodeCommand = "ffmpeg -threads 5 -framerate 30 -i " + srcImage + "/%4d.jpg -i " + paletteFile +
				" -s " + width + "*" + height + " -lavfi fps=15,scale=" + scale + ":" + scale2 + ":flags=lanczos[x];[x][1:v]paletteuse" +
				" -y " + outputPath;
		int status = runCommand(encodeCommand);
		// The palette file is deleted whatever status the encode returned.
		new File(paletteFile).delete();
		return status;
	}

	/**
	 * 用缩略图生成调色板，再转换视频文件。视频文件不存在时返回0
	 */
	public static int convertThumbnailToVideo(String path, String palettePath, int width, int height, String video, String output) {
		File videoFile = new File(video);
		boolean width320 = width == 320;
		boolean width180 = width == 180;
		// The default of 640:-1 for widths other than 240 is overridden for 180 and 320, so 180
		// gives -1:180, 320 gives -1:320, 240 gives -1:240, and 480 stays 640:-1.
		boolean notWidth240 = width != 240;
		String scale = notWidth240 ? "640" : "-1";
		String scale2 = notWidth240 ? "-1" : "640";

		if (width180) {
			scale2 = "180";
			scale = "-1";
		}

		if (width320) {
			scale2 = "320";
			scale = "-1";
		}
		if (width == 240) {
			scale = "-1";
			scale2 = "240";
		}
		// The existence check runs only after the scale strings are set; a missing video returns 0
		// without running either command.
		if (!videoFile.exists()) return 0;
		String scaleFilter = "fps=15,scale=" + scale + ":" + scale2 + ":flags=lanczos";
		String paletteCommand = "ffmpeg -i " + path + "/thumbnail.jpg -vf " + scaleFilter + ",palettegen -y " + palettePath;
		runCommand(paletteCommand);
		// The encode scales to 270 wide. The doubled spaces collapse when runCommand splits the
		// command.
		String encodeCommand = "ffmpeg -ss 0 -t 3000 -i " + videoFile + "  -r 15 -vf fps=15,scale=270:-1  " + output;
		Log.e("NativeUtil", "step1 == " + paletteCommand);

		Log.e("NativeUtil", "step2 == " + encodeCommand);

		// Only the encode's status is returned; the palette command's status is discarded.
		int status = runCommand(encodeCommand);
		return status;
	}

	/**
	 * 解码视频，得出JPG文件
	 */
	public static int extractFrames(String videoFilePath, String fileName, int width, int height) {
		// fileName is used as the output directory, frames are written as %4d.jpg, and -y
		// overwrites existing ones.
		String command = "ffmpeg -i " + videoFilePath + " -qscale 2 -s " + width + "*" + height + " -y " + fileName + "/%4d.jpg";
		return runCommand(command);
	}

	/**
	 * 把图片序列编码为H264视频
	 */
	public static int encodeH264Video(String srcImage, String videoPath, int width, int height) {
		String commandStr = "ffmpeg -threads 2 -framerate 30 -i " + srcImage + "/%4d.jpg -vcodec libx264 -b 360*640*2 -r " +
				30 + " -s " + width + "*" + height + " -qmin 10 -qmax 20 -y " + videoPath;
		return runCommand(commandStr);
	}

	/**
	 * 把图片序列编码为预览视频，最多50帧
	 */
	public static int encodePreviewVideo(String srcImage, String videoPath, int width, int height) {
		// -vframes 50 stops the encode after 50 frames, however many images exist.
		String commandStr = "ffmpeg -i " + srcImage + "/%4d.jpg -vcodec libx264 -b 90*160 -framerate 10 -s " + width +
				"*" + height + " -vframes 50 -qmin 18 -qmax 34 -y " + videoPath;
		return runCommand(commandStr);
	}

	/**
	 * 按空白拆分命令行后交给ffmpeg执行
	 */
	public static int runCommand(String commandStr) {
		// The split ignores quoting, so an argument containing a space becomes two tokens; every
		// command here starts with "ffmpeg", so no empty leading token appears.
		String[] divide = commandStr.split("[ \\t]+");
		return ffmpegRun(divide);
	}
}
