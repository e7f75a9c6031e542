/*
 * Copies a versioned native library into app storage and starts it, and also offers static helpers
 * for reading assets and opening a page. start finds the highest valid library name under
 * assets/so and the one in the internal data/bin directory. It copies the asset over when the
 * asset is newer or no valid copy exists, loads the file, then calls the native start on a new
 * thread. compare orders names by version and getLastSoName picks the highest. The asset helpers
 * report files by length, non-empty directories as -1 and anything else as -2.
 */
package com.pi.other;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import com.blankj.utilcode.util.ActivityUtils;
import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.FileUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.PathUtils;
import com.pi.util.AppUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public final class UpdateUtils {

    /**
     * 测试一个静态方法的js调用
     */
    public static int test = 0;

    /**
     * Matches names like lib1.2.3.so: three digit runs joined by any single non-digit, though
     * compare parses only dot-separated ones fully.
     */
    private static final String SO_NAME_PATTERN = "^lib[0-9]+[^0-9][0-9]+[^0-9][0-9]+\\.so$";
    private static final String ASSETS_SO_DIR = "so";
    private static final String DATA_SO_DIR = "data/bin";

    /**
     * Activity class that open launches; it must be set before open is called.
     */
    public static Class sJumpClazz;

    public static void start() {


        InputStream is = null;
        try {
            //初始化比对so文件。


            //assets中的soname
            AssetManager am = AppUtil.getApp().getAssets();

            // getLastSoName sorts this array in place and returns null unless its first entry is a
            // valid name.
            String[] assetsSoFiles = am.list(ASSETS_SO_DIR);
            String asSoName = getLastSoName(assetsSoFiles);
            if (asSoName == null) {
                throw new Exception("assets no such so file");
            }

            //data中的soname
            String dataDirPath = PathUtils.getInternalAppDataPath();
            File soPath = new File(dataDirPath, DATA_SO_DIR);
            // Creates data/bin under the internal app data path when it does not exist yet.
            if (!FileUtils.createOrExistsDir(soPath)) {
                throw new Exception("So path creation failed");
            }

            // dataSoName is null when the directory is empty or holds no valid name, and compare
            // then ranks the asset name higher.
            String dataSoName = getLastSoName(soPath.list());

            // compare is negative when the left name is the higher version, e.g. asset
            // lib1.10.0.so against data lib1.2.3.so gives -8, so the directory is cleared and the
            // asset copied; an equal or older asset keeps the data copy.
            if (compare(asSoName, dataSoName) < 0) {
                //移动so，并删除旧的so文件
                FileUtils.deleteAllInDir(soPath);
                is = am.open(ASSETS_SO_DIR + "/" + asSoName);
                FileIOUtils.writeFileFromIS(new File(soPath, asSoName), is);
                is.close();
            } else {
                asSoName = dataSoName;
            }

            //加载so文件
            String soFilePath = new File(soPath, asSoName).getAbsolutePath();

            LogUtils.d("so加载路径:" + soFilePath);

            // System.load needs the absolute path of the file in data/bin.
            System.load(soFilePath);

            // asSoName is reassigned above, so a final copy is needed for the Runnable to read it.
            final String soName = asSoName;


            //在新线程中启动so
            new Thread(new Runnable() {
                @Override
                public void run() {

                    Thread currentThread = Thread.currentThread();
                    LogUtils.d(currentThread.getId() + "  ======================>>>>.  " + currentThread.getName());

                    // Strips "lib" and ".so", e.g. lib1.2.3.so gives 1.2.3, the form the native
                    // start takes.
                    String subSoName = soName.substring(3, soName.length() - 3);
                    // Passes the library directory and its parent, which is the internal app data
                    // path.
                    start(subSoName, soPath.getAbsolutePath(), soPath.getParent());
                }
            }).start();

        } catch (Exception e) {
            // Failures are logged and not rethrown, so the caller cannot tell whether the library
            // was loaded or started.
            LogUtils.e("报错 so init fail:" + e.getMessage());
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }


    }


    /**
     * Entry returned by readAssetsDir: the full asset path, and a type that is the length for a
     * file, -1 for a non-empty directory and -2 otherwise.
     */
    public static class SonFile {
        public String path;
        public int type;
    }

    /**
     * 判断assets目录下的文件是文件夹还是文件
     *
     * @return 文件长度，目录返回-1，不存在返回-2
     */
    public static int getAssetsFileInfo(String path) {
        AssetManager am = AppUtil.getApp().getAssets();
        // Opening a directory as a stream throws, which sends control to the list check.
        try (InputStream is = am.open(path)) {
            // 这里直接调用is.available()方法，如果抛出异常，则说明是目录
            return is.available();
        } catch (IOException e) {
            try {
                // 如果报错，则尝试用list
                String[] subFiles = am.list(path);
                // An empty listing counts as missing, so an empty directory also gives -2.
                if (subFiles != null && subFiles.length > 0) {
                    // 是目录
                    return -1;
                }
            } catch (IOException e2) {
                // 啥都不是
                // 文件不存在
                return -2;
            }
        }

        return -2;
    }

    /**
     * 列出assets目录下的子文件及其类型
     */
    public static Object[] readAssetsDir(String url) {

        // Stays empty when the directory is missing, empty or cannot be listed.
        Object[] sonFiles = new Object[0];

        AssetManager am = AppUtil.getApp().getAssets();
        try {
            String[] subfiles = am.list(url);
            if (subfiles == null || subfiles.length <= 0) {
                return sonFiles;
            }
            sonFiles = new Object[subfiles.length];
            for (int i = 0; i < subfiles.length; i++) {

                SonFile sonFile = new SonFile();
                // Child paths are joined with "/", e.g. url www and child a.js give www/a.js.
                sonFile.path = url + "/" + subfiles[i];

                // Each child is classified the same way getAssetsFileInfo does it.
                try (InputStream is = am.open(sonFile.path)) {
                    // 这里直接调用is.available()方法，如果抛出异常，则说明是目录
                    sonFile.type = is.available();
                } catch (IOException e) {
                    try {
                        // 如果报错，则尝试用list
                        String[] subFiles = am.list(sonFile.path);
                        if (subFiles != null && subFiles.length > 0) {
                            // 是目录
                            sonFile.type = -1;
                        } else {
                            sonFile.type = -2;
                        }
                    } catch (IOException e2) {
                        // 啥都不是
                        // 文件不存在
                        sonFile.type = -2;
                    }
                }
                sonFiles[i] = sonFile;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

        return sonFiles;
    }

    /**
     * 读取assets中的文件内容，失败时返回空数组
     */
    public static byte[] readAssetsFile(String filePath) {
        AssetManager assManager = AppUtil.getApp().getAssets();
        // A failed open or read returns an empty array, so it looks the same as an empty file.
        try (InputStream open = assManager.open(filePath)) {
            return toByteArray(open);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return new byte[0];
    }

    public static void patch(String filePath) {
        LogUtils.d("准备要打补丁,补丁路径:" + filePath);
    }

    public static void open(String url) {
        final Context app = AppUtil.getApp();
        // The result is used without a null check, so an Activity must be current when open is
        // called.
        Activity currentActivity = AppUtil.getCurrentActivity();

        // Posted to the UI thread; url is read inside the Runnable, which works because it is
        // effectively final.
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The launched page receives url under the extra key loadUrl.
                Intent intent = new Intent(app, sJumpClazz);
                intent.putExtra("loadUrl", url);
                ActivityUtils.startActivity(intent);
            }
        });
    }


    /**
     * 测试一个静态方法的js调用
     */
    public static void test(int num) {
        LogUtils.d("www","我被调用了");
        // Stores the value in the public static test field, where a later read can see it.
        UpdateUtils.test = num;
    }


    private static byte[] toByteArray(InputStream in) throws IOException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Copies in 4096-byte chunks until read returns -1 at end of stream.
        byte[] buffer = new byte[4096];
        int n = 0;
        while (-1 != (n = in.read(buffer))) {
            out.write(buffer, 0, n);
        }

        return out.toByteArray();
    }

    /**
     * 从一大堆文件中找到符合规则的找到最大版本的那个
     */
    private static String getLastSoName(String[] files) {

        // Null or empty input gives null.
        if (files != null && files.length > 0) {

            // compare is negative when the left name is higher, so the sort is descending with
            // invalid names last, e.g. [lib1.2.3.so, x.txt, lib1.10.0.so] becomes [lib1.10.0.so,
            // lib1.2.3.so, x.txt].
            Arrays.sort(files, new Comparator<String>() {

                @Override
                public int compare(String o1, String o2) {
                    return UpdateUtils.compare(o1, o2);
                }
            });

            LogUtils.d("排序后的so文件:" + Arrays.toString(files));

            Pattern pattern = Pattern.compile(SO_NAME_PATTERN);
            Matcher matcher = pattern.matcher(files[0]);
            boolean matches = matcher.matches();
            // Only the first entry is checked; because invalid names sort last, an invalid first
            // entry means none are valid.
            if (matches) {
                //文件合法
                return files[0];
            }
        }

        return null;
    }

    /**
     * 比较so文件的版本大小
     *
     * @return 返回值<0 left版本大，0同样大，大于0 right版本大
     */
    private static int compare(String left, String right) {

        // A valid name outranks an invalid or null one, and two invalid names compare equal.
        Pattern pattern = Pattern.compile(SO_NAME_PATTERN);

        boolean lv = false;
        if (left != null) {
            Matcher lMatcher = pattern.matcher(left);
            lv = lMatcher.matches();
        }

        boolean rv = false;
        if (right != null) {
            Matcher rMatcher = pattern.matcher(right);
            rv = rMatcher.matches();
        }

        if (lv && rv) {
            //都合规，继续扒皮
            String subLeft = left.substring(3, left.length() - 3);
            String subRight = right.substring(3, right.length() - 3);

            String[] leftNumArr = subLeft.split("\\.");
            String[] rightNumArr = subRight.split("\\.");
            int len = leftNumArr.length;
            // The loop runs over the left parts; a part that fails to parse makes its own side
            // count as the lower version.
            for (int j = 0; j < len; ++j) {
                //比较
                int leftNum;
                try {
                    leftNum = Integer.parseInt(leftNumArr[j]);
                } catch (Exception e) {
                    return 1;
                }
                int rightNum;
                try {
                    rightNum = Integer.parseInt(rightNumArr[j]);
                } catch (Exception e) {
                    return -1;
                }
                // Difference of matching parts, e.g. left lib1.2.3.so and right lib1.10.0.so give
                // 10 - 2 = 8, so the right one is newer.
                int result = rightNum - leftNum;

                if (result != 0) {
                    return result;
                }
            }

            return 0;
        } else if (lv) {
            return -1;
        } else if (rv) {
            return 1;
        }

        return 0;
    }


    /**
     * 一个求两个数相加的JNI方法的例子
     *
     * @param num1 第一个加数
     * @param num2 第二个加数
     * @return 两数相加之和
     */
    private static native int add(int num1, int num2);

    /**
     * Android本地so库启动
     *
     * @param soName    去掉"lib"前缀和".so"后缀的库名
     * @param soDirPath 库所在目录
     * @param cpPath    库所在目录的上层路径
     */
    private static native int start(String soName, String soDirPath, String cpPath);

    public static native void testOpen();

    private static native void testReadAssetsDir();

    private static native void testGetAssetsFileInfo();

    private static native void testReadAssetsFile();
}
