/*
 * Filesystem helpers for the camera app: size measuring and formatting, counting, deleting and
 * copying files and folders, saving captured photos and videos into shared storage, turning frame
 * folders into GIFs through ffmpeg, and classifying and rotating images. The low-level copy
 * routines work in two styles. copyFile and the copyXToY methods swallow errors and only log them.
 * The copyFile2, copydirectory, moveFile and moveDirectory family instead returns a boolean built
 * from copyFileInternal, createDirectory and deleteDirectory. Most save methods call createAppDirs
 * first, so the magicCam subfolders exist before any FileOutputStream opens a path inside them.
 */
package com.brabetix.authenticcamera.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;
import android.util.Log;

import com.brabetix.authenticcamera.base.AppConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileUtil {

    /**
     * Description 根据文件的绝对路径获取文件大小
     */
    public static long getFileSize(File f) throws Exception {

        // For a FileInputStream opened at the start, available() reports the bytes left, which is
        // the whole file length. A missing file is created empty, and 0 is returned.
        long size = 0;
        if (f.exists()) {
            FileInputStream fis = null;
            fis = new FileInputStream(f);
            size = fis.available();
            fis.close();
        } else {
            f.createNewFile();
            System.out.println("文件不存在");
        }
        return size;
    }

    /**
     * Adds up File.length of every regular file at any depth; directories contribute only through
     * their contents. The argument must be a listable directory, since listFiles gives null
     * otherwise.
     */
    public static long getFolderSize(File file) throws Exception {
        long size = 0;
        File[] fileList = file.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            if (fileList[i].isDirectory()) {
                size = size + getFolderSize(fileList[i]);
            } else {
                size = size + fileList[i].length();
            }
        }
        return size;
    }

    /**
     * Description 转换文件大小
     */
    public static String formatSize(long fileS) {
        // Each unit is a power of 1024, and the value is shown with two decimals. For example,
        // 1536 is at least 1024 and below 1048576, so it prints as 1536 / 1024 = "1.50K".
        DecimalFormat df = new DecimalFormat("#0.00");
        String size;
        if (fileS < 1024) {
            size = df.format((double) fileS) + "B";
        } else if (fileS < 1048576) {
            size = df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            size = df.format((double) fileS / 1048576) + "M";
        } else {
            size = df.format((double) fileS / 1073741824) + "G";
        }
        return size;
    }

    /**
     * Description 获取目录文件个数
     */
    public static long countFiles(File dir) {
        // Starts from the number of direct entries and replaces each subdirectory's own slot with
        // its recursive count. For example, 2 files plus 1 folder holding 3 files gives 3 + 3 - 1
        // = 5, so folders themselves are never counted.
        long count = 0;
        File[] files = dir.listFiles();
        count = files.length;
        for (int i = 0; i < files.length; i++) {
            if (files[i].isDirectory()) {
                count = count + countFiles(files[i]);
                count--;
            }
        }
        return count;
    }

    public static boolean fileExists(String filePath) {
        // Concatenating with an empty string turns a null argument into the literal path "null"
        // rather than throwing.
        String path = filePath + "";
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    public static boolean deleteFile(String filePath) {
        // Returns false both when nothing exists at the path and when File.delete fails.
        File file = new File(filePath);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }

    public static void clearDirectory(String dirPath) {
        // Only direct children are deleted. File.delete fails on a non-empty subdirectory, so such
        // folders and their contents remain.
        File file = new File(dirPath);
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                new File(file, children[i]).delete();
            }
        }
    }

    public static File getBaseDir() {
        // The File is returned whether or not mkdirs succeeded.
        File file = new File(AppConstants.APP_FILES_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static File getSecondaryDir() {

        // Calling getBaseDir here creates the base folder before the cache folder is made.
        if (getBaseDir() == null) {
            return null;
        }

        File file = new File(AppConstants.CACHE_DIR);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Works depth first so that each directory is already empty when its own delete runs;
     * File.delete refuses non-empty directories.
     */
    public static void deleteRecursively(File f) {
        if (f.isFile()) {
            f.delete();
            return;
        }
        if (f.isDirectory()) {
            File[] children = f.listFiles();
            if (children == null || children.length == 0) {
                f.delete();
                return;
            }
            for (int i = 0; i < children.length; i++) {
                deleteRecursively(children[i]);
            }
            f.delete();
        }
    }

    /**
     * @Description 得到手机中电影保存的路径
     */
    public static File getMoviesDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
    }

    /**
     * 0:DCIM和Pictures都不存在 1 ：DCIM存在 2 :Pictures存在
     */
    public static int getStorageType() {
        // DCIM is checked first, so when both folders exist the result is 1.
        File dcim = new File(AppConstants.EXTERNAL_STORAGE_DIR + "/DCIM");
        File pictures = new File(AppConstants.EXTERNAL_STORAGE_DIR + "/Pictures");
        if (dcim.exists()) {
            return 1;
        }
        if (pictures.exists()) {
            return 2;
        }
        return 0;
    }

    public static String copyImageToPictures(Context context, String path) {
        // createAppDirs must run first so that magicCam/picture exists before the output stream
        // opens a file in it.
        createAppDirs();
        String timeName = MediaUtil.createTimeName();
        // The name comes from MediaUtil.createTimeName, so two saves that produce the same time
        // name write to the same file.
        String copyPath = AppConstants.EXTERNAL_STORAGE_DIR + "/magicCam/picture/" + timeName + ".jpg";
        Log.e("scy", "存到文件夹" + copyPath);
        try {
            int byteRead = 0;
            File oldFile = new File(path);
            if (oldFile.exists()) {
                InputStream inStream = new FileInputStream(path);
                FileOutputStream fs = new FileOutputStream(copyPath);
                // Copies in chunks of up to 1444 bytes, writing only the byteRead count returned
                // by each read, until read returns -1.
                byte[] buffer = new byte[1444];
                while ((byteRead = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteRead);
                }
                inStream.close();
                fs.close();
                MediaUtil.insert(context, false, new File(copyPath), System.currentTimeMillis());
            }
        } catch (Exception e) {
            Log.e("scy", "复制单个文件操作出错" + e.toString());
            e.printStackTrace();
            return null;
        }
        // The path is returned even when the source was missing; a failed copy returns null.
        return copyPath;
    }


    /**
     * The video is written under Pictures using newPath as the base name. The thumbnail.jpg beside
     * the source is then copied into magicCam/gif, overwriting any earlier thumbnail there.
     */
    public static String copyVideoToPictures(Context context, String oldPath, String newPath, String savePath) {

        String path = AppConstants.EXTERNAL_STORAGE_DIR + "/Pictures/" + newPath + ".mp4";
        Log.e("scy", "存到文件夹" + path);
        try {
            int byteRead = 0;
            File oldFile = new File(oldPath);
            if (oldFile.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = new FileOutputStream(path);
                byte[] buffer = new byte[1444];
                while ((byteRead = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteRead);
                }
                inStream.close();
                fs.close();
                MediaUtil.insert(context, true, new File(path), System.currentTimeMillis());
                copyFile(oldFile.getParent() + "/" + "thumbnail.jpg", AppConstants.EXTERNAL_STORAGE_DIR + "/magicCam/gif/" + "thumbnail.jpg");

            }
        } catch (Exception e) {
            Log.e("scy", "复制单个文件操作出错" + e.toString());
            e.printStackTrace();

        }
        // The computed path is returned even when the source is missing or the copy throws, so a
        // returned path does not prove that a file was written.
        return path;
    }

    public static String copyVideoToStorage(Context context, String oldPath) {
        String path = "";
        createAppDirs();
        String timeName = MediaUtil.createTimeName();
        // The target folder follows getStorageType: magicCam/video when neither DCIM nor Pictures
        // exists, DCIM when it exists, and otherwise Pictures.
        switch (getStorageType()) {
            case 0:
                path = AppConstants.EXTERNAL_STORAGE_DIR + "/magicCam/video/" + timeName + ".mp4";
                break;
            case 1:
                path = AppConstants.EXTERNAL_STORAGE_DIR + "/DCIM/" + timeName + ".mp4";
                break;
            case 2:
                path = AppConstants.EXTERNAL_STORAGE_DIR + "/Pictures/" + timeName + ".mp4";
                break;
        }
        Log.e("scy", "存到文件夹" + path);
        try {
            int byteRead = 0;
            File oldFile = new File(oldPath);
            if (oldFile.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fs = new FileOutputStream(path);
                byte[] buffer = new byte[1444];
                while ((byteRead = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteRead);
                }
                inStream.close();
                fs.close();
                MediaUtil.insert(context, true, new File(path), System.currentTimeMillis());
                // The sibling thumbnail.jpg is copied to a fixed name in the app's external cache,
                // so each call replaces the previous thumbnail.
                copyFile(oldFile.getParent() + "/" + "thumbnail.jpg", context.getExternalCacheDir().getPath()
                        + "/thumbnail.jpg");

            }
        } catch (Exception e) {
            Log.e("scy", "复制单个文件操作出错" + e.toString());
            e.printStackTrace();

        }
        return path;
    }

    public static String saveBitmap(Context context, Bitmap bm) {
        createAppDirs();
        String timeName = MediaUtil.createTimeName() + ".jpg";
        // The file name is a timestamp with second resolution, so two bitmaps saved in the same
        // second share one path and the later one overwrites the first.
        String dirName = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.CHINA).format(new Date()) + ".jpg";
        String path = AppConstants.EXTERNAL_STORAGE_DIR + "/pureCam/" + dirName;
        // mkdir creates only this last folder, so EXTERNAL_STORAGE_DIR itself must already exist.
        new File(AppConstants.EXTERNAL_STORAGE_DIR + "/pureCam").mkdir();
        try {

            FileOutputStream out = new FileOutputStream(path);
            // Quality 100 is the highest JPEG setting, and Bitmap.compress treats quality as a
            // hint for lossless formats only.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            Log.e("scy", "复制单个文件操作出错" + e.toString());
            e.printStackTrace();
            return null;
        }
        Log.e("scy", "复制单个文件操作成功" + path);
        return path;
    }

    /**
     * Each folder is made with mkdir, which does not create parents, so magicCam must be made
     * before its picture, gif and video subfolders.
     */
    public static void createAppDirs() {
        File dir = new File(AppConstants.EXTERNAL_STORAGE_DIR + "/magicCam");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File pictureDir = new File(AppConstants.EXTERNAL_STORAGE_DIR + "/magicCam" + "/picture");
        if (!pictureDir.exists()) {
            pictureDir.mkdir();
        }
        File gifDir = new File(AppConstants.EXTERNAL_STORAGE_DIR + "/magicCam" + "/gif");
        if (!gifDir.exists()) {
            gifDir.mkdir();
        }
        File videoDir = new File(AppConstants.EXTERNAL_STORAGE_DIR + "/magicCam" + "/video");
        if (!videoDir.exists()) {
            videoDir.mkdir();
        }

    }

    /**
     * A missing source only logs and returns, and I/O errors are logged and swallowed, so the
     * caller cannot tell whether the copy happened.
     */
    public static void copyFile(String oldPath, String newPath) {
        Log.e("scy", "存到文件夹" + newPath);
        try {
            int byteRead = 0;
            File oldFile = new File(oldPath);
            if (oldFile.exists()) { // 文件存在时
                InputStream inStream = new FileInputStream(oldPath); // 读入原文件
                FileOutputStream fs = new FileOutputStream(newPath);
                byte[] buffer = new byte[1444];
                while ((byteRead = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteRead);
                }
                inStream.close();
                fs.close();
            } else {
                Log.e("scy", "文件不存在");
            }
        } catch (Exception e) {
            Log.e("scy", "复制单个文件操作出错" + e.toString());
            e.printStackTrace();

        }

    }

    /**
     * Null, empty and whitespace-only paths all map to null, which the boolean copy and delete
     * helpers treat as failure.
     */
    public static File toFileOrNull(String path) {
        if (isBlank(path))
            return null;
        return new File(path);
    }

    private static boolean copydirectoryandmove(String source, String target, boolean deleteSource) {
        return copydirectoryandmove(toFileOrNull(source), toFileOrNull(target), deleteSource);
    }

    /*
     * 复制目录，deleteSource为true时复制完成后删除源目录
     */
    private static boolean copydirectoryandmove(File source, File target, boolean deleteSource) {
        // The trailing separators make the containment test compare whole path segments. For
        // example, target /a/b/c gives "/a/b/c/", which contains "/a/b/" and is refused, so the
        // copy cannot recurse into its own output. Target /a/bc gives "/a/bc/", which does not
        // contain "/a/b/".
        if ((source == null) || (target == null))
            return false;
        String sourcePath = source.getPath() + File.separator;
        String targetPath = target.getPath() + File.separator;
        if (targetPath.contains(sourcePath))
            return false;
        if ((!source.exists()) || (!source.isDirectory()))
            return false;
        if (!createDirectory(target))
            return false;
        // The first failing entry aborts with false, and entries already copied or moved stay
        // where they are.
        File[] files = source.listFiles();
        for (int i = 0; i < files.length; i++) {
            File entry = new File(targetPath + files[i].getName());
            if (files[i].isFile()) {
                if (!copyFileInternal(files[i], entry, deleteSource))
                    return false;
            } else if ((files[i].isDirectory())
                    && (!copydirectoryandmove(files[i], entry, deleteSource)))
                return false;
        }
        // In move mode the emptied source tree is removed once every child has been handled; in
        // copy mode the result is true at this point.
        if ((!deleteSource) || (deleteDirectory(source)))
            return true;
        return false;
    }

    private static boolean copyFileInternal(String source, String target, boolean deleteSource) {
        return copyFileInternal(toFileOrNull(source), toFileOrNull(target), deleteSource);
    }

    /*
     * 复制单个文件（目标已存在时失败），deleteSource为true时复制完成后删除源文件
     */
    private static boolean copyFileInternal(File source, File target, boolean deleteSource) {
        // Fails when the target is an existing regular file, so nothing is overwritten. The
        // target's parent folders are created before the stream opens.
        if ((source == null) || (target == null))
            return false;
        if ((!source.exists()) || (!source.isFile()))
            return false;
        if ((target.exists()) && (target.isFile()))
            return false;
        if (!createDirectory(target.getParentFile()))
            return false;
        try {
            FileInputStream input = new FileInputStream(source);
            if (StreamCopyUtil.writeFromStream(target, input, false)) {
                // With deleteSource true, the source is deleted only after the stream write
                // reported success.
                if ((!deleteSource) || (deleteRegularFile(source)))
                    return true;
                return false;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Copies a whole tree and leaves the source untouched. Returns false for blank paths, a
     * missing source, or a target inside the source.
     */
    public static boolean copydirectory(String source, String target) {
        return copydirectory(toFileOrNull(source), toFileOrNull(target));
    }

    public static boolean copydirectory(File source, File target) {
        return copydirectoryandmove(source, target, false);
    }

    public static boolean copyFile2(String source, String target) {
        return copyFile2(toFileOrNull(source), toFileOrNull(target));
    }

    /**
     * Copies one file and returns false if the target file already exists.
     */
    public static boolean copyFile2(File source, File target) {
        return copyFileInternal(source, target, false);
    }

    public static boolean moveDirectory(String source, String target) {
        return moveDirectory(toFileOrNull(source), toFileOrNull(target));
    }

    /**
     * Copy-then-delete move of a tree. If a later entry fails, the tree can be left split between
     * source and target.
     */
    public static boolean moveDirectory(File source, File target) {
        return copydirectoryandmove(source, target, true);
    }

    public static boolean moveFile(String source, String target) {
        return moveFile(toFileOrNull(source), toFileOrNull(target));
    }

    /**
     * Copy-then-delete move of one file. The source goes away only after the copy reported
     * success.
     */
    public static boolean moveFile(File source, File target) {
        return copyFileInternal(source, target, true);
    }

    /**
     * True for null, for the empty string, and for strings made only of whitespace characters.
     */
    private static boolean isBlank(String path) {
        if (path == null) {
            return true;
        }
        int i = path.length();
        for (int j = 0; j < i; j++)
            if (!Character.isWhitespace(path.charAt(j)))
                return false;
        return true;
    }

    public static boolean createDirectory(String path) {
        return createDirectory(toFileOrNull(path));
    }

    /**
     * Succeeds when a directory is already there, fails when a regular file holds the path, and
     * otherwise creates all missing parents.
     */
    public static boolean createDirectory(File file) {
        if (file == null) {
            return false;
        }
        if (file.exists()) {
            return file.isDirectory();
        }
        return file.mkdirs();
    }

    public static boolean deleteDirectory(String path) {
        return deleteDirectory(toFileOrNull(path));
    }

    /**
     * A missing path counts as already deleted and returns true, while a regular file returns
     * false. Children go first, because File.delete fails on a non-empty folder.
     */
    public static boolean deleteDirectory(File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return true;
        }
        if (!file.isDirectory()) {
            return false;
        }
        File[] files = file.listFiles();
        if ((files == null) || (files.length == 0)) {
            return file.delete();
        }
        for (int i = 0; i < files.length; i++)
            if (files[i].isFile()) {
                if (!files[i].delete())
                    return false;
            } else if ((files[i].isDirectory()) && (!deleteDirectory(files[i])))
                return false;
        return file.delete();
    }

    /**
     * A missing file counts as success, and a directory at the path returns false instead of being
     * deleted.
     */
    public static boolean deleteRegularFile(File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return true;
        }
        if (!file.isFile()) {
            return false;
        }
        return file.delete();
    }


    /*
     * 将文件移动到以文件名哈希前两位命名的子目录中，子文件夹递归处理
     */
    public static void copyFolderContents(String oldPath, String newPath) {
        // Each file is copied into a subfolder of newPath named by the first two characters of
        // HashUtil.hash of its file name, and the original is then deleted. Any exception stops
        // the walk, logs, and leaves the remaining files in place.
        try {
            new File(newPath).mkdirs();
            String[] file = new File(oldPath).list();
            File temp = null;
            for (int i = 0; i < file.length; i++) {
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }
                if (temp.isFile()) {
                    FileInputStream input = new FileInputStream(temp);
                    // The hash is computed from the bare entry name, so equal names in different
                    // source folders map to the same two-character subfolder.
                    File folder = new File(newPath + "/" + HashUtil.hash(file[i]).substring(0, 2));
                    folder.mkdirs();

                    FileOutputStream output = new FileOutputStream(
                            newPath + "/" + HashUtil.hash(file[i]).substring(0, 2) + "/" + temp.getName().toString());
                    byte[] b = new byte[1024 * 5];
                    int len;
                    while ((len = input.read(b)) != -1) {
                        output.write(b, 0, len);
                    }
                    temp.delete();
                    output.flush();
                    output.close();
                    input.close();
                }
                if (temp.isDirectory()) {// 如果是子文件夹
                    // Subfolders keep their own name under newPath, and the same hash grouping is
                    // applied inside them.
                    copyFolderContents(oldPath + "/" + file[i], newPath + "/" + file[i]);

                }
            }
        } catch (Exception e) {
            Log.v("scy", "复制整个文件夹内容操作出错");
            e.printStackTrace();
        }

    }

    /**
     * Two ffmpeg passes build a GIF. The first derives a colour palette from one frame, and the
     * second scales every frame and maps it onto that palette. Returns 0 without running ffmpeg
     * when the frame folder is empty or cannot be listed.
     */
    public static int convertFramesToGif(String gifPalettePath, int width, int height, String framesDirPath, String outputGifPath) {
        File file = new File(framesDirPath);
        File[] frames = file.listFiles();
        if (frames == null || frames.length < 1) return 0;
        int w = -1;
        int h = 640;
        // For width 360 the output is scaled to 640 high with width -1, which tells ffmpeg to keep
        // the aspect ratio. Any other width scales to 640 wide with height derived the same way.
        if (width == 360) {
            w = -1;
            h = 640;
        } else {
            w = 640;
            h = -1;
        }

        String scaleFilter = "fps=15,scale=" + w + ":" + h + ":flags=lanczos";
        String cmd = "ffmpeg -i " + frames[0] + " -vf " + scaleFilter + ",palettegen -y " + gifPalettePath;

        runFfmpeg(cmd);

        // Frames are read at 30 fps from files matching %4d.jpg in framesDirPath and resampled to
        // 15 fps. The second input, the palette, is selected as [1:v] for paletteuse.
        cmd = "ffmpeg -threads 5 -framerate 30 -i " + framesDirPath + "/%4d.jpg -i " + gifPalettePath + " -s " + width + "*" + height + " -lavfi fps=15,scale=" + w + ":" + h + ":flags=lanczos[x];[x][1:v]paletteuse -y " + outputGifPath;
        int endCode = runFfmpeg(cmd);
        // The palette file is only an intermediate and is deleted whatever the second run
        // returned. The returned code is that of the second run only.
        new File(gifPalettePath).delete();

        return endCode;
    }

    public static int runFfmpeg(String cmd) {
        // The command is split on runs of spaces and tabs into an argument array, so paths placed
        // in cmd must contain neither, or they split into separate arguments.
        return NativeUtil.ffmpegRun(cmd.split("[ \\t]+"));
    }

    /**
     * Returns full paths of entries in magicCam/gif whose last three characters are exactly "gif",
     * matched case-sensitively. If the folder cannot be listed, the list is empty.
     */
    public static List<String> listGifs() {
        String dirPath = AppConstants.EXTERNAL_STORAGE_DIR + "/magicCam/gif";
        File file = new File(dirPath);

        String[] list = file.list();
        List<String> files = new ArrayList<>();
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                String filePath = list[i].substring(list[i].length() - 3, list[i].length());
                if (filePath.equals("gif"))
                    files.add(AppConstants.EXTERNAL_STORAGE_DIR + "/magicCam/gif" + "/" + list[i]);
            }
        }
        return files;
    }

    // 按高宽比分级,0：读取失败，1：小图，2：中图，3：大图
    public static int getImageSizeLevel(String filePath) {
        // The ratio is height * 100 / width in integer arithmetic. For example, 1080 wide by 1920
        // high gives 177, which is above 140, so level 3. 1000 by 1200 gives 120, so level 2, and
        // a square image gives 100, so level 1. A failed decode or a zero width throws inside the
        // try, and the level stays 0.
        int level = 0;
        Bitmap bitmap = null;
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            bitmap = BitmapFactory.decodeFile(filePath);
            int thumb_height = bitmap.getHeight();
            int thumb_width = bitmap.getWidth();
            if (thumb_height * 100 / thumb_width > 140) {
                level = 3;
            } else if (thumb_height * 100 / thumb_width > 110 && thumb_height * 100 / thumb_width <= 140) {
                level = 2;
            } else if (thumb_height * 100 / thumb_width <= 110) {
                level = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return level;
    }

    /**
     * If the EXIF data cannot be read or the rotated copy cannot be created, the exception is
     * printed and source is returned unrotated.
     */
    public static Bitmap fixBitmapOrientation(String filePath, Bitmap source) {
        Bitmap bitmap = null;
        Matrix matrix = new Matrix();
        try {
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            // EXIF orientations 6, 3 and 8 mean the image must be turned 90, 180 and 270 degrees
            // clockwise. All other values, including -1 when the tag is missing, return the input
            // unchanged.
            switch (orientation) {
                case 6:
                    matrix.postRotate(90.0f);
                    break;
                case 3:
                    matrix.postRotate(180.0f);
                    break;
                case 8:
                    matrix.postRotate(270.0f);
                    break;
                default:
                    return source;
            }
            // This returns a new bitmap. source is left as it was.
            bitmap = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
            return source;
        }
        return bitmap;
    }
}
