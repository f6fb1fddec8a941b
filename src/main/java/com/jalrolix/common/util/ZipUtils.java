/*
 * Packs one file into a new single-entry zip archive with zip4j, optionally password protected,
 * then deletes the source file and returns the archive path. zipFile sets the entry parameters and
 * streams the file in through copyToZip. It then closes the entry and finishes the archive before
 * the finally block closes both streams.
 */
package com.jalrolix.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.jalrolix.utils.DebugLog;

public class ZipUtils {
    public static String zipFile(File inputFile, String outputFile, String outputpasswd) throws java.io.IOException, net.lingala.zip4j.exception.ZipException {
        net.lingala.zip4j.io.ZipOutputStream zipOutputStream = null;
        FileInputStream inputStream = null;
        try {

            zipOutputStream = new net.lingala.zip4j.io.ZipOutputStream(new FileOutputStream(new File(outputFile)));
            net.lingala.zip4j.model.ZipParameters parameters = new net.lingala.zip4j.model.ZipParameters();
            // 8 is the zip format's deflate method, and 9 is its highest compression level.
            parameters.setCompressionMethod(8);
            parameters.setCompressionLevel(9);
            // the entry is password protected only when a password is given
            if (outputpasswd != null && !("").equals(outputpasswd.trim()) ) {
                // A password of only whitespace counts as none, but a non-blank one is used
                // untrimmed.
                parameters.setEncryptFiles(true);
                parameters.setEncryptionMethod(0);
                parameters.setPassword(outputpasswd);
            }

            inputStream = new FileInputStream(inputFile);

            zipOutputStream.putNextEntry(inputFile, parameters);
            copyToZip(inputStream, zipOutputStream);
            // closeEntry completes the entry and finish writes the archive's central directory;
            // both must run before close for a complete archive.
            zipOutputStream.closeEntry();
            zipOutputStream.finish();
        } catch (Exception e) {
            // Exceptions are rethrown after the finally block closes the streams, so the method
            // exits before deleting the source file.
            throw e;
        } finally {
            if (zipOutputStream != null) {
                zipOutputStream.close();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ex) {
                    DebugLog.logStackTrace(ex);
                }
            }
        }
        // the source file is removed only after a successful zip
        if (inputFile != null) {
            inputFile.delete();
        }
        return outputFile;
    }
    
    private static byte[] readBytes(InputStream input) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];

        int count;
        while ((count = input.read(buffer, 0, buffer.length)) != (-1)) {
            out.write(buffer, 0, count);
        }
        out.flush();
        return out.toByteArray();
    }
    
    /**
     * Copies in 8192-byte chunks until end of input and closes neither stream; zipFile closes
     * both.
     */
    private static void copyToZip(FileInputStream inStream, net.lingala.zip4j.io.ZipOutputStream zipOutputStream) throws IOException {
        byte[] b = new byte[8192];
        int n;
        while ((n = inStream.read(b, 0, b.length)) != -1)
            zipOutputStream.write(b, 0, n);
    }
}
