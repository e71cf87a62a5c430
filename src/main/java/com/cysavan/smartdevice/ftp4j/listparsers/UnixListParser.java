/*
 * Turns ls -l style LIST lines into FTPFile objects. Each line is matched against one regular
 * expression, and its groups give the type, size, date and name. The date text is rebuilt into one
 * fixed format before it is parsed, under a lock on the shared formatter. A single line that can't
 * be read makes the whole call throw.
 */
package com.cysavan.smartdevice.ftp4j.listparsers;

import com.cysavan.smartdevice.ftp4j.FTPFile;
import com.cysavan.smartdevice.ftp4j.FTPListParseException;
import com.cysavan.smartdevice.ftp4j.FTPListParser;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 处理<i>UNIX</i>风格（<code>ls -l</code>）的FTP <code>LIST</code>命令输出的类实现，例如：
 *
 * <pre>
 * -rw-r--r--   1 root     root        53248 Feb 21 19:53 file.jpg
 * drwxr-xr-x   2 root     root         4096 Sep 12  2019 CYC_DV
 * </pre>
 */
public class UnixListParser implements FTPListParser {

    /**
     * Groups are 1 type, 2 size, 3 month, 4 day, 5 year or hour:minute, and 6 name. The group
     * column may be missing.
     */
    private static final Pattern PATTERN = Pattern.compile(
            "^([-dlbcps])\\S{9}\\S*\\s+\\d+\\s+\\S+\\s+(?:\\S+\\s+)?(\\d+)\\s+(\\w{3})\\s+(\\d{1,2})\\s+(\\d{4}|\\d{1,2}:\\d{2})\\s+(.+)$");

    /**
     * SimpleDateFormat keeps parse state and is not thread-safe, so this shared instance is used
     * only inside synchronized; Locale.US lets English month names such as Feb parse whatever the
     * device locale is.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("MMM d yyyy H:mm", Locale.US);

    public UnixListParser() {
    }

    @Override
    public FTPFile[] parse(String[] list) throws FTPListParseException {
        List<FTPFile> files = new ArrayList<>();
        // Read once per call, so every line of one listing is dated against the same current year
        // and instant.
        Calendar now = Calendar.getInstance();
        for (String line : list) {
            // "total 123" 只是汇总
            if (line.startsWith("total ")) {
                continue;
            }
            Matcher m = PATTERN.matcher(line);
            if (!m.matches()) {
                // There is no partial result: one line that doesn't match aborts the whole parse.
                throw new FTPListParseException();
            }
            FTPFile file = new FTPFile();
            String name = m.group(6);
            char type = m.group(1).charAt(0);
            // Only d and l are told apart; -, b, c, p and s all become TYPE_FILE.
            if (type == 'd') {
                file.setType(FTPFile.TYPE_DIRECTORY);
            } else if (type == 'l') {
                file.setType(FTPFile.TYPE_LINK);
                // For a link shown as "lnk -> target" only "lnk" is kept; the arrow > 0 test
                // leaves untouched a name that begins with the arrow.
                int arrow = name.indexOf(" -> ");
                if (arrow > 0) {
                    name = name.substring(0, arrow);
                }
            } else {
                file.setType(FTPFile.TYPE_FILE);
            }
            file.setName(name);
            try {
                // The regex admits only digits here, so this fails only when the number exceeds
                // the long range.
                file.setSize(Long.parseLong(m.group(2)));
            } catch (NumberFormatException e) {
                throw new FTPListParseException();
            }

            // 只有时间没有年份时取今年，若比现在晚一天以上则是去年
            String yearOrTime = m.group(5);
            // Example: "Sep 12  2019" becomes "Sep 12 2019 0:00", while "Feb 21 19:53" becomes
            // "Feb 21", then the current year, then "19:53".
            boolean hasYear = yearOrTime.indexOf(':') < 0;
            String date = m.group(3) + " " + m.group(4) + " "
                    + (hasYear ? yearOrTime + " 0:00" : now.get(Calendar.YEAR) + " " + yearOrTime);
            Date modified;
            try {
                synchronized (DATE_FORMAT) {
                    modified = DATE_FORMAT.parse(date);
                }
            } catch (ParseException e) {
                throw new FTPListParseException();
            }
            // Example: when parsing on 5 January, "Dec 30 10:00" first becomes 30 December of this
            // year, about eleven months ahead, so it is moved back one year.
            if (!hasYear && modified.getTime() - now.getTimeInMillis() > 24L * 60 * 60 * 1000) {
                Calendar c = Calendar.getInstance();
                c.setTime(modified);
                c.add(Calendar.YEAR, -1);
                modified = c.getTime();
            }
            file.setModifiedDate(modified);
            files.add(file);
        }
        // Input that is empty, or holds only "total" lines, yields an empty array.
        return files.toArray(new FTPFile[0]);
    }
}
