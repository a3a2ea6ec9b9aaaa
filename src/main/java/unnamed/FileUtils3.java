/*
 * Static file helpers: existence checks, byte-for-byte copying of single files and whole trees,
 * deleting the files inside a tree, reading and writing whole text files, and launching view
 * intents for files, URIs and PDFs. copyFiles walks a source tree and creates each destination
 * directory and empty destination file before copying, because copyFile refuses a target that does
 * not already exist as a file. deleteRecursively uses isExistingFile and isExistingDirectory to
 * decide whether to delete an entry or descend into it. The open methods build ACTION_VIEW or
 * explicit intents and report failures with toast messages. openFile and openUri also delete the
 * local file when starting the activity fails.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evtanix.android.component.pdf.HexinStockOpenPDFFileActivity;
import com.evtanix.android.futures.R;
import com.evtanix.middleware.MiddlewareProxy;
import com.evtanix.plat.android.HexinApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils3
{
    /**
     * 返回{@code file}下的所有文件，如果{@code file}是目录则返回目录下的所有文件，否则返回{@code null}
     */
    public static File[] listFilesIfDirectory(File file)
    {
        // Returns null, not an empty array, when file is null, missing or not a directory.
        // listFiles can also return null on an I/O error, so callers must null-check the result
        // either way.
        return isExistingDirectory(file) ? file.listFiles() : null;
    }

    /**
     * {@code file}是否是存在的目录
     */
    public static boolean isExistingDirectory(File file)
    {
        return file != null && file.exists() && file.isDirectory();
    }

    /**
     * 拷贝文件
     *
     * @param source 被复制的文件
     * @param target 要复制到的文件
     * @return true-复制成功，false-复制失败
     */
    public static boolean copyFile(File source, File target)
    {
        // Each failed precondition returns false without touching either file. The target must
        // already exist as a regular file, so callers create it first (see copyFiles).
        if (source == null) return false;
        if (!source.exists()) return false;
        if (target == null) return false;
        if (!target.isFile()) return false;
        if (!target.exists()) return false;
        FileInputStream fin = null;
        FileOutputStream fout = null;
        try
        {
            fin = new FileInputStream(source);
            // Opening the target with FileOutputStream truncates it, so the copy replaces any old
            // content rather than appending to it.
            fout = new FileOutputStream(target);
            // Copies in 1 KB chunks and writes only len bytes, because the last read usually fills
            // just part of the buffer: a 2,500-byte file gives reads of 1024, 1024 and 452.
            byte buf[] = new byte[1024];
            int len;
            while ((len = fin.read(buf)) != -1)
            {
                fout.write(buf, 0, len);
            }
            // The finally block still runs after this return, so both streams are closed before
            // the caller sees true.
            return true;
        }
        catch (Exception e)
        {
            // Any open, read or write failure is printed and falls through to the false return at
            // the end.
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (fin != null)
                {
                    fin.close();
                }
                if (fout != null)
                {
                    fout.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * 拷贝文件夹
     */
    public static void copyFiles(File[] files, File dir)
    {
        // Null arguments, an empty array, or a destination that is missing or not a directory make
        // the call a silent no-op with nothing reported to the caller.
        if (null == files || dir == null)
            return;

        try
        {
            if (files.length > 0
                    && dir.exists() && dir.isDirectory())
            {

                for (File sourceFile : files)
                {
                    if (sourceFile.isDirectory())
                    {
                        // Subdirectories are mirrored by name under dir, created with their
                        // parents when absent, and then filled by recursion. A null listing from
                        // listFiles is absorbed by the null check at the top.
                        File destFile = new File(dir.getAbsolutePath()
                                + File.separator + sourceFile.getName()
                                + File.separator);
                        if (!destFile.exists())
                        {
                            destFile.mkdirs();
                        }
                        File[] sourceFiles = sourceFile.listFiles();
                        copyFiles(sourceFiles, destFile);
                    }
                    else if (sourceFile.isFile())
                    {
                        // The empty destination file is created before copying because copyFile
                        // returns false for a target that does not exist. An existing file is
                        // overwritten. copyFile's result is ignored, so a failed copy leaves
                        // whatever the destination held.
                        File destFile = new File(dir, sourceFile.getName());
                        if (!destFile.exists())
                        {
                            destFile.createNewFile();
                        }
                        if (destFile.exists())
                            copyFile(sourceFile, destFile);
                    }
                }

            }
        }
        catch (IOException e1)
        {
            // This catch wraps the whole loop, so an IOException from createNewFile stops this
            // level and skips the remaining entries.
            e1.printStackTrace();
        }
    }

    /**
     * 递归删除文件，目录本身保留
     */
    public static void deleteRecursively(File file)
    {
        // Only regular files are deleted. Directories, including every nested one, are walked but
        // left in place, which leaves an empty directory skeleton. Deletion failures are ignored.
        if (isExistingFile(file))
        {
            file.delete();
        }
        else if (isExistingDirectory(file))
        {
            File[] files = file.listFiles();
            if (null != files && files.length > 0)
            {
                for (int i = 0; i < files.length; i++)
                {
                    deleteRecursively(files[i]);
                }
            }
        }
    }

    /**
     * 是否是存在的文件
     */
    public static boolean isExistingFile(File file)
    {
        return file != null && file.exists() && file.isFile();
    }

    /**
     * 用系统提供的程序打开文件
     */
    public static void openFile(File file)
    {
        // A null or missing file is ignored silently, unlike openUri and openPdf, which show a
        // message.
        if (file != null && file.exists())
        {
            String name = file.getName();
            // ext keeps the leading dot: "a.pdf" gives ".pdf", and a name with no dot such as
            // "readme" gives ".readme". That is why the failure toast can always drop the first
            // character.
            int idx = name.lastIndexOf(".");
            String ext = null;
            if (idx < 0)
            {
                ext = "." + name;
            }
            else
            {
                ext = name.substring(idx, name.length());
            }

            try
            {
                String mimeType = MimeTypes.getMimeType(ext);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
                // application object rather than from an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri = FileUriHelper.getUri(file, intent);
                intent.setDataAndType(uri, mimeType);

                // 无法处理该文件的应用,抛出action not found exception
                HexinApplication.getHxApplication().startActivity(intent);
            }
            catch (Exception e)
            {
                // Any exception reaches this branch, whether it is a missing handler or a failure
                // in getMimeType or getUri. It shows the no-application message with the extension
                // minus its dot, then deletes the file.
                ToastUtils.showFormatted(R.string.found_no_application, ext.substring(1));
                file.delete();
            }

        }
    }

    /**
     * 用系统提供的程序打开文件
     *
     * @param uri      文件的 uri
     * @param mimeType 文件的 mime type
     * @param fileExt  文件扩展名
     */
    public static void openUri(Uri uri, String mimeType, String fileExt)
    {
        // A null uri is reported as a missing file instead of launching anything.
        if (uri == null)
        {
            ToastUtils.showResId(R.string.file_not_exist);
            return;
        }

        if (TextUtils.isEmpty(fileExt))
        {
            // An empty extension is replaced by a fixed word so the formatted message still
            // receives an argument.
            fileExt = "该";
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, mimeType);

        // 无法处理该文件的应用,抛出action not found exception
        try
        {
            HexinApplication.getHxApplication().startActivity(intent);
        }
        catch (Exception e)
        {
            ToastUtils.showFormatted(R.string.found_no_application, fileExt);
            // Only a file-scheme URI names a local path that can be deleted. Content and other
            // URIs are left alone after the message.
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()))
            {
                String path = uri.getPath();
                if (path != null)
                {
                    File file = new File(path);
                    file.delete();
                }
            }
        }
    }

    /**
     * 打开指定的pdf文件
     */
    public static void openPdf(File file, Bundle bundle)
    {
        // A null or missing file goes to the else branch at the end and shows the not-exist
        // message.
        if (file != null && file.exists())
        {
            String ext = MimeTypes.toExtension("pdf");
            // A name without the pdf extension only triggers a warning toast. The file is still
            // passed to the viewer below.
            if (!file.getName().endsWith(ext))
            {
                ToastUtils.show(HexinApplication.getResString(R.string.file_is_not_pdf));
            }

            try
            {
                Activity activity = null;
                // The viewer is started from the current UI activity. When the UI manager or its
                // activity is null, nothing opens and no message is shown.
                if (MiddlewareProxy.getUiManager() != null)
                {
                    activity = MiddlewareProxy.getUiManager()
                            .getActivity();
                }
                if (activity != null)
                {
                    Intent intent = new Intent();
                    intent.putExtras(bundle);
                    intent.setDataAndType(Uri.fromFile(file), MimeTypes.getMimeType(ext));
                    // Setting an explicit class sends the file URI and the bundle's extras to the
                    // in-app PDF activity instead of any system handler.
                    intent.setClass(activity, HexinStockOpenPDFFileActivity.class);
                    activity.startActivity(intent);
                }
            }
            catch (ActivityNotFoundException e)
            {
                // Only ActivityNotFoundException is caught here, so other exceptions propagate to
                // the caller.
                ToastUtils.showFormatted(R.string.found_no_application, "pdf");
            }
        }
        else
        {
            ToastUtils.show(HexinApplication.getResString(R.string.file_not_exist));
        }
    }


    /**
     * Reads the entire file into memory and decodes it with the platform default charset. It
     * returns null for a null or missing file and after any read error, because out is assigned
     * only once the whole stream has been copied.
     */
    public static String readFileText(File file)
    {
        if (file == null) return null;

        byte[] buf = new byte[0x4000]; // 读16K的缓冲
        ByteArrayOutputStream bOutStream = new ByteArrayOutputStream();
        FileInputStream stream = null;

        byte[] out = null;
        try
        {
            if (file.exists())
            {
                stream = new FileInputStream(file);
                if (stream != null)
                {
                    int readlen = 0;
                    while ((readlen = stream.read(buf)) != -1)
                    { // 把字节从缓冲中写入到输出流
                        bOutStream.write(buf, 0, readlen);
                    }
                }

                out = bOutStream.toByteArray();
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                bOutStream.close();

                if (stream != null)
                {
                    stream.close();
                }

            }
            catch (IOException e2)
            {
                e2.printStackTrace();
            }
        }

        return (out != null) ? new String(out) : null;
    }

    /**
     * 写入文本类型的文件,如果文件存在,重写写入新内容
     *
     * @param file 要存入的文件
     * @param text 要存入的文本文本
     * @return true 代表存入成功;false 代表存入失败
     */
    public static boolean writeText(File file, String text)
    {
        // Returns false without writing when the file is null or the text is empty, so this cannot
        // truncate a file to zero length.
        boolean result = false;
        if (file != null && !TextUtils.isEmpty(text))
        {
            if (file.exists())
            {
                // The old file is deleted first. If that fails, the method returns false and the
                // old content stays.
                if (!file.delete())
                {
                    return false;
                }
            }
            // try-with-resources closes the stream even when write throws. The text is encoded
            // with the platform default charset.
            try (OutputStream out = new FileOutputStream(file))
            {
                out.write(text.getBytes());
                result = true;
            }
            catch (IOException e)
            {
                AppLog.logThrowable(e);
            }
        }
        return result;
    }

}
