/*
 * Appends one line to a text file, creating the file if it does not exist. The line holds the
 * current date and time, then a tab and dash, then the given data. An I/O failure goes to the
 * debug log and is not thrown to the caller.
 */
package com.selvevio.tools.switchPassChanger;

import com.selvevio.log.NmpLogManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class Logic {
	public static void WriteToFile(String data, String fileName) {
	    try {
	    Calendar calendar = Calendar.getInstance();
	    SimpleDateFormat FormaterDate = new SimpleDateFormat(
	        "dd.MM.yyyy");
	    SimpleDateFormat FormaterTime = new SimpleDateFormat(
	        "HH:mm:ss");
	    String time = FormaterTime.format(calendar.getTime());
	    String date = FormaterDate.format(calendar.getTime());
	    RandomAccessFile rand = new RandomAccessFile(fileName, "rw");
			Writer out = new OutputStreamWriter(new FileOutputStream(rand.getFD()));
			// Seeking to the current length places the new line after the existing content instead
			// of overwriting from offset zero.
			rand.seek(rand.length());
			out.write(new StringBuilder(String.valueOf(date)).append(" ").append(time).append("\t - ").append(data).toString());
		      out.write("\n");
			// Flushing before the RandomAccessFile is closed pushes the writer's buffered text
			// through the shared descriptor, because the writer itself is never closed.
			out.flush();
			rand.close();
	    }
	    catch (IOException ex) {
	    	NmpLogManager.getLogManager().debugLog(ex);
	    }
	    
	  }
}
