/*
 * Stand-in for com.sromku:simple-storage (not served here): text files in directories under the
 * app's internal storage, written and read for real.
 */
package com.sromku.simple.storage;

import com.sromku.simple.storage.helpers.OrderType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Storage
{
    private final File root;

    Storage(File root)
    {
        this.root = root;
    }

    public File getFile(String directoryName, String fileName)
    {
        return new File(new File(root, directoryName), fileName);
    }

    public boolean createFile(String directoryName, String fileName, String content)
    {
        File file = getFile(directoryName, fileName);
        file.getParentFile().mkdirs();
        try
        {
            Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /** The file's text, or null when it can't be read. */
    public String readTextFile(String directoryName, String fileName)
    {
        try
        {
            return new String(Files.readAllBytes(getFile(directoryName, fileName).toPath()), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            return null;
        }
    }

    public boolean deleteFile(String directoryName, String fileName)
    {
        return getFile(directoryName, fileName).delete();
    }

    public boolean deleteDirectory(String directoryName)
    {
        return delete(new File(root, directoryName));
    }

    private static boolean delete(File file)
    {
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
                delete(child);
        }
        return file.delete();
    }

    /** The files of a directory (none when it doesn't exist), in the given order. */
    public List<File> getFiles(String directoryName, OrderType orderType)
    {
        File[] files = new File(root, directoryName).listFiles(File::isFile);
        if (files == null)
            return new ArrayList<>();
        List<File> list = new ArrayList<>(Arrays.asList(files));
        // The order argument is not read: files always come sorted by name. This matches the
        // library only for OrderType.NAME, the sole constant this stub defines; the library sorts
        // by whatever order it is given.
        Collections.sort(list, (a, b) -> a.getName().compareTo(b.getName()));
        return list;
    }
}
