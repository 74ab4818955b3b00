/*
 * Runs logcat with timestamped output, then either copies the whole log into a file line by line
 * or returns its last 500 lines as a string. Both methods read the child process's standard output
 * until it ends. The -d flag makes logcat dump the log and exit rather than keep streaming, which
 * is what lets those reads finish.
 */
package com.service;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class LogcatHandler {
    public static final String TAG = "VLC/Util/LogcatHandler";

    public static void writeLogcat(String path)
            throws IOException
    {
        String logcatDirCmd[] = {"logcat", "-v","time","-d"};

        Process process = Runtime.getRuntime().exec(logcatDirCmd);

        InputStreamReader in = new InputStreamReader(process.getInputStream());
        FileOutputStream fos=null;

        try
        {
            fos=new FileOutputStream(path);
        }
        catch (FileNotFoundException e)
        {
            // If the path cannot be opened, nothing is written: the process output is closed
            // unread and the caller is told.
            in.close();
            throw e;
        }

        OutputStreamWriter outStrWriter=new OutputStreamWriter(fos);

		BufferedReader bufferedReader = new BufferedReader(in);
		BufferedWriter bufferedWriter= new BufferedWriter(outStrWriter);

		try {
            String line=null;
            while((line=bufferedReader.readLine())!=null) {
                bufferedWriter.write(line);
                bufferedWriter.newLine();
            }
		}
        catch(Exception e) {

		}
        finally {
            // Closing the buffered writer first flushes any lines it still holds into the file.
            bufferedWriter.close();
            outStrWriter.close();
            bufferedReader.close();
            in.close();
        }
    }
    public static String getLogcat() throws IOException {
        String logcatDirCmd[] = new String[] {"logcat", "-v", "time", "-d", "-t", "500"};
        Process process = Runtime.getRuntime().exec(logcatDirCmd);

        InputStreamReader in = new InputStreamReader(process.getInputStream());
        BufferedReader bufferedReader = new BufferedReader(in);

        StringBuilder result = new StringBuilder();

        String line=null;
        while((line=bufferedReader.readLine())!=null)
        {
            // A newline is appended to each line because readLine drops line terminators.
            result.append(line + '\n');
        }
        bufferedReader.close();
        in.close();

        return result.toString();
    }

}
