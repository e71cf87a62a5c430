package com.cysavan.smartdevice.ftp4j.listparsers;

import com.cysavan.smartdevice.ftp4j.FTPFile;
import com.cysavan.smartdevice.ftp4j.FTPListParseException;
import com.cysavan.smartdevice.ftp4j.FTPListParser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 处理一个遵从<i>NetWare</i>风格的FTP <code>LIST</code>命令输出的类实现。<i>NetWare</i>风格的例子：
 *
 * <pre>
 * -	[----R---F]	&lt;user&gt;	2323835    Feb 21  19:53	file.txt
 * d	[--------]	&lt;user&gt;	5454325    Sep 12  13:44	my directory
 * -	[--------]	&lt;user&gt;	23         Sep 10 2002	alarm.wav
 * </pre>
 *
 */
public class NetWareListParser implements FTPListParser {

    /**
     * Groups are 1 type, 2 size, 3 month, 4 day, 5 year or else 6 hour and 7 minute, and 8 name.
     * Only one of the year or time branches matches, so either g5 or g6 and g7 are null. The
     * bracketed permission field must hold exactly eight characters.
     */
    private static final Pattern PATTERN =
            Pattern.compile(
                "^"
                + "(d|-)" // dir or file sign
                + "\\s+"
                + "\\[.{8}\\]" // permissions
                + "\\s+"
                + "\\S+" // owner
                + "\\s+"
                + "(\\d+)" // size
                + "\\s+" // spaces
                + "(?:(\\w{3})\\s+(\\d{1,2}))" // month, day
                + "\\s+"
                + "(?:(\\d{4})|(?:(\\d{1,2}):(\\d{1,2})))" // year, hour, minutes
                + "\\s+"
                + "([^\\\\/*?\"<>|]+)" // name
                + "$"
            );

    /**
     * Locale.US lets English month names parse under any default locale. SimpleDateFormat is not
     * thread-safe, so parse runs under a lock on this shared instance.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MMM dd yyyy HH:mm", Locale.US);

    public NetWareListParser() {
    }

    /**
     * 以<i>NetWare风格</i>解析<code>list</code>命令的输出。
     *
     * @param list 多行<code>list</code>命令的输出
     * @return 根据<code>list</code>描述的可用文件集
     */
    @Override
    public FTPFile[] parse(String[] list) throws FTPListParseException {
        int len = list.length;

        // One entry per line; any line that fails aborts the whole parse with
        // FTPListParseException.
        FTPFile[] files = new FTPFile[len];

        // Taken once and used as the reference "now" for every line.
        Calendar calendar = Calendar.getInstance();
        int currentYear = calendar.get(Calendar.YEAR);

        for (int i = 0; i < len; i++) {
            Matcher m = PATTERN.matcher(list[i]);
            if (!m.matches())
                throw new FTPListParseException();

            String g1 = m.group(1);
            String g2 = m.group(2);
            String g3 = m.group(3);
            String g4 = m.group(4);
            String g5 = m.group(5);
            String g6 = m.group(6);
            String g7 = m.group(7);
            String g8 = m.group(8);

            files[i] = new FTPFile();

            // set file type
            if (g1.equals("-")) {
                files[i].setType(FTPFile.TYPE_FILE);
            } else if (g1.equals("d")) {
                files[i].setType(FTPFile.TYPE_DIRECTORY);
            } else {
                throw new FTPListParseException();
            }

            // set size
            long size;
            try {
                // The pattern guarantees digits, so this fails only when the value overflows a
                // long.
                size = Long.parseLong(g2);
            } catch (Throwable t) {
                throw new FTPListParseException();
            }
            files[i].setSize(size);

            boolean needsToGuessDate = false;

            // normalize day (if needed)
            if (g4.length() == 1) {
                g4 = "0" + g4;
            }

            StringBuffer dateSb = new StringBuffer();
            // append month
            dateSb.append(g3);
            dateSb.append(' ');
            // append day
            dateSb.append(g4);
            dateSb.append(' ');
            // check if year or time is available
            if (g5 == null) {
                // Entries with a time carry no year; the current year is assumed here and
                // corrected below.
                dateSb.append(currentYear);
                needsToGuessDate = true;
            } else {
                dateSb.append(g5);
            }
            // append space
            dateSb.append(' ');
            // append hours and minutes (if year is available, then we have to set time to 00:00)
            if (g5 != null || g6 == null || g7 == null) {
                dateSb.append("00:00");
            } else {
                // Pads hour and minute for HH:mm, e.g. 9:5 becomes 09:05.
                if (g6.length() == 1) {
                    g6 = "0" + g6;
                }
                if (g7.length() == 1) {
                    g7 = "0" + g7;
                }
                dateSb.append(g6);
                dateSb.append(':');
                dateSb.append(g7);
            }

            // parse last modified date
            Date lastModified;
            try {
                synchronized (DATE_FORMAT) {
                    lastModified = DATE_FORMAT.parse(dateSb.toString());
                }
            } catch (ParseException e) {
                throw new FTPListParseException();
            }

            // if year wasn't available in String, then the file could have been
            // modified last year...
            if (needsToGuessDate) {
                Calendar c = Calendar.getInstance();
                c.setTime(lastModified);

                // A guessed date more than one day (86,400,000 ms) after now is moved to last
                // year; one up to a day ahead is kept.
                if (c.after(calendar)) {
                    long diff = c.getTimeInMillis() - calendar.getTimeInMillis();
                    if (diff > 1000L * 60L * 60L * 24L) {
                        c.set(Calendar.YEAR, currentYear - 1);
                        lastModified = c.getTime();
                    }
                }
            }

            // set last modified
            files[i].setModifiedDate(lastModified);

            // set file name
            files[i].setName(g8);
        }

        return files;
    }

}
