/*
 * Static helpers: a Files group for temp-file rotation, recursive deletion, whole-file text reads
 * and writes, and zip archiving with a digest stored in the archive comment. VariantData is a
 * tagged value holding integer, float, string or binary data. readZipComment reads back the
 * comment that zipFiles writes, and DriveSaveUploader compares it as a type tag. The text and zip
 * methods catch IOException and print it rather than throwing.
 */
package com.belrebex.framework;

import androidx.annotation.Keep;

import com.google.android.gms.common.annotation.KeepName;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import unnamed.ObfuscatedStrings;

@KeepName
public abstract class Utilities {
    public static final class Files {
        /**
         * Prunes earlier temp files matching the prefix and extension, then creates a new one. If
         * every delete succeeds, at most three such files remain: the two kept plus the new one.
         */
        public static File createRotatingTempFile(final File directory) throws IOException {
            final String prefix = ObfuscatedStrings.getString(0x278);
            final String fileExt = ObfuscatedStrings.getString(0x279);

            // Delete all but the two most recent temporary files
            String[] fileList = directory.list();
            // list returns null when directory is not a readable directory. Pruning is then
            // skipped and createTempFile throws the IOException.
            if (fileList != null) {
                ArrayList<File> tmpFiles = new ArrayList<>(fileList.length);
                for (String fileName : fileList) {
                    if (fileName.startsWith(prefix) && fileName.endsWith(fileExt)) {
                        final File file = new File(directory, fileName);
                        tmpFiles.add(file);
                    }
                }
                Collections.sort(tmpFiles, new LastModifiedComparator());
                // For fewer than two files, size minus 2 is zero or negative and the loop does not
                // run; with five files, indices 0 to 2 are deleted.
                for (int i = 0; i < (tmpFiles.size() - 2); ++i) {
                    final File file = tmpFiles.get(i);
                    if (!file.delete()) {
                        file.getName();
                        directory.getAbsolutePath();
                    }
                }
            }

            // createTempFile puts a random part between prefix and suffix, so the new name does
            // not collide with the kept files.
            return File.createTempFile(prefix, fileExt, directory);
        }

        // Deletes all files from a given directory, then the directory itself.
        public static void deleteRecursively(File base) {
            if (base.isDirectory()) {
                String[] files = base.list();
                if (files != null) {
                    for (String file : files) {
                        File fileOrDir = new File(base, file);
                        if (fileOrDir.isDirectory()) {
                            // Subdirectories are emptied first, since File.delete fails on a
                            // directory that still has contents.
                            deleteRecursively(fileOrDir);
                        }
                        else if (!fileOrDir.delete()) {
                            fileOrDir.getAbsolutePath();
                        }
                    }
                }
            }
            // Also reached for a plain file, so passing a file just deletes it; the result is not
            // checked.
            base.delete();
        }

        public static String readText(File f) {
            String result = null;
            try (FileInputStream fin = new FileInputStream(f)) {
                // The buffer is sized from the file length cast to int, and a single read call
                // fills it.
                byte[] buffer = new byte[(int)f.length()];
                int readBytes = fin.read(buffer);
                result = new String(buffer, 0, readBytes);
            } catch (IOException e) {
                e.printStackTrace();
            }
            // null means an IOException occurred, such as a missing file. Both text methods use
            // the platform default charset.
            return result;
        }

