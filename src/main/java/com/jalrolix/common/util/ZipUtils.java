package com.jalrolix.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import com.jalrolix.utils.DebugLog;

public class ZipUtils {
    public static String zipFile(File inputFile, String outputFile, String outputpasswd) throws java.io.IOException, net.a.a.c.a_2 {
        net.a.a.d.i zipOutputStream = null;
        FileInputStream inputStream = null;
        try {

            zipOutputStream = new net.a.a.d.i(new FileOutputStream(new File(outputFile)));
            net.a.a.e.p parameters = new net.a.a.e.p();
            parameters.a(8);
            parameters.c(9);
            // the entry is password protected only when a password is given
            if (outputpasswd != null && !("").equals(outputpasswd.trim()) ) {
                parameters.a(true);
                parameters.b(0);
                parameters.a(outputpasswd);
            }

            inputStream = new FileInputStream(inputFile);

            zipOutputStream.a(inputFile, parameters);
            copyToZip(inputStream, zipOutputStream);
            zipOutputStream.a();
            zipOutputStream.b();
        } catch (Exception e) {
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
    
    private static void copyToZip(FileInputStream inStream, net.a.a.d.i zipOutputStream) throws IOException {
        byte[] b = new byte[8192];
        int n;
        while ((n = inStream.read(b, 0, b.length)) != -1)
            zipOutputStream.write(b, 0, n);
    }
}
