/*
 * Reads files from the app's assets through AppUtil.getApp(), so AppUtil.initApp must have run
 * first. getStringContent joins the lines of a text file, getBytes loads a whole file into memory,
 * getBase64 encodes that result, and copyFromAssets streams an asset into a file under a given
 * directory. Every public method logs or prints a failure and returns null instead of throwing, so
 * callers must check for null. traverseAssets walks the asset tree recursively and logs each
 * entry, indenting each level more deeply.
 */
package com.pi.util;

import android.content.res.AssetManager;
import android.util.Base64;

import com.blankj.utilcode.util.LogUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Description: assets文件读取工具类
 */
public final class AssetsUtils
{

    /**
     * 获取文本文件的String数据(不保留换行符)
     */
    public static String getStringContent(String fileName)
    {
        // The streams are declared outside the try so that finally can close whatever was opened
        // before a failure.
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        BufferedReader bufferedReader = null;
        StringBuilder sb = new StringBuilder();
        try
        {
            inputStream = AppUtil.getApp().getAssets().open(fileName);
            // Uses the platform default charset, which on Android is UTF-8.
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line; //分行读取
            while ((line = bufferedReader.readLine()) != null)
            {
                // readLine removes line terminators, so lines are joined with no separator: "a\nb"
                // becomes "ab".
                sb.append(line);
            }
            return sb.toString();

        } catch (Exception e)
        {
            LogUtils.e("获取 " + fileName + " 文件的String内容时出错:" + e.getMessage());
            e.printStackTrace();
            // A missing asset also ends here, because open throws an IOException for it.
            return null;
        } finally
        {
            // Each close has its own try, so a failure closing one stream does not stop the others
            // from being closed.
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null)
            {
                try
                {
                    inputStreamReader.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null)
            {
                try
                {
                    bufferedReader.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }



    //***********************从Asset::读取文件值转移操作************************//

    /**
     * 获取文件的数据
     */
    public static byte[] getBytes(String fileName)
    {
        InputStream inputStream = null;
        try
        {
            inputStream = AppUtil.getApp().getAssets().open(fileName);
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            // A 1 MiB buffer is allocated on every call; read may return fewer bytes, and only the
            // first len bytes are copied each time.
            int READ_BUF_SIZE = 1024 * 1024;
            byte[] buffer = new byte[READ_BUF_SIZE];
            int len;
            while ((len = inputStream.read(buffer)) != -1)
            {
                outStream.write(buffer, 0, len);
            }
            // toByteArray returns a copy, so for a moment the asset is held in memory twice.
            return outStream.toByteArray();        //以字节数组方式获取
        } catch (Exception e)
        {
            LogUtils.w("获取Asset中的文件时出错!" + e.getMessage());
            e.printStackTrace();
            return null;
        } finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取文件的Base64数据
     */
    public static String getBase64(String fileName)
    {
        // When getBytes fails, for example because the asset is missing, it returns null, and that
        // null is passed on.
        byte[] data = getBytes(fileName);    //获得文件的字节数组
        if (data != null)
        {
            // NO_WRAP leaves the result without line breaks.
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } else
        {
            return null;
        }
    }

    /**
     * 从Asset中提取文件到指定目录下
     */
    public static File copyFromAssets(String fileName,File pathDir)
    {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        // The destination keeps the asset's name, so a name with folders, such as "a/b.txt", needs
        // those folders to exist under pathDir already, or opening the output stream fails.
        File dest = new File(pathDir, fileName);
        int READ_BUF_SIZE = 1024 * 1024;
        byte[] buffer = new byte[READ_BUF_SIZE];
        int len;
        try
        {
            inputStream = AppUtil.getApp().getAssets().open(fileName);  //获取输入流
            // FileOutputStream truncates any existing file with this name before writing.
            outputStream = new FileOutputStream(dest);  //获取输出流
            while ((len = inputStream.read(buffer)) != -1)  //循环写文件
            {                                               //1.读取
                outputStream.write(buffer, 0, len);         //2写入
            }
            // Returning from inside the try still runs finally, so both streams are closed before
            // the caller gets the file.
            return dest;
        } catch (IOException e)
        {
            // On failure null is returned; the file may be absent or partially written.
            e.printStackTrace();
        } finally
        {
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                } catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        // This is reached only after an IOException; other exceptions propagate to the caller.
        return null;
    }



    /**
     * 递归遍历Asset中的文件
     */
        private void traverseAssets(String indent, String currentPath)
        {
            AssetManager assetManager = AppUtil.getApp().getAssets();
            try
            {
                // For a plain file, list returns an empty array, which ends the recursion at that
                // entry.
                String[] list = assetManager.list(currentPath);
                if ( list != null && list.length > 0)
                {
                    //目录项
                    for (int i = 0; i < list.length; i++)
                    {
                        LogUtils.d(indent + list[i]);
                        // When currentPath is the assets root, the child name is used without a
                        // leading slash. For example, the root plus "fonts" gives "fonts", then
                        // "fonts" plus "a.ttf" gives "fonts/a.ttf".
                        String next = "".equals(currentPath) ? list[i] : currentPath + "/" + list[i];
                        // Each level adds "---" to the indent, so depth shows in the log.
                        traverseAssets(indent.concat("---"), next);
                    }
                }
            } catch (Exception e)
            {
               e.printStackTrace();
            }
        }



}