        public static void writeText(File f, String text) {
            try (FileOutputStream fout = new FileOutputStream(f)) {
                fout.write(text.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns "" if the file cannot be opened as a zip or the archive has no comment.
         */
        public static String readZipComment(final File zipFile) {
            String zipComment = "";
            try (final ZipFile zf = new ZipFile(zipFile)) {
                zipComment = zf.getComment() != null ? zf.getComment() : "";
            } catch (IOException e) {
                e.printStackTrace();
            }
            return zipComment;
        }

        /**
         * Writes each listed file into zipFile and returns true only if the loop finished without
         * an IOException; an empty list writes nothing and returns false. With baseDir, names
         * resolve under it and stay relative entry names; without it, each name is a path and only
         * its last part becomes the entry name. Unreadable files are skipped, and a ZipException,
         * such as a duplicate entry name, skips only that entry.
         */
        @Keep
        @SuppressWarnings("unused")
        public static boolean zipFiles(final File zipFile, final String[] fileList, final File baseDir, final String owner, final MessageDigest digest) {
            boolean success = false;
            if (fileList.length > 0) {
                try (FileOutputStream fos = new FileOutputStream(zipFile); BufferedOutputStream bos = new BufferedOutputStream(fos); ZipOutputStream zos = new ZipOutputStream(bos)) {
                    try {
                        final byte[] buffer = new byte[1024];
                        for (final String fileName : fileList) {
                            final File file;
                            final String entryName;
                            if (baseDir != null) {
                                file = new File(baseDir, fileName);
                                entryName = fileName;
                            }
                            else {
                                file = new File(fileName);
                                entryName = file.getName();
                            }
                            if (file.canRead()) {
                                try {
                                    final ZipEntry entry = new ZipEntry(entryName);
                                    entry.setTime(file.lastModified());
                                    zos.putNextEntry(entry);
                                    try (FileInputStream in = new FileInputStream(file)) {
                                        InputStream source = in;
                                        // The digest accumulates over all files in list order, so
                                        // it covers the concatenated contents rather than each
                                        // file on its own.
                                        if (digest != null) {
                                            source = new DigestInputStream(in, digest);
                                        }
                                        int bytesRead;
                                        while ((bytesRead = source.read(buffer)) > 0) {
                                            zos.write(buffer, 0, bytesRead);
                                        }
                                    }
                                    zos.closeEntry();
                                }
                                catch (ZipException zx) {
                                    zx.toString();
                                }
                            }
                        }
                        success = true;
                    }
                    catch (IOException ix) {
                        ix.printStackTrace();
                    }
                    finally {
                        // The zip comment is the hex digest of the zipped data, followed by the owner if given
                        if (digest != null) {
                            StringBuilder sb = new StringBuilder(2*digest.getDigestLength());
                            // digest() also resets the MessageDigest. Each byte becomes two
                            // lowercase hex characters, for example 0x0A gives 0a, so a 32-byte
                            // digest gives 64 characters.
                            for (byte b : digest.digest()) {
                                sb.append(String.format("%02x", b));
                            }
                            String comment = sb.toString().toLowerCase();
                            if (owner != null && !owner.isEmpty()) {
                                // Three newlines separate the hex digest from the owner name.
                                comment += ("\n\n\n"+owner);
                            }
                            // The comment is set in finally, after all entries and before close,
                            // because ZipOutputStream writes it when the archive is finished.
                            zos.setComment(comment);
                        }
                        else if (owner != null && !owner.isEmpty()) {
                            zos.setComment(owner);
                        }
                        zos.close();
                        bos.close();
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return success;
        }
    }

    /**
     * mType selects the one field that holds the data. Each getter converts from that field or
     * returns a default of false, 0, 0.0 or null for types it does not handle.
     */
    @Keep
    @SuppressWarnings("unused")
    public static class VariantData {
        public static final int TYPE_INTEGER = 0;
        public static final int TYPE_FLOAT = 1;
        public static final int TYPE_STRING = 2;
        public static final int TYPE_BINARY = 3;
        public static final int TYPE_UNKNOWN = -1;
        public int mType;
        public int mInt;
        public double mFloat;
        public String mString;
        public byte[] mBinary;

        public VariantData(int type) {
            mType = type;
        }

        public boolean isValid() {
            return (mType != TYPE_UNKNOWN);
        }

        public boolean getBoolean() {
            switch (mType) {
                case TYPE_INTEGER:  return mInt != 0;
                case TYPE_FLOAT:    return mFloat != 0.0;
            }
            return false;
        }

        public int getInteger() {
            switch (mType) {
                case TYPE_INTEGER:  return mInt;
                // Math.round rounds half up, so 2.5 gives 3 and -2.5 gives -2; the long result is
                // then narrowed to int.
                case TYPE_FLOAT:    return (int)Math.round(mFloat);
            }
            return 0;
        }

        public double getFloat() {
            switch (mType) {
                case TYPE_INTEGER:  return (double)mInt;
                case TYPE_FLOAT:    return mFloat;
                // The string is parsed as a float and then widened, so "0.1" gives
                // 0.10000000149011612. A malformed string throws NumberFormatException and a null
                // one throws NullPointerException.
                case TYPE_STRING:   return Float.valueOf(mString).floatValue();
            }
            return 0.0;
        }

        public String getString() {
            if (mType == TYPE_STRING) {
                return mString;
            }
            return null;
        }

        public byte[] getBinary() {
            if (mType == TYPE_BINARY) {
                return mBinary;
            }
            return null;
        }

        @Override
        public String toString() {
            switch (mType) {
                // Numbers get a type suffix, for example 5 gives "5 (I)" and 1.5 gives "1.5 (F)";
                // strings print as they are.
                case TYPE_INTEGER:  return Integer.toString(mInt)+" (I)";
                case TYPE_FLOAT:    return Double.toString(mFloat)+" (F)";
                case TYPE_STRING:   return mString;
                case TYPE_BINARY:   return "<binary>";
                case TYPE_UNKNOWN:  return "<invalid>";
                // Reached for type codes outside the five constants.
                default:            return "<unknown>";
            }
        }
    }

    public static int counter = 0;
    /**
     * Matches an optional minus sign followed by one or more digits across the whole input, for
     * example "-42" but not "+42", "4.2" or "-".
     */
    public static final Pattern INTEGER_PATTERN = Pattern.compile("^-?[0-9]+$");
}
